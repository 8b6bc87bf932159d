/*
 * Fragment base class that puts a banner ad into the layout_admob_banner_ad container found in the
 * fragment's own view. The handler is built on the first resume that has a view. Each resume
 * reloads the banner, pauses follow the fragment's pauses, and the ad view is destroyed in
 * onDestroy.
 */
package com.prilaren.ad.admob.banner;

import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * 一个方便用于加载Banner广告的Fragment基类，加载推荐的布局文件为:<br/>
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
public class BannerAdFragmentV4 extends Fragment {

    private boolean bannerVisible = true;

    private BannerAdHandler bannerHandler;

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Only calls through; the container cannot be looked up yet because the view does not
        // exist.
        super.onCreate(savedInstanceState);
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        // Created lazily from the fragment's view, which holds the container.
        if(bannerVisible && bannerHandler == null && getView() != null){
            bannerHandler = new BannerAdHandler(getView());
        }
        // If getView() was null the handler stays null and nothing loads; creation is tried again
        // on the next resume.
        if(bannerHandler != null){
            bannerHandler.loadBanner();
        }
    }

    @CallSuper
    @Override
    public void onPause() {
        // Pauses the ad view before the fragment's own pause handling.
        if(bannerHandler != null){
            bannerHandler.pauseBanner();
        }
        super.onPause();
    }

    @CallSuper
    @Override
    public void onDestroy() {
        // Tied to onDestroy rather than onDestroyView, so the ad view lives as long as the
        // fragment instance.
        if(bannerHandler != null){
            bannerHandler.destroy();
        }
        super.onDestroy();
    }

}
