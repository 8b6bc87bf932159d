/*
 * Launch screen that exits early when it is not the task root or when App reports the native
 * library as not loaded. Otherwise it goes to MainActivity after a short delay, or first to
 * SplashGuideActivity, depending on PrivacyPolicyDialog.isWxBound.
 */
package com.prilaren.xefx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prilaren.xefx.App;
import com.prilaren.xefx.databinding.ActivitySplashBinding;
import com.prilaren.xefx.util.PrivacyPolicyDialog;
import com.prilaren.xefx.util.ToastUtil;

public class SplashActivity extends BaseActivity {

    private ActivitySplashBinding binding;

    @Override
    protected View inflateView() {
        binding = ActivitySplashBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 不是启动栈的根任务 结束当前任务
        if (!isTaskRoot()) {
            finish();
            return;
        }

        // Without the native flag the app stops here with a toast instead of reaching the main
        // screen.
        if (!App.nativeLoaded) {
            ToastUtil.show("This device is not supported by the app");
            finish();
            return;
        }

        boolean granted = PrivacyPolicyDialog.isWxBound();
        if (granted) {
            scheduleMain();
        } else {
            openGuide();
        }
    }

    private void openGuide() {
        startActivity(new Intent(this, SplashGuideActivity.class));
        finish();
    }

    private void scheduleMain() {
        // The 200 ms delay is posted on the splash view, so openMain has to check whether the
        // activity has already finished or been destroyed by the time it runs.
        binding.splashView.postDelayed(this::openMain, 200L);
    }

    private void openMain() {
        if (isDestroyed() || isFinishing()) return;

        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }
}
