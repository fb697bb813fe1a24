/*
 * Compresses the given bitmap to bytes (passing 100 to decodeImage), uploads them as the current
 * device's head image named imagePrefix + deviceId, and on a 200 reply stores the returned receipt
 * and caches the bytes locally. The receipt is stored under the device id, the same key
 * DownloadImageRunnable uses with getReceipt. The handler gets what = 3 with the receipt as obj on
 * success, and what = 4 otherwise.
 */
package com.syrarex.kidproject.runnable;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syrarex.kidproject.application.DemoApplication;
import com.syrarex.kidproject.util.ConstantParams;
import com.syrarex.kidproject.util.EventHandlingPoolUtils;
import com.syrarex.kidproject.util.FilePreferenceStoreUtil;
import com.syrarex.kidproject.util.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * 上传图片
 */
public class UploadImageRunnable implements Runnable {
    private Bitmap rcbBitmap;
    private Context context;
    private Handler handler;

    public UploadImageRunnable(Context context, Bitmap localBitmap, Handler handler) {
        this.rcbBitmap = localBitmap;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {

        // The bitmap field is read here, so it must not be null when run starts.
        byte[] bmpBuffer = EventHandlingPoolUtils.newInstance().decodeImage(
                rcbBitmap, 100);
        Log.e("bmpBuffer ", bmpBuffer.length + "");
        String objectName = ConstantParams.imagePrefix + DemoApplication.getInstance().deviceId;
        String[] result = HttpUtils.newInstance(context).uploadFile(
                DemoApplication.getInstance().deviceId,
                objectName, "1", bmpBuffer);
        Message message = new Message();
        // This logs result before the null check below; Arrays.toString accepts null.
        Log.e("UploadImageRunnable  r", Arrays.toString(result));
        // Success needs at least two elements and a first element that parses to 200; a null array
        // or a single element goes to the failure branch.
        if (result != null && result.length > 1 && result[0] != null
                && Integer.valueOf(result[0]) == 200) {
            String r = null;
            try {
                r = new JSONObject(result[1]).getString("r");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If the body has no "r", no receipt is stored, but the image is still cached and
            // success is still sent, with a null obj.
            if (r != null) {
                FilePreferenceStoreUtil.getInstance(context).storeReceipt(
                        DemoApplication.getInstance().deviceId, r);
            }

            // The cache is keyed by the current device id, the same id the upload used.
            EventHandlingPoolUtils.newInstance().cacheImage(
                    DemoApplication.getInstance().deviceId,
                    bmpBuffer);
            message.what = 3;
            message.obj = r;
            if (handler != null) {
                handler.sendMessage(message);
            }
        } else {
            message.what = 4;
            if (handler != null) {
                handler.sendMessage(message);
            }
        }
    }
}
