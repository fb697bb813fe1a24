/*
 * An AsyncTask for a white-list update that keeps a context, device id and Handler, with
 * ORDER_SUCCESS and ORDER_FAILER as result codes; doInBackground returns null and onPostExecute
 * does nothing.
 */
package com.syrarex.kidproject.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.zendatro.API.CSSResult;

//执行白名单信息更新
public class WhiteListTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {
    private Context mContext;
    private String deviceId;
    private Handler mHandler;

    //下发成功
    public static final int ORDER_SUCCESS = 200;
    //下发失败
    public static final int ORDER_FAILER = -2;

    public WhiteListTask(Context context, String deviceID, Handler handler) {
        // Log.wtf logs each construction at the highest severity.
        Log.wtf("**WhiteListTask","Update WhiteList" );
        this.mContext = context;
        this.deviceId = deviceID;
        this.mHandler = handler;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... strings) {
        // This null is what onPostExecute receives on the main thread.
        return null;
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> integerStringCSSResult) {
    }
}
