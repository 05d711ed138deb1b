/*
 * Binds one look cell in the camera panel. It holds the child views, sets the thumbnail, name and
 * badges, and switches the download controls between ready, downloading, completed and locked. As
 * in the background cell, each state object draws its layout in its constructor, so assigning
 * downloadState records and shows the state at once. setDownloadProgress acts only while that
 * state is downloading. The shopping cart and free sample buttons are kept apart: showing one
 * hides the other.
 */
package com.torletro.youcammakeup.camera.panel.paging;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.IntRange;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;


import eu.davidea.viewholders.ExpandableViewHolder;

public final class CameraLookItemViewHolder extends ExpandableViewHolder {
    public final String logTag = "CameraLookItemViewHolder";
    public View itemContainer;
    public View noneView;
    public View dividerView;
    public ImageView gridPhotoView;
    public View newIconView;
    public TextView thumbNameText;
    public View downloadIconView;
    public View progressContainer;
    public ProgressBar progressBar;
    public View infoContainer;
    public View premiumIconView;
    public ImageView checkIconView;
    public View shoppingCartButton;
    public View freeSampleButton;
    public ImageView favoriteIconView;

    /**
     * Null until a state is set, so until then isDownloading is false and progress values are
     * ignored.
     */
    public LookDownloadState downloadState;

    public static View getProgressContainer(CameraLookItemViewHolder holder) {
        return holder.progressContainer;
    }

    public static View getDownloadIcon(CameraLookItemViewHolder holder) {
        return holder.downloadIconView;
    }

    public static View getInfoContainer(CameraLookItemViewHolder holder) {
        return holder.infoContainer;
    }

    /**
     * Every child is looked up once. The grid photo starts with the default store image, so the
     * cell is not blank before bindImage runs.
     */
    public CameraLookItemViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        itemContainer = view.findViewById(R.id.effectItem);
        noneView = view.findViewById(R.id.effectNone);
        dividerView = view.findViewById(R.id.effectDivider);
        gridPhotoView = (ImageView) view.findViewById(R.id.effectGridPhoto);
        gridPhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        gridPhotoView.setImageResource(R.drawable.store_natural_default);
        newIconView = view.findViewById(R.id.effectNewIcon);
        thumbNameText = (TextView) view.findViewById(R.id.effectThumbName);
        downloadIconView = view.findViewById(R.id.effectDownloadIcon);
        progressContainer = view.findViewById(R.id.downloadItemProgressContainer);
        progressBar = (ProgressBar) view.findViewById(R.id.downloadItemProgress);
        infoContainer = view.findViewById(R.id.downloadItemInfoContainer);
        favoriteIconView = (ImageView) view.findViewById(R.id.lookFavoriteIcon);
        premiumIconView = view.findViewById(R.id.premiumIcon);
        shoppingCartButton = view.findViewById(R.id.item_shopping_cart_button);
        freeSampleButton = view.findViewById(R.id.item_free_sample_button);
        checkIconView = (ImageView) view.findViewById(R.id.effectGridCheck);
    }

    /**
     * true hides the item and none views but keeps their space, and shows the divider; false does
     * the reverse. The divider may be absent from the layout, hence the null check.
     */
    public void setItemVisibility(boolean notVisible) {
        itemContainer.setVisibility(notVisible ? View.INVISIBLE : View.VISIBLE);
        noneView.setVisibility(notVisible ? View.INVISIBLE : View.VISIBLE);
        if (dividerView != null) {
            dividerView.setVisibility(notVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Loading is delegated to the item, which chooses the image source; the call is skipped when
     * the layout has no grid photo.
     */
    public void bindImage(LookEffectItem item) {
        if (gridPhotoView != null) {
            item.loadImage(gridPhotoView);
        }
    }

    public void setImageTag(Object tag) {
        gridPhotoView.setTag(tag);
    }

    public void setThumbName(CharSequence name) {
        thumbNameText.setText(name);
    }

    /**
     * For example, 70 while downloading sets the bar to 70. Any value outside 0 to 100, or any
     * call in another state, changes nothing.
     */
    public void setDownloadProgress(@IntRange(from = 0, to = 100) int percent) {
        if (!isDownloading()) { return; }

        if (percent < 0 || percent > 100) {
            return;
        }
        if (progressContainer.getVisibility() != View.VISIBLE) {
            progressContainer.setVisibility(View.VISIBLE);
        }
        progressBar.setProgress(percent);
    }

    public void setDownloadState(LookEffectItem.InPlaceDownloadState state) {
        // LOCKED reuses the download icon slot to show a lock; a constant with no case here keeps
        // the previous state.
        switch (state) {
            case CAN_DOWNLOAD:
                downloadState = new LookReadyToDownloadState();
                break;
            case DOWNLOADING:
                downloadState = new LookDownloadingState();
                break;
            case DOWNLOAD_COMPLETED:
                downloadState = new LookCompletedState();
                break;
            case LOCKED:
                downloadState = new LookLockedState();
                break;
        }
    }

    public void setDownloadingState() {
        downloadState = new LookDownloadingState();
    }

    /**
     * Draws the ready layout without changing downloadState.
     */
    public void showReadyToDownload() {
        progressContainer.setVisibility(View.GONE);
        downloadIconView.setBackgroundResource(R.drawable.btn_icon_inplace_download);
        downloadIconView.setVisibility(View.VISIBLE);
        infoContainer.setVisibility(View.VISIBLE);
    }

    public void showDownloadCompleted() {
        downloadIconView.setVisibility(View.INVISIBLE);
        infoContainer.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
    }

    /**
     * Resets the bar to 0 without recording a downloading state, so setDownloadProgress keeps
     * ignoring values until setDownloadState or setDownloadingState runs.
     */
    public void showDownloading() {
        progressBar.setProgress(0);
        downloadIconView.setVisibility(View.INVISIBLE);
        infoContainer.setVisibility(View.INVISIBLE);
        progressContainer.setVisibility(View.VISIBLE);
    }

    public void showSelectedCheck() {
        checkIconView.setImageResource(R.drawable.image_selector_camera_thumbnail_selected_looks_blue);
    }

    public void setNewIconVisible(boolean visible) {
        newIconView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPremiumVisible(boolean visible) {
        // GONE removes the icon from the layout, unlike the background cell, which uses INVISIBLE.
        premiumIconView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setShoppingCartVisible(boolean visible) {
        // Showing the cart hides the free sample button. The hide branch there does not call back,
        // so the two methods cannot recurse into each other.
        if (visible) {
            shoppingCartButton.setVisibility(View.VISIBLE);
            setFreeSampleVisible(false);
        } else {
            shoppingCartButton.setVisibility(View.GONE);
        }
    }

    public void setFreeSampleVisible(boolean visible) {
        // Mirrors setShoppingCartVisible: showing the sample hides the cart, and the chain ends in
        // the cart's hide branch.
        if (visible) {
            freeSampleButton.setVisibility(View.VISIBLE);
            setShoppingCartVisible(false);
        } else {
            freeSampleButton.setVisibility(View.GONE);
        }
    }

    public void setFavoriteVisible(boolean visible) {
        // The favorite icon may be missing from the layout, so a null view is skipped.
        if (favoriteIconView != null) {
            favoriteIconView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setThumbNameVisibility(int visibility) {
        thumbNameText.setVisibility(visibility);
    }

    public void setLiveVideoBorder() {
        // The border drawable is resolved by name in the app package at run time rather than
        // through R; getIdentifier returns 0 when no drawable has that name.
        Context context = checkIconView.getContext();
        int resId = context.getResources()
                .getIdentifier("image_selector_live_video_looks_border_blue", "drawable", context.getPackageName());
        checkIconView.setImageResource(resId);
    }

    // Each download state updates the views when it is created.
    public interface LookDownloadState {}

    public class LookReadyToDownloadState implements LookDownloadState {
        public LookReadyToDownloadState() {
            getProgressContainer(CameraLookItemViewHolder.this).setVisibility(View.GONE);
            getDownloadIcon(CameraLookItemViewHolder.this).setBackgroundResource(R.drawable.btn_icon_inplace_download);
            getDownloadIcon(CameraLookItemViewHolder.this).setVisibility(View.VISIBLE);
            getInfoContainer(CameraLookItemViewHolder.this).setVisibility(View.VISIBLE);
        }
    }

    public class LookCompletedState implements LookDownloadState {
        public LookCompletedState() {
            getDownloadIcon(CameraLookItemViewHolder.this).setVisibility(View.INVISIBLE);
            getInfoContainer(CameraLookItemViewHolder.this).setVisibility(View.VISIBLE);
            getProgressContainer(CameraLookItemViewHolder.this).setVisibility(View.GONE);
        }
    }

    /**
     * Shows a lock where the download icon sits and keeps the progress hidden, so the cell looks
     * like the ready state with a different icon.
     */
    public class LookLockedState implements LookDownloadState {
        public LookLockedState() {
            getDownloadIcon(CameraLookItemViewHolder.this).setBackgroundResource(R.drawable.lock_icon);
            getDownloadIcon(CameraLookItemViewHolder.this).setVisibility(View.VISIBLE);
            getInfoContainer(CameraLookItemViewHolder.this).setVisibility(View.VISIBLE);
            getProgressContainer(CameraLookItemViewHolder.this).setVisibility(View.GONE);
        }
    }

    public class LookDownloadingState implements LookDownloadState {
        public LookDownloadingState() {
            // The progress bar is reset directly, because downloadState is not yet this object
            // while the constructor runs, so setDownloadProgress would skip the reset.
            CameraLookItemViewHolder.this.progressBar.setProgress(0);
            getDownloadIcon(CameraLookItemViewHolder.this).setVisibility(View.INVISIBLE);
            getInfoContainer(CameraLookItemViewHolder.this).setVisibility(View.INVISIBLE);
            getProgressContainer(CameraLookItemViewHolder.this).setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only when the last assigned state is a LookDownloadingState; the show methods never
     * change downloadState.
     */
    public boolean isDownloading() {
        return downloadState instanceof CameraLookItemViewHolder.LookDownloadingState;
    }

}
