/*
 * Base activity that shows an AdMob banner inside the layout's layout_admob_banner_ad container.
 * The banner handler is created on the first resume, after the subclass has set its content view.
 * Every resume then resumes and reloads the banner, and each pause pauses it. Destroying the
 * activity releases the ad view.
 */
package com.prilaren.ad.admob.banner;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.appcompat.app.AppCompatActivity;

/**
 * 一个方便用于加载Banner广告的Activity基类，加载推荐的布局文件为:<br/>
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
public class BannerAdActivity extends AppCompatActivity {

    private boolean bannerVisible = true;

    private BannerAdHandler bannerHandler;

    /**
     * Passing false hides an existing ad view and stops a handler from being created later;
     * passing true does not reshow an ad view that was hidden.
     */
    public void setBannerVisible(boolean visible){
        bannerVisible = visible;

        if(!bannerVisible){
            setBannerVisibility(View.GONE);
        }
    }

    protected void setBannerVisibility(int visibility) {
        if(bannerHandler != null){
            bannerHandler.setAdVisibility(visibility);
        }
    }

    @CallSuper
    @Override
    protected void onResume() {
        super.onResume();
        // Creating the handler here rather than in onCreate lets findViewById see the subclass's
        // content view.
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
        if(bannerHandler != null){
            bannerHandler.pauseBanner();
        }

        super.onPause();
    }

    /**
     * The handler itself is kept, so the next resume's loadBanner builds a new ad view in the same
     * container.
     */
    protected void destroyBanner(){

        if(bannerHandler != null){
            bannerHandler.destroy();
        }

    }

    @CallSuper
    @Override
    protected void onDestroy() {
        // Releases the ad view before the activity's own teardown.
        if(bannerHandler != null){
            bannerHandler.destroy();
        }

        super.onDestroy();
    }
}
