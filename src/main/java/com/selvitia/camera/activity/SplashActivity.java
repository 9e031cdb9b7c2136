package com.selvitia.camera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.selvitia.camera.R;

/**
 * @ClassName SplashActivity
 * @Description 启动图
 **/
public class SplashActivity extends AppCompatActivity {
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ImageView imageView = findViewById(R.id.iv_splash);
        // centerCrop fills the view and trims the image edges when the aspect ratios differ.
        Glide.with(this).load(R.mipmap.splash_launch).centerCrop().into(imageView);

        // After 2 s the main screen opens, unless the splash is gone by then. finish() takes the
        // splash out of the back stack.
        mHandler.postDelayed(() -> {
            Intent intent = new Intent(SplashActivity.this, XMainActivity.class);
            startActivity(intent);
            finish();
        }, 2000);


    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
