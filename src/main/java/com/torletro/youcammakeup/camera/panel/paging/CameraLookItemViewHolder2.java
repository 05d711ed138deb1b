/*
 * Holds the views of one look cell and switches their visibility for thumbnails, selection and
 * in-place download progress. The constructor looks up every view once. gridPhotoImage must exist
 * in the layout because it is dereferenced at once, while smallEffectImage and effectDividerView
 * are null-checked. Download display is driven by state objects whose constructors apply the view
 * changes, and the stored state gates setDownloadProgress. The show* methods apply the same view
 * changes without touching that state. bindThumbnail chooses between the grid photo and the small
 * image, and each loader hides the other view.
 */
package com.torletro.youcammakeup.camera.panel.paging;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.IntRange;

import com.bumptech.glide.Glide;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import eu.davidea.viewholders.ExpandableViewHolder;
import com.bumptech.glide.request.RequestOptions;

public final class CameraLookItemViewHolder2 extends ExpandableViewHolder {
    public final String TAG = "CameraLookItemViewHolder";

    public View freeSampleButton;
    public View effectDividerView;

    public View downloadIconView;
    public View downloadInfoContainer;
    public View newIconView;
    public TextView thumbNameText;
    public ImageView gridCheckView;
    public ImageView gridPhotoImage;
    public ImageView smallEffectImage;
    public View downloadProgressContainer;
    public ProgressBar downloadProgressBar;
    public ImageView favoriteIconView;
    public View effectItemView;
    public View effectNoneView;
    public View shoppingCartButton;

    /**
     * Marker type for the download display; the holder keeps the last one built so
     * isDownloadingState can test its class.
     */
    public interface DownloadState {
    }

    public CameraLookItemViewHolder2(View itemView, eu.davidea.flexibleadapter.FlexibleAdapter parentAdapter) {
        super(itemView, parentAdapter);
        effectItemView = itemView.findViewById(R.id.effectItem);
        effectNoneView = itemView.findViewById(R.id.effectNone);
        effectDividerView = itemView.findViewById(R.id.effectDivider);
        gridPhotoImage = itemView.findViewById(R.id.effectGridPhoto);
        // The default look image is set before any load, so the cell shows it until loadGridPhoto
        // replaces it.
        gridPhotoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        gridPhotoImage.setImageResource(R.drawable.store_natural_default);
        smallEffectImage = itemView.findViewById(R.id.smallEffectImage);
        // This view is optional in the layout, so it is null-checked here, in both loaders, and
        // nowhere relies on it being present.
        if (smallEffectImage != null) {
            smallEffectImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        newIconView = itemView.findViewById(R.id.effectNewIcon);
        thumbNameText = itemView.findViewById(R.id.effectThumbName);
        downloadIconView = itemView.findViewById(R.id.effectDownloadIcon);
        downloadProgressContainer = itemView.findViewById(R.id.downloadItemProgressContainer);
        downloadProgressBar = itemView.findViewById(R.id.downloadItemProgress);
        downloadInfoContainer = itemView.findViewById(R.id.downloadItemInfoContainer);
        favoriteIconView = itemView.findViewById(R.id.lookFavoriteIcon);
        shoppingCartButton = itemView.findViewById(R.id.item_shopping_cart_button);
        freeSampleButton = itemView.findViewById(R.id.item_free_sample_button);
        gridCheckView = itemView.findViewById(R.id.effectGridCheck);
    }

    public void setThumbNameVisibility(int visibility) {
        thumbNameText.setVisibility(visibility);
    }

    public void setNewIconVisible(boolean isVisible) {
        newIconView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    // Shows either the effect item or the "none" placeholder
    public void setItemAndNoneVisibility(boolean isVisible) {
        // With isVisible true the effect item is hidden and the none view shown; INVISIBLE rather
        // than GONE keeps both views' space in the layout.
        effectItemView.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
        effectNoneView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    // InPlace Download
    public DownloadState state;

    /**
     * True only while the last state built was a DownloadingState, set by setDownloadingState or
     * setInPlaceDownloadState(DOWNLOADING).
     */
    public boolean isDownloadingState() {
        return state instanceof DownloadingState;
    }

    /**
     * Building each state object applies its view changes, so assigning state is what updates the
     * cell. A value no case matches leaves both state and views as they were.
     */
    public void setInPlaceDownloadState(EffectItem.InPlaceDownloadState downloadState) {
        switch (downloadState) {
            case CAN_DOWNLOAD:
                state = new CanDownloadState();
                break;
            case DOWNLOADING:
                state = new DownloadingState();
                break;
            case DOWNLOAD_COMPLETED:
                state = new DownloadCompletedState();
                break;
        }
    }

    /**
     * A new DownloadingState is built even when one is already stored, so each call also resets
     * the bar to 0.
     */
    public void setDownloadingState() {
        state = new DownloadingState();
    }

    /**
     * Shows the download icon with its button background and the info container, and hides the
     * progress container.
     */
    public class CanDownloadState implements DownloadState {
        public CanDownloadState() {
            getDownloadProgressContainer(CameraLookItemViewHolder2.this).setVisibility(View.GONE);
            getDownloadIconView(CameraLookItemViewHolder2.this).setBackgroundResource(R.drawable.btn_icon_inplace_download);
            getDownloadIconView(CameraLookItemViewHolder2.this).setVisibility(View.VISIBLE);
            getDownloadInfoContainer(CameraLookItemViewHolder2.this).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The icon is made INVISIBLE, not GONE, so the info container keeps its layout while no button
     * is shown.
     */
    public class DownloadCompletedState implements DownloadState {
        public DownloadCompletedState() {
            getDownloadIconView(CameraLookItemViewHolder2.this).setVisibility(View.INVISIBLE);
            getDownloadInfoContainer(CameraLookItemViewHolder2.this).setVisibility(View.VISIBLE);
            getDownloadProgressContainer(CameraLookItemViewHolder2.this).setVisibility(View.GONE);
        }
    }

    public class DownloadingState implements DownloadState {
        public DownloadingState() {
            // The new object is not assigned to state until this constructor returns, so the bar
            // is reset directly rather than through setDownloadProgress.
            downloadProgressBar.setProgress(0);
            getDownloadIconView(CameraLookItemViewHolder2.this).setVisibility(View.INVISIBLE);
            getDownloadInfoContainer(CameraLookItemViewHolder2.this).setVisibility(View.INVISIBLE);
            getDownloadProgressContainer(CameraLookItemViewHolder2.this).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static accessors that the inner state constructors call with CameraLookItemViewHolder2.this.
     */
    public static View getDownloadProgressContainer(CameraLookItemViewHolder2 holder) {
        return holder.downloadProgressContainer;
    }

    public static View getDownloadIconView(CameraLookItemViewHolder2 holder) {
        return holder.downloadIconView;
    }

    public static View getDownloadInfoContainer(CameraLookItemViewHolder2 holder) {
        return holder.downloadInfoContainer;
    }

    public final void loadGridPhoto(EffectItem item) {
        if (gridPhotoImage != null) {

            if (item.getType() == EffectItem.Type.BUILD_IN) {
                final String url = item.getThumbnailPath().replace("assets://", "file:///android_asset/");
                // The Glide request is bound to the root view, and the default look image is the
                // placeholder while loading.
                Glide.with(gridPhotoImage.getRootView()).load(Uri.parse(url))
                        .apply(new RequestOptions().placeholder(R.drawable.store_natural_default))
                        .into(gridPhotoImage);
            } else {
                Glide.with(gridPhotoImage.getRootView()).load(item.getThumbnailPath())
                        .apply(new RequestOptions().placeholder(R.drawable.store_natural_default))
                        .into(gridPhotoImage);
            }

            // The small image is hidden so only the grid photo shows in the cell.
            if (smallEffectImage != null) {
                smallEffectImage.setVisibility(View.GONE);
            }
            gridPhotoImage.setVisibility(View.VISIBLE);
        }
    }

    public void bindThumbnail(EffectItem item) {
        // Only an EffectPackItem flagged as a grid thumbnail takes the grid path; every other item
        // goes to loadSmallImage.
        if (item instanceof EffectItem.EffectPackItem && ((EffectItem.EffectPackItem) item).isGridThumbnail()) {
            loadGridPhoto(item);
        } else {
            loadSmallImage(item);
        }
    }

    public void setGridPhotoTag(Object object) {
        gridPhotoImage.setTag(object);
    }

    public void setThumbName(CharSequence text) {
        thumbNameText.setText(text);
    }

    /**
     * Progress is applied only in the downloading state and only within 0 to 100. For example, 42
     * sets the bar, while 150 or -1 is ignored, as is any value after showDownloading if state is
     * not DownloadingState.
     */
    public void setDownloadProgress(final @IntRange int progress) {
        if (!isDownloadingState()) {
            return;
        }

        if (progress < 0 || progress > 100) {
            return;
        }
        // The container is made visible again if something hid it while the download was still
        // running.
        if (downloadProgressContainer.getVisibility() != View.VISIBLE) {
            downloadProgressContainer.setVisibility(View.VISIBLE);
        }
        downloadProgressBar.setProgress(progress);
    }

    public final void loadSmallImage(EffectItem item) {
        if (smallEffectImage != null) {

            if (item.getType() == EffectItem.Type.BUILD_IN) {

                final String url = item.getThumbnailPath().replace("assets://", "file:///android_asset/");
                Glide.with(smallEffectImage.getRootView()).load(Uri.parse(url))
                        .apply(new RequestOptions().placeholder(R.drawable.store_natural_default))
                        .into(smallEffectImage);
            } else {
                Glide.with(smallEffectImage.getRootView()).load(item.getThumbnailPath())
                        .apply(new RequestOptions().placeholder(R.drawable.store_natural_default))
                        .into(smallEffectImage);
            }

            // The grid photo is hidden without a null check; the constructor already required that
            // view.
            gridPhotoImage.setVisibility(View.GONE);
            smallEffectImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same view changes as CanDownloadState, but state is left as it was, so setDownloadProgress
     * still follows the previous state.
     */
    public void showDownloadButton() {
        downloadProgressContainer.setVisibility(View.GONE);
        downloadIconView.setBackgroundResource(R.drawable.btn_icon_inplace_download);
        downloadIconView.setVisibility(View.VISIBLE);
        downloadInfoContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Same view changes as DownloadCompletedState, again leaving state untouched.
     */
    public void showReadyToDownload() {
        downloadIconView.setVisibility(View.INVISIBLE);
        downloadInfoContainer.setVisibility(View.VISIBLE);
        downloadProgressContainer.setVisibility(View.GONE);
    }

    public void showDownloading() {
        // As with DownloadingState, the bar is reset directly, whatever the current state.
        downloadProgressBar.setProgress(0);
        downloadIconView.setVisibility(View.INVISIBLE);
        downloadInfoContainer.setVisibility(View.INVISIBLE);
        downloadProgressContainer.setVisibility(View.VISIBLE);
    }


    /**
     * When selected, both the item and none views become INVISIBLE and the divider VISIBLE; when
     * not selected, the reverse. The divider may be absent from the layout.
     */
    public void setSelectedVisibility(boolean isSelected) {
        effectItemView.setVisibility(isSelected ? View.INVISIBLE : View.VISIBLE);
        effectNoneView.setVisibility(isSelected ? View.INVISIBLE : View.VISIBLE);
        if(effectDividerView != null)
            effectDividerView.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
    }
}
