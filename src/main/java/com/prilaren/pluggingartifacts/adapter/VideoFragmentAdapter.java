/*
 * Adapter for a strip whose length follows the segment list, while the clips supply thumbnails by
 * matching position. The public selected field holds the highlighted cell. A tap updates it,
 * redraws the strip and then reports the position to the listener, so the listener already sees
 * the new selection.
 */
package com.prilaren.pluggingartifacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilaren.pluggingartifacts.bean.VideoSegment;
import com.prilaren.pluggingartifacts.loader.ClipInfo;
import com.ryzenrise.seffct.R;

import java.util.List;
import java.util.Locale;

/**
 * The segment strip of the MV editor: one cell per segment, showing the clip that fills it and
 * the segment's length. A tap selects the cell and opens the clip editor through the listener.
 */
public class VideoFragmentAdapter extends RecyclerView.Adapter<VideoFragmentAdapter.Holder> {

    public interface OnSegmentClickListener {
        void onSegmentClick(int pos);
    }

    private final Context context;
    private final List<ClipInfo> clips;
    private final OnSegmentClickListener listener;
    private final List<VideoSegment> segments;
    /**
     * Selected position, -1 for none.
     */
    public int selected = -1;

    public VideoFragmentAdapter(Context context, List<ClipInfo> clips, OnSegmentClickListener listener, List<VideoSegment> segments) {
        this.context = context;
        this.clips = clips;
        this.listener = listener;
        this.segments = segments;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.pulsely_item_fragment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        VideoSegment segment = segments.get(position);
        // There can be fewer clips than segments, and a segment with no clip at its position loads
        // no picture.
        if (position < clips.size()) {
            Glide.with(context).load(clips.get(position).path).into(holder.thumb);
        }
        // segment.duration is divided by one million, so it is in microseconds: 2500000 shows as
        // "2.5s", with one decimal and US digits.
        holder.duration.setText(String.format(Locale.US, "%.1fs", segment.duration / 1000000f));
        // Only the cell whose position equals selected shows the marker, and -1 matches none.
        holder.select.setVisibility(position == selected ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return segments.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView duration;
        final ImageView select;

        Holder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.iv_thumb);
            duration = itemView.findViewById(R.id.tv_duration);
            select = itemView.findViewById(R.id.iv_select);
            itemView.setOnClickListener(v -> onClick());
        }

        private void onClick() {
            // The position is NO_POSITION during pending layout changes. The tap is dropped so
            // that no stale index reaches the listener.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            selected = pos;
            // A full rebind makes the previously selected cell hide its marker as well.
            notifyDataSetChanged();
            // The listener is optional; when it is null the callback is skipped.
            if (listener != null) {
                listener.onSegmentClick(pos);
            }
        }
    }
}
