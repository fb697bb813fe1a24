/*
 * Sends a watch's SIM number together with its QR code to the server in the background, then
 * handles the status on the UI thread. On 200 it closes both dialogs, saves the new simCode in the
 * local device row and in preferences, updates the app-wide simCode when devID is the current
 * device, then starts UploadDevInfoRunnable and refreshes the device list. Status -1 and any other
 * status only close the progress dialog and show different toasts, leaving the input dialog open
 * for another try.
 */
package com.syrarex.kidproject.runnable;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.ToastUtil;
import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.customerAlertDialog.AlertDialog_InsertWatchNum;
import com.syrarex.kidproject.db.Device;
import com.syrarex.kidproject.util.FilePreferenceStoreUtil;
import com.syrarex.kidproject.util.HttpUtils;
import com.zendatro.API.CSSResult;

import java.util.HashMap;

public class UploadWatchNumTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {
    private Context context;
    private String devID;
    private String simCode;
    private String qrcode;
    private AlertDialog_InsertWatchNum adInsert;
    private ProgressDialog mProgressDialog;

    public UploadWatchNumTask(Context context, String deviceID, String simCode, String qrcode,
                              AlertDialog_InsertWatchNum adInsert, ProgressDialog progressDialog) {
        this.context = context;
        this.devID = deviceID;
        this.simCode = simCode;
        this.qrcode = qrcode;
        this.adInsert = adInsert;
        this.mProgressDialog = progressDialog;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        HashMap<String, String> dict = new HashMap<String, String>();
        // The server receives the QR code under "qr" and the SIM number under "no"; arguments
        // passed to execute are not used.
        dict.put("qr", qrcode);
        dict.put("no", simCode);
        return HttpUtils.newInstance(context).sendWatchNum(dict);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);
        Log.e("result","status:"+String.valueOf(result.getStatus())+"---resp:"+result.getResp());
        switch (result.getStatus()) {
            case 200:
                if (adInsert != null) {
                    adInsert.dismiss();
                }
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                ToastUtil.show(context, R.string.upload_suceess);
                Device.Builder builder = new Device.Builder(context,devID);
                // The built Device carries only the new simCode and updates the row whose devID
                // matches.
                builder.simCode(simCode).build().update("devID=?", new String[]{devID});
                FilePreferenceStoreUtil.getInstance(context).StoreDeviceSimCode(devID, simCode);
                // setSimCode on the queried device makes the object sent to the server carry the
                // new number whatever the query returned.
                Device device = builder.build().queryDevices(devID);
                device.setSimCode(simCode);
                if (DemoApplication.getInstance().deviceId.equals(devID)) {//如果是当前的设备,将当前的simcode进行更新
                    DemoApplication.getInstance().simCode = simCode;
                }

                // No handler is given, so this upload's result is not reported; the false insert
                // flag is recomputed inside UploadDevInfoRunnable anyway.
                new Thread(new UploadDevInfoRunnable(context, device, false, null)).start();
                HttpUtils.newInstance(context).deviceList();
                break;
            // -1 gets its own toast, asking the user to check the network connection.
            case -1:
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
                ToastUtil.show(context, R.string.submit_failed_check_network_connect);
                break;
            default:
                // Any other status shows the generic retry toast.
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
                ToastUtil.show(context, R.string.submit_failed_retry);
                break;
        }
    }
}
