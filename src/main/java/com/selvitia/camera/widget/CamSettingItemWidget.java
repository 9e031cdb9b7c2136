/*
 * Builds a settings row by inflating a layout into this RelativeLayout and keeping its title,
 * description, switch and arrow views. Callers set the texts and the switch state, and use
 * setShowStyle to choose which optional parts are visible.
 */
package com.selvitia.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.selvitia.camera.R;

public class CamSettingItemWidget extends RelativeLayout {

    public static final int SHOW_STYLE_NORMAL = 0;

    public static final int SHOW_STYLE_MORE = 1;

    public static final int SHOW_STYLE_SWITCH = 2;

    private TextView mTvTitle;

    private TextView mTvDesc;

    private Switch mSwSwitch;

    private View mMoreArrow;

    public CamSettingItemWidget(Context context) {
        this(context, null);
    }

    public CamSettingItemWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The views are looked up right after inflating, so every setter relies on this layout
        // holding all four ids.
        inflate(context, R.layout.view_sjcamcore_settings_item, this);
        mTvTitle = findViewById(R.id.tv_title);
        mTvDesc = findViewById(R.id.tv_desc);
        mSwSwitch = findViewById(R.id.sw_switch);
        mMoreArrow = findViewById(R.id.iv_next_arrow);
        // A later setOnClickListener call on this row replaces the listener set here.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("==============tvtv");
            }
        });
    }

    public void setTitle(String msg) {
        mTvTitle.setText(msg);
    }

    public void setDesc(String msg) {
        mTvDesc.setText(msg);
    }

    public void setChecked(boolean isChecked) {
        mSwSwitch.setChecked(isChecked);
    }

    /**
     * Each call first hides the description, switch and arrow, so styles never stack: MORE shows
     * the description and arrow, SWITCH shows only the switch, and NORMAL or any unknown value
     * leaves the title as it was.
     */
    public void setShowStyle(int showStyle) {
        mTvDesc.setVisibility(GONE);
        mSwSwitch.setVisibility(GONE);
        mMoreArrow.setVisibility(GONE);
        switch (showStyle) {
            case SHOW_STYLE_MORE:
                mTvDesc.setVisibility(VISIBLE);
                mMoreArrow.setVisibility(VISIBLE);
                break;
            case SHOW_STYLE_SWITCH:
                mSwSwitch.setVisibility(VISIBLE);
                break;
            case SHOW_STYLE_NORMAL:
                break;
        }
    }
}
