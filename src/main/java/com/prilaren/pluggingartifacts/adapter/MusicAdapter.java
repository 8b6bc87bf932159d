/*
 * Shows music templates in a RecyclerView with an optional leading "home made" header row, marks
 * one selected template, and starts or reports template downloads when a row is tapped.
 * showHomeMade, read from AppSettings at construction, shifts every template down one row, so
 * adapter position p maps to templates index p − 1. selectedIndex holds a template index, and −1
 * means the header is selected. Layout resource ids double as view types, and each template row's
 * tag carries its template index for the click handler. Payload binds refresh only download state,
 * while full binds redraw the cover, duration, pro label and selection.
 */
package com.prilaren.pluggingartifacts.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.util.download.DownloadState;
import com.prilaren.pluggingartifacts.manager.AppSettings;
import com.prilaren.pluggingartifacts.manager.ResourceManager;
import com.prilaren.pluggingartifacts.bean.Template;
import com.prilaren.xefx.util.ProManager;
import com.ryzenrise.seffct.R;

import java.text.DecimalFormat;
import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter {

    /**
     * onTemplateSelected returns whether the tapped template should become selected; on the
     * pro-locked path its result is ignored.
     */
    public interface OnTemplateActionListener {
        boolean onTemplateSelected(Template template);

        void onHomeMadeClicked();
    }

    /**
     * Header text; a null or empty title falls back to the home_made_music string.
     */
    private String title;
    private boolean showHomeMade = true;
    /**
     * Cover pictures handed out in turn to templates.
     */
    private int[] coverIcons = {R.drawable.music1, R.drawable.music2, R.drawable.music3, R.drawable.music4};
    /**
     * Counter of covers handed out; it grows by one for each template that gets its first cover.
     */
    private int iconIndex = 0;

    public List<Template> templates;

    private OnTemplateActionListener listener;

    /**
     * Index into templates, not an adapter position. −1 selects the header, and a value that
     * matches no template selects nothing.
     */
    private int selectedIndex;

    public MusicAdapter(List<Template> templates, OnTemplateActionListener listener, int selectedIndex) {
        this.templates = templates;
        this.listener = listener;
        this.selectedIndex = selectedIndex;
        this.showHomeMade = AppSettings.getInstance().isHomeMadeVisible();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is itself a layout id, so it is inflated directly.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // Any type other than the template layout is taken to be the header.
        return viewType == R.layout.pulsely_item_music ? new TemplateViewHolder(view) : new HeaderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (showHomeMade) {
            if (position == 0) {
                if (!TextUtils.isEmpty(title)) {
                    ((HeaderViewHolder) holder).titleLabel.setText(title);
                } else {
                    ((HeaderViewHolder) holder).titleLabel.setText(holder.itemView.getContext().getString(R.string.home_made_music));
                }
                if (selectedIndex == -1) {
                    ((HeaderViewHolder) holder).selectIcon.setVisibility(View.VISIBLE);
                } else {
                    ((HeaderViewHolder) holder).selectIcon.setVisibility(View.GONE);
                }
            } else {
                // With the header, position 3 binds templates[2] and tags the row with 2, the
                // value onClick reads back.
                Template template = templates.get(position - 1);
                ((TemplateViewHolder) holder).itemView.setTag(position - 1);
                ((TemplateViewHolder) holder).bind(template, position - 1);
            }
        } else {
            Template template = templates.get(position);
            ((TemplateViewHolder) holder).itemView.setTag(position);
            ((TemplateViewHolder) holder).bind(template, position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Partial bind: the header redraws title and check mark, and a template row redraws
            // only its download icon and progress.
            Template template = null;
            if (showHomeMade) {
                if (position == 0) {
                    HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
                    // As in the full bind, an empty title falls back to the
                    // string resource.
                    viewHolder.titleLabel.setText(!TextUtils.isEmpty(title) ? title : holder.itemView.getContext().getString(R.string.home_made_music));
                    if (selectedIndex == -1) {
                        viewHolder.selectIcon.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.selectIcon.setVisibility(View.GONE);
                    }
                    return;
                } else {
                    template = templates.get(position - 1);
                }
            } else {
                template = templates.get(position);
            }
            DownloadState music = ResourceManager.getInstance().prepareMusic(template.music);
            if (music == DownloadState.SUCCESS) {
                ((TemplateViewHolder) holder).downloadIcon.setVisibility(View.INVISIBLE);
                ((TemplateViewHolder) holder).downloadProgress.setVisibility(View.GONE);
            } else if (music == DownloadState.FAIL) {
                ((TemplateViewHolder) holder).downloadIcon.setVisibility(View.VISIBLE);
                ((TemplateViewHolder) holder).downloadProgress.setVisibility(View.GONE);
            } else if (music == DownloadState.ING) {
                ((TemplateViewHolder) holder).downloadIcon.setVisibility(View.INVISIBLE);
                ((TemplateViewHolder) holder).downloadProgress.setVisibility(View.VISIBLE);
                ((TemplateViewHolder) holder).downloadProgress.setProgress(template.getPercent());
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The header exists only at position 0 while showHomeMade is true.
        if (showHomeMade && position == 0) {
            return R.layout.pulsely_item_home_made_music;
        }
        return R.layout.pulsely_item_music;
    }

    @Override
    public int getItemCount() {
        if (showHomeMade) {
            // A null list gives zero rows even with the header; otherwise 4 templates give 5 rows.
            return templates == null ? 0 : templates.size() + 1;
        }
        return templates == null ? 0 : templates.size();
    }

    /**
     * Only stores the value; rows already bound show it after their next rebind.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Only stores the index; the caller must refresh the rows to move the check mark.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    private int nextCoverIndex() {
        // Post-increment, then modulo: successive calls give 0, 1, 2, 3, 0, 1 and so on.
        return iconIndex++ % coverIcons.length;
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView titleLabel;
        private ImageView selectIcon;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleLabel = itemView.findViewById(R.id.tv_music);
            selectIcon = itemView.findViewById(R.id.iv_select);
            // Sets the first state when the holder is created; each bind sets it again.
            if (selectedIndex == -1) {
                selectIcon.setVisibility(View.VISIBLE);
            } else {
                selectIcon.setVisibility(View.GONE);
            }
            // Only a non-empty title is set here; the bind fills in the string resource otherwise.
            if (!TextUtils.isEmpty(title)) {
                titleLabel.setText(title);
            }

            itemView.setOnClickListener(v -> onHeaderClick(v));
        }

        private void onHeaderClick(View v) {
            if (listener != null) {
                listener.onHomeMadeClicked();
            }
        }
    }

    /**
     * One template row; the whole row is the click target.
     */
    class TemplateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Template template;

        private ImageView coverImage;
        private TextView durationLabel;
        private TextView nameLabel;
        private TextView proLabel;
        private ImageView selectIcon;
        private ImageView downloadIcon;
        private ProgressBar downloadProgress;
        private TextView labelView;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            coverImage = itemView.findViewById(R.id.bg);
            durationLabel = itemView.findViewById(R.id.tv_duration);
            nameLabel = itemView.findViewById(R.id.tv_name);
            proLabel = itemView.findViewById(R.id.tv_pro);
            selectIcon = itemView.findViewById(R.id.iv_select);
            downloadIcon = itemView.findViewById(R.id.iv_download);
            downloadProgress = itemView.findViewById(R.id.pb_download);
            labelView = itemView.findViewById(R.id.tv_label);
        }

        public void bind(Template template, int index) {
            // A null template leaves the holder showing what it last held.
            if (template == null) {
                return;
            }
            this.template = template;
            // −1 marks a template with no cover yet. The choice is stored on the template so that
            // its cover stays the same on every rebind.
            if (template.random == -1) {
                template.random = nextCoverIndex();
            }
            if (selectedIndex == index) {
                // The selected row replaces its cover with a plain black background.
                coverImage.setImageDrawable(null);
                coverImage.setBackgroundColor(0xff000000);
            } else {
                coverImage.setImageResource(coverIcons[template.random % coverIcons.length]);
                coverImage.setBackground(null);
            }
            // "#.00" always prints two decimals but no leading zero, so 2.5 becomes "2.50'" and
            // 0.5 becomes ".50'".
            DecimalFormat format = new DecimalFormat("#.00");
            durationLabel.setText(format.format(template.duration) + "'");
            nameLabel.setText(template.name);
            // The pro label shows only on pro templates, and only while pro is locked.
            if (ProManager.isProUnlocked()) {
                proLabel.setVisibility(View.GONE);
            } else {
                proLabel.setVisibility(template.pro ? View.VISIBLE : View.GONE);
            }

            if (selectedIndex == index) {
                selectIcon.setVisibility(View.VISIBLE);
            } else {
                selectIcon.setVisibility(View.GONE);
            }
            DownloadState music = ResourceManager.getInstance().prepareMusic(template.music);
            if (music == DownloadState.SUCCESS) {
                downloadIcon.setVisibility(View.INVISIBLE);
                downloadProgress.setVisibility(View.GONE);
            } else if (music == DownloadState.FAIL) {
                downloadIcon.setVisibility(View.VISIBLE);
                downloadProgress.setVisibility(View.GONE);
            } else if (music == DownloadState.ING) {
                downloadIcon.setVisibility(View.INVISIBLE);
                downloadProgress.setVisibility(View.VISIBLE);
                downloadProgress.setProgress(TemplateViewHolder.this.template.getPercent());
            }
        }

        @Override
        public void onClick(View v) {
            // A locked pro template is reported to the listener and then nothing else happens: no
            // download and no selection.
            if (template.pro && !ProManager.isProUnlocked()) {
                if (listener != null) {
                    listener.onTemplateSelected(template);
                }
                return;
            }
            DownloadState music = ResourceManager.getInstance().prepareMusic(template.music);
            DownloadState detail = ResourceManager.getInstance().prepareDetail(template.detail);
            if (music == DownloadState.SUCCESS) {
                // The tag is the template index set in onBindViewHolder; v is the row itself
                // because only itemView has this listener.
                int tag = (int) v.getTag();
                // Tapping the template that is already selected does nothing.
                if (selectedIndex != tag) {
                    boolean res = true;
                    if (listener != null) {
                        res = listener.onTemplateSelected(template);
                    }
                    // The listener can veto the selection; with no listener it is applied. The
                    // full refresh redraws both the old and the new selected row.
                    if (res) {
                        selectedIndex = tag;
                        notifyDataSetChanged();
                    }
                }
            } else if (music == DownloadState.FAIL) {
                // Switches to a progress bar at 0, starts the detail download unless it is ready
                // or already running, then starts the music download.
                downloadProgress.setProgress(0);
                downloadIcon.setVisibility(View.INVISIBLE);
                downloadProgress.setVisibility(View.VISIBLE);
                if (detail != DownloadState.SUCCESS && detail != DownloadState.ING) {
                    ResourceManager.getInstance().downloadDetail(template.detail);
                }
                ResourceManager.getInstance().downloadTemplateMusic(template);
            } else {
                // While downloading (or in any other state), a tap only hides the download icon.
                downloadIcon.setVisibility(View.INVISIBLE);
            }
        }
    }
}
