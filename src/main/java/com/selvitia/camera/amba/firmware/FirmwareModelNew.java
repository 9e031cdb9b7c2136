package com.selvitia.camera.amba.firmware;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Newest firmware of one model as the firmware server reports it: model, version, download URL
 * and the file's md5. Parcelable, because FirmwareDownloadService receives it in an Intent. Gson
 * stores it as JSON, and FirmwareUpdateHelper.getAllFirmwareInfo reads that same JSON as a
 * FirmwareModel, so the fields carry FirmwareModel's JSON names.
 */
public class FirmwareModelNew implements Parcelable {

    private String firmware_model;
    private String firmware_version;
    private String download_url;
    private String hash;

    public FirmwareModelNew() {
    }

    protected FirmwareModelNew(Parcel in) {
        firmware_model = in.readString();
        firmware_version = in.readString();
        download_url = in.readString();
        hash = in.readString();
    }

    public String getModel() {
        return firmware_model;
    }

    public String getVersion() {
        return firmware_version;
    }

    public String getFileUrl() {
        return download_url;
    }

    /**
     * Never null: the download check calls equalsIgnoreCase on it, so a missing hash gives "" and
     * the downloaded file fails the check.
     */
    public String getFileMD5() {
        return hash == null ? "" : hash;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firmware_model);
        dest.writeString(firmware_version);
        dest.writeString(download_url);
        dest.writeString(hash);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FirmwareModelNew> CREATOR = new Creator<FirmwareModelNew>() {
        @Override
        public FirmwareModelNew createFromParcel(Parcel in) {
            return new FirmwareModelNew(in);
        }

        @Override
        public FirmwareModelNew[] newArray(int size) {
            return new FirmwareModelNew[size];
        }
    };
}
