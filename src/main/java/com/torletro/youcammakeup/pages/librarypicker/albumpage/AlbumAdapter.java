/*
 * Feeds a RecyclerView of album rows in the library picker. loadAlbums starts LoadAlbumsTask on
 * the supplied executor. The task queries the album cache, adds and reorders the sample album, and
 * splices in entries for available extra sources; on the main thread it then replaces the
 * adapter's list and notifies. onBindViewHolder routes each row either to bindPromoteItem, which
 * shows a source's icon and title, or to updateAlbumView, which starts a PhotoItemLoader and keeps
 * it as the view's presenter so a later rebind can cancel it. Clicks report the holder's current
 * adapter position to the registered listener.
 */
package com.torletro.youcammakeup.pages.librarypicker.albumpage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.activity.LibraryPickerActivity;
import com.torletro.youcammakeup.database.FileInfo;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.pages.libraryview.ItemViewTag;
import com.torletro.youcammakeup.utility.AppLogger;
import com.torletro.youcammakeup.utility.MakeupCameraSamples;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.ResourceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import app.multilayer.MediaStoreHelper;

import album.model2.AlbumItem;
import album.model2.AlbumItemView;

import app.launcher3.ItemInfo;

import itemview.PhotoItemLoader;

public final class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    private final Context context;
    private final List<AlbumItem> albums;
    private final ThreadPoolExecutor executor;
    private OnAlbumClickListener listener = null;
    /**
     * Copied into each LoadAlbumsTask; when false, the placeholder sample album is not added while
     * sample setup is still pending.
     */
    private final boolean sampleEnabled;

    /**
     * Source ids are negative; toAlbumRecord stores them as album ids, and bindPromoteItem casts
     * albumId back to int to find the source again.
     */
    public AlbumSource googlePhotosSource = new GooglePhotosSource(-2, R.drawable.ico_google_photo, R.string.google_photos);
    public AlbumSource ycaPickerSource = new YcaPickerSource(this, -3, R.drawable.ico_yca_picker, R.string.yca_picker_promote);
    /**
     * Only Google Photos is listed by default, so LoadAlbumsTask and findSource see
     * ycaPickerSource only if a caller adds it; each task receives this list by reference.
     */
    public List<AlbumSource> sources = new ArrayList<>(Arrays.asList(googlePhotosSource));

    public interface OnAlbumClickListener {
        void onAlbumClick(int pos);
    }

    public AlbumAdapter(final Context context, final ThreadPoolExecutor executor) {
        // Defaults sampleEnabled to true.
        this(context, true, executor);
    }

    public AlbumAdapter(final Context context, final boolean sampleEnabled, final ThreadPoolExecutor executor) {
        this.context = context;
        this.executor = executor;
        this.albums = new ArrayList<>();
        this.sampleEnabled = sampleEnabled;
    }

    /**
     * Dispatches a row: promote records take the source path and return early; other rows are
     * bound if the view is fresh, then refreshed by updateAlbumView.
     */
    private void bindAlbumItem(final AlbumItemView albumItemView, final AlbumItem albumItem) {
        if (albumItem.isPromoteItem()) {
            bindPromoteItem(albumItemView, albumItem);
            return;
        }
        final AlbumItem oldAlbumItem = albumItemView.getItem();
        // A fresh view has no item yet; binding one here in the Init state gives updateAlbumView,
        // which reads the view's item, something to compare against.
        if (oldAlbumItem == null) {
            albumItem.setState(ItemViewTag.ItemState.Init);
            albumItemView.bindItem(albumItem);
        }
        updateAlbumView(albumItemView, albumItem);

        // Sample albums cancel whatever loader updateAlbumView just started and show the bundled
        // thumbnail instead.
        if (albumItem.isSample()) {
            cancelLoad(albumItemView);
            albumItemView.imageView.setImageResource(R.drawable.sample_thumbnail);
        }
    }

    /**
     * Cancels the view's running loader with interruption allowed and clears the reference, so a
     * second call does nothing.
     */
    private void cancelLoad(final AlbumItemView albumItemView) {
        if (albumItemView != null && albumItemView.presenter != null) {
            albumItemView.presenter.cancel(true);
            albumItemView.presenter = null;
        }
    }

    public AlbumItem getAlbum(final int position) {
        return albums.get(position);
    }

    /**
     * Linear scan over sources; returns null when no source has that id, which bindPromoteItem
     * treats as nothing to bind.
     */
    @Nullable
    public AlbumSource findSource(int sourceId) {
        for (AlbumSource source : sources) {
            if (source.id == sourceId) {
                return source;
            }
        }
        return null;
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {

        private AlbumItemView thumbnailView;

        /**
         * Builds the AlbumItemView in code and adds it to the inflated card, with the card's
         * elevation removed.
         */
        public AlbumViewHolder(final View itemView) {
            super(itemView);

            thumbnailView = new AlbumItemView(context, null);
            final CardView card = itemView.findViewById(R.id.photo_library_cardView);
            card.addView(thumbnailView);
            card.setCardElevation(0.0f);
        }
    }

    /**
     * Reserves half the spacing below every row and paints that gap with the divider colour.
     */
    public static final class DividerDecoration extends RecyclerView.ItemDecoration {

        int spacing;
        Paint paint;

        public DividerDecoration(final int spacingRes) {
            spacing = ResourceUtils.getDimensionPixels(spacingRes);
            paint = new Paint();
            paint.setColor(ResourceUtils.getColor3(R.color.main_top_divider_line_color));
        }

        @Override
        public void getItemOffsets(
                final Rect outRect,
                final View view,
                final RecyclerView parent,
                final RecyclerView.State state) {
            // Uses integer division: a spacing of 5 px reserves 2 px here, while onDrawOver paints
            // a 2.5 px bar.
            outRect.bottom = spacing / 2;
        }

        @Override
        public void onDrawOver(final Canvas canvas, final RecyclerView parent, final RecyclerView.State state) {
            // Each visible child gets a bar that starts at the child's bottom edge and runs from
            // the left padding to the width minus the right padding.
            final int childCount = parent.getChildCount();
            final float startX = parent.getPaddingLeft();
            final int endX = parent.getWidth() - parent.getPaddingRight();

            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                canvas.drawRect(startX, child.getBottom(), endX, child.getBottom() + spacing / 2.0f, paint);
            }
        }

    }

    @Override
    public AlbumViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                                            .inflate(R.layout.library_photo_cardview, parent, false);
        return new AlbumViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AlbumViewHolder holder, final int position) {
        bindAlbumItem(holder.thumbnailView, getAlbum(position));
        // The listener reads getAdapterPosition at click time rather than the bound position,
        // because rows can move after binding; a negative value means the row has no current
        // position, so the click is dropped.
        holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (holder.getAdapterPosition() < 0) {
                    return;
                }
                if (listener != null) {
                    listener.onAlbumClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public long getItemId(final int position) {
        // Delegates to the album item's stable id.
        return getAlbum(position).getStableId();
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public void loadAlbums(final LibraryPickerActivity.QueryType queryType) {
        // Each call starts a new task, and whichever task finishes last replaces the list.
        new LoadAlbumsTask(this, queryType, sources).executeOnExecutor(executor);
    }

    public void setListener(final OnAlbumClickListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the album list off the main thread and publishes it in onPostExecute. It holds the
     * adapter only weakly, so a pending task does not keep the adapter alive.
     */
    private static final class LoadAlbumsTask extends AsyncTask<Void, Void, ArrayList<AlbumItem>> {

        private final WeakReference<AlbumAdapter> adapterRef;
        private final List<AlbumSource> sources;
        private final LibraryPickerActivity.QueryType queryType;
        private final boolean sampleEnabled;

        LoadAlbumsTask(final AlbumAdapter mAlbumAdapter, final LibraryPickerActivity.QueryType queryType, List<AlbumSource> sources) {
            this.adapterRef = new WeakReference<>(mAlbumAdapter);
            this.sampleEnabled = mAlbumAdapter.sampleEnabled;
            this.queryType = queryType;
            this.sources = sources;
        }

        @Override
        protected ArrayList<AlbumItem> doInBackground(final Void... nothing) {
            AppLogger.log("AlbumViewAdapter", "doInBackground start");
            // Sample setup runs first so that the checks below see the refreshed sample state.
            if (MakeupCameraSamples.needsSampleSetup()) {
                MakeupCameraSamples.setupSamples();
            }
            MakeupCameraSamples.refreshSamples();

            final ArrayList<AlbumItem> list = new ArrayList<>();
            final List<ItemInfo> albums = MediaStoreHelper.getAlbumCache().queryAlbums(true, queryType);
            boolean makeupAlbumAdded = false;

            // Video queries skip the sample album entirely.
            if (queryType != LibraryPickerActivity.QueryType.VIDEO) {
                // While setup is still pending, a placeholder record with id -1 and an empty
                // FileInfo is added; makeupAlbumAdded stays false, so no reordering happens.
                if (sampleEnabled && MakeupCameraSamples.needsSampleSetup()) {
                    final ItemInfo record = new ItemInfo(
                            -1,
                            "Makeup Camera Sample",
                            0,
                            new FileInfo(),
                            -1,
                            null,
                            0,
                            true);
                    albums.add(record);
                } else {
                    if (MakeupCameraSamples.getSampleCount() > 0) {
                        final ItemInfo record = new ItemInfo(
                                MakeupCameraSamples.getSampleAlbumId(),
                                "Makeup Camera Sample",
                                MakeupCameraSamples.getSampleCount(),
                                new FileInfo(MakeupCameraSamples.getSampleCover()),
                                -1,
                                null,
                                0,
                                false);
                        albums.add(record);
                        makeupAlbumAdded = true;
                    }
                }

                // Reordering runs only when the real sample album was appended.
                if (makeupAlbumAdded) {
                    moveMakeupAlbumsToFront(albums);
                }
            }

            // Source entries go in after reordering, so their index follows the final position of
            // the Makeup Camera album.
            insertSourceItems(albums);

            for (final ItemInfo record : albums) {
                final AlbumItem item = new AlbumItem(record);
                AppLogger.log("AlbumViewAdapter", "album name:" + item.name + " album id:" + item.albumId);
                list.add(item);
            }

            AppLogger.log("AlbumViewAdapter", "doInBackground end");
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<AlbumItem> result) {
            // Null when the adapter has been collected; the result is then discarded.
            final AlbumAdapter adapter = adapterRef.get();
            if (adapter != null) {
                adapter.albums.clear();
                adapter.albums.addAll(result);
                AppLogger.log("AlbumViewAdapter", "mAlbumList size:" + adapter.albums.size());
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Finds the Makeup Camera and sample albums by case-insensitive name and stops once both
         * are seen; if a name repeats before then, the later match replaces the earlier. Each
         * found album then moves to index 0, sample first, so Makeup Camera ends up ahead.
         * Example: [A, Sample, B, Makeup Camera] becomes [Sample, A, B, Makeup Camera] and then
         * [Makeup Camera, Sample, A, B].
         */
        private void moveMakeupAlbumsToFront(List<ItemInfo> albums) {
            final Map<String, ItemInfo> moveSamples = new HashMap<>();

            final String sampleKey = "2";

            //Find out all makeup camera albums
            for (int i = 0; i < albums.size(); i++) {
                if ("Makeup Camera".equalsIgnoreCase(albums.get(i).getName())) {
                    moveSamples.put("1", albums.get(i));
                } else if ("Makeup Camera Sample".equalsIgnoreCase(albums.get(i).getName())) {
                    moveSamples.put(sampleKey, albums.get(i));
                }
                if (moveSamples.size() == 2) {
                    break;
                }
            }
            //Make sure the makeup camera album is the first album, and the sample album is second.
            ItemInfo rec = moveSamples.get("2");
            if (rec != null) {
                albums.remove(rec);
                albums.add(0, rec);
            }
            rec = moveSamples.get("1");
            if (rec != null) {
                albums.remove(rec);
                albums.add(0, rec);
            }
        }

        private boolean isMakeupCamera(ItemInfo item) {
            return TextUtils.equals(item.getName(), "Makeup Camera");
        }

        // Insertion index for source items: right after the makeup camera album when present.
        private int hasMakeupCameraAlbum(List<ItemInfo> items) {
            // Returns the index after the album named exactly "Makeup Camera", case sensitively,
            // unlike the case-insensitive match in moveMakeupAlbumsToFront; 0 when absent.
            for (int i = 0; i < items.size(); i++) {
                if (isMakeupCamera(items.get(i))) {
                    return i + 1;
                }
            }
            return 0;
        }

        /**
         * Adds one record per available source, in list order, at the index hasMakeupCameraAlbum
         * returns. Example: [Makeup Camera, Sample, A] gives index 1, so Google Photos lands
         * between Makeup Camera and Sample; without that album, the sources go first.
         */
        private void insertSourceItems(List<ItemInfo> items) {
            List sourceItems = new ArrayList();
            for (AlbumSource source : sources) {
                if (!source.isAvailable()) {
                    continue;
                }
                sourceItems.add(toAlbumRecord(source));
            }
            items.addAll(hasMakeupCameraAlbum(items), sourceItems);
        }

        /**
         * Only the id comes from the source; bindPromoteItem looks the id up again to apply the
         * icon and title.
         */
        private ItemInfo toAlbumRecord(AlbumSource source) {
            return new ItemInfo(
                    source.id,
                    "",
                    0,
                    new FileInfo(),
                    -1,
                    null,
                    0,
                    false,
                    true);
        }
    }

    private class GooglePhotosSource extends AlbumSource {

        public GooglePhotosSource(int id, int iconRes, int titleRes) {
            super(id, iconRes, titleRes);
        }

        @Override
        public boolean isAvailable() {
            // Available only while the Google Photos app package is enabled on the device.
            return PackageUtils.isPackageEnabled(Globals.getAppContext(), "com.google.android.apps.photos");
        }
    }

    /**
     * findSource cannot return ycaPickerSource unless it was added to sources, so that id is
     * matched directly afterwards.
     */
    private void bindPromoteItem(final AlbumItemView albumItemView, final AlbumItem albumItem) {
        if (!albumItem.isPromoteItem()) return;

        AlbumSource source = findSource((int) albumItem.albumId);
        if (albumItem.albumId == ycaPickerSource.id) {
            source = ycaPickerSource;
        }

        if (source == null) return;

        // Stops any thumbnail load started for a previous album on this recycled view before the
        // source icon is set.
        cancelLoad(albumItemView);
        albumItemView.imageView.setImageResource(source.iconRes);
        albumItemView.setDisplayNameRes(source.titleRes);
        // Album counts do not apply to source entries, so the count view is hidden.
        albumItemView.setNumViewVisible(false);
        albumItemView.setItem(albumItem);

        if (isPromoteVisible(source)) {
            albumItemView.setNewIconVisible(true);
        }
    }

    /**
     * The new-icon badge shows only for ycaPickerSource, and only while the preference flag is
     * set.
     */
    private boolean isPromoteVisible(AlbumSource source) {
        return source == ycaPickerSource && PreferenceHelper.isYcaPickerNewIconShown();
    }

    private void updateAlbumView(final AlbumItemView albumItemView, final AlbumItem albumItem) {
        final AlbumItem oldAlbumItem = albumItemView.getItem();
        AppLogger.log("AlbumViewAdapter", "updateView AlbumItem name" + albumItem.name);

        //Check if make sure loaded
        if ((oldAlbumItem.getAlbumKey() == albumItem.getAlbumKey() &&
                oldAlbumItem.getCoverKey() == albumItem.getCoverKey() &&
                (oldAlbumItem.getState() == ItemViewTag.ItemState.Loaded ||
                        oldAlbumItem.getState() == ItemViewTag.ItemState.Loading))) {
            return;
        }

        // Otherwise the old loader is cancelled, the new item is bound, and a PhotoItemLoader is
        // started on the shared executor; storing it as presenter lets cancelLoad stop it on the
        // next rebind.
        cancelLoad(albumItemView);

        albumItemView.bindItem(albumItem);
        final PhotoItemLoader loader = new PhotoItemLoader(albumItemView, albumItem);
        loader.executeOnExecutor(executor);
        albumItemView.presenter = loader;

        // Clears a badge that a recycled promote row may have set.
        albumItemView.setNewIconVisible(false);
    }

    /**
     * An extra album entry with a fixed id, an icon, a title and an availability check that
     * LoadAlbumsTask consults on each load; as an inner class, every instance needs an enclosing
     * adapter.
     */
    public abstract class AlbumSource {
        public final int id;
        @DrawableRes
        public final int iconRes;
        @StringRes
        public final int titleRes;

        AlbumSource(final int id, @DrawableRes final int iconRes, @StringRes final int titleRes) {
            this.id = id;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }

        public abstract boolean isAvailable();
    }
}
