/*
 * Holds the views of one look thumbnail in a camera panel list and switches its in-place download
 * badge between locked, can-download, downloading and completed looks. Each state class does its
 * work in its constructor: building one sets the visibility of the download icon, info container
 * and progress container. setInPlaceDownloadState and showDownloadingState then store that object
 * in state, and isDownloading reads it back, so setDownloadProgress moves the bar only after a
 * DownloadingState has been stored. The show... methods change the same views directly and leave
 * state alone. Showing the shopping cart button hides the free sample button, and the reverse.
 */
package com.torletro.youcammakeup.camera.panel;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.IntRange;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

public final class CameraLookItemViewHolder extends FlexibleViewHolder {
    public final String tag = "CameraLookItemViewHolder";
    public ImageView gridPhoto;
    public TextView thumbName;
    public ImageView gridCheck;
    public ImageView favoriteIcon;
    public View newIcon;
    public View downloadIcon;
    public View downloadProgressContainer;
    public ProgressBar downloadProgress;
    public View downloadInfoContainer;

    public View effectItem;
    public View effectNone;
    public View shoppingCartButton;
    public View freeSampleButton;

    /**
     * Last state object built by setInPlaceDownloadState or showDownloadingState; null until one
     * of them runs, so a fresh holder reports isDownloading as false.
     */
    public InPlaceState state;

    /**
     * Static accessors that the inner state classes call with CameraLookItemViewHolder.this to
     * reach the outer holder's views.
     */
    public static View getDownloadProgressContainer(CameraLookItemViewHolder holder) {
        return holder.downloadProgressContainer;
    }

    public static View getDownloadIcon(CameraLookItemViewHolder holder) {
        return holder.downloadIcon;
    }

    public static View getDownloadInfoContainer(CameraLookItemViewHolder holder) {
        return holder.downloadInfoContainer;
    }

    /**
     * Marker type with no methods; the classes below matter only for the view changes their
     * constructors make and for the instanceof check in isDownloading.
     */
    public interface InPlaceState {
    }

    /**
     * Puts the lock drawable in the download icon slot, shows it with the info container, and
     * removes the progress container from layout with GONE.
     */
    public class LockedState implements InPlaceState {
        public LockedState() {
            getDownloadIcon(CameraLookItemViewHolder.this).setBackgroundResource(R.drawable.lock_icon);
            getDownloadIcon(CameraLookItemViewHolder.this).setVisibility(View.VISIBLE);
            getDownloadInfoContainer(CameraLookItemViewHolder.this).setVisibility(View.VISIBLE);
            getDownloadProgressContainer(CameraLookItemViewHolder.this).setVisibility(View.GONE);
        }
    }

    public class CanDownloadState implements InPlaceState {
        public CanDownloadState() {
            getDownloadProgressContainer(CameraLookItemViewHolder.this).setVisibility(View.GONE);
            getDownloadIcon(CameraLookItemViewHolder.this).setBackgroundResource(R.drawable.btn_icon_inplace_download);
            getDownloadIcon(CameraLookItemViewHolder.this).setVisibility(View.VISIBLE);
            getDownloadInfoContainer(CameraLookItemViewHolder.this).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides icon and info with INVISIBLE, so they keep their space in the cell, while the progress
     * container appears with its bar at 0.
     */
    public class DownloadingState implements InPlaceState {
        public DownloadingState() {
            // Runs while this.state still holds the old state, so the bar is set directly rather
            // than through setDownloadProgress.
            downloadProgress.setProgress(0);
            getDownloadIcon(CameraLookItemViewHolder.this).setVisibility(View.INVISIBLE);
            getDownloadInfoContainer(CameraLookItemViewHolder.this).setVisibility(View.INVISIBLE);
            getDownloadProgressContainer(CameraLookItemViewHolder.this).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the icon but leaves its drawable as it was, keeps the info container visible and
     * removes the progress container.
     */
    public class DownloadCompletedState implements InPlaceState {
        public DownloadCompletedState() {
            getDownloadIcon(CameraLookItemViewHolder.this).setVisibility(View.INVISIBLE);
            getDownloadInfoContainer(CameraLookItemViewHolder.this).setVisibility(View.VISIBLE);
            getDownloadProgressContainer(CameraLookItemViewHolder.this).setVisibility(View.GONE);
        }
    }

    /**
     * Looks up each child view once. gridPhoto starts with a default drawable cropped to fill
     * until loadThumbnail replaces it. The casts expect the layout to hold views of these types
     * under these ids.
     */
    public CameraLookItemViewHolder(View itemView, FlexibleAdapter adapter) {
        super(itemView, adapter);
        effectItem = itemView.findViewById(R.id.effectItem);
        effectNone = itemView.findViewById(R.id.effectNone);
        gridPhoto = (ImageView) itemView.findViewById(R.id.effectGridPhoto);
        gridPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        gridPhoto.setImageResource(R.drawable.store_natural_default);
        newIcon = itemView.findViewById(R.id.effectNewIcon);
        thumbName = (TextView) itemView.findViewById(R.id.effectThumbName);
        downloadIcon = itemView.findViewById(R.id.effectDownloadIcon);
        downloadProgressContainer = itemView.findViewById(R.id.downloadItemProgressContainer);
        downloadProgress = (ProgressBar) itemView.findViewById(R.id.downloadItemProgress);
        downloadInfoContainer = itemView.findViewById(R.id.downloadItemInfoContainer);
        favoriteIcon = (ImageView) itemView.findViewById(R.id.lookFavoriteIcon);
        shoppingCartButton = itemView.findViewById(R.id.item_shopping_cart_button);
        freeSampleButton = itemView.findViewById(R.id.item_free_sample_button);
        gridCheck = (ImageView) itemView.findViewById(R.id.effectGridCheck);
    }

    public boolean isDownloading() {
        return this.state instanceof DownloadingState;
    }

    /**
     * The new state's constructor updates the views before the assignment; a value that no case
     * lists leaves both the views and state unchanged.
     */
    public void setInPlaceDownloadState(LookEffectItem.InPlaceDownloadState state) {
        switch (state) {
            case LOCKED:
                this.state = new LockedState();
                break;
            case CAN_DOWNLOAD:
                this.state = new CanDownloadState();
                break;
            case DOWNLOADING:
                this.state = new DownloadingState();
                break;
            case DOWNLOAD_COMPLETED:
                this.state = new DownloadCompletedState();
                break;
            default:
                break;
        }
    }

    /**
     * Same effect as setInPlaceDownloadState with DOWNLOADING: progress resets to 0 and later
     * setDownloadProgress calls are accepted.
     */
    public void showDownloadingState() {
        this.state = new DownloadingState();
    }

    /**
     * The item does the loading into the given ImageView; nothing happens when the layout had no
     * photo view.
     */
    public void loadThumbnail(LookEffectItem item) {
        if (gridPhoto != null) {
            item.loadThumbnail(gridPhoto);
        }
    }

    public void setGridPhotoTag(Object tag) {
        gridPhoto.setTag(tag);
    }

    public void setThumbName(CharSequence name) {
        thumbName.setText(name);
    }

    /**
     * Drops the update unless state is a DownloadingState and progress lies in 0 to 100. For
     * example 50 while downloading sets the bar to half, while 101, -1 or any call after a
     * DownloadCompletedState does nothing. The container is made visible again in case another
     * call hid it.
     */
    public void setDownloadProgress(@IntRange int progress) {
        if (!this.isDownloading()) return;
        if (progress < 0 || progress > 100) {
            return;
        }
        if (downloadProgressContainer.getVisibility() != View.VISIBLE) {
            downloadProgressContainer.setVisibility(View.VISIBLE);
        }
        downloadProgress.setProgress(progress);
    }

    /**
     * Same view changes as CanDownloadState, but state is not replaced, so isDownloading keeps its
     * earlier answer.
     */
    public void showDownloadIcon() {
        downloadProgressContainer.setVisibility(View.GONE);
        downloadIcon.setBackgroundResource(R.drawable.btn_icon_inplace_download);
        downloadIcon.setVisibility(View.VISIBLE);
        downloadInfoContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Same view changes as DownloadCompletedState without replacing state.
     */
    public void showDownloadInfoOnly() {
        downloadIcon.setVisibility(View.INVISIBLE);
        downloadInfoContainer.setVisibility(View.VISIBLE);
        downloadProgressContainer.setVisibility(View.GONE);
    }

    /**
     * setDownloadProgress(0) resets the bar only when state is already a DownloadingState;
     * otherwise the bar keeps its old value while the container is shown.
     */
    public void showDownloadingProgress() {
        setDownloadProgress(0);
        downloadIcon.setVisibility(View.INVISIBLE);
        downloadInfoContainer.setVisibility(View.INVISIBLE);
        downloadProgressContainer.setVisibility(View.VISIBLE);
    }

    public void setFavoriteVisible(boolean show) { //set favorite icon visibility
        if (favoriteIcon != null) {
            favoriteIcon.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Showing the free sample button hides the shopping cart; setShoppingCartVisible(false) only
     * hides and does not call back here, so the two methods never loop.
     */
    public void setFreeSampleVisible(boolean show) {
        if (show) {
            freeSampleButton.setVisibility(View.VISIBLE);
            setShoppingCartVisible(false);
        } else {
            freeSampleButton.setVisibility(View.GONE);
        }
    }

    public void setNewIconVisible(boolean show) {
        int visibility = (show) ? View.VISIBLE : View.GONE;
        newIcon.setVisibility(visibility);
    }

    /**
     * A true argument makes effectNone visible and effectItem invisible; false does the reverse.
     * Both sides use INVISIBLE, so the cell keeps its size.
     */
    public void setEffectItemVisible(boolean show) {
        effectItem.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        effectNone.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Nothing in this class puts the unselected image back, so the caller resets gridCheck when a
     * holder is reused.
     */
    public void setGridCheckSelected() {
        gridCheck.setImageResource(R.drawable.image_selector_camera_thumbnail_selected);
    }

    /**
     * Mirror of setFreeSampleVisible: showing the cart hides the free sample button.
     */
    public void setShoppingCartVisible(boolean show) {
        if (show) {
            shoppingCartButton.setVisibility(View.VISIBLE);
            setFreeSampleVisible(false);
        } else {
            shoppingCartButton.setVisibility(View.GONE);
        }
    }

    public void setGridCheckSelectedVideo() {
        gridCheck.setImageResource(R.drawable.image_selector_camera_thumbnail_selected_video);
    }
}
