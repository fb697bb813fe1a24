/*
 * Wraps a device cloud service for an Android app: it builds request URLs for the resource,
 * control, dev, account, file and sync endpoints, gets a token through TokenIssuer, and signs and
 * sends calls through CSSHttpUtil. runEngine is the core of every signed call. It retries on 401
 * and moves through the hosts and ports listed by a routes lookup. Hosts, port indices and
 * preference handles are static, so every instance and static method shares them. The constructor
 * sets the preference handles that checkHostports and SwichedHost use, so an instance should exist
 * before those run. Calls made with isSync false are queued on HttpAsyncManager, and their results
 * reach the registered HttpAsyncCallBack.
 */
package com.zendatro.API;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.zendatro.JsonObj.HostPorts;
import com.zendatro.LongConn.CmdTransmitService;
import com.zendatro.LongConn.FileSocketReadyCallback;
import com.zendatro.LongConn.ManageLongConnIp;
import com.zendatro.LongConn.SOCKETSTATE;
import com.zendatro.oauth.MiscUtil;
import com.zendatro.oauth.OAuthUtil;
import com.zendatro.oauth.RsyncUtils;
import com.zendatro.oauth.TokenIssuer;
import com.zendatro.requestParam.DownloadParam;
import com.zendatro.requestParam.FileEnum;
import com.zendatro.requestParam.UploadParam;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the Android lint advice to use SparseArray for integer-keyed maps.
 */
@SuppressLint("UseSparseArrays")
public class CSSApi {

    /**
     * Passed to TokenIssuer.getToken together with GEN_TK on every token fetch, as are the two
     * fields below.
     */
    private static String ACCESS_TOKEN_ENDPOINT;
    private static String AUTHORIZE_URL;
    private static String LOGIN_URL;
    /**
     * Set to true by the constructor. While it is true, runEngine refuses to run if the username
     * or password is null and returns code 1011.
     */
    private boolean needUserName;
    private static String GET_TOKEN_HOST;
    private static final String OAUTH_SP_TITLE = "oauth";
    private static final String HOST_SP_TITLE = "HostPorts";
    /**
     * The token-generation URL, built from GET_TOKEN_HOST by initAddress. It is rebuilt each time
     * setHosts changes the hosts.
     */
    private static String GEN_TK;
    /**
     * Epoch seconds of the last successful routes fetch. checkHostports compares the time since
     * then with expireDuration to decide whether the cached hosts are still usable.
     */
    private static long lastReqTimeSec = 0; //单位:s
    /**
     * A lifetime in seconds, read from the HostPorts preferences. storeDataToLocalSP writes it
     * from each host entry's api ttl, so the last entry's value is the one kept.
     */
    private static int expireDuration;
    /**
     * Index of the host entry in use, stored in the HostPorts preferences under the key "" +
     * hostIndex.
     */
    private static int hostIndex = 0;
    /**
     * One index picks the api, sso and file port at the same position. setHosts clamps it to the
     * last api port, and SwichedHost.invoke advances it.
     */
    private static int portsIndex = 0;
    /**
     * Number of api ports of the current host. SwichedHost compares portsIndex with it to know
     * when to move to the next host.
     */
    private static int portSize;
    /**
     * The host list parsed from the routes reply. Only getHostsFromRoutes assigns it.
     */
    private static ArrayList<HostPorts> hostPort;
    /**
     * The host entry whose host and ports are currently copied into HOST, GET_TOKEN_HOST and
     * DOWNHOST.
     */
    private static HostPorts currentHostPorts;
    /**
     * Set by the constructor or by SwichedHost.setContext. SwichedHost.invoke reads the next host
     * entry from it when it runs out of ports.
     */
    private static SharedPreferences sharedPrefHost;
    private Context context;

    static {
        // The native library must load first, because the three native getters that follow supply
        // the default hosts used before any routes fetch.
        System.loadLibrary("csssdk_general");
        HOST = getHost();
        DOWNHOST = getDownloadHost();
        GET_TOKEN_HOST = getGenTkHost();
        initAddress();
    }

    /**
     * Must run after every change to GET_TOKEN_HOST. Otherwise GEN_TK keeps pointing at the old
     * token host.
     */
    private static void initAddress() {
        GEN_TK = "http://" + GET_TOKEN_HOST + "/shanxi_tk";
    }

    private static native String getHost();

    private static native String getDownloadHost();

    private static native String getGenTkHost();


    /**
     * Stores the credentials and marks them as required. It also points the static preference
     * handles at this context, so the most recently built instance decides which files every
     * instance uses.
     */
    public CSSApi(Context context, String apiKey, String apiSecret, String username, String password) {
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        this.username = username;
        this.password = password;
        needUserName = true;
        this.context = context;
        initCrashHandler(context);

    }

    /**
     * The "oauth" preferences. The code here keeps whichHost, hostIndex, portsIndex,
     * lastReqTimeSec and the per-file "timeStamp" + repo entries in them, and clearCache writes
     * "token" there.
     */
    protected static SharedPreferences mSharedPreferences;
    /**
     * Takes host, device type, device id and operation in that order. For example, type "lamp", id
     * "7" and operation "on" produce the path /ctrl/lamp/7/on on the current HOST.
     */
    private static final String ctrlUrl = "http://%s/ctrl/%s/%s/%s"; //	{HOST}/ctrl/{dev_type}/{dev_iD}/{opeartion}
    private static final String resUrl = "http://%s/res/%s/%s/%s"; //	{HOST}/res/{dev_type}/{dev_iD}/{opeartion}
    /**
     * The download, multi-download, upload and log-upload URLs take DOWNHOST, the file host,
     * rather than HOST.
     */
    private static final String downUrl = "http://%s/down"; //{DOWNHOST}/down?
    private static final String downMultiUrl = "http://%s/down_multi"; //{DOWNHOST}/down_multi?
    private static final String upUrl = "http://%s/up";
    private static final String logUpUrl = "http://%s/logup";
    /**
     * setHosts rewrites this. SwichedHost then replaces the old value inside an already built path
     * with the new one, so a request can move to another host.
     */
    private static String HOST;
    private static String DOWNHOST;
    private String apiKey;
    private String apiSecret;

    /**
     * Assigned by initLongConnection once a token with status 200 is obtained. The close, state
     * and upload methods below call through it, so initLongConnection has to run before them.
     */
    private CmdTransmitService cmdTransmitService;
    /*
     * 长连接状态回调
     */
    private FileSocketReadyCallback fileSocketReadyCallback;

    /**
     * Gets the result of every isSync false call. If it is null, the async paths only print a
     * stack trace and queue nothing, yet still return their placeholder result.
     */
    private HttpAsyncCallBack asyncInterface;

    private String username;
    private String password;

    /**
     * Only opens the two preference files: "oauth" through the given context and "HostPorts"
     * through the application context.
     */
    private void initCrashHandler(Context context) {
        mSharedPreferences = context.getSharedPreferences(OAUTH_SP_TITLE, Context.MODE_PRIVATE);
        sharedPrefHost = context.getApplicationContext().getSharedPreferences(HOST_SP_TITLE,
                context.MODE_PRIVATE);
    }

    //getThis APP Host
    private int gethostNumber() {
        // Returns 1 when nothing is stored. runEngine reads it once per call, and SwichedHost
        // writes the same value back when it settles on a host.
        return mSharedPreferences.getInt("whichHost", 1);
    }

    /**
     * Loops until a final answer: it fetches a token, strips the old signature and token from the
     * params, and checks the token status through SwichedHost. It then signs and sends the call
     * and checks the response status through SwichedHost again. A 401 triggers a retry with a
     * refreshed token, up to three times. A status other than 200, 400 or 500 moves to the next
     * port or host and restarts. The result is {status, body}, or the token result when the token
     * step fails.
     */
    private String[] runEngine(String verb, String path, HashMap<String, String> queryParam) {

        // Counts the 401 results seen so far. Each nonzero value makes getToken pass true to
        // TokenIssuer.
        int count = 0;
        String[] getRes = new String[2];
        int maxError = 3;
        String[] getToken;
        int hostNumber = gethostNumber();

        while (true) {
            if (needUserName) {
                if (this.username == null || this.password == null) {
                    String[] str = new String[2];
                    str[0] = "1011";
                    str[1] = "username or password cannot be NULL";
                    return str;
                }
            }
            // getToken returns element 0 as the status code and element 1 as the token text.
            getToken = getToken(count);
            // The same map is reused on every pass of the loop. Without removing _sign and _tk,
            // the last pass's signature would become part of the next signature.
            removeSignTk(queryParam);
            // A 401 on the token only raises count. The loop then reaches the check at the bottom,
            // which gives up after three such failures.
            if (getToken[0].equals("401")) {
                count++;

            } else if (getToken[0].equals("1010") || getToken[0].equals("1011")) {
                // unknown account or wrong password: no token to sign with, the caller tells the user
                return getToken;
            } else {
                // A registered callback means a long connection is wanted. The previous command
                // service is cleared and rebuilt with this pass's token.
                if (fileSocketReadyCallback != null) {
                    CmdTransmitService.nullCmdTransmitService();
                    CmdTransmitService.newInstance(getToken[1], fileSocketReadyCallback);
                }
                System.out.print("token:----" + getToken[0]);
                //swich host port
                SwichedHost swichedHost = new SwichedHost(path, hostNumber, getToken[0]).invoke();
                // Every host and port has been tried, so the last token result is returned as the
                // answer.
                if (swichedHost.isLoopDone()) {
                    return getToken;
                }

                // The path now names the new host. The continue restarts the whole sequence on
                // that host.
                if (swichedHost.isSwiching()) {
                    path = swichedHost.getPath();
                    continue;
                }
                // The returned map has to be used, because packSignature creates a new map when
                // queryParam is null.
                queryParam = packSignature(verb, path, queryParam, getToken);
                getRes = request(verb, path, queryParam);
                Log.e("CSSAPi  ", getRes[0] + " ");

                // Example with no earlier token 401: the first response 401 raises count from 0 to
                // 1 and retries, and the second raises it to 2 and retries. The third raises it to
                // 3, which fails the test, so "401" goes to SwichedHost and switches the port.
                if (getRes[0].equals("401") && ++count < maxError) {
                    continue;
                }

                //swich host port
                SwichedHost oldSwichedHost = new SwichedHost(path, hostNumber, getRes[0]).invoke();
                if (oldSwichedHost.isLoopDone()) {
                    return getRes;
                }

                if (oldSwichedHost.isSwiching()) {
                    path = oldSwichedHost.getPath();
                    continue;
                } else {
                    // return realresult
                    break;
                }

            }
            // Reached only from the token 401 branch, because every other branch returns, breaks
            // or continues before this point.
            if (count >= maxError) {
                return getToken;
            }

        }

        // Reached only through the break, carrying the last response that kept its host.
        return getRes;
    }

    /**
     * Any verb other than "GET" is sent as a POST. The map goes to CSSHttpUtil unchanged, and the
     * result is {status, body}.
     */
    private String[] request(String verb, String path, HashMap<String, String> queryParam) {
        String[] getRes;
        if (verb.equals("GET")) {
            getRes = CSSHttpUtil.httpGet(path,
                    queryParam, null);
        } else {
            getRes = CSSHttpUtil.httpPost(path,
                    queryParam, null);
        }
        return getRes;
    }

    /**
     * * 注册长连接状态回调 *
     *
     * @param fileSocketReadyCallback
     */
    public void registerLongConnectionCallback(FileSocketReadyCallback fileSocketReadyCallback) {
        this.fileSocketReadyCallback = fileSocketReadyCallback;
    }

    /**
     * **注销长连接状态回调 *
     */
    public void unregisterLongConnectionCallback() {
        this.fileSocketReadyCallback = null;
    }

    /**
     * * 得到相关长连接配置信息并打开长连接，成功打开则返回true *
     */
    public boolean initLongConnection(int count) {
        // A first call with count 0 that gets a token 401 retries once with count 1. Any other
        // token failure calls onGetOauthTokenFailed, so a callback must be registered first. The
        // return value is whatever initializeCmdLongConn reports.
        boolean get_result = false;
        String[] getToken;

        getToken = getToken(count);

        if ("200".equals(getToken[0])) {

            cmdTransmitService = CmdTransmitService.newInstance(getToken[1], fileSocketReadyCallback);
            get_result = cmdTransmitService.initializeCmdLongConn();

        } else if (count == 0 && "401".equals(getToken[0])) {
            get_result = initLongConnection(1);
        } else {
            this.fileSocketReadyCallback.onGetOauthTokenFailed();
        }


        return get_result;
    }

    /**
     * These wrappers only forward to the command service and need the instance created by
     * initLongConnection.
     */
    public void closeLongConnection() {
        cmdTransmitService.closeSocket();
    }

    public void closeCmdSocket() {
        cmdTransmitService.closeCommandSocket();
    }

    public void closeFileSocket() {
        cmdTransmitService.closeFileSocket();
    }

    public SOCKETSTATE isSocketClosed() {
        return cmdTransmitService.isCmdSocketClosed();
    }

    public void beginFileUpload(UploadParam uploadParam) {
        cmdTransmitService.beginFileUpload(uploadParam);
    }

    public void writeFile(byte[] buff) {
        cmdTransmitService.fileUpload(buff);
    }

    public void endFileUpload() {
        cmdTransmitService.endFileUpload();
    }

    /**
     * Builds a new TokenIssuer over the shared "oauth" preferences on every call. Only whether
     * count is above zero reaches the issuer.
     */
    private String[] getToken(int count) {

        TokenIssuer tokenIssuer = new TokenIssuer(apiKey, apiSecret, username, password, mSharedPreferences);
        String[] getToken = null;
        getToken = tokenIssuer.getToken((count > 0), GEN_TK,
                AUTHORIZE_URL, ACCESS_TOKEN_ENDPOINT, LOGIN_URL);
        return getToken;

    }

    private void removeSignTk(HashMap<String, String> queryParam) {
        if (queryParam != null) {
            if (queryParam.containsKey("_sign"))
                queryParam.remove("_sign");
            if (queryParam.containsKey("_tk"))
                queryParam.remove("_tk");
        }

    }

    /**
     * The signature covers path, params, verb, key and secret. It is computed before _sign and _tk
     * are added, which is why runEngine strips them first.
     */
    private HashMap<String, String> packSignature(String verb, String path, HashMap<String, String> queryParam, String[] getToken) {
        String sign = OAuthUtil.getSignature(path, queryParam, verb, apiKey, apiSecret);
        if (queryParam != null) {
            queryParam.put("_sign", sign);
            queryParam.put("_tk", getToken[1]);
        } else {
            queryParam = new HashMap<String, String>();
            queryParam.put("_sign", sign);
            queryParam.put("_tk", getToken[1]);
        }
        return queryParam;
    }

    /**
     * op is handed back as the first argument of onGetResult, so a caller can tell which request
     * finished.
     */
    private void runAsync(String op, String verb, String path, HashMap<String, String> queryParam) {
        if (asyncInterface == null) {
            Exception exception;
            try {
                exception = new Exception("HttpAsyncCallBack is not registered");
                throw exception;
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            HttpAsyncManager httpAsyncManager = HttpAsyncManager.getInstance();
            HttpAsyncRunnable asyncRunnable = new HttpAsyncRunnable();
            asyncRunnable.setParams(op, verb, path, queryParam);
            httpAsyncManager.excuteAsyncAction(asyncRunnable);
        }

    }

    /**
     * Runs runEngine off the caller's thread. The status text has to parse as an integer, as codes
     * such as "200" or "1011" do.
     */
    private class HttpAsyncRunnable implements Runnable {
        String op;
        String verb;
        String path;
        HashMap<String, String> queryParam;

        public void setParams(String op, String verb, String path, HashMap<String, String> queryParam) {
            this.op = op;
            this.verb = verb;
            this.path = path;
            this.queryParam = queryParam;
        }

        @Override
        public void run() {
            String[] res = runEngine(verb, path, queryParam);
            CSSResult<Integer, String> asyncResult = new CSSResult<Integer, String>();
            Log.e("async Result", res[0] + " ");
            asyncResult.set(Integer.valueOf(res[0]), res[1]);
            asyncInterface.onGetResult(op, asyncResult);
        }


    }

    /**
     * * 实现httpasynccallback接口，返回值为数组，0：请求成功与否标志，1：成功/失败附带返回值 *
     *
     * @param callback
     */

    public void registerCallback(HttpAsyncCallBack callback) {
        // Must be set before any call made with isSync false, or that call is never queued.
        this.asyncInterface = callback;
    }

    private void uploadExceptions() {
        String exceptions = mSharedPreferences.getString("exceptions", "");
        if (!exceptions.equals("")) {
        }
    }

    /**
     * * 资源查询接口 *
     *
     * @param device_type * 设备类型 *
     * @param device_id   * 设备ID *
     * @param opeation    * 操作命令 *
     * @param queryParam  * 表示参数的哈希表 * * @return * 所查询资源或错误信息 * * @throws *
     */
    public CSSResult<Integer, String> resource(String device_type,
                                               String device_id, String opeation,
                                               HashMap<String, String> queryParam, boolean isSync) {
        // Answers 400 when MiscUtil.checkOperation rejects the operation or device_id is null. A
        // sync call issues a GET through runEngine. An async call returns status 0 at once and
        // sends the real result through the callback under the operation name.
        CSSResult<Integer, String> asyncResult;
        asyncResult = new CSSResult<Integer, String>();
        if (!MiscUtil.checkOperation(opeation) || device_id == null) {
            asyncResult.set(400, null);
            return asyncResult;
        }
        String[] getRes;
        String path = String.format(resUrl, HOST, device_type,
                device_id, opeation);
        if (isSync) {
            getRes = runEngine("GET", path, queryParam);

            asyncResult.set(Integer.valueOf(getRes[0]), getRes[1]);
        } else {
            asyncResult.set(0, "using async function");
            runAsync(opeation, "GET", path, queryParam);
        }

        return asyncResult;
    }

    /**
     * * 设备控制接口 *
     *
     * @param device_type * 设备类型 *
     * @param device_id   * 设备ID *
     * @param opeation    * 操作命令 *
     * @param queryParam  * 表示参数的哈希表 * * @return * 所查询资源或错误信息 * * @throws *
     */

    public CSSResult<Integer, String> control(String device_type,
                                              String device_id, String opeation,
                                              HashMap<String, String> queryParam, boolean isSync) {
        // Follows the same rules as resource but sends a POST to the ctrl path, and returns null
        // only if runEngine returns null.
        CSSResult<Integer, String> asyncResult;
        asyncResult = new CSSResult<Integer, String>();
        //The operation parameter is illegal
        if (!MiscUtil.checkOperation(opeation) || device_id == null) {
            asyncResult.set(400, null);
            return asyncResult;
        }
        String[] getRes;

        String path = String.format(ctrlUrl, HOST, device_type, device_id, opeation);

        if (isSync) {
            getRes = runEngine("POST", path,
                    queryParam);
            if (getRes == null) {
                asyncResult = null;
            } else {
                asyncResult.set(Integer.valueOf(getRes[0]),
                        getRes[1]);
            }

        } else {
            asyncResult.set(0, null);
            runAsync(opeation, "POST", path, queryParam);
        }

        return asyncResult;
    }

    /**
     * 设备数据项查询与管理操作的接口
     *
     * @param hashMap
     * @param opreation */
    public CSSResult<Integer, String> dev(String opreation,
                                          HashMap<String, String> hashMap, boolean isSync) {

        // Only the operation is checked, since the path has no device part. Sync calls POST to
        // /dev/{operation} on HOST.
        CSSResult<Integer, String> asyncResult;
        asyncResult = new CSSResult<Integer, String>();
        if (!MiscUtil.checkOperation(opreation)) {
            asyncResult.set(400, null);
            return asyncResult;
        }
        String[] getRes;

        String path = "http://" + HOST + "/dev/" + opreation;
        if (isSync) {
            getRes = runEngine("POST", path, hashMap);
            asyncResult.set(Integer.valueOf(getRes[0]),
                    getRes[1]);
        } else {
            asyncResult.set(0, "using async function");
            runAsync(opreation, "POST", path, hashMap);
        }
        return asyncResult;
    }

    public CSSResult<Integer, String> account(String opreation,
                                              HashMap<String, String> hashMap, boolean isSync) {
        // Sync calls send a GET to /account/{operation} on HOST. The 400 and async rules match
        // dev.
        CSSResult<Integer, String> asyncResult;
        asyncResult = new CSSResult<Integer, String>();
        if (!MiscUtil.checkOperation(opreation)) {
            asyncResult.set(400, null);
            return asyncResult;
        }
        String[] getRes;

        String path = "http://" + HOST + "/account/" + opreation;

        if (isSync) {
            getRes = runEngine("GET", path, hashMap);
            asyncResult.set(Integer.valueOf(getRes[0]), getRes[1]);
        } else {
            asyncResult.set(0, "using async function");
            runAsync(opreation, "GET", path, hashMap);
        }

        return asyncResult;
    }

    /**
     * Makes one attempt with count 0. getPay never retries, so a 401 on the token comes straight
     * back to the caller.
     */
    public CSSResult<Integer, String> vnPay(String pid, String pin) {
        CSSResult<Integer, String> asyncResult = getPay(pid, pin, 0);

        return asyncResult;
    }

    /**
     * Skips runEngine, so no signature is computed and no host switching happens. The token goes
     * in the "auth" parameter. When the token step fails, its status and text become the result.
     */
    private CSSResult<Integer, String> getPay(String pid, String pin, int count) {
        CSSResult<Integer, String> asyncResult = new CSSResult<Integer, String>();

        String[] getToken = getToken(count);

        if ("200".equals(getToken[0])) {
            HashMap<String, String> queryParam = new HashMap<String, String>();
            queryParam.put("pid", pid);
            queryParam.put("pin", pin);
            queryParam.put("auth", getToken[1]);
            queryParam.put("sign", "1");

            String path = "https://pay.example/pay/vn";

            String[] getRes = request("GET", path, queryParam);

            asyncResult.set(Integer.valueOf(getRes[0]), getRes[1]);
        } else {
            asyncResult.set(Integer.valueOf(getToken[0]), getToken[1]); // 获取Token失败
        }
        return asyncResult;
    }

    /**
     * 同步文件到服务器
     *
     * @param device_type
     * @param device_id
     * @param recpt       文件标识
     * @param alias
     * @param locDataInfo 本地数据
     * @param share       开启分享
     * @param isSync
     * @return 错误信息状态码 200为成功
     */
    public CSSResult<Integer, Boolean> syncToServer(String device_type,
                                                    String device_id, String recpt, String alias, byte[] locDataInfo, int share, boolean isSync) {
        // A null alias returns 404 before anything else. An async call returns 0 and false and
        // queues a RunSyncMethodRunnable named "syncTo". A sync call first asks syncto_req for a
        // sync token for the repo, and afterSyncReq then sends the delta.
        CSSResult<Integer, Boolean> asyncResult = new CSSResult<Integer, Boolean>();
        if (alias == null) {
            asyncResult.set(404, false);
            return asyncResult;
        } else if (!isSync) {
            asyncResult.set(0, false);
            if (asyncInterface == null) {
                Exception exception;
                try {
                    exception = new Exception(
                            "HttpAsyncCallBack is not registered");
                    throw exception;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                HttpAsyncManager httpAsyncManager = HttpAsyncManager
                        .getInstance();
                RunSyncMethodRunnable asyncRunnable = new RunSyncMethodRunnable.Builder(
                        this, asyncInterface, "syncTo").fileId(recpt)
                        .rawFile(locDataInfo).share(share).build();
                httpAsyncManager.excuteAsyncAction(asyncRunnable);

            }
            return asyncResult;
        }
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // Checked only on the sync path. An empty or null repo id gives 400.
        if (recpt == null || recpt.equals("")) {
            asyncResult.set(400, false);
            return asyncResult;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("repo", recpt);
        params.put("share", String.valueOf(share));
        String path = String.format(ctrlUrl, HOST, device_type, device_id,
                "syncto_req");
        String[] getResult = runEngine("POST", path, params);
        afterSyncReq(device_type, device_id, recpt, locDataInfo, asyncResult, hashMap, getResult, alias, share);
        return asyncResult;
    }

    /**
     * Writes its result into asyncResult and fills hashMap with the bs, r and md5 values from the
     * syncto_req reply, which syncToDone needs to build the delta. A non-200 request status is
     * passed on with false.
     */
    private void afterSyncReq(String device_type, String device_id, String recpt, byte[] locDataInfo, CSSResult<Integer, Boolean> asyncResult, HashMap<String, String> hashMap, String[] getResult, String alias, int share) {
        //换取sync_tk失败
        if (!getResult[0].equals("200")) {
            asyncResult.set(Integer.valueOf(getResult[0]), false);
            return;
        }
        String sync_tk = null;
        //换取sync_tk成功
        if (getResult[1] != null) {
            try {
                JSONObject jsonObject = new JSONObject(getResult[1]);
                sync_tk = jsonObject.getString("tk");
                hashMap.put("bs", jsonObject.getString("bs"));
                hashMap.put("r", jsonObject.getString("r"));
                hashMap.put("md5", jsonObject.getString("md5"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // A missing body, or a parse failure before "tk" is read, leaves sync_tk null and gives
        // 400.
        if (sync_tk == null || sync_tk.equals("")) {
            asyncResult.set(400, false);
            return;
        }
        String synctoDone = syncToDone(device_type, device_id, recpt, alias, locDataInfo, hashMap, sync_tk, share);
        // Only "200" from syncto_done counts as success. Any other code is parsed as an integer
        // and returned with false.
        if (synctoDone.equals("200")) {
            asyncResult.set(200, true);
        } else {
            asyncResult.set(Integer.valueOf(synctoDone), false);
        }
    }

    /**
     * Sends the repo, sync token, alias, share flag and "fs", where fs is the Base64 of
     * RsyncUtils.produce_asm over the local bytes and the server's block data. fs is empty when
     * there are no local bytes. A "ts" in the reply is saved under "timeStamp" + repo, and the
     * status string is returned.
     */
    private String syncToDone(String device_type, String device_id,
                              String recpt, String alias, byte[] locDataInfo, HashMap<String, String> hashmap, String sync_tk, int share) {
        HashMap<String, String> hMap = new HashMap<String, String>();
        hMap.put("repo", recpt);
        hMap.put("token", sync_tk);
        String fs = "";
        if (locDataInfo != null) {
            fs = MiscUtil.encodeBase64(RsyncUtils.produce_asm(locDataInfo,
                    hashmap));
        }
        hMap.put("fs", fs);
        hMap.put("alias", alias);
        hMap.put("share", String.valueOf(share));
        String path = String
                .format(ctrlUrl, HOST, device_type, device_id, "syncto_done");
        String[] getResult = runEngine("POST", path, hMap);
        if (getResult[1] != null) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(getResult[1]);
                String ts = jsonObject.getString("ts");
                mSharedPreferences.edit()
                        .putString("timeStamp" + recpt, ts).commit();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return getResult[0];
    }

    /**
     * 从服务器同步文件
     *
     * @param device_type  设备类型
     * @param iD           设备ID
     * @param recpt        文件标识
     * @param locDataInfos 本地数据
     * @param share        开启分享
     * @param isSync
     * @return 错误信息状态码 200为成功, 及同步后的文件
     */
    public CSSResult<Integer, byte[]> syncFromServer(String device_type,
                                                     String iD, String recpt, byte[] locDataInfos, int share, boolean isSync) {

        // An async call returns 0 and null and queues a runnable named "syncFrom". A sync call
        // sends block hashes of the local bytes to syncfrom_req, then rebuilds the file from the
        // local bytes and the returned Base64 "fs".
        CSSResult<Integer, byte[]> asyncResult = new CSSResult<Integer, byte[]>();

        if (!isSync) {
            asyncResult.set(0, null);
            if (asyncInterface == null) {
                Exception exception;
                try {
                    exception = new Exception(
                            "HttpAsyncCallBack is not registered");
                    throw exception;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                HttpAsyncManager httpAsyncManager = HttpAsyncManager
                        .getInstance();
                RunSyncMethodRunnable asyncRunnable = new RunSyncMethodRunnable.Builder(
                        this, asyncInterface, "syncFrom").fileId(recpt)
                        .rawFile(locDataInfos).share(share).build();
                httpAsyncManager.excuteAsyncAction(asyncRunnable);
            }
            return asyncResult;
        }

        // Reads the saved timestamp for this repo, with "0" when none is stored. The value must be
        // numeric for Integer.valueOf.
        String timeStamp = mSharedPreferences.getString("timeStamp" + recpt, "0");
        int timestamp = Integer.valueOf(timeStamp);
        if (recpt == null || recpt.equals("")) {
            asyncResult.set(404, null);
            return asyncResult;

        }
        // Null local data is treated as empty, so the length and hashing below still work.
        if (locDataInfos == null) {
            locDataInfos = new byte[0];
        }

        // The block size is a third of the local length, for example 300 bytes gives 100 and 0
        // bytes gives 0. generateNewFile below must get the same size.
        HashMap<String, String> chunkHashMap = RsyncUtils.gen_hashmap(recpt,
                locDataInfos, locDataInfos.length / 3, share);
        String path = String.format(ctrlUrl, HOST, device_type, iD,
                "syncfrom_req");

        String[] getResult = runEngine("POST", path, chunkHashMap);

        if (!getResult[0].equals("200")) {
            asyncResult.set(Integer.valueOf(getResult[0]), null);
            return asyncResult;
        }

        // If the body lacks "fs" or cannot be parsed, fs stays null and is handed to decodeBase64
        // as it is.
        String fs = null;
        try {
            JSONObject jObjResult = new JSONObject(getResult[1]);
            jObjResult.getString("repo");
            fs = jObjResult.getString("fs");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        asyncResult.set(
                Integer.valueOf(getResult[0]),
                RsyncUtils.generateNewFile(
                        locDataInfos,
                        MiscUtil.decodeBase64(fs),
                        locDataInfos.length / 3));
        return asyncResult;
    }


    /**
     * A synchronous resource call with operation "file_tk". It returns the raw JSON body only on
     * 200, otherwise null.
     */
    private String getFileToken(String deviceType, String deviceId, HashMap<String, String> map) {
        CSSResult<Integer, String> cssResult = resource(deviceType, deviceId, "file_tk",
                map, true);


        return cssResult.getStatus() == 200 ? cssResult.getResp() : null;
    }

    /**
     * Asks for a file token with m set to "0", which the upload paths here use, then POSTs the
     * bytes to the up URL with ?tk= appended. It returns null when no token is obtained.
     */
    public String[] uploadFile(String deviceType, String deviceId, String fn,
                               String share, byte[] data) {
        String[] status = null;
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("fn", fn);// (字符串，文件路径) 文件路径
        map.put("share", share);// (可选,整型) 是否上传到公共文件系统
        map.put("m", "0");
        // 得到文件凭证
        String fileToken = getFileToken(deviceType, deviceId, map);
        if (fileToken == null) {
            return status;
        }
        try {
            JSONObject jobj = new JSONObject(fileToken);
            fileToken = jobj.getString("tk");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (fileToken == null) {
            return status;
        }
        String uploadPath = String.format(upUrl, DOWNHOST);
        status = CSSHttpUtil.httpPost(uploadPath + "?tk=" + fileToken,
                data);
        if (status[0] != null
                && status[0].equals(String.valueOf(200))) {

        }


        return status;

    }

    //文件上传下载
    public JSONObject getFileTK(String deviceType, String deviceId, String fn, String modle, String recipt, String share) {
        HashMap<String, String > map = new HashMap<String, String >();
        map.put("fn", fn);
        map.put("share", share);
        map.put("m", modle);
        if (recipt != null) {
            map.put("r", recipt);
        }
        JSONObject jobj = null;
        String fileToken = getFileToken(deviceType, deviceId, map);
        if (fileToken == null) {
            return jobj;
        }
        try {
            jobj = new JSONObject(fileToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj;
    }

    /**
     * Maps FileEnum.SHAREDFILE to "1" and any other value to "0". A failed token request gives
     * {"-1", null}. optString gives "" for a missing key, so "tk" and "by" are always added to the
     * query.
     */
    public String[] upload(UploadParam uploadParam, byte[] data) {
        String[] status;
        String share;
        if (uploadParam.share == FileEnum.SHAREDFILE) {
            share = "1";
        } else {
            share = "0";
        }
        HashMap<String, String> map = new HashMap<String, String>();
        JSONObject jobj = getFileTK(uploadParam.devType, uploadParam.deviId, uploadParam.fn, "0", null, share);

        if (jobj == null) {
            status = new String[2];
            status[0] = "-1";
            return status;
        }
        String fileToken = jobj.optString("tk");

        String by = jobj.optString("by"); // 服务器地址（上传或下载时，用该url）

        String uploadPath = String.format(upUrl, DOWNHOST);

        if (fileToken != null) {
            map.put("tk", fileToken);
        }
        if (by != null) {
            map.put("by", by);
        }
        if (uploadParam.usage != null) {
            map.put("usage", uploadParam.usage);
        }
        if (uploadParam.src != null) {
            map.put("src", uploadParam.src);
        }
        //进行上传
        String mapString = MiscUtil.joinString(map, false);
        uploadPath += "?" + mapString;
        status = CSSHttpUtil.httpPost(uploadPath, data);
        return status;
    }




    /**
     * Works the same way as upload, except that the bytes go to the logup URL on DOWNHOST.
     */
    public String[] logUpload(UploadParam uploadParam, byte[] data) {
        String[] status;
        String share;
        if (uploadParam.share == FileEnum.SHAREDFILE) {
            share = "1";
        } else {
            share = "0";
        }
        HashMap<String, String> map = new HashMap<String, String>();
        JSONObject jobj = getFileTK(uploadParam.devType, uploadParam.deviId, uploadParam.fn, "0", null, share);

        if (jobj == null) {
            status = new String[2];
            status[0] = "-1";
            return status;
        }
        String fileToken = jobj.optString("tk");

        String by = jobj.optString("by"); // 服务器地址（上传或下载时，用该url）

        String uploadPath = String.format(logUpUrl, DOWNHOST);

        if (fileToken != null) {
            map.put("tk", fileToken);
        }
        if (by != null) {
            map.put("by", by);
        }
        if (uploadParam.usage != null) {
            map.put("usage", uploadParam.usage);
        }
        if (uploadParam.src != null) {
            map.put("src", uploadParam.src);
        }
        //进行上传
        String mapString = MiscUtil.joinString(map, false);
        uploadPath += "?" + mapString;
        status = CSSHttpUtil.httpPost(uploadPath, data);
        return status;
    }






    /**
     * Requests a token with m set to "1" and the receipt, then GETs the down URL with tk and r. It
     * returns the body bytes, or null when no token is obtained.
     */
    public byte[] downloadFile(String deviceType, String deviceid, String receipt, String filename, String share) {

        byte[] status = null;

        HashMap<String, String> map = new HashMap<String, String>();

        map.put("fn", filename);
        map.put("share", share);
        map.put("m", "1");
        map.put("r", receipt);

        String fileToken = getFileToken(deviceType, deviceid, map);
        if (fileToken == null) {
            return status;
        }
        try {
            JSONObject jobj = new JSONObject(fileToken);
            fileToken = jobj.getString("tk");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (fileToken == null) {
            return status;
        }

        String downloadPath = String.format(downUrl, DOWNHOST);
        status = CSSHttpUtil.httpGet(downloadPath + "?tk=" + fileToken
                + "&r=" + receipt);

        return status;
    }

    /**
     * 下载文件
     *
     * @param downloadParam
     * @return
     */
    public byte[] download(DownloadParam downloadParam) {
        byte[] status = null;
        if (downloadParam == null) {
            return status;
        }
        HashMap<String, String> map = new HashMap<String, String>();

        String share;
        if (downloadParam.share == FileEnum.SHAREDFILE) {
            share = "1";
        } else {
            share = "0";
        }
        JSONObject jobj = getFileTK(downloadParam.devType, downloadParam.deviId, downloadParam.fn, "1", downloadParam.r, share);

        if (jobj == null) {
            return status;
        }
        String fileToken = jobj.optString("tk");

        String by = jobj.optString("by"); // 服务器地址（上传或下载时，用该url）

        String downloadPath = String.format(downUrl, DOWNHOST);

        if (fileToken != null) {
            map.put("tk", fileToken);
        }
        if (by != null) {
            map.put("by", by);
        }
        if (downloadParam.src != null) {
            map.put("src", downloadParam.src);
        }

        map.put("r", downloadParam.r);
        String mapString = MiscUtil.joinString(map, false);


        status = CSSHttpUtil.httpGet(downloadPath + "?" + mapString);

        return status;
    }

    /**
     * Works like getFileToken but with the operation "filetk_multi".
     */
    private String getFileTokenMulti(String deviceType, String deviceId, HashMap<String, String> map) {
        CSSResult<Integer, String> cssResult = resource(deviceType, deviceId, "filetk_multi",
                map, true);

        return cssResult.getStatus() == 200 ? cssResult.getResp() : null;
    }

    /**
     * Device type and id come from the first element only. Each file adds "fn,share,1,r", with
     * entries joined by "|". For example, a private file a with receipt r1 and a shared file b
     * with receipt r2 give "a,0,1,r1|b,1,1,r2". An empty list returns null.
     */
    public JSONObject downloadMultiFileTK(List<DownloadParam> downloadParams) {
        JSONObject temp = null;
        if (downloadParams.size() == 0) {
            return temp;
        }
        StringBuilder stringBuilder = new StringBuilder();
        String deviceType = downloadParams.get(0).devType;
        String deviceId = downloadParams.get(0).deviId;
        int count = 0;
        int totalLen = downloadParams.size();
        for (DownloadParam item : downloadParams) {
            count++;
            String share;
            if (item.share == FileEnum.SHAREDFILE) {
                share = "1";
            } else {
                share = "0";
            }
            stringBuilder.append(item.fn).append(",")
                    .append(share).append(",")
                    .append("1").append(",")
                    .append(item.r);
            if (count != totalLen) {
                stringBuilder.append("|");
            }
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("params", stringBuilder.toString());
        String fileTokenMulti = getFileTokenMulti(deviceType, deviceId, map);
        if (fileTokenMulti == null) return temp;
        try {
            temp = new JSONObject(fileTokenMulti);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * GETs the down_multi URL on DOWNHOST with the given params joined into its query, and returns
     * the body bytes.
     */
    public byte[] downloadMultiFile(HashMap<String, String> params) {

        String downloadPath = String.format(downMultiUrl, DOWNHOST);
        String mapString = MiscUtil.joinString(params, false);
        byte[] status = CSSHttpUtil.httpGet(downloadPath + "?" + mapString);
        return status;
    }

    /**
     * Android treats putString with a null value as removing the key, so "token" disappears from
     * the "oauth" preferences.
     */
    public static void clearCache(Context context) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(OAUTH_SP_TITLE, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("token", null).commit();
    }

    /**
     * Resets the indices, then compares the time since the last routes fetch with the stored
     * lifetime. For example, a fetch at 1000 s, a ttl of 600 and a current time of 1700 give 700,
     * which is above 600, so the routes are fetched again. With nothing stored, both values are 0
     * and a fetch always happens. Otherwise the saved indices and host entry are restored. Direct
     * push is set up only when a host entry is in place.
     */
    public static boolean checkHostports(Context context) {
        boolean bHost = true;
        initHostPortIndex();

        long nowTimeSec = System.currentTimeMillis() / 1000;
        CSSCrashHandler.getInstance().init(
                context.getApplicationContext(), mSharedPreferences);


        SharedPreferences sharedPrefOauth = context.getApplicationContext().getSharedPreferences(
                OAUTH_SP_TITLE, Context.MODE_PRIVATE);
        // This local variable hides the static field of the same name. The static one keeps
        // whatever the constructor or setContext assigned.
        SharedPreferences sharedPrefHost = context.getApplicationContext().getSharedPreferences(HOST_SP_TITLE,
                Context.MODE_PRIVATE);

        expireDuration = sharedPrefHost.getInt("expireDuration", 0);
        lastReqTimeSec = sharedPrefOauth.getLong("lastReqTimeSec", 0);
        long diffTs = nowTimeSec - lastReqTimeSec;
        if (diffTs > expireDuration) {
            bHost = getHostsFromRoutes(context);
            if (bHost) {
                ManageLongConnIp.getInstance().initDirect_push(context, currentHostPorts.getDirect_push());
            }
        } else {
            //从本地读取
            hostIndex = sharedPrefOauth.getInt("hostIndex", 0);
            portsIndex = sharedPrefOauth.getInt("portsIndex", 0);
            String hostJOSN = sharedPrefHost.getString("" + hostIndex, "");
            getHostFromLocalSrc(hostJOSN);
            ManageLongConnIp.getInstance().initDirect_push(context, currentHostPorts.getDirect_push());
        }
        return bHost;
    }

    /**
     * Returns the indices and time window to their starting values, so a fresh routes fetch always
     * begins at the first host and port.
     */
    private static void initHostPortIndex() {
        hostIndex = 0;
        portsIndex = 0;
        expireDuration = 0;
        lastReqTimeSec = 0;
        portSize = 0;
    }

    /**
     * Persists the host number together with the current indices and fetch time, so a later
     * checkHostports inside the lifetime resumes on the same host and port.
     */
    private static void setWhichHost(int hostId) {
        mSharedPreferences.edit().putInt("whichHost", hostId).commit();
        mSharedPreferences.edit().putInt("hostIndex", hostIndex).commit();
        mSharedPreferences.edit().putInt("portsIndex", portsIndex).commit();
        mSharedPreferences.edit().putLong("lastReqTimeSec", lastReqTimeSec).commit();
    }


    /**
     * 从routes请求服务地址
     */
    public static boolean getHostsFromRoutes(Context context) {
        boolean bHost = false;
        ArrayList<String> hosts = null;

        try {
            hosts = ServerHostHanlder.getIpAddressFromServer();
        } catch (UnknownHostException e1) {
            e1.printStackTrace();
        }
        if (hosts != null) {
            try {
                hostPort = ServerHostHanlder.getHostPort(hosts);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (hostPort != null && hostPort.size() != 0) {

                lastReqTimeSec = System.currentTimeMillis() / 1000;
                storeDataToLocalSP(context);
                intRoutesHost();
                bHost = true;
            }

        }
        return bHost;
    }

    /**
     * Stores each entry as JSON under the keys "0", "1" and so on, the same keys that
     * checkHostports and SwichedHost read back by index.
     */
    private static void storeDataToLocalSP(Context context) {
        SharedPreferences sharedPrefHost = context.getApplicationContext().getSharedPreferences(HOST_SP_TITLE,
                Context.MODE_PRIVATE);
        Gson gson = new Gson();


        for (int i = 0; i < hostPort.size(); i++) {
            String hostJSON = gson.toJson(hostPort.get(i));
            sharedPrefHost.edit().putString("" + i, hostJSON).commit();
            sharedPrefHost.edit().putInt("expireDuration", hostPort.get(i).getApi().getTtl()).commit();
        }
    }

    /**
     * Selects the entry at hostIndex, which is 0 right after checkHostports has reset the indices.
     */
    private static void intRoutesHost() {
        currentHostPorts = hostPort.get(hostIndex);
        setHosts(currentHostPorts);
    }

    /**
     * Parses a stored entry with Gson and makes it the current host.
     */
    public static void getHostFromLocalSrc(String hostJSON) {

        Gson gson = new Gson();
        currentHostPorts = gson.fromJson(hostJSON, HostPorts.class);
        setHosts(currentHostPorts);
    }

    /**
     * Uses the same port index for the api, sso and file port lists, so the sso and file lists
     * need at least as many ports as that index requires. For example, api ports [80, 8080] and
     * portsIndex 3 clamp to index 1, giving HOST "host:8080". HOST, GET_TOKEN_HOST, DOWNHOST and
     * GEN_TK all change together.
     */
    private static void setHosts(HostPorts currentHostPorts2) {

        String currHost = currentHostPorts2.getApi().getHost();
        portSize = currentHostPorts2.getApi().getPorts().size();
        if (portsIndex >= portSize) {
            portsIndex = portSize - 1;
        }
        HOST = currHost + ":" + currentHostPorts2.getApi().getPorts().get(portsIndex); //会改变之前的地址
        GET_TOKEN_HOST = currHost + ":" + currentHostPorts2.getSso().getPorts().get(portsIndex);
        DOWNHOST = currHost + ":" + currentHostPorts2.getFile().getPorts().get(portsIndex);
        initAddress();

        Log.e("", "HOST:----" + HOST + "  GET_TOKEN_HOST  " + GET_TOKEN_HOST);
    }


    public static String getGetTokenHost() {
        return GET_TOKEN_HOST;
    }


    /**
     * Decides from one status code whether runEngine stays on the current host or moves on. It
     * does this by changing the shared static indices and host fields and reporting the rewritten
     * path.
     */
    public static class SwichedHost {
        /**
         * True when invoke switched host or port and the caller must retry with the new path.
         */
        private boolean myResult;
        private Context context;
        private String path;
        private int hostNumber;
        private String status;
        private boolean loopDone;

        public SwichedHost(String path, int hostNumber, String status) {
            this.path = path;
            this.hostNumber = hostNumber;
            this.status = status;
        }

        public boolean isSwiching() {
            return myResult;
        }

        public String getPath() {
            return path;
        }

        public boolean isLoopDone() {
            return loopDone;
        }

        /**
         * Replaces the class-wide preference handles, which affects every user of them and not
         * only this object.
         */
        public void setContext(Context context) {
            this.context = context;
            mSharedPreferences = context.getApplicationContext().getSharedPreferences(
                    OAUTH_SP_TITLE, Context.MODE_PRIVATE);
            sharedPrefHost = context.getApplicationContext().getSharedPreferences(HOST_SP_TITLE,
                    Context.MODE_PRIVATE);
        }

        /**
         * Statuses 200, 400 and 500 count as a reachable host, which is then persisted. Any other
         * status advances the port. For example, with portSize 2, hostIndex 0, portsIndex 1 and
         * status "404", the port index reaches 2, so hostIndex becomes 1 and the port index 0, and
         * entry "1" is loaded. If entry "1" is absent, the indices reset to 0, loopDone is set and
         * the reset is persisted.
         */
        public SwichedHost invoke() {
            if (status.equals("200") || status.equals("400")
                    || status.equals("500")) {
                setWhichHost(hostNumber);
                myResult = false;

            } else {// 切换到下一个端口或主机, 全部试过后结束循环
                Log.e("", "SwichedHost:----" + portsIndex);
                portsIndex++;
                // Equality is enough because setHosts clamps portsIndex below portSize before each
                // increment.
                if (portsIndex == portSize) {
                    hostIndex++;
                    portsIndex = 0;
                    String hostJOSN = sharedPrefHost.getString("" + hostIndex, null);
                    if (hostJOSN == null) {
                        hostIndex = 0;
                        loopDone = true;
                        setWhichHost(hostNumber);
                        return this;
                    } else {
                        getHostFromLocalSrc(hostJOSN);
                    }
                }
                String oldHOst = HOST;
                // Without a current entry, no switch is reported and the path is left as it is, so
                // runEngine sends the call on the same host.
                if (currentHostPorts != null) {
                    setHosts(currentHostPorts);
                } else {
                    return this;
                }
                // replaceAll reads the old host as a regular expression, and a host:port string
                // such as a.b:80 still matches its own literal text in the path.
                path = path.replaceAll(oldHOst, HOST);
                myResult = true;
            }
            return this;
        }
    }
}
