/*
 * String conversion helpers: Base64 and URI encoding, date formatting and parsing, JSON field
 * reads, number parsing, password and email checks, file-size and duration text, substring
 * extraction, and the phone's language and Wi-Fi address. Each method is static and independent of
 * the others. Many helpers catch errors and return a fallback such as an empty string, 0 or the
 * input unchanged. getlocalip reads the Wi-Fi service through the App context, so App must be set
 * up first.
 */
package com.selvitia.camera.utils;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Base64;

import com.selvitia.camera.App;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class StrUtils {

    public static String base64En(String originStr) {
        String encodeStr = originStr;
        if (TextUtils.isEmpty(originStr)) {
            return encodeStr;
        }

        try {
            // Encodes the default-charset bytes without line breaks; null or empty input is
            // returned as is, and a failure also returns the input.
            byte[] en = Base64.encode(originStr.getBytes(), Base64.NO_WRAP);
            encodeStr = new String(en);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encodeStr;
    }

    public static String base64De(String originStr) {
        String deStr = originStr;
        if (TextUtils.isEmpty(originStr)) {
            return deStr;
        }

        try {
            // Bad Base64 makes decode throw IllegalArgumentException, caught below, so the
            // original text comes back unchanged.
            byte[] decoded = Base64.decode(originStr.getBytes(), Base64.NO_WRAP);
            deStr = new String(decoded);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deStr;
    }

    // 将时间转换成字符
    public static String toStrDate(long time, String format) {
        String strTime = "";
        try {
            DateFormat formatter = new SimpleDateFormat(format);
            // Here time is in milliseconds, unlike the second-based date helpers in SJCamTools; an
            // invalid pattern throws and yields fixed fallback text.
            strTime = formatter.format(time);
        } catch (Exception e) {
            e.printStackTrace();
            strTime = "2016-10-24";
        }
        return strTime;
    }

    // 将时间转换成字符
    public static String toStrDate2(long time) {
        String strTime = "";
        try {
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            // Milliseconds are printed as year-month-day in the default time zone.
            strTime = formatter.format(time);

        } catch (Exception e) {
            e.printStackTrace();
            strTime = "2016-10-24";
        }
        return strTime;

    }

    //时间格式化
    public static String formatTime(int second) {
        int hh = 0;
        int mm = 0;
        int ss = 0;
        // Gives the same HH:MM:SS result as SJCamTools.formatTime, e.g. 59 gives 00:00:59 and 3600
        // gives 01:00:00.
        int mod = second % (60 * 60);
        if (second >= 60 * 60) {
            hh = second / (60 * 60);
            if (mod != 0) {
                if (mod >= 60) {
                    mm = mod / 60;
                    ss = mod % 60;
                    ss = ss == 0 ? 0 : ss;
                } else {
                    ss = mod;
                }
            }

        } else {
            mm = second / 60;
            ss = second % 60;
            ss = ss == 0 ? 0 : ss;
        }
        return String.format("%02d:%02d:%02d", hh, mm, ss);
    }

    public static String getUTF8String(String str) {
        String tmpStr = "";
        try {
            // Percent-encodes everything but unreserved characters using UTF-8, e.g. a b becomes
            // a%20b.
            tmpStr = Uri.encode(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tmpStr;
    }

    public static String decodeUTF8(String str) {
        String name = str;
        try {
            // Null or empty input is returned as given; otherwise percent escapes are decoded as
            // UTF-8.
            if (TextUtils.isEmpty(name)) {
                return str;
            }
            return Uri.decode(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    public static String subStringLeft(String text, String endStr) {
        if (text == null || text.length() == 0) {
            return "";
        }
        // Takes the text before the first endStr, so endStr must occur in text: indexOf returns -1
        // otherwise and substring throws StringIndexOutOfBoundsException.
        return text.substring(0, text.indexOf(endStr));
    }


    /**
     * 比较字符串
     */
    public static boolean equalsIgnoreCase(CharSequence a, CharSequence b) {
        // The same reference, or both null, counts as equal; otherwise lengths must match, then
        // Strings use String.equalsIgnoreCase and other sequences compare char by char in
        // lowercase.
        if (a == b) return true;
        if (a == null || b == null) return false;
        int length = a.length();
        if (length != b.length()) return false;
        if (a instanceof String && b instanceof String) {
            return ((String) a).equalsIgnoreCase((String) b);
        } else {
            for (int i = 0; i < length; i++) {
                if (Character.toLowerCase(a.charAt(i)) != Character.toLowerCase(b.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 是否邮箱
     * @return true是邮箱, false不是邮箱
     */
    public static boolean isEmail(String email) {
        boolean flag = false;
        if (TextUtils.isEmpty(email)) {
            return flag;
        }
        String check = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        flag = email.matches(check);
        return flag;
    }

    /**
     * 检查密码中是否包含小写字母
     * @return true 包含小写字母
     */
    public static boolean checkLowercase(String pass){
        String regex = "[a-z]";
        Pattern pattern = Pattern.compile(regex);
        if(!TextUtils.isEmpty(pass)){
            Matcher matcher = pattern.matcher(pass);
            // find succeeds on any single lowercase ASCII letter anywhere in the text.
            return matcher.find();
        }
        return false;
    }

    public static boolean checkNumber(String pass){
        String regex = "\\d";
        Pattern pattern = Pattern.compile(regex);
        if(!TextUtils.isEmpty(pass)){
            Matcher matcher = pattern.matcher(pass);
            // Any one digit anywhere is enough; null or empty returns false.
            return matcher.find();
        }
        return false;
    }

    /**
     * 密码检查 字母或数字开头, 数字、字母、下划线，长度为6-18
     * @return true 合法
     */
    public static boolean checkPass(String pass){
        // First char alphanumeric, then 5 to 17 word chars, so the length is 6 to 18, e.g. abc12_
        // passes while _abc123 and abc12 fail; pass must be non-null.
        String regex = "^[a-zA-Z0-9]\\w{5,17}$";
        return pass.matches(regex);
    }

    /**
     * 获取json字符串转String
     *
     * @param obj
     * @param key
     * @return
     */
    public static String getJsonStr(JSONObject obj, String key) {
        String str = "";
        if (obj == null || key == null)
            return str;
        try {
            // getString throws JSONException for a missing key, so an absent key yields an empty
            // string.
            str = obj.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 获取json字符串转int
     *
     * @param obj
     * @param key
     * @return
     */
    public static int getJsonInt(JSONObject obj, String key) {
        int value = 0;
        if (obj == null || key == null)
            return value;
        try {
            // A missing key or a value that cannot be coerced to int gives 0.
            value = obj.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 字符串转时间,格式为"yyyy-MM-dd",
     *
     *
     * @param soureTime
     */
    public static long stringToTime(String soureTime) {
        return stringToTime(soureTime, "yyyy-MM-dd");
    }

    /**
     * 字符串转时间,格式为format
     *
     * @param soureTime
     */
    public static long stringToTime(String soureTime, String format) {

        if (TextUtils.isEmpty(soureTime)) {
            return 0;
        }

        try {
            DateFormat formatter = new SimpleDateFormat(format);
            // Parses in the default time zone and returns epoch milliseconds; empty input or a
            // parse failure gives 0.
            return formatter.parse(soureTime.toString()).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * String转float
     *
     * @param str
     * @return
     */
    public static float str2Float(String str) {

        // Empty, null and unparsable text all give 0.
        if (TextUtils.isEmpty(str)) {
            return 0;
        }

        float value = 0;
        try {
            value = Float.parseFloat(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * String转int
     *
     * @param str
     * @return
     */
    public static int str2Int(String str) {

        // Same as SJCamTools.strToInt(str): any parse failure, null included, gives 0.
        int value = 0;
        try {
            value = Integer.parseInt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * 获取UUID(软件随机产生的uuid)
     */
    public static String getUUID() {
        // Gives 32 hex characters, the random UUID with its four hyphens removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 获取时区转换后的时间，单位为秒
     *
     * @param time 当前时间，单位是秒
     * @return 转化后的时间，单位是秒
     */
    public static long changeTimeZone(long time) {
        try {
            TimeZone chinaZone = TimeZone.getTimeZone("Asia/Shanghai");
            // The raw offset of Asia/Shanghai from GMT is 8 hours with no daylight part, so 28800
            // seconds are added, e.g. 1000 becomes 29800; on an exception the current time in
            // seconds is returned.
            int offSetInMillis = chinaZone.getRawOffset() -
                    TimeZone.getTimeZone("GMT").getRawOffset();
            long offSetInSecond = (offSetInMillis / 1000L);
            return (time + offSetInSecond);
        } catch (Exception e) {
            return (new Date().getTime()) / 1000;
        }
    }


    /**
     * 文本替换
     */
    public static String replace(String text, String regex, String replacement) {
        if (text==null){
            return null;
        }
        try {
            // replace treats its second argument as literal text, not a pattern, and replaces
            // every occurrence; a failure returns the text unchanged.
            text = text.replace(regex, replacement);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    //mov地址转换
    public static String replaceMOV(String url) {
        // Same rewrite as SJCamTools.replaceMOV.
        String file_url = url.toLowerCase();
        if (file_url.endsWith("mov")) {
            file_url = url.replaceAll("(?i)\\.mov", ".mp4");
        } else {
            file_url = url;
        }
        return file_url;
    }

    /**
     * 将文件大小转换字符串
     *
     * @param size 单位为 B
     */
    public static String convertFileSize(long size) {
        long kib = 1024;
        long mib = (kib * kib);
        long gib = (mib * 1024);

        String gbStr = "%.1f GB";
        String mbStr = "%.1f MB";
        String mbStr2 = "%.0f MB";
        String kbStr = "%.1f KB";
        String kbStr2 = "%.0f KB";
        String bStr = "%d B";

        // Steps of 1024, with values above 100 printed without a decimal, e.g. 1536 gives 1.5 KB,
        // 150 times 1024 times 1024 gives 150 MB and 500 gives 500 B; the decimal mark follows the
        // default locale.
        if (size >= gib) {
            return String.format(gbStr, (float) size / gib);
        } else if (size >= mib) {
            float f = (float) size / mib;
            return String.format(f > 100 ? mbStr2 : mbStr, f);
        } else if (size >= kib) {
            float f = (float) size / kib;
            return String.format(f > 100 ? kbStr2 : kbStr, f);
        } else {
            return String.format(bStr, size);
        }
    }

    public static String getStrSub(String str, String pre, String post) {
        // Like SJCamTools.subStr, but every failure gives an empty string: a missing pre or post,
        // or a null argument.
        try {
            int len = pre.length();
            if (str.indexOf(pre) < 0) {
                return "";
            }
            int start = str.indexOf(pre) + len;
            int end = str.indexOf(post, start);
            return str.substring(start, end);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取手机语言
     *
     * @return
     */
    public static String getlanguage() {
        // Same mapping as SJCamTools.getlanguage, with zh becoming cn.
        String language = Locale.getDefault().getLanguage();
        if (TextUtils.isEmpty(language)) {
            language = "";
        } else {
            language = language.toLowerCase().trim();
            if (TextUtils.equals("zh", language)) {
                language = "cn";
            }
        }
        return language;
    }

    //获取本机IP
    public static String getlocalip() {
        WifiManager wifiManager = (WifiManager) App.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        // An address of 0 means no Wi-Fi connection and returns a fixed message in place of an IP;
        // otherwise octets are read low byte first, as in SJCamTools.intIPToIp.
        if (ipAddress == 0) {
            return "未连接wifi";
        }
        return ((ipAddress & 0xff) + "." + ((ipAddress >> 8) & 0xff) + "."
                + ((ipAddress >> 16) & 0xff) + "." + (ipAddress >> 24 & 0xff));
    }
}
