/*
 * Synchronises the signed-in user's account record with the server and reports the result through
 * the handler. run reads the local user_table row for the account id stored under "UserI" and
 * packs it into a string. Unless setLocalData(true) was called, it sends that string to the server
 * and parses the reply instead. The parsed fields build a UserAccount, which is inserted or
 * updated locally and sent as message what 2 with an "insert" flag. The insert and accountname
 * fields are shared state: the local lookup sets them before they are used.
 */
package com.syrarex.kidproject.runnable;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.db.SQLiteDBHelper;
import com.syrarex.kidproject.db.UserAccount;
import com.syrarex.kidproject.splashUtil.SharedConfig;
import com.syrarex.kidproject.util.HttpUtils;
import com.zendatro.API.CSSResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息同步
 *
 */
public class DownloadAccountRunnable implements Runnable{

    private Context context;
    /**
     * Stays null if the JSON cannot be parsed, and the message then carries null.
     */
    private UserAccount parseAccountInfo;
    private Handler mHandler;
    /**
     * Filled from JSON keys. Any key that is absent leaves the earlier value unchanged, such as
     * the accountname read from config.
     */
    private String devices,accountname,graphic_password;
    private int hasgraphiclock,ifrecievenotification,soundswitch,vibrateswitch;
    /**
     * Set by the local lookup (true when no row exists) and forced to true when the server returns
     * no body.
     */
    private boolean insert;
    /**
     * When true, the server is skipped and the locally packed record is parsed instead.
     */
    private boolean dataLocal =false;


    public DownloadAccountRunnable(Context context, Handler mHandler){
        this.context=context;
        this.mHandler=mHandler;
    }
    @Override
    public void run() {
        // Must come first because it sets accountname and insert, and the server call below reads
        // accountname.
        String file = selectDataFromAccountTable();
        JSONObject jsonObject = null;
        CSSResult<Integer, byte[]> syncFromServer = null;
        String resp = file;
        if (!dataLocal) {
            // substring(0, 10) requires accountname to be non-null and at least 10 characters
            // long, or it throws. getBytes() uses the platform default charset.
            syncFromServer = HttpUtils.newInstance(context).syncFromServer(DemoApplication.getInstance().deviceId, accountname.substring(0, 10), file.getBytes(), 0);
            byte[] downloadFile = syncFromServer.getResp();
            if (downloadFile == null) {
                // With no server body, resp stays the local record and the account is treated as
                // new.
                insert = true;
            } else {
                resp = new String(downloadFile);
            }
        }
        try {
            // An empty resp, which happens when there is no local row and no server data, throws
            // here, is caught, and leaves parseAccountInfo unset.
            jsonObject = new JSONObject(resp);
            parseAccountInfo = parseAccountInfo(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Bundle bundle=new Bundle();
        bundle.putBoolean("insert",insert);

        Message msg = new Message();
        msg.what = 2;
        // This message is the only place the caller receives the result.
        msg.obj=parseAccountInfo;//这个客户信息已经同步到内存中了
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }
    /**
     * Optional keys are copied only when present. The account is then written to the database
     * before being returned.
     */
    private UserAccount parseAccountInfo(JSONObject jsonObject)throws JSONException {
        if (jsonObject.has("devs")) {
            devices = jsonObject.getString("devs");
        }
        if (jsonObject.has("accID")) {
            accountname = jsonObject.getString("accID");
        }
        if (jsonObject.has("gpword")) {
            graphic_password = jsonObject.getString("gpword");
        }
        if (jsonObject.has("switch_gclock")) {
            hasgraphiclock=jsonObject.getInt("switch_gclock");
        }
        if (jsonObject.has("switch_notific")) {
            ifrecievenotification= jsonObject.getInt("switch_notific");
        }
        if (jsonObject.has("switch_sound")) {
            soundswitch=jsonObject.getInt("switch_sound");
        }
        if (jsonObject.has("switch_vibrate")) {
            vibrateswitch=jsonObject.getInt("switch_vibrate");
        }
        UserAccount account = new UserAccount.Builder(context)
                .accountname(accountname)
                .devices(devices)
                .graphic_password(graphic_password)
                .hasgraphiclock(hasgraphiclock)
                .ifrecievenotification(ifrecievenotification)
                .soundswitch(soundswitch)
                .vibrateswitch(vibrateswitch)
                .build();
        Log.e("parseAccountInfo  ",devices+accountname);
        if(insert){
            // A new row is inserted only when an account id is known.
            if(accountname!=null)
            account.insert();
        }else {
            // The update is matched on the id from config rather than on the accID just parsed.
            account.update("accID = ?", new String[]{(new SharedConfig(context)).GetConfig().getString("UserI", null)});
        }
        return account;

    }
    /**
     * Only accID and devs go into the packed string, and the other columns are read and discarded.
     * With several rows the last one wins, and with no rows the result is "".
     */
    private String selectDataFromAccountTable(){
        Cursor cur=getDataAccordingToDeviceid();
        String file1="";
        if(cur.moveToFirst()){
            do{
                String accountname = cur.getString(cur.getColumnIndex("accID"));
                String devicesArray = cur.getString(cur.getColumnIndex("devs"));
                cur.getString(cur.getColumnIndex("gpword"));
                cur.getString(cur.getColumnIndex("switch_gclock"));
                cur.getInt(cur.getColumnIndex("switch_notific"));
                cur.getString(cur.getColumnIndex("switch_sound"));
                cur.getString(cur.getColumnIndex("switch_vibrate"));

                UserAccount account = new UserAccount.Builder(context)
                        .accountname(accountname)
                        .devices(devicesArray)
                        .build();
                String file = account.packAccountFile();
                Log.e("DownloadAccountRunnable ",file+"  file1 ");
                file1=file;
            }while (cur.moveToNext());
        }
        // The cursor is closed here, once the rows have been packed.
        cur.close();
        return file1;
    }
    private Cursor getDataAccordingToDeviceid(){
        //按账号名查询
        Log.e("getDataAccordingToDeviceid ",""+(new SharedConfig(context)).GetConfig().getString("UserI",null));
        // Sets the shared accountname field, which run later passes to the server.
        accountname=(new SharedConfig(context)).GetConfig().getString("UserI",null);
        Cursor cur= SQLiteDBHelper.getInstance(context).rawQuery("select * from user_table where accID=?",new String[]{accountname});
        // No existing row means a later parse will insert instead of update.
        if(cur.getCount()>0){
            insert=false;
        }else{
            insert=true;
        }
        return cur;
    }
    /**
     * Has effect only if called before run.
     */
    public void setLocalData(boolean localData){
        this.dataLocal=localData;
    }
}
