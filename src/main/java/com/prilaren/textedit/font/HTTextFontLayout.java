/*
 * Hosts the font panel of the text editor: a strip of tabs, one per text item of an
 * HTTextAnimItem, above a five-column font grid backed by HTTextFontItemAdapter. Choosing a tab
 * shows that text's font as selected in the grid, and choosing a font writes its id into the
 * current text item. Each such change is reported to the HTTextAnimListener through onAnimEnd with
 * code 2. textViews and textItems are matched by index, so setData must run before any tab or font
 * is chosen.
 */
package com.prilaren.textedit.font;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilaren.textedit.ResourceIds;
import com.prilaren.textedit.common.HTTextUtils.HTTextAnimListener;
import com.prilaren.textedit.mainpage.MainPageFlags;
import com.prilaren.textedit.manager.Analytics;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.HTCustomTextView;
import com.prilaren.textedit.text.data.HTTextItem;
import com.prilaren.texteditassist.bitmap.DisplayUtils;
import com.prilaren.xefx.util.download.DownloadState;
import com.prilaren.texteditassist.bitmap.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class HTTextFontLayout extends RelativeLayout {

    @BindView(ResourceIds.ViewIds.scrollView)
    HorizontalScrollView scrollView;
    @BindView(ResourceIds.ViewIds.llApply2All)
    LinearLayout llApply2All;
    @BindView(ResourceIds.ViewIds.linearLayout)
    LinearLayout linearLayout;
    @BindView(ResourceIds.ViewIds.recyclerView)
    RecyclerView recyclerView;
    public ViewGroup container;

    HTTextFontItemAdapter adapter;
    private HTTextAnimListener editListener;
    private HTTextAnimItem animItem;
    /**
     * The same list as animItem.textItems, so fontId changes made here edit the anim item.
     */
    private List<HTTextItem> textItems;
    /**
     * Tabs in the same order as textItems; index i of one matches index i of the other.
     */
    private List<HTCustomTextView> textViews;
    HTCustomTextView selectedTextView;

    public HTTextFontLayout(Context context) {
        this(context, null);
    }

    public HTTextFontLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView() {
        // Inflates into this view so the bound fields exist before initRecyclerView uses
        // recyclerView.
        LayoutInflater.from(getContext()).inflate(ResourceIds.LayoutIds.ht_layout_text_font, this);
        ButterKnife.bind(this);
        initRecyclerView();
    }

    public void setData(HTTextAnimItem item, HTTextAnimListener listener) {
        if (item == null) {
            return;
        }

        animItem = item;
        textItems = item.textItems;
        editListener = listener;
        textViews = new ArrayList<>();
        // Old tabs are removed so a second setData call does not append to the earlier ones.
        linearLayout.removeAllViews();
        for (int i = 0; i < textItems.size(); i++) {
            final HTCustomTextView textView = new HTCustomTextView(getContext());
            textView.setTag(i);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(30));
            lp.leftMargin = DisplayUtils.dpToPx(5);
            lp.rightMargin = DisplayUtils.dpToPx(5);
            linearLayout.addView(textView, lp);
            textViews.add(textView);
            // The label is the localized Text string with the item's index appended directly, with
            // no space.
            textView.setText(getContext().getString(ResourceIds.StringIds.Text) + textItems.get(i).index);
            textView.setOnClickListener(v -> {
                onTextViewClick(textView, v);
            });
        }
        // Clicking the first tab selects it, syncs the grid to its font and notifies the listener.
        textViews.get(0).callOnClick();

        RelativeLayout.LayoutParams lp = (LayoutParams) scrollView.getLayoutParams();
        // With a single text the tab strip collapses to zero height and apply-to-all is hidden,
        // since there is no other text to choose or copy to.
        if (textViews.size() == 1) {
            lp.height = 0;
            llApply2All.setVisibility(GONE);
        } else {
            lp.height = DisplayUtils.dpToPx(45);
            llApply2All.setVisibility(VISIBLE);
        }

        scrollView.setLayoutParams(lp);
    }

    private void onTextViewClick(HTCustomTextView textView, View v) {
        selectTextView(textView);
    }

    private void selectTextView(HTCustomTextView textView) {
        selectedTextView = textView;
        for (int i = 0; i < textViews.size(); i++) {
            HTCustomTextView tv = textViews.get(i);
            tv.setSelected(false);
        }
        textView.setSelected(true);
        // The tab's position in textViews picks the matching text item.
        int index = textViews.indexOf(textView);
        HTTextItem textItem = textItems.get(index);
        // The grid selection follows the text's stored fontId; if the lookup yields null,
        // setSelectedItem clears the grid's selection.
        adapter.setSelectedItem(HTTextFontHelper.instance.findItemById(textItem.fontId));
        recyclerView.scrollToPosition(adapter.getSelectedPosition());
        if (editListener != null) {
            editListener.onAnimEnd(animItem, 2, getCurrentTextItem().page, getCurrentTextItem().index, 0);
        }
    }

    private HTTextItem getCurrentTextItem() {
        int index = textViews.indexOf(selectedTextView);
        return textItems.get(index);
    }

    private void initRecyclerView() {
        // Five columns, matching the row width set in the adapter's ViewHolder.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        adapter = new HTTextFontItemAdapter();
        // The adapter keeps the helper's list directly and marks its first font selected.
        adapter.setItems(HTTextFontHelper.instance.getFontItems());
        recyclerView.setAdapter(adapter);
        adapter.setItemSelectListener(new HTTextFontItemAdapter.ItemSelectListener() {
            @Override
            public void onItemSelected(HTTextFontItem item, int position) {
                // The chosen font goes to the text whose tab is selected; onAnimEnd then reports
                // the change for that text's page and index.
                getCurrentTextItem().fontId = item.id;
                if (editListener != null) {
                    editListener.onAnimEnd(animItem, 2, getCurrentTextItem().page, getCurrentTextItem().index, 0);
                }
                // Shared static flag, so the selection event is logged only the first time.
                if (!MainPageFlags.fontSelectTracked) {
                    MainPageFlags.fontSelectTracked = true;
                    Analytics.logEvent("\u529f\u80fd\u8f6c\u5316",
                            "\u9759\u6001\u6587\u5b57\u7f16\u8f91_\u5b57\u4f53_\u5b57\u4f53\u9009\u62e9\u70b9\u51fb");
                }
            }
        });
    }

    /**
     * Starts downloads for the fonts the given item's texts use that are not yet in SUCCESS, one
     * call per text.
     */
    public void setFonts(HTTextAnimItem item) {
        if (item == null || item.textItems == null || item.textItems.isEmpty()) {
            return;
        }
        for (int i = 0; i < item.textItems.size(); i++) {
            HTTextItem textItem = item.textItems.get(i);
            final int fontId = textItem.fontId;
            final int finalI = i;
            final HTTextAnimItem finalItem = item;
            this.loadFontForItem(fontId, finalI, finalItem);
        }
    }

    private void loadFontForItem(int fontId, int i, HTTextAnimItem animItem) {
        if (adapter == null) {
            return;
        }
        final List<HTTextFontItem> items = adapter.getItems();
        int index = -1;
        HTTextFontItem item = null;
        // Linear search by id through the adapter's list; an id that is not present is ignored.
        for (int j = 0; j < items.size(); j++) {
            if (items.get(j).id == fontId) {
                index = j;
                item = items.get(j);
                break;
            }
        }
        if (index == -1 || item == null) {
            return;
        }
        // Runs for any state other than SUCCESS and does not set ING, so grid rows keep their
        // current indicator until the download completes.
        if (item.downloadState != DownloadState.SUCCESS) {
            final HTTextFontItem target = item;
            HTTextFontHelper.instance.downloadFont(item, 1, new HTTextFontHelper.DownloadListener() {
                @Override
                public void onComplete(boolean success) {
                    if (success) {
                        target.downloadState = DownloadState.SUCCESS;
                        if (!MainPageFlags.fontDownloadTracked) {
                            Analytics.logEvent("\u529f\u80fd\u8f6c\u5316",
                                    "\u9759\u6001\u6587\u5b57\u7f16\u8f91_\u5b57\u4f53_\u5b57\u4f53\u4e0b\u8f7d\u6210\u529f");
                            MainPageFlags.fontDownloadTracked = true;
                        }
                        // fontId already matches; it is written again and the change is reported
                        // with page and index -1 rather than a specific text.
                        animItem.textItems.get(i).fontId = fontId;
                        if (editListener != null) {
                            editListener.onAnimEnd(animItem, 2, -1, -1, 0);
                        }
                    } else {
                        ToastUtils.showToast(ResourceIds.StringIds.Network_error);
                        target.downloadState = DownloadState.FAIL;
                    }
                }

                @Override
                public void onProgress(int current, int total, float progress) {

                }
            });
        }
    }

    /**
     * Rebinding every row recomputes each font's download state from the helper.
     */
    public void refreshFonts() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @OnClick(ResourceIds.ViewIds.llApply2All)
    public void onApply2All() {
        // Copies the current text's font id to every other text; the current one is skipped
        // because it already holds that id.
        HTTextItem item = getCurrentTextItem();
        for (int i = 0; i < textItems.size(); i++) {
            HTTextItem textItem = textItems.get(i);
            if (item == textItem) continue;
            textItem.fontId = item.fontId;
        }
        if (editListener != null) {
            editListener.onAnimEnd(animItem, 2, getCurrentTextItem().page, getCurrentTextItem().index, 0);
        }
        ToastUtils.showToast(ResourceIds.StringIds.Apply_to_all_texts);
        Analytics.logEvent("\u529f\u80fd\u8f6c\u5316",
                "\u9759\u6001\u6587\u5b57\u7f16\u8f91_\u4e00\u952e\u5e94\u7528\u5b57\u4f53");
    }

}
