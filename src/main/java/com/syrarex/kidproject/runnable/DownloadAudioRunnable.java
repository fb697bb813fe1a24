/*
 * Downloads one audio file for the set device, receipt and file id, and saves it under
 * ConstantParams.audioPath. The result goes to the handler as what 8, with arg1 1 on success or 2
 * on failure, arg2 holding the push flag, and a bundle carrying "devid" and "tk". The setters must
 * be called before run.
 */
package com.syrarex.kidproject.runnable;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syrarex.kidproject.util.AudioUtils;
import com.syrarex.kidproject.util.ConstantParams;
import com.syrarex.kidproject.util.HttpUtils;

/**
 * 下载音频
 */
public class DownloadAudioRunnable implements Runnable{
    private Handler handler;
    private Context context;
    private String fileid;
    private String deviceId;
    private String receipt;
    private int flag;
    /**
     * Only the three-argument constructor sets it, so otherwise the bundle's "tk" is null.
     */
    private String tk;

    public DownloadAudioRunnable(Handler httpHandle, Context context, String tk){
        this.context = context;
        this.handler = httpHandle;
        this.tk=tk;
    }
    public DownloadAudioRunnable(Handler handler,Context context){
        this.context=context;
        this.handler=handler;
    }


    public void setFileid(String fileid){
        this.fileid=fileid;
    }
    public void setDeviceid(String deviceId){
        this.deviceId=deviceId;
    }
    public void setReceipt(String receipt){this.receipt=receipt;}
    public void setPushFlag(int flag){this.flag = flag;}

     //下载音频文件
    @Override
    public void run() {

        // A null result is treated as a failed download.
        byte[] fileStream=(HttpUtils.newInstance(context).downloadFile(deviceId,receipt,fileid,"1"));

        Message msg = new Message();
        if(fileStream!=null){
            Log.e("","audio yes");
            AudioUtils.newIntance().downloadAudioFile(ConstantParams.audioPath+fileid,fileStream);

            msg.what=8;
            msg.arg1 = 1;
            msg.arg2 = flag;
            // On success obj is the file id, a literal "b", and the result of downSuc(). On
            // failure obj is left unset.
            msg.obj = fileid + "b" + AudioUtils.newIntance().downSuc();
        }else{
            msg.what=8;
            msg.arg1 = 2;
            msg.arg2 = flag;
            Log.e("","audio no");
        }

        Bundle bundle=new Bundle();
        bundle.putString("devid",deviceId);
        bundle.putString("tk",tk);
        msg.setData(bundle);
        handler.sendMessage(msg);

    }


}
