package com.selvitia.camera.utils;

import android.content.Context;

/**
 * 尺寸转换
 */
public class DUtils {

    /**
     * dp to px, e.g. 10 dp is 30 px at density 3.
     */
    public static float dip2Px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
