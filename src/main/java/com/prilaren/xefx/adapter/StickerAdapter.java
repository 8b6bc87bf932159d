/*
 * Shows the stickers of one pack as cells, and marks each cell as downloaded, downloading,
 * downloadable or locked behind pro. It also highlights the single selected item. Selection runs
 * through setSelectedItem, which finds the old and new positions by reference and refreshes both
 * cells. Clicking an item in the FAIL state starts a zip download; the progress is kept in
 * progressMap by item name, and each callback posts a cell refresh to the UI thread. Other
 * unlocked clicks go to SelectListener, and a true return from it makes that item the selected
 * one.
 */
package com.prilaren.xefx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.utils.FileUtils;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.PackBean;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ScreenUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.xefx.util.download.DownloadManager;
import com.prilaren.xefx.util.download.DownloadState;
import com.prilaren.xefx.util.cache.StickerPackManager;
import com.prilaren.xefx.util.glide.GlideLoader;
import com.prilaren.xefx.view.CircleProgressBar;
import com.ryzenrise.seffct.R;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StickerAdapter extends BaseAdapter<PackBean.ItemsBean> {
    /**
     * Set only by setPack; every bind writes it into each item's packBean and uses it to build the
     * item's folder, zip URL and cover paths.
     */
    private PackBean pack;
    /**
     * Its mediaType is attached to every analytics event sent from bind and from clicks.
     */
    private final MediaInfo mediaInfo;
    private List<PackBean.ItemsBean> items;
    private PackBean.ItemsBean selectedItem;
    /**
     * Latest download percentage per item name. It is a concurrent map because the download
     * callbacks write to it and only switch to the UI thread afterwards, to refresh the cell.
     */
    private Map<String, Integer> progressMap;
    private SelectListener selectListener;

    public StickerAdapter(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
        progressMap = new ConcurrentHashMap<>();
    }

    /**
     * A null pack is ignored, so the previous pack and items stay shown.
     */
    public void setPack(PackBean pack) {
        if (pack == null) return;

        this.pack = pack;
        // Shares the pack's own list rather than copying it, so later changes to pack.items show
        // up on the next notify.
        this.items = pack.items;
        notifyDataSetChanged();
    }

    public void select(PackBean.ItemsBean item) {
        setSelectedItem(item);
    }

    /**
     * Matches by reference (==), not equals, and returns -1 for null, for no list, or when the
     * item is not found.
     */
    private int indexOfItem(PackBean.ItemsBean item) {
        if (item == null || items == null) return -1;
        for (int i = 0; i < items.size(); i++) {
            PackBean.ItemsBean itemTemp = items.get(i);
            if (item == itemTemp) {
                return i;
            }
        }
        return -1;
    }

    public void setItemClickListener(SelectListener listener) {
        selectListener = listener;
    }

    public PackBean getPack() {
        return pack;
    }

    public boolean isSelected(PackBean.ItemsBean item) {
        return item == selectedItem;
    }

    /**
     * Both indices are looked up before selectedItem changes, so the previous cell loses its
     * highlight. For example, moving the selection from position 1 to position 3 rebinds cells 1
     * and 3.
     */
    public void setSelectedItem(PackBean.ItemsBean item) {
        int lastIndex = indexOfItem(selectedItem);
        int index = indexOfItem(item);
        this.selectedItem = item;
        notifyItemChanged(lastIndex);
        notifyItemChanged(index);
    }

    /**
     * Expects items to already lack the removed element, because getItemCount is read afterwards.
     * For example, removing position 2 and leaving 4 items notifies removal at 2 and rebinds 0–1
     * and 2–3. A negative position skips the removal and rebinds the whole list.
     */
    public void onItemRemoved(int position) {
        int positionStart = 0;
        if (position >= 0) {
            notifyItemRemoved(position);
        }
        int countBefore = position - positionStart;
        if (countBefore > 0) {
            notifyItemRangeChanged(positionStart, countBefore);
        }
        int start = Math.max(position, 0);
        int countAfter = this.getItemCount() - start;
        if (countAfter > 0) {
            notifyItemRangeChanged(start, countAfter);
        }
    }

    /**
     * Expects items to already contain the new element. For example, inserting at 2 into a list
     * that now holds 5 notifies the insertion and rebinds 0–1 and 3–4.
     */
    public void onItemInserted(int position) {
        int positionStart = 0;
        if (position < 0) {
            return;
        }

        notifyItemInserted(position);
        // 更新它之前的数字
        int countBefore = position - positionStart;
        if (countBefore > 0) {
            notifyItemRangeChanged(positionStart, countBefore);
        }

        // 更新它之后的数字
        int start = position + 1;
        int countAfter = this.getItemCount() - start;
        if (countAfter > 0) {
            notifyItemRangeChanged(start, countAfter);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Holder h = (Holder) holder;
        // items is non-null here, because getItemCount reports 0 when it is null and no bind
        // happens then.
        h.bind(position, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id does not follow an item when items move.
        return position;
    }

    public class Holder extends RecyclerView.ViewHolder {
        private ImageView effectImage, selectedImage, downloadImage;
        private TextView proText;
        private CircleProgressBar progressBar;

        public Holder(@NonNull View itemView) {
            super(itemView);
            effectImage = itemView.findViewById(R.id.iv_effect);
            selectedImage = itemView.findViewById(R.id.iv_selected);
            proText = itemView.findViewById(R.id.tv_pro);
            progressBar = itemView.findViewById(R.id.iv_loading);
            downloadImage = itemView.findViewById(R.id.iv_download);
        }

        /**
         * Every bind, not just the first one, sends a "展示" event. Margins are reset on each bind
         * so that a recycled view does not keep a stale edge margin.
         */
        public void bind(int position, PackBean.ItemsBean item) {
            item.packBean = pack;
            item.sendFirebaseResEvent(mediaInfo.mediaType, "展示");

            // Only the first cell gets the 20dp left margin and only the last gets the 20dp right
            // margin; a one-item list gets both.
            int left = 0, right = 0;
            if (position == 0) {
                left = ScreenUtil.dpToPx(20f);
            }
            if (position == getItemCount() - 1) {
                right = ScreenUtil.dpToPx(20f);
            }
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            layoutParams.leftMargin = left;
            layoutParams.rightMargin = right;
            itemView.setLayoutParams(layoutParams);

            // An item counts as downloaded when its folder has at least one entry; the download
            // manager is then not asked for a state.
            File folder = StickerPackManager.itemStickerDir(pack, item);
            boolean exists = false;
            if (folder.exists()) {
                File[] files = folder.listFiles();
                if (files != null && files.length > 0) {
                    exists = true;
                }
            }

            String downloadUrl = StickerPackManager.itemZipUrl(pack, item);
            // Any state other than SUCCESS or ING shows the download icon.
            DownloadState state = exists ? DownloadState.SUCCESS : DownloadManager.getInstance().getState(downloadUrl);

            if (state == DownloadState.SUCCESS) {
                downloadImage.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            } else if (state == DownloadState.ING) {
                progressBar.setVisibility(View.VISIBLE);
                downloadImage.setVisibility(View.GONE);
            } else {
                downloadImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            // A locked pro item hides both download indicators, whatever its download state is.
            boolean pro = item.pro && !ProManager.isProUnlocked();
            if (pro) {
                proText.setVisibility(View.VISIBLE);
                downloadImage.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            } else {
                proText.setVisibility(View.GONE);
            }

            String coverPath = StickerPackManager.itemCoverPath(pack, item);
            GlideLoader.load(coverPath).into(effectImage);

            selectedImage.setVisibility(isSelected(item) ? View.VISIBLE : View.GONE);
            // Saved progress is applied only while the spinner is visible, so a finished or locked
            // item ignores stale values.
            Integer savedProgress = progressMap.get(item.name);
            if (progressBar.getVisibility() == View.VISIBLE && savedProgress != null) {
                progressBar.setProgress(savedProgress);
            }
            final boolean isPro = pro;

            // The lambda captures the state and lock flag as they were at bind time; they only
            // change when the cell is rebound.
            itemView.setOnClickListener(v -> onItemClick(item, isPro, position, state, v));
        }

        /**
         * Checks run in a fixed order. A locked item only notifies the listener with isPurple
         * true, without selecting it. Then an already-selected item or one still downloading is
         * ignored, and FAIL starts a download. Only what remains goes to the listener for
         * selection.
         */
        private void onItemClick(PackBean.ItemsBean item, boolean isPro, int position, DownloadState state, View v) {
            item.sendFirebaseResEvent(mediaInfo.mediaType, "点击");
            if (isPro) {
                if (selectListener != null) {
                    selectListener.selectItem(position, item, true);
                }
                return;
            }

            if (isSelected(item)) {
                return;
            }

            if (state == DownloadState.ING) {
                return;
            }

            // Progress is reset to 0 first, so the spinner does not show a value left over from an
            // earlier attempt.
            if (state == DownloadState.FAIL) {
                progressMap.put(item.name, 0);

                String src = StickerPackManager.itemZipUrl(pack, item);
                File desZip = StickerPackManager.prepareItemZip(pack, item);
                // The zip URL is passed as both of the first two arguments.
                DownloadManager.getInstance().download(src, src, desZip, (url, written, total, state1) -> onDownloadProgress(item, desZip, position, url, written, total, state1));

                // Rebinds the cell so its indicators and its captured click state are recomputed
                // from the download manager.
                notifyItemChanged(position);
                return;
            }

            // The item is highlighted only when the listener returns true.
            if (selectListener != null && selectListener.selectItem(position, item, false)) {
                setSelectedItem(item);
            }
        }

        /**
         * Runs for every download callback, including each progress tick. Each one ends by posting
         * a rebind of the cell's position to the UI thread.
         */
        private void onDownloadProgress(PackBean.ItemsBean item, File desZip, int position, String url, long written, long total, DownloadState state) {
            if (state == DownloadState.ING) {
                // Computed as a float before truncation; for example, 512 of 2048 bytes gives 25.
                int progress = (int) (written * 100f / total);
                progressMap.put(item.name, progress);
            } else if (state == DownloadState.SUCCESS) {
                // The archive is extracted into the zip's own parent directory. An
                // OutOfMemoryError is printed rather than thrown, and the zip is still deleted
                // afterwards.
                try {
                    FileUtils.unzip(desZip.getPath(), desZip.getParent());
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

                FileUtils.deleteFile(desZip);
                progressMap.remove(item.name);

            } else if (state == DownloadState.FAIL) {
                ToastUtil.show("Download Failed");
            }

            ThreadUtil.runOnUiThread(() -> refreshItem(position));
        }

        private void refreshItem(int position) {
            notifyItemChanged(position);
        }
    }

    /**
     * isPurple is true only for clicks on locked pro items; for other clicks, returning true makes
     * the adapter select the item.
     */
    public interface SelectListener {
        /**
         * @return true 表示选中该项
         */
        boolean selectItem(int position, PackBean.ItemsBean item, boolean isPurple);
    }
}
