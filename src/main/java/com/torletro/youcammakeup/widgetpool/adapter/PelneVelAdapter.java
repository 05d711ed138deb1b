package com.torletro.youcammakeup.widgetpool.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.unit.pelnevel.PelneVelUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * The look category tabs of a looks panel: one tab a category, one of them selected; a tap is
 * handed to the listener, which selects the tab when it accepts it.
 */
public class PelneVelAdapter extends RecyclerView.Adapter<PelneVelAdapter.ViewHolder> {

    /** Where the tabs are shown. */
    public enum Mode {
        LIVE
    }

    /** A tab: its category. */
    public static class Item {
        private final PelneVelUnit.CategoryMetadata category;

        public Item(PelneVelUnit.CategoryMetadata category) {
            this.category = category;
        }

        public PelneVelUnit.CategoryMetadata getCategory() {
            return category;
        }
    }

    /** Handles a tap on a tab; true when the tap was handled. */
    public interface OnItemClickListener {
        boolean onItemClick(ViewHolder holder);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;

        public ViewHolder(@NonNull TextView name) {
            super(name);
            this.name = name;
        }

        public int getItemPosition() {
            return getBindingAdapterPosition();
        }
    }

    private final Activity activity;
    private final List<Item> items = new ArrayList<>();
    private int selectedPosition = -1;
    @Nullable
    private OnItemClickListener onItemClickListener;

    public PelneVelAdapter(@NonNull Activity activity, @NonNull List<PelneVelUnit.CategoryMetadata> categories, @NonNull Mode mode) {
        this.activity = activity;
        for (PelneVelUnit.CategoryMetadata category : categories) {
            items.add(new Item(category));
        }
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public Item getItem(int position) {
        return items.get(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** The selected tab; null when none is selected. */
    public Item getSelectedItem() {
        return selectedPosition >= 0 && selectedPosition < items.size() ? items.get(selectedPosition) : null;
    }

    /** The position of the category's tab; -1 when no tab shows it. */
    public int positionOf(long categoryId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getCategory().getId() == categoryId) {
                return i;
            }
        }
        return -1;
    }

    public void select(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        if (old >= 0) {
            notifyItemChanged(old);
        }
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    /** Whether the selected tab's category is marked new. */
    public boolean hasNewBadge() {
        Item item = getSelectedItem();
        return item != null && item.getCategory().isNew();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView name = new TextView(activity);
        name.setGravity(Gravity.CENTER);
        name.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ViewHolder holder = new ViewHolder(name);
        name.setOnClickListener(v -> {
            if (onItemClickListener != null && holder.getItemPosition() != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(holder);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.name.setText(items.get(position).getCategory().getName());
        holder.name.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
