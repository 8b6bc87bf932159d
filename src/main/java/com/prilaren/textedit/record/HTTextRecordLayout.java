/*
 * A RelativeLayout panel that shows two four-column grids of saved text styles, recent and
 * favorite, for the animation item passed to setAnimItem. setAnimItem stores the target item and
 * listener, then loadRecords has RecordStore read that item's records and passes the store's two
 * lists to the two adapters. Tapping a cell marks it selected in both grids and copies the
 * record's values into the current item through RecordStore.copyItemValues. It then notifies the
 * listener and queues any of the record's fonts whose status is 0 for download, notifying the
 * listener again when the download succeeds. Two tab labels, wired through the generated
 * ButterKnife binding, switch the highlighted tab and each send one analytics event while its flag
 * is unset.
 */
package com.prilaren.textedit.record;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilaren.textedit.ResourceIds;
import com.prilaren.textedit.common.HTTextUtils;
import com.prilaren.textedit.databinding.HtLayoutTextRecordBinding;
import com.prilaren.textedit.font.HTTextFontHelper;
import com.prilaren.textedit.font.HTTextFontItem;
import com.prilaren.textedit.mainpage.MainPageFlags;
import com.prilaren.textedit.manager.Analytics;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.data.HTTextItem;
import com.prilaren.texteditassist.bitmap.UiThreads;

import java.util.ArrayList;
import java.util.List;

public class HTTextRecordLayout extends RelativeLayout {

    public ViewGroup container;

    /**
     * Receives onAnimEnd with code 7 each time a record is applied; it stays null until
     * setAnimItem, so every call site checks it first.
     */
    private HTTextUtils.HTTextAnimListener listener;

    /**
     * The item being edited; a tapped record's values are copied into it. It is set only by
     * setAnimItem, which ignores a null argument.
     */
    HTTextAnimItem animItem;
    /**
     * Starts at -1 so that the first selectTab(0) from setupAdapters is not skipped by the
     * same-tab check.
     */
    private int tabIndex = -1;

    private HtLayoutTextRecordBinding binding;

    private HTTextRecordAdapter recentAdapter;
    private HTTextRecordAdapter favoriteAdapter;
    /**
     * The same RecordItem object can sit in both lists (see RecordStore.readRecordLists), so its
     * selected flag and cell are updated in both grids.
     */
    private RecordItem selectedItem;    // 选中的历史样式

    public HTTextRecordLayout(Context context) {
        this(context, null);
    }

    public HTTextRecordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(getContext()).inflate(
                ResourceIds.LayoutIds.ht_layout_text_record, this);
        // Fields come from view binding and the tab clicks come from ButterKnife; both need the
        // inflated view, and setupAdapters needs the binding.
        binding = HtLayoutTextRecordBinding.bind(view);
        ButterKnife.bind(view, this);

        setupAdapters();
    }

    private void setupAdapters() {
        // Takes effect only because tabIndex still holds -1 here.
        selectTab(0);

        recentAdapter = new HTTextRecordAdapter(false);
        recentAdapter.setItemClickListener(new HTTextRecordAdapter.ItemClickListener() {
            @Override
            public void onItemClick(RecordItem item, int position, HTTextRecordAdapter.ViewHolder holder) {
                if (item == null) {
                    return;
                }
                // Selection is updated before the early returns below, so the highlight moves even
                // when no font has to be fetched.
                setSelectItem(item);
                // Copies nothing when the record was saved for a different animation id than the
                // current item.
                RecordStore.copyItemValues(animItem, item.animItem);
                if (listener != null) {
                    // The first notification lets the listener show the style at once with the
                    // fonts already present; a second one follows a successful download.
                    listener.onAnimEnd(animItem, 7, -1, -1, 0);
                }
                // 下载字体
                if (item.animItem.textItems == null || item.animItem.textItems.isEmpty()) {
                    return;
                }
                List<HTTextFontItem> fontItemList = new ArrayList<>();
                for (HTTextItem textItem : item.animItem.textItems) {
                    // Only fonts whose status is 0 are collected, so a record whose fonts all have
                    // another status ends the click here.
                    if (HTTextFontHelper.instance.getFontStatusById(textItem.fontId) == 0) {
                        fontItemList.add(HTTextFontHelper.instance.findItemById(textItem.fontId));
                    }
                }
                if (fontItemList.isEmpty()) {
                    return;
                }
                // 都加入下载队列
                if (holder.item == item) {
                    holder.setLoading(true);
                }
                HTTextFontHelper.instance.downloadFonts(fontItemList, new HTTextFontHelper.DownloadListener() {
                    @Override
                    public void onProgress(int index, int total, float progress) {

                    }

                    @Override
                    public void onComplete(boolean succeed) {
                        // The holder may have been rebound to another record before the download
                        // ends; then neither the second notification nor the spinner reset
                        // happens.
                        if (holder.item != item) {
                            // 已选择其他样式
                            return;
                        }
                        // On a failed download the listener is not called again, but the spinner
                        // is still cleared below.
                        if (succeed && listener != null) {
                            listener.onAnimEnd(animItem, 7, -1, -1, 0);
                        }
                        UiThreads.runOnUiThread(
                                () -> holder.setLoading(false)
                        );
                    }
                });
            }

            @Override
            public void onFavoriteChanged(RecordItem item, boolean isFavorite) {
                // A favorite change coming from the recent grid redraws only the favorite grid
                // here.
                refreshFavorite();
            }
        });
        binding.rvRecent.setLayoutManager(new GridLayoutManager(getContext(), 4));
        binding.rvRecent.setAdapter(recentAdapter);

        favoriteAdapter = new HTTextRecordAdapter(true);
        favoriteAdapter.setItemClickListener(new HTTextRecordAdapter.ItemClickListener() {
            @Override
            public void onItemClick(RecordItem item, int position, HTTextRecordAdapter.ViewHolder holder) {
                if (item == null) {
                    return;
                }
                setSelectItem(item);
                RecordStore.copyItemValues(animItem, item.animItem);
                if (listener != null) {
                    listener.onAnimEnd(animItem, 7, -1, -1, 0);
                }
                // 下载字体
                if (item.animItem.textItems == null || item.animItem.textItems.isEmpty()) {
                    return;
                }
                List<HTTextFontItem> fontItemList = new ArrayList<>();
                for (HTTextItem textItem : item.animItem.textItems) {
                    if (HTTextFontHelper.instance.getFontStatusById(textItem.fontId) == 0) {
                        fontItemList.add(HTTextFontHelper.instance.findItemById(textItem.fontId));
                    }
                }
                if (fontItemList.isEmpty()) {
                    return;
                }
                // 都加入下载队列
                if (holder.item == item) {
                    holder.setLoading(true);
                }
                HTTextFontHelper.instance.downloadFonts(fontItemList, new HTTextFontHelper.DownloadListener() {
                    @Override
                    public void onProgress(int index, int total, float progress) {

                    }

                    @Override
                    public void onComplete(boolean succeed) {
                        if (holder.item != item) {
                            // 已选择其他样式
                            return;
                        }
                        if (succeed && listener != null) {
                            listener.onAnimEnd(animItem, 7, -1, -1, 0);
                        }
                        UiThreads.runOnUiThread(
                                () -> holder.setLoading(false)
                        );
                    }
                });

            }

            @Override
            public void onFavoriteChanged(RecordItem item, boolean isFavorite) {
                // Both grids are redrawn because a record shown in the favorite grid can also be
                // shown in the recent grid.
                refreshRecent();
                refreshFavorite();
            }
        });
        binding.rvFavorite.setLayoutManager(new GridLayoutManager(getContext(), 4));
        binding.rvFavorite.setAdapter(favoriteAdapter);
    }

    // 设置动画
    public void setAnimItem(HTTextAnimItem animItem, HTTextUtils.HTTextAnimListener listener) {
        // A null item leaves the current item, listener and lists as they were.
        if (animItem == null) {
            return;
        }
        this.animItem = animItem;
        this.listener = listener;
        // Only the reference is dropped; the selected flag on the previously selected record is
        // not reset here.
        this.selectedItem = null;
        // Reading record files happens on the UI thread, where the lists are also read.
        UiThreads.runOnUiThread(
                () -> {
                    loadRecords(animItem);
                }
        );
    }

    // 从文件中读取数据
    private void loadRecords(HTTextAnimItem animItem) {
        // Reads both name lists and their record files at once and starts the background file
        // cleanup for this id.
        RecordStore.instance.load(animItem.id);
        recentAdapter.setData(RecordStore.instance.recentRecords);
        favoriteAdapter.setData(RecordStore.instance.favoriteRecords);

        // The refresh is posted as a separate UI task, so it runs after this one has returned.
        UiThreads.runOnUiThread(
                () -> {
                    refreshLists();
                }
        );
    }

    private void refreshLists() {
        refreshRecent();
        refreshFavorite();
    }

    // 0表示 最近使用
    // 1表示 收藏
    private void selectTab(int selectIndex) {
        // Indexes other than 0 and 1, and the tab already shown, are ignored; only the tab labels
        // and indicators change here.
        if (0 <= selectIndex && 1 >= selectIndex) {
            if (tabIndex == selectIndex) {
                return;
            } else {
                tabIndex = selectIndex;
            }
        } else {
            return;
        }

        binding.tvRecentTab.setSelected(tabIndex == 0);
        binding.recentTabIndicator.setVisibility(tabIndex == 0 ? VISIBLE : INVISIBLE);

        binding.tvFavoriteTab.setSelected(tabIndex == 1);
        binding.favoriteTabIndicator.setVisibility(tabIndex == 1 ? VISIBLE : INVISIBLE);
    }

    private void refreshRecent() {
        if (recentAdapter == null) {
            return;
        }
        recentAdapter.notifyDataSetChanged();
        // The empty view is shown only when the adapter reports zero items.
        binding.recentEmptyView.setVisibility(recentAdapter.getItemCount() > 0 ? INVISIBLE : VISIBLE);
    }

    private void refreshFavorite() {
        if (favoriteAdapter == null) {
            return;
        }
        favoriteAdapter.notifyDataSetChanged();
        binding.favoriteEmptyView.setVisibility(favoriteAdapter.getItemCount() > 0 ? INVISIBLE : VISIBLE);
    }

    private void setSelectItem(RecordItem selectItem) {
        // Tapping the already selected record changes nothing.
        if (selectedItem == selectItem) {
            return;
        }
        // The previous record is cleared first, so at most one record is marked selected at a
        // time.
        if (selectedItem != null) {
            selectedItem.selected = false;
            updateFavoriteItemView(selectedItem);
            updateRecentItemView(selectedItem);
        }
        selectedItem = selectItem;
        if (selectedItem != null) {
            selectedItem.selected = true;
            // Both grids are updated because the record may be visible in either or both of them.
            updateFavoriteItemView(selectedItem);
            updateRecentItemView(selectedItem);
        }
    }

    private void updateRecentItemView(RecordItem selectItem) {
        if (selectItem == null) {
            return;
        }
        // If the record is not in this list, indexOf gives -1 and findViewByPosition returns null,
        // so nothing is updated.
        int index = recentAdapter.getData().indexOf(selectItem);
        View childView = binding.rvRecent.getLayoutManager().findViewByPosition(index);
        if (childView != null) {
            RecyclerView.ViewHolder holder = binding.rvRecent.getChildViewHolder(childView);
            if (holder instanceof HTTextRecordAdapter.ViewHolder) {
                ((HTTextRecordAdapter.ViewHolder) holder).setSelectState(selectItem.selected);
            }
        }
    }

    private void updateFavoriteItemView(RecordItem selectItem) {
        if (selectItem == null) {
            return;
        }
        // Works like updateRecentItemView: a record missing from this list gives index -1 and no
        // visible view, so nothing changes.
        int index = favoriteAdapter.getData().indexOf(selectItem);
        View childView = binding.rvFavorite.getLayoutManager().findViewByPosition(index);
        if (childView != null) {
            RecyclerView.ViewHolder holder = binding.rvFavorite.getChildViewHolder(childView);
            if (holder instanceof HTTextRecordAdapter.ViewHolder) {
                ((HTTextRecordAdapter.ViewHolder) holder).setSelectState(selectItem.selected);
            }
        }
    }

    public RecordItem getSelectItem() {
        // Null until a record is tapped, and again after each setAnimItem.
        return selectedItem;
    }


    @OnClick(ResourceIds.ViewIds.tv_recent_tab)
    void onClickTvRecentTab() {
        // The event is sent only when switching from the other tab and only while the shared flag
        // is still false, so it is sent at most once per flag reset.
        if (tabIndex != 0 && !MainPageFlags.recentTabClicked) {
            MainPageFlags.recentTabClicked = true;
            Analytics.sendEvent("功能转化", "静态文字编辑_历史样式_最近使用tab点击");
        }
        selectTab(0);
    }

    @OnClick(ResourceIds.ViewIds.tv_favorite_tab)
    void onClickTvFavoriteTab() {
        // Mirrors the recent tab: at most one event while MainPageFlags.favoriteTabClicked stays
        // false.
        if (tabIndex != 1 && !MainPageFlags.favoriteTabClicked) {
            MainPageFlags.favoriteTabClicked = true;
            Analytics.sendEvent("功能转化", "静态文字编辑_历史样式_收藏tab点击");
        }
        selectTab(1);
    }

    private List<RecordItem> getTestDataList() {
        List<RecordItem> list = new ArrayList<>();
        list.add(new RecordItem());
        list.add(new RecordItem());
        list.add(new RecordItem());
        list.add(new RecordItem());
        list.add(new RecordItem());

        list.add(new RecordItem());
        list.add(new RecordItem());
        list.add(new RecordItem());
        list.add(new RecordItem());
        list.add(new RecordItem());

        list.add(new RecordItem());
        list.add(new RecordItem());
        list.add(new RecordItem());
        return list;
    }

}
