/*
 * Base activity for banner screens: it binds views with ButterKnife and releases AdManager
 * resources as the screen goes away. Subclasses must call bindViews for the unbinder to exist.
 * onPause releases early when finishing, and onDestroy releases again.
 */
package com.prilaren.xefx.activity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.ad.AdManager;
import com.prilaren.ad.admob.banner.BannerAdActivity;

public class BaseAdActivity extends BannerAdActivity implements Refreshable {

    private Unbinder unbinder;

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void bindViews() {
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            AdManager.getInstance().release();
            destroyBanner();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
        AdManager.getInstance().release();
    }

    @Override
    public void refresh() {
        // Re-runs the resume logic by calling onResume directly.
        onResume();
    }

    public boolean isFinishingOrDestroyed() {
        return isDestroyed() || isFinishing();
    }
}
