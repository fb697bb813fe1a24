/*
 * Keeps one app-wide instance that owns a single CSSApi client, and turns app actions for watches
 * into that client's account, dev, control, resource, file-sync and transfer calls. Most methods
 * build a small string map of parameters, pick a command name from the constants below, and hand
 * both to the client obtained through checkCSSApi. That method creates the client on demand from
 * the username and password that SetUserInfo saved through FilePreferenceStoreUtil, so after a
 * fresh login SetUserInfo should run before any other call. The client is the only shared state:
 * callbacks registered on it, and nullCssApi, affect every caller, and after nullCssApi the next
 * call rebuilds it from the stored credentials.
 */
package com.syrarex.kidproject.util;

import android.content.Context;
import android.util.Log;

import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.pushUtil.Utils;
import com.zendatro.API.CSSApi;
import com.zendatro.API.CSSResult;
import com.zendatro.API.HttpAsyncCallBack;
import com.zendatro.requestParam.DownloadParam;
import com.zendatro.requestParam.UploadParam;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one shared instance; get it through newInstance, since the constructor is private.
 */
public class HttpUtils {
    private Context context;
    /**
     * Shared client; null until SetUserInfo or checkCSSApi creates it, and set back to null by
     * nullCssApi.
     */
    private CSSApi mcssApi;
    //judge bind;
    public static final String BIND = "bind";
    //set/change alias;
    public final static String ALIAS="alias";
    public final static String AUTO_LOC="auto_loc";
    public final static String DEACTIVE="deactive";
    //shutdown;
    public final static String SHUTDOWN="shutdown";
    //check alive time line;
    public final static String TIMELINE="timeline";
    //start record;
    public final static String RECORD="record";
    /**
     * Command names sent as the action argument of the client's account, dev, control and resource
     * calls; each one is used exactly as written.
     */
    public final static String BIND_PUSH= "bind_push_2";
    public final static String BIND_ID = "bind_pid";
    public final static String DEVLIST = "list";
    public final static String TALK_TO_WATCH = "hello_lt";
    public final static String UNBIND = "unbind";
    public final static String MEMBERS="members";
    public final static String SEC_ZONE = "seczone";
    public final static String SZ_EVENTS="sz_events";
    public final static String VERIFY_IOT = "verify_iot";
    public final static String FOLLOW_REQ="follow_req";
    public final static String CHECK_FOLLOW_VAL_CODE ="check_follow_val_code";
    public final static String EMEGENCY_LOC ="urgent_loc";
    public final static String CMD_REPORT="cmd_report";

    /**
     * File ids kept alongside the command names.
     */
    public final static String ACCOUNT_FILE_ID ="account_pt30";
    public final static String HEAD_IMG_FILE_ID ="head_image_pt30";

    public final static String STAT_STEP="stat_steps";
    public final static String STAT_STEPS_WITH_DATE ="stat_steps_with_date";
    
    
    /**
     * Used by getAudioResource as the resource name for paged audio records.
     */
    public final static String GETRECORD="record_manifest";
    public final static String PATCH_TID="patch_tid";
    public final static String NEW_SIM_LOC="new_sim_loc";
    public final static String RECORD_LOC="record_loc";
    public final static String HELLO_RECORD="hello_record";
    public final static String HELLO_RECORD_LIST="hello_record_list";
    public final static String SOS_RECORD="sos_record";
    public static final String QR_VIEW="qr_review";
    public final static String UNBIND_PUSH="unbind_push";
    /**
     * MONITOR_LOGS and MSG_LOGS share the same value; getMonitorLogs and getMsgLogs tell them
     * apart only by the "type" entry, 0 or 1.
     */
    public static final String MONITOR_LOGS="logs";
    public static final String MSG_LOGS="logs";
    public final static String BONUS_INCRE = "bonus_incre";
    public final static String BonusStat = "bonus_stat";
    public final static String BONUS_TOP = "bonus_top";
    /**
     * Private, so device info can be requested only through getDeviceInfo.
     */
    private final static String INFO = "info";
    public final static String FILE_TK="file_tk";
    public static final String UPDATE_ZONE="update_zone";
    public static final String TK_SN="tk_sn";
    public static final String GPS_HISTORY = "gps_history";
    /**
     * Passed as the device type on every control, resource, sync, single-file upload and download
     * call here; the multi-file downloads, topUp and dev-level calls do not take it.
     */
    public static final String DEVICE_TYPE="pt33";
    public static final String GPS_LOC = "gps_loc";
    public static final String NORMAL_LOC = "normal_loc";
    public static final String MCCMNC="mccmnc_list";
    public final static String PROFILE="profile";
    public final static String PWD_LOST = "pwd_lost";
    public final static String PWD_NEW = "pwd_new";
    public static final String TIME_FORMAT="time_format";
    public static final String REC_MNF_MULTI="rec_mnf_multi";
    public static final String VOLUME="volume";
    public static final String BALANCE="balance";

    //file id prefix (aw_+id) for award data
    private static final String AW_PREFIX = "aw_";

    /**
     * The single instance, created on the first newInstance call.
     */
    private static HttpUtils httpUtils;
    private HttpUtils(Context context){
        this.context=context;
    }

    /**
     * The first caller's application context is kept for the life of the process; later calls
     * ignore their context argument and return the same object.
     */
    public static HttpUtils newInstance(Context context){
        if (httpUtils==null){
            httpUtils=new HttpUtils(context.getApplicationContext());

        }
        return httpUtils;
    }

    /**
     * Creates the client only when none exists; if one is already set, the new credentials are
     * neither used nor stored, so call nullCssApi first to switch users.
     */
    public HttpUtils SetUserInfo(String username,String psw){
        if (mcssApi==null){
            //the username has to start with "int_"
            if (!username.startsWith("int_")){
                // For example "bob" becomes "int_bob"; a name that already starts with the prefix
                // is left unchanged.
                username="int_"+username;
            }
            mcssApi = new CSSApi(context, DemoApplication.getInstance().appKey,DemoApplication.getInstance().appSecret,username,psw);
            // The prefixed username is the one stored, so checkCSSApi can later rebuild the client
            // with exactly the same credentials.
            FilePreferenceStoreUtil.getInstance(context).storeUsername(username);
            FilePreferenceStoreUtil.getInstance(context).storePassword(psw);
        }
        return httpUtils;
    }

    /**
     * Ensures a client exists, building it from stored credentials if needed, and returns the
     * shared instance so calls can be chained.
     */
    public HttpUtils newCSSApi(){
        checkCSSApi();
        return httpUtils;
    }


    /**
     * Every public call goes through here, so any of them can create the client from whatever
     * credentials FilePreferenceStoreUtil last stored.
     */
    private CSSApi checkCSSApi(){
        if (mcssApi==null){
            //fall back to the stored credentials
            mcssApi = new CSSApi(context, DemoApplication.getInstance().appKey,DemoApplication.getInstance().appSecret,
                    FilePreferenceStoreUtil.getInstance(context).getUsername(),FilePreferenceStoreUtil.getInstance(context).getPassword());
        }
        return mcssApi;
    }

    /**
     * Registers the callback on the client, creating the client first if needed; the registration
     * lasts as long as that client does.
     */
    public void registerCallBack(HttpAsyncCallBack asyncInterface){
        WeakReference<HttpAsyncCallBack> callback = new WeakReference<HttpAsyncCallBack>(asyncInterface);
        checkCSSApi().registerCallback(callback.get());
    }

    public void unregisterCallBack(HttpAsyncCallBack asyncInterface){
    }
    /**
     * Requests an account token with no parameters, passing true as the last argument.
     */
    public CSSResult<Integer,String> getToken(){
        return this.checkCSSApi().account("token",null,true);
    }


    /**
     * Sends a one-off location command with no parameters and false as the last argument.
     */
    public CSSResult<Integer, String> startGPSLocOnce(String deviceId){
        return checkCSSApi().control(DEVICE_TYPE,deviceId,NORMAL_LOC,null,false);
    }

    public CSSResult<Integer, String> startRecord(String deviceId,int time){
        HashMap<String,String> data_upload = new HashMap<>();
        // The duration is sent as text under "len", for example 10 becomes "10".
        data_upload.put("len",String.valueOf(time));
        return checkCSSApi().control(DEVICE_TYPE,deviceId, RECORD,data_upload,false);
    }

    public CSSResult<Integer, String> startEmergencyLoc(String deviceId,int step){
        HashMap<String,String> data_upload = new HashMap<>();
        // The step value is sent under the same "len" key that startRecord uses.
        data_upload.put("len", String.valueOf(step));
        return  checkCSSApi().control(DEVICE_TYPE,deviceId, EMEGENCY_LOC,data_upload,false);
    }

    /**
     * Passes the caller's map through unchanged as the zone definition.
     */
    public CSSResult<Integer, String> setSafeZone(String deviceId, HashMap<String,String> map){
        return checkCSSApi().control(DEVICE_TYPE,deviceId, SEC_ZONE,map,true);
    }

    public CSSResult<Integer, String> shutdownDevice(String deviceId){
        Date date = new Date();
        // The deadline is set 180 seconds ahead: a current time of t milliseconds gives t +
        // 180000, which ConvertUtil.convertToServerT then formats for the server.
        long time = date.getTime()+180*1000;
        String dateTime=  ConvertUtil.convertToServerT(time);
        HashMap<String,String> shutDownMap=new HashMap<>();
        shutDownMap.put("up_close","0");
        shutDownMap.put("ok_until",dateTime);
        return  checkCSSApi().control(DEVICE_TYPE,deviceId,SHUTDOWN,shutDownMap,true);
    }

    /**
     * The flag is passed straight through as the last argument of the resource call.
     */
    public CSSResult<Integer, String> getGPSLoc(String deviceId,boolean asy){

        if(checkCSSApi()!=null||asy)
            return checkCSSApi().resource(DEVICE_TYPE,deviceId,GPS_LOC,null,asy);
        else
            return null;

    }

    public CSSResult<Integer, String> getGPSLoc(String deviceId,String page ,boolean isSync){
        if (checkCSSApi()==null&&!isSync){
            return null;
        }else{
            HashMap<String,String> pageMap = new HashMap<>();
            // The page value is sent under the key "token".
            pageMap.put("token",page);
            return checkCSSApi().resource(DEVICE_TYPE,deviceId,GPS_LOC,pageMap,isSync);
        }
    }


    /**
     * Begin and end are sent as given, with no parsing or range check.
     */
    public CSSResult<Integer, String> getGPSHistory(String deviceId, String begin , String end,boolean asy){
        HashMap<String,String> timeMap = new HashMap<>();
        timeMap.put("begin",begin);
        timeMap.put("end",end);
        return checkCSSApi().resource(DEVICE_TYPE,deviceId,GPS_HISTORY,timeMap,asy);
    }

    public CSSResult<Integer, String> getAudioResource(String deviceId,String page ,boolean isSync){
        if (checkCSSApi()==null&&!isSync){
            return null;
        }else{
            HashMap<String,String> pageMap = new HashMap<>();
            // Uses the same paging key as the paged getGPSLoc, but requests the audio record
            // listing.
            pageMap.put("token",page);
            return checkCSSApi().resource(DEVICE_TYPE,deviceId,GETRECORD,pageMap,isSync);
        }
    }

    /**
     * Sends the caller's map unchanged as the device-number patch.
     */
    public CSSResult<Integer,String> sendWatchNum(HashMap<String,String>map){
        return checkCSSApi().dev(PATCH_TID,map,true);
    };

    public CSSResult<Integer, String> getSmsTk(String deviceId,boolean isSync){
        if (checkCSSApi()==null&&!isSync){
            return null;
        }else{
            return checkCSSApi().resource(DEVICE_TYPE,deviceId,TK_SN,null,isSync);
        }
    }
    /**
     * Uses the same UPDATE_ZONE command as updateZone, with "whitelist" in place of "attend" and
     * true as the last argument.
     */
    public CSSResult<Integer,String> updateWhiteList(String deviceId){
        HashMap<String,String>attendMap=new HashMap<>();
        attendMap.put("fn","whitelist");
        return checkCSSApi().control(DEVICE_TYPE, deviceId, UPDATE_ZONE, attendMap, true);
    }

    /**
     * Verifies a device from a scanned QR value; the overload below sends a pid and access key to
     * the same command.
     */
    public CSSResult<Integer, String> judgeSettingIOT(String qrCode){
        HashMap<String,String>judgeMap = new HashMap<>();
        judgeMap.put("qr",qrCode);
        return checkCSSApi().dev(VERIFY_IOT,judgeMap,true);
    };

    public CSSResult<Integer, String> judgeSettingIOT(String pid,String akey){
        HashMap<String,String>judgeMap = new HashMap<>();
        judgeMap.put("pid",pid);
        judgeMap.put("ak",akey);
        return checkCSSApi().dev(VERIFY_IOT,judgeMap,true);
    }


    /**
     * The device id travels under "id" in a dev-level request, not as the device argument.
     */
    public CSSResult<Integer,String> getFamilyMember(String deviceId){
            HashMap<String,String> memberMap = new HashMap<>();
            memberMap.put("id",deviceId);
        return checkCSSApi().dev(MEMBERS,memberMap,true);
    }

    /**
     * Type 1 selects message logs; the numeric token is sent as text under "id".
     */
    public CSSResult<Integer,String> getMsgLogs(String deviceId,int token){
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("type",String.valueOf(1));
        hashMap.put("id",String.valueOf(token));
        return checkCSSApi().resource(DEVICE_TYPE,deviceId,MSG_LOGS,hashMap,true);
    }

    public CSSResult<Integer,String> getMonitorLogs(String deviceId,int token){
        HashMap<String,String> hashMap = new HashMap<>();
        // Logs the requested token at error level before building the request.
        Log.e("id  getMonitorLogs ",token+"");
        // Type 0 selects monitor logs from the same "logs" resource.
        hashMap.put("type",String.valueOf(0));
        hashMap.put("id",String.valueOf(token));
        return checkCSSApi().resource(DEVICE_TYPE,deviceId,MONITOR_LOGS,hashMap,true);
    }

    public CSSResult<Integer,String> getSafeZone(String deviceId){
        return checkCSSApi().resource(DEVICE_TYPE,deviceId,SEC_ZONE,null,true);
    }

    public CSSResult<Integer,String> getDeviceInfo(String deviceId){
        return checkCSSApi().resource(DEVICE_TYPE,deviceId,INFO,null,true);
    }

    public CSSResult<Integer,String> getStepState(String deviceId){
        return checkCSSApi().resource(DEVICE_TYPE,deviceId,STAT_STEP,null,true);
    }

    /**
     * The date string is sent under "d" as given.
     */
    public CSSResult<Integer,String> getStepStateNew(String deviceId,String date){
        HashMap<String,String> map = new HashMap<>();
        map.put("d",date);
        return checkCSSApi().resource(DEVICE_TYPE,deviceId,STAT_STEPS_WITH_DATE,map,true);
    }

    /**
     * Passes the caller's file id, alias, buffer and share flag through, always with true as the
     * last argument.
     */
    public CSSResult<Integer,Boolean> syncToServer(String deviceId,String fileid,String alias,byte[] buffer,int share){
        return checkCSSApi().syncToServer(DEVICE_TYPE,deviceId,fileid,alias,buffer,share,true);
    }

    public CSSResult<Integer,byte[]> syncFromServer(String deviceId,String fileid, byte[]buff,int share){
        return checkCSSApi().syncFromServer(DEVICE_TYPE,deviceId,fileid,buff,share,true);
    }

    public CSSResult<Integer,String> sendPushPara(HashMap<String, String> map){
        // Unlike the other methods, this one returns null while no client exists instead of
        // building one from stored credentials.
        if(null == mcssApi) /* user info not set yet */
            return null;
        return checkCSSApi().account(BIND_PUSH,map,true);
    }

    public CSSResult<Integer,String> sendPushPara(String registerId){
        if(null == checkCSSApi())
            return null;
        String os="and";
        String ver = android.os.Build.MODEL;
        int sdkver = android.os.Build.VERSION.SDK_INT;
        HashMap<String, String> map = new HashMap<>();
        map.put("os", os);
        // The SDK level comes first, then the model: SDK 30 on model "X1" gives "30,X1".
        map.put("ver", sdkver+","+ver);
        // Packs the push provider name, the JPUSH_APPKEY manifest meta-data value and the
        // registration id into one comma-separated string.
        map.put("args", "jpush,"+ Utils.getMetaValue(context,"JPUSH_APPKEY")+","+registerId);

        return checkCSSApi().account(BIND_PUSH,map,true);
    }

    public CSSResult<Integer,String> sendPushPara_gcm(String registerId){
        if(null == checkCSSApi())
            return null;
        String os="gcm";
        String ver = android.os.Build.MODEL;
        int sdkver = android.os.Build.VERSION.SDK_INT;
        HashMap<String, String> map = new HashMap<>();
        map.put("os", os);
        map.put("ver", sdkver+","+ver);
        // Unlike the JPush variant, the args value is the bare registration id.
        map.put("args", registerId);

        return checkCSSApi().account(BIND_PUSH,map,true);
    }




    public CSSResult<Integer,String> unbindPush(HashMap<String,String> map){
        return checkCSSApi().account(UNBIND_PUSH,map,true);
    }

    public CSSResult<Integer,String> getSZEvents(String deviceId,boolean isSync){
        if (checkCSSApi()==null&&!isSync){
            return null;
        }else{
            return checkCSSApi().resource(DEVICE_TYPE,deviceId,SZ_EVENTS,null,isSync);
        }
    }

    public CSSResult<Integer,String> getRecList(String deviceId){
        return checkCSSApi().resource(DEVICE_TYPE,deviceId,HELLO_RECORD_LIST,null,true);
    }

    public CSSResult<Integer,String> bindDevice(HashMap<String,String> map){
        return  checkCSSApi().dev(BIND, map, true);
    }

    public CSSResult<Integer,String> bindDeviceByid(String pid,String ak){
        HashMap<String,String> map = new HashMap<>();
        map.put("pid",pid);
        map.put("ak",ak);
        return checkCSSApi().dev(BIND_ID,map,true);
    }

    public CSSResult<Integer,String> sendAlias(HashMap<String,String> map){
        return checkCSSApi().dev(ALIAS,map,true);
    }

    /**
     * Same request as unbindNunfollowDevice; returns only its status code.
     */
    public int unbindDevice(String device_id){
        return unbindNunfollowDevice(device_id);
    }

    public int unbindNunfollowDevice(String device_id){
        HashMap<String ,String> map = new HashMap<>();
        map.put("id",device_id);
        // Only the status of the result is kept; any message or data in it is dropped.
        CSSResult<Integer, String> devUnbind = checkCSSApi().dev(UNBIND, map, true);
        return devUnbind.getStatus();
    }

    /**
     * Differs from deviceListSync only in the last argument, false here and true there.
     */
    public CSSResult<Integer,String> deviceList(){
        return  checkCSSApi().dev(DEVLIST,null,false);
    }

    public CSSResult<Integer,String> deviceListSync(){
        return  checkCSSApi().dev(DEVLIST,null,true);
    }


    public byte[] downloadFile(String deviceid, String receipt,String fn,String share){
        return checkCSSApi().downloadFile(DEVICE_TYPE,deviceid,receipt,fn,share);
    }

    public String[] uploadFile(String deviceid,String fn,String share,byte[] file){
        return checkCSSApi().uploadFile(DEVICE_TYPE,deviceid,fn,share,file);
    }

    /**
     * Overwrites devType on the caller's own UploadParam object before the upload.
     */
    public String[] upload(UploadParam uploadParam,byte[] file){
        uploadParam.devType=DEVICE_TYPE;
        return checkCSSApi().upload(uploadParam,file);
    }


    public CSSResult<Integer, String> babyInteraction(String deviceId,String text){
        HashMap<String,String> txtMsg = new HashMap<>();
        // The text goes to the watch under "txt".
        txtMsg.put("txt",text);
        return checkCSSApi().control(DEVICE_TYPE,deviceId,TALK_TO_WATCH,txtMsg,true);

    }

    public CSSResult<Integer, String> getBonusStat(String deviceId){
        return checkCSSApi().resource(DEVICE_TYPE,deviceId,BonusStat,null,true);
    }

    public CSSResult<Integer, String> addBonus(String id,int step){
        HashMap<String,String> heartMsg = new HashMap<>();
        // The count is sent as text; setBonusTop below sends its target under the same "count" key
        // with a different command.
        heartMsg.put("count",String.valueOf(step));
        return checkCSSApi().control(DEVICE_TYPE,id,BONUS_INCRE,heartMsg,true);
    }

    public CSSResult<Integer, String> setBonusTop(String id,int tar){
        HashMap<String,String> heartMsg = new HashMap<>();
        heartMsg.put("count",String.valueOf(tar));
        return checkCSSApi().control(DEVICE_TYPE,id,BONUS_TOP,heartMsg,true);
    }

    /**
     * Sends the argument as a follow code; the overload below sends a pid and access key to the
     * same command.
     */
    public CSSResult<Integer, String> follow_req(String id){
        HashMap<String,String>followMap = new HashMap<>();
        followMap.put("code",id);
        return checkCSSApi().dev(FOLLOW_REQ,followMap,true);
    }

    public CSSResult<Integer, String> follow_req(String id,String ak){
        HashMap<String,String>followMap = new HashMap<>();
        followMap.put("pid",id);
        followMap.put("ak",ak);
        return checkCSSApi().dev(FOLLOW_REQ,followMap,true);
    }

    public CSSResult<Integer, String> qr_view(String deviceid){
        HashMap<String,String> map = new HashMap<>();
        map.put("id",deviceid);
        return checkCSSApi().dev(QR_VIEW,map,true);
    }

    /**
     * Sends the device id, account and validation code together in one request.
     */
    public CSSResult<Integer,String> check_val_code(String deviceid,String account,String val){
        HashMap<String,String>followMap = new HashMap<>();
        followMap.put("id",deviceid);
        followMap.put("account",account);
        followMap.put("val",val);
        return checkCSSApi().dev(CHECK_FOLLOW_VAL_CODE,followMap,true);
    }

    /**
     * Asks the account service to start password recovery; it takes no parameters.
     */
    public CSSResult<Integer,String> applyNewPwd(){
        return checkCSSApi().account(PWD_LOST,null,true);
    }

    /**
     * The map holds only the validation code under "val" and the new password under "pwd".
     */
    public CSSResult<Integer,String> resetPsw(String username,String val,String newpwd){
        HashMap<String,String> map = new HashMap<>();
        map.put("val", val);
        map.put("pwd", newpwd);
        return  checkCSSApi().account(PWD_NEW, map, true);
    }

    public CSSResult<Integer,Boolean> setAwardTarget(String id, String type, String tar){
        // The payload is a JSON object with one "tar" key.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tar",tar);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The file id is the prefix plus the id, so id "42" gives "aw_42"; the type argument is
        // used as the alias, and the share flag is 1.
        return checkCSSApi().syncToServer(DEVICE_TYPE,id,AW_PREFIX+id,type,jsonObject.toString().getBytes(),1,true);
    }

    public CSSResult<Integer,byte[]> getAwardTarget(String id , String tarString){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tar",tarString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reads from the same "aw_" file id as setAwardTarget, sending the JSON bytes as the
        // buffer argument.
        return checkCSSApi().syncFromServer(DEVICE_TYPE,id,AW_PREFIX+id,jsonObject.toString().getBytes(),1,true);
    }

    public CSSResult<Integer,Boolean> setAwardInfo(String id,float total,float count,String award){
        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject rejects a NaN or infinite float here; the exception is only printed, the
            // remaining keys are skipped, and the partial object is still sent.
            jsonObject.put("total",total);
            jsonObject.put("count",count);
            jsonObject.put("award",award);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Written under the fixed alias "awardInfo" in the same "aw_" file as the award target.
        return checkCSSApi().syncToServer(DEVICE_TYPE,id,AW_PREFIX+id,"awardInfo",jsonObject.toString().getBytes(),1,true);
    }

    /**
     * Builds the same JSON as setAwardInfo but reads the "aw_" file instead of writing it.
     */
    public CSSResult<Integer,byte[]> getAwardInfo(String id,float total,float count,String award){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("total",total);
            jsonObject.put("count",count);
            jsonObject.put("award",award);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return checkCSSApi().syncFromServer(DEVICE_TYPE,id,AW_PREFIX+id,jsonObject.toString().getBytes(),1,true);
    }

    public CSSResult<Integer,String> setTimeFormat(String deviceid,String type){
        HashMap<String,String> map = new HashMap<>();
        // The format value is sent under "f" as given.
        map.put("f",type);
        return checkCSSApi().control(DEVICE_TYPE,deviceid,TIME_FORMAT,map,true);
    }

    /**
     * Drops the client without touching the stored credentials, so the next call rebuilds it from
     * them.
     */
    public void nullCssApi(){
        this.mcssApi=null;
    }

    public boolean isCSSApiIsNull(){
        return mcssApi == null;
    }

    /**
     * Same command as updateWhiteList with "attend" as the "fn" value and false as the last
     * argument.
     */
    public CSSResult<Integer,String> updateZone(String deviceId){
        HashMap<String,String> updateZone=new HashMap<>();
        updateZone.put("fn","attend");
        return checkCSSApi().control(DEVICE_TYPE,deviceId,UPDATE_ZONE,updateZone,false);
    }

    public CSSResult<Integer,String> getProfile(String[] ids ,boolean isSync){
        StringBuffer sb= new StringBuffer();

        // Each id is preceded by a comma: {"a","b"} gives ",a,b".
        for (String a:ids){
            sb.append(","+a);
        }
        HashMap<String,String> map = new HashMap<>();
        // substring(1) removes the leading comma, giving "a,b"; an empty array leaves an empty
        // string, and substring(1) on it throws StringIndexOutOfBoundsException.
        map.put("params",sb.toString().substring(1));
        return checkCSSApi().dev(PROFILE,map,isSync);
    }

    public CSSResult<Integer,String> getMccMnc(boolean isSync){
        return checkCSSApi().dev(MCCMNC,null,isSync);
    }

    public CSSResult<Integer,String> timeline(String id,int start,boolean isSync){
        HashMap<String,String> map = new HashMap<>();
        // The start offset is sent as text, for example 0 becomes "0".
        map.put("start",""+start);
        return checkCSSApi().resource(DEVICE_TYPE,id,TIMELINE,map,isSync);
    }

    public CSSResult<Integer,String> getRecordFileInfos(String id,String time){
        HashMap<String,String> hashmap = new HashMap<>();
        // The time value is sent under "params" as given.
        hashmap.put("params",time);
        return checkCSSApi().resource(DEVICE_TYPE,id,REC_MNF_MULTI,hashmap,true);
    }

    /**
     * Passes only the params string, with no device type or id.
     */
    public byte[] downloadMultiFile(String params){
        HashMap<String,String>hashMap = new HashMap<>();
        hashMap.put("params",params);
        return checkCSSApi().downloadMultiFile(hashMap);
    }

    public JSONObject downloadMultiTk(List<DownloadParam> list){
        return checkCSSApi().downloadMultiFileTK(list);
    }

    public byte[] download(DownloadParam downloadParam){
        // Like upload, this overwrites devType on the caller's DownloadParam object.
        downloadParam.devType=DEVICE_TYPE;
        return checkCSSApi().download(downloadParam);
    }

    /**
     * The id is sent under "pid" in a dev-level balance request.
     */
    public CSSResult<Integer,String> checkBalance(String id){
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("pid",id);
        return checkCSSApi().dev(BALANCE,hashMap,true);
    }

    /**
     * Passes the id and pin straight to the client's vnPay call, with no map.
     */
    public CSSResult<Integer,String> topUp(String id,String pin){
        return checkCSSApi().vnPay(id,pin);
    }


    public CSSResult<Integer,String> setWatchVoice(String id,String vol){
        HashMap<String,String> maps = new HashMap<>();
        // The volume value is sent under "vo".
        maps.put("vo", vol);
        return checkCSSApi().control(DEVICE_TYPE,id,VOLUME,maps,true);
    }
}
