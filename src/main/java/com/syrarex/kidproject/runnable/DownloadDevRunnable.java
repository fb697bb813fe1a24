/*
 * Syncs one device's profile between the local device_table and the server, then reports it
 * through the handler. run packs the local row, calls the server unless isDoneServer says a
 * local-only run is allowed, and parses the reply (or the local record) into fields. Those fields
 * build a Device, which updates the stored kid name, receipt and SIM code. Only when the server
 * was contacted is the device inserted or updated in the database. When a SIM code had to be
 * fetched again, it also queues an upload. The message uses DOWNLOAD_DEV_INFO, carrying insert,
 * dataLocal, sim_code and, when available, the server status.
 */
package com.syrarex.kidproject.runnable;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.db.Device;
import com.syrarex.kidproject.db.SQLiteDBHelper;
import com.syrarex.kidproject.util.EventHandlingPoolUtils;
import com.syrarex.kidproject.util.FilePreferenceStoreUtil;
import com.syrarex.kidproject.util.HttpUtils;
import com.syrarex.kidproject.util.PT33Manager;
import com.zendatro.API.CSSResult;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类功能：获取用户设备信息，以及上传
 */
public class DownloadDevRunnable implements Runnable{

    /**
     * Keeps showlog silent.
     */
    private static final boolean DEBUG = false;

    //下载设备文件
    public static final int DOWNLOAD_DEV_INFO = 5;
    private Handler mHandler;
    private Context context;
    private boolean dataLocal;//获取数据的数据库标志
    /**
     * Set by getDataAccordingToDeviceid: true when no device_table row exists.
     */
    private boolean insert; //判断是插入还是修改
    /**
     * Filled by parseDevInfoJson. Keys that are absent leave them null (or 0 for modetype).
     */
    private String deviceid,httpbirthday,httpdevicename,grade,qr_code,
            simCode,receipt,admin;
    private int modetype;
    /**
     * Set when the server record has an empty sim_code for a device that passes isAnHuiTel. It
     * triggers one upload and is then cleared.
     */
    private boolean isEmptySim;
    
    
    public DownloadDevRunnable(Context context, Handler mHandler,String deviceid){
        this.context=context;
        this.mHandler=mHandler;
        this.deviceid=deviceid;
        Log.e("deviceid ",deviceid);
    }

    @Override
    public void run() {
        String file = selectDataFromDevTable();
        showlog(file,"dev sql select ");
        CSSResult<Integer, byte[]> syncFromServer = null;
        String resp = file;
        // Decides both the network call and whether the database is written below.
        boolean doneServer = isDoneServer();
        if (doneServer) {
            try {
                syncFromServer = HttpUtils.newInstance(context).
                        syncFromServer(deviceid, deviceid, file.getBytes("UTF-8"), 1);
                byte[] downloadFile = null;
                if (syncFromServer != null) {
                    downloadFile = syncFromServer.getResp();
                }
                if (downloadFile != null) {
                    // Recorded only on a non-null body, so that later runs with dataLocal set can
                    // skip the server.
                    DemoApplication.getInstance().infoDownloadFlag.put(deviceid, true);
                    resp = new String(downloadFile);
                    Log.e("DownloadDevRunnable ", "DownloadDevRunnable ok" + resp);
                }
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }

        }

        // Falls back to the local record when the server gave no body. An empty string leaves
        // every field at its default.
        parseDevInfoJson(resp);
        Device device = new Device.Builder(context, deviceid)
                .birthday(httpbirthday)
                .admin(admin)
                .grade(grade)
                .modeType(modetype)
                .nameOfKid(httpdevicename)
                .qrCode(qr_code)
                .simCode(simCode)
                .receipt(receipt)
                .build();
        DemoApplication.getInstance().setNameOfkid(deviceid,httpdevicename);
        // The upload runs on the event pool with the current insert flag.
        if(isEmptySim){
            //上传SimCode为null或者为空但是启用了IOT
            EventHandlingPoolUtils.newInstance().execute(new UploadDevInfoRunnable(context, device,insert,null));
            isEmptySim = false;
        }

        // The receipt comes from the img_r key.
        if(receipt != null){
            FilePreferenceStoreUtil.getInstance(context).storeReceipt(deviceid,receipt);
        }
        //根据是否插入键值决定 插入或者更改本地数据库的键值
        showlog("DownloadDevRunnable ",insert+"   "+httpdevicename+" Dev "+device.toString());
        // Local-only runs leave the database untouched.
        if(doneServer){
            if(insert)
                device.insert();
            else
                device.update("devID = ?", new String[]{deviceid});
        }

        Bundle bundle=new Bundle();
        bundle.putBoolean("insert",insert);
        bundle.putBoolean("dataLocal",dataLocal);
        bundle.putString("sim_code", simCode);
        if (syncFromServer != null) {
            // The status is present only when the server was called.
            bundle.putInt("code", syncFromServer.getStatus());
        }
        Message msg = new Message();
        msg.what = DOWNLOAD_DEV_INFO;
        msg.obj=device;//这个客户信息已经同步到内存中了
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    private boolean isDoneServer() {
        // A missing flag, or a false one, forces the server call. Only a true flag combined with
        // dataLocal true skips it.
        Boolean flag = DemoApplication.getInstance().infoDownloadFlag.get(deviceid);
        if (flag == null) {
            return true;
        }
        return !flag || !dataLocal;
    }

    private void parseDevInfoJson(String resp) {
        if (resp == null || resp.equals("")) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(resp);
            if (jsonObject.has("birthday")) {
                httpbirthday = jsonObject.getString("birthday");
            }
            if (jsonObject.has("devName")) {
                httpdevicename = jsonObject.getString("devName");
            }
            if (jsonObject.has("grade")) {
                grade = jsonObject.getString("grade");
            }
            if (jsonObject.has("img_r")) {
                receipt = jsonObject.getString("img_r");
            }
            if (jsonObject.has("qr_code")) {
                qr_code = jsonObject.getString("qr_code");
            }
            if (jsonObject.has("sim_code")) {
                // qr_code is parsed above before this key, so getIotSimCode already has it.
                simCode = jsonObject.getString("sim_code");

                //如果sim卡为null，或者空，就重新获取绑定号码
                if (PT33Manager.isAnHuiTel(deviceid)) {
                    if (simCode == null || "".equals(simCode)) {
                        isEmptySim = true;
                        // Returns "" when the lookup fails, so an empty SIM code can still be
                        // stored.
                        simCode = getIotSimCode(qr_code);
                        Log.wtf("**SimCode in server file is null", "ReGet from iot, now is " + simCode);
                    }
                }

                // Stored whenever the key exists, including an empty or re-fetched value.
                FilePreferenceStoreUtil.getInstance(context).StoreDeviceSimCode(deviceid, simCode);
            }
            if (jsonObject.has("mtype")) {
                modetype = jsonObject.getInt("mtype");
            }
            if (jsonObject.has("adminacc")) {
                admin = jsonObject.getString("adminacc");
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showlog(String file,String name) {
        if (DEBUG)
            Log.e(name , file);
    }

    /**
     *
     * @return 拼接成可传输的数据
     */
    private String selectDataFromDevTable(){
        // Packs the row into the transfer format. With several rows the last one wins, and with
        // none the result is "". The devID column is read but the builder uses the deviceid field.
        String file1="";
        Cursor cur=getDataAccordingToDeviceid();
        if(cur.moveToFirst()){
            do{
              String name = cur.getString(cur.getColumnIndex("devName"));
                String dateOfBirth = cur.getString(cur.getColumnIndex("birthday"));
                String grade = cur.getString(cur.getColumnIndex("grade"));
                int mode = cur.getInt(cur.getColumnIndex("mtype"));
                String admin = cur.getString(cur.getColumnIndex("adminacc"));
                String qr_code = cur.getString(cur.getColumnIndex("qr_code"));
                String simCode = cur.getString(cur.getColumnIndex("sim_code"));
                String img_r = cur.getString(cur.getColumnIndex("img_r"));
                cur.getString(cur.getColumnIndex("devID"));
                Device dev = new Device.Builder(context, deviceid)
                        .nameOfKid(name)
                        .birthday(dateOfBirth)
                        .grade(grade)
                        .modeType(mode)
                        .admin(admin)
                        .qrCode(qr_code)
                        .simCode(simCode)
                        .receipt(img_r)
                        .build();
                String file = dev.packDeviceFile();
                file1 = file;
            }while (cur.moveToNext());
        }
        cur.close();
        return file1;
    }
    private Cursor getDataAccordingToDeviceid(){
        // Besides returning the cursor, this sets insert from whether a row exists.
        Cursor cur= SQLiteDBHelper.getInstance(context).rawQuery("select * from device_table where devID = ?",new String[]{deviceid});
        if(cur.getCount()>0){
       insert = false;
        }else{
            insert =true;
        }
        return cur;
    }


    /**
     * Has effect only if called before run.
     */
    public void setDataLocal(boolean localData){
        this.dataLocal=localData;
    }

    /**
     * 尝试去服务器拉取IOT
     */
    private String getIotSimCode(String qrCode){
        // Reads the qr_code field. A 200 status with a "no" member yields that value.
        CSSResult<Integer, String> iot = HttpUtils.newInstance(context).judgeSettingIOT(qr_code);
        if (iot.getStatus() == 200) {
            String iotStr = iot.getResp();
            try {
                JSONObject jsonObj = new JSONObject(iotStr);
                if (jsonObj.has("no")) {
                    return jsonObj.getString("no");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Any other status, parse error or missing member yields "".
        return "";
    }
}
