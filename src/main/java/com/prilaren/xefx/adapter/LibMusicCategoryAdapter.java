/*
 * Lists music categories as tabs, with the favorites entry always at position 0; the selected tab
 * is drawn white and the others gray. selectedPosition and listener are inherited from
 * BaseAdapter. A tap or selectCategory moves the highlight by rebinding the old and new rows, then
 * reports position 0 to CategoryListener.onClickFavorites and any other position to the inherited
 * listener's onItemClickWithLock.
 */
package com.prilaren.xefx.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.bean.LibMusicCategory;
import com.ryzenrise.seffct.R;

import java.util.List;

public class LibMusicCategoryAdapter extends BaseAdapter<LibMusicCategory> {

    private List<LibMusicCategory> categories;

    /**
     * Receives only taps on the favorites entry.
     */
    private LibMusicCategoryAdapter.CategoryListener listener3;


    public void setCategories(List<LibMusicCategory> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    public void setItemClickListener(CategoryListener listener) {
        this.listener3 = listener;
    }

    /**
     * Out-of-range positions are ignored. Unlike a tap, this fires even when the position is
     * already selected, and it calls a listener directly, so listener3 and the inherited listener
     * must be set first.
     */
    public void selectCategory(int newPosition) {
        if (categories != null && categories.size() > newPosition && newPosition >= 0) {
            int oldPosition = selectedPosition;
            selectedPosition = newPosition;
            // The new row is redrawn white and the old row gray.
            notifyItemChanged(selectedPosition);
            notifyItemChanged(oldPosition);

            if (newPosition == 0) {
                listener3.onClickFavorites();
            } else {
                listener.onItemClickWithLock(newPosition, categories.get(newPosition), false);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_libmusic_category, parent, false);
        // Both holders use the same layout; only the click handling differs.
        return viewType == 0 ? new FavoritesViewHolder(itemView) : new CategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds for both view types because FavoritesViewHolder extends
        // CategoryViewHolder.
        CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
        viewHolder.bind(categories.get(position), position);
    }

    @Override
    public int getItemCount() {
        return categories != null ? categories.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }


    class CategoryViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_category);
        }

        public void bind(final LibMusicCategory category, final int newPosition) {
            nameText.setText(category.getCategoryByLanguage());

            if (selectedPosition == newPosition) {
                nameText.setTextColor(Color.parseColor("#ffffff"));

            } else {
                nameText.setTextColor(Color.parseColor("#666666"));
            }

            bindClickListener(category, newPosition);
        }

        /**
         * Protected so that the favorites holder can route its tap elsewhere.
         */
        protected void bindClickListener(final LibMusicCategory category, final int newPosition) {
            itemView.setOnClickListener(v -> onCategoryClicked(newPosition, category, v));
        }

        private void onCategoryClicked(int newPosition, LibMusicCategory category, View v) {
            // Tapping the already selected tab does nothing.
            if (selectedPosition == newPosition) {
                return;
            }

            int oldPosition = selectedPosition;
            selectedPosition = newPosition;
            notifyItemChanged(selectedPosition);
            notifyItemChanged(oldPosition);

            if (listener != null) {
                listener.onItemClickWithLock(newPosition, category, false);
            }
        }
    }


    /**
     * Binds text and color like any category, but its tap goes to listener3 instead of the
     * inherited listener.
     */
    private class FavoritesViewHolder extends LibMusicCategoryAdapter.CategoryViewHolder {

        public FavoritesViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        protected void bindClickListener(final LibMusicCategory category, final int newPosition) {
            itemView.setOnClickListener(v -> onFavoritesClicked(newPosition, v));
        }

        private void onFavoritesClicked(int newPosition, View v) {
            if (selectedPosition == newPosition) {
                return;
            }

            int oldPosition = selectedPosition;
            selectedPosition = newPosition;
            notifyItemChanged(selectedPosition);
            notifyItemChanged(oldPosition);

            if (listener3 != null) {
                listener3.onClickFavorites();
            }
        }
    }


    public interface CategoryListener {

        void onClickFavorites();

    }

}
