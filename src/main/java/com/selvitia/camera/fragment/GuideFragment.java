package com.selvitia.camera.fragment;

/**
 * Each instance takes its layout from the constructor, so one class serves every guide page.
 */
public class GuideFragment extends BaseFragment {
    private int layoutId;

    public GuideFragment(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    protected int getLayoutId() {
        return layoutId;
    }
}
