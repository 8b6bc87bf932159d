/*
 * Shows text overlays as horizontal bars on a video timeline and lets the user select a bar or
 * drag its start and end handles. Adapter position 0 is a placeholder view and each later position
 * shows bars[position - 1], so list indices and adapter positions differ by one. Each bar's margin
 * and width are derived from its start time and duration relative to videoDuration, scaled to
 * timelineWidth. The timeline width and left offset should be set before binding, since every bar
 * layout reads them. Touches on an item set the shared dragging flag, which isDragging exposes
 * while a handle is held.
 */
package com.prilaren.xefx.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.bean.TextBar;
import com.prilaren.xefx.util.ScreenUtil;
import com.prilaren.xefx.view.TextBarView;
import com.ryzenrise.seffct.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class TextBarAdapter extends BaseAdapter<TextBar> {

    private List<TextBar> bars;
    /**
     * Orders bars by id, highest first, with nulls last; ids 3, 7, 5 sort to 7, 5, 3.
     */
    private Comparator<TextBar> sortComparator = (o1, o2) -> {
        if (o1 == null) return 1;
        if (o2 == null) return -1;
        return o2.id - o1.id;
    };

    private int timelineWidth;
    private int timelineLeft;

    /**
     * Set on ACTION_DOWN when the touch lands near a handle, and cleared on ACTION_UP or
     * ACTION_CANCEL.
     */
    private boolean dragging;

    // 占位项宽度
    private int placeholderWidth;

    private String[] colors = {
            "#3FC4CA",
            "#FF8EB3",
            "#FFA39C",
            "#81684B",
    };
    /**
     * Counts only the bars that needed a color, so the fifth uncolored bar added wraps back to
     * colors[0].
     */
    private int colorIndex = 0;

    /**
     * Holds a bar id rather than a position, so the selection stays with the same bar when the
     * list is re-sorted; -1 selects nothing.
     */
    public int selectedId = -1;

    public TextBarAdapter() {
        bars = new LinkedList<>();
    }

    public void addBar(TextBar textBar) {
        // A color is assigned only when the bar has none, so re-adding a bar keeps its color.
        if (TextUtils.isEmpty(textBar.colorString)) textBar.colorString = colors[(colorIndex++)%colors.length];
        bars.add(textBar);
        // Sorts after every add, so new bars land by id rather than at the end.
        Collections.sort(bars, sortComparator);
        notifyDataSetChanged();
    }

    public void removeBar(int id) {
        for (int i = 0; i < bars.size(); i++) {
            if (bars.get(i).id == id) {
                bars.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    public boolean containsBar(TextBar textBar) {
        // Reports true when either side is null, so callers treat a missing bar or list as already
        // present.
        if (bars == null || textBar == null) return true;
        for (TextBar b : bars) {
            if (b.id == textBar.id) {
                return true;
            }
        }
        return false;
    }

    public void setTimelineWidth(int timelineWidth) {
        this.timelineWidth = timelineWidth;
    }

    public void setTimelineLeft(int timelineLeft) {
        this.timelineLeft = timelineLeft;
    }

    public class PlaceHolderItem extends RecyclerView.ViewHolder {

        PlaceHolderItem(View itemView) {
            super(itemView);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // Keeps any params already on the view; otherwise it uses placeholderWidth wide and 1
            // pixel tall.
            itemView.setLayoutParams(lp == null ? new RecyclerView.LayoutParams(placeholderWidth, 1) : lp);
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        private TextBarView barView;
        private int padding;
        /**
         * 0 means no handle, 1 the start handle, 2 the end handle; it is chosen on ACTION_DOWN and
         * read on each ACTION_MOVE.
         */
        private int dragEdge;

        public ItemHolder(View itemView) {
            super(itemView);
            barView = itemView.findViewById(R.id.view_text_bar);
        }

        public void bind(int position, TextBar textBar) {
            // Only the last row gets a 20dp bottom margin, leaving space below the final bar.
            int bottomMargin = position == getItemCount() - 1 ? ScreenUtil.dpToPx(20.0f) : 0;
            padding = ScreenUtil.dpToPx(15.0f);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            lp.bottomMargin = bottomMargin;
            // The row starts one padding left of the timeline and is two paddings wider, so the
            // handles can extend past both timeline edges.
            lp.leftMargin = timelineLeft - padding;
            lp.width = timelineWidth + padding * 2;
            itemView.setLayoutParams(lp);

            barView.setShowText(textBar.text);
            barView.setBarColor(textBar.colorString);
            barView.setSelect(selectedId == textBar.id);

            layoutBar(textBar);

            setTouchHandler(position, textBar);
        }



        private void refreshSelection(TextBar textBar) {
            barView.setSelect(selectedId == textBar.id);
        }

        private void setTouchHandler(int position, TextBar textBar) {
            itemView.setOnTouchListener((v, event) -> handleTouch(textBar, position, v, event));
        }

        private boolean handleTouch(TextBar textBar, int position, View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    int x = (int) event.getX();
                    // A handle is hit when x lies within 15dp either side of the bar's left or
                    // right edge.
                    boolean leftEdge = x > barView.getLeft() - ScreenUtil.dpToPx(15.0f) && x < barView.getLeft() + ScreenUtil.dpToPx(15.0f);
                    boolean rightEdge = x > barView.getRight() - ScreenUtil.dpToPx(15.0f) && x < barView.getRight() + ScreenUtil.dpToPx(15.0f);
                    dragEdge = leftEdge ? 1 : 0;
                    // On a short bar both zones can overlap; x is then compared with the outer
                    // bound of each zone (left - 15dp, right + 15dp) and the nearer one wins.
                    if (rightEdge && leftEdge) {
                        dragEdge = Math.abs(x-(barView.getLeft() - ScreenUtil.dpToPx(15.0f))) < Math.abs(x-(barView.getRight() + ScreenUtil.dpToPx(15.0f))) ? 1 : 2;
                    } else if (rightEdge) {
                        dragEdge = 2;
                    }

                    dragging = dragEdge != 0;

                    boolean mid = x > barView.getLeft() && x < barView.getRight();
                    // A tap inside the bar body selects it only if it is not already selected; the
                    // old row is redrawn through the adapter and this row is updated directly.
                    if (selectedId != textBar.id && mid) {
                        int prevSelected = getSelectedPosition();
                        selectedId = textBar.id;
                        refreshSelection(textBar);

                        notifyItemChanged(prevSelected);

                        if (listener != null) listener.onItemClickWithLock(position, textBar, false);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    applyDrag(textBar, dragEdge, event.getX());
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    break;
            }


            // Consumes every event, so the touch sequence stays with this row for the whole drag.
            return true;
        }

        private void applyDrag(TextBar textBar, int dragEdge, float x) {
            if (dragEdge == 0) return;
            // The end handle's right side sits two paddings past the end position on the timeline.
            if (dragEdge == 2) x -= padding * 2;

            // Clamps x to the timeline; with timelineWidth 1000 and videoDuration 10000, x = 250
            // gives a time of 2500.
            x = Math.max(0, x);
            x = Math.min(timelineWidth, x);

            if (dragEdge == 1) {
                textBar.startTimeInVideo = (long) (textBar.videoDuration*(x/timelineWidth));
                long max = textBar.getMaxStartTimeInVideo();
                // The start is kept between 0 and the bar's own maximum start time.
                textBar.startTimeInVideo = textBar.startTimeInVideo >= 0 ? textBar.startTimeInVideo : 0;
                textBar.startTimeInVideo = textBar.startTimeInVideo <= max ? textBar.startTimeInVideo : max;
            } else if (dragEdge == 2) {
                textBar.endTimeInVideo = (long) (textBar.videoDuration*(x/timelineWidth));
                long min = textBar.getMinEndTimeInVideo();
                long max = textBar.videoDuration;
                // The end is kept between the bar's minimum end time and videoDuration.
                textBar.endTimeInVideo = textBar.endTimeInVideo >= min ? textBar.endTimeInVideo : min;
                textBar.endTimeInVideo = textBar.endTimeInVideo <= max ? textBar.endTimeInVideo : max;
            }

            // Only this bar's layout params change during a drag; no adapter notification is sent.
            layoutBar(textBar);
        }

        private void layoutBar(TextBar textBar) {
            // With timelineWidth 1000, videoDuration 10000, start 2000 and duration 3000,
            // leftMargin is 200 and width is 300 plus two paddings for the handles.
            int width = (int) (timelineWidth*(textBar.getDurationInVideo()*1f/textBar.videoDuration)) + padding*2;
            int leftMargin = (int) (timelineWidth*(textBar.startTimeInVideo*1f/textBar.videoDuration));
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams ) barView.getLayoutParams();
            lp.leftMargin = leftMargin;
            lp.width = width;
            barView.setLayoutParams(lp);
        }
    }

    /**
     * Rebinds every row so both the old and the new selection redraw.
     */
    public void setSelectedId(int id) {
        selectedId = id;
        notifyDataSetChanged();
    }

    /**
     * Returns the list index without the placeholder offset, or -1 when no bar has that id.
     */
    public int indexOfId(int id) {
        int index = -1;
        if (bars != null && bars.size() > 0) {
            for (int i = 0; i < bars.size(); i++) {
                if (bars.get(i).id == id) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    // adapter中的位置，要算上placeholder
    public int getSelectedPosition() {
        int index = -1;
        if (bars != null && bars.size() > 0) {
            for (int i = 0; i < bars.size(); i++) {
                if (bars.get(i).id == selectedId) {
                    // Adds one to skip the placeholder at position 0; returns -1 when nothing is
                    // selected.
                    index = i + 1;
                    break;
                }
            }
        }
        return index;
    }

    public boolean isDragging() {
        return dragging;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type equals position, so type 0 is always the placeholder and every other position
        // gets a bar view.
        if (viewType == 0) {
            // placeholder
            View itemView = new View(parent.getContext());
            return new PlaceHolderItem(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_bar, parent, false);
            return new ItemHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Marks each holder as not recyclable, so bound rows are not reused for other positions.
        holder.setIsRecyclable(false);
        if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            itemHolder.bind(position, bars.get(position - 1));
        }
    }

    @Override
    public int getItemCount() {
        return bars != null ? bars.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Gives each position its own view type, which keeps position 0 as the only placeholder.
        return position;
    }


}
