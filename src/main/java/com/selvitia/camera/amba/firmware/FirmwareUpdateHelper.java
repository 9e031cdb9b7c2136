/*
 * Keeps two private preference stores, one mapping camera models to their last reported firmware
 * version and one mapping models to JSON firmware records, and manages downloaded firmware files
 * in a "firmware" directory. Versions are compared through checkUpdate and compareVersion, and
 * filter admits only three listed models at or above a minimum version. Storing a newer camera
 * version deletes that model's file and record. checkFirmwareUpdate reads the version from a local
 * file's '#'-separated name and, when it is newer than the camera's, returns the file's path and
 * size with the stored MD5 and version.
 */
package com.selvitia.camera.amba.firmware;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.selvitia.camera.App;
import com.selvitia.camera.utils.Console;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FirmwareUpdateHelper {
    private static final String CAMERAINFO = "camaerInfo";
    private final SharedPreferences mCameraInfoPreferences;
    private static final String FIRMWAREINFO = "firmwareInfo";
    private final SharedPreferences mFirwmwarePreferences;
    private Context mContext;
    private final Gson mGson;

    /**
     * Download directory under the app's external files dir; instance methods work in it, while
     * the static helpers re-resolve the same directory from their own context.
     */
    private final File mFile;
    private static final String DIR = "firmware";

    public FirmwareUpdateHelper(Context context) {
        // A null context falls back to the application context, so the helper can be built without
        // one.
        if (context == null) {
            context = App.getContext();
        }
        mContext = context;
        mCameraInfoPreferences = context.getSharedPreferences(CAMERAINFO, Context.MODE_PRIVATE);
        mFirwmwarePreferences = context.getSharedPreferences(FIRMWAREINFO, Context.MODE_PRIVATE);
        mFile = new File(context.getExternalFilesDir(DIR).getAbsolutePath());
        // Created up front so later listFiles calls and writes find the directory present.
        if (!mFile.exists()) {
            mFile.mkdirs();
        }
        mGson = new Gson();
    }

    /**
     * The name must start with the model (underscores removed), '#', the version and '#', and a
     * match counts only for model "SJCAMSJ8PRO" with a .zip ending, so every other model gives
     * false. Example: "SJCAMSJ8PRO#v1.1.0#fw.zip" matches ("SJCAMSJ8PRO", "v1.1.0").
     */
    public static boolean firmwareFileExists(Context context, String model, String version) {
        File dir = new File(context.getExternalFilesDir(DIR).getAbsolutePath());
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            if (!TextUtils.isEmpty(model) && !TextUtils.isEmpty(version)) {
                String m = model.replace("_", "");
                for (File file : files) {
                    String name = file.getName();
                    if (!TextUtils.isEmpty(name) && name.startsWith(String.format("%s#%s#", m, version))) {
                        if (model.equals("SJCAMSJ8PRO") && name.toLowerCase().endsWith(".zip")) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the first file in listFiles order whose name starts with "SJCAMSJ8PRO" and ends with
     * .zip, and only when model is exactly "SJCAMSJ8PRO"; otherwise null. The version is not
     * checked here; checkFirmwareUpdate reads it from the name.
     */
    public static File getFirmwarePath(Context context, String model) {
        File dir = new File(context.getExternalFilesDir(DIR).getAbsolutePath());
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            if (!TextUtils.isEmpty(model)) {
                String m = model.replace("_", "");
                for (File file : files) {
                    String name = file.getName();
                    String rm = String.format("%s", "SJCAMSJ8PRO");
                    if (!TextUtils.isEmpty(name) && name.startsWith(rm)) {
                        if (model.equals("SJCAMSJ8PRO") && name.toLowerCase().endsWith(".zip")) {
                            return file;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Uses a "firmware" folder under the external cache dir, naming the file model#version#suffix
     * with underscores dropped: ("SJCAM_SJ8PRO", "v1.1.0", "fw.zip") gives
     * ".../firmware/SJCAMSJ8PRO#v1.1.0#fw.zip". The folder is made even when an empty argument
     * makes the result null.
     */
    public static String getFirmwareFilePath(Context context, String model, String version, String suffix) {
        File dir = new File(context.getExternalCacheDir(), DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (TextUtils.isEmpty(model) || TextUtils.isEmpty(version) || TextUtils.isEmpty(suffix)) {
            return null;
        }
        String m = model.replace("_", "");
        return dir.getAbsolutePath() + "/" + String.format("%s#%s#%s", m, version, suffix);
    }

    /**
     * Strict form: true only when newVersion is newer than oldVersion.
     */
    public static boolean checkUpdate(String oldVersion, String newVersion) {
        return checkUpdate(oldVersion, newVersion, false);
    }

    /**
     * Compares with compareVersion after lowercasing and dropping one leading "v", so "V1.2.0"
     * equals "1.2.0" and "1.10.0" is newer than "1.9.0". With eq set, equal versions also pass. An
     * empty or null side gives false.
     */
    public static boolean checkUpdate(String oldVersion, String newVersion, boolean eq) {
        Console.log("checkUpdate:" + oldVersion + "|" + newVersion);
        if (TextUtils.isEmpty(oldVersion) || TextUtils.isEmpty(newVersion)) {
            return false;
        }
        newVersion = newVersion.toLowerCase();
        oldVersion = oldVersion.toLowerCase();
        if (oldVersion.startsWith("v")) {
            oldVersion = oldVersion.substring(1);
        }
        if (newVersion.startsWith("v")) {
            newVersion = newVersion.substring(1);
        }
        return eq ? compareVersion(newVersion, oldVersion) >= 0 :
                compareVersion(newVersion, oldVersion) > 0;
    }

    /**
     * Compares dot-separated versions part by part: as numbers where both parts are digits, else
     * as plain strings, a missing part reading as empty. "1.10.0" sorts after "1.9.0".
     */
    static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "", q = i < y.length ? y[i] : "";
            // Digit runs are capped at 18 so Long.parseLong cannot overflow. A missing part is ""
            // and compares as a string, so "1.2" sorts before "1.2.0" ("" vs "0"), and "1.2a"
            // sorts after "1.10" because "2a" vs "10" is compared character by character.
            int c = p.matches("\\d{1,18}") && q.matches("\\d{1,18}") ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * removeOldFirmwareFile runs first because it also clears this model's record; writing before
     * it would let that step erase the new entry.
     */
    public void putFirmwareInfo(FirmwareModelNew firmwareModelNew) {
        if (firmwareModelNew == null) {
            return;
        }
        removeOldFirmwareFile(firmwareModelNew.getModel());
        mFirwmwarePreferences.edit().putString(firmwareModelNew.getModel(), mGson.toJson(firmwareModelNew)).apply();
    }

    public FirmwareModelNew getFirmwareInfo(String model) {
        // A missing key or unparsable JSON both give null.
        String text = mFirwmwarePreferences.getString(model, null);
        if (!TextUtils.isEmpty(text)) {
            try {
                return mGson.fromJson(text, FirmwareModelNew.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null unless a local zip exists, sourceVersion passes filter, the name's second '#'
     * field is strictly newer than sourceVersion, and a stored record exists. Example:
     * "SJCAMSJ8PRO#v1.1.0#fw.zip" with sourceVersion "v1.0.0" gives sp[1] "v1.1.0", which is
     * newer, so a result is built.
     */
    public FirmwareInfoModel checkFirmwareUpdate(String model, String sourceVersion) {
        File firmwarePath = getFirmwarePath(mContext, model);
        if (firmwarePath == null) {
            return null;
        } else {
            String name = firmwarePath.getName();
            if (TextUtils.isEmpty(name)) {
                return null;
            }
            if (!filter(model, sourceVersion)) {
                return null;
            }
            String[] sp = name.split("#");
            if (sp.length < 2) {
                return null;
            }
            if (!checkUpdate(sourceVersion, sp[1])) {
                return null;
            }
            FirmwareModelNew storedInfo = getFirmwareInfo(model);
            if (storedInfo != null) {
                FirmwareInfoModel firmwareInfoModel = new FirmwareInfoModel();
                firmwareInfoModel.path = firmwarePath.getAbsolutePath();
                firmwareInfoModel.md5 = storedInfo.getFileMD5();
                firmwareInfoModel.size = firmwarePath.length();
                firmwareInfoModel.version = storedInfo.getVersion();
                firmwareInfoModel.fileName = storedInfo.getModel();
                return firmwareInfoModel;
            }
        }
        return null;
    }

    public void clearFirmwareInfo() {
        mFirwmwarePreferences.edit().clear().apply();
    }

    public void removeFirmwareInfo(String model) {
        mFirwmwarePreferences.edit().remove(model).apply();
    }

    public int getFirmwareCount() {
        Map<String, ?> map = mFirwmwarePreferences.getAll();
        if (map == null || map.size() == 0) {
            return 0;
        }
        return map.size();
    }

    /**
     * Reads each record as FirmwareModel, with progress 100 when firmwareFileExists finds its file
     * and 0 otherwise. Gives null instead of an empty list, and any exception, such as a
     * non-string value failing the cast, also gives null.
     */
    public List<FirmwareModel> getAllFirmwareInfo() {
        try {
            Map<String, ?> map = mFirwmwarePreferences.getAll();
            if (map == null || map.size() == 0) {
                return null;
            }
            List<FirmwareModel> list = new ArrayList<>();
            Set<? extends Map.Entry<String, ?>> entrySet = map.entrySet();
            for (Map.Entry<String, ?> entry : entrySet) {
                String text = (String) entry.getValue();
                if (!TextUtils.isEmpty(text)) {
                    FirmwareModel model = mGson.fromJson(text, FirmwareModel.class);
                    model.progress = firmwareFileExists(mContext, model.firmware_model, model.getVersion()) ? 100 : 0;
                    list.add(model);
                }
            }
            return list.size() > 0 ? list : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void putCameraInfo(CameraModel cameraModel) {
        if (cameraModel == null) {
            return;
        }
        putCameraInfo(cameraModel.model, cameraModel.version);
    }

    /**
     * Only models accepted by filter are stored. If a version was already stored and the new one
     * is strictly newer, that model's downloaded file and record are deleted first; an equal or
     * older version keeps them. Example: stored "v1.0.0", new "v1.1.0" removes both, then stores
     * "v1.1.0".
     */
    public void putCameraInfo(String model, String version) {
        if (TextUtils.isEmpty(model) || TextUtils.isEmpty(version)) {
            return;
        }
        if (!filter(model, version)) {
            return;
        }
        String oldVersion = mCameraInfoPreferences.getString(model, null);
        if (!TextUtils.isEmpty(oldVersion)) {
            if (checkUpdate(oldVersion, version)) {
                removeOldFirmwareFile(model);
                removeFirmwareInfo(model);
            }
        }
        mCameraInfoPreferences.edit().putString(model, version).apply();
    }

    public String getCameraVersion(String model) {
        if (model == null) {
            return null;
        }
        return mCameraInfoPreferences.getString(model, null);
    }

    public void removeCameraInfo(String model) {
        mCameraInfoPreferences.edit().remove(model).apply();
    }


    /**
     * Lists stored cameras for which firmwareFileExists finds no file, returning null instead of
     * an empty list.
     */
    public List<CameraModel> getAllCameraInfo() {
        try {
            Map<String, ?> map = mCameraInfoPreferences.getAll();
            if (map == null || map.size() == 0) {
                return null;
            }
            List<CameraModel> list = new ArrayList<>();
            Set<? extends Map.Entry<String, ?>> entrySet = map.entrySet();
            for (Map.Entry<String, ?> entry : entrySet) {
                String text = (String) entry.getValue();
                CameraModel model = new CameraModel(entry.getKey(), text);
                if (!firmwareFileExists(mContext, model.model, model.version)) {
                    list.add(model);
                }
            }
            return list.size() > 0 ? list : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The suffix is appended as given, so it must carry its own dot: ("A", "1.0", ".zip") gives
     * ".../A_1.0.zip".
     */
    public String getFirmwareFileLocalPath(String model, String version, String suffix) {
        return mFile.getAbsolutePath() + "/" + model + "_" + version + suffix;
    }

    /**
     * Clears the record, then deletes only the first .bin or .zip whose name starts with the model
     * (underscores removed) and '#'; an empty model clears only the record.
     */
    public void removeOldFirmwareFile(String model) {
        removeFirmwareInfo(model);
        File[] files = mFile.listFiles();
        if (files != null && files.length > 0) {
            if (!TextUtils.isEmpty(model)) {
                model = model.replace("_", "");
                for (File file : files) {
                    String name = file.getName();
                    if (!TextUtils.isEmpty(name)) {
                        if (name.startsWith(String.format("%s#", model)) && (name.toLowerCase().endsWith(".bin") || name.toLowerCase().endsWith(".zip"))) {
                            file.delete();
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Models are matched exactly, with no underscore stripping; any unlisted model or empty input
     * gives false. Example: ("SJCAMSJ8PRO", "v1.0.0") is checked against "V1.0.0" with eq true, is
     * equal and passes, while "v0.9.0" fails.
     */
    public static boolean filter(String model, String version) {
        if (!TextUtils.isEmpty(model) && !TextUtils.isEmpty(version)) {
            Map<String, String> map = new ArrayMap<>();
            map.put("SJCAMSJ8PRO", "V1.0.0");
            map.put("SJCAMSJ10PRO", "v1.0.0");
            map.put("SJCAMSJ8KPRO", "v1.0.0");
            String minVersion = map.get(model);
            if (!TextUtils.isEmpty(minVersion)) {
                return checkUpdate(minVersion, version, true);
            }
        }
        return false;
    }
}
