/*
 * Shows a two-page guide that turns its own pages every 3 seconds, lets the user step through
 * pages with arrow icons, toggles a preference flag, and leaves for the camera control screen.
 * initView installs the adapter and posts the first banner tick. The runnable then reposts itself
 * before each advance, so the loop runs until an arrow tap or onDestroy removes it. The checkbox
 * and its label are hidden when the HelpActivity.EX_FROM extra holds CameraControlActivity's
 * simple name.
 */
package com.selvitia.camera.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.selvitia.camera.Constant;
import com.selvitia.camera.R;
import com.selvitia.camera.fragment.GuideFragment;
import com.selvitia.camera.utils.PreferencesUtils;
import com.selvitia.camera.utils.StatusBarUtil;

import java.util.Objects;

/**
 * @ClassName ShowConnectedTipActivity
 * @Description 连接提示的引导页面
 **/
public class ShowConnectedTipActivity extends BaseActivity {

    @BindView(R.id.viewpager)
    ViewPager mViewPager;

    @BindView(R.id.left)
    ImageView mLeftImageView;

    @BindView(R.id.right)
    ImageView mRightImageView;

    @BindView(R.id.checkbox)
    ImageView mCheckBox;

    @BindView(R.id.tv_checkBox)
    TextView checkTextView;

    /**
     * Both the adapter's page count and the banner's wrap-around read COUNT, so the two stay in
     * step.
     */
    private static int COUNT = 2;
    private String openedFrom;

    private Handler mHandler = new Handler();

    private Runnable bannerRunnable = new Runnable() {
        @Override
        public void run() {
            // The next tick is queued before the page changes, so the 3000 ms cycle carries on
            // after every advance.
            mHandler.postDelayed(this, 3000);
            banner();
        }

        private void banner() {
            // With COUNT 2, page 0 moves to 1 and page 1 wraps back to 0; any other index is set
            // again unchanged.
            int currentItem = mViewPager.getCurrentItem();
            if (currentItem >= 0 && currentItem < COUNT - 1) {
                currentItem++;
            } else if (currentItem == COUNT - 1){
                currentItem = 0;
            }

            mViewPager.setCurrentItem(currentItem);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_show_tips;
    }

    @Override
    protected void initView() {
        super.initView();
        StatusBarUtil.hideBottomUIMenu(this);
        Intent intent = getIntent();
        openedFrom = intent.getStringExtra(HelpActivity.EX_FROM);
        MyAdapter myAdapter = new MyAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(myAdapter);
        mHandler.postDelayed(bannerRunnable, 3000);

        if (!TextUtils.isEmpty(openedFrom)) {
            if (TextUtils.equals(openedFrom, CameraControlActivity.class.getSimpleName())) {
                mCheckBox.setVisibility(View.GONE);
                checkTextView.setVisibility(View.GONE);
            }
        }
    }

    @OnClick({R.id.left, R.id.right, R.id.checkbox, R.id.btn_connection, R.id.close})
    public void click(View view) {
        int currentItem = mViewPager.getCurrentItem();
        switch (view.getId()) {
            case R.id.left:
                // At page 0 this passes -1, and at the last page the right arrow passes COUNT;
                // ViewPager clamps both into range. Either arrow stops the auto-advance for the
                // rest of the screen's life, because nothing posts the runnable again.
                mViewPager.setCurrentItem(--currentItem);
                mHandler.removeCallbacks(bannerRunnable);
                break;
            case R.id.right:
                mViewPager.setCurrentItem(++currentItem);
                mHandler.removeCallbacks(bannerRunnable);
                break;
            case R.id.checkbox:
                mCheckBox.setSelected(!mCheckBox.isSelected());
                // The stored value is the opposite of the icon's state: a selected box writes
                // false under SHOW_CONNECTED_VIEW.
                PreferencesUtils.putBoolean(ShowConnectedTipActivity.this, Constant.SHOW_CONNECTED_VIEW,
                        !mCheckBox.isSelected());
                break;
            case R.id.btn_connection:
            case R.id.close:
                // finish() removes the guide from the back stack, so going back from the control
                // screen does not return here.
                toActivity(CameraControlActivity.class);
                finish();
                break;
        }
    }

    private static class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new GuideFragment(R.layout.fragment_show_connected_tip_two);
                    break;
                case 1:
                    fragment = new GuideFragment(R.layout.fragment_show_connected_tip_one);
                    break;

            }
            // Only positions 0 and 1 have pages. Any other position leaves fragment null and
            // requireNonNull throws; getCount keeps that from happening.
            return Objects.requireNonNull(fragment);
        }

        @Override
        public int getCount() {
            return COUNT;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Removing the pending tick ends the self-reposting loop, which would otherwise keep
            // the activity reachable through the handler.
            mHandler.removeCallbacks(bannerRunnable);
            mHandler = null;
        }
    }
}
