/*
 * Lists the device's audio tracks, one row per track with its title and formatted duration, and
 * passes a tapped track to the listener. setData replaces the whole list and redraws, and release
 * empties it without notifying the view.
 */
package com.prilaren.xefx.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.bean.PhoneMedia;
import com.prilaren.xefx.util.TimeFormatUtil;
import com.ryzenrise.seffct.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机本地音频列表: title and duration per row; a tap hands the track to the listener.
 */
public class PhoneSoundListAdapter extends RecyclerView.Adapter<PhoneSoundListAdapter.SoundHolder> {

    public interface MediaClickListener {
        void onMediaClick(PhoneMedia media);
    }

    /**
     * May be null, in which case taps are ignored.
     */
    private final MediaClickListener listener;
    private List<PhoneMedia> data = new ArrayList<>();

    public PhoneSoundListAdapter(MediaClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<PhoneMedia> list) {
        // Copies the list so later changes by the caller don't shift rows under the adapter; a
        // null list shows no rows.
        data = list == null ? new ArrayList<>() : new ArrayList<>(list);
        notifyDataSetChanged();
    }

    /** Drops the list; safe to call more than once. */
    public void release() {
        // Does not notify the view, so rows already on screen stay until the next rebind.
        data = new ArrayList<>();
    }

    @NonNull
    @Override
    public SoundHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_phone_sound, parent, false);
        return new SoundHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SoundHolder holder, int position) {
        PhoneMedia media = data.get(position);
        holder.nameTv.setText(media.title);
        holder.durationTv.setText(TimeFormatUtil.format(media.duration));
        // The listener is bound to this row's track on every bind, so recycled views always report
        // their current track.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onMediaClick(media);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class SoundHolder extends RecyclerView.ViewHolder {
        final TextView nameTv;
        final TextView durationTv;

        SoundHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.tv_name);
            durationTv = itemView.findViewById(R.id.tv_duration);
        }
    }
}
