/*
 * FragmentActivity base class that runs the same banner lifecycle as the AppCompat version: create
 * the handler lazily on resume, load on every resume, pause on pause, destroy on destroy. It has
 * no visibility setter, so bannerVisible stays true and a handler is always made on the first
 * resume.
 */
package com.prilaren.ad.admob.banner;

import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.fragment.app.FragmentActivity;

/**
 * 一个方便用于加载Banner广告的FragmentActivity基类，加载推荐的布局文件为:<br/>
 *
 * <pre>
 * {@code
 * <FrameLayout
 *     android:layout_width="match_parent"
 *     android:layout_height="wrap_content">
 *     <RelativeLayout
 *          android:id="@id/layout_admob_banner_ad"
 *         android:layout_width="match_parent"
 *         android:layout_height="50dp"
 *         android:background="@color/adBannerLayoutBackgroundColor" />
 * </FrameLayout>
 * }
 * </pre>
 *
 */
public class BannerAdFragmentActivity extends FragmentActivity {

    private boolean bannerVisible = true;

    private BannerAdHandler bannerHandler;

    /**
     * Only calls through; subclasses must call setContentView before the first onResume so the
     * container can be found.
     */
    @CallSuper
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @CallSuper
    @Override
    protected void onResume() {
        super.onResume();
        // Only a handler built after the content view is set can locate the container.
        if(bannerVisible && bannerHandler == null){
            bannerHandler = new BannerAdHandler(this);
        }
        if(bannerHandler != null){
            bannerHandler.loadBanner();
        }
    }

    @CallSuper
    @Override
    protected void onPause() {
        // Pausing before super keeps the ad view from running while the activity is paused.
        if(bannerHandler != null){
            bannerHandler.pauseBanner();
        }
        super.onPause();
    }

    @CallSuper
    @Override
    protected void onDestroy() {
        // Detaches and destroys the ad view before the activity is torn down.
        if(bannerHandler != null){
            bannerHandler.destroy();
        }
        super.onDestroy();
    }

}
