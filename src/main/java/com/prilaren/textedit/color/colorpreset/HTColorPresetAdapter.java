/*
 * Shows color presets, each a list of color entries, as RecyclerView rows in which every color
 * becomes a round swatch, four per row. The selected preset is tracked by reference, and
 * selectPreset redraws the old and new rows. A tap on a row or any of its swatches selects that
 * row and reports its position and colors to the inherited selectListener. A rebound row reuses
 * and trims its swatch views rather than building them again.
 */
package com.prilaren.textedit.color.colorpreset;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.texteditassist.bitmap.DisplayUtils;
import com.prilaren.textedit.color.HTRoundColorView;
import com.prilaren.textedit.common.adapter.HTBaseAdapter;
import com.prilaren.textedit.databinding.HtItemColorPresetBinding;
import com.prilaren.textedit.manager.bean.HTColorPresetStrItem;

import java.util.List;

public class HTColorPresetAdapter extends HTBaseAdapter<List<HTColorPresetStrItem>> {
    /**
     * One entry per row; setPresetLists replaces it and redraws all rows.
     */
    private List<List<HTColorPresetStrItem>> presetLists;
    private Context context;
    private List<HTColorPresetStrItem> selectedPreset;

    public HTColorPresetAdapter(Context context) {
        this.context = context;
    }

    public void setPresetLists(List<List<HTColorPresetStrItem>> presetLists) {
        this.presetLists = presetLists;
        notifyDataSetChanged();
    }
    /**
     * Changes the selection without notifying the adapter, so the caller must refresh the affected
     * rows.
     */
    public void setSelectedPreset(List<HTColorPresetStrItem> selectedPreset) {
        this.selectedPreset = selectedPreset;
    }

    /**
     * The previous position is read before the selection changes so that its row can be redrawn.
     * An out-of-range index clears the selection and redraws only that old row.
     */
    public void selectPreset(int index) {
        int prevPosition = getSelectedPosition();
        if (index < 0 || presetLists == null || index >= presetLists.size()) {
            selectedPreset = null;
            notifyItemChanged(prevPosition);
        } else {
            setSelectedPreset(presetLists.get(index));
            notifyItemChanged(prevPosition);
            notifyItemChanged(index);
        }
    }

    public int getSelectedPosition() {
        // indexOf compares with equals, while bindPreset marks the selected row by identity.
        int position = presetLists == null ? -1 : presetLists.indexOf(selectedPreset);
        // Returns 0 rather than -1 when nothing matches or the list is null, so notifyItemChanged
        // never gets a negative position.
        if (position < 0 || position >= presetLists.size()) {
            position = 0;
        }
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The binding is inflated without a parent, so the RecyclerView supplies the row's layout
        // params.
        HtItemColorPresetBinding binding = HtItemColorPresetBinding.inflate(LayoutInflater.from(parent.getContext()));
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder h = (ViewHolder) holder;
        h.bindPreset(position);
    }

    @Override
    public int getItemCount() {
        return presetLists == null ? 0 : presetLists.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        HtItemColorPresetBinding binding;
        List<HTColorPresetStrItem> colorItems;

        ViewHolder(HtItemColorPresetBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * position is fixed at bind time and is what the row's click listener later reports.
         */
        void bindPreset(final int position) {
            colorItems = presetLists.get(position);
            if(colorItems == null) return;
            if (colorItems == selectedPreset) {
                binding.container.setSelected(true);
            } else {
                binding.container.setSelected(false);
            }
            // Swatch taps are passed on to the row, so selection is handled in one place for the
            // whole item.
            HTRoundColorView.Listener listener = new HTRoundColorView.Listener() {
                @Override
                public void onClick(HTRoundColorView button) {
                    itemView.callOnClick();
                }
            };
            for (int i = 0; i < colorItems.size(); i++) {
                HTRoundColorView roundColorView;
                // Existing children are reused by index, and only missing swatches are created.
                if (binding.container.getChildCount() > i) {
                    roundColorView = (HTRoundColorView) binding.container.getChildAt(i);
                } else {
                    roundColorView = new HTRoundColorView(itemView.getContext());
                    int size = DisplayUtils.dp2px(35.0f);
                    roundColorView.setSize(size);
                    int marginH = DisplayUtils.dp2px(5.0f);
                    int marginV = DisplayUtils.dp2px(5.0f);
                    RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(size, size);
                    // four swatches per row
                    int j = i % 4;
                    ll.leftMargin = j * size + (j + 1) * marginH;
                    j = i / 4;
                    ll.topMargin = j * size + (j + 1) * marginV;
                    binding.container.addView(roundColorView, ll);
                }
                roundColorView.setListener(listener);
                // The color is written to a field, so invalidate is needed to redraw the swatch.
                roundColorView.color = colorItems.get(i).getColor();
                roundColorView.invalidate();
            }
            // Removes leftover swatches from a longer preset that was bound to this reused row
            // before.
            if (binding.container.getChildCount() > colorItems.size()) {
                binding.container.removeViews(colorItems.size(), binding.container.getChildCount() - colorItems.size());
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPreset(position);
                    if (selectListener != null) {
                        selectListener.onSelect(position, colorItems);
                    }
                }
            });
        }
    }
}
