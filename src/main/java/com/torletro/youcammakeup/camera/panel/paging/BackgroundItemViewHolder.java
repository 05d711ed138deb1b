/*
 * Binds one background cell. It looks up its child views once, loads the thumbnail through Glide,
 * and switches the download controls between ready, downloading and completed. Each download state
 * is an inner object whose constructor applies the visibilities, so assigning downloadState both
 * records the state and draws it. setDownloadProgress acts only while the recorded state is
 * downloading. The show methods draw the same layouts without changing downloadState.
 */
package com.torletro.youcammakeup.camera.panel.paging;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.IntRange;

import com.bumptech.glide.Glide;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.signature.ObjectKey;

import eu.davidea.viewholders.ExpandableViewHolder;

public final class BackgroundItemViewHolder extends ExpandableViewHolder {
    public final String logTag = "BackgroundItemViewHolder";
    public final View backgroundNoneView;
    public final View backgroundItemView;
    public final ImageView backgroundImageView;
    public final View downloadIconView;
    public final View progressContainer;
    public final ProgressBar progressBar;
    public final View photoPickIconView;
    public final View infoContainer;
    public final ImageView premiumIconView;
    public final View shopButtonView;
    /**
     * Null until setDownloadState or setDownloadingState runs, so until then isDownloading is
     * false and progress values are ignored.
     */
    public BackgroundDownloadState downloadState;

    public static View getProgressContainer(BackgroundItemViewHolder holder) {
        return holder.progressContainer;
    }

    public static View getDownloadIcon(BackgroundItemViewHolder holder) {
        return holder.downloadIconView;
    }

    public static View getInfoContainer(BackgroundItemViewHolder holder) {
        return holder.infoContainer;
    }

    /**
     * Children are looked up once here, and the scale type is fixed so every loaded thumbnail is
     * cropped to fill the cell.
     */
    public BackgroundItemViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        backgroundItemView = view.findViewById(R.id.backgroundItem);
        backgroundNoneView = view.findViewById(R.id.backgroundNone);
        backgroundImageView = (ImageView) view.findViewById(R.id.backgroundImage);
        backgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        downloadIconView = view.findViewById(R.id.backgroundDownloadIcon);
        progressContainer = view.findViewById(R.id.downloadItemProgressContainer);
        progressBar = (ProgressBar) view.findViewById(R.id.downloadItemProgress);
        infoContainer = view.findViewById(R.id.downloadItemInfoContainer);
        premiumIconView = (ImageView) view.findViewById(R.id.premiumIcon);
        shopButtonView = view.findViewById(R.id.shopButton);
        photoPickIconView = view.findViewById(R.id.photoPickIcon);
    }

    public boolean isDownloading() {
        return downloadState instanceof BackgroundDownloadingState;
    }

    public void setDownloadState(BackgroundItem.InPlaceDownloadState state) {
        // A constant with no case here leaves the previous state and its views unchanged.
        switch (state) {
            case CAN_DOWNLOAD:
                downloadState = new BackgroundReadyToDownloadState();
                break;
            case DOWNLOADING:
                downloadState = new BackgroundDownloadingState();
                break;
            case DOWNLOAD_COMPLETED:
                downloadState = new BackgroundCompletedState();
                break;
        }
    }

    public void setDownloadingState() {
        downloadState = new BackgroundDownloadingState();
    }

    @SuppressLint("CheckResult")
    public void bindImage(BackgroundItem item) {
        if (backgroundImageView != null) {
            BaseRequestOptions options;
            // Picked-photo cells show a white placeholder while loading; all other cells show the
            // default store image.
            if (item.getType() == BackgroundItem.Type.PHOTO_PICK) {
                options = new RequestOptions().placeholder(R.color.white);
            } else {
                options = new RequestOptions().placeholder(R.drawable.store_natural_default);
            }
            if (item.getType() == BackgroundItem.Type.BUILD_IN)
            {
                String path = item.getFilePath();
                path = path.replace("assets://", "file:///android_asset/");
                // Glide.with on a view ties the request to the lifecycle of that view's host.
                Glide.with(backgroundImageView.getRootView()).load(Uri.parse(path)).apply(options).into(backgroundImageView);
            } else if (item.getBitmap() != null) {
                Glide.with(backgroundImageView.getRootView()).load(item.getBitmap()).apply(options).into(backgroundImageView);
            } else {
                if (item instanceof BackgroundItem.CustomBackgroundItem) {
                    // The last-modified value becomes the cache signature, so a custom image
                    // rewritten at the same path is loaded again instead of served from Glide's
                    // cache.
                    options.signature(
                            new ObjectKey(((BackgroundItem.CustomBackgroundItem) item).getLastModified()));
                }
                Glide.with(backgroundImageView.getRootView()).load(item.getFilePath()).apply(options).into(backgroundImageView);
            }
            backgroundImageView.setVisibility(View.VISIBLE);
        }
    }

    public void setImageTag(Object tag) {
        backgroundImageView.setTag(tag);
    }

    /**
     * Ignored unless the state is downloading and the value lies within 0 to 100. For example, 45
     * while downloading shows the container if it is hidden and sets the bar to 45, while 120
     * changes nothing.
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

    public void showReadyToDownload() {
        progressContainer.setVisibility(View.GONE);
        downloadIconView.setBackgroundResource(R.drawable.btn_icon_inplace_download);
        downloadIconView.setVisibility(View.VISIBLE);
        infoContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Draws the completed layout without touching downloadState; unlike BackgroundCompletedState,
     * it also hides the premium icon.
     */
    public void showDownloadCompleted() {
        downloadIconView.setVisibility(View.INVISIBLE);
        infoContainer.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
        setPremiumVisible(false);
    }

    /**
     * Resets the bar so a new download starts from 0. downloadState is not changed, so
     * setDownloadProgress still needs a downloading state before it acts.
     */
    public void showDownloading() {
        progressBar.setProgress(0);
        downloadIconView.setVisibility(View.INVISIBLE);
        infoContainer.setVisibility(View.INVISIBLE);
        progressContainer.setVisibility(View.VISIBLE);
    }

    public void setNoneSelected(boolean selected) {
        // Swaps the two layers: true shows the none view and removes the item view from the
        // layout, and false does the reverse.
        backgroundItemView.setVisibility(selected ? View.GONE : View.VISIBLE);
        backgroundNoneView.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    public void setPhotoPickVisible(boolean visible) {
        // INVISIBLE keeps the icon's space in the layout, so the cell does not shift when the icon
        // toggles.
        photoPickIconView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPremiumVisible(boolean visible) {
        premiumIconView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setShopButtonVisible(boolean visible) {
        shopButtonView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    // Each download state updates the views when it is created.
    public interface BackgroundDownloadState {}

    /**
     * Draws the same visibilities as showDownloadCompleted, except that the premium icon is left
     * as it is.
     */
    public class BackgroundCompletedState implements BackgroundDownloadState {
        public BackgroundCompletedState() {
            getDownloadIcon(BackgroundItemViewHolder.this).setVisibility(View.INVISIBLE);
            getInfoContainer(BackgroundItemViewHolder.this).setVisibility(View.VISIBLE);
            getProgressContainer(BackgroundItemViewHolder.this).setVisibility(View.GONE);
        }
    }

    /**
     * Draws the same visibilities as showReadyToDownload.
     */
    public class BackgroundReadyToDownloadState implements BackgroundDownloadState {
        public BackgroundReadyToDownloadState() {
            getProgressContainer(BackgroundItemViewHolder.this).setVisibility(View.GONE);
            getDownloadIcon(BackgroundItemViewHolder.this).setBackgroundResource(R.drawable.btn_icon_inplace_download);
            getDownloadIcon(BackgroundItemViewHolder.this).setVisibility(View.VISIBLE);
            getInfoContainer(BackgroundItemViewHolder.this).setVisibility(View.VISIBLE);
        }
    }

    public class BackgroundDownloadingState implements BackgroundDownloadState {
        public BackgroundDownloadingState() {
            // The bar is reset directly, because downloadState is only assigned after the
            // constructor finishes, so isDownloading is still false here.
            BackgroundItemViewHolder.this.progressBar.setProgress(0);
            getDownloadIcon(BackgroundItemViewHolder.this).setVisibility(View.INVISIBLE);
            getInfoContainer(BackgroundItemViewHolder.this).setVisibility(View.INVISIBLE);
            getProgressContainer(BackgroundItemViewHolder.this).setVisibility(View.VISIBLE);
        }
    }
}
