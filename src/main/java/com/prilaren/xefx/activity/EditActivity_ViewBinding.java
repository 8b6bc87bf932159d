/*
 * Binds EditActivity's views from its inflated layout and clears them again. The constructor fills
 * eight view fields on the activity. It also attaches debounced click listeners that forward taps
 * on twelve controls to the activity's handler methods: back, done, play and nine navigation
 * items. unbind reverses this once, nulling the activity fields and detaching every listener so
 * the views stop referencing the activity. A second unbind call throws.
 */
package com.prilaren.xefx.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilaren.xefx.media.view.SimpleSurfaceView;
import com.ryzenrise.seffct.R;

public class EditActivity_ViewBinding implements Unbinder {
    /**
     * Held so unbind can clear the activity's fields; set to null by unbind, which is how a
     * repeated unbind is detected.
     */
    private EditActivity target;

    /**
     * These references exist only so unbind can remove the click listeners later. The nine
     * navigation views have no matching field on the activity.
     */
    private View backView;
    private View doneView;
    private View playView;
    private View stickerView;
    private View filterView;
    private View skyView;
    private View cameraFxView;
    private View textView;
    private View musicView;
    private View dispersionView;
    private View waterFlowView;
    private View effectView;

    /**
     * Every lookup searches under source and is required, so a missing id throws at once. The
     * quoted text names the field or method, for the error message.
     */
    public EditActivity_ViewBinding(final EditActivity target, View source) {
        this.target = target;

        View view;
        target.rootView = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'rootView'", RelativeLayout.class);
        target.videoPanel = Utils.findRequiredViewAsType(source, R.id.fl_video, "field 'videoPanel'", FrameLayout.class);
        target.videoSv = Utils.findRequiredViewAsType(source, R.id.sv_video, "field 'videoSv'", SimpleSurfaceView.class);
        target.bottomBarScv = Utils.findRequiredViewAsType(source, R.id.scv_bottom_bar, "field 'bottomBarScv'", HorizontalScrollView.class);
        // Lookup and cast are split because this one view both fills a field and receives a click
        // handler. castView throws if the view is not an ImageView.
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'backIv' and method 'clickBack'");
        target.backIv = Utils.castView(view, R.id.iv_back, "field 'backIv'", ImageView.class);
        backView = view;
        // The debouncing listener drops a repeat tap that arrives before the previous one has been
        // handled, so a fast double tap on back calls clickBack once. The debounce state is shared
        // by all such listeners.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_done, "field 'doneIv' and method 'clickDone'");
        target.doneIv = Utils.castView(view, R.id.iv_done, "field 'doneIv'", ImageView.class);
        doneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickDone();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_play, "field 'playIv' and method 'clickPlayBtn'");
        target.playIv = Utils.castView(view, R.id.iv_play, "field 'playIv'", ImageView.class);
        playView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickPlayBtn();
            }
        });
        target.overlayPanel = Utils.findRequiredViewAsType(source, R.id.fl_over_layer, "field 'overlayPanel'", FrameLayout.class);
        // Navigation items are bound for clicks only; the activity keeps no field for them, so
        // only stickerView and its siblings here keep them reachable.
        view = Utils.findRequiredView(source, R.id.rl_nav_sticker, "method 'clickSticker'");
        stickerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickSticker();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_nav_filter, "method 'showFilterPanel'");
        filterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showFilterPanel();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_nav_sky, "method 'showSkyPanel'");
        skyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showSkyPanel();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_nav_camera_fx, "method 'showCameraFxPanel'");
        cameraFxView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showCameraFxPanel();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_nav_text, "method 'clickText'");
        textView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickText();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_nav_music, "method 'clickMusic'");
        musicView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickMusic();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_nav_dispersion, "method 'clickDispersion'");
        dispersionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickDispersion();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_nav_water_flow, "method 'clickWater'");
        waterFlowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickWater();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_nav_effect, "method 'clickEffect'");
        effectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickEffect();
            }
        });
    }

    @Override
    public void unbind() {
        EditActivity target = this.target;
        // unbind may run once per binding; the null target left by the first call makes a second
        // one fail loudly instead of dereferencing nulls.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the remaining teardown, so even a partial unbind is treated
        // as done.
        this.target = null;

        target.rootView = null;
        target.videoPanel = null;
        target.videoSv = null;
        target.bottomBarScv = null;
        target.backIv = null;
        target.doneIv = null;
        target.playIv = null;
        target.overlayPanel = null;

        // Removing each listener drops the anonymous class that captured target; nulling only the
        // field would leave the view still holding the activity.
        backView.setOnClickListener(null);
        backView = null;
        doneView.setOnClickListener(null);
        doneView = null;
        playView.setOnClickListener(null);
        playView = null;
        stickerView.setOnClickListener(null);
        stickerView = null;
        filterView.setOnClickListener(null);
        filterView = null;
        skyView.setOnClickListener(null);
        skyView = null;
        cameraFxView.setOnClickListener(null);
        cameraFxView = null;
        textView.setOnClickListener(null);
        textView = null;
        musicView.setOnClickListener(null);
        musicView = null;
        dispersionView.setOnClickListener(null);
        dispersionView = null;
        waterFlowView.setOnClickListener(null);
        waterFlowView = null;
        effectView.setOnClickListener(null);
        effectView = null;
    }
}
