/*
 * Reads the local file at prifixPath + fn into memory, uploads it as a shared file through
 * HttpUtils, and on success records the returned token and receipt in the timeline bean, the
 * stored push token and the timeline database. Callers must call setParams, setBean and
 * setPrifixPath before run. The handler receives one message whose arg1 is the bean's list
 * position and whose what is normally UPLOAD_SUCCESS or UPLOAD_FAILER.
 */
package com.syrarex.kidproject.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syrarex.kidproject.activity.InteractiveBabyActivity;
import com.syrarex.kidproject.bean.TimeLineBean;
import com.syrarex.kidproject.db.TimeLineDBManager;
import com.syrarex.kidproject.util.HttpUtils;
import com.zendatro.requestParam.FileEnum;
import com.zendatro.requestParam.UploadParam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileRunnable implements Runnable {
    private Context mContext;
    private Handler mHandler;
    private UploadParam mUploadParam;
    /**
     * message.what values the handler compares against to learn the upload outcome.
     */
    public static final int UPLOAD_FAILER = 0X28;
    public static final int UPLOAD_SUCCESS = 0X29;
    private TimeLineBean mBean;
    /**
     * Sent back as arg1 so the handler can find the list item this upload belongs to.
     */
    private int position;
    private String prifixPath;


    public UploadFileRunnable(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * cmd is stored as the upload's usage field; share is always SHAREDFILE.
     */
    public void setParams(String deviId, String fn, String cmd, String src) {
        mUploadParam = new UploadParam();
        mUploadParam.deviId = deviId;
        mUploadParam.fn = fn;
        mUploadParam.usage = cmd;
        mUploadParam.share = FileEnum.SHAREDFILE;
        mUploadParam.src = src;
    }

    public void setBean(TimeLineBean bean, int position) {
        this.mBean = bean;
        this.position = position;
    }

    public void setPrifixPath(String prifixPath) {
        this.prifixPath = prifixPath;
    }

    @Override
    public void run() {
        String[] result = null;
        // getByteFile returns null when the file cannot be read, and that null is still passed to
        // upload.
        byte[] file = getByteFile(prifixPath + mUploadParam.fn);
        Log.wtf("file", "" + file);
        result = HttpUtils.newInstance(mContext).upload(mUploadParam, file);
        int length = result.length;
        // The whole result is logged, whatever its length, before the length check below.
        Log.wtf("UploadFileRunnable-- length:" + length, Arrays.toString(result));
        Message message = new Message();
        message.arg1 = position;
        // An empty result array counts as a failure.
        if (length != 0) {
            String tag = result[0];
            // Success needs the first element to be exactly "200" and a second element that holds
            // the JSON body.
            if ("200".equals(tag) && length > 1) {
                String msg = result[1];
                try {
                    // Both keys are read before any setter runs, so if either is missing the bean
                    // is left unchanged and message.what keeps its default 0, which matches
                    // neither constant.
                    JSONObject json = new JSONObject(msg);
                    String tk = json.getString("bi_token");
                    String r = json.getString("r");
                    mBean.setToken(tk);
                    mBean.setRef(r);
                    // Clears any failure mark from an earlier attempt, so the item shows as sent.
                    mBean.setSendFailer(false);
                    message.what = UPLOAD_SUCCESS;
                    // The push token is saved under the device id before the bean, now holding the
                    // token and receipt, is written to the timeline record.
                    InteractiveBabyActivity.savePushTk(mContext, mUploadParam.deviId, tk);
                    TimeLineDBManager.getInstance(mContext).updateUploadRcordMessage(mUploadParam.deviId, mBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                message.what = UPLOAD_FAILER;
            }
        } else {
            message.what = UPLOAD_FAILER;
        }
        mHandler.sendMessage(message);
    }

    /**
     * 文件转化为二进制数组
     */
    private byte[] getByteFile(String file_in) {
        File file = new File(file_in);
        byte[] content = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            // Reads in 1024-byte chunks; a 2500-byte file takes reads of 1024, 1024 and 452 bytes,
            // then -1 ends the loop.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            byte[] temp = new byte[1024];
            int size;
            while ((size = fis.read(temp)) != -1) {
                bos.write(temp, 0, size);
            }
            fis.close();
            bos.close();
            content = bos.toByteArray();
            return content;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so content is still null here.
        return content;
    }
}
