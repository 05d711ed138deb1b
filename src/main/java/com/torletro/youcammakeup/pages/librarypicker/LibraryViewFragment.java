/*
 * Hosts a media library picker that switches one screen between three views: an album list, a
 * photo grid for one album, and a single-item zoom page. The view shown is tracked in a
 * serializable Status that survives recreation. Each show method checks the storage permission
 * flag, updates Status, the top bar, the StatusManager session and the tile ad state, then toggles
 * visibility and sends select-photo analytics events. show() and notifyPhotoViewUpdate() first ask
 * MediaStoreHelper, on an IO thread, whether an album still has media, and pick the view on the
 * main thread. handleBack() steps from zoom to grid to album list and then finishes the activity,
 * while a separate flow downloads samples behind a progress dialog and a delete mode hands
 * selected files to a listener.
 */
package com.torletro.youcammakeup.pages.librarypicker;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.beautycircle.view.widgetpool.common.UploadProgressDialog;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.activity.LauncherActivity;
import com.torletro.youcammakeup.activity.LibraryPickerActivity;
import com.torletro.youcammakeup.camera.LocationPermissions;
import com.torletro.youcammakeup.clflurry.YMKLivePhotoEvent;
import com.torletro.youcammakeup.clflurry.YMKSelectPhotoEvent;
import com.torletro.youcammakeup.database.FileInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.pages.librarypicker.albumpage.AlbumView;
import com.torletro.youcammakeup.pages.librarypicker.libraryviewfragment.Status;
import com.torletro.youcammakeup.pages.librarypicker.photopage.PhotoView;
import com.torletro.youcammakeup.pages.librarypicker.photopage.PhotoViewAdapter;
import com.torletro.youcammakeup.pages.librarypicker.photozoompage.PhotoZoomFragment;
import com.torletro.youcammakeup.utility.AppLogger;
import com.torletro.youcammakeup.utility.MakeupCameraSamples;
import com.torletro.youcammakeup.utility.VersionUtils;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.ConditionalGuards;

import app.multilayer.DisposableHost;
import app.multilayer.LauncherNavigator;
import app.multilayer.MediaStoreHelper;

import com.pf.common.rx.ErrorHandler;

import java.util.ArrayList;
import java.util.UUID;

import io.reactivex.Single;

import io.reactivex.disposables.Disposable;

import app.permissions.PermissionRequest;

import w.dialogs.AlertDialog;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Expects to live in a LibraryPickerActivity: handleBack, updateTileAdState and shouldGotoLauncher
 * cast the host to it. onCreateView finds the top bar and zoom fragments through the host's
 * fragment managers, so the view and fragment fields are set only once onCreateView has run.
 */
public class LibraryViewFragment extends Fragment
{
    /**
     * Bundle key for mStatus. String.valueOf on a Class yields "class " plus the full class name,
     * so the key is that text followed by _STATE. It is written in onSaveInstanceState and read
     * back in onCreate.
     */
    public static final String STATE_KEY = String.valueOf(LibraryViewFragment.class) + "_STATE";
    /**
     * Random for each class load; handleBack passes it as the owner when it resets the
     * StatusManager image id to -1.
     */
    public static final UUID OWNER_ID = UUID.randomUUID();
    public TextView mDeleteButton;
    /**
     * Current view type and open album id, restored from the bundle so that initUi can rebuild the
     * same screen.
     */
    public Status mStatus;
    public Mode mMode;
    public FileSelectedListener mFileSelectedListener;
    public ViewCallback mViewCallback;
    public Animation mEnterAnimation;
    public Animation mExitAnimation;
    /**
     * Storage permission result from updatePermissionFlag; showAlbumView, showPhotoView,
     * showAlbumPhotos, showPhotoZoomView and show all return early while it is false.
     */
    public boolean mHasPermission;
    /**
     * Total sample count reported by onStart, used as the divisor in onProgress.
     */
    public int mTotalDownloadCount;
    /**
     * Cleared when the download is confirmed and set in onFinish. mProgressEndRunnable checks it
     * so the dialog closes only after the download has reported finishing.
     */
    public boolean mIsFinish;
    public Context mContext;
    public AlbumView mAlbumView;
    public PhotoView mPhotoView;
    public PhotoZoomFragment mPhotoZoomFragment;
    public TopBarFragment mTopBarFragment;
    public Dialog mDownloadDialog;
    public View mDeleteActionBar;
    /**
     * Stays null until initQueryType in onCreate picks BOTH, PHOTO or the value from the intent.
     */
    public LibraryPickerActivity.QueryType mQueryType = null;
    /**
     * Download callbacks. onStart, onFinish and onError move to the UI thread themselves, while
     * onProgress relies on showDownloadProgress posting there. Completion needs two signals,
     * onFinish setting mIsFinish and the progress animation reaching 100, so whichever arrives
     * last closes the dialog and returns to the album list.
     */
    public final MakeupCameraSamples.DownloadListener mDownloadListener = new MakeupCameraSamples.DownloadListener() {
        @Override
        public void onFinish() {
            Log.w("LibraryViewFragment", "[onFinish] mIsFinish:" + LibraryViewFragment.this.mIsFinish);
            final Activity activity = LibraryViewFragment.this.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LibraryViewFragment.this.mIsFinish = true;
                        // If the last progress animation already ended at 100, close here;
                        // otherwise mProgressEndRunnable closes the dialog when that animation
                        // ends.
                        if (LibraryViewFragment.this.mDownloadDialog != null
                                && ((UploadProgressDialog) LibraryViewFragment.this.mDownloadDialog).getProgress() == 100) {
                            LibraryViewFragment.this.cancelDownloadProgress();
                            LibraryViewFragment.this.showAlbumView(true);
                        }
                    }
                });
            }
        }

        @Override
        public void onError(final String message) {
            final Activity activity = LibraryViewFragment.this.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any download error drops the dialog and shows a network message; the
                        // current view is left as it was.
                        LibraryViewFragment.this.cancelDownloadProgress();
                        new AlertDialog.ThemedBuilder(activity).setNoTitleStyle()
                                .setMessage(R.string.network_not_available)
                                .setPositiveButton(R.string.dialog_Ok, null).show();
                    }
                });
            }
        }

        @Override
        public void onProgress(final int remaining) {
            // Fraction done: with 4 samples and 1 remaining this is (4 - 1) / 4 = 0.75, which
            // showDownloadProgress animates to 75.
            final float progress = (float) (LibraryViewFragment.this.mTotalDownloadCount - remaining)
                    / LibraryViewFragment.this.mTotalDownloadCount;
            // Each progress update passes mProgressEndRunnable, so the end of every animation
            // checks whether the download is complete.
            LibraryViewFragment.this.showDownloadProgress(R.string.sample_download_progress_title, progress,
                    LibraryViewFragment.this.mCancelDownloadListener, LibraryViewFragment.this.mProgressEndRunnable);
            Log.w("LibraryViewFragment", "[onProgress] progress:" + progress);
        }

        @Override
        public void onStart(final int total) {
            final Activity activity = LibraryViewFragment.this.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The total is stored before the dialog appears at 0. No end runnable is
                        // passed, because nothing can be finished at this point.
                        LibraryViewFragment.this.mTotalDownloadCount = total;
                        LibraryViewFragment.this.showDownloadProgress(R.string.sample_download_progress_title, 0.0f,
                                LibraryViewFragment.this.mCancelDownloadListener, null);
                    }
                });
            }
        }

        @Override
        public void onCancel() {
            Log.w("LibraryViewFragment", "[onCancel] mIsFinish:" + LibraryViewFragment.this.mIsFinish);
        }
    };
    /**
     * Serves the dialog's cancel button and, through the OnCancelListener set in
     * showDownloadProgress, a back-press cancel too; it stops the download and returns to the
     * album list.
     */
    public final DialogInterface.OnClickListener mCancelDownloadListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialogInterface, final int which) {
            Log.w("LibraryViewFragment", "[OnClickListener] onClick!");
            MakeupCameraSamples.cancelDownload();
            LibraryViewFragment.this.showAlbumView(true);
        }
    };
    /**
     * End action of each progress animation. It closes the dialog only when onFinish has also run
     * and the bar has reached 100.
     */
    public final Runnable mProgressEndRunnable = new Runnable() {
        @Override
        public void run() {
            if (LibraryViewFragment.this.mIsFinish && LibraryViewFragment.this.mDownloadDialog != null
                    && ((UploadProgressDialog) LibraryViewFragment.this.mDownloadDialog).getProgress() == 100) {
                LibraryViewFragment.this.cancelDownloadProgress();
                LibraryViewFragment.this.showAlbumView(true);
            }
        }
    };
    /**
     * Keeps the delete button's count and enabled state in step with the grid's selection.
     */
    public final PhotoView.OnToggleItemSelectionListener mToggleSelectionListener = new PhotoView.OnToggleItemSelectionListener() {
        @Override
        public void onToggleItemSelection() {
            LibraryViewFragment.this.updateDeleteButton();
        }
    };
    public final PhotoView.PhotoViewMarker mPhotoViewMarker = new PhotoView.PhotoViewMarker() {};
    /**
     * Hands the grid's selected files to mFileSelectedListener. It does nothing until the grid has
     * an adapter and a listener has been set.
     */
    public final View.OnClickListener mDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final RecyclerView photoView = LibraryViewFragment.this.mPhotoView;
            if (photoView != null && photoView.getAdapter() != null) {
                if (LibraryViewFragment.this.mFileSelectedListener == null) {
                    return;
                }
                LibraryViewFragment.this.mFileSelectedListener
                        .onFilesPicked(((PhotoViewAdapter) LibraryViewFragment.this.mPhotoView.getAdapter()).getSelectedFiles());
            }
        }
    };

    /**
     * Wraps the blocking hasMedia query in a Single that runs on the IO scheduler. Callers observe
     * it on the main thread and register the subscription with a DisposableHost activity.
     */
    public static Single<Boolean> queryHasMedia(final long albumId, final LibraryPickerActivity.QueryType type) {
        return Single.fromCallable(() -> hasMedia(albumId, type)).subscribeOn(Schedulers.io());
    }

    /**
     * True only when the activity passes the guard check and LibraryPickerActivity reports itself
     * ready.
     */
    private boolean isPickerReady() {
        return ConditionalGuards.activityCondition(this.getActivity()).check() && LibraryPickerActivity.isReady();
    }

    /**
     * Blocking call. An album counts as empty when queryMedia returns a zero-length array for the
     * given query type.
     */
    public static Boolean hasMedia(final long albumId, final LibraryPickerActivity.QueryType type) {
        return MediaStoreHelper.getInstance().queryMedia(albumId, type).length > 0;
    }

    /**
     * On resume only the album list gets a show event; this pairs with the leave events that
     * sendLeaveEvents sends in onPause.
     */
    private void sendAlbumShowEvent() {
        if (this.mAlbumView.getVisibility() == View.VISIBLE) {
            new YMKSelectPhotoEvent.Builder(YMKSelectPhotoEvent.Operation.SHOW, YMKSelectPhotoEvent.Page.ALBUM).send();
        }
    }

    /**
     * Switches to the album list. It clears the saved album id and sets the session album to -1,
     * so a restore lands here, and re-enables tile ads. It hides the grid with a leave event even
     * when sendEvent is false, releases the zoom video and hides the delete bar without animation.
     */
    public void showAlbumView(final boolean sendEvent) {
        AppLogger.log("LibraryViewFragment", "showAlbumView start");
        if (!this.mHasPermission) {
            return;
        }
        AppLogger.log("LibraryViewFragment", "show album view");
        this.mStatus.setViewType(ViewType.ALBUM_VIEW);
        this.mStatus.setAlbumId(null);
        this.updateTileAdState(false);
        this.setGlobalAlbumId(-1L);
        this.mTopBarFragment.setViewType(TopBarFragment.ViewType.ALBUM_VIEW);
        // The query type is passed on every switch, so the list filters on the current photo or
        // video setting.
        this.mAlbumView.setQueryType(this.mQueryType);
        this.mAlbumView.setVisibility(View.VISIBLE);
        this.hidePhotoView(true);
        if (this.mPhotoZoomFragment.getView() != null) {
            this.mPhotoZoomFragment.getView().setVisibility(View.GONE);
        }
        // The zoom video is released on every switch away from the zoom page, even when that page
        // has no view.
        this.mPhotoZoomFragment.releaseVideoView();
        this.showDeleteActionBar(false, false);
        if (sendEvent) {
            new YMKSelectPhotoEvent.Builder(YMKSelectPhotoEvent.Operation.SHOW, YMKSelectPhotoEvent.Page.ALBUM).send();
        }
        AppLogger.log("LibraryViewFragment", "showAlbumView end");
    }

    /**
     * Shows or updates the single download dialog on the UI thread. A null progress asks for an
     * indeterminate dialog, and a value from 0 to 1 asks for a determinate one. A non-null
     * onClickListener makes the dialog cancelable and is reused for back press, and runnable runs
     * when the progress animation ends.
     */
    public void showDownloadProgress(final int titleRes, final Float progress, final DialogInterface.OnClickListener onClickListener, final Runnable runnable) {
        final Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Recreate the dialog when its indeterminate state no longer matches the request
                if (LibraryViewFragment.this.mDownloadDialog != null
                        && progress != null ^ !((UploadProgressDialog) LibraryViewFragment.this.mDownloadDialog).isIndeterminate()) {
                    // Reached when (progress != null) XOR (dialog is determinate) holds. A value
                    // against an indeterminate dialog gives true XOR false, and null against a
                    // determinate dialog gives false XOR true; either way the dialog is replaced.
                    Log.w("LibraryViewFragment", "[showDownloadProgress] dismiss current ProgressDialog");
                    LibraryViewFragment.this.mDownloadDialog.dismiss();
                    LibraryViewFragment.this.mDownloadDialog = null;
                }
                if (LibraryViewFragment.this.mDownloadDialog == null) {
                    // A fresh dialog gets its cancel button background, its title and its
                    // listeners once; later calls only animate the progress.
                    LibraryViewFragment.this.mDownloadDialog = new UploadProgressDialog(activity, R.layout.bc_dialog_download);
                    LibraryViewFragment.this.mDownloadDialog.findViewById(R.id.bc_upload_dialog_cancel_btn)
                            .setBackground(LibraryViewFragment.this.getResources().getDrawable(R.drawable.sample_download_cancel_button_bg));
                    ((UploadProgressDialog) LibraryViewFragment.this.mDownloadDialog).setProgressTitle(LibraryViewFragment.this.getString(titleRes));
                    // Clearing the field on any dismiss lets the next call build a new dialog
                    // rather than update a closed one.
                    LibraryViewFragment.this.mDownloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(final DialogInterface dialogInterface) {
                            LibraryViewFragment.this.mDownloadDialog = null;
                        }
                    });
                    // With a listener, a back press cancels the dialog and forwards to that same
                    // listener with which set to 0. Without a listener the user cannot dismiss the
                    // dialog.
                    if (onClickListener != null) {
                        LibraryViewFragment.this.mDownloadDialog.setCancelable(true);
                        ((UploadProgressDialog) LibraryViewFragment.this.mDownloadDialog).setOnCancelClickListener(onClickListener);
                        LibraryViewFragment.this.mDownloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialogInterface) {
                                onClickListener.onClick(LibraryViewFragment.this.mDownloadDialog, 0);
                            }
                        });
                    }
                    else {
                        LibraryViewFragment.this.mDownloadDialog.setCancelable(false);
                    }
                    ((UploadProgressDialog) LibraryViewFragment.this.mDownloadDialog).setMax(100);
                    // The 0 to 100 maximum set just before showing matches the fraction times 100
                    // used below and the 100 checks in the download callbacks.
                    LibraryViewFragment.this.mDownloadDialog.show();
                }
                if (progress != null) {
                    // ObjectAnimator drives the dialog's setProgress through the Progress property
                    // over 200 ms from its current value, so 0.75 animates to 75. The int cast
                    // truncates, so 0.999 gives 99.
                    final ObjectAnimator animator = ObjectAnimator.ofInt(LibraryViewFragment.this.mDownloadDialog, "Progress",
                            new int[] { (int) (progress.floatValue() * 100.0f) }).setDuration(200L);
                    animator.setInterpolator(new DecelerateInterpolator());
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationCancel(final Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(final Animator animation) {
                            // The end action runs only from onAnimationEnd, so the completion
                            // check sees the final progress value.
                            if (runnable != null) {
                                runnable.run();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(final Animator animation) {
                        }

                        @Override
                        public void onAnimationStart(final Animator animation) {
                        }
                    });
                    animator.start();
                }
            }
        });
    }

    /**
     * Switches to one album's grid. It saves albumId in Status so a restore reopens it, notifies
     * the activity when the picker is not ready, and hides the album list, with a leave event if
     * sendEvent is set. It then hides and releases the zoom page, loads the album scrolled to
     * position, and records albumId as the StatusManager active session.
     */
    public void showPhotoView(final long albumId, final int position, final boolean sendEvent) {
        AppLogger.log("LibraryViewFragment", "showPhotoView(final long albumId, final int position, boolean sendEvent) start");
        if (!this.mHasPermission) {
            return;
        }
        AppLogger.log("LibraryViewFragment", "show photo view");
        this.mStatus.setViewType(ViewType.PHOTO_VIEW);
        this.mStatus.setAlbumId(albumId);
        this.updateTileAdState(true);
        this.mTopBarFragment.setViewType(TopBarFragment.ViewType.PHOTO_VIEW);
        this.hideAlbumView(sendEvent);
        this.mPhotoView.setVisibility(View.VISIBLE);
        if (this.mPhotoZoomFragment.getView() != null) {
            this.mPhotoZoomFragment.getView().setVisibility(View.GONE);
        }
        this.mPhotoZoomFragment.releaseVideoView();
        this.mPhotoView.loadPhotos(albumId, position, this.mQueryType);
        this.showDeleteActionBar(false, false);
        this.setGlobalAlbumId(albumId);
        AppLogger.log("LibraryViewFragment", "showPhotoView(final long albumId, final int position, boolean sendEvent) start");
    }

    /** The album list's camera entry: the top bar opens the camera (TopBarFragment.openCamera). */
    public void openCamera() {
        mTopBarFragment.openCamera();
    }

    /**
     * Opens an album's grid at its first item; the permission check repeats the one inside
     * showPhotoView.
     */
    public void showAlbumPhotos(final long albumId, final boolean sendEvent) {
        AppLogger.log("LibraryViewFragment", "showPhotoView(final long albumId, boolean sendEvent) start");
        if (!this.mHasPermission) {
            return;
        }
        AppLogger.log("LibraryViewFragment", "show photo view");
        this.showPhotoView(albumId, 0, sendEvent);
        AppLogger.log("LibraryViewFragment", "showPhotoView(final long albumId, boolean sendEvent) end");
    }

    /**
     * Switches to the zoom page for imageId. Status keeps its previous album id, so a restore from
     * here goes through initUi to that album's grid, or to the album list when none was saved.
     * updateTileAdState(false) turns tile ads back on, and both other views are hidden before the
     * zoom page loads its items.
     */
    public void showPhotoZoomView(final long albumId, final long imageId, final boolean sendEvent) {
        AppLogger.log("LibraryViewFragment",
                "showPhotoZoomView(final long albumId, final long imageId, boolean sendEvent) start");
        if (this.getActivity() == null) {
            return;
        }
        if (!this.mHasPermission) {
            return;
        }
        new YMKLivePhotoEvent(YMKLivePhotoEvent.Operation.Show).send();
        this.mStatus.setViewType(ViewType.PHOTO_ZOOM_VIEW);
        this.updateTileAdState(false);
        this.mTopBarFragment.setViewType(TopBarFragment.ViewType.PHOTO_ZOOM_VIEW);
        this.hideAlbumView(sendEvent);
        this.hidePhotoView(sendEvent);
        if (this.mPhotoZoomFragment.getView() != null) {
            this.mPhotoZoomFragment.getView().setVisibility(View.VISIBLE);
        }
        this.showDeleteActionBar(false, false);
        this.mPhotoZoomFragment.loadFileInfos(albumId, imageId, this.mQueryType);
        AppLogger.log("LibraryViewFragment",
                "showPhotoZoomView(final long albumId, final long imageId, boolean sendEvent) end");
    }

    /**
     * Only DELETE mode enables the button. The label is the plural resource filled with the
     * selection count, so 3 selected files show the plural form for 3. A count of 0 disables the
     * button, and nothing changes while the grid has no adapter.
     */
    public final void updateDeleteButton() {
        if (this.mMode != Mode.DELETE) {
            this.mDeleteButton.setEnabled(false);
            return;
        }
        final RecyclerView photoView = this.mPhotoView;
        if (photoView != null && photoView.getAdapter() != null) {
            final Resources resources = this.mContext.getResources();
            final Object[] args = new Object[1];
            final int size = ((PhotoViewAdapter) this.mPhotoView.getAdapter()).getSelectedFiles().size();
            args[0] = size;
            final String string = resources.getQuantityString(R.plurals.photos_selected_for_delete, size, args);
            this.mDeleteButton.setText(string);
            this.mDeleteButton.setEnabled(size != 0);
        }
    }

    /**
     * Keeps the previous value when detached; otherwise the flag is true only when every storage
     * permission is granted.
     */
    public final void updatePermissionFlag() {
        AppLogger.log("LibraryViewFragment", "updatePermissionFlag start");
        if (this.getActivity() != null) {
            this.mHasPermission = PermissionRequest.hasAllPermissions(this.getActivity(), PermissionRequest.getStoragePermissions());
        }
        AppLogger.log("LibraryViewFragment", "updatePermissionFlag end");
    }

    /**
     * Dismisses the dialog on the UI thread and nulls the field at once, so checks made later in
     * the same UI task already see no dialog.
     */
    public void cancelDownloadProgress() {
        final Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.w("LibraryViewFragment", "[cancelDownloadProgress] run!");
                if (LibraryViewFragment.this.mDownloadDialog != null) {
                    LibraryViewFragment.this.mDownloadDialog.dismiss();
                    LibraryViewFragment.this.mDownloadDialog = null;
                }
            }
        });
    }

    /**
     * Forwards to the grid; mPhotoView must already have been set by onCreateView.
     */
    public void refreshPhotoView() {
        this.mPhotoView.refreshAdapter();
    }

    /**
     * Asks before starting the sample download. Confirming clears mIsFinish so that an earlier
     * run's finish cannot close the new dialog, then starts the download with mDownloadListener.
     * Declining does nothing.
     */
    public void showDownloadConfirm() {
        final FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        new AlertDialog.ThemedBuilder(activity).setNoTitleStyle()
                .setLayoutRes(R.layout.pf_alert_dialog_sample_download)
                .setPositiveButton(R.string.sample_download_btn_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        LibraryViewFragment.this.mIsFinish = false;
                        MakeupCameraSamples.startDownload(LibraryViewFragment.this.mDownloadListener);
                    }
                }).setNegativeButton(R.string.sample_download_btn_not_now, null)
                .setMessage(R.string.sample_download_confirm_message)
                .setPositiveButtonColor(-1020791).show();
    }

    public long getZoomImageId() {
        return this.mPhotoZoomFragment.getCurrentMediaId();
    }

    public int getLayoutId() {
        return R.layout.fragment_library_view;
    }

    public ViewType getViewType() {
        return this.mStatus.getViewType();
    }

    /**
     * Back moves up one level. From zoom it returns to the grid of the StatusManager active album
     * at the grid's selected position. From the grid it clears the selection, shows the album list
     * later and sets navigate-back. From the album list it clears shared state, may open a
     * launcher, and finishes.
     */
    public void handleBack() {
        final LibraryPickerActivity activity = (LibraryPickerActivity) this.getActivity();
        if (!ConditionalGuards.isActivityAlive(activity)) {
            return;
        }
        if (this.mStatus.getViewType() == ViewType.PHOTO_ZOOM_VIEW) {
            new YMKLivePhotoEvent(YMKLivePhotoEvent.Operation.Album).send();
            this.showPhotoView(StatusManager.getSharedInstance().getActiveId(), this.mPhotoView.getSelectedItemPosition(), true);
            return;
        }
        if (this.mStatus.getViewType() == ViewType.PHOTO_VIEW) {
            this.mPhotoView.clearSelection();
            // Posted, so the switch to the album list runs after this call has returned.
            this.mPhotoView.post(new Runnable() {
                @Override
                public void run() {
                    LibraryViewFragment.this.showAlbumView(true);
                }
            });
            final Intent intent = activity.getIntent();
            // Navigate-back is true unless the intent carries is_back_from_edit set to true; a
            // missing intent also gives true.
            activity.setNavigateBack(!(intent != null && intent.getBooleanExtra("is_back_from_edit", false)));
            return;
        }
        // Clears the picker data, the session album and the image ids held in shared singletons
        // before leaving.
        Globals.getInstance().setPickerData(null);
        this.setGlobalAlbumId(-1L);
        StatusManager.getSharedInstance().setImageIdWithOwner(-1L, OWNER_ID);
        StatusManager.getSharedInstance().setImageIds(null);
        // Only when no page called the picker: a launcher intent from LauncherNavigator wins, and
        // otherwise this app's LauncherActivity opens if shouldGotoLauncher agrees.
        if (!activity.hasCallingPage()) {
            if (LauncherNavigator.hasLauncherIntent(activity)) {
                this.startActivity(LauncherNavigator.getLauncherIntent(activity));
            }
            else if (this.shouldGotoLauncher(activity)) {
                this.startActivity(new Intent(activity, LauncherActivity.class));
            }
        }
        activity.setNavigateBack(false);
        activity.finish();
    }

    /**
     * The leave event is sent only when the list was actually visible, so repeated hides do not
     * send it twice.
     */
    public final void hideAlbumView(final boolean sendEvent) {
        if (this.mAlbumView.getVisibility() == View.VISIBLE) {
            if (sendEvent) {
                new YMKSelectPhotoEvent.Builder(YMKSelectPhotoEvent.Operation.LEAVE, YMKSelectPhotoEvent.Page.ALBUM).send();
            }
            this.mAlbumView.setVisibility(View.GONE);
        }
    }

    /**
     * As with the album list, the leave event is sent only when the grid was visible before
     * hiding.
     */
    public final void hidePhotoView(final boolean sendEvent) {
        if (this.mPhotoView.getVisibility() == View.VISIBLE) {
            if (sendEvent) {
                new YMKSelectPhotoEvent.Builder(YMKSelectPhotoEvent.Operation.LEAVE, YMKSelectPhotoEvent.Page.SELECT_PHOTO).send();
            }
            this.mPhotoView.setVisibility(View.GONE);
        }
    }

    /**
     * A null bundle means a fresh start, or permissions just granted, and goes through show(),
     * which reads the shared session. A restored bundle uses only Status and opens the album list,
     * or the saved album's grid, or the list when no album id was saved. Restored screens send no
     * events.
     */
    public void initUi(final Bundle bundle) {
        AppLogger.log("LibraryViewFragment", "initUi start");
        if (bundle == null) {
            this.show(false);
            return;
        }
        if (this.mStatus.getViewType() == ViewType.ALBUM_VIEW) {
            this.showAlbumView(false);
            return;
        }
        final Long albumId = this.mStatus.getAlbumId();
        if (albumId == null) {
            this.showAlbumView(false);
            return;
        }
        this.showAlbumPhotos(albumId, false);
    }

    /**
     * Runs on the main thread after the background media query and is ignored once the activity is
     * gone. An album that has become empty falls back to the list; otherwise the grid reloads at
     * its current selection.
     */
    public final void onPhotoViewQueryResult(final Activity activity, final Boolean hasMedia) {
        if (ConditionalGuards.isActivityAlive(activity)) {
            if (!hasMedia) {
                this.showAlbumView(true);
            }
            else {
                final PhotoView photoView = this.mPhotoView;
                if (photoView != null) {
                    photoView.loadPhotos(this.mStatus.getAlbumId(), this.mPhotoView.getSelectedItemPosition(), this.mQueryType);
                }
            }
        }
    }

    /**
     * Result handler for show(), ignored if the activity has died in the meantime. With media it
     * opens the zoom page when the intent asked for it, or else the grid at position; an empty
     * album shows the list.
     */
    public final void onShowQueryResult(final Activity activity, final boolean showZoomView, final long albumId, final long imageId, final boolean sendEvent, final int position, final Boolean hasMedia) {
        if (ConditionalGuards.isActivityAlive(activity)) {
            if (hasMedia) {
                if (showZoomView) {
                    this.showPhotoZoomView(albumId, imageId, sendEvent);
                }
                else {
                    this.showPhotoView(albumId, position, sendEvent);
                }
            }
            else {
                this.showAlbumView(sendEvent);
            }
        }
    }

    /**
     * Refreshes whichever content view is showing after the media may have changed; the album list
     * needs no work here.
     */
    public void notifyPhotoViewUpdate() {
        AppLogger.log("LibraryViewFragment", "notifyPhotoViewUpdate viewType:" + this.mStatus.getViewType());
        switch (this.mStatus.getViewType()) {
            case PHOTO_VIEW: {
                final Activity activity = this.getActivity();
                final LibraryViewFragment fragment = this;
                // The query runs off the UI thread and delivers on the scheduler from AndroidSchedulers. The
                // subscription is registered with a DisposableHost activity so it ends with that
                // activity. With any other activity it is not tracked.
                final Disposable disposable = queryHasMedia(this.mStatus.getAlbumId(), this.mQueryType).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(hasMedia -> fragment.onPhotoViewQueryResult(activity, hasMedia), ErrorHandler.DEFAULT);
                if (activity instanceof DisposableHost) {
                    ((DisposableHost) activity).addDisposable(disposable);
                }
                break;
            }
            case PHOTO_ZOOM_VIEW: {
                final PhotoZoomFragment zoomFragment = this.mPhotoZoomFragment;
                if (zoomFragment != null) {
                    // The zoom page reloads its items in the background.
                    zoomFragment.loadInBackground();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Recomputes the permission flag first, because every show path checks it, then rebuilds the
     * screen as on a fresh start.
     */
    public void reInitAfterPermissionsGranted() {
        AppLogger.log("LibraryViewFragment", "reInitAfterPermissionsGranted start");
        if (ConditionalGuards.activityCondition(this.getActivity()).check()) {
            this.updatePermissionFlag();
            this.initUi(null);
            AppLogger.log("LibraryViewFragment", "reInitAfterPermissionsGranted initUi");
        }
        AppLogger.log("LibraryViewFragment", "reInitAfterPermissionsGranted end");
    }

    /**
     * Called from onPause; sends a leave event for each content view that is still visible.
     */
    public final void sendLeaveEvents() {
        if (this.mPhotoView.getVisibility() == View.VISIBLE) {
            new YMKSelectPhotoEvent.Builder(YMKSelectPhotoEvent.Operation.LEAVE, YMKSelectPhotoEvent.Page.SELECT_PHOTO).send();
        }
        if (this.mAlbumView.getVisibility() == View.VISIBLE) {
            new YMKSelectPhotoEvent.Builder(YMKSelectPhotoEvent.Operation.LEAVE, YMKSelectPhotoEvent.Page.ALBUM).send();
        }
    }

    /**
     * Callers pass -1 whenever no album is open.
     */
    public void setGlobalAlbumId(final long albumId) {
        StatusManager.getSharedInstance().setActiveSession(albumId);
    }

    @Override
    public void onActivityCreated(final Bundle bundle) {
        // initUi runs here, after onCreateView has found the views and the top bar, and the bundle
        // decides between a fresh and a restored screen.
        super.onActivityCreated(bundle);
        AppLogger.log("LibraryViewFragment", "onActivityCreated start");
        this.initUi(bundle);
        AppLogger.log("LibraryViewFragment", "onActivityCreated end");
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        AppLogger.log("LibraryViewFragment", "onCreate start");
        // The permission flag must be known before onActivityCreated reaches initUi.
        this.updatePermissionFlag();
        this.mContext = this.getActivity();
        if (bundle != null) {
            // A saved Status wins; otherwise a new one starts in its default state.
            final Status status = (Status) bundle.getSerializable(STATE_KEY);
            if (status != null) {
                this.mStatus = status;
            }
        }
        if (this.mStatus == null) {
            this.mStatus = new Status();
        }
        // Reads the intent's query type here, before any view queries media.
        this.initQueryType();
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        AppLogger.log("LibraryViewFragment", "onCreateView start");
        final View view = layoutInflater.inflate(this.getLayoutId(), viewGroup, false);
        (this.mAlbumView = (AlbumView) view.findViewById(R.id.AlbumView)).setLibraryViewFragment(this);
        (this.mPhotoView = (PhotoView) view.findViewById(R.id.PhotoView)).setOnToggleItemSelectionListener(this.mToggleSelectionListener);
        AppLogger.log("LibraryViewFragment", "mPhotoZoomFragment getSupportFragmentManager");
        // The zoom fragment is looked up first in the host's fragment manager and then among this
        // fragment's children, and starts hidden.
        if ((this.mPhotoZoomFragment = (PhotoZoomFragment) this.requireActivity().getSupportFragmentManager()
                .findFragmentById(R.id.PhotoZoomFragment)) == null) {
            AppLogger.log("LibraryViewFragment", "mPhotoZoomFragment getChildFragmentManager");
            this.mPhotoZoomFragment = (PhotoZoomFragment) this.getChildFragmentManager().findFragmentById(R.id.PhotoZoomFragment);
        }
        final Fragment zoomFragment = this.mPhotoZoomFragment;
        if (zoomFragment != null && zoomFragment.getView() != null) {
            this.mPhotoZoomFragment.getView().setVisibility(View.GONE);
        }
        // Slide animations used by showDeleteActionBar when animate is true.
        this.mEnterAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.enter_from_bottom);
        this.mExitAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.exit_to_bottom);
        this.mDeleteActionBar = view.findViewById(R.id.deleteActionBar);
        (this.mDeleteButton = (TextView) view.findViewById(R.id.deleteActionBarDeleteButton)).setOnClickListener(this.mDeleteClickListener);
        // The top bar lives in the host activity, and every show method uses it.
        this.mTopBarFragment = (TopBarFragment) this.getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_top_bar);
        AppLogger.log("LibraryViewFragment", "onCreateView end");
        return view;
    }

    @Override
    public void onDestroy() {
        AppLogger.log("LibraryViewFragment", "onDestroy start");
        super.onDestroy();
        // The grid's adapter is refreshed after super.onDestroy has run.
        this.refreshPhotoView();
        AppLogger.log("LibraryViewFragment", "onDestroy end");
    }

    @Override
    public void onPause() {
        AppLogger.log("LibraryViewFragment", "onPause start");
        super.onPause();
        if (this.getActivity() == null) {
            return;
        }
        // These leave events pair with sendAlbumShowEvent in onResume.
        this.sendLeaveEvents();
        AppLogger.log("LibraryViewFragment", "onPause end");
    }

    @Override
    public void onResume() {
        AppLogger.log("LibraryViewFragment", "onResume start");
        super.onResume();
        this.sendAlbumShowEvent();
        // When LocationPermissions reports location enabled, the grid only clears its selection;
        // otherwise the visible view rechecks its media.
        if (LocationPermissions.isLocationEnabled()) {
            this.mPhotoView.unselectAll();
        }
        else {
            this.notifyPhotoViewUpdate();
        }
        AppLogger.log("LibraryViewFragment", "onResume end");
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Stored under STATE_KEY so that onCreate can restore it.
        bundle.putSerializable(STATE_KEY, this.mStatus);
    }

    /**
     * An animated show starts the enter slide and makes the bar visible at once. An animated hide
     * runs only when the bar is visible, and a one-shot listener sets INVISIBLE when the exit
     * slide ends and then removes itself. Without animation, visibility is set directly; INVISIBLE
     * keeps the bar's layout space. Nothing happens before onCreateView has run.
     */
    public final void showDeleteActionBar(final boolean show, final boolean animate) {
        final View actionBar = this.mDeleteActionBar;
        if (actionBar == null) {
            return;
        }
        if (animate) {
            if (show) {
                actionBar.startAnimation(this.mEnterAnimation);
                this.mDeleteActionBar.setVisibility(View.VISIBLE);
            }
            else if (actionBar.getVisibility() == View.VISIBLE) {
                this.mExitAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        LibraryViewFragment.this.mExitAnimation.setAnimationListener(null);
                        LibraryViewFragment.this.mDeleteActionBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(final Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(final Animation animation) {
                    }
                });
                this.mDeleteActionBar.startAnimation(this.mExitAnimation);
            }
        }
        else {
            actionBar.setVisibility(!show ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Forwards to the grid, and does nothing while the grid is not yet set.
     */
    public void setEnableTileAd(final boolean enableTileAD) {
        final PhotoView photoView = this.mPhotoView;
        if (photoView != null) {
            photoView.setEnableTileAD(enableTileAD);
        }
    }

    /**
     * Forwards to the grid, and does nothing while the grid is not yet set.
     */
    public void setZoomEnabled(final boolean isZoomEnabled) {
        final PhotoView photoView = this.mPhotoView;
        if (photoView != null) {
            photoView.setIsZoomEnabled(isZoomEnabled);
        }
    }

    /**
     * Entering the grid while the picker is not ready notifies the activity through
     * onPhotoViewShown. Leaving for the list or the zoom page re-enables tile ads. Nothing happens
     * once the activity is no longer alive.
     */
    public final void updateTileAdState(final boolean isPhotoView) {
        if (ConditionalGuards.isActivityAlive(this.getActivity())) {
            if (isPhotoView && !this.isPickerReady()) {
                ((LibraryPickerActivity) this.getActivity()).onPhotoViewShown();
            }
            if (!isPhotoView) {
                this.setEnableTileAd(true);
            }
        }
    }

    public void setFileSelectedListener(final FileSelectedListener listener) {
        this.mFileSelectedListener = listener;
    }

    public void setViewCallback(final ViewCallback viewCallback) {
        this.mViewCallback = viewCallback;
    }

    /**
     * Ignored when no zoom fragment was found in onCreateView.
     */
    public void setZoomClickListener(final View.OnClickListener makeupClickListener) {
        final PhotoZoomFragment zoomFragment = this.mPhotoZoomFragment;
        if (zoomFragment != null) {
            zoomFragment.setMakeupClickListener(makeupClickListener);
        }
    }

    /**
     * The mode is stored even before the grid has an adapter. The grid mode, the delete bar slide
     * and the button refresh happen only once an adapter exists. DELETE puts the grid in SELECT
     * mode, and any other mode returns it to NORMAL.
     */
    public void setMode(final Mode mode) {
        this.mMode = mode;
        final RecyclerView photoView = this.mPhotoView;
        if (photoView != null && photoView.getAdapter() != null) {
            switch (mode) {
                case DELETE:
                    this.mPhotoView.setMode(PhotoView.Mode.SELECT);
                    this.showDeleteActionBar(true, true);
                    break;
                default:
                    this.mPhotoView.setMode(PhotoView.Mode.NORMAL);
                    this.showDeleteActionBar(false, true);
                    break;
            }
            this.updateDeleteButton();
        }
    }

    /**
     * Defaults to BOTH when VersionUtils reports video support, and to PHOTO otherwise. A
     * picker_query_type extra overrides the default and is removed from the intent, so a later
     * call on the same intent falls back to the default.
     */
    public void initQueryType() {
        this.mQueryType = VersionUtils.isVideoSupported() ? LibraryPickerActivity.QueryType.BOTH : LibraryPickerActivity.QueryType.PHOTO;
        if (ConditionalGuards.isActivityAlive(this.getActivity())) {
            final Intent intent = this.getActivity().getIntent();
            if (intent != null) {
                final LibraryPickerActivity.QueryType queryType = (LibraryPickerActivity.QueryType) intent.getSerializableExtra("picker_query_type");
                intent.removeExtra("picker_query_type");
                if (queryType != null) {
                    this.mQueryType = queryType;
                }
            }
        }
    }

    /**
     * Decides whether handleBack should open this app's launcher. If the picker came from
     * editViewForIntent and the package from getYcpPackageName is installed, it tries that app's
     * launcher by the ycp URI, then by explicit class. A successful start returns false, and if
     * both starts throw the result is also false. With any other source, or without that package,
     * the result is true only when shouldReturnToLauncher() agrees.
     */
    public final boolean shouldGotoLauncher(final LibraryPickerActivity activity) {
        AppLogger.log("LibraryViewFragment", "shouldGotoLauncher start");
        final String source = activity.getPickerState().getSource();
        boolean result = false;
        // Labeled block: break launch skips the final check, so result stays false.
        launch: {
            boolean gotoLauncher;
            if (source != null && activity.getPickerState().getSource().equals("editViewForIntent")
                    && PackageUtils.isPackageInstalled(Globals.getInstance(), PackageUtils.getYcpPackageName())) {
                try {
                    this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("ycp://launcher")));
                    break launch;
                }
                catch (final Throwable firstError) {
                    Log.e("LibraryViewFragment", "#shouldGotoLauncher 1st exception", firstError);
                    try {
                        final String packageName = PackageUtils.getYcpPackageName();
                        final Intent intent = new Intent();
                        intent.setClassName(packageName, "com.torletro.youperfect.activity.LauncherActivity");
                        this.startActivity(intent);
                        break launch;
                    }
                    catch (final Throwable secondError) {
                        Log.e("LibraryViewFragment", "#shouldGotoLauncher 2nd exception", secondError);
                        gotoLauncher = false;
                    }
                }
            }
            else {
                gotoLauncher = true;
            }
            if (activity.shouldReturnToLauncher()) {
                result = gotoLauncher;
            }
        }
        AppLogger.log("LibraryViewFragment", "shouldGotoLauncher " + result);
        return result;
    }

    /**
     * Chooses the first screen on a fresh start. A StatusManager active id other than -1 wins: its
     * media is checked off the UI thread, then onShowQueryResult opens the zoom page, the grid at
     * the StatusManager face index, or the list if the album is empty. Otherwise an album saved in
     * Status opens its grid, and with neither the album list is shown.
     */
    public void show(final boolean sendEvent) {
        AppLogger.log("LibraryViewFragment", "show(boolean sendEvent) start");
        if (!this.mHasPermission) {
            return;
        }
        final long globalAlbumId = StatusManager.getSharedInstance().getActiveId();
        final int position = StatusManager.getSharedInstance().getFaceIndex();
        final long imageId = StatusManager.getSharedInstance().getImageId();
        long albumId;
        if (this.mStatus.getAlbumId() != null) {
            albumId = this.mStatus.getAlbumId();
        }
        else {
            albumId = -1L;
        }
        // mContext is the activity captured in onCreate.
        final Intent intent = ((Activity) this.mContext).getIntent();
        boolean showZoomView = false;
        if (intent != null) {
            showZoomView = intent.getBooleanExtra("ShowZoomView", false);
            AppLogger.log("LibraryViewFragment", "SHOW_ZOOM_VIEW" + showZoomView);
            final PhotoView photoView = this.mPhotoView;
            if (photoView != null) {
                photoView.setIsGotoZoomView(showZoomView);
            }
            if (showZoomView) {
                // ShowZoomView is consumed once, so a later show() does not reopen the zoom page.
                intent.removeExtra("ShowZoomView");
            }
        }
        AppLogger.log("LibraryViewFragment", "globalAlbumId" + globalAlbumId);
        if (globalAlbumId != -1L) {
            final Activity activity = this.getActivity();
            final LibraryViewFragment fragment = this;
            final boolean gotoZoomView = showZoomView;
            final Disposable disposable = queryHasMedia(globalAlbumId, this.mQueryType).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(hasMedia -> fragment.onShowQueryResult(activity, gotoZoomView, globalAlbumId, imageId, sendEvent, position, hasMedia), ErrorHandler.DEFAULT);
            if (activity instanceof DisposableHost) {
                ((DisposableHost) activity).addDisposable(disposable);
            }
        }
        else if (albumId != -1L) {
            this.showAlbumPhotos(albumId, sendEvent);
        }
        else {
            this.showAlbumView(sendEvent);
        }
        AppLogger.log("LibraryViewFragment", "show(boolean sendEvent) start");
    }

    /**
     * Receives the current selection when the delete bar's button is tapped.
     */
    public interface FileSelectedListener
    {
        void onFilesPicked(final ArrayList<FileInfo> files);
    }

    public interface ViewCallback
    {
    }

    /**
     * Stored in Status; drives handleBack, initUi and notifyPhotoViewUpdate.
     */
    public enum ViewType
    {
        PHOTO_VIEW,
        ALBUM_VIEW,
        PHOTO_ZOOM_VIEW;
    }

    /**
     * DELETE maps to the grid's SELECT mode and slides in the delete bar.
     */
    public enum Mode
    {
        NORMAL,
        DELETE;
    }
}
