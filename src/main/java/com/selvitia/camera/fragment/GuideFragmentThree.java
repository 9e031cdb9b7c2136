package com.selvitia.camera.fragment;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.selvitia.camera.R;

/**
 * Third page of the connection guide; its link (tv_setting, bound by GuideFragmentThree_ViewBinding)
 * opens the phone's Wi-Fi settings so the user can join the camera's network.
 */
public class GuideFragmentThree extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_guide_three;
    }

    public void click(View view) {
        try {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
