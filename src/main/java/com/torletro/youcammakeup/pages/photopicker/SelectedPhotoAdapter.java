/*
 * Holds the photos collected in select mode and shows them as a strip of thumbnails, each with a
 * delete button. addItem appends only photos whose path is not already present, replacing the
 * backing list and notifying so the dialog's counter updates. A delete click in a holder calls the
 * adapter's onItemRemoved, which shifts the current selection to account for the removal and then
 * removes the item.
 */
package com.torletro.youcammakeup.pages.photopicker;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.pattern.ItemAdapter;
import app.pattern.SelectableAdapter;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.bumptech.glide.Glide;
import validation.Preconditions2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SelectedPhotoAdapter extends ItemAdapter<PhotoPickerDialog.PhotoItem, SelectedPhotoAdapter.SelectedPhotoViewHolder> {
    /**
     * Created once and given to every bound holder as its delete handler.
     */
    public final SelectableAdapter.SelectionFilter onDeleteListener;

    public SelectedPhotoAdapter(@NonNull Activity activity) {
        super(activity, Collections.singletonList(new SelectableAdapter.ViewHolderFactory<SelectedPhotoViewHolder>() {
            @Override
            public SelectedPhotoViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View view = inflater.inflate(R.layout.item_color_picker_photo_view, parent, false);
                return new SelectedPhotoViewHolder(view);
            }
        }));
        this.onDeleteListener = this::onItemRemoved;
    }

    public void addItem(PhotoPickerDialog.PhotoItem item) {
        // Ignore photos that are already selected.
        for (PhotoPickerDialog.PhotoItem x : items2) {
            if (Preconditions2.equal(x.imageInfo.getPath(), item.imageInfo.getPath())) {
                return;
            }
        }

        // Builds a new list instead of mutating items2 in place, then notifies a full data change.
        final List<PhotoPickerDialog.PhotoItem> newList = new ArrayList<>(items2);
        newList.add(item);
        this.items2 = newList;
        notifyDataSetChanged();
    }

    public final boolean onItemRemoved(SelectableAdapter.SelectableViewHolder sender) {
        // Position of the holder whose delete was clicked; it is negative if the holder is no
        // longer bound.
        final int position = sender.getAdapterPosition();
        final int firstSelected = this.getFirstSelected();

        // A value of -1 means nothing is selected.
        if (firstSelected == -1) {
            this.clearSelection();
        } else {
            // Shift the selection so it stays on the same item after the removal.
            int value = (position < 0 || firstSelected < position) ? firstSelected : (firstSelected - 1);
            // Examples: with 3 selected, removing 1 gives 2 and removing 5 keeps 3. With 0
            // selected, removing 0 gives -1, which is clamped to 0.
            if (value < 0) {
                value = 0;
            }

            this.setSelectedPosition(value);
        }

        // The selection is adjusted before the item is removed, while positions still refer to the
        // old list.
        this.removeItem(position);
        return true;
    }

    @Override
    public void onBindViewHolder(SelectedPhotoViewHolder holder, int position) {
        // The base binding runs first; then the thumbnail is loaded from the photo's path and the
        // shared delete handler is attached.
        super.onBindViewHolder(holder, position);
        PhotoPickerDialog.PhotoItem item = this.getItem(position);
        holder.loadImage(getActivity(), item);
        holder.setDeleteListener(onDeleteListener);
    }

    public static final class SelectedPhotoViewHolder extends SelectableAdapter.SelectableViewHolder {
        public final ImageView thumbnailView;
        public final View deleteButton;
        /**
         * Starts as NONE until setDeleteListener supplies the adapter's handler during binding.
         */
        public SelectableAdapter.SelectionFilter deleteListener = SelectableAdapter.SelectionFilter.NONE;

        public SelectedPhotoViewHolder(View itemView) {
            super(itemView);
            this.thumbnailView = (ImageView)itemView.findViewById(R.id.thumbnail);
            this.deleteButton = this.findChildView(R.id.deletionButton);
            this.deleteButton.setOnClickListener(this.wrapClickListener(this::onDeleteClick));
        }

        public final void onDeleteClick(View sender) {
            // The boolean result of matches is ignored; the call only triggers the removal
            // callback.
            this.deleteListener.matches(this);
        }

        public void setDeleteListener(SelectableAdapter.SelectionFilter deleteListener) {
            this.deleteListener = SelectableAdapter.orNoop(deleteListener);
        }

        public void loadImage(Activity activity, PhotoPickerDialog.PhotoItem item) {
            Glide.with(activity).load(item.imageInfo.getPath()).into(this.thumbnailView);
        }
    }
}
