/*
 * Static helpers for files on device storage: finding the media folder under the public DCIM
 * directory, checking whether a path exists or holds data, measuring free space and recursive
 * size, deleting files, opening input streams and picking a cache directory. isFileExist backs
 * path2InputStream, and isFileValid gates compareFileSize before it measures with getFileSize.
 * MEDIA_DIR is read from the app name resource when the class first loads, so App must be set up
 * by then. The methods keep no state between calls.
 */
package com.selvitia.camera.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.selvitia.camera.App;
import com.selvitia.camera.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * @类简述：文件存储相关
 */

public class FileUtils {

    /**
     * Computed once at class load from the app's own name string, and used as the folder name
     * under DCIM.
     */
    public static final String MEDIA_DIR = App.getApp().getString(R.string.app_name);

    /**
     * 获取拍照的文件夹目录
     *
     * @return
     */
    public static String getMediaPath() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + FileUtils.MEDIA_DIR);
        // Created on demand so callers can write into the returned path right away.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 判断文件是否存在
     *
     * @param path：文件路径
     * @return true：存在，false：不存在
     */
    public static boolean isFileExist(String path) {
        // Null and empty paths count as missing, so no File is built for them.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists();
    }

    /**
     * 获取对应路径目录的剩余空间
     */
    public static long getFreeSize(String path) {
        StatFs statFs = new StatFs(path);
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        // Free space is available blocks times block size, e.g. 1000 blocks of 4096 bytes give
        // 4096000 bytes; both operands are longs, so the product is computed in 64 bits.
        return availableBlocks * blockSize;
    }

    /**
     * 删除文件或目录（目录只删除其下一层文件）
     */
    public static void delete(String fileFullPath) {
        File file = new File(fileFullPath);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles gives null for a path that is not a readable directory, and the loop is
            // skipped then.
            if (files != null) {
                for (File child : files) {
                    child.delete();
                }
            }
        }
        // File.delete removes a directory only when it is empty, so a nested subfolder left behind
        // keeps this directory in place too.
        file.delete();
    }

    /**
     * Renames the file to a sibling named by the current time in milliseconds, then deletes that
     * path and returns whether the delete succeeded, e.g. /a/b.mp4 at time 12345 becomes /a/12345;
     * if the rename does not happen, nothing exists at the new path and the result is false.
     */
    public static boolean deleteFileSafely(String fileFullPath) {
        File file = new File(fileFullPath);
        String parentDir = file.getParent();
        long currentTime = System.currentTimeMillis();
        String fileNewPath = parentDir + File.separator + currentTime;
        File tmp = new File(fileNewPath);
        file.renameTo(tmp);
        return tmp.delete();
    }

    /**
     * Uses the system external cache dir, falling back to Android/data/<package>/cache under
     * external storage when the system returns none, and to the app's own cache dir when external
     * storage is not mounted.
     */
    public static String getExternalCacheDirectory(Context context) {
        File appCacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            appCacheDir = context.getExternalCacheDir();
            if (appCacheDir == null) {
                appCacheDir = new File(Environment.getExternalStorageDirectory(), ("Android/data/") + context.getPackageName() + "/cache/");
            }
            if (appCacheDir != null && !appCacheDir.exists()) {
                appCacheDir.mkdirs();
            }
        } else {
            appCacheDir = context.getCacheDir();
        }
        return appCacheDir.getAbsolutePath();
    }

    public static boolean isFileValid(String fileName) {
        File file;
        if (TextUtils.isEmpty(fileName)) {
            return false;
        } else if ((file = new File(fileName)) != null && file.exists()) {
            // Valid means the path is non-empty, exists and has a length above zero, so an
            // existing zero-byte file counts as invalid.
            return file.length() > 0;
        } else {
            return false;
        }
    }

    /**
     * Returns an open FileInputStream, or null when the path is missing or opening throws; the
     * caller must close a non-null stream.
     */
    public static InputStream path2InputStream(String filePath) {
        if (!isFileExist(filePath)) {
            return null;
        }

        InputStream is = null;
        try {
            is = new FileInputStream(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return is;
    }

    public static String parseFileSize(long size) {
        // Formats a byte count with the platform formatter, using the app context for locale.
        return Formatter.formatFileSize(App.getApp(), size);
    }

    /**
     * True only for a non-empty existing path whose getFileSize equals fileSize exactly, so an
     * expected size of 0 never matches.
     */
    public static boolean compareFileSize(String filePath, long fileSize) {
        if (!isFileValid(filePath)) {
            return false;
        }

        long pathSize = getFileSize(new File(filePath));
        return pathSize == fileSize;
    }

    /**
     * 递归求取文件或目录的大小
     *
     * @param f
     * @return
     */
    public static long getFileSize(File f) {
        long size = 0;
        if(f == null){
            return 0;
        }

        // A plain file returns its own length; past this point f is a directory or a path that
        // does not exist.
        if (f.isFile()) {
            return f.length();
        }

        File[] files = f.listFiles();

        // listFiles is null for a missing path, so that case and an empty folder both give 0.
        if (files == null || files.length == 0) {
            return 0;
        } else {
            for (int i = 0; i < files.length; i++) {
                // Subfolders recurse and add their whole tree, e.g. a folder with a 10-byte file
                // and a subfolder holding a 5-byte file sums to 15.
                if (files[i].isDirectory()) {
                    size = size + getFileSize(files[i]);
                } else {
                    size = size + files[i].length();
                }
            }
        }
        return size;
    }

    /**
     * Same result as isFileExist: false for null or empty, otherwise whether the path exists.
     */
    public static boolean fileExists(String filePath){
        if(TextUtils.isEmpty(filePath)){
            return false;
        }else{
            File file = new File(filePath);
            return file.exists();
        }
    }
}
