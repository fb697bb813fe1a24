/*
 * Downloads several files in one request and saves those whose embedded names appear in the
 * reference map, then reports to the handler. run first builds a request string from per-file
 * tokens (getMultiParams), fetches one combined byte blob, and reads its header table
 * (getFilesLength). It then walks the records one after another, copying each content block to
 * prifixPath plus the matched param's fn. setRefMap, setParamsList and setPrifixPath must all be
 * called before run. HEADLEN is shared state: getFilesLength recomputes it and run reads it
 * afterwards. getSingleFile parses the same format for a payload that carries one file.
 */
package com.syrarex.kidproject.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syrarex.kidproject.util.HttpUtils;
import com.zendatro.oauth.MiscUtil;
import com.zendatro.requestParam.DownloadParam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 此类功能：同时获取多个文件
 *
 */

public class DownLoadMultiFilesRunnable implements Runnable {

    /**
     * Used only to obtain the HttpUtils instance for both network calls.
     */
    private Context mContext;
    /**
     * Sent as-is to the token request in getMultiParams.
     */
    private List<DownloadParam> mPramsList;
    private Handler mHandler;
    /**
     * Joined to params.fn by plain string concatenation, with no separator added.
     */
    private String prifixPath;
    /**
     * Put in msg.what once at least one record has been matched and saved.
     */
    public static final int MULTIFILES_DOWNLOADED = 71;
    /**
     * Sent when the blob is null, too short, declares zero or a negative count, or cannot hold its
     * length table.
     */
    public static final int MULTIFILES_DOWNLOAD_EMPTY = 70;

    /**
     * Read without a null check in both getMultiParams and run. It is looked up by token-response
     * keys in one and by decoded file names in the other.
     */
    private HashMap<String,DownloadParam> mRefMap;
    /**
     * Header size in bytes: 3 leading bytes plus 3 per file. For example, a count of 2 gives 9.
     */
    private int HEADLEN = 0;

    public DownLoadMultiFilesRunnable(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    public void setRefMap(HashMap<String, DownloadParam> refMap) {
        this.mRefMap = refMap;
    }

    public void setParamsList(List<DownloadParam> paramList) {
        this.mPramsList = paramList;
    }

    public void setPrifixPath(String path) {
        this.prifixPath = path;

    }

    @Override
    public void run() {
        //1.获取多个文件参数
        String mMultiParams = getMultiParams();
        // With no usable tokens the method returns here, and the handler receives no message at
        // all.
        if ("".equals(mMultiParams)) {
            Log.wtf("DownLoadMultiFile", "mMultiParams is null");
            return;
        }

        //2.获取多个文件并分解
        byte[] downloadMultiFile = HttpUtils.newInstance(mContext).downloadMultiFile(mMultiParams);
        // Null also covers a zero file count, because lengthOfFiles is only allocated when the
        // count is non-zero.
        int[] filesLength = getFilesLength(downloadMultiFile);
        if (null == filesLength) {
            mHandler.sendEmptyMessage(MULTIFILES_DOWNLOAD_EMPTY);
            return;
        }

        //3.分解多个文件并保存
        int lenOffset = 0, len, lenOfFileHead, lenOfFileName;
        String fileNameStr;
        // One Message is shared by the whole loop. Its what stays 0 unless some record is saved,
        // and it is sent only once after the loop.
        Message msg = new Message();
        Log.wtf("DownLoadMultiFile", "HEADLEN" + HEADLEN);
        for (int i = 0; i < filesLength.length; i++) {
            len = filesLength[i];
            // Records follow the header back to back. With lengths 10 and 20 and HEADLEN 9, record
            // 0 starts at 9 and record 1 at 19.
            int start = lenOffset + HEADLEN;
            if (start < 0 || start >= downloadMultiFile.length) {
                break;
            }
            // The name length is a single signed byte, so a value of 0x80 or above reads as
            // negative and ends the loop below.
            lenOfFileName = downloadMultiFile[start];
            lenOfFileHead = lenOfFileName + 1;
            // len counts the length byte, the name and the content. A record that is shorter than
            // its own name header, or that runs past the blob, stops all remaining records.
            if (lenOfFileName < 0 || len < lenOfFileHead || len > downloadMultiFile.length - start) {
                break;
            }
            byte[] fileName = new byte[lenOfFileName];
            byte[] file = new byte[len - lenOfFileHead];
            // The name bytes come right after the length byte, and the content comes right after
            // the name.
            System.arraycopy(downloadMultiFile, lenOffset + HEADLEN + 1, fileName, 0, lenOfFileName);
            fileNameStr = getFileNameString(fileName);
            System.arraycopy(downloadMultiFile, lenOffset + HEADLEN + lenOfFileHead, file, 0, len - lenOfFileHead);
            // The offset moves by the full record length before the map lookup, so skipped records
            // still keep later offsets correct.
            lenOffset = lenOffset + len;

            //4.获取下载的参数
            DownloadParam params = mRefMap.get(fileNameStr);
            if (params == null) {
                continue;
            }
            //通过文件名文件保存路径
            String filePath = prifixPath + params.fn;

            //5.保存下载的文件
            saveFile(filePath, file);
            // Set on each save. Later failures do not clear it, so files saved before a break are
            // still reported.
            msg.what = MULTIFILES_DOWNLOADED;
        }

        // Sent even when nothing matched, in which case what is 0.
        mHandler.sendMessage(msg);
    }

    /**
     * 拼接下载多个文件的参数
     */
    private String getMultiParams() {
        // Returns "" when the token call yields null or an empty object. Either way run stops
        // before downloading.
        JSONObject tkJo = HttpUtils.newInstance(mContext).downloadMultiTk(mPramsList);
        String s = "";
        if (null == tkJo) {
            return s;
        }
        if (tkJo.toString().equals("{}")) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        Iterator<String> keys = tkJo.keys();
        String r;
        // next() is called before hasNext(). This is only reached because an empty object already
        // returned above.
        do {
            String nextKey = keys.next();
            // The response key selects the param, but its nested object is then read by the
            // param's r field.
            DownloadParam paramsBean = mRefMap.get(nextKey);
            if (null != paramsBean) {
                r = paramsBean.r;
                JSONObject json = tkJo.optJSONObject(r);
                if (json.has("tk")) {
                    String tk = json.optString("tk");
                    // Each entry is "tk,r,src|". Entries without a tk member are left out.
                    sb.append(tk).append(",").
                            append(r).append(",").append(paramsBean.src).append("|");
                }
            }
        } while (keys.hasNext());

        String str = sb.toString();
        if (str.length() == 0) {
            return "";
        }
        // Drops the trailing pipe before URL-encoding, so "a,1,x|b,2,y|" becomes "a,1,x|b,2,y".
        String substr = str.substring(0, str.length() - 1);

        return MiscUtil.encodeURL(substr);
    }


    private int[] getFilesLength(byte[] downloadMultiFile) {
        // 数据长度过短，返回
        if (downloadMultiFile == null || downloadMultiFile.length < 3) {
            // Three bytes are the minimum needed to reach the count byte at index 2.
            return null;
        }

        //2.所有文件数量
        int amountOfFiles;
        int[] lengthOfFiles = null;
        // The count byte is signed. The check below rejects negative counts and blobs too short
        // for a 3 + 3 × count header.
        amountOfFiles = downloadMultiFile[2];
        if (amountOfFiles < 0 || downloadMultiFile.length < 3 + 3 * amountOfFiles) {
            return null;
        }
        // Reset first so that a repeated run does not keep growing the value. It starts at 3 and
        // then gains 3 per file.
        HEADLEN = 0;
        HEADLEN = HEADLEN + 2 + 1;

        if (amountOfFiles != 0) {
            lengthOfFiles = new int[amountOfFiles];

            for (int i = 0; i < amountOfFiles; i++) {
                HEADLEN += 3;
                // Each entry is decoded independently from its fixed position in the table.
                lengthOfFiles[i] = getFileLength(downloadMultiFile, i);
            }
        }
        return lengthOfFiles;
    }


    /**
     * 获取单个文件长度
     *
     * @param downloadFile 要解析的数据
     */
    private static int getFileLength(byte[] downloadFile) {
        // 数据错误，返回错误
        if (downloadFile.length < 6) {
            // Fewer than 6 bytes cannot hold the 3-byte prefix plus one length entry.
            // getSingleFile treats the 0 returned here as failure.
            return 0;
        }

        // 文件数量
        int amountOfFiles = downloadFile[2];

        // A zero count also yields 0, which makes getSingleFile return null.
        if (amountOfFiles == 0) {
            return 0;
        }

        // 解析文件长度
        return getFileLength(downloadFile, 0);
    }

    /**
     * 获取一个文件长度 i文件下标
     *
     * @return 文件长度
     */
    private static int getFileLength(byte[] downloadMultiFile, int i) {
        int lengthOfFile = 0;
        // Reads a 3-byte big-endian length at offset 3 + 3i, and & 0xff stops sign extension. For
        // example, bytes 00 01 02 give 258, and the largest possible value is 16,777,215.
        lengthOfFile |= (downloadMultiFile[3 * i + 0 + 3] & 0xff) << 16;
        lengthOfFile |= (downloadMultiFile[3 * i + 1 + 3] & 0xff) << 8;
        lengthOfFile |= (downloadMultiFile[3 * i + 2 + 3] & 0xff);
        return lengthOfFile;
    }


    /**
     * Each byte is widened to a char one by one, so ASCII names map unchanged. Bytes at 0x80 or
     * above sign-extend into U+FF80 to U+FFFF and will not match an ordinary map key.
     */
    private String getFileNameString(byte[] fileName) {
        char[] fileNameChar = new char[fileName.length];
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fileName.length; i++) {
            fileNameChar[i] = (char) fileName[i];
            sb.append(fileNameChar[i]);
        }
        return sb.toString();
    }


    /**
     * 保存文件
     *
     * @param fileId   文件路径
     * @param data     数据
     */
    public static void saveFile(String fileId, byte[] data) {
        // Creates any missing parent directories and overwrites the target. IOExceptions are
        // printed and swallowed, so callers receive no failure signal.
        FileOutputStream os = null;
        try {
            File createTempFile = new File(fileId);
            if(!createTempFile.getParentFile().exists()) {
                createTempFile.getParentFile().mkdirs();
            }
            if (!createTempFile.exists()) {
                createTempFile.createNewFile();
            }
            // Opening the stream without append truncates any existing content before the write.
            os = new FileOutputStream(createTempFile);
            int len = data.length;
            os.write(data, 0, len);
            os.flush();
            Log.wtf("saveFile", "filecreated " + len);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream on both the success and the failure paths.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 应对只需要获取一个文件的情况
     *
     * @param downloadFile 要解析的数据
     * @return 文件数据
     */
    public static byte[] getSingleFile(byte[] downloadFile) {
        // Returns only the first file's content and discards its name. It returns null for any
        // header or bounds problem.
        Log.wtf("xxxxxxxxxxxx" + downloadFile.length, "audio yes>>> + " + downloadFile + "   ");

        // Taken from the first length entry, which sits at bytes 3 to 5.
        int len = getFileLength(downloadFile);
        if (len <= 0) {
            return null;
        }
        // The header spans 3 + 3 × count bytes. A negative count byte makes this negative, and the
        // check below rejects it.
        int head = 3 + 3 * downloadFile[2];
        if (head < 0 || head >= downloadFile.length) {
            return null;
        }
        int lenOfFileName = downloadFile[head];
        int lenOfFileHead = lenOfFileName + 1;
        // These are the same record checks run applies to each record in the multi-file case.
        if (lenOfFileName < 0 || len < lenOfFileHead || len > downloadFile.length - head) {
            return null;
        }
        byte[] fileName = new byte[lenOfFileName];
        byte[] file = new byte[len - lenOfFileHead];
        System.arraycopy(downloadFile, head + 1, fileName, 0, lenOfFileName);
        System.arraycopy(downloadFile, head + lenOfFileHead, file, 0, len - lenOfFileHead);
        return file;
    }

}
