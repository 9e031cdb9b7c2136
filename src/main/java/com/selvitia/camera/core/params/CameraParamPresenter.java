package com.selvitia.camera.core.params;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.selvitia.camera.amba.CameraModelCategory;
import com.selvitia.camera.core.SJCameraSettingItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the setting definitions shipped in assets/params/:
 * <ul>
 * <li>&lt;camera model&gt;.json: {"categories":[{"title":..,"items":[{"cmd":..,"title":..,
 * "type":..,"isQuickSettings":..,"values":[..],"commands":[..]}]}]}. type is an
 * SJCameraSettingItem.Type code; isQuickSettings marks the photo (1), video (2) and time-lapse
 * video (3) resolution; "commands" defaults to "values", since the camera takes and reports
 * the option text itself.</li>
 * <li>amba12Options / amba7Options: {"&lt;cmd&gt;":["option",..],..}, the format
 * AmbaCamera.saveOptions writes.</li>
 * </ul>
 */
public class CameraParamPresenter {
    private static final String TAG = "CameraParamPresenter";
    private static final String DIR = "params/";

    private final Context mContext;

    public CameraParamPresenter(Context context) {
        mContext = context;
    }

    /**
     * @param interceptor may be null
     * @return the definitions of the model; not enabled when the model has none
     */
    public CameraParamModel getParams(String cameraModel, ParamInterceptor interceptor) {
        String source = readAsset(mContext, DIR + cameraModel + ".json");
        return new CameraParamModel(cameraModel, source);
    }

    /**
     * @return every category as a CATEGORY item followed by its setting items
     */
    public List<SJCameraSettingItem> parseCameraParams(CameraParamModel model) {
        List<SJCameraSettingItem> items = new ArrayList<>();
        for (CameraModelCategory category : parseCameraParamsv2(model)) {
            SJCameraSettingItem head = new SJCameraSettingItem();
            head.type = SJCameraSettingItem.Type.CATEGORY;
            head.title = category.getTitle();
            items.add(head);
            items.addAll(category.getSettingItem());
        }
        return items;
    }

    public List<CameraModelCategory> parseCameraParamsv2(CameraParamModel model) {
        List<CameraModelCategory> categories = new ArrayList<>();
        if (model == null || !model.isEnable()) {
            return categories;
        }
        try {
            JSONArray array = new JSONObject(model.getSource()).getJSONArray("categories");
            for (int i = 0; i < array.length(); i++) {
                JSONObject category = array.getJSONObject(i);
                JSONArray jsonItems = category.getJSONArray("items");
                List<SJCameraSettingItem> items = new ArrayList<>();
                for (int j = 0; j < jsonItems.length(); j++) {
                    items.add(parseItem(jsonItems.getJSONObject(j)));
                }
                categories.add(new CameraModelCategory(category.optString("title"), items));
            }
        } catch (Exception e) {
            Log.w(TAG, "bad parameters of " + model.getModel() + ": " + e);
        }
        return categories;
    }

    private SJCameraSettingItem parseItem(JSONObject json) {
        SJCameraSettingItem item = new SJCameraSettingItem();
        item.cmd = json.optString("cmd");
        item.title = json.optString("title", item.cmd);
        item.type = json.optInt("type", SJCameraSettingItem.Type.LIST);
        item.isQuickSettings = json.optInt("isQuickSettings", 0);
        JSONArray values = json.optJSONArray("values");
        if (values != null && values.length() > 0) {
            JSONArray commands = json.optJSONArray("commands");
            item.list = new ArrayList<>();
            for (int i = 0; i < values.length(); i++) {
                SJCameraSettingItem.Items option = new SJCameraSettingItem.Items();
                option.value = values.optString(i);
                option.command = commands != null ? commands.optString(i) : option.value;
                item.list.add(option);
            }
        }
        return item;
    }

    /**
     * The copy AmbaCamera.saveOptions wrote in the public Documents directory is preferred; the
     * copy shipped in assets is the fallback.
     *
     * @param name "amba12Options" or "amba7Options"
     * @return the JSON text, or null when neither exists
     */
    public static String getParamsSource(Context context, String name) {
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            File file = new File(dir, name);
            if (file.isFile()) {
                return read(new FileInputStream(file));
            }
        } catch (Exception e) {
            Log.w(TAG, "no saved " + name + ": " + e);
        }
        return readAsset(context, DIR + name);
    }

    private static String readAsset(Context context, String path) {
        try {
            return read(context.getAssets().open(path));
        } catch (IOException e) {
            Log.w(TAG, "no asset " + path);
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
