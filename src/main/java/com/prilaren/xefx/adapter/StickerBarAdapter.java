/*
 * Lays out sticker timeline rows: one empty placeholder row at position 0, then one row per
 * StickerBar, so bar i sits at adapter position i + 1. Each row places its bar from the start time
 * and sizes it from the duration, scaled to totalWidth. Touching within 15dp of a bar's edge drags
 * its start or end time, writing straight into the StickerBar and laying the row out again.
 * Selection is tracked by bar id in selectedId. isDragging reports whether an edge drag is under
 * way. Bars are kept sorted by descending id.
 */
package com.prilaren.xefx.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.bean.StickerBar;
import com.prilaren.xefx.util.ScreenUtil;
import com.prilaren.xefx.view.StickerBarView;
import com.ryzenrise.seffct.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class StickerBarAdapter extends BaseAdapter<StickerBar> {
    private List<StickerBar> bars;
    /**
     * Bars added without a color take these in turn; addBar wraps with modulo, so the fifth bar
     * gets the first color again.
     */
    private String[] barColors = {"#3FC4CA", "#FF8EB3", "#FFA39C", "#81684B"};
    private int colorIndex = 0;
    /**
     * Pixel width of the whole timeline, which is what the video duration maps onto; set from
     * outside before binding.
     */
    private int totalWidth;
    private int leftOffset;
    /**
     * Holds a bar id, not a position; -1 means nothing is selected.
     */
    public int selectedId = -1;
    private boolean isDragging;
    private int placeHolderWidth;

    /**
     * A null bar is ignored. The list is re-sorted after every add and fully refreshed, so a new
     * bar's position depends on its id.
     */
    public void addBar(StickerBar bar) {
        if (bar == null)
            return;

        if (TextUtils.isEmpty(bar.colorString)) {
            bar.colorString = barColors[colorIndex++ % barColors.length];
        }
        bars.add(bar);
        Collections.sort(bars, barComparator);
        notifyDataSetChanged();
    }

    /**
     * Removes bars whose id matches and refreshes every row even when none matched.
     */
    public void removeBar(int id) {
        for (int i = 0; i < bars.size(); i++) {
            StickerBar stickerBar = bars.get(i);
            if (stickerBar.id == id) {
                bars.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    private Comparator<StickerBar> barComparator = StickerBarAdapter::compareBars;

    /**
     * Null bars sort to the end and higher ids come first; for example, ids 3, 7, 5 become 7, 5,
     * 3.
     */
    private static int compareBars(StickerBar bar1, StickerBar bar2) {
        if (bar1 == null)
            return 1;
        if (bar2 == null)
            return -1;

        return bar2.id - bar1.id;
    }

    public StickerBarAdapter() {
        bars = new LinkedList<>();
    }

    /**
     * 是否包含id
     */
    public boolean containsBar(StickerBar bar) {
        if (bars == null || bar == null)
            return true;

        for (StickerBar stickerBar : bars) {
            if (stickerBar.id == bar.id) {
                return true;
            }
        }
        return false;
    }

    public void setTotalWidth(int width) {
        totalWidth = width;
    }

    public void setLeftOffset(int leftOffset) {
        this.leftOffset = leftOffset;
    }

    public void setSelectedId(int id) {
        selectedId = id;
        notifyDataSetChanged();
    }

    /**
     * Returns the index in bars, without the +1 placeholder offset that adapter positions have.
     */
    public int indexOfId(int id) {
        if (bars != null && bars.size() > 0) {
            for (int i = 0; i < bars.size(); i++) {
                StickerBar bar = bars.get(i);
                if (bar.id == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Unlike indexOfId, this returns the adapter position, adding 1 for the placeholder row; it
     * returns -1 when no bar has selectedId.
     */
    public int getSelectedPosition() {
        if (bars != null && bars.size() > 0) {
            for (int i = 0; i < bars.size(); i++) {
                StickerBar bar = bars.get(i);
                if (bar.id == selectedId) {
                    return i + 1;
                }
            }
        }
        return -1;
    }

    public boolean isDragging() {
        return isDragging;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            View placeHolderItem = new View(viewGroup.getContext());
            holder = new PlaceHolderItem(placeHolderItem);
        } else {
            Context context = viewGroup.getContext();
            View v = LayoutInflater.from(context).inflate(R.layout.item_sticker_bar, viewGroup, false);
            holder = new ItemHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Rows are never recycled, so each position keeps the holder and touch listener bound for
        // it.
        holder.setIsRecyclable(false);
        if (holder instanceof ItemHolder) {
            ItemHolder h = (ItemHolder) holder;
            h.bind(position, bars.get(position-1));
        }
    }

    @Override
    public int getItemCount() {
        // There is always one more row than bars, so an empty list still shows the placeholder.
        return bars != null ? bars.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * A freshly made View has no layout params, so it gets placeHolderWidth wide and 1px tall.
     */
    public class PlaceHolderItem extends RecyclerView.ViewHolder {
        PlaceHolderItem(View itemView) {
            super(itemView);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new RecyclerView.LayoutParams(placeHolderWidth, 1);
            }
            itemView.setLayoutParams(layoutParams);
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        private StickerBarView barView;
        private int touchZone; // 0-无 1-左边 2-右边
        /**
         * The 15dp handle band. The row starts this much left of the timeline and is this much
         * wider on each side, so edge handles can reach past both ends.
         */
        private int margin;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            barView = itemView.findViewById(R.id.sticker_bar);
        }

        /**
         * Only the last row gets a 20dp bottom margin. The loop time is the shown duration divided
         * by the sticker's own duration; for example, 6000ms shown with a 2000ms sticker gives 3.
         */
        public void bind(int position, StickerBar bar) {
            int bottom = 0;
            if (position == getItemCount() - 1) {
                bottom = ScreenUtil.dpToPx(20f);
            }
            margin = ScreenUtil.dpToPx(15f);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            params.bottomMargin = bottom;
            params.leftMargin = leftOffset - margin;
            params.width = totalWidth + margin * 2;
            itemView.setLayoutParams(params);

            barView.setBarColor(TextUtils.isEmpty(bar.colorString) ? barColors[colorIndex++] : bar.colorString);
            barView.setStickerImage(bar.imagePath);
            barView.setLoopTime(bar.getDurationInVideo() * 1f / bar.stickerDuration);
            barView.setSelect(selectedId == bar.id);
            layoutBar(bar);
            setTouchListener(position, bar);
        }

        private void updateSelect(StickerBar bar) {
            barView.setSelect(selectedId == bar.id);
        }

        private void setTouchListener(int position, StickerBar bar) {
            itemView.setOnTouchListener((v, event) -> onTouch(bar, position, v, event));
        }

        /**
         * DOWN picks the drag handle and may select the bar, MOVE adjusts the time for the handle
         * picked on DOWN, and UP or CANCEL end the drag. Returning true consumes every event, so
         * the row gets the whole gesture.
         */
        private boolean onTouch(StickerBar bar, int position, View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    int x = (int) event.getX();
                    // Each handle band runs 15dp either side of a bar edge, in the coordinates of
                    // the barView's parent as given by getLeft and getRight.
                    int zoneLeft = barView.getLeft() - ScreenUtil .dpToPx(15f);
                    int zoneLeftIn = barView.getLeft() + ScreenUtil .dpToPx(15f);
                    int zoneRight = barView.getRight() + ScreenUtil .dpToPx(15f);
                    int zoneRightIn = barView.getRight() - ScreenUtil .dpToPx(15f);
                    boolean clickLeft = x > zoneLeft && x < zoneLeftIn;
                    boolean clickRight = x > zoneRightIn && x < zoneRight;
                    touchZone = clickLeft ? 1 : 0;
                    // When the bar is narrower than the two bands together, they overlap and the
                    // nearer outer band edge wins. For example, with left 100, right 120 and 45px
                    // for 15dp, x = 90 is 35 from 55 and 75 from 165, so the left handle is
                    // chosen.
                    if (clickRight && clickLeft) {
                        touchZone = Math.abs(x - zoneLeft) < Math.abs(x - zoneRight) ? 1 : 2;
                    } else if (clickRight) {
                        touchZone = 2;
                    }
                    isDragging = touchZone != 0;

                    // Only a touch strictly inside the bar selects it. This bar's view is updated
                    // directly, the previously selected row is rebound, and the inherited listener
                    // is told.
                    boolean inSlide = x > barView.getLeft() && x < barView.getRight();

                    if (selectedId != bar.id && inSlide) {
                        int lastPos = getSelectedPosition();
                        selectedId = bar.id;
                        updateSelect(bar);
                        notifyItemChanged(lastPos);
                        if (listener != null) {
                            listener.onItemClickWithLock(position, bar, false);
                        }
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    float x1 = event.getX();
                    adjustBarTime(bar, touchZone, x1);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isDragging = false;
                    break;
            }
            return true;
        }

        /**
         * Maps the clamped x linearly onto video time. For example, totalWidth 1000, videoDuration
         * 10000 and x = 250 give 2500. Zone 0 changes nothing.
         */
        private void adjustBarTime(StickerBar bar, int zone, float x1) {
            if (zone == 0) return;
            // The end handle's right side sits two margins past the end position on the timeline.
            if (zone == 2) x1 -= margin * 2;

            float newX = Math.max(0f, x1);
            newX = Math.min(totalWidth, newX);

            if (zone == 1) {
                bar.startTimeInVideo = (long) (newX / totalWidth * bar.videoDuration);
                long maxStart = bar.getMaxStartTimeInVideo();

                // A start is kept within [0, getMaxStartTimeInVideo()], and an end within
                // [getMinEndTimeInVideo(), videoDuration].
                bar.startTimeInVideo = bar.startTimeInVideo >= 0 ? bar.startTimeInVideo : 0;
                bar.startTimeInVideo = bar.startTimeInVideo <= maxStart ? bar.startTimeInVideo : maxStart;
            } else if (zone == 2) {
                bar.endTimeInVideo = (long) (newX / totalWidth * bar.videoDuration);
                long minEnd = bar.getMinEndTimeInVideo();
                long timeline = bar.videoDuration;

                bar.endTimeInVideo = bar.endTimeInVideo >= minEnd ? bar.endTimeInVideo : minEnd;
                bar.endTimeInVideo = bar.endTimeInVideo <= timeline ? bar.endTimeInVideo : timeline;
            }

            layoutBar(bar);
        }

        /**
         * Uses the same scale as adjustBarTime, plus both handle margins on the width. For
         * example, 2000–5000 of 10000 on a 1000px timeline with a 45px margin gives left 200 and
         * width 390. The loop time is refreshed as well, because the duration may have changed.
         * The cast assumes the bar sits in a LinearLayout.
         */
        private void layoutBar(StickerBar bar) {
            int width = (int) (bar.getDurationInVideo() * 1f / bar.videoDuration * totalWidth);
            width += margin * 2;
            int left = (int) (bar.startTimeInVideo * 1f / bar.videoDuration * totalWidth);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) barView.getLayoutParams();
            params.leftMargin = left;
            params.width = width;
            barView.setLayoutParams(params);
            barView.setLoopTime(bar.getDurationInVideo() * 1f / bar.stickerDuration);
        }
    }
}
