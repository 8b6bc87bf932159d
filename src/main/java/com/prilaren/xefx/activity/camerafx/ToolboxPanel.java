/*
 * Builds and drives a vertical list of tool cards, each showing an icon, a name, an optional "new"
 * tag and a looping preview video. The first setVisible call creates the views from the toolbox
 * config, with one ToolItemHolder per tool. Tapping a card stores it in selectedTool, opens the
 * editor through MainActivity and logs an analytics event. The scroll listener keeps scrollY
 * current, and each holder uses it to decide whether its row may play, pausing otherwise.
 * showItems, pauseAll and stopAll do nothing until setVisible has run once, because scrollView is
 * only assigned during initialization.
 */
package com.prilaren.xefx.activity.camerafx;

import android.content.pm.ApplicationInfo;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.request.RequestOptions;
import com.prilaren.texteditassist.common.storage.SettingsStore;
import com.prilaren.xefx.activity.MainActivity;
import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.bean.ToolType;
import com.prilaren.xefx.bean.ToolboxBean;
import com.prilaren.xefx.util.ScreenUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.cache.ToolboxConfigUtil;
import com.prilaren.xefx.util.glide.GlideLoader;
import com.prilaren.xefx.view.MutedVideoView;
import com.prilaren.xefx.view.VScrollView;
import com.ryzenrise.seffct.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ToolboxPanel {

    private MainActivity activity;

    public ToolboxBean selectedTool;
    private OnToolSelectListener selectListener;
    private VScrollView scrollView;
    private LinearLayout toolContainer;

    /**
     * Created on the first addItem call and stays null when the config has no tools, so every loop
     * over it checks for null first.
     */
    private List<ToolItemHolder> holders;

    private Rect hitRect = new Rect();
    /**
     * Last vertical offset reported by the scroll listener; playIfVisible reads it to work out
     * which rows are on screen.
     */
    private int scrollY = 0;


    /**
     * Number of configured tools; playIfVisible multiplies it by itemHeight to get the full
     * content height when checking whether the list is scrolled to its bottom.
     */
    private int toolCount = 0;

    public ToolboxPanel(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs only once, because a non-null scrollView marks the panel as built. It creates one card
     * per tool in config order and passes the running index as the card's position. The scroll
     * reset is deferred with post so it runs after the new children are laid out. The selection
     * and scroll listeners are wired last.
     */
    private void ensureInitialized() {
        if (scrollView != null) {
            return;
        }
        scrollView = activity.findViewById(R.id.sv_toolbox);
        toolContainer = activity.findViewById(R.id.ll_toolbox);

        scrollView.setSpeed(0.4f);
        scrollView.getHitRect(hitRect);

        int i = 0;
        List<ToolboxBean> data = ToolboxConfigUtil.getToolboxes();
        //创建item
        for (ToolboxBean tool : data) {
            addItem(i++, tool);
        }
        //保存总数
        toolCount = data.size();

        scrollView.post(this::resetScroll);

        bindSelectListener();
        bindScrollListener();
    }

    private void resetScroll() {
        scrollView.scrollTo(0, 0);
    }

    /**
     * The view is inflated with attachToRoot false and then added explicitly. layoutItem runs
     * before bind so that itemHeight is already non-zero, which playIfVisible requires, before the
     * video path is set.
     */
    private void addItem(int position, ToolboxBean tool) {
        //创建itemView
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_toolbox, toolContainer, false);
        toolContainer.addView(itemView);
        //创建Holder
        ToolItemHolder holder = new ToolItemHolder(itemView);
        holder.layoutItem();
        holder.bind(position, tool);
        //保存Holder
        if (holders == null) {
            holders = new ArrayList<>(6);
        }
        holders.add(holder);
    }


    /**
     * 设置可见
     *
     * @param visible
     */
    public void setVisible(boolean visible) {
        ensureInitialized();
        // INVISIBLE keeps the scroll view in layout, so the height playIfVisible reads stays
        // available while the panel is hidden.
        scrollView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void bindScrollListener() {
        scrollView.setScrollListener(new VScrollView.ScrollListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                ToolboxPanel.this.scrollY = t;
            }

            @Override
            public void onOverScrolled(int l, int t, boolean clampedY) {
                // Playback is re-evaluated only on over-scroll callbacks; onScrollChanged just
                // stores the offset.
                List<ToolItemHolder> itemHolders = holders;
                if (itemHolders != null) {
                    for (ToolItemHolder holder : itemHolders) {
                        holder.playIfVisible();
                    }
                }
            }

            @Override
            public void onScrollStopped() {

            }
        });
    }

    /**
     * 绑定工具选择监听器
     */
    private void bindSelectListener() {
        // Assigned after all cards exist. Each card's click handler reads selectListener at tap
        // time, so a tap does nothing only while this is still null.
        selectListener = this::onToolSelected;

    }

    /**
     * 工具被选中
     *
     * @param tool
     */
    private void onToolSelected(ToolboxBean tool) {
        selectedTool = tool;
        // The tool is recorded before the editor opens, and the event name is built from the tool
        // type's name.
        activity.openEditor(null, tool);
        AnalyticsHelper.logParamEvent("tool_" + tool.type.name, "1.7.0");
    }

    /**
     * 显示项目
     */
    public void showItems() {
        // Before initialization there are no holders, so this returns at once. Otherwise it shows
        // every placeholder again, reloading a thumbnail where none was cached, and lets each
        // holder decide whether to resume.
        if (scrollView == null) {
            return;
        }
        List<ToolItemHolder> itemHolders = holders;
        if (itemHolders != null) {
            for (int i = 0; i < itemHolders.size(); i++) {
                ToolItemHolder holder = itemHolders.get(i);
                holder.setIconVisible(true);
                holder.playIfVisible();
            }
        }
    }

    /**
     * Pauses every preview; holders whose video is not playing return early inside pauseVideo.
     */
    public void pauseAll() {
        if (scrollView == null) {
            return;
        }
        List<ToolItemHolder> holders = this.holders;
        if (holders != null) {
            for (ToolItemHolder holder : holders) {
                holder.pauseVideo();
            }
        }
    }

    /**
     * Releases every holder's player and clears playing, so a pending onPlayEnded will not hide
     * the placeholder.
     */
    public void stopAll() {
        if (scrollView == null) {
            return;
        }
        List<ToolItemHolder> itemHolders = holders;
        if (itemHolders != null) {
            for (ToolItemHolder holder : itemHolders) {
                // releaseVideo also covers holders whose player never reached onPrepared.
                holder.releaseVideo();
            }
        }
    }


    /* ╔═════════════╦══════════════════════════════════════════╗
     * ║ 类          ║ ToolItemHolder
     * ╟─────────────╨──────────────────────────────────────────╗
     * ║ 功能: 具体工具的持有集合
     * ╚════════════════════════════════════════════════════════╝
     */
    class ToolItemHolder {
        private View itemView;
        private View newTag;
        private MutedVideoView videoView;
        private ImageView iconView;
        private TextView nameView;
        private ImageView placeholder;

        /**
         * True when the cached video existed at bind time and its frame was requested into the
         * placeholder. While it is false, each setIconVisible(true) retries the thumbnail load.
         */
        private boolean iconReady = false;
        /**
         * Index in the tool list, -1 until bind; playIfVisible does nothing while it is negative.
         */
        private int position = -1;

        /**
         * prepared is set by onPrepared, and playVideo refuses to start without it. playing is
         * true from start until pause or release, and onPlayEnded checks it. firstPlay selects the
         * longer delay on the first start only.
         */
        private boolean prepared = false;
        private boolean playing = false;
        private boolean firstPlay = true;

        /**
         * Row pitch in pixels, the card height plus the bottom margin, set by layoutItem; the
         * visibility math treats every row as exactly this tall.
         */
        private int itemHeight;
        private final int sidePadding = ScreenUtil.dpToPx(30.0F);
        private final int bottomMargin = ScreenUtil.dpToPx(10.0F);

        private ToolboxBean tool;
        /**
         * Starts true and is re-read from preferences on each bind of a DISPERSION tool while it
         * is still true; once false it stays false for this holder.
         */
        private boolean showNewTag = true;

        public ToolItemHolder(View itemView) {
            this.itemView = itemView;
            newTag = itemView.findViewById(R.id.tag_new);
            videoView = itemView.findViewById(R.id.view_video);
            iconView = itemView.findViewById(R.id.iv_icon);
            nameView = itemView.findViewById(R.id.tv_name);
            placeholder = itemView.findViewById(R.id.iv_placeholder);
        }

        //布局
        public void layoutItem() {
            // The card is the screen width minus 30dp, centred, with its height fixed by the
            // ratio. For example, a 1080px screen at 3x density gives width 990, height
            // (int)(990/2.4642856) = 401 and leftMargin 45. With a 30px bottom margin, itemHeight
            // is 431.
            int width = ScreenUtil.getScreenWidth() - sidePadding;

            final float ratio = 2.4642856F;
            int height = (int) (width / ratio);

            LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(width, height);
            vlp.leftMargin = (int) ((ScreenUtil.getScreenWidth() - width) / 2.0f);
            vlp.bottomMargin = bottomMargin;

            itemView.setLayoutParams(vlp);

            itemHeight = height + bottomMargin;
        }

        //绑定
        public void bind(int position, ToolboxBean tool) {
            this.position = position;

            this.tool = tool;
            ApplicationInfo applicationInfo = itemView.getContext().getApplicationInfo();
            // Resolves the drawable at run time by the name in tool.icon; getIdentifier returns 0
            // when no drawable has that name.
            int resId = itemView.getContext().getResources().getIdentifier(tool.icon, "drawable",
                    applicationInfo.packageName);
            iconView.setImageResource(resId);
            nameView.setText(tool.getNameByLanguage());

            if (tool.type == ToolType.DISPERSION) {
                if (showNewTag) {
                    showNewTag = SettingsStore.getInstance().getPrefs().getBoolean("key_dispersion_tag_new", true);
                }
                newTag.setVisibility(showNewTag ? View.VISIBLE : View.GONE);
            } else {
                newTag.setVisibility(View.GONE);
            }

            // The preview comes from the local cache when the file exists, otherwise from the
            // remote URL for the same video name. The placeholder is shown either way and covers
            // the video until playback has started.
            File videoFile = ToolboxConfigUtil.getVideoFile(tool.video);
            boolean cacheExists = videoFile.exists();
            iconReady = cacheExists;
            if (cacheExists) {
                loadThumbnail(videoFile);
            } else {
                placeholder.setImageResource(R.drawable.home_video_default_image);
            }
            placeholder.setVisibility(View.VISIBLE);
            String path = videoFile.exists() ? videoFile.getPath() : ToolboxConfigUtil.getVideoUrl(tool.video);
            videoView.setVideoPath(path);
            videoView.setOnErrorListener((mp, what, extra) -> onError(mp, what, extra));
            videoView.setOnPreparedListener(this::onPrepared);

            itemView.setOnClickListener(v -> onClick(tool, v));
        }

        private void onPrepared(MediaPlayer mp) {
            // Looping lets the preview repeat without a completion handler. Setting prepared
            // unblocks playVideo, and playIfVisible starts the video now if the row is in view.
            mp.setLooping(true);

            prepared = true;
            playIfVisible();
        }

        private void onClick(ToolboxBean tool, View v) {
            if (selectListener != null) {
                selectListener.onSelect(tool);
            }
        }

        /**
         * Returning true tells the player the error was handled, so failures stay silent and the
         * card keeps its placeholder.
         */
        private boolean onError(MediaPlayer player, int errCode, int extra) {
            return true;
        }

        /**
         * 加载缩略图
         */
        private void loadThumbnail(File videoFile) {
            // Nothing is loaded when the video is not cached, so the placeholder keeps whatever
            // image it already has.
            if (!videoFile.exists()) {
                return;
            }
            // Glide decodes one frame of the local video at the tool's frame time and shows it in
            // the placeholder.
            RequestOptions options = RequestOptions.frameOf(tool.getFrameTime())
                    .set(VideoDecoder.FRAME_OPTION, Integer.valueOf(3))
                    ;
            GlideLoader.load(videoFile.getPath())
                    .apply(options)
                    .into(placeholder);
        }

        /*
         * 播放当前可见的项目
         */
        public void playIfVisible() {
            // Rows are treated as equal slots of itemHeight. If the viewport bottom (height +
            // scrollY) is within 10% of a row of the total height, the last two rows play. For
            // example, 6 rows of 400px total 2400; a 1200px view at scrollY 1180 reaches 2380, and
            // 20 < 40, so positions 4 and 5 play. Otherwise i is the first row whose top is at or
            // below scrollY, found by ceiling division, and rows i and i+1 play; at scrollY 500, i
            // = 899/400 = 2, so rows 2 and 3. All other rows pause.
            if (position < 0 || itemHeight == 0) {
                return;
            }
            int i;
            int y = scrollView.getHeight() + scrollY;
            int height = toolCount * itemHeight;
            if (Math.abs(y - height) < itemHeight * .1f) {
                //底部reach
                if (position >= toolCount - 2) {
                    //如果 i 在尾部 左右两个内
                    playVideo();
                } else {
                    pauseVideo();
                }
                return;
            } else {
                i = (scrollY + itemHeight - 1) / itemHeight;
                if (position >= i && position < i + 2) {
                    //如果i在中部
                    playVideo();
                    return;
                }
            }
            pauseVideo();
        }

        public void playVideo() {
            // Does nothing before prepared or while already playing, so repeated visibility checks
            // never restart a running preview.
            if (!prepared || videoView == null || videoView.isPlaying()) {
                return;
            }
            try {
                // Rewinding makes a resumed preview start again from its first frame rather than
                // continue where it paused.
                videoView.seekTo(0);
                videoView.start();
                playing = true;
                // The delay keeps the placeholder over the video until frames are showing: 300ms
                // on the first start, 100ms after that.
                ThreadUtil.postDelayed(this::onPlayEnded, firstPlay ? 300 : 100);
                firstPlay = false;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Runs after the posted delay. Checking playing keeps the placeholder if the row was
         * paused or released during the wait.
         */
        private void onPlayEnded() {
            if (playing) {
                setIconVisible(false);
            }
        }

        public void pauseVideo() {
            // Acts only on a playing view. The placeholder is shown before pausing so the paused
            // frame stays covered.
            if (videoView == null || !videoView.isPlaying()) {
                return;
            }
            try {
                playing = false;
                setIconVisible(true);
                videoView.pause();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public void releaseVideo() {
            if (videoView == null) {
                return;
            }
            try {
                // Clearing playing first stops a pending onPlayEnded from hiding the placeholder.
                playing = false;
                videoView.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public void setIconVisible(boolean visible) {
            if (placeholder == null) {
                return;
            }
            // Retries the thumbnail only when it was not loaded at bind; loadThumbnail still
            // returns early while the file is missing. INVISIBLE keeps the placeholder's layout
            // space.
            if (visible && !iconReady && tool != null) {
                loadThumbnail(ToolboxConfigUtil.getVideoFile(tool.video));
            }
            placeholder.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

    }


    /* ╔═════════════╦══════════════════════════════════════════╗
     * ║ 接口        ║ OnToolSelectListener
     * ╟─────────────╨──────────────────────────────────────────╗
     * ║ 功能: 工具的选择监听
     * ╚════════════════════════════════════════════════════════╝
     */
    public interface OnToolSelectListener {
        void onSelect(ToolboxBean tool);
    }

}
