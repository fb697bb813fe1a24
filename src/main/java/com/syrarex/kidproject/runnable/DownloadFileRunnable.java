/*
 * Downloads one shared file through HttpUtils on the calling thread, writes it under a configured
 * prefix folder, and posts a single LOAD_RESULT message to the handler. Callers must call
 * setParams and setPrifixPath, and optionally setPushFlag, before run, because run reads
 * downloadParam.fn and prifixPath directly. saveFile passes its outcome back to run through the
 * static downsuc field, which run reads right after saveFile returns.
 */
package com.syrarex.kidproject.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syrarex.kidproject.util.HttpUtils;
import com.zendatro.requestParam.DownloadParam;
import com.zendatro.requestParam.FileEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads one shared file and reports the outcome to the handler as a LOAD_RESULT message; arg1
 * is 1 on save and 2 on no data or a failed save, arg2 carries the push flag.
 */
public class DownloadFileRunnable implements Runnable {
    /**
     * Put in message.what of every message run sends, so the handler can tell this result apart
     * from its other messages.
     */
    public static final int LOAD_RESULT = 60;
    private Context mContext;
    private Handler mHandler;
    private DownloadParam downloadParam;
    /**
     * The file name is appended with no separator added, so a folder prefix must end in one:
     * "/sdcard/kid/" + "a.jpg" gives "/sdcard/kid/a.jpg".
     */
    private String prifixPath;
    /**
     * Passed through unchanged as arg2 of the result message.
     */
    private int flag;
    /**
     * Static, so it is shared by every instance; it holds the result of the latest save.
     */
    private static boolean downsuc = false;
    public DownloadFileRunnable(Context context,Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * 设置接口参数
     * @param deviid 推送设备id
     * @param fn 推送文件名
     * @param r 推送回执和返回结果相关
     * @param src filetype
     */
    public void setParams(String deviid, String fn, String r, String src) {
        // Each call builds a fresh DownloadParam, so no value from an earlier call is kept; share
        // is always SHAREDFILE.
        this.downloadParam = new DownloadParam();
        downloadParam.deviId = deviid;
        downloadParam.fn = fn;
        downloadParam.r = r;
        downloadParam.src = src;
        downloadParam.share = FileEnum.SHAREDFILE;
    }

    // 接口默认都在子线程中使用
    @Override
    public void run() {
        byte[] data = HttpUtils.newInstance(mContext).download(downloadParam);
        Message message = new Message();
        message.what = LOAD_RESULT;
        message.arg2 = flag;
        // If prifixPath was never set, string concatenation yields "null" followed by the name.
        String path = prifixPath + downloadParam.fn;
        // A name whose canonical path falls outside the base folder, such as "../x", takes the
        // else branch and is reported the same way as empty data.
        if (data != null && isInsidePrefixFolder(path)) {
            Log.e("DownloadFileRunnable","file yes");
            saveFile(path, data);
            // No space is inserted, so the text reads like "a.jpgis download true".
            message.obj = downloadParam.fn+"is download "+downsuc;
            message.arg1 = downsuc ? 1 : 2;
        } else {
            Log.e("DownloadFileRunnable","file no");
            message.arg1 = 2;
            message.obj = downloadParam.fn+"is empty." ;
        }
        mHandler.sendMessage(message);
    }

    public void setPushFlag(int i) {
        flag = i;
    }

    public void setPrifixPath(String path) {
        prifixPath = path;
    }

    private boolean isInsidePrefixFolder(String path) {
        try {
            String prefix = String.valueOf(prifixPath);
            // A prefix ending in the separator is the folder itself; otherwise its parent is used,
            // so "/data/files/img_" gives "/data/files".
            File baseDir = prefix.endsWith(File.separator) ? new File(prefix) : new File(prefix).getParentFile();
            if (baseDir == null) {
                // Reached when the prefix has no parent, such as "null" from an unset prefix, so
                // the base becomes the canonical current directory.
                baseDir = new File("");
            }
            String basePath = baseDir.getCanonicalPath();
            // The trailing separator stops "/data/files2/x" from matching the base "/data/files".
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void saveFile(String path, byte[] data) {
        File file = new File(path);
        FileOutputStream outStream = null;
        boolean saved = false;
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream truncates any existing file, so an earlier download of the same
            // name is replaced.
            outStream = new FileOutputStream(file);
            int len = data.length;
            outStream.write(data, 0, len);
            outStream.flush();
            saved = true;
            Log.e("saveFile","filecreated "+len);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                // A failed close counts as a failed save even if the write finished.
                saved = false;
                e.printStackTrace();
            }
        }
        // This is true only when the write and close completed without an exception.
        downsuc = saved;
    }
}
