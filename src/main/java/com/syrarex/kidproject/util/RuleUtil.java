/*
 * Static helpers that check phone numbers, passwords and the device locale, and rewrite safe-zone
 * alert text. formatSafeZoneMsg uses the locale checks to pick a rewrite, then fills in the
 * child's name through getNameFromDB. getNameFromDB reads device_table through
 * getDataAccordingToDeviceid and closes the cursor itself.
 */
package com.syrarex.kidproject.util;

import android.content.Context;
import android.database.Cursor;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.db.SQLiteDBHelper;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RuleUtil {

    private RuleUtil ruleUtil;

    private RuleUtil(Context context) {

    }

    public RuleUtil newInstance(Context context) {
        if (ruleUtil == null) {
            ruleUtil = new RuleUtil(context);
        }
        return ruleUtil;
    }

    /**
     * The anchors plus find() require the whole string to be a 1 followed by exactly ten digits,
     * so "13800138000" passes and "1380013800" fails.
     */
    public static boolean isphone(String phone) {
        String regExp = "^[1][0-9]{10}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(phone);
        boolean rs = m.find();
        return rs;
    }

    /**
     * ps must be non-null, since equals is called on it; a null re_ps just yields false.
     */
    public static boolean issame(String ps, String re_ps) {
        boolean rs = ps.equals(re_ps) ? true : false;
        return rs;
    }

    /**
     * Compares only the default locale's language code, so both "vi" and "vi_VN" count.
     */
    public static boolean isVietname() {
        String language = Locale.getDefault().getLanguage();
        if (language.equals("vi"))
            return true;
        return false;
    }

    public static boolean isChinese() {
        String language = Locale.getDefault().getLanguage();
        if (language.equals("zh"))
            return true;
        return false;
    }

    //全部为数字
    public static boolean isVietnamePhoneNum(String number) {
        // Needs a leading 0 and at least one more digit, with no upper length: "0" fails,
        // "0912345678" passes.
        String regExp = "^0[0-9]+$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(number);
        boolean rs = m.find();
        return rs;
    }

    public static String formatSafeZoneMsg(Context context, String id, String des) {
        String zoneEnter = "Bé đã đi vào vùng an toàn";
        String zoneExit = "Bé đã rời khỏi vùng an toàn";
        String zoneOut = "Bé đang ở khu";
        String zoneMove = "Bé đang ở trong";
        // A null des is returned unchanged, and so is text matching no known prefix.
        if (des != null) {
            if (isVietname()) {
                if (des.startsWith("Bé")) {
                    // substring(2) drops the two-character "Bé" and keeps the rest of the
                    // Vietnamese sentence after the real name.
                    des = getNameFromDB(context, id) + des.substring(2);
                }
            } else {
                if (des.startsWith(zoneEnter)) {

                    // The Vietnamese prefix is swapped for the localized phrase, and any trailing
                    // zone name is kept.
                    des = getNameFromDB(context, id) + " " + context.getString(R.string.enter_zone_msg) + des.substring(zoneEnter.length());
                } else if (des.startsWith(zoneExit)) {

                    des = getNameFromDB(context, id) + " " + context.getString(R.string.exit_zone_msg) + des.substring(zoneExit.length());
                } else if (des.startsWith(zoneOut) || des.startsWith(zoneMove)) {
                    // Here the remainder of the text is dropped; only the name and the generic
                    // phrase remain.
                    des = getNameFromDB(context, id) + " " + context.getString(R.string.unknow_zone_msg);
                }
            }
        }
        return des;
    }

    private static String getNameFromDB(Context context, String deviceid) {
        // The default name is used when the id is null or empty, or when no row matches.
        String name = context.getString(R.string.baby_default_name);
        if (deviceid != null && !"".equals(deviceid)) {
            Cursor cur = getDataAccordingToDeviceid(context, deviceid);
            if (cur.moveToFirst()) {
                // If several rows share the id, the devName of the last row wins.
                do {
                    name = cur.getString(cur.getColumnIndex("devName"));
                } while (cur.moveToNext());
            }
            cur.close();
        }
        return name;
    }

    private static Cursor getDataAccordingToDeviceid(Context context, String deviceid) {
        SQLiteDBHelper helper = SQLiteDBHelper.getInstance(context);
        Cursor cur = helper.rawQuery("select * from device_table where devID = ?", new String[]{deviceid});
        return cur;
    }

    /**
     * 判断密码是否可用(6-20位以内，包括数字和字母组成)
     *
     * @param pwd
     * @return
     */
    public static boolean isPwdAvailable(String pwd) {
        // The two lookaheads reject all-digit and all-letter strings, so "abc123" passes but
        // "123456" and "abcdef" fail; the length must be 6 to 20.
        Pattern pattern = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$");
        Matcher isNum = pattern.matcher(pwd);
        return isNum.matches();
    }
}
