/*
 * Runs the home screen, which checks for new camera firmware at start and connects to a camera
 * when the connection button is pressed. initData asks the firmware presenter about one fixed
 * model. If the reply has flag 0 and its file is not yet on disk, the firmware is recorded and
 * queued for background download. connectionCam sends the user to help when the phone is not on
 * the camera's Wi-Fi; otherwise it starts a connection. The connection result comes back through
 * the two listener callbacks: both close the progress dialog, then success saves the camera info
 * and opens the control screen, while failure shows a toast.
 */
package com.selvitia.camera.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.selvitia.camera.R;
import com.selvitia.camera.amba.firmware.FirmwareDownloadService;
import com.selvitia.camera.amba.firmware.FirmwareModelNew;
import com.selvitia.camera.amba.firmware.FirmwareUpdateHelper;
import com.selvitia.camera.core.CameraInfoModel;
import com.selvitia.camera.core.SJCamManager;
import com.selvitia.camera.core.SJCamera;
import com.selvitia.camera.core.callback.OnConnectionCameraListener;
import com.selvitia.camera.network.IObjectPresenterView;
import com.selvitia.camera.network.presenter.GetFirmwarePresenter;
import com.selvitia.camera.utils.Console;
import com.selvitia.camera.utils.ToastUtils;

/**
 * @ClassName XMainActivity
 * @Description 首页
 **/
public class XMainActivity extends BaseActivity implements OnConnectionCameraListener, View.OnClickListener,
        IObjectPresenterView<FirmwareModelNew> {


    @BindView(R.id.btn_connection)
    Button mBtnConnection;

    private ProgressDialog mProgressDialog;
    private GetFirmwarePresenter presenter;
    private FirmwareUpdateHelper mFirmwareUpdateHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_xmain;
    }

    @Override
    protected void initData() {
        super.initData();
        if (presenter == null) {
            presenter = new GetFirmwarePresenter(this);
        }
        presenter.getFirmware("SJCAMSJ8PRO");
    }

    private void connectionCam() {
        // The dialog is created before the Wi-Fi check but shown only once a connection starts. It
        // cannot be cancelled, so only a connection callback or onDestroy closes it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getString(R.string.connection_cam_ing));
        }

        if (!SJCamera.isConnectionCamWifi(this)) {
            toActivity(HelpActivity.class);
            return;
        }

        // initCamera must run before hasCamera and getCamera. When it finds no camera, the user
        // gets a toast and no dialog.
        SJCamManager.initCamera(this);

        if (!SJCamManager.hasCamera()) {
            ToastUtils.show(this, "Oh......");
            return;
        }

        mProgressDialog.show();
        SJCamManager.getCamera().connection(this, this);
    }

    @Override
    public void onConnectionToCameraSuccess(CameraInfoModel model) {
        Console.log("相机型号：" + model.getCameraModel());
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // Saves the connected camera's model and firmware version through a new helper, separate
        // from mFirmwareUpdateHelper, before moving to the control screen.
        new FirmwareUpdateHelper(this).putCameraInfo(model.getCameraModel(),
                model.getFirVersion());
        SJCamManager.jumpToControlActivity(this);
    }

    @Override
    public void onConnectionToCameraError() {
        ToastUtils.show(this, R.string.conn_cam_fail);
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void objectSuccess(FirmwareModelNew object, int flag) {
        if (0 == flag) {
            if (mFirmwareUpdateHelper == null) {
                mFirmwareUpdateHelper = new FirmwareUpdateHelper(this);
            }

            // Only a firmware whose model and version have no file yet is recorded and queued for
            // download.
            if (!FirmwareUpdateHelper.firmwareFileExists(this, object.getModel(), object.getVersion())) {
                mFirmwareUpdateHelper.putFirmwareInfo(object);
                FirmwareDownloadService.addDownloadTask(this, object);
            }
        }

    }

    @Override
    public void objectError(String errorMsg) {

    }

    @OnClick({R.id.btn_connection, R.id.action_help})
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_connection) {
            connectionCam();
        } else if (v.getId() == R.id.action_help) {
            Intent intent = new Intent(this, HelpActivity.class);
            // HelpActivity receives this screen's simple name under EX_FROM as the origin.
            intent.putExtra(HelpActivity.EX_FROM, getClass().getSimpleName());
            toActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (presenter != null) {
            presenter.release();
        }
    }
}
