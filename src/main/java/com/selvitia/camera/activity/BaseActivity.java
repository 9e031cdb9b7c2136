/*
 * Sets the content view from the subclass's layout id, binds annotated views with ButterKnife,
 * then runs three overridable hooks in a fixed order: initView, initData, setListener. It also
 * wraps starting other activities, by class or by intent, with or without a request code, and
 * hiding the soft keyboard.
 */
package com.selvitia.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

/**
 * @function Activity基类
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate, so it is null until then.
     */
    protected Activity mActivity;
    protected String  mTag = this.getClass().getSimpleName();

    protected boolean isFullScreen = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(getLayoutId());
        // Binding must follow setContentView because ButterKnife searches the inflated layout. The
        // hooks run after binding so they can use the bound fields, which means subclass fields
        // assigned after super.onCreate are not yet set inside them.
        ButterKnife.bind(this);

        initView();
        initData();
        setListener();
    }

    /**
     * 获取布局文件
     */
    protected abstract int getLayoutId();

    protected void initView() {

    }

    protected void initData() {

    }

    /**
     * 设置绑定view 默认的点击事件
     */
    protected void setListener() {

    }

    public boolean hideSoftInput(IBinder inputBinder) {
        InputMethodManager inputMethod  = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // Flags of 0 add no conditions to hiding; the returned boolean tells whether the request
        // took effect.
        return inputMethod.hideSoftInputFromWindow(inputBinder, 0);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void toActivity(Class<?> clazz) {
        Intent intent = new Intent(this,clazz);
        startActivity(intent);
    }

    protected void toActivity(Intent intent) {
        startActivity(intent);
    }

    protected void toActivityForResult(int requestCode, Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        startActivityForResult(intent, requestCode);
    }

    protected void toActivityForResult(int requestCode, Intent intent) {
        startActivityForResult(intent, requestCode);
    }

}
