/*
 * Presents newly added resources as pager pages, each holding an image or a muted video scaled
 * into a fixed box. A dot row, a title and a tip follow the selected page. bindData runs on every
 * onStart, so it rebuilds the dots, the viewed flags and a fresh adapter from resList each time
 * the dialog starts. setResList must therefore be called before show. When a video finishes on the
 * current page, the pager moves on while some page is still unviewed and the user is not touching
 * the dialog; otherwise the video plays again. Close and try both dismiss the dialog and report
 * the resource on the current page.
 */
package com.prilaren.xefx.dialog;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.bean.NewResConfig.NewPopRes;
import com.prilaren.xefx.bean.NewResConfig.ShowMediaType;
import com.prilaren.xefx.util.ScreenUtil;
import com.prilaren.xefx.util.cache.NewResManager;
import com.prilaren.xefx.util.glide.GlideLoader;
import com.prilaren.xefx.view.MutedVideoView;
import com.ryzenrise.seffct.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewResDialog extends BaseDialog {

    private ViewPager pager;
    private TextView tipView;
    private ActionListener listener;
    /**
     * Index i in this list matches pager page i and dot child i; the click handlers and page
     * selection all index into it by the pager position.
     */
    private List<NewPopRes> resList;
    /**
     * Filled in bindData before the adapter is built, because each PopPageItem reads these in its
     * constructor.
     */
    private int mediaMaxHeight;
    private int mediaWidth;
    private LinearLayout pointerContainer;
    /**
     * Becomes false only on an ACTION_UP event; while it is true, a finished video loops instead
     * of moving the pager on.
     */
    private boolean isTouching;
    /**
     * One flag per page, all false after each bindData; a page is marked only when it becomes
     * selected.
     */
    private boolean[] viewed;
    private TextView titleView;

    public NewResDialog(@NonNull Context context) {
        this(context, 0);
    }

    public NewResDialog(@NonNull Context context, int themeResId) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_new);
        initViews();
    }

    private void initViews() {
        titleView = findViewById(R.id.tv_title);
        tipView = findViewById(R.id.tv_tip);
        pointerContainer = findViewById(R.id.ll_pointer);
        pager = findViewById(R.id.vp_show);
        findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);
        findViewById(R.id.tv_done).setOnClickListener(this::onTryClick);
    }

    /**
     * Dismisses first, then reports the resource under the current pager page; a null or empty
     * list reports nothing.
     */
    private void onCloseClick(View view) {
        dismiss();
        if (null != resList && 0 != resList.size()) {
            NewPopRes newPopRes = resList.get(pager.getCurrentItem());
            if (null != listener) {
                listener.onClose(newPopRes);
            }

            if (newPopRes.resType != null) {
                // For example, a type name "filter" and a resource name "glow" give
                // "new_filter_glow_close".
                String format = String.format("new_%s_%s_close", newPopRes.resType.name, newPopRes.resName);
                AnalyticsHelper.logParamEvent(format,"1.9.0");
            }
        }
    }

    /**
     * Works like the close handler but calls onTry and logs an event ending in "_try".
     */
    private void onTryClick(View view) {
        dismiss();
        if (null != resList && 0 != resList.size()) {
            NewPopRes newPopRes = resList.get(pager.getCurrentItem());
            if (null != listener) {
                listener.onTry(newPopRes);
            }

            if (newPopRes.resType != null) {
                String format = String.format("new_%s_%s_try", newPopRes.resType.name, newPopRes.resName);
                AnalyticsHelper.logParamEvent(format,"1.9.0");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, so showing the dialog again rebuilds everything from the
        // current resList.
        bindData();
    }

    private void bindData() {
        // With no resources this returns before touching any view, so earlier views stay as they
        // were.
        if (null == resList || 0 == resList.size()) {
            return;
        }

        // Page 0's text is set here because onPageSelected is not called for the page the pager
        // first shows.
        titleView.setText(resList.get(0).getPopTitleByLanguage());
        if (!TextUtils.isEmpty(resList.get(0).getDisplayResNameByLanguage())) {
            tipView.setText(resList.get(0).getDisplayResNameByLanguage());
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }
        // Clears the dots so a rebind on a later start does not append a second set.
        pointerContainer.removeAllViews();
        for(int i = 0; i < resList.size(); i++){
            ImageView img= new ImageView(getContext());
            // Each dot is a 6dp square with an 8dp margin on each side, so two neighbouring dots
            // sit 16dp apart.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtil.dpToPx(6.0f), ScreenUtil.dpToPx(6.0f));
            params.leftMargin = ScreenUtil.dpToPx(8.0f);
            params.rightMargin = ScreenUtil.dpToPx(8.0f);
            img.setLayoutParams(params);
            img.setBackgroundResource(R.drawable.selector_new_pointer);
            pointerContainer.addView(img);
            // Only the first dot starts selected, to match page 0; onPageSelected moves the
            // selection later.
            if (i == 0) {
                img.setSelected(true);
            }
        }

        // The box is 250dp wide with height capped at 320dp; these must be set before setupPager
        // builds the pages.
        mediaWidth = ScreenUtil.dpToPx(250.0f);
        mediaMaxHeight = ScreenUtil.dpToPx(320.0f);
        // Page 0 stays unviewed until it is selected again, for example when auto-advance wraps
        // back to it.
        viewed = new boolean[resList.size()];
        setupPager();
    }

    private void setupPager() {
        // The pop event for page 0 is logged here because no page-selected callback fires for the
        // first page.
        if (null != resList && !resList.isEmpty() && resList.get(0).resType != null) {
            AnalyticsHelper.logParamEvent(String.format("new_%s_%s_pop", resList.get(0).resType.name, resList.get(0).resName), "1.9.0");
        }

        // The adapter builds every page, and starts loading its media, right away.
        final PopPagerAdapter adapter = new PopPagerAdapter(getContext(), resList);
        pager.setAdapter(adapter);
        pager.setOffscreenPageLimit(0);
        // Without this, each onStart would stack another listener on the same pager.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only the dot whose index equals the new position stays selected.
                for (int i = 0; i < pointerContainer.getChildCount(); i++) {
                    View child = pointerContainer.getChildAt(i);
                    if (child != null) {
                        child.setSelected(position == i);
                    }
                }
                if(!isAllViewed() && adapter.items != null){
                    markViewed(position);
                }
                // Restarts this page's video from the start; image pages have no video and are
                // left as they are.
                PopPagerAdapter.PopPageItem item = adapter.items.get(position);
                item.replay();
                NewPopRes res = resList.get(position);
                titleView.setText(res.getPopTitleByLanguage());
                if (!TextUtils.isEmpty(res.getDisplayResNameByLanguage())) {
                    tipView.setText(res.getDisplayResNameByLanguage());
                    tipView.setVisibility(View.VISIBLE);
                } else {
                    tipView.setVisibility(View.GONE);
                }

                if (res.resType != null) {
                    String format = String.format("new_%s_%s_pop", res.resType.name, res.resName);
                    AnalyticsHelper.logParamEvent(format,"1.9.0");
                    String play_format = String.format("new_%s_%s_play", res.resType, res.resName);
                    AnalyticsHelper.logParamEvent(play_format,"1.9.0");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Only the reference is stored; pages are built from it on the next onStart.
     */
    public NewResDialog setResList(List<NewPopRes> resList) {
        this.resList = resList;
        return this;
    }

    public NewResDialog setListener(ActionListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean isAllViewed() {
        // Before the first bindData there is no array, which counts as all viewed, so no
        // auto-advance can happen yet.
        if (viewed == null) {
            return true;
        }
        for (boolean b : viewed) {
            if (!b) {
                return false;
            }
        }
        return true;
    }

    public void markViewed(int position) {
        if (viewed == null) {
            return;
        }
        // Out-of-range positions are ignored rather than thrown.
        if (position < 0 || position >= viewed.length) {
            return;
        }
        viewed[position] = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch event other than ACTION_UP counts as touching, including ACTION_DOWN and
        // ACTION_MOVE.
        isTouching = ev.getAction() != MotionEvent.ACTION_UP;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Both callbacks receive the resource on the page shown at the moment of the click, after the
     * dialog is dismissed.
     */
    public interface ActionListener {
        void onTry(NewPopRes res);

        void onClose(NewPopRes res);
    }

    /**
     * Builds one PopPageItem per resource up front and reuses each item's root view as the page,
     * instead of creating views in instantiateItem.
     */
    private class PopPagerAdapter extends PagerAdapter {
        public List<PopPageItem> items;

        public PopPagerAdapter(Context context, List<NewPopRes> resList) {
            items = new ArrayList<>(resList.size());
            for (int i = 0; i < resList.size(); i++) {
                NewPopRes res = resList.get(i);
                items.add(new PopPageItem(context, res, i));
            }
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @NonNull
        @Override
        
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The root is added only when it has no parent, since adding a view that already has a
            // parent throws IllegalStateException.
            if (null != items.get(position).root && null == items.get(position).root.getParent()) {
                container.addView(items.get(position).root, 0);
            }
            // The root itself is the page key; isViewFromObject matches it by identity.
            return items.get(position).root;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position,@NonNull  Object object) {
            // Releases the video before the root is detached; the root is kept in items and can be
            // added again later.
            items.get(position).releaseVideo();
            container.removeView(items.get(position).root);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        public class PopPageItem {
            public FrameLayout root;
            private MutedVideoView videoView;
            private FrameLayout mediaContainer;

            /**
             * Sizes the media box from the resource's width-to-height ratio. At a ratio of 1.0 the
             * box is 250×250 in dp terms. At 0.5 the height would be 500, which is over the 320
             * cap, so the height becomes 320 and the width 160.
             */
            public PopPageItem(Context context, NewPopRes res, int position) {
                root = new FrameLayout(context);
                ViewPager.LayoutParams params = new ViewPager.LayoutParams();
                root.setLayoutParams(params);
                // 处理可用展示区域
                int width = mediaWidth;
                int height = (int) (width * 1f / res.showMediaRatio);
                if (height > mediaMaxHeight) {
                    height = mediaMaxHeight;
                    width = (int) (height * res.showMediaRatio);
                }
                // The media box is centred inside the page root, which fills the pager.
                mediaContainer = new FrameLayout(context);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                layoutParams.gravity = Gravity.CENTER;
                mediaContainer.setLayoutParams(layoutParams);
                root.addView(mediaContainer);

                // 加载显示素材
                loadMedia(context, res, position);
            }

            private void loadMedia(Context context, NewPopRes res, int position) {
                // If the file is missing, the box stays empty. Types other than IMAGE and VIDEO
                // also add no view.
                File resFile = NewResManager.getPopResFile(res);
                if (null == resFile || !resFile.exists()) {
                    return;
                }
                String path = resFile.getPath();

                if (res.showMediaType == ShowMediaType.IMAGE) {
                    ImageView mediaView = new ImageView(context);
                    // Fills the box and crops the overflow, so the image keeps its aspect ratio.
                    mediaView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mediaView.setLayoutParams(new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    mediaContainer.addView(mediaView);
                    GlideLoader.load(path).into(mediaView);
                } else if (res.showMediaType == ShowMediaType.VIDEO) {
                    // videoView is set only here, so for image pages replay and releaseVideo do
                    // nothing.
                    videoView = new MutedVideoView(context);
                    videoView.setLayoutParams(new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    videoView.setVideoPath(path);
                    // The page position is captured so the callbacks can compare it with the
                    // pager's current item.
                    videoView.setOnPreparedListener(mp -> onVideoPrepared(position, res, mp));
                    videoView.setOnCompletionListener(mp -> onVideoCompletion(position, res, mp));
                    // 错误或异常进行捕获
                    videoView.setOnErrorListener((mp, what, extra) -> onVideoError(mp, what, extra));
                    mediaContainer.addView(videoView);
                }
            }

            private void onVideoPrepared(int position, NewPopRes res, MediaPlayer mp) {
                try {
                    // The video fills the box and is cropped, like the image pages.
                    mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                    // 视频可能是异步加载，若加载过慢且之后页面已经发生变化的话，就不进行播放了
                    if (pager.getCurrentItem() == position) {
                        videoView.start();

                        String play_format = String.format("new_%s_%s_play", res.resType, res.resName);
                        AnalyticsHelper.logParamEvent(play_format,"1.9.0");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * With three pages and no touching: page 0 finishes and the pager moves to 1, which is
             * marked viewed; 1 moves to 2; 2 wraps to 0, which is marked. All pages are now
             * viewed, so later completions loop the same video.
             */
            private void onVideoCompletion(int position, NewPopRes res, MediaPlayer mp) {
                PagerAdapter adapter = pager.getAdapter();
                if (adapter == null) {
                    return;
                }
                if (!isTouching && !isAllViewed() && pager.getCurrentItem() == position) {
                    // On the last page, the next page index is 0.
                    pager.setCurrentItem((position + 1) < adapter.getCount() ? (position + 1) : 0);
                } else {
                    try {
                        // This branch covers touching, all pages viewed, or a page that is no
                        // longer current, and plays the video again from its end position.
                        videoView.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String play_format = String.format("new_%s_%s_play", res.resType, res.resName);
                    AnalyticsHelper.logParamEvent(play_format,"1.9.0");
                }
            }

            private boolean onVideoError(MediaPlayer mp, int what, int extra) {
                // Reports every error as handled and does nothing else.
                return true;
            }

            public void replay() {
                if (videoView != null) {
                    try {
                        // Seeks to 0 first, so a page the user returns to starts from the
                        // beginning.
                        videoView.seekTo(0);
                        videoView.start();
                    } catch (IllegalStateException e) {
                        // An IllegalStateException from the player is only logged.
                        e.printStackTrace();
                    }
                }
            }

            /**
             * Called when the pager destroys the page, so a page out of range holds no player.
             */
            public void releaseVideo() {
                if (videoView != null) {
                    try {
                        videoView.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
