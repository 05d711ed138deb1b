/*
 * Shows the picked album's media in a swipeable zoom pager and sends the current item either to
 * the makeup editor or to a share dialog. loadFileInfos queries the album off the main thread,
 * selectItemByMediaId finds the page for mediaId, and setupViewPager builds the adapter. If the
 * pager view is not bound yet, the position and list are kept in pendingPosition and pendingInfos,
 * and initValue replays them later. The adapter and the pager's currentVideoView are shared state:
 * each page change releases the old video and updates the buttons, and the new page's video starts
 * once scrolling stops.
 */
package com.torletro.youcammakeup.pages.librarypicker.photozoompage;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.launcher3.CursorUtils;
import app.multilayer.ActivityHost;
import app.multilayer.BaseDialogFragment;
import app.multilayer.DisposableHost;
import app.multilayer.MediaStoreHelper;
import app.photozoom.ZoomPagerAdapter;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.activity.LibraryPickerActivity;
import com.torletro.youcammakeup.clflurry.CrossPromote;
import com.torletro.youcammakeup.clflurry.YMKLivePhotoEvent;
import com.torletro.youcammakeup.clflurry.YMKSavingPageEvent;
import com.torletro.youcammakeup.database.FileInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.pages.librarypicker.LibraryViewFragment;
import com.torletro.youcammakeup.widgetpool.touchview.TouchImageView;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.utility.AppLogger;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.torletro.youcammakeup.widgetpool.dialogs.ShareDialog2;
import com.torletro.youcammakeup.widgetpool.dialogs.ShareOptionsHolder;
import com.google.common.base.Preconditions;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.rx.hangup.RxHangUpSingle;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.UriUtils;

import com.pf.common.rx.ErrorHandler;

import java.io.File;
import java.util.UUID;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Completable;

public class PhotoZoomFragment extends Fragment {

    private static final String TAG = "PhotoZoomFragment";
    /**
     * Cast from the layout's pager view in initValue and null before onActivityCreated;
     * setupViewPager checks it to decide whether to defer.
     */
    public TouchViewPager viewPager;
    public View ycvIconView;
    /**
     * Built by setupViewPager; while it is null, getCurrentMediaId and getCurrentFileInfo fall
     * back to mediaId and to an empty FileInfo.
     */
    public ZoomPagerAdapter adapter;
    public View photoMakeupBtn;
    public View photoShareBtn;
    /**
     * Default makeup handler. Replace it with setMakeupClickListener before onActivityCreated,
     * because initEvent reads it only once, when it binds the button.
     */
    public View.OnClickListener makeupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FragmentActivity activity = getActivity();
            if (null != adapter) {
                FileInfo fileInfo = adapter.getCurrentFileInfo();
                // A video item is not edited: it goes to the cross-promotion flow as a content
                // Uri, and the edit path below is skipped.
                if (fileInfo.isVideo() && ConditionalGuards.isActivityAlive(activity)) {
                    Uri uri = Uri.fromFile(new File(fileInfo.getFilePath()));
                    CrossPromote.startPromote(UriUtils.toContentUri(uri), activity, CrossPromote.getPromoteType());
                    return;
                }
            }
            // Stops early when CursorUtils rejects the current media id for this activity.
            if (!CursorUtils.checkCanProceed((BaseFragmentActivity) activity, getCurrentMediaId())) {
                return;
            }
            new YMKLivePhotoEvent(YMKLivePhotoEvent.Operation.Makeup).send();
            YMKSavingPageEvent.log(YMKSavingPageEvent.Source.LIVE_PHOTO);

            // File existence is checked in process and the result is handed to deliver. A file
            // removed after the album query shows a not-found toast instead of opening the editor.
            new PromisedTask<Void, Void, Boolean>() {
                @Override
                public Boolean process(Void param) {
                    String currentFilePath = getCurrentFileInfo().getFilePath();
                    return new File(currentFilePath).exists();
                }
            }.execute2(null).setNextTask(new PromisedTask.ResultTask<Boolean>() {
                @Override
                public void deliver(Boolean exists) {
                    if (exists) {
                        Activity activity = getActivity();
                        if (ConditionalGuards.isActivityAlive(activity)) {
                            if (activity instanceof LibraryPickerActivity) {
                                LibraryPickerActivity libraryPickerActivity = (LibraryPickerActivity) activity;
                                // Read before the Runnable is built, so the launch below uses the
                                // mode the activity had when deliver ran, even if the Runnable is
                                // deferred.
                                final boolean forcePhotoMode = libraryPickerActivity.isPhotoMode();
                                Runnable r = () -> {
                                    // Sets the active session from queryId, the album id passed to
                                    // loadFileInfos, not from the current media id; the media id
                                    // is stored on the next line with a fresh UUID as owner.
                                    setSelectedMediaId(queryId);
                                    // Store image id & UUID
                                    StatusManager.getSharedInstance().setImageIdWithOwner(getCurrentMediaId(), UUID.randomUUID());
                                    // Display photo editor
                                    final Intent editViewIntent = new Intent(getActivity(), EditViewActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    // Copies every extra of the picker's own intent, so the editor
                                    // gets the same launch options plus ShowZoomView.
                                    editViewIntent.putExtras(getActivity().getIntent());
                                    editViewIntent.putExtra("ShowZoomView", true);
                                    // The hair-camera extras are removed only when they are true;
                                    // a false value stays in the extras.
                                    if (editViewIntent.getBooleanExtra("HairCamMode", false)) {
                                        editViewIntent.removeExtra("HairCamMode");
                                    }
                                    if (editViewIntent.getBooleanExtra("HairCamTab", false)) {
                                        editViewIntent.removeExtra("HairCamTab");
                                    }
                                    Intent intent = LibraryPickerActivity.getIntentFromZoomView(libraryPickerActivity.prepareIntent(editViewIntent));
                                    // In photo mode the intent goes to the activity's
                                    // launchIntent, otherwise to startActivity; in both cases the
                                    // picker finishes afterwards.
                                    if (forcePhotoMode)
                                        libraryPickerActivity.launchIntent(intent, false);
                                    else
                                        activity.startActivity(intent);
                                    activity.finish();
                                };
                                // When deferUntilReady returns false, the Runnable runs here at
                                // once; otherwise running it is left to the activity.
                                if (!libraryPickerActivity.deferUntilReady(r, forcePhotoMode)) {
                                    r.run();
                                }
                            }
                        }
                    } else {
                        ToastUtils.showToastMessageDefaultGravity(getString(R.string.Message_Dialog_File_Not_Found));
                    }
                }
            });
        }
    };
    /**
     * Album id from loadFileInfos, where -1 means none. queryFileInfos reads this field rather
     * than a parameter.
     */
    public long queryId = -1;
    /**
     * Media id to open. It is used for the page lookup and as the fallback of getCurrentMediaId
     * while no adapter exists.
     */
    public long mediaId = -1;
    /**
     * Found through the activity's fragment manager in initValue. It stays null if that slot holds
     * another fragment type, and then deleteCurrentItem cannot return to the album.
     */
    public LibraryViewFragment libraryViewFragment;
    public View rootView;
    /**
     * Position to select when setupViewPager ran before the pager view existed; afterwards
     * onPageSelected stores the last selected page index here. -1 means none.
     */
    public int pendingPosition = -1;
    /**
     * List kept together with pendingPosition for deferred setup; initValue replays it only when
     * both are set.
     */
    public FileInfo[] pendingInfos;

    public final View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Video Live Photo
            new YMKLivePhotoEvent(YMKLivePhotoEvent.Operation.Share).send();

            // A missing file yields null, and deliver then shows nothing.
            new PromisedTask<Void, Void, Uri>() {
                @Override
                public Uri process(Void param) {
                    final FileInfo fileInfo = getCurrentFileInfo();
                    final String currentFilePath = fileInfo.getFilePath();
                    File srcFile = new File(currentFilePath);
                    if (!srcFile.exists())
                        return null;
                    return Uri.fromFile(srcFile);
                }
            }.execute2(null).setNextTask(new PromisedTask.ResultTask<Uri>() {
                @Override
                public void deliver(Uri uri) {
                    if (uri != null) {
                        Activity activity = getActivity();
                        Bundle bundle;
                        bundle = new Bundle();
                        bundle.putString("BUNDLE_KEY_TITLE", ShareOptionsHolder.shareOptions);
                        bundle.putString("BUNDLE_KEY_MESSAGE", null);
                        bundle.putParcelable("BUNDLE_KEY_URI", uri);
                        BaseDialogFragment dialogFragment;
                        dialogFragment = new ShareDialog2();
                        dialogFragment.setArguments(bundle);
                        // Shown under a fixed tag, so a share dialog still open from an earlier
                        // click is removed before the new one is added.
                        showDialog(activity, dialogFragment, "SharePageDialog");
                    }
                }
            });
        }
    };

    public PhotoZoomFragment() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppLogger.debug(TAG, "onCreateView start");
        rootView = inflater.inflate(getLayoutResId(), container, false);
        AppLogger.debug(TAG, "onCreateView end");
        return rootView;
    }

    public int getLayoutResId() {
        return R.layout.fragment_photo_zoom;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        AppLogger.debug(TAG, "onActivityCreated start");
        super.onActivityCreated(savedInstanceState);
        initValue();
        initEvent();
        AppLogger.debug(TAG, "onActivityCreated end");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Forwards to showDialogFragment.
     */
    public static void showDialog(final Activity activity, final BaseDialogFragment dialogFragment, final String fragmentTag) {
        showDialogFragment(activity, dialogFragment, fragmentTag);
    }

    /**
     * Prefers the adapter's current page. Before setup it returns the mediaId given to
     * loadFileInfos, which may still be -1.
     */
    public long getCurrentMediaId() {
        if (null != adapter)
            return adapter.getCurrentImageId();
        else
            return mediaId;
    }

    /**
     * Without an adapter, a new empty FileInfo is returned rather than null.
     */
    public final FileInfo getCurrentFileInfo() {
        if (null != adapter) {
            return adapter.getCurrentFileInfo();
        } else {
            return new FileInfo();
        }
    }

    private void initValue() {
        AppLogger.debug(TAG, "initValue start");
        // The cast needs the layout's viewpager to be a TouchViewPager, which also carries the
        // currentVideoView used by the video methods.
        viewPager = (TouchViewPager) rootView.findViewById(R.id.viewpager);
        photoMakeupBtn = rootView.findViewById(R.id.photoMakeupBtn);
        photoShareBtn = rootView.findViewById(R.id.photoShareBtn);
        ycvIconView = rootView.findViewById(R.id.ycvIcon);
        // requireActivity throws if no activity is attached; here it runs from onActivityCreated.
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_library_view);
        if (fragment instanceof LibraryViewFragment) {
            libraryViewFragment = (LibraryViewFragment) fragment;
        }

        // Replays a setupViewPager call that came before the pager view was bound, now that
        // viewPager is set.
        if (pendingPosition != -1 && pendingInfos != null) {
            setupViewPager(pendingInfos, pendingPosition);
        }
        AppLogger.debug(TAG, "initValue end");
    }

    private void initEvent() {
        AppLogger.debug(TAG, "initEvent start");
        if (null != photoMakeupBtn) {
            // Goes through the getter, so a listener set by setMakeupClickListener before this
            // point is the one that gets bound.
            photoMakeupBtn.setOnClickListener(getMakeupClickListener());
        }
        if (null != photoShareBtn) {
            photoShareBtn.setOnClickListener(shareClickListener);
        }
        AppLogger.debug(TAG, "initEvent end");
    }

    public void setMakeupClickListener(View.OnClickListener makeupClickListener) {
        this.makeupClickListener = makeupClickListener;
    }

    public View.OnClickListener getMakeupClickListener() {
        return makeupClickListener;
    }

    /**
     * Both ids are stored even when one is -1, so getCurrentMediaId reflects this call. If either
     * is -1, nothing is queried and the pager stays as it is.
     */
    public void loadFileInfos(long queryId, long mediaId, LibraryPickerActivity.QueryType queryType) {
        this.queryId = queryId;
        this.mediaId = mediaId;
        if (this.mediaId == -1 || this.queryId == -1) {
            return;
        }
        // The query runs on the io scheduler and its result is delivered on the main thread.
        // Delivery is tied to ConditionalGuards' fragment condition, and errors go to the default
        // handler.
        Single.fromCallable(() -> {
            return queryFileInfos(queryType);
        }).subscribeOn(Schedulers.io())
                .compose(RxHangUpSingle.hangUp(ConditionalGuards.fragmentCondition(PhotoZoomFragment.this)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fileInfos -> {
                    selectItemByMediaId(fileInfos);
                }, ErrorHandler.DEFAULT);
    }

    @WorkerThread
    public final FileInfo[] queryFileInfos(LibraryPickerActivity.QueryType queryType) {
        // Reads this.queryId, so loadFileInfos must have stored the id first.
        FileInfo[] fileInfos = MediaStoreHelper.getAlbumCache()
                .query(PhotoZoomFragment.this.queryId, queryType);
        return fileInfos;
    }

    @UiThread
    public final void selectItemByMediaId(FileInfo[] fileInfos) {
        // Each entry's file id is compared with mediaId, and the first match is selected. If
        // nothing matches, no adapter is built and the pager stays empty.
        for (int i = 0; i < fileInfos.length; i++) {
            if (fileInfos[i].getId() == mediaId) {
                setupViewPager(fileInfos, i);
                break;
            }
        }
    }

    /**
     * The adapter is replaced on every call, including while viewPager is null.
     */
    public final void setupViewPager(FileInfo[] fileInfos, int selectPositionInStorage) {
        Log.d(TAG, "setViewPager - init mPagerAdapter");
        adapter = new ZoomPagerAdapter(getActivity(), fileInfos, viewPager);
        if (viewPager != null) {
            viewPager.setAdapter(adapter);
            // The selection is set before the listener is attached, so no onPageSelected fires for
            // it; updateControls and initCurrentVideoView are therefore called directly below.
            // With five files and selectPositionInStorage 3, page 3 opens and its video, if any,
            // starts.
            viewPager.setCurrentItem(selectPositionInStorage);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    Log.d(TAG, "onPageSelected" + position);
                    // The selected index is stored in pendingPosition. updateControls stops the
                    // previous page's video, and playback for the new page waits for the idle
                    // state.
                    if (position >= 0 && position <= fileInfos.length) {
                        pendingPosition = position;
                        updateControls();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (pendingPosition < 0 || pendingPosition > fileInfos.length) {
                        return;
                    }
                    // A video starts only after the swipe settles, so pages passed during a scroll
                    // never begin playback.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        initCurrentVideoView();
                    }
                }
            });
            updateControls();
            initCurrentVideoView();
        } else {
            // Deferred until initValue binds the pager; the replayed call then builds a new
            // adapter.
            this.pendingPosition = selectPositionInStorage;
            this.pendingInfos = fileInfos;
        }
    }

    /**
     * Runs on every page change: a video page shows the video icon and hides the makeup button,
     * and a photo page does the reverse. It requires the adapter to be set.
     */
    public final void updateControls() {
        // Stops the previous page's player first, so it does not keep playing after the page is
        // left.
        releaseVideoView();
        FileInfo fileInfo = adapter.getCurrentFileInfo();
        boolean isVideo = fileInfo.isVideo();
        if (null != ycvIconView) {
            ycvIconView.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        }
        if (null != photoMakeupBtn) {
            photoMakeupBtn.setVisibility(isVideo ? View.GONE : View.VISIBLE);
        }
    }

    public final void initCurrentVideoView() {
        final FileInfo fileInfo = adapter.getCurrentFileInfo();
        // Finds the page view tagged with this FileInfo. It is null when that page is not laid
        // out, and then no playback starts.
        final View currentView = viewPager.findViewWithTag(fileInfo);
        if (fileInfo.isVideo() && currentView != null) {
            final VideoView videoView = currentView.findViewById(R.id.videoView);
            final TouchImageView currentImageView = currentView.findViewById(R.id.imageViewPhoto);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoPath(fileInfo.getFilePath());
            // Playback starts once the player is prepared; failures only reach the log through the
            // error listener.
            videoView.setOnPreparedListener(mp -> startVideoPlayback(currentImageView, videoView, mp));
            videoView.setOnCompletionListener(mp -> onVideoCompletion(mp));
            videoView.setOnErrorListener((mediaPlayer, what, extra) -> onVideoError(mediaPlayer, what, extra));
            // Kept on the pager so releaseVideoView can stop this player on the next page change
            // or removal.
            viewPager.currentVideoView = videoView;
        }
    }

    /**
     * The still image stays over the video until the first frame renders, and then
     * hideOnRenderStart hides it.
     */
    public static void startVideoPlayback(TouchImageView imageThumb, VideoView video, MediaPlayer mp) {
        mp.setOnInfoListener((mediaPlayer, what, extra) -> hideOnRenderStart(imageThumb, mediaPlayer, what, extra));
        video.start();
    }

    public static boolean hideOnRenderStart(TouchImageView imageThumb, MediaPlayer mediaPlayer, int what, int extra) {
        // Returns true only for the render-start event, marking it handled; other info codes are
        // left unhandled.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            imageThumb.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Only logs; the video is not looped or restarted here.
     */
    public final void onVideoCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion " + pendingPosition);
    }

    /**
     * Returning true marks the error handled, so VideoView neither shows its default error dialog
     * nor calls the completion listener.
     */
    public static boolean onVideoError(MediaPlayer mp, int what, int extra) {
        Log.d(TAG, "onError what=" + what + " extra=" + extra);
        return true;
    }

    public void releaseVideoView() {
        // A second call does nothing, because currentVideoView is cleared at the end.
        if (null != viewPager && null != viewPager.currentVideoView) {
            Log.d(TAG, "releaseCurrentVideoView " + viewPager.currentVideoView);
            viewPager.currentVideoView.stopPlayback();
            // Listeners are cleared so that callbacks from the stopped player no longer reach this
            // fragment's handlers.
            viewPager.currentVideoView.setOnPreparedListener(null);
            viewPager.currentVideoView.setOnCompletionListener(null);
            viewPager.currentVideoView.setOnErrorListener(null);
            viewPager.currentVideoView = null;
        }
    }

    /**
     * Checks in the background that the current file still exists. Success closes the busy
     * indicator; failure closes it and removes the page. It runs only while the activity is alive,
     * and the subscription is handed to the activity when that is a DisposableHost.
     */
    public void loadInBackground() {
        Activity activity = getActivity();
        if (ConditionalGuards.isActivityAlive(activity)) {
            Disposable disposable;
            BusySession busySession = null;
            if (activity instanceof ActivityHost) {
                busySession = ((ActivityHost) activity).showBusyIndicator();
            }
            // Effectively final copy so the lambdas below can capture the indicator, which stays
            // null when the activity is not an ActivityHost.
            BusySession finalBusySession = busySession;
            disposable = Completable
                    .fromAction(() -> checkFileExists())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> closeLoadingDialog(activity, finalBusySession),
                            e -> PhotoZoomFragment.this.onLoadError(activity, finalBusySession, e));
            if (activity instanceof DisposableHost) {
                ((DisposableHost) activity).addDisposable(disposable);
            }
        }
    }

    public final void checkFileExists() {
        FileInfo fileInfo = getCurrentFileInfo();
        String currentFilePath = fileInfo.getFilePath();
        // Throws IllegalStateException naming the path when the file is gone, which routes the
        // Completable to onLoadError.
        Preconditions.checkState(new File(currentFilePath).exists(), currentFilePath + " not exist");
    }

    public final void onLoadError(Activity activity, BusySession busySession, Throwable throwable) {
        if (ConditionalGuards.isActivityAlive(activity)) {
            if (busySession != null) {
                busySession.close();
            }
            // The page is removed only while the activity is alive.
            deleteCurrentItem();
        }
    }

    public static void closeLoadingDialog(Activity activity, BusySession busySession) {
        if (ConditionalGuards.isActivityAlive(activity) && busySession != null) {
            busySession.close();
        }
    }

    /**
     * Delete current media
     */
    public void deleteCurrentItem() {
        // With one child page or none, the fragment returns to the album view instead of removing
        // the page.
        int count = viewPager.getChildCount();
        int currentItem = viewPager.getCurrentItem();
        if (count <= 1) {
            if (null != libraryViewFragment) {
                libraryViewFragment.showAlbumView(true);
            }
        } else {
            adapter.removeItemAt(viewPager, currentItem);
            // When the last page was removed, the index now equals the new count, so it steps
            // back. Example: four pages with current index 3; after removal getCount is 3, so
            // index 2 is shown.
            if (currentItem == adapter.getCount()) {
                --currentItem;
            }
            viewPager.setCurrentItem(currentItem);
            // The current page changed without a swipe, so the controls and video are refreshed
            // here.
            updateControls();
            initCurrentVideoView();
        }
    }

    public static void showDialogFragment(final Activity activity, final BaseDialogFragment dialog,
                                          final String tag) {
        // Does nothing unless the activity is alive and is a FragmentActivity.
        if (ConditionalGuards.isActivityAlive(activity) && activity instanceof FragmentActivity) {
            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            if (fragmentManager == null || fragmentManager.isDestroyed()) {
                return;
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // An earlier dialog with the same tag is removed in the same transaction that adds the
            // new one.
            Fragment prevFragment = fragmentManager.findFragmentByTag(tag);
            if (prevFragment != null) {
                transaction.remove(prevFragment);
            }
            // Once state is saved, the method returns before show, so neither the removal nor the
            // new dialog is applied.
            if (fragmentManager.isStateSaved()) {
                return;
            }
            transaction.addToBackStack(null);
            dialog.show(transaction, tag);
        }
    }

    /**
     * Sets StatusManager's active session to the given id; the makeup flow passes queryId here.
     */
    public void setSelectedMediaId(long mediaId) {
        StatusManager.getSharedInstance().setActiveSession(mediaId);
    }

}
