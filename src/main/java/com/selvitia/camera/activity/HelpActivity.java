/*
 * A three-page connection guide: a ViewPager shows guide fragments, a counter shows the page as
 * n/3, and the button moves forward until the last page, where it opens the system Wi-Fi picker.
 * Whenever the device is on the camera's Wi-Fi, the button and onResume set up the camera manager
 * and request a connection with this activity as listener. A successful connection stores the
 * camera's model and firmware version, then jumps to the control screen. onResume skips this when
 * the EX_FROM extra names XMainActivity, and finishes the activity after requesting a connection.
 */
package com.selvitia.camera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selvitia.camera.R;
import com.selvitia.camera.amba.firmware.FirmwareUpdateHelper;
import com.selvitia.camera.core.CameraInfoModel;
import com.selvitia.camera.core.SJCamManager;
import com.selvitia.camera.core.SJCamera;
import com.selvitia.camera.core.callback.OnConnectionCameraListener;
import com.selvitia.camera.fragment.GuideFragment;
import com.selvitia.camera.fragment.GuideFragmentThree;

import java.util.Objects;

public class HelpActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, OnConnectionCameraListener {

    /**
     * Intent extra key; its value is compared with XMainActivity's simple class name in onResume.
     */
    public static String EX_FROM = "from";

    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    @BindView(R.id.text)
    TextView  mTextView;
    @BindView(R.id.btn_connection)
    Button   mNextButton;

    /**
     * Number of guide pages; drives the counter text, the adapter's count and the last-page checks
     * in nextStep and onPageSelected.
     */
    private static int STEP_COUNT = 3;

    private String openedFrom;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ButterKnife.bind(this);

        // Null when the extra is absent, in which case onResume behaves as for any other caller.
        openedFrom = getIntent().getStringExtra(EX_FROM);

        initView();
    }

    private void initView() {
        // Set here because the page listener is added only after the adapter, so nothing reports
        // the initial page.
        mTextView.setText("1/"+STEP_COUNT);
        MyAdapter myAdapter = new MyAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(myAdapter);
        mViewPager.addOnPageChangeListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!TextUtils.isEmpty(openedFrom)) {
            if(TextUtils.equals(openedFrom, XMainActivity.class.getSimpleName())) { //主界面进入不用
                return;
            }
        }

        // Not on the camera's Wi-Fi: stay on the guide.
        if(!SJCamera.isConnectionCamWifi(this)) {
            return;
        }

        SJCamManager.initCamera(this);
        if(!SJCamManager.hasCamera()) {
            return;
        }


        SJCamera camera = SJCamManager.getCamera();
        camera.connection(this,this);
        // finish is called right after the connection request, without waiting for
        // onConnectionToCameraSuccess.
        finish();

    }

    @OnClick({R.id.action_back,R.id.btn_connection})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.btn_connection: // 链接

                // Off the camera's Wi-Fi, the button only walks the guide; on the last page
                // nextStep opens the Wi-Fi picker instead.
                if (!SJCamera.isConnectionCamWifi(this)) {
                    nextStep();
                    return;
                }

                SJCamManager.initCamera(this);
                if(!SJCamManager.hasCamera()) {
                    return;
                }

                SJCamera camera = SJCamManager.getCamera();
                // Unlike onResume, this path leaves the activity open.
                camera.connection(this,this);
                break;
            case R.id.action_back://退出
                onBackPressed();
                break;
        }
    }


    private void nextStep() {
        int currentItem = mViewPager.getCurrentItem();
        // Example: on page 1, 1 < 2 so page 2 shows; on page 2 the test fails and the Wi-Fi picker
        // opens.
        if (currentItem < STEP_COUNT - 1) {
            mViewPager.setCurrentItem(currentItem+1);
        }else {
            toSettingActivity();
        }

    }


    private void toSettingActivity() {
        try {
            // Action string of the system Wi-Fi picker, started in its own task because of
            // FLAG_ACTIVITY_NEW_TASK.
            Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // position is zero-based, so page index 2 shows 3/3.
        mTextView.setText((position+1)+"/"+STEP_COUNT);
        // On the last page the button text switches to the connect label, matching nextStep's
        // switch to the Wi-Fi picker.
        if (position == STEP_COUNT -1) {
            mNextButton.setText(R.string.set_connect);
        }else {
            mNextButton.setText(R.string.next_step);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    private static class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(@NonNull FragmentManager fm) {
            // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible page resumed; the
            // others stay started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment =  new GuideFragment(R.layout.fragment_guide_one);
                    break;
                case 1:
                    fragment =  new GuideFragment(R.layout.fragment_guide_two);
                    break;
                case  2 :
                    fragment = new GuideFragmentThree();
                    break;
            }
            // A position outside 0..2 leaves fragment null and requireNonNull throws; getCount
            // keeps the pager within that range.
            return Objects.requireNonNull(fragment);
        }

        @Override
        public int getCount() {
            return STEP_COUNT;
        }
    }

    @Override
    public void onConnectionToCameraSuccess(CameraInfoModel cameraInfoModel) {
        FirmwareUpdateHelper helper = new FirmwareUpdateHelper(this);
        // The model and firmware version are stored before the jump so they are in place when the
        // control screen opens.
        helper.putCameraInfo(cameraInfoModel.getCameraModel(),cameraInfoModel.getFirVersion());
        SJCamManager.jumpToControlActivity(this);
    }

    /**
     * Errors are not reported; on the button path the guide stays open, so the button can be
     * pressed again.
     */
    @Override
    public void onConnectionToCameraError() {

    }

}
