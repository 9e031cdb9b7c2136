/*
 * Turns second counts into short duration text and a progress pair into a whole-number percentage,
 * formatted with the default locale.
 */
package com.selvitia.camera.utils;

import java.text.NumberFormat;
import java.util.Locale;

public class TimeUtils {

    public static String generateTime(int time) {
        int totalSeconds = time;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // Only hours and minutes are printed, e.g. 3725 gives 1H:2M.
        return String.format(Locale.getDefault(),"%dH:%dM", hours, minutes);
    }

    public static String generateTime2(int time) {
        int totalSeconds = time;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // Zero parts are dropped below an hour, e.g. 3725 gives 1h2min5s, 125 gives 2min5s, 120
        // gives 2min and 45 gives 45s; from an hour up all three parts print.
        if (hours > 0) {
            return String.format(Locale.getDefault(),"%dh%dmin%ds", hours, minutes, seconds);
        } else if (minutes > 0 && seconds > 0) {
            return String.format(Locale.getDefault(),"%dmin%ds", minutes, seconds);
        } else if (minutes > 0) {
            return String.format(Locale.getDefault(),"%dmin", minutes);
        }
        return String.format(Locale.getDefault(),"%ds", seconds);

    }

    public static String generatePercentage(int progress, int total) {
        // Zero progress or total returns early, which also avoids dividing by zero; otherwise
        // rounding to whole numbers gives, e.g., 1 of 3 as 33% and 2 of 3 as 67%.
        if (progress == 0 || total == 0) {
            return "0%";
        }
        NumberFormat nt = NumberFormat.getInstance();
        // 百分数不保留小数
        nt.setMaximumFractionDigits(0);
        float f = (float) progress / total;
        return nt.format(f * 100) + "%";

    }
}
