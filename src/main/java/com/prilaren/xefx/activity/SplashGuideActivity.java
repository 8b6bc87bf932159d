/*
 * Shows the privacy grant dialog on creation; once its callback runs, opens MainActivity and
 * finishes itself.
 */
package com.prilaren.xefx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prilaren.xefx.databinding.ActivitySplashGuideBinding;
import com.prilaren.xefx.util.PrivacyPolicyDialog;

public class SplashGuideActivity extends BaseActivity {

    private ActivitySplashGuideBinding binding;

    @Override
    protected View inflateView() {
        binding = ActivitySplashGuideBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PrivacyPolicyDialog.showPrivacyGrant(this, this::onGuideFinished);
    }

    /**
     * The callback argument is ignored, so whatever it carries, the guide moves on to the main
     * screen.
     */
    private void onGuideFinished(Object grant) {
        openMain();
    }

    private void openMain() {
        startActivity(new Intent(SplashGuideActivity.this, MainActivity.class));
        finish();
    }
}
