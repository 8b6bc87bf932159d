/*
 * Shows animation items grouped into pages and returns the one the user picks to the caller. A
 * horizontal group strip and a ViewPager with one grid fragment per group share the same group
 * list and are kept on the same index. Data loading starts only after status-bar setup. A
 * background load then hands off to initView on the main thread, which reads the starting page,
 * scroll position and count limits from the launching intent. Picking an item checks those limits,
 * downloads missing fonts and then sequence frames behind a progress dialog, and returns extras in
 * the same keys initView reads. Fragments read activity fields directly, so category must be set
 * before any page builds its view.
 */
package com.prilaren.textedit.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.notch.compat.StatusBarUtils;
import com.notch.compat.model.StatusBarInfo;
import com.notch.compat.model.StatusBarMode;
import com.notch.compat.callback.StatusBarCallback;
import com.prilaren.textedit.R;
import com.prilaren.textedit.R2;
import com.prilaren.textedit.common.adapter.HTBaseAdapter;
import com.prilaren.textedit.common.dialog.HTCircleProgressDialog;
import com.prilaren.textedit.databinding.HtActivityTextAnimSelectorBinding;
import com.prilaren.textedit.font.HTTextFontHelper;
import com.prilaren.textedit.font.HTTextFontItem;
import com.prilaren.textedit.manager.Analytics;
import com.prilaren.textedit.manager.NewItemManager;
import com.prilaren.textedit.manager.SeqFrameLoader;
import com.prilaren.textedit.manager.TextAnimManager;
import com.prilaren.textedit.manager.bean.HTTextAnimCategory;
import com.prilaren.textedit.manager.bean.HTTextAnimGroup;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.texteditassist.bitmap.DisplayUtils;
import com.prilaren.texteditassist.bitmap.ScrollUtils;
import com.prilaren.texteditassist.bitmap.ToastUtils;
import com.prilaren.texteditassist.bitmap.UiThreads;
import com.prilaren.texteditassist.billing.BillingManager;
import com.prilaren.texteditassist.common.HTBaseEvent;
import com.prilaren.utils.LogUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import prilaren.com.pack.timer.FrameAnimator;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Page playback follows the visible page: a page change stops the old page's visible items and
 * plays the new one's, and onPause resets the shared FrameAnimator.
 */
public class HTTextAnimSelectorActivity extends AppCompatActivity {
    /**
     * Created in onCreate, before ButterKnife binds topBar and backBtn from the same content view.
     */
    HtActivityTextAnimSelectorBinding binding;
    //分类列表
    private HTTextAnimGroupAdapter groupAdapter;
    //当前分类
    private HTTextAnimCategory category;
    //当前选中分类index
    private int currentGroupIndex;
    //当前选中动画item
    private HTTextAnimItem selectedAnimItem;
    //视图初始化/第一次适配
    private boolean initialized = false;
    //vip滚动条
    boolean vipBannerVisible = true;
    /**
     * Grid position to scroll to on the opening page, read from the intent and used only by
     * setupRecycler for that page.
     */
    private int selectPosition = 0;
    /**
     * Pixel offset passed with selectPosition to scrollToPositionWithOffset, so the opening page
     * can come back to an earlier scroll state.
     */
    private int scrollOffset = 0;
    @BindView(R2.id.top_bar)
    RelativeLayout topBar;
    @BindView(R2.id.back_btn)
    ImageView backBtn;
    private ViewPagerAdapter pagerAdapter;
    /**
     * Allocated by initPageArrays with one slot per item across all groups, zero-filled.
     */
    private int[] selectPositions;
    private long[] sendTimes;
    //记录当前页面
    private int currentPage;
    //记录动画个数
    private int animCount;
    /**
     * Number of already added animations that have sequence frames; item selection compares it
     * against a cap of 2.
     */
    private int specialAnimCount;
    //记录入口
    private int enterFromType;
    //记录viewPager控件的动画个数
    private int[] animCounts;

    /**
     * On Android O and above, initData waits for the status-bar callback, so the cutout margin is
     * set before any view is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = HtActivityTextAnimSelectorBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ButterKnife.bind(this);
        // Below O there is no cutout handling, so loading starts at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            initData();
        } else {
            StatusBarUtils.applyStatusBar(this, StatusBarMode.FULL_SCREEN, new StatusBarCallback() {
                @Override
                public void onResult(StatusBarInfo info) {
                    // The cutout height becomes the top bar's top margin, which pushes the bar
                    // below the notch.
                    if (info.hasCutout()) {
                        int height = info.getCutoutHeight();
                        if (height > 0) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
                            params.topMargin = height;
                            topBar.setLayoutParams(params);
                        }
                    }

                    initData();
                }
            });
        }
    }


    /**
     * Runs on every return to this screen, including the first resume, when category is still null
     * and the pager has no adapter.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Clears the per-item hasSendFirebaseSelectPage flags on the current page so those items
        // can log again after the user comes back.
        List<HTTextAnimItem> currentList = null;
        if (category != null)
            currentList = category.items.get(binding.viewPager.getCurrentItem()).getAnimItemList();
        try {
            if (currentList != null) {
                for (int i = 0; i < currentList.size(); i++)
                    currentList.get(i).hasSendFirebaseSelectPage = false;
            }
        } catch (Exception e1) {
            LogUtils.log("HTTextAnimSelectorActiv", "onResume: " + e1);
        }
        // Every page's list is redrawn, since favorites or purchase state may have changed while
        // away.
        if (binding.viewPager.getAdapter() != null) {
            List<ViewPagerFragment> fragments = ((ViewPagerAdapter) binding.viewPager.getAdapter()).fragments;
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i).listAdapter != null) {
                    fragments.get(i).listAdapter.notifyDataSetChanged();
                }
            }
            //返回时 停止当前的播放
            if (fragments.get(currentPage) != null) {
                fragments.get(currentPage).stopVisibleItems();
            }
        }


        if (groupAdapter != null) {
            groupAdapter.refresh();
        }
        // Pro users never see the VIP banner.
        if (BillingManager.getInstance().isPro()) {
            binding.proLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Stops the shared frame animator so nothing keeps playing while the screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        FrameAnimator.getInstance().reset();
    }

    /**
     * Manager data loads off the main thread; loadManagerData's listener hands control back to the
     * main thread for initView.
     */
    private void initData() {
        UiThreads.runOnBackground(this::loadManagerData);
    }

    private void loadManagerData() {
        // initView runs whatever the success flag is, so it depends on getCategories having at
        // least one category after the load.
        TextAnimManager.getInstance().loadData(new TextAnimManager.LoadListener() {
            @Override
            public void onLoaded(boolean success) {
                UiThreads.runOnMain(this::onDataReady);
            }

            private void onDataReady() {
                initView();
            }
        });

    }

    /**
     * The activity may have closed while data loaded in the background, so view setup is skipped
     * then.
     */
    private void initView() {
        if (isFinishing() || isDestroyed()) {
            LogUtils.log("HTTextAnimSelectorActiv", "initView: " + isFinishing() + "/" + isDestroyed());
            return;
        }
        // setupGroupList assigns category, which the reads below and every fragment's onCreateView
        // rely on.
        setupGroupList();
        // The incoming group index is the pager page to open. A value that lands past the last
        // group makes category.items.get below throw.
        currentGroupIndex = getIntent().getIntExtra("groupIndex", 0);
        // Sets the field that setupRecycler reads; the local selectPosition declared below is a
        // separate variable for the chosen item.
        selectPosition = getIntent().getIntExtra("selectPosition", 0);
        scrollOffset = getIntent().getIntExtra("scrollOffset", 0);
        specialAnimCount = getIntent().getIntExtra("specialAnimCount", 0);
        animCount = getIntent().getIntExtra("animCount", 0);
        enterFromType = getIntent().getIntExtra("enterFromType", 0);
        HTTextAnimGroup currentGroup = category.items.get(currentGroupIndex);
        groupAdapter.setSelectedPosition(currentGroupIndex);
        // Posting waits until the strip has been laid out, so the scroll has item positions to
        // work with.
        binding.groupList.post(this::scrollToGroup);
        // The pager must have its adapter before setCurrentItem can move to the opening page.
        setupViewPager();
        binding.viewPager.setCurrentItem(currentGroupIndex);
        int animId = getIntent().getIntExtra("animId", 0);
        int selectPosition = 0;

        List<HTTextAnimItem> currentList = currentGroup.getAnimItemList();
        // Finds the index of the item whose id matches animId; the last match wins, and with no
        // match the index stays 0, so the first item is chosen.
        for (int i = 0; i < currentList.size(); i++) {
            if (currentList.get(i).id == animId)
                selectPosition = i;
        }
        // An empty group leaves selectedAnimItem null, and downloadAndApply then returns without
        // doing anything.
        if (currentList != null && !currentList.isEmpty())
            selectedAnimItem = currentList.get(selectPosition);
        //初始化各页的数组
        initPageArrays();
        // Recorded last, as the page whose items onResume and the page listener stop.
        currentPage = currentGroupIndex;
        initialized = true;
    }

    private void scrollToGroup() {
        ScrollUtils.scrollTo(binding.groupList, currentGroupIndex, false);
    }

    /**
     * A tap on a group logs one analytics event per group for the activity's lifetime through
     * hasSendFirebase, marks the group viewed, and moves both the strip and the pager with
     * animation.
     */
    private void setupGroupList() {
        groupAdapter = new HTTextAnimGroupAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.groupList.setLayoutManager(layoutManager);
        binding.groupList.setHasFixedSize(true);
        binding.groupList.setAdapter(groupAdapter);

        groupAdapter.setOnSelectListener(new HTBaseAdapter.OnSelectListener<HTTextAnimGroup>() {
            @Override
            public void onSelect(int position, HTTextAnimGroup animGroup) {
                onGroupSelected(position, animGroup);
            }

            private void onGroupSelected(int position, HTTextAnimGroup group) {
                if (!group.hasSendFirebase) {
                    Analytics.logEvent("资源转化", "二级分类_动画_更换页点击_" + group.title);
                    group.hasSendFirebase = true;
                }
                NewItemManager.getInstance().markGroupViewed(group);
                ScrollUtils.scrollTo(binding.groupList, position, true);
                binding.viewPager.setCurrentItem(position, true);
            }
        });

        // Only the first category is shown; its items list backs both the strip and the pager, so
        // strip index and page index always name the same group.
        category = (HTTextAnimCategory) TextAnimManager.getInstance().getCategories().get(0);
        groupAdapter.setData(category.items);
        groupAdapter.refresh();
    }

    /**
     * One fragment per group is built up front, and the opening page starts playing 50 ms later,
     * after its fragment has had time to create its grid.
     */
    private void setupViewPager() {
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), category);
        binding.viewPager.setAdapter(pagerAdapter);
        binding.viewPager.postDelayed(this::playCurrentPage, 50L);
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe and a strip tap both end here, so the strip selection, the viewed mark
                // and the strip scroll follow the pager either way.
                groupAdapter.setSelectedPosition(position);
                NewItemManager.getInstance().markGroupViewed(category.items.get(position));
                ScrollUtils.scrollTo(binding.groupList, position, true);
                // Page 0 is refreshed on every page change; updateEmptyHint only acts when the
                // group id is 0, showing the hint while the favorites list is empty.
                if (pagerAdapter.fragments.get(0).listAdapter != null) {
                    pagerAdapter.fragments.get(0).updateEmptyHint();
                    //更新”我的收藏“状态
                    pagerAdapter.fragments.get(0).listAdapter.notifyDataSetChanged();
                }
                if (pagerAdapter.fragments.get(position).listAdapter != null) {
                    pagerAdapter.fragments.get(position).listAdapter.notifyDataSetChanged();
                }
                // Uses the same hasSendFirebase flag as a strip tap, so each group is logged once,
                // whichever path reaches it first.
                if (!category.items.get(position).hasSendFirebase) {
                    Analytics.logEvent("资源转化", "二级分类_动画_更换页点击_" + category.items.get(position).title);
                    category.items.get(position).hasSendFirebase = true;
                }
                // The old page must be stopped before currentPage is overwritten, because
                // currentPage is the only record of which page was playing.
                if (pagerAdapter.fragments != null && currentPage >= 0 && currentPage < pagerAdapter.fragments.size()) {
                    if (pagerAdapter.fragments.get(currentPage) != null) {
                        pagerAdapter.fragments.get(currentPage).stopVisibleItems();
                    }
                }

                if (pagerAdapter.fragments != null && position >= 0 && position < pagerAdapter.fragments.size()) {
                    if (pagerAdapter.fragments.get(position) != null) {
                        pagerAdapter.fragments.get(position).playVisibleItems();
                    }
                }
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Uses currentGroupIndex, the page opened from the intent, because it runs once right after
     * the adapter is set.
     */
    private void playCurrentPage() {
        pagerAdapter.fragments.get(currentGroupIndex).playVisibleItems();
    }

    /**
     * Fragments are created eagerly, one per group index, and kept in a public list that the
     * activity reads directly; getItem hands out those same instances.
     */
    public static class ViewPagerAdapter extends FragmentPagerAdapter {

        public List<ViewPagerFragment> fragments;

        ViewPagerAdapter(FragmentManager fm, HTTextAnimCategory category) {
            super(fm);
            fragments = new ArrayList<>();
            if (fragments == null) {
                fragments = new ArrayList<>();
            }
            fragments.clear();
            for (int i = 0; i < category.items.size(); i++) {
                fragments.add(new ViewPagerFragment(i));
            }
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * One page of the pager: a two-column grid of one group's items with pull-to-refresh and an
     * optional empty hint.
     */
    public static class ViewPagerFragment extends Fragment {
        View rootView;
        RecyclerView recyclerView;
        GridLayoutManager layoutManager;
        HTTextAnimListAdapter listAdapter;
        HTTextAnimGroup group;
        /**
         * Stays -1 when the system re-creates the fragment through the no-argument constructor,
         * and onCreateView then builds no view.
         */
        int groupIndex = -1;
        View emptyHint;

        public ViewPagerFragment() {

        }

        public ViewPagerFragment(int groupIndex) {
            this.groupIndex = groupIndex;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            if (groupIndex == -1 || container == null || getActivity() == null)
                return null;

            final HTTextAnimSelectorActivity activity = (HTTextAnimSelectorActivity) getActivity();
            // Reads the group from the hosting activity, which must have category set before the
            // pager is attached.
            group = activity.category.items.get(groupIndex);
            layoutManager = new GridLayoutManager(getActivity(), activity.gridSpanCount);

            listAdapter = new HTTextAnimListAdapter(getActivity(), 1);
            listAdapter.setData(group.getAnimItemList());
            // With enterFromType 0, both a cap of 10 animations and a cap of 2 sequence-frame
            // animations apply; with enterFromType 1 only the sequence-frame cap applies.
            listAdapter.setOnSelectListener((position, animItem) -> {
                if (activity.enterFromType == 0 && activity.animCount >= 10) {
                    ToastUtils.show("You can add 10 animations at most! Plz delete some animations and try again.");
                    return;
                }
                // An item counts as special when it has at least one sequence-frame entry.
                boolean isSpecial = animItem.seqFrameItems != null && animItem.seqFrameItems.size() > 0;
                if (activity.enterFromType == 0 && activity.specialAnimCount >= 2 && isSpecial) {
                    ToastUtils.show(R.string.you_can_only_add_limit_special_animations);
                    Analytics.logEvent("功能转化", "序列帧动画个数限制触发");
                    return;
                }
                boolean isChangeTextAnim = activity.selectedAnimItem != null && activity.selectedAnimItem.seqFrameItems != null && activity.selectedAnimItem.seqFrameItems.size() > 0;

                // Replacing a special item with another special one keeps the count the same.
                // Example: enterFromType 1, specialAnimCount 2, current item has frames, so
                // isChangeTextAnim is true and the pick is allowed.
                if (activity.enterFromType == 1 && activity.specialAnimCount >= 2 && isSpecial && !isChangeTextAnim) {
                    ToastUtils.show(R.string.you_can_only_add_limit_special_animations);
                    Analytics.logEvent("功能转化", "序列帧动画个数限制触发");
                    return;
                }
                // Must be set before downloadAndApply, which reads selectedAnimItem for its fonts
                // and frames.
                activity.selectedAnimItem = animItem;
                activity.downloadAndApply(position);
            });
            listAdapter.setOnItemClickListener(this::onItemClicked);

            rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_main_animation, container, false);
            recyclerView = rootView.findViewById(R.id.rv_animation);
            emptyHint = rootView.findViewById(R.id.ll_favorite_empty_hint);
            updateEmptyHint();
            SmartRefreshLayout smartRefreshLayout = rootView.findViewById(R.id.smartRefreshLayout);
            // The group with id 0 gets no pull-to-refresh; other groups re-sort their list and
            // reload the adapter on a pull.
            smartRefreshLayout.setEnableRefresh(group.id != 0);
            smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshlayout) {
                    group.updateSortAnimListOrder();
                    listAdapter.setData(group.getAnimItemList());
                    refreshlayout.finishRefresh(true);
                    Analytics.logEvent("功能转化", "下拉刷新_动画更换页");
                }
            });
            // setupRecycler attaches the adapter and layout manager, and restores the scroll only
            // for the opening page.
            recyclerView = activity.setupRecycler(recyclerView, listAdapter, layoutManager, groupIndex);
            return rootView;
        }

        private void onItemClicked(int position, HTTextAnimItem animItem) {
            updateEmptyHint();
        }

        /**
         * Returns early for every group except id 0 and for a view not yet built.
         */
        public void updateEmptyHint() {
            if (group.id != 0 || emptyHint == null) {
                return;
            }
            if (TextAnimManager.getInstance().getFavoriteAnimItems().isEmpty()) {
                emptyHint.setVisibility(View.VISIBLE);
            } else {
                emptyHint.setVisibility(View.INVISIBLE);
            }
        }

        public void playVisibleItems() {
            if (recyclerView != null && layoutManager != null && listAdapter != null) {
                // Both positions are -1 when nothing is visible. findViewByPosition returns null
                // for a position with no attached view, so such positions are skipped.
                int startPos = layoutManager.findFirstVisibleItemPosition();
                int endPos = layoutManager.findLastVisibleItemPosition();
                listAdapter.playing = true;
                for (int pos = startPos; pos <= endPos; pos++) {
                    if (layoutManager.findViewByPosition(pos) != null) {
                        // The cast relies on every child of this grid being built by
                        // HTTextAnimListAdapter.
                        HTTextAnimListAdapter.ViewHolder holder = (HTTextAnimListAdapter.ViewHolder) recyclerView.getChildViewHolder(layoutManager.findViewByPosition(pos));
                        if (holder != null) {
                            holder.play();
                        }
                    }

                }
            }
        }

        /**
         * Mirror of playVisibleItems: it clears the adapter's playing flag and stops each attached
         * visible holder.
         */
        public void stopVisibleItems() {
            if (recyclerView != null && layoutManager != null && listAdapter != null) {
                int startPos = layoutManager.findFirstVisibleItemPosition();
                int endPos = layoutManager.findLastVisibleItemPosition();
                listAdapter.playing = false;
                for (int pos = startPos; pos <= endPos; pos++) {
                    if (layoutManager.findViewByPosition(pos) != null) {
                        HTTextAnimListAdapter.ViewHolder holder = (HTTextAnimListAdapter.ViewHolder) recyclerView.getChildViewHolder(layoutManager.findViewByPosition(pos));
                        if (holder != null) {
                            holder.stop();
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared by each page's GridLayoutManager and by computeScrollOffset's row arithmetic, so both
     * change together.
     */
    private final int gridSpanCount = 2;
    private final int pageLoadDelay = 50;

    /**
     * The 150dp bottom padding with clipToPadding off lets items draw into the padding, so the
     * last rows can scroll up by that much.
     */
    private RecyclerView setupRecycler(RecyclerView recyclerView, RecyclerView.Adapter adapter, GridLayoutManager layoutManager, int position) {
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setPadding(0, 0, 0, DisplayUtils.dp2px(150.0F));
        recyclerView.setClipToPadding(false);
        //如果是在本页 进行滚动
        if (position == currentGroupIndex) {
            layoutManager.scrollToPositionWithOffset(selectPosition, scrollOffset);
        }
        return recyclerView;
    }

    //初始化每页的动画个数与记录数组
    private void initPageArrays() {
        animCounts = new int[category.items.size()];
        int sum = 0;
        for (int i = 0; i < category.items.size(); i++) {
            animCounts[i] = category.items.get(i).getAnimItemList().size();
            sum += animCounts[i];
        }
        sendTimes = new long[sum];
        selectPositions = new int[sum];
        for (int i = 0; i < selectPositions.length; i++) {
            selectPositions[i] = 0;
            sendTimes[i] = 0;
        }
    }

    /**
     * Hides the banner for this activity only; onResume hides it again for pro users.
     */
    @OnClick(R2.id.close_vip)
    public void onClickCloseVip() {
        binding.proLayout.setVisibility(View.GONE);
        vipBannerVisible = false;
    }

    /**
     * Posts an HTBaseEvent with a null payload and code 3 on the default EventBus, for whatever
     * subscriber handles it.
     */
    @OnClick(R2.id.vip_sus)
    public void onClickVipSus() {
        EventBus.getDefault().post(new HTBaseEvent(null, 3));
    }

    /**
     * Bound only to back_btn, so in practice it always finishes without returning a result.
     */
    @OnClick(R2.id.back_btn)
    public void onClick(View view) {
        if (view.getId() == R.id.back_btn) {
            finish();
            return;
        }

    }

    /**
     * Returns the offset of position's row from the list top, in the form
     * scrollToPositionWithOffset takes. Example: span 2, first visible item 4 with top -30 and
     * height 200, position 9: rows differ by 4 - 2 = 2, so 2 * 200 - 30 = 370. Returns 0 when no
     * view is attached at the first visible position.
     */
    private int computeScrollOffset(GridLayoutManager layoutManager, int position) {
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        View tempView = layoutManager.findViewByPosition(firstVisiblePosition);
        if (tempView == null) {
            return 0;
        }
        int itemHeight = tempView.getHeight();
        int rowOffset = position / gridSpanCount - firstVisiblePosition / gridSpanCount;
        int firstViewOffset = -tempView.getTop();
        return rowOffset * itemHeight - firstViewOffset;
    }

    /**
     * Download flow: missing fonts fill the first 50 percent of the dialog, then sequence frames
     * fill the rest, and only full success returns a result.
     */
    private void downloadAndApply(int position) {
        if (selectedAnimItem == null) {
            return;
        }
        HTCircleProgressDialog dialog = new HTCircleProgressDialog(this, getString(R.string.Downloading), false);
        dialog.show();
        // The font callback may arrive off the main thread, so the next step is posted to the main
        // thread.
        downloadRequiredFonts(success -> UiThreads.runOnMain(() -> onDataReady(dialog, success, position)));
    }

    /**
     * A dismissed dialog or a closing activity means the result is dropped.
     */
    private void onDataReady(HTCircleProgressDialog dialog, boolean success, int position) {
        if (!dialog.isShowing() || isDestroyed() || isFinishing()) {
            return;
        }
        if (!success) {
            dialog.dismiss();
            ToastUtils.show(R.string.Network_error);
            return;
        }
        // Fonts are done at this point, so sequence-frame progress starts from 50.
        dialog.setProgressPercent(50);
        SeqFrameLoader.load(
                selectedAnimItem,
                selectedAnimItem.seqFrameItems,
                new SeqFrameLoader.LoadCallback() {
                    @Override
                    public void onProgress(long currentLength, long totalLength, int current, int total) {
                        UiThreads.runOnMain(() -> updateProgress(current, total, currentLength, totalLength, dialog));
                    }

                    private void updateProgress(int current, int total, long currentLength, long totalLength, HTCircleProgressDialog dialog) {
                        // Sequence-frame loading is reported on top of the 50 already shown for
                        // fonts. Example: item 1 of 4 with 30 of 60 bytes gives 25 * (0.25 + 0.5)
                        // = 18, shown as 68.
                        float itemFraction = total > 0 ? 1F * current / total : 0F;
                        float byteFraction = totalLength > 0 ? 1F * currentLength / totalLength : 0F;
                        int percent = (int) (25 * (itemFraction + byteFraction));
                        dialog.setProgressPercent(50 + percent);
                    }

                    @Override
                    public void onError() {
                        UiThreads.runOnMain(() -> onLoadFailed(dialog));
                    }

                    private void onLoadFailed(HTCircleProgressDialog dialog) {
                        dialog.dismiss();
                        ToastUtils.show(R.string.Network_error);
                    }

                    @Override
                    public void onSuccess() {
                        UiThreads.runOnMain(() -> finishSelection(dialog, position));
                    }

                    // The extras use the same keys initView reads, so opening the screen again
                    // lands on the same page, item and scroll position.
                    private void finishSelection(HTCircleProgressDialog dialog, int position) {
                        if (dialog.isShowing() && !isDestroyed() && !isFinishing()) {
                            Intent intent = new Intent();
                            intent.putExtra("groupIndex", groupAdapter.getSelectedPosition());
                            ViewPagerAdapter adapter = (ViewPagerAdapter) binding.viewPager.getAdapter();
                            if (adapter != null) {
                                // getItem returns the page fragment already in the list, so its
                                // live layoutManager gives the current scroll.
                                ViewPagerFragment fragment = (ViewPagerFragment) adapter.getItem(groupAdapter.getSelectedPosition());
                                GridLayoutManager layoutManager = fragment.layoutManager;
                                intent.putExtra("selectPosition", position);
                                intent.putExtra("scrollOffset", computeScrollOffset(layoutManager, position));
                            }
                            // initView matches this id against the group's items to preselect the
                            // item next time.
                            intent.putExtra("animId", selectedAnimItem.id);
                            setResult(Activity.RESULT_OK, intent);
                            dialog.dismiss();
                            finish();
                        }
                    }
                });

    }

    /**
     * Queues every font used by the selected item's text items whose status is 0; a font id with
     * no config is logged and skipped.
     */
    private void downloadRequiredFonts(DownloadCallback callback) {
        List<HTTextFontItem> ensureDownloadItems = new ArrayList<>();
        for (int i = 0; i < selectedAnimItem.textItems.size(); i++) {
            HTTextFontItem fontItem = HTTextFontHelper.instance.findItemById(selectedAnimItem.textItems.get(i).fontId);
            if (fontItem == null) {
                LogUtils.log("HTTextAnimSelectorActiv", "downloadFont: 无此id配置" + selectedAnimItem.textItems.get(i).fontId);
                continue;
            }
            int status = HTTextFontHelper.instance.getFontStatusById(fontItem.id);
            if (status == 0) {
                ensureDownloadItems.add(fontItem);
            }
        }
        // With nothing to download, the callback gets true at once on the calling thread.
        if (ensureDownloadItems.size() == 0) {
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }
        // The overall success flag goes straight to the callback; per-font progress is only logged
        // and never moves the dialog.
        HTTextFontHelper.instance.downloadFonts(ensureDownloadItems, new HTTextFontHelper.DownloadListener() {
            @Override
            public void onComplete(boolean success) {
                if (callback != null) {
                    callback.onResult(success);
                }
            }

            @Override
            public void onProgress(int all, int cur, float progress) {
                UiThreads.runOnMain(() -> logProgress(all, cur, progress));
            }

            private void logProgress(int all, int cur, float progress) {
                Log.e("HTTextAnimSelectorActiv", "onUpdate All: " + all + ", " + cur);
            }
        });
    }


    /**
     * Called once with the overall result of the font step.
     */
    public interface DownloadCallback {
        void onResult(boolean success);
    }
}
