/*
 * Shows a list of font thumbnails for text, with a pro badge, a download progress indicator and a
 * dimmed look for unselected fonts. Each bind reads the font's download state from
 * TextFontManager, and the click handler acts on that state. Tapping a usable font selects it and
 * notifies the listener, while tapping a failed font starts its download again. Download callbacks
 * post a rebind of the row on the UI thread, so the row shows the new state.
 */
package com.prilaren.xefx.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.TextFontBean;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.download.DownloadState;
import com.prilaren.xefx.util.cache.TextFontManager;
import com.prilaren.xefx.util.glide.GlideLoader;
import com.ryzenrise.seffct.R;

import java.util.List;

public class TextFontAdapter extends BaseAdapter<TextFontBean> {

    private final MediaInfo mediaInfo;
    private List<TextFontBean> fonts;

    public TextFontAdapter(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public void setFonts(List<TextFontBean> fonts) {
        this.fonts = fonts;
        notifyDataSetChanged();
    }

    /**
     * Matches by font name and returns -1 when the name is null, the list is unset or no font
     * matches.
     */
    public int indexOfFont(String fontStyle) {
        if (fontStyle != null && fonts != null) {
            for (int i = 0; i < fonts.size(); i++) {
                if (fontStyle.equals(fonts.get(i).name)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void setSelectedPosition(int selectedPosition) {
        int prevSelected = this.selectedPosition;
        this.selectedPosition = selectedPosition;

        // Negative positions mean no selection, so they are skipped when redrawing old and new
        // rows.
        if (prevSelected >= 0) notifyItemChanged(prevSelected);
        if (this.selectedPosition >= 0) notifyItemChanged(this.selectedPosition);
    }

    public TextFontBean getFirstFont() {
        return fonts != null && fonts.size() > 0 ? fonts.get(0) : null;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        private ImageView previewImage;
        private ImageView vipBadge;
        private ProgressBar progressBar;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.iv_show);
            progressBar = itemView.findViewById(R.id.pb_download);
            vipBadge = itemView.findViewById(R.id.iv_vip);
        }

        public void bind(int position, TextFontBean font) {

            // Logs a resource event on every bind, tagged with the media type, so rebinding the
            // same row logs it again.
            font.sendFirebaseResEvent(mediaInfo.mediaType, "展示");

            GlideLoader.load(TextFontManager.thumbnailPath(font))
                    .deferred(position > 10)
                    .into(previewImage);

            // A pro font counts as locked only while pro is not unlocked; locked fonts hide the
            // progress bar whatever their download state is.
            boolean needPro = font.pro && !ProManager.isProUnlocked();

            vipBadge.setVisibility(needPro ? View.VISIBLE : View.GONE);

            // Called on every bind; the returned state drives the progress bar and is captured for
            // this row's click handler.
            DownloadState state = TextFontManager.ensureFont(font);
            if (needPro) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (state == DownloadState.SUCCESS) {
                    progressBar.setVisibility(View.GONE);
                    progressBar.setSelected(false);
                } else if (state == DownloadState.FAIL) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setSelected(false);
                } else if (state == DownloadState.ING) {
                    progressBar.setVisibility(View.VISIBLE);
                    // Selected marks the bar as downloading; FAIL shows it unselected, so the row
                    // can look different when a retry is needed.
                    progressBar.setSelected(true);
                }
            }

            // Unselected fonts are drawn at half opacity.
            itemView.setAlpha(selectedPosition == position ? 1.0f : 0.5f);

            itemView.setOnClickListener(v -> handleClick(font, position, needPro, state, v));
        }

        private void handleClick(TextFontBean font, int position, boolean needPro, DownloadState state, View v) {
            // The click event is logged before the selected-position check, so taps on the already
            // selected font are still logged.
            font.sendFirebaseResEvent(mediaInfo.mediaType, "点击");

            if (selectedPosition == position) return;

            if (needPro) {
                // A locked font is passed to the listener with the lock flag true and is not
                // selected here.
                if (listener != null) listener.onItemClickWithLock(position, fonts.get(position), true);
            } else if (state == DownloadState.FAIL) {
                // 重新下载
                startDownload(position, font);
            } else if (state == DownloadState.ING) {
                // 正在下载，不做操作
            } else {
                // Selection updates before the listener runs, so the listener sees the new
                // selectedPosition.
                setSelectedPosition(position);
                if (listener != null) listener.onItemClickWithLock(position, fonts.get(position), false);
            }
        }

        private void startDownload(int position, TextFontBean font) {
            TextFontManager.downloadFont(font, (fontStyle, total, got, state) -> onDownloadProgress(position, fontStyle, total, got, state));
            // Rebinds the row right away, so ensureFont can report the new state and the row shows
            // the download in progress.
            notifyItemChanged(position);
        }
        private void onDownloadProgress(int position, String fontStyle, long total, long got, DownloadState state) {
            // Progress updates are ignored; only a final state triggers a rebind, which runs on
            // the UI thread because the callback may arrive on another thread.
            if (state == DownloadState.ING) return;
            ThreadUtil.runOnUiThread(() -> refreshItem(position));
        }
        private void refreshItem(int position) {
            notifyItemChanged(position);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_font, parent, false);
        return new ItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemHolder viewHolder = (ItemHolder) holder;
        viewHolder.bind(position, fonts.get(position));
    }

    @Override
    public int getItemCount() {
        return fonts != null ? fonts.size() : 0;
    }

}
