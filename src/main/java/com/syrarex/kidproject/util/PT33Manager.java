package com.syrarex.kidproject.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;

public class PT33Manager {
    /**
     * These are compared with the second character of a phone number or device string.
     */
    private static final char CHAR_ANHUI = '7', CHAR_GUOWAI = '8', CHAR_PT33 = '6';
    public final static int SUPPORT_NOTHING = 0, SUPPORT_CALLING = 1, SUPPORT_ENGLISH_VOICE = 2, SUPPORT_ALL = 3;
    public static final String ACTION_SMS_SEND = "action_msm_send";
    public static final String ACTION_SMS_DELIVERED = "action_msm_delivered";

    /**
     * Checks only the character at index 1, so a one-character string throws
     * StringIndexOutOfBoundsException.
     */
    public static boolean isAnHuiTel(String phone) {
        if (phone == null || "".equals(phone)) {
            return false;
        }
        char char_deviceId = phone.charAt(1);
        if ((char_deviceId == CHAR_ANHUI || char_deviceId == CHAR_GUOWAI)) {
            return true;
        }
        return false;
    }

    public static boolean isSendBySms(Context context, String phone) {
        return false;
    }

    /**
     * Has no null or length check; a null or one-character string throws.
     */
    public static boolean isPT33(String string) {
        char char_deviceId = string.charAt(1);
        return char_deviceId == CHAR_PT33;
    }

    /**
     * Reads the third hex digit of pid and maps its two highest bits to flags: bit 3 gives 1
     * (calling) and bit 2 gives 2 (English voice). For example 'c' = 1100 gives 3, '8' = 1000
     * gives 1, '4' = 0100 gives 2.
     */
    public static int getSupport(String pid) {
        String third = pid.substring(2, 3);// 截取十六进制第三位
        long i = Long.parseLong(third, 16);// 将十六进制解析为数值
        String k = Long.toBinaryString(i);// 转换成二进制字符串
        int intLong = third.length() * 4;
        StringBuffer stringBuffer = new StringBuffer();

        // Left-pads the binary string to 4 digits so that charAt(0) and charAt(1) are always the
        // top two bits, e.g. "11" becomes "0011".
        int num = intLong - k.length();
        for (int j = 1; j <= num; j++)
            stringBuffer.append("0");
        String haveZeroTemp = stringBuffer.toString() + k;
        char char_0 = haveZeroTemp.charAt(0);
        char char_1 = haveZeroTemp.charAt(1);
        int support = 0;
        if ((int) char_0 == 49)
            support = 1;
        if ((int) char_1 == 49)
            support += 2;
        // This is already 1 + 2 from the two checks above; it does not change the result.
        if ((int) char_0 == 49 && (int) char_1 == 49)
            support = 3;
        return support;
    }

    public static void sendSMSToWatch(Activity context, String did, String msg, Bundle bundle) {
        Intent in_msm_send = new Intent(ACTION_SMS_SEND);
        if (bundle != null)
            in_msm_send.putExtras(bundle);
        // The request codes come from the current time, so each send gets its own PendingIntent
        // and the extras of the two intents do not overwrite each other.
        PendingIntent mSendPI = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), in_msm_send,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent in_msm_deliver = new Intent(ACTION_SMS_DELIVERED);
        if (bundle != null)
            in_msm_deliver.putExtras(bundle);
        PendingIntent mDeliverPI = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), in_msm_deliver,
                PendingIntent.FLAG_UPDATE_CURRENT);
        SmsManager smsManager = SmsManager.getDefault();
        // did is expected without a leading plus sign; one is added here and in callToWatch.
        smsManager.sendTextMessage("+" + did, null, msg, mSendPI, mDeliverPI);
    }

    public static void sendTokenToWatch(String did, String tk) {
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(did, "", tk, null, null);
    }

    /**
     * @param context 上下文
     * @param did     拨打设备的号码
     */
    public static void callToWatch(Context context, String did) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + "+" + did);
        intent.setData(data);
        context.startActivity(intent);
    }

    /**
     * Replaces each hex digit with its decimal value and joins them as decimal text, e.g. "1a"
     * becomes "110" and gives 110. Other characters are dropped, and a long result overflows int
     * and throws NumberFormatException.
     */
    public static int transforToken(String token) {
        char[] chartoken = token.toCharArray();
        int length = chartoken.length;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            if (chartoken[i] == '0') {
                sb.append(0);
            }
            if (chartoken[i] == '1') {
                sb.append(1);
            }
            if (chartoken[i] == '2') {
                sb.append(2);
            }
            if (chartoken[i] == '3') {
                sb.append(3);
            }
            if (chartoken[i] == '4') {
                sb.append(4);
            }
            if (chartoken[i] == '5') {
                sb.append(5);
            }
            if (chartoken[i] == '6') {
                sb.append(6);
            }
            if (chartoken[i] == '7') {
                sb.append(7);
            }
            if (chartoken[i] == '8') {
                sb.append(8);
            }
            if (chartoken[i] == '9') {
                sb.append(9);
            }
            if (chartoken[i] == 'a') {
                sb.append(10);
            }
            if (chartoken[i] == 'b') {
                sb.append(11);
            }
            if (chartoken[i] == 'c') {
                sb.append(12);
            }
            if (chartoken[i] == 'd') {
                sb.append(13);
            }
            if (chartoken[i] == 'e') {
                sb.append(14);
            }
            if (chartoken[i] == 'f') {
                sb.append(15);
            }
        }
        String token_ = sb.toString();
        return Integer.valueOf(token_);
    }
}
