package com.prilaren.xefx.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

/**
 * Base of the app's screens. A subclass returns its content view from createContentView() or
 * from inflateView(); with neither (null) it sets its content itself.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The content view; its @BindView/@OnClick members are bound here by ButterKnife.
     */
    protected View createContentView() {
        return null;
    }

    /**
     * The content view of the screens that bind their own views (SettingActivity calls
     * ButterKnife.bind itself), so it is not bound here.
     */
    protected View inflateView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = createContentView();
        if (view != null) {
            setContentView(view);
            // Not unbound on destroy: subclasses still use their views while releasing.
            ButterKnife.bind(this);
            return;
        }
        view = inflateView();
        if (view != null) {
            setContentView(view);
        }
    }

    /**
     * True once the screen is closing or gone; callbacks arriving later should do nothing. The
     * screens and their panels ask this under the other names below.
     */
    public boolean isFinishingOrDestroyed() {
        return isFinishing() || isDestroyed();
    }

    public boolean isDestroyedOrFinishing() {
        return isFinishingOrDestroyed();
    }

    public boolean isActivityDestroyed() {
        return isFinishingOrDestroyed();
    }
}
