package com.selvitia.camera.utils;

import java.io.File;

public class MD5Utils {

    /**
     * Lower-case hex md5 of the file's bytes, as EncryptUtils.md5 gives it, but throwing nothing:
     * a missing or unreadable file gives null.
     */
    public static String md5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            return EncryptUtils.md5(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
