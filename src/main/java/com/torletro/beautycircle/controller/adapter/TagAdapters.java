/*
 * Holds the RecyclerView adapter for a post's tags. TagAdapter builds each row in code as a padded
 * TextView, with no layout inflated, and binds the tag string at the row's position.
 */
package com.torletro.beautycircle.controller.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** Lists of a Beauty Circle post's tags. */
public final class TagAdapters {

    /**
     * The private constructor means this class is never created; it only groups the nested
     * adapter.
     */
    private TagAdapters() {
    }

    /** One row per tag; the list is held as given. */
    public static class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {
        private final Context context;
        private final List<String> tags;

        public TagAdapter(@NonNull Context context, @NonNull List<String> tags) {
            this.context = context;
            this.tags = tags;
        }

        @NonNull
        @Override
        public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView view = new TextView(context);
            // Converts 4dp to pixels for the current screen, rounded to the nearest pixel; for
            // example, density 2.75 gives 4 * 2.75 = 11px on every side.
            int padding = Math.round(4 * context.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            return new TagViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {
            // RecyclerView passes positions from 0 to getItemCount() - 1, so this reads the list
            // directly.
            holder.text.setText(tags.get(position));
        }

        @Override
        public int getItemCount() {
            return tags.size();
        }

        public static class TagViewHolder extends RecyclerView.ViewHolder {
            final TextView text;

            TagViewHolder(@NonNull TextView view) {
                super(view);
                this.text = view;
            }
        }
    }
}
