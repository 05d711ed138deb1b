/*
 * Shows the library picker's photos as a vertical three-column grid in which ad cells span a whole
 * row and every cell gets equal padding. Taps go through PhotoItemClickListener, which opens a
 * zoom view, toggles the tapped photo's selection in SELECT mode, or hands the photo on.
 * GestureSelectTouchListener extends a selection by dragging across cells while gestureSelectMode
 * is SELECT or DESELECT. Both listeners share the mode, zoom and gesture fields and keep the
 * selected files in the adapter, and they notify onToggleItemSelectionListener after each change.
 * The adapter is built in initView, so the public methods assume the view was created outside
 * layout edit mode.
 */
package com.torletro.youcammakeup.pages.librarypicker.photopage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.activity.LibraryPickerActivity;
import com.torletro.youcammakeup.camera.LocationPermissions;
import com.torletro.youcammakeup.database.FileInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.pages.librarypicker.LibraryViewFragment;
import com.torletro.youcammakeup.utility.IntentUtils;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.ResourceUtils;
import app.launcher3.CursorUtils;
import app.launcher3.PhotoRecord;
import app.multilayer.MediaStoreHelper;
import com.torletro.beautycircle.Intents;
import com.torletro.youcammakeup.pages.libraryview.ItemViewTag;
import libraryitem.PhotoItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PhotoView extends RecyclerView {
    private boolean gotoZoomView;
    private OnToggleItemSelectionListener onToggleItemSelectionListener;
    private PhotoViewAdapter adapter;
    private boolean zoomEnabled;
    private Mode mode;
    /**
     * Adapter position where a drag selection began; distances from it decide which cells a drag
     * reverses.
     */
    private int gestureStartPosition;
    private GestureSelectMode gestureSelectMode;
    /**
     * Position of the last tapped photo. It is reported by getSelectedItemPosition only while the
     * adapter holds at least one selected file.
     */
    private int selectedItemPosition;
    /**
     * Adapter position last handled by the drag listener. The next move processes every position
     * between this one and the new one.
     */
    private int lastGesturePosition;

    class PhotoItemClickListener implements PhotoViewAdapter.OnItemClickListener {
        private final LibraryPickerActivity activity;

        PhotoItemClickListener(LibraryPickerActivity activity) {
            this.activity = activity;
        }

        /**
         * The checks run in a fixed order. An invalid activity or a missing holder stops the
         * click. Then the early zoom shortcut applies, then SELECT-mode toggling, then
         * library-view items, and last the open-or-return path.
         */
        public void onItemClick(int position) {
            if (!ConditionalGuards.activityCondition(activity).isValid()) {
                return;
            }
            // This returns null when the position isn't currently laid out, and the tap is then
            // dropped.
            ViewHolder holder = PhotoView.this.findViewHolderForAdapterPosition(position);
            // Only view holders with a nonzero value from getItemViewType() are treated as photo cells; others
            // are ignored.
            if (holder != null && holder.getItemViewType() != 0) {
                PhotoView.this.selectedItemPosition = position;
                PhotoItemView itemView = ((PhotoViewAdapter.PhotoViewHolder) holder).getPhotoItemView();
                ItemViewTag itemInfo = itemView.getItem();
                long photoId = itemInfo.getFileId();
                // With zoom off in NORMAL mode, a plain photo opens the fragment's zoom view and
                // returns at once. SELECT mode falls through to the toggle below even when zoom is
                // off.
                if (!PhotoView.this.zoomEnabled && PhotoView.this.mode == Mode.NORMAL && !itemInfo.showsInLibraryView()) {
                    LibraryViewFragment photoViewFragment = (LibraryViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_library_view);
                    if (photoViewFragment != null) {
                        photoViewFragment.showPhotoZoomView(StatusManager.getSharedInstance().getActiveId(), photoId, true);
                    }
                    return;
                }
                if (PhotoView.this.mode == Mode.SELECT) {
                    FileInfo fileInfo = itemInfo.getFileInfo();
                    boolean isPicked;
                    // Flips the file's membership in the adapter's selection and sets the cell's
                    // selected state to match, so the cell updates without a rebind.
                    if (PhotoView.this.adapter.getSelectedFiles().contains(fileInfo)) {
                        PhotoView.this.adapter.removeSelected(fileInfo);
                        isPicked = false;
                    } else {
                        PhotoView.this.adapter.addSelected(fileInfo);
                        isPicked = true;
                    }
                    itemView.setSelected(isPicked);
                    if (PhotoView.this.onToggleItemSelectionListener != null) {
                        PhotoView.this.onToggleItemSelectionListener.onToggleItemSelection();
                    }
                } else if (itemInfo.showsInLibraryView()) {
                    LibraryViewFragment photoViewFragment = (LibraryViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_library_view);
                    if (photoViewFragment != null) {
                        photoViewFragment.showPhotoZoomView(StatusManager.getSharedInstance().getActiveId(), photoId, true);
                    }
                } else if (!CursorUtils.isPhotoAvailable(activity, photoId)) {
                    return;
                } else {
                    // Stores the grid's first visible position in StatusManager before the picker
                    // leaves for the result or the zoom screen.
                    StatusManager.getSharedInstance().setFaceIndex(PhotoView.this.getFirstVisiblePosition());
                    // The "target" extra is compared case-insensitively with the target_BCPost
                    // string. On a match the file URI is returned and the activity finishes.
                    // Otherwise the photo record's image id is opened in zoom, and a null record
                    // drops the click.
                    if (activity.getString(R.string.target_BCPost).equalsIgnoreCase(IntentUtils.getStringExtra(activity, "target", null))) {
                        PhotoView.returnPhotoResult(activity, photoId);
                    } else {
                        PhotoRecord photoItem = CursorUtils.getPhotoRecord(photoId);
                        if (photoItem == null) {
                            return;
                        }
                        activity.openPhotoZoom(photoItem.getImageId());
                    }
                }
            }
        }
    }

    class AdSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        AdSpanSizeLookup() {
        }

        public int getSpanSize(int position) {
            // Ad positions take all three spans of the grid set up in initView, so an ad fills its
            // own row. Every other position takes one column.
            return PhotoView.this.adapter.isAdPosition(position) ? 3 : 1;
        }
    }

    class GestureSelectTouchListener implements OnTouchListener {
        GestureSelectTouchListener() {
        }

        public boolean onTouch(View v, MotionEvent event) {
            // With no drag selection active, the touch is not consumed, so normal scrolling and
            // clicks proceed.
            if (PhotoView.this.gestureSelectMode == GestureSelectMode.NONE) {
                return false;
            }
            switch (event.getActionMasked()) {
                // Up and cancel end the gesture and return
                // false so the RecyclerView still handles the release.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    PhotoView.this.gestureSelectMode = GestureSelectMode.NONE;
                    return false;
                default:
                    // Position stays -1 when the finger is over a gap or outside the children, and
                    // such moves change nothing.
                    View childView = PhotoView.this.findChildViewUnder((int) event.getX(), (int) event.getY());
                    int position = -1;
                    if (childView != null) {
                        position = PhotoView.this.getChildAdapterPosition(childView);
                    }
                    List selectedFiles = PhotoView.this.adapter.getSelectedFiles();
                    int firstVisiblePosition = PhotoView.this.getFirstVisiblePosition();
                    // Work happens only when the finger reaches a different cell, so small moves
                    // inside one cell do nothing.
                    if (position != PhotoView.this.lastGesturePosition) {
                        if (position != -1) {
                            int lower = Math.min(position, PhotoView.this.lastGesturePosition);
                            int upper = Math.max(position, PhotoView.this.lastGesturePosition);
                            // The inclusive range covers every cell between the last and current
                            // positions, so a fast drag that skips cells still updates them.
                            while (lower <= upper) {
                                GestureSelectMode newGestureSelectMode = PhotoView.this.gestureSelectMode;
                                // Items the gesture has moved back over get the opposite mode
                                if (Math.abs(lower - PhotoView.this.gestureStartPosition) > Math.abs(position - PhotoView.this.gestureStartPosition) && Math.abs(lower - PhotoView.this.gestureStartPosition) <= Math.abs(PhotoView.this.lastGesturePosition - PhotoView.this.gestureStartPosition)) {
                                    if (newGestureSelectMode == GestureSelectMode.SELECT) {
                                        newGestureSelectMode = GestureSelectMode.DESELECT;
                                    } else {
                                        newGestureSelectMode = GestureSelectMode.SELECT;
                                    }
                                }
                                // The child index is the adapter position minus the first visible
                                // position. Positions off screen give no child and are skipped.
                                if (PhotoView.this.getChildAt(lower - firstVisiblePosition) instanceof CardView) {
                                    CardView cv = (CardView) PhotoView.this.getChildAt(lower - firstVisiblePosition);
                                    if (cv != null) {
                                        View itemView = cv.getChildAt(0);
                                        if (itemView instanceof PhotoItemView) {
                                            PhotoItemView photoItemView = (PhotoItemView) itemView;
                                            FileInfo f = photoItemView.getItem().getFileInfo();
                                            // Only cells whose state differs from the target mode
                                            // are changed, so no file is added or removed twice.
                                            boolean selected = selectedFiles.contains(f);
                                            if (newGestureSelectMode == GestureSelectMode.SELECT && !selected) {
                                                PhotoView.this.adapter.addSelected(f);
                                                photoItemView.setSelected(true);
                                            } else if (newGestureSelectMode == GestureSelectMode.DESELECT && selected) {
                                                PhotoView.this.adapter.removeSelected(f);
                                                photoItemView.setSelected(false);
                                            }
                                        }
                                    }
                                }
                                lower++;
                            }
                            // The listener is told once per move, after the whole range is updated
                            // rather than once per cell.
                            PhotoView.this.lastGesturePosition = position;
                            if (PhotoView.this.onToggleItemSelectionListener != null) {
                                PhotoView.this.onToggleItemSelectionListener.onToggleItemSelection();
                            }
                        }
                    }
                    // The move is consumed so the RecyclerView doesn't scroll while the drag
                    // selection runs.
                    return true;
            }
        }
    }

    private static final class SpacingItemDecoration extends ItemDecoration {
        private final int spacing;

        public SpacingItemDecoration(int spacingRes) {
            this.spacing = ResourceUtils.getDimensionPixels(spacingRes);
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            // Each side gets half the spacing. Two neighbouring cells together leave one full
            // spacing between them, and the outer edges get half.
            outRect.left = this.spacing / 2;
            outRect.right = this.spacing / 2;
            outRect.bottom = this.spacing / 2;
            outRect.top = this.spacing / 2;
        }
    }

    public interface PhotoViewMarker {
    }

    public enum GestureSelectMode {
        NONE,
        SELECT,
        DESELECT
    }

    public enum Mode {
        NORMAL,
        SELECT
    }

    public interface OnToggleItemSelectionListener {
        void onToggleItemSelection();
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void refreshAdapter() {
        this.adapter.release();
    }

    /**
     * The context must be a LibraryPickerActivity, or the cast throws. In layout edit mode nothing
     * is built and the adapter stays null.
     */
    private void initView(final Context context) {
        this.mode = Mode.NORMAL;
        this.gestureSelectMode = GestureSelectMode.NONE;
        if (!isInEditMode()) {
            final LibraryPickerActivity activity = (LibraryPickerActivity) context;
            GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
            layoutManager.setSpanSizeLookup(new AdSpanSizeLookup());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            setLayoutManager(layoutManager);
            addItemDecoration(new SpacingItemDecoration(R.dimen.t4dp));
            this.adapter = new PhotoViewAdapter(activity, this, LocationPermissions.isLocationEnabled(), activity.getPickerConfig());
            // Stable ids have to be switched on before setAdapter. RecyclerView rejects the change
            // once the adapter has registered observers.
            this.adapter.setHasStableIds(true);
            setAdapter(this.adapter);
            this.adapter.setItemClickListener(new PhotoItemClickListener(activity));
            // This listener sees touches before the RecyclerView handles them, which lets it claim
            // drag moves.
            setOnTouchListener(new GestureSelectTouchListener());
        }
    }

    private static void returnPhotoResult(Activity activity, long imageId) {
        // Looks up the file path for the id, wraps it as a file URI string, sets it as the
        // activity's result and finishes the activity.
        Intents.setResultUri(activity, new File(MediaStoreHelper.getQueryHelper().getFilePath(imageId)).toURI().toString());
        activity.finish();
    }

    public void clearSelection() {
        this.adapter.clearPhotos();
    }

    /**
     * Pauses the adapter's ad, removes every selected file, clears the selected state on visible
     * children and notifies the listener once at the end.
     */
    public void unselectAll() {
        this.adapter.pauseAd();
        // Iterates over a copy, so removing files cannot disturb the loop.
        for (Object f : new ArrayList<Object>(this.adapter.getSelectedFiles())) {
            this.adapter.removeSelected((FileInfo) f);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof PhotoItemView) {
                ((PhotoItemView) child).setSelected(false);
            }
        }
        if (this.onToggleItemSelectionListener != null) {
            this.onToggleItemSelectionListener.onToggleItemSelection();
        }
    }

    public void setEnableTileAD(boolean enable) {
        this.adapter.setAdEnabled(enable);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        // The adapter is told only whether SELECT mode is on.
        this.adapter.setSelectMode(mode == Mode.SELECT);
    }

    public void setIsGotoZoomView(boolean isGoto) {
        this.gotoZoomView = isGoto;
    }

    public void setIsZoomEnabled(boolean zoom) {
        this.zoomEnabled = zoom;
        // Turning zoom on also makes the adapter's items selectable.
        this.adapter.setSelectable(zoom);
    }

    public void setOnToggleItemSelectionListener(OnToggleItemSelectionListener listener) {
        this.onToggleItemSelectionListener = listener;
    }

    public void loadPhotos(long selectImageId, int orderBy, LibraryPickerActivity.QueryType type) {
        this.adapter.resetPhotoList(selectImageId, orderBy, type);
    }

    public int getSelectedItemPosition() {
        // Returns -1 when nothing is selected, even after a tap has stored a position.
        if (this.adapter.getSelectedFiles().size() == 0) {
            return -1;
        }
        return this.selectedItemPosition;
    }

    public int getFirstVisiblePosition() {
        // Returns -1 when no layout manager is set. The cast matches the GridLayoutManager
        // installed in initView.
        LinearLayoutManager layoutManager = (GridLayoutManager) getLayoutManager();
        return layoutManager != null ? layoutManager.findFirstVisibleItemPosition() : -1;
    }
}
