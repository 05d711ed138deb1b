/*
 * Drives a detail dialog for one downloadable look. Views are looked up once; bind() then fills
 * the thumbnail, title, description, template title and lock icon from the metadata, and sets the
 * download button from the state in the grid item's tag. The button's label and its enabled and
 * selected flags follow that state, which DownloadCallback updates on error or success, but only
 * when the reported metadata matches the item currently bound. A button click either hands the
 * click to the grid item, applies the look directly to the camera or photo editor, or toggles a
 * menu with both targets guarded by a barrier view. Finishing an action or closing calls reset,
 * which notifies the close listener and hides the dialog.
 */
package com.torletro.youcammakeup.pages.moreview;

import android.app.Activity;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import w.BarrierView;

import com.bumptech.glide.Glide;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata;
import com.torletro.youcammakeup.utility.networkcache.MakeupItemTreeManager;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Log;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.concurrent.CancellationException;

import validation.Preconditions2;

public class DownloadLooksViewHolder {

    private static final String TAG = "DownloadLooksViewHolder";

    /**
     * The owner is held only weakly, so a download still running does not keep the dialog
     * reachable; callbacks that arrive after it is collected are dropped.
     */
    public static final class DownloadCallback implements DownloadItemUtility.Callback {
        public final WeakReference<DownloadLooksViewHolder> ownerRef;

        public DownloadCallback(final DownloadLooksViewHolder owner) {
            ownerRef = new WeakReference<>(owner);
        }

        // a cancelled download can be started again
        private DownloadGridItem.DownloadState toDownloadState(final Throwable throwable) {
            // Any other failure, including a null throwable, maps to Error, which relabels the
            // button as retry.
            return  (throwable instanceof CancellationException)
                    ? DownloadGridItem.DownloadState.CanDownload
                    : DownloadGridItem.DownloadState.Error;
        }

        /**
         * Progress is ignored, so the button label does not change until an error or success
         * arrives.
         */
        @Override
        public void onDownloadProgress(@NonNull final MakeupItemMetadata metadata, final double progress) {
            // do nothing
        }

        @Override
        public void onDownloadError(@NonNull final MakeupItemMetadata metadata, final Throwable throwable) {
            final DownloadLooksViewHolder owner = ownerRef.get();
            if (owner != null) {
                notifyDownloadState(owner, metadata, toDownloadState(throwable));
            }
        }

        @Override
        public void onDownloadSucceeded(@NonNull final MakeupItemMetadata metadata) {
            final DownloadLooksViewHolder owner = ownerRef.get();
            if (owner != null) {
                notifyDownloadState(owner, metadata, DownloadGridItem.DownloadState.Downloaded);
            }
        }
    }

    private static void notifyDownloadState(final DownloadLooksViewHolder owner, final MakeupItemMetadata metadata, final DownloadGridItem.DownloadState downloadState) {
        owner.updateStateIfMatches(metadata, downloadState);
    }

    public interface OnCloseListener {
        void onClose();
    }

    public final Activity activity;
    public View root;
    public View dialogView;
    public ImageView thumbView;
    public Button downloadButton;
    public View closeButton;
    public View lockIcon;
    public TextView titleView;
    public TextView descriptionView;
    public TextView templateTitleView;
    public View useTemplateMenu;
    public View takePhotoButton;
    public View selectPhotoButton;
    public BarrierView barrierView;
    public OnCloseListener closeListener;

    public DownloadGridItem gridItem;
    public MakeupItemMetadata metadata;
    public MakeupItemTreeManager.DisplayMakeupType displayType;
    public DownloadCallback callback;

    /**
     * Field initialisers, including the click listeners, run before this body, so bindViews can
     * wire them; the activity is checked only after the views are bound.
     */
    public DownloadLooksViewHolder(final Activity activity, final View view) {
        bindViews(view);
        this.activity = Preconditions2.checkNotNull(activity);
    }

    /**
     * The close listener runs first; the template menu is used here without the null check that
     * bindViews makes, so reset expects the layout to contain that menu.
     */
    public void reset() {
        if (closeListener != null) {
            closeListener.onClose();
        }
        thumbView.setImageBitmap(null);
        thumbView.destroyDrawingCache();
        useTemplateMenu.setVisibility(View.INVISIBLE);
        root.setVisibility(View.INVISIBLE);
    }

    public DownloadItemUtility.Callback getCallback() {
        return callback;
    }

    private void bindViews(final View view) {
        root = view;
        dialogView = root.findViewById(R.id.extraLargeThumbDialog);
        thumbView = (ImageView) root.findViewById(R.id.extraLargeThumbView);
        downloadButton = (Button) root.findViewById(R.id.extraLargeThumbDownloadBtn);
        closeButton = root.findViewById(R.id.extraLargeThumbCloseBtn);
        lockIcon = root.findViewById(R.id.extraLargeThumbmDownloadLockIcon);

        titleView = (TextView) root.findViewById(R.id.DownloadItemTitle);
        descriptionView = (TextView) root.findViewById(R.id.DownloadItemDescription);
        templateTitleView = (TextView) root.findViewById(R.id.TemplateModeTitle);

        barrierView = (BarrierView) root.findViewById(R.id.lookDialogBarrierView);
        descriptionView.setMovementMethod(new ScrollingMovementMethod());

        downloadButton.setOnClickListener(downloadClickListener);
        closeButton.setOnClickListener(closeClickListener);

        useTemplateMenu = root.findViewById(R.id.useTemplateMenu);
        // The template menu is optional in the layout, and its two buttons are wired only when it
        // is present.
        if (useTemplateMenu != null) {
            selectPhotoButton = useTemplateMenu.findViewById(R.id.selectPhotoBtn);
            takePhotoButton = useTemplateMenu.findViewById(R.id.takePhotoBtn);
            selectPhotoButton.setOnClickListener(editViewClickListener);
            takePhotoButton.setOnClickListener(cameraClickListener);
        }
        callback = new DownloadCallback(this);
    }

    public void setCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void bind(final MakeupItemMetadata metadata, final DownloadGridItem gridItem, final MakeupItemTreeManager.DisplayMakeupType displayType) {
        this.metadata = metadata;
        this.gridItem = gridItem;
        this.displayType = displayType;
        // The grid item's tag must be a DownloadItemTag; the download button carries the grid item
        // as its own tag.
        final DownloadItemTag tag = (DownloadItemTag) gridItem.getTag();
        downloadButton.setTag(this.gridItem);
        applyDownloadState(tag.getState());

        // With null metadata only the button state and visibility change, and the previous texts
        // and image stay in place.
        if (this.metadata != null) {
            // Clearing first stops the previous look's image from showing while Glide loads the
            // new thumbnail URL.
            thumbView.setImageBitmap(null);
            Glide.with(activity)
                    .load(Uri.parse(this.metadata.getThumbnailUrl().toString()))
                    .into(thumbView);
            titleView.setText(this.metadata.getTitle());
            descriptionView.setText(this.metadata.getDescription());

            this.updateTemplateTitle();

            if (metadata.isLocked()) {
                lockIcon.setVisibility(View.VISIBLE);
            } else {
                lockIcon.setVisibility(View.INVISIBLE);
            }
        }

        root.setVisibility(View.VISIBLE);
    }

    public void showBarrier(final Iterable<View> viewList, final BarrierView.OnBarrierTouchListener listener) {
        Log.debug(TAG, "Show Barrier View");
        // Barriers are replaced rather than added to, so repeated calls keep only the latest
        // views.
        barrierView.clearBarriers();
        barrierView.addAllBarriers(viewList);
        barrierView.setOnBarrierTouchListener(listener);
        barrierView.setVisibility(View.VISIBLE);
    }

    private void updateStateIfMatches(final MakeupItemMetadata metadata, final DownloadGridItem.DownloadState downloadState) {
        final DownloadItemTag tag = (DownloadItemTag) gridItem.getTag();
        // Only a result for the item currently bound changes the button; a late result for a look
        // shown earlier is ignored.
        if (metadata.getId() == tag.getMetadataId()) {
            applyDownloadState(downloadState);
        }
    }

    /**
     * Each state sets the enabled flag, the selected flag and the label together: Init disables
     * the button while loading, Downloading labels it Cancel, and only Downloaded selects it and
     * labels it Use.
     */
    private void applyDownloadState(final DownloadGridItem.DownloadState state) {
        switch (state) {
        case Init:
            downloadButton.setEnabled(false);
            downloadButton.setSelected(false);
            downloadButton.setText(R.string.more_loading);
            break;
        case CanDownload:
            downloadButton.setEnabled(true);
            downloadButton.setSelected(false);
            downloadButton.setText(R.string.more_download);
            break;
        case Downloading:
            downloadButton.setEnabled(true);
            downloadButton.setSelected(false);
            downloadButton.setText(R.string.common_Cancel);
            break;
        case Downloaded:
            downloadButton.setEnabled(true);
            downloadButton.setSelected(true);
            downloadButton.setText(R.string.common_Use);
            break;
        case Error:
            downloadButton.setEnabled(true);
            downloadButton.setSelected(false);
            downloadButton.setText(R.string.more_retry);
            break;
        default:
            break;
        }
    }

    private void updateTemplateTitle() {
        // The first matching case wins: a photo-only look and a look that supports only photos
        // both read for_photo, both capabilities give the combined text, and with neither the
        // previous text stays.
        if (templateTitleView != null && metadata != null) {
            if (metadata.isPhotoOnly()) {
                templateTitleView.setText(R.string.for_photo);
            }
            else if (metadata.isSupportPhoto() && metadata.isSupportCamera()) {
                templateTitleView.setText(R.string.for_photo_makeup_cam);
            }
            else if (metadata.isSupportPhoto()) {
                templateTitleView.setText(R.string.for_photo);
            }
            else if (metadata.isSupportCamera()) {
                templateTitleView.setText(R.string.for_makeup_cam);
            }
        }
    }

    public View.OnClickListener editViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Applies the look to the photo editor, then hides the dialog.
            gridItem.useTemplate(DownloadItemUtility.UseTemplateTarget.EditView);
            reset();
        }
    };

    public View.OnClickListener cameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gridItem.useTemplate(DownloadItemUtility.UseTemplateTarget.Camera);
            reset();
        }
    };

    public View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Clicks before bind() has supplied metadata and a grid item are ignored.
            if (metadata != null && gridItem != null) {
                final DownloadItemTag tag = (DownloadItemTag) gridItem.getTag();
                if (tag.getState() == DownloadGridItem.DownloadState.Downloaded) {
                    // A downloaded look goes straight to one target when the display type or the
                    // metadata fixes it, and the camera test comes first: with displayType Edit
                    // and a camera-only look, the look still goes to the camera.
                    if (displayType == MakeupItemTreeManager.DisplayMakeupType.Live || isCameraOnly()) {
                        gridItem.useTemplate(DownloadItemUtility.UseTemplateTarget.Camera);
                    } else if (displayType == MakeupItemTreeManager.DisplayMakeupType.Edit || isEditOnly()) {
                        gridItem.useTemplate(DownloadItemUtility.UseTemplateTarget.EditView);
                    } else if (useTemplateMenu.getVisibility() == View.VISIBLE) {
                        useTemplateMenu.setVisibility(View.INVISIBLE);
                        barrierView.setVisibility(View.GONE);
                        return;
                    } else {
                        useTemplateMenu.setVisibility(View.VISIBLE);
                        // Touches on the button or the menu pass through the barrier; a touch
                        // outside them hides the menu and the barrier.
                        showBarrier(Arrays.asList(v, useTemplateMenu),
                                (view, event, isInside) -> onBarrierTouch(view, event, isInside)
                        );
                        return;
                    }
                } else {
                    // Every state other than Downloaded is handed to the grid item, and the dialog
                    // is then reset.
                    gridItem.handleDownloadClick();
                }

                reset();
            }
        }

        private boolean onBarrierTouch(View view, MotionEvent motionEvent, boolean isInside) {
            if (isInside) {
                Log.debug(TAG, "downloadBtnClick, isInside");
            } else {
                Log.debug(TAG, "downloadBtnClick, not isInside");
                barrierView.setVisibility(View.GONE);
                useTemplateMenu.setVisibility(View.INVISIBLE);
            }
            return false;
        }

        private boolean isEditOnly() {
            return !metadata.isSupportCamera() && metadata.isSupportPhoto();
        }

        private boolean isCameraOnly() {
            return metadata.isSupportCamera() && !metadata.isSupportPhoto();
        }
    };

    public View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // reset notifies the close listener again, so onClose runs twice for each tap of this
            // button.
            if (closeListener != null) {
                closeListener.onClose();
            }
            useTemplateMenu.setVisibility(View.INVISIBLE);
            root.setVisibility(View.INVISIBLE);
            reset();
        }
    };
}
