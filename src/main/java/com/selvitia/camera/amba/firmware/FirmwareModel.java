/*
 * Holds one firmware entry with its download data and per-language release notes, and picks the
 * note text to show for the current app language.
 */
package com.selvitia.camera.amba.firmware;

import android.text.TextUtils;

import com.selvitia.camera.utils.StrUtils;

import java.util.List;

public class FirmwareModel {

    public String deviceType;
    public String firmware_model;
    public String firmware_version;
    public String download_url;
    public String hash;
    public String firmware_size;
    private String firmware_postfix;
    public List<UpgradeDescBean> upgrade_desc;
    public int progress;
    public boolean isUpdate;

    public String getDownloadUrl() {
        return download_url;
    }

    /**
     * The file name is taken from the firmware_postfix field.
     */
    public String getFileName() {
        return firmware_postfix;
    }

    public String getHash() {
        return hash;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getSize() {
        return firmware_size;
    }

    public String getVersion() {
        return firmware_version;
    }

    /**
     * Takes the entry whose lower-cased lang equals StrUtils.getlanguage() and stops there. Until
     * such an entry is found, an "en" entry is kept as a fallback, and entries without a lang are
     * skipped. Returns an empty string when nothing matches.
     */
    public String getDesc() {
        String desc = "";
        String lang = StrUtils.getlanguage();
        if (upgrade_desc != null && upgrade_desc.size() > 0) {
            for (UpgradeDescBean bean : upgrade_desc) {
                if (TextUtils.isEmpty(bean.lang)) continue;
                if (TextUtils.equals(bean.lang.toLowerCase(), lang)) {
                    desc = bean.firmware_desc;
                    break;
                } else {
                    if (TextUtils.equals(bean.lang.toLowerCase(), "en")) {
                        desc = bean.firmware_desc;
                    }
                }
            }
        }
        // Paragraph tags become line breaks, so "<p>A</p><p>B</p>" becomes "A\r\nB\r\n".
        if (!TextUtils.isEmpty(desc)) {
            //remove <p>xxx</p>
            try {
                desc = desc.replace("<p>", "");
                desc = desc.replace("</p>", "\r\n");
            }catch (Exception e){}
        }
        return desc;
    }

    public String getModelName(){
        return "SJ8 PRO";
    }

    public static class UpgradeDescBean {
        private String lang;
        private String firmware_desc;
    }
}
