/*
 * Shows a horizontal list of color swatches for text and tracks one selected swatch. The list
 * comes from setColors, and the selection uses the selectedPosition and listener fields inherited
 * from BaseAdapter. Tapping a different swatch notifies the listener and then redraws only the old
 * and new rows.
 */
package com.prilaren.xefx.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.bean.TextColorBean;
import com.prilaren.xefx.util.ScreenUtil;
import com.ryzenrise.seffct.R;

import java.util.List;

public class TextColorAdapter extends BaseAdapter<TextColorBean> {

    private List<TextColorBean> colors;

    public void setColors(List<TextColorBean> colors) {
        this.colors = colors;
        notifyDataSetChanged();
    }

    public TextColorBean getFirstColor() {
        return colors != null && colors.size() > 0 ? colors.get(0) : null;
    }

    /**
     * Returns the first index whose color matches; an unknown color or a null list falls back to
     * 0, the first swatch.
     */
    public int indexOfColor(int color) {
        if (colors != null) {
            for (int i = 0; i < colors.size(); i++) {
                if (colors.get(i).getColor() == color) {
                    return i;
                }
            }
        }

        return 0;
    }

    class ColorHolder extends RecyclerView.ViewHolder {

        private RelativeLayout flColor;
        private View viewShow;
        private View viewSelected;

        public ColorHolder(@NonNull View itemView) {
            super(itemView);
            flColor = itemView.findViewById(R.id.rl_color_item);
            viewShow = itemView.findViewById(R.id.view_show);
            viewSelected = itemView.findViewById(R.id.view_selected);
        }

        public void bind(int position, TextColorBean color) {
            // The selection ring shows only on the row whose position equals selectedPosition.
            viewSelected.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
            viewShow.setBackgroundColor(color.getColor());

            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) flColor.getLayoutParams();
            // Only the first and last swatches get a 5dp outer margin, which pads both ends of the
            // list.
            lp.leftMargin = position == 0 ? ScreenUtil.dpToPx(5.0f) : 0;
            lp.rightMargin = position == getItemCount() - 1 ? ScreenUtil.dpToPx(5.0f) : 0;
            flColor.setLayoutParams(lp);


            setClickHandler(position, color);
        }

        private void setClickHandler(int position, TextColorBean color) {
            itemView.setOnClickListener(v -> handleClick(position, color, v));
        }
        private void handleClick(int position, TextColorBean color, View v) {
            // A tap on the selected swatch does nothing and does not notify the listener.
            if (selectedPosition == position) return;

            // The listener is called before selectedPosition changes, so during the callback it
            // still holds the previous swatch.
            if (listener != null) listener.onItemClickWithLock(position, color, false);
            int prevSelected = selectedPosition;
            selectedPosition = position;
            // Redraws just the two affected rows instead of the whole list.
            notifyItemChanged(prevSelected);
            notifyItemChanged(selectedPosition);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_color, parent, false);
        return new ColorHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ColorHolder viewHolder = (ColorHolder) holder;
        viewHolder.bind(position, colors.get(position));
    }

    @Override
    public int getItemCount() {
        return colors != null ? colors.size() : 0;
    }
}
