/*
 * Feeds a RecyclerView of font thumbnails and tracks the selected font, keeping each item's
 * isSelect flag in step with the selectedItem field. Each row shows a preview from the app's
 * assets, a lock badge for pro fonts the user has not unlocked, and a state icon or progress bar
 * driven by the item's downloadState. Tapping a locked row posts an EventBus event; tapping an
 * unlocked font that is not downloaded starts a download through HTTextFontHelper, and tapping a
 * downloaded one selects it and reports it to the ItemSelectListener. Download callbacks are
 * posted to the UI thread before rows change.
 */
package com.prilaren.textedit.font;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.prilaren.textedit.ResourceIds;
import com.prilaren.textedit.mainpage.MainPageFlags;
import com.prilaren.textedit.manager.Analytics;
import com.prilaren.texteditassist.bitmap.DisplayUtils;
import com.prilaren.xefx.util.download.DownloadState;
import com.prilaren.texteditassist.bitmap.ToastUtils;
import com.prilaren.texteditassist.bitmap.UiThreads;
import com.prilaren.texteditassist.billing.BillingManager;
import com.prilaren.texteditassist.common.HTBaseEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HTTextFontItemAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list is kept as is, and setItems changes isSelect on its elements.
     */
    private List<HTTextFontItem> items;
    /**
     * Points at the item whose isSelect is true; setItems, setSelectedItem and selectItem move the
     * flag together with this field.
     */
    private HTTextFontItem selectedItem;
    private boolean selectEnabled = false;
    private ItemSelectListener itemSelectListener;

    public void setItems(List<HTTextFontItem> items) {
        this.items = items;
        if (items == null) {
            return;
        }
        // Clears every flag first so that only the first item ends up selected, whatever the list
        // held before.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != null) {
                items.get(i).isSelect = false;
            }
        }
        selectedItem = items.get(0);
        if (selectedItem != null) {
            selectedItem.isSelect = true;
        }
        notifyDataSetChanged();
    }

    public List<HTTextFontItem> getItems() {
        // With no list set a new empty list is returned, so additions to it never reach the
        // adapter.
        return items == null ? new ArrayList<>() : items;
    }

    public void setSelectedItem(HTTextFontItem item) {
        // Reselecting the same item, including null twice, returns without a redraw.
        if (selectedItem == item) {
            return;
        }
        if (selectedItem != null) {
            selectedItem.isSelect = false;
        }
        selectedItem = item;
        if (selectedItem != null) {
            selectedItem.isSelect = true;
        }
        // Redraws the whole list because the old and new positions are not looked up here.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        if (items != null && selectedItem != null) {
            // indexOf compares with equals and returns -1 when the selected item is not in the
            // list.
            return items.indexOf(selectedItem);
        }
        return -1;
    }

    public void setItemSelectListener(ItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Inflating against parent without attaching gives the row RecyclerView layout params,
        // which the ViewHolder constructor reads and resizes.
        View itemView = layoutInflater.inflate(ResourceIds.LayoutIds.ht_item_text_advance_font, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(ResourceIds.ViewIds.ivPreview)
        ImageView ivPreview;
        @BindView(ResourceIds.ViewIds.ivPro)
        ImageView ivPro;
        @BindView(ResourceIds.ViewIds.tvFont)
        TextView tvFont;
        @BindView(ResourceIds.ViewIds.ivSelect)
        ImageView ivSelect;
        @BindView(ResourceIds.ViewIds.progressState)
        ProgressBar progressState;
        @BindView(ResourceIds.ViewIds.progress_view)
        HTProgressView progressView;

        /**
         * The item this row currently shows; click and download callbacks compare against it
         * because recycled rows are rebound to other items.
         */
        HTTextFontItem boundItem;

        ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            // Each row is a fifth of the screen width minus 20 dp, matching the five-column grid;
            // a 1080 px screen at 3x density gives (1080 − 60) / 5 = 204 px.
            lp.width = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(20)) / 5;
            itemView.setLayoutParams(lp);
        }

        void bind(int position) {
            boundItem = items.get(position);
            if (boundItem == null) {
                ivPreview.setImageBitmap(null);
                ivPro.setVisibility(View.INVISIBLE);
                progressState.setVisibility(View.INVISIBLE);
                ivSelect.setVisibility(View.INVISIBLE);
                tvFont.setVisibility(View.INVISIBLE);
                // An empty listener replaces any click handler left from an item this row showed
                // before.
                itemView.setOnClickListener(v -> {

                });
            } else {
                tvFont.setVisibility(View.VISIBLE);
                ivSelect.setVisibility(boundItem.isSelect ? View.VISIBLE : View.INVISIBLE);
                // Pro fonts (pro == 1) show the lock badge unless billing reports feature 5.
                ivPro.setVisibility(boundItem.pro == 1 && !BillingManager.getInstance().hasFeature(5) ? View.VISIBLE : View.INVISIBLE);
                itemView.setOnLongClickListener(v -> {
                    return false;
                });

                // The thumbnail file name comes from getFitName and is loaded by Glide from the
                // app's assets.
                Glide.with(ivPreview).load("file:///android_asset/textedit/fontThumb/" + boundItem.getFitName() + ".png").into(ivPreview);
                // Download state is recomputed on every bind from the helper's font status, except
                // while a download is in progress. Any positive status counts as SUCCESS.
                if (boundItem.downloadState != DownloadState.ING) {
                    boundItem.downloadState = HTTextFontHelper.instance.getFontStatus(boundItem.name) > 0 ? DownloadState.SUCCESS : DownloadState.FAIL;
                }
                updateState(boundItem);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same lock test as the badge; a locked tap posts HTBaseEvent with code 1
                        // and does nothing else.
                        boolean unlock = !(boundItem.pro == 1 && !BillingManager.getInstance().hasFeature(5));
                        if (!unlock) {
                            EventBus.getDefault().post(new HTBaseEvent(null, 1));
                            return;
                        }
                        // Resets the bar so a new download starts at 0% rather than at a value
                        // left by another item.
                        progressView.setProgress(0);
                        // Captured at tap time so progress updates are dropped once this row shows
                        // another item.
                        final HTTextFontItem clickedItem = boundItem;
                        // downloadFont acts only on a FAIL item: it starts the download, sets ING
                        // and calls onComplete at once, which switches this row to the progress
                        // bar.
                        downloadFont(boundItem, new DownloadListener() {
                            @Override
                            public void onComplete(HTTextFontItem item) {
                                // Ignores completion if the row has since been rebound to another
                                // font.
                                if (boundItem == item) {
                                    updateState(item);
                                }
                            }

                            @Override
                            public void onProgress(float progress) {
                                if (boundItem == clickedItem) {
                                    progressView.setProgress(progress);
                                }
                            }
                        });

                        // Right after a download starts the state is ING, so the tap stops here;
                        // only a font already downloaded gets selected.
                        if (boundItem.downloadState != DownloadState.SUCCESS) {
                            return;
                        }
                        // selectItem redraws only the old row, so this row's check mark is shown
                        // directly below.
                        selectItem(ViewHolder.this.boundItem);
                        ivSelect.setVisibility(View.VISIBLE);
                        if (itemSelectListener != null) {
                            // position is the value captured when this row was bound.
                            itemSelectListener.onItemSelected(ViewHolder.this.boundItem, position);
                        }
                    }
                });
            }
        }

        /**
         * Locked fonts hide both indicators whatever their state; any state other than SUCCESS,
         * FAIL or ING leaves visibility as it was.
         */
        private void updateState(HTTextFontItem item) {
            if (item.pro == 1 && !BillingManager.getInstance().hasFeature(5)) {
                progressView.setVisibility(View.GONE);
                progressState.setVisibility(View.GONE);
                return;
            }
            if (item.downloadState == DownloadState.SUCCESS) {
                progressState.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
            } else if (item.downloadState == DownloadState.FAIL) {
                progressState.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                progressState.setSelected(false);
            } else if (item.downloadState == DownloadState.ING) {
                progressState.setVisibility(View.GONE);
                progressState.setSelected(true);
                progressView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does nothing unless the item is in FAIL; the helper is called with argument 1, and its
     * callbacks hop to the UI thread before reaching the row listener.
     */
    public void downloadFont(HTTextFontItem item, DownloadListener listener) {
        if (item.downloadState == DownloadState.FAIL) {
            HTTextFontHelper.instance.downloadFont(item, 1, new HTTextFontHelper.DownloadListener() {
                @Override
                public void onComplete(boolean success) {
                    if (success) {
                        item.downloadState = DownloadState.SUCCESS;
                        // fontDownloadTracked is a shared static flag that HTTextFontLayout also
                        // sets, so this event is logged only the first time until it is reset.
                        if (!MainPageFlags.fontDownloadTracked) {
                            Analytics.logEvent("\u529f\u80fd\u8f6c\u5316",
                                    "\u9759\u6001\u6587\u5b57\u7f16\u8f91_\u5b57\u4f53_\u5b57\u4f53\u4e0b\u8f7d\u6210\u529f");
                            MainPageFlags.fontDownloadTracked = true;
                        }
                    } else {
                        // The item goes back to FAIL, so a later tap starts the download again.
                        ToastUtils.showToast(ResourceIds.StringIds.Network_error);
                        item.downloadState = DownloadState.FAIL;
                    }
                    if (item == item) {
                        UiThreads.runOnUiThread(() -> {
                            if (listener != null) {
                                listener.onComplete(item);
                            }
                        });
                    }
                }

                @Override
                public void onProgress(int current, int total, float progress) {
                    UiThreads.runOnUiThread(() -> {
                        if (item == item && listener != null) {
                            listener.onProgress(progress);
                        }
                    });
                }
            });

            // Set after the request is handed to the helper; onComplete then runs at once on the
            // caller's thread so the row shows the bar.
            item.downloadState = DownloadState.ING;
            if (listener != null) {
                listener.onComplete(item);
            }
        }
    }

    /**
     * Moves the selection without a full redraw: the old row is refreshed by position, and the new
     * row is left for the caller to update.
     */
    public void selectItem(HTTextFontItem item) {
        if (selectedItem != null) {
            int position = items.indexOf(selectedItem);
            selectedItem.isSelect = false;
            notifyItemChanged(position);
        }

        item.isSelect = true;
        selectedItem = item;
    }

    public interface ItemSelectListener {
        void onItemSelected(HTTextFontItem item, int position);
    }

    public interface DownloadListener {
        void onProgress(float progress);

        void onComplete(HTTextFontItem item);
    }

}
