/*
 * RecyclerView adapter that lists crash and ANR records one row each, showing the last crash time,
 * the crash count, a resolved checkbox and the exception or ANR text. setLogs replaces the list
 * and redraws every row. CrashLogViewHolder binds each row, strikes through resolved entries and
 * reports taps and checkbox toggles to a single OnItemActionListener.
 */
package com.prilaren.crash.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.crash.bean.CrashLog;
import com.prilaren.crashui.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CrashLogAdapter extends RecyclerView.Adapter {

    private List<CrashLog> logs;
    /**
     * Formats lastCrashTime as month-day and 24-hour time, using the default locale and time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder is the only source of holders here.
        bindItemViewHolder((CrashLogViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Keeps the given list by reference, so later changes to it appear only after another notify;
     * notifyDataSetChanged rebinds every visible row.
     */
    public void setLogs(List<CrashLog> logs) {
        this.logs = logs;
        notifyDataSetChanged();
    }

    private OnItemActionListener listener;

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * viewType is ignored, and every row uses the item_crash_log layout.
     */
    public CrashLogViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crash_log, parent, false);
        return new CrashLogViewHolder(view);
    }

    public void bindItemViewHolder(CrashLogViewHolder holder, int position) {
        holder.bind(position, logs.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list, as before the first setLogs, shows zero rows.
        return logs != null ? logs.size() : 0;
    }

    /**
     * An inner class, so each row can read the adapter's dateFormat and listener.
     */
    class CrashLogViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTime, tvCount, tvExceptionName, tvExceptionTrace;
        private CheckBox cbResolve;
        private LinearLayout llExceptionContent;

        public CrashLogViewHolder(View view) {
            super(view);
            tvTime = view.findViewById(R.id.tv_time);
            tvCount = view.findViewById(R.id.tv_count);
            cbResolve = view.findViewById(R.id.cb_resolve);
            tvExceptionName = view.findViewById(R.id.tv_exception_name);
            tvExceptionTrace = view.findViewById(R.id.tv_exception_trace);
            llExceptionContent = view.findViewById(R.id.ll_exception_content);
        }

        public void bind(int position, CrashLog log) {
            // The Date constructor reads lastCrashTime as epoch milliseconds.
            tvTime.setText(dateFormat.format(new Date(log.lastCrashTime)));
            tvCount.setText("" + log.crashCount);
            cbResolve.setChecked(log.resolved);
            // type 0 为异常崩溃，其余为ANR
            if (log.type == 0) {
                tvExceptionName.setText(log.exception != null ? log.exception.exceptionClass : "");
                tvExceptionTrace.setText(log.exception != null ? log.exception.getStackTraceContent() : "");
            }
            else {
                tvExceptionName.setText(log.anr != null ? log.anr.activity : "");
                tvExceptionTrace.setText(log.anr != null ? log.anr.getStackTraceContent() : "");
            }
            // The flag is set or cleared on every bind because holders are recycled. Without the
            // clear, a row reused for an unresolved log would keep the strike-through from a
            // resolved one.
            tvExceptionName.setPaintFlags(log.resolved
                    ? tvExceptionName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG
                    : tvExceptionName.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            tvExceptionTrace.setPaintFlags(log.resolved
                    ? tvExceptionTrace.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG
                    : tvExceptionTrace.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

            // Listeners are recreated on each bind so they capture this row's current position and
            // log, not those from an earlier binding.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(position, log);
                    }
                }
            };
            tvTime.setOnClickListener(clickListener);
            tvExceptionName.setOnClickListener(clickListener);
            llExceptionContent.setOnClickListener(clickListener);
            cbResolve.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is changed in memory before the listener runs, so the listener sees
                    // the new value; this click does not rebind the row.
                    log.resolved = !log.resolved;
                    if (listener != null) {
                        listener.onResolveToggle(position, log);
                    }
                }
            });
        }
    }

    /**
     * CrashBrowseActivity implements this to open the detail dialog and to refresh its list after
     * a resolve toggle.
     */
    public interface OnItemActionListener {
        void onItemClick(int pos, CrashLog item);

        void onResolveToggle(int pos, CrashLog item);
    }
}
