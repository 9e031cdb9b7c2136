/*
 * Turns the children declared in its layout into equal-width tabs with single selection. After
 * inflation each child is moved into a clickable container tagged with the child's id. A click on
 * a container selects that tab and tells the listener. Selection can also be set by id or by
 * index, and disabling the layout stops touches from reaching the tabs.
 */
package com.selvitia.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class SimpleTabLinearLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Holds the original child views, not their containers, in layout order, and is filled by
     * init.
     */
    private List<View> mViews = new ArrayList<>();
    private int mIndex;
    private boolean mEnable = true;

    private TabSelectListener mListener;

    public SimpleTabLinearLayout(Context context) {
        super(context);
    }

    public SimpleTabLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mEnable = enabled;
        for (View view : mViews) {
            view.setEnabled(enabled);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When disabled, returning false drops every touch before any tab sees it.
        if (mEnable) {
            return super.dispatchTouchEvent(ev);
        } else {
            return false;
        }
    }

    private void init() {
        mViews = new ArrayList<>();
        View v;
        for (int i = 0; i < getChildCount(); i++) {
            v = getChildAt(i);
            mViews.add(v);
        }
        // Children must be detached before they can be added to a container.
        removeAllViews();
        for (View view : mViews) {
            LinearLayout container = new LinearLayout(getContext());
            // Width 0 with weight 1 gives every tab an equal share of the row.
            LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;
            container.setLayoutParams(layoutParams);
            container.addView(view);
            container.setClickable(true);
            container.setOnClickListener(this);
            container.setGravity(Gravity.CENTER);
            // The tag is the boxed child id, which onClick reads back and setTabVisibility
            // matches.
            container.setTag(view.getId());
            addView(container);
        }
    }

    public void setSelectTab(int tabId) {
        setSelectTab(tabId, true);
    }

    public void setSelectTabForIndex(int index) {
        View v;
        boolean select;
        for (int i = 0; i < mViews.size(); i++) {
            select = false;
            v = mViews.get(i);
            if (index == i) {
                select = true;
                // Unlike setSelectTab, this notifies even when the tab is already selected. An
                // index outside the list clears every selection and notifies no one.
                if (mListener != null) {
                    mListener.onTabSelect(v);
                }
            }
            v.setSelected(select);
        }
    }

    /**
     * 根据标签设置View可见性
     */
    public void setTabVisibility(int tag, boolean visible) {
        // findViewWithTag compares with equals, so passing a child's id finds its container and
        // hides or shows the whole tab slot.
        View v = findViewWithTag(tag);
        if (v != null) {
            v.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setSelectTab(int tabId, boolean notify) {
        View v;
        boolean select;
        for (int i = 0; i < mViews.size(); i++) {
            select = false;
            v = mViews.get(i);
            if (v != null && tabId == v.getId()) {
                select = true;
                // The listener runs before setSelected below, and only when the tab was not
                // already selected, so reselecting a tab by click does not notify.
                if (mListener != null && notify && !v.isSelected()) {
                    mListener.onTabSelect(v);
                }
            }
            v.setSelected(select);
        }
    }

    public void setTabSelectListener(TabSelectListener listener) {
        mListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    public int getIndexForID(int id) {
        View v;
        for (int i = 0; i < mViews.size(); i++) {
            v = mViews.get(i);
            if (v != null && v.getId() == id) {
                return i;
            }
        }
        // An unknown id also returns 0, the first tab's index.
        return 0;
    }

    @Override
    public void onClick(View view) {
        int tabId = ((Integer) view.getTag());
        setSelectTab(tabId, true);
    }

    public static interface TabSelectListener {
        public void onTabSelect(View v);
    }
}
