/*
 * Shows a two-level picker over the device photo library: an album list and, after an album is
 * tapped, a three-column grid of that album's photos. In select mode, tapped photos collect in a
 * strip below and are delivered together on accept. Otherwise one tap delivers that single photo
 * and dismisses the dialog. setViewType switches between the two lists: it reloads albums, clears
 * the grid, and starts or cancels the background photo query held in loadFuture. The back button
 * and the back key both go through it. A thread pool created in the constructor is shared by the
 * album and photo adapters.
 */
package com.torletro.youcammakeup.pages.photopicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.Globals;
import app.dialog.BaseDialog;
import app.fileload.FileLoadTask;
import app.launcher3.ImageInfo;
import app.launcher3.ItemInfo;
import app.launcher3.PhotoRecord;
import app.pattern.ItemAdapter;
import com.torletro.youcammakeup.activity.LibraryPickerActivity;
import com.torletro.youcammakeup.pages.librarypicker.albumpage.AlbumAdapter;
import com.torletro.youcammakeup.unit.ActionFactory;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.PanelView;
import com.torletro.youcammakeup.utility.VersionUtils;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.PhotoChooser;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;

import futures.FutureUtils;
import futures.TaskCallback;
import threading.NamedThreadFactory;
import threading.ThreadPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class PhotoPickerDialog extends BaseDialog {
    /**
     * Fixed at construction. When false, onCreate hides the accept button and the selected strip,
     * and a photo tap finishes the dialog at once.
     */
    public final boolean selectMode;
    /**
     * Shared with both list adapters for media queries and thumbnail loading.
     */
    public final ThreadPool executor;

    public View backButton;
    public TextView titleView;
    public View acceptButton;
    public RecyclerView albumRecyclerView;
    public RecyclerView photoRecyclerView;
    public TextView selectedTextView;
    public RecyclerView selectedPhotoRecyclerView;

    /**
     * Null until onCreate calls setViewType, so that first call always runs the ALBUM branch.
     */
    public ViewType viewType;
    /**
     * Set from the tapped album before switching to PHOTO. Its id drives the photo query and its
     * title the header.
     */
    public ItemInfo currentAlbum;
    public AlbumAdapter albumAdapter;
    public PhotoViewAdapter photoAdapter;
    public SelectedPhotoAdapter selectedAdapter;

    /**
     * Never null, because setSelectionListener maps null back to this no-op.
     */
    public SelectionListener selectionListener = SelectionListener.EMPTY_LISTENER;
    /**
     * Media kinds queried for both albums and photos: BOTH when the package flag check passes,
     * PHOTO otherwise.
     */
    public LibraryPickerActivity.QueryType queryType = VersionUtils.isPackageFlagC()
            ? LibraryPickerActivity.QueryType.BOTH
            : LibraryPickerActivity.QueryType.PHOTO;
    /**
     * Starts as an already-finished empty future, so the cancel in the ALBUM branch is harmless
     * before any album was opened. Each switch to PHOTO replaces it.
     */
    public ListenableFuture<List<FileLoadTask>> loadFuture = Futures.immediateFuture(Collections.emptyList());

    public PhotoPickerDialog(Activity activity, boolean selectMode) {
        super(activity, R.layout.dialog_photo_picker);
        this.selectMode = selectMode;
        // One thread fewer than the CPU count, but at least one: 8 cores give 7 threads, and 1
        // core gives max(0, 1) = 1.
        final int threadCount = Math.max(Runtime.getRuntime().availableProcessors() - 1, 1);
        // The fragment manager is handed to the pool only when the activity is still alive and is
        // a FragmentActivity; otherwise null is passed.
        final FragmentManager fm = ConditionalGuards.isActivityAlive(activity) && activity instanceof FragmentActivity
                ? ((FragmentActivity) activity).getSupportFragmentManager() : null;
        // Core and maximum size are both threadCount and the queue is unbounded. Rejected tasks
        // are dropped silently by DiscardPolicy rather than throwing.
        this.executor = new ThreadPool(
            threadCount, threadCount, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
            NamedThreadFactory.namedCounting("PhotoPickerDialog_LibraryViewExecutor"),
            new ThreadPoolExecutor.DiscardPolicy(),
            fm);
    }

    @Override
    public void onBackPressed() {
        // The back button returns to the album list or dismisses the dialog.
        if (!this.backButton.callOnClick()) {
            // callOnClick returns true whenever a click listener is attached, so this default runs
            // only if setupClickListeners has not yet attached one.
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be looked up before the setup methods and setViewType below, which all
        // dereference these fields.
        backButton = findViewById(R.id.backButton);
        titleView = (TextView) findViewById(R.id.titleTextView);
        acceptButton = findViewById(R.id.acceptButton);
        albumRecyclerView = (RecyclerView) findViewById(R.id.albumRecyclerView);
        photoRecyclerView = (RecyclerView) findViewById(R.id.photoRecyclerView);
        selectedTextView = (TextView) findViewById(R.id.selectedTextView);
        selectedPhotoRecyclerView = (RecyclerView) findViewById(R.id.selectedPhotoRecyclerView);

        // Outside select mode the accept flow and the selected strip are unused, so they are
        // removed from layout.
        if (!selectMode) {
            acceptButton.setVisibility(View.GONE);
            selectedTextView.setVisibility(View.GONE);
            selectedPhotoRecyclerView.setVisibility(View.GONE);
        }

        this.setupClickListeners();
        this.setupAlbumList();
        this.setupPhotoList();
        this.setupSelectedList();
        // Runs last because it uses the adapters created by the setup calls above; this first call
        // loads the album list.
        this.setViewType(ViewType.ALBUM);
    }

    /**
     * setViewType returns false when the album list is already showing. So back from the photo
     * grid returns to albums, and back from the album list dismisses.
     */
    public final void onBackClicked(View v) {
        if (setViewType(ViewType.ALBUM)) {
            return;
        }

        dismiss();
    }

    public final void onAcceptClicked(View v) {
        // Copies the selected items in strip order into a new list before handing them to the
        // listener.
        List<PhotoItem> list = new ArrayList<>();
        int selectedCount = selectedAdapter.getItemCount();

        for (int i = 0; i < selectedCount; i++) {
            list.add(selectedAdapter.getItem(i));
        }

        selectionListener.onSelectionChanged(list);
        dismiss();
    }

    /**
     * Passed to the busy session as its observer. A back press during loading goes through the
     * normal back handling and is always reported as consumed.
     */
    public final boolean consumeBackPress() {
        this.onBackPressed();
        return true;
    }

    public final void setupClickListeners() {
        this.backButton.setOnClickListener(this::onBackClicked);
        this.acceptButton.setOnClickListener(this::onAcceptClicked);
    }

    public final void setupAlbumList() {
        // Stable ids let RecyclerView keep item views across notifyDataSetChanged reloads.
        albumRecyclerView.addItemDecoration(new AlbumAdapter.DividerDecoration(R.dimen.t1dp));
        albumAdapter = new AlbumAdapter(this.getActivity(), false, executor);
        albumAdapter.setHasStableIds(true);
        albumRecyclerView.setAdapter(albumAdapter);
        albumAdapter.setListener(this::onAlbumSelected);
    }

    public final void setupPhotoList() {
        // The cast expects the layout to give the photo list a GridLayoutManager; if no manager is
        // set, the span change is skipped.
        final GridLayoutManager layoutManager = ((GridLayoutManager) photoRecyclerView.getLayoutManager());

        if (layoutManager != null) {
            layoutManager.setSpanCount(3);
        }

        photoRecyclerView.addItemDecoration(new PhotoViewAdapter.GridSpacingDecoration(R.dimen.t4dp));
        photoAdapter = new PhotoViewAdapter(this.getActivity(), executor);
        photoAdapter.setHasStableIds(true);
        photoRecyclerView.setAdapter(photoAdapter);
        photoAdapter.setPhotoClickListener(this::onPhotoSelected);
    }

    public final void setupSelectedList() {
        this.selectedPhotoRecyclerView.addItemDecoration(new PhotoChooser.SpacingDecoration());
        this.selectedAdapter = new SelectedPhotoAdapter(getActivity());
        this.selectedPhotoRecyclerView.setAdapter(this.selectedAdapter);
        // Keeps the "Selected (n)" label in step with the strip; onChanged fires on
        // notifyDataSetChanged, which addItem uses.
        this.selectedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onChanged() {
                // Example: after three photos with distinct paths are added, the label reads
                // Selected (3).
                PhotoPickerDialog.this.selectedTextView.setText("Selected (" + selectedAdapter.getItemCount() + ")");
            }
        });
    }

    public final void onAlbumSelected(int position) {
        // Stores the album as ItemInfo before the switch so the PHOTO branch can read its id and
        // title.
        currentAlbum = albumAdapter.getAlbum(position).toItemInfo();
        this.setViewType(ViewType.PHOTO);
    }

    public final void onPhotoSelected(int position) {
        // In select mode a tap only appends to the strip, and the dialog stays open.
        // SelectedPhotoAdapter ignores a photo whose path is already present.
        if (selectMode) {
            final FileLoadTask task = photoAdapter.getPhoto(position);
            this.selectedAdapter.addItem(new PhotoItem(task.source, task.request));
        } else {
            final FileLoadTask task = photoAdapter.getPhoto(position);
            // Single-pick mode delivers a one-element list and closes immediately.
            this.selectionListener.onSelectionChanged(Collections.singletonList(
                    new PhotoItem(task.source, task.request)));
            dismiss();
        }
    }

    public final void observeLoadFuture() {
        // Without an ActionFactory host no busy session is created and no callback is attached to
        // the load.
        final Activity activity = getActivity();
        if (!(activity instanceof ActionFactory)) {
            return;
        }

        final BusySession session = ((ActionFactory) activity).createDefault();
        // A PanelView session keeps the back button interactive and forwards back presses to
        // consumeBackPress. This lets the user leave the grid while the query is still running.
        if (session instanceof PanelView) {
            final PanelView pv = (PanelView) session;
            pv.setViews(Collections.singleton(backButton));
            pv.setWindowCallback(PhotoPickerDialog.this);
            pv.setInteractive(true);
            pv.setObserver(this::consumeBackPress);
        }

        // The session is closed from onComplete. Failures are logged unless loadFuture was
        // cancelled, which the ALBUM branch does when leaving the grid.
        FutureUtils.addCallback(loadFuture, new TaskCallback<List<FileLoadTask>>() {
            @Override
            public void onComplete() {
                session.close();
            }

            @Override
            public void onFailure(Throwable t) {
                // Reads the field when the callback runs, so a cancellation caused by leaving the
                // grid is not logged as an error.
                if (!loadFuture.isCancelled()) {
                    Log.errorWithThrowable("PhotoPickerDialog", "loadPhotoListFuture failed", t);
                }
            }
        });
    }

    public void setSelectionListener(@Nullable SelectionListener listener) {
        this.selectionListener = listener == null ? SelectionListener.EMPTY_LISTENER : listener;
    }

    /**
     * Returns false and does nothing when the type is unchanged; onBackClicked relies on this to
     * tell that the album list is already showing.
     */
    public final boolean setViewType(@NonNull ViewType viewType) {
        if (this.viewType == viewType) {
            return false;
        }

        this.viewType = viewType;
        switch (this.viewType) {
            case ALBUM:
                // On every return to this view the albums are reloaded, the stale grid is emptied,
                // and any query still running for the previous album is cancelled.
                this.backButton.setVisibility(View.VISIBLE);
                this.titleView.setVisibility(View.VISIBLE);
                this.albumRecyclerView.setVisibility(View.VISIBLE);
                this.photoRecyclerView.setVisibility(View.INVISIBLE);
                updateTitle(null);
                this.albumAdapter.loadAlbums(queryType);
                this.photoAdapter.reloadPhotos();
                this.loadFuture.cancel(true);
                break;
            case PHOTO:
                this.backButton.setVisibility(View.VISIBLE);
                this.titleView.setVisibility(View.VISIBLE);
                this.photoRecyclerView.setVisibility(View.VISIBLE);
                this.albumRecyclerView.setVisibility(View.INVISIBLE);
                this.updateTitle(currentAlbum);
                // The grid is cleared before the new query starts, so the previous album's photos
                // are not shown while it runs. The result fills the grid on the main thread.
                this.photoAdapter.reloadPhotos();
                // currentAlbum must already be set, as onAlbumSelected does before calling this.
                this.loadFuture = photoAdapter.loadPhotoList(currentAlbum.getId(), queryType);
                // Must follow the assignment above so the busy session tracks the new future.
                observeLoadFuture();
                break;
        }

        return true;
    }

    public final void updateTitle(ItemInfo albumInfo) {
        // A null album, an id of -1, or an empty title all fall back to the default title string.
        if ((albumInfo == null) || (albumInfo.getId() == -1)) {
            this.titleView.setText(Globals.getAppContext().getString(R.string.LibraryView_Makeup_title));
            return;
        }

        String title = albumInfo.getTitle();
        if (!TextUtils.isEmpty(title)) {
            this.titleView.setText(title);
        } else {
            this.titleView.setText(Globals.getAppContext().getString(R.string.LibraryView_Makeup_title));
        }
    }

    /**
     * Pairs the media record with its image info, whose path identifies the photo for
     * de-duplication and thumbnail loading; this is the form delivered to SelectionListener.
     */
    public static final class PhotoItem implements ItemAdapter.Item {
        public final PhotoRecord record;
        public final ImageInfo imageInfo;

        public PhotoItem(PhotoRecord record, ImageInfo imageInfo) {
            this.record = record;
            this.imageInfo = imageInfo;
        }
    }

    /**
     * Receives the picked photos: one item in single-pick mode, or the strip contents on accept in
     * select mode.
     */
    @FunctionalInterface
    public interface SelectionListener {
        // Ignores the selection; used when no listener is set.
        SelectionListener EMPTY_LISTENER = items -> { };

        void onSelectionChanged(List<PhotoItem> items);
    }

    /**
     * ALBUM shows the album list; PHOTO shows the grid of currentAlbum.
     */
    public enum ViewType {
        ALBUM, PHOTO;
    }
}
