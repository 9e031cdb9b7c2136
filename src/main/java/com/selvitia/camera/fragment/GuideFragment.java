package com.selvitia.camera.fragment;

import android.os.Bundle;

/**
 * Each instance takes its layout from the constructor, so one class serves every guide page. The
 * layout is kept in the arguments, which the system hands back when it recreates the page with
 * the no-argument constructor.
 */
public class GuideFragment extends BaseFragment {
    private static final String LAYOUT_ID = "layoutId";

    public GuideFragment() {
    }

    public GuideFragment(int layoutId) {
        Bundle args = new Bundle();
        args.putInt(LAYOUT_ID, layoutId);
        setArguments(args);
    }

    @Override
    protected int getLayoutId() {
        return requireArguments().getInt(LAYOUT_ID);
    }
}
