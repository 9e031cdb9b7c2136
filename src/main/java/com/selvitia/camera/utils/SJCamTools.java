/*
 * Static helpers for working with a device over Wi-Fi and for formatting values: turning the
 * platform's int IPv4 form into dotted text, finding the remote address from DHCP data, reading
 * the phone's own Wi-Fi address, checking connectivity, and converting times, streams, numbers and
 * URL text. getWifiRemoteIp and getIpAddress both rely on intIPToIp for the byte order. No state
 * is kept, and several methods catch exceptions and return a fallback value instead of throwing.
 */
package com.selvitia.camera.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SJCamTools {


    //字节整型IP转换成IP地址
    public static String intIPToIp(int intIP) {
        int first = intIP & 0x000000FF;
        int second = (intIP >> 8) & 0x000000FF;
        int third = (intIP >> 16) & 0x000000FF;
        int fourth = (intIP >> 24) & 0x000000FF;
        return new StringBuffer().append(first).append(".").append(second).append(".")
                .append(third).append(".").append(fourth).toString();
    }

    //获取wifi连接状态下的远程ip地址
    public static String getWifiRemoteIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo info = wifiManager.getDhcpInfo();
        int ipInt = 0;
        // When DHCP reports no server address, the gateway address is used instead.
        if (info.serverAddress == 0) {
            ipInt = info.gateway;
        } else {
            ipInt = info.serverAddress;
        }
        String remoteIp = SJCamTools.intIPToIp(ipInt);
        remoteIp = remoteIp.trim();
        return remoteIp;
    }

    // wifi是否开启
    public static boolean isWifiOpened(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    //获取当前连接wifi的ip地址
    public static String getIpAddress(Context context) {
        //获取wifi服务
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // An address of 0 when not connected converts to 0.0.0.0.
        int ipAddress = wifiInfo.getIpAddress();
        return intIPToIp(ipAddress);
    }

    //获取手机语言
    public static String getlanguage() {
        // Gives the lowercased language code with zh mapped to cn, e.g. en stays en and zh becomes
        // cn; an empty code yields an empty string.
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

    // 将时间(秒)转换成字符
    public static String toStrDate(long time) {
        String strTime = "";
        try {
            DateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd");
            // The input is in seconds and is scaled to milliseconds, then printed as
            // year-month-day in the default time zone.
            time = time * 1000;
            strTime = formatter.format(time);
        } catch (Exception e) {
            e.printStackTrace();
            strTime = "2017-7-13";
        }
        return strTime;
    }

    public static String inputStreamToString(InputStream inputStream) {
        InputStreamReader isReader = null;
        String strLine = "";
        try {
            isReader = new InputStreamReader(inputStream, "UTF-8");
            char[] chs = new char[1024];
            int len = -1;
            StringBuilder sb = new StringBuilder();
            // Reads in 1024-char chunks until read returns -1, decoding as UTF-8; any failure
            // returns an empty string and drops what was read so far.
            while ((len = isReader.read(chs)) > 0) {
                strLine = new String(chs, 0, len);
                sb.append(strLine);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (isReader != null) {
                try {
                    // Closing the reader also closes the wrapped input stream.
                    isReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    //时间格式化
    public static String formatTime(int second) {
        int hh = 0;
        int mm = 0;
        int ss = 0;
        // Seconds become HH:MM:SS, e.g. 3725 gives hh 1, mod 125, mm 2, ss 5, so 01:02:05, while
        // 125 takes the else branch and gives 00:02:05; hours past 99 print with more digits.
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

    //字符串截取
    public static String subStr(String str, String pre, String post) {
        // Returns the text between the first pre and the next post after it. Empty input gives an
        // empty string. A pre or post that is not found, or a null pre, gives the string error.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        String result = null;
        try {
            int len = pre.length();
            // Only the first pre counts, e.g. str a=1;b=2 with pre a= and post ; gives start 2,
            // end 3, result 1.
            if (str.indexOf(pre) >= 0) {
                int start = str.indexOf(pre) + len;
                int end = str.indexOf(post, start);
                result = str.substring(start, end);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null) {
            return "error";
        }
        return result;
    }


    /**
     * 将String转换为int类型
     *
     * @param str
     * @return
     */
    public static int strToInt(String str) {
        return strToInt(str, 0);
    }

    public static int strToInt(String str, int defaultValue) {
        int value = defaultValue;
        try {
            // Any parse failure, null included, leaves defaultValue, e.g. 12a gives the default
            // and -7 gives -7.
            value = Integer.parseInt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    //转编码
    public static String strToUtf8Str(String str) {
        String result;
        try {
            // Form-encodes with UTF-8, so a space becomes + and non-ASCII becomes percent-escaped
            // bytes; a null str throws inside and gives an empty string.
            result = URLEncoder.encode(str, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    //获取当前版本号
    public static String getAPPVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pinfo = null;
        String versionName = "";

        try {
            // A failed package lookup leaves the empty string as the result.
            pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;

    }

    // 将时间(秒)转换成字符
    public static String formatDateForHMS(long time) {
        String strTime = "";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy/MM/dd");
            // Like toStrDate but with slashes and a Date object; seconds are scaled to
            // milliseconds, and any failure returns an empty string.
            time = time * 1000;
            strTime = formatter.format(new Date(time));

        } catch (Exception e) {
            return "";
        }
        return strTime;
    }


    //mov地址转换
    public static String replaceMOV(String url) {
        // A url is rewritten only when its lowercased form ends with mov. Every .mov, in any case,
        // is then replaced and the rest keeps its case, e.g. A.MOV gives A.mp4. Otherwise the url
        // is returned unchanged.
        String file_url = url.toLowerCase();
        if (file_url.endsWith("mov")) {
            file_url = url.replaceAll("(?i)\\.mov", ".mp4");
        } else {
            file_url = url;
        }
        return file_url;
    }

    //检查网络状态
    public static boolean isNetworkAvailable(Context context) {
        // 获取网络连接管理的对象
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            // 获取所有网络连接信息
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            // True once any network in the list is CONNECTED, not only Wi-Fi; a missing service or
            // list returns false.
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
