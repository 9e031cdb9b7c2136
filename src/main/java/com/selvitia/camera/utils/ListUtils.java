package com.selvitia.camera.utils;

import java.util.Collection;

public class ListUtils {

    /**
     * @return true for null or empty
     */
    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
