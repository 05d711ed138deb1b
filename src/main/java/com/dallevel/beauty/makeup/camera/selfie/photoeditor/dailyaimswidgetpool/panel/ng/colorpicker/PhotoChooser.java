/*
 * Shows a horizontal strip of photo thumbnails, held in one static list shared by every strip, and
 * re-runs the current makeup edit on a photo when the user taps it. setup wires the strip and an
 * add button; bindAdapter builds a fresh PhotoAdapter from a snapshot of the list, so picking
 * photos rebinds a new adapter. A tap goes through applyEffect to prepareEdit and StyleApplier, an
 * RxJava chain of permission check, face detection, face setup and style request. The chain yields
 * an Optional that is absent on success and holds the prior EditState on failure. On failure the
 * caller reapplies to the previously current photo. Long-press enters a select mode in which
 * unlocked items can be deleted through DeleteTrigger.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.colorpicker;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.common.base.Optional;
import com.google.common.util.concurrent.ListenableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.core.AppGlobals;
import com.torletro.youcammakeup.database.PhotoFile;
import com.torletro.youcammakeup.database.PhotoRecord;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.ImageCache;
import com.torletro.youcammakeup.kernelctrl.KernelHelper;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.EditState;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.pages.photopicker.PhotoPickerDialog;
import com.torletro.youcammakeup.unit.BusyIndicatorHandle;
import com.torletro.youcammakeup.unit.RecyclerScrollUtils;
import com.torletro.youcammakeup.unit.face.FaceDataUnit;
import com.torletro.youcammakeup.unit.sku.SkuPanel;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes.AdapterItemHolder;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes.TriggerListener;
import com.torletro.youcammakeup.widgetpool.common.ItemListAdapter;
import com.pf.common.AppContext;
import com.torletro.youperfect.utility.CommonUtils;
import com.pf.common.concurrent.CallingThread;
import threading.ThreadChecks;
import com.pf.common.concurrent.Futures2;
import com.pf.common.concurrent.ResultCallback;
import com.bumptech.glide.Glide;
import com.pf.common.rx.RxFutures;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.ClickWrapper;
import com.pf.common.utility.ColorResolver;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.Log;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.pf.ymk.engine.DetectedFace;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import w.BarrierView;

import static com.torletro.youcammakeup.widgetpool.common.AdapterTypes.TriggerListener.NONE;

public final class PhotoChooser
{
    /**
     * Static and shared by every chooser, so items outlive any one adapter; setItems, snapshot and
     * each adapter's positions all refer to this one list, and deletions remove from it by adapter
     * position.
     */
    private static final List<PhotoItem> items = Collections.synchronizedList(new ArrayList<PhotoItem>());

    public static void setItems(final List<PhotoItem> copy)
    {
        // Clear and addAll run under the list's own lock, so snapshot (which takes the same lock)
        // never sees the list half replaced.
        synchronized (items) {
            items.clear();
            items.addAll(copy);
        }
    }

    /**
     * Inserts at the front while keeping the given order: inserting [x, y] into [a, b] gives [x,
     * y, a, b], because k rises after each insert.
     */
    private static void insertItems(final Iterable<PhotoItem> copy)
    {
        int k = 0;

        for (PhotoItem i : copy) {
            items.add(k++, i);
        }
    }


    public static void clear()
    {
        items.clear();
    }

    /**
     * Does nothing when the AccessChecker for the activity does not pass; otherwise it reveals the
     * container and wires the list before the add button, which looks the same RecyclerView up
     * again.
     */
    static void setup(@Nonnull final Activity activity, @Nonnull final View root)
    {
        AccessChecker checker = AccessChecker.a(activity);

        if (!checker.pass()) {
            return;
        }

        View v = root.findViewById(R.id.photoChooserContainer);
        v.setVisibility(View.VISIBLE);

        setupRecycler(activity, v);
        setupAddButton(activity, v);
    }

    private static void setupRecycler(final Activity activity, final View root)
    {
        // The spacing decoration is added here and not in bindAdapter, so rebinding after a pick
        // does not stack a second decoration on the view.
        RecyclerView recyclerView = findRecycler(root);
        recyclerView.addItemDecoration(new SpacingDecoration());
        // The id from StatusManager picks which record, if any, starts out marked in the new
        // adapter.
        long id = StatusManager.f().i();
        bindAdapter(activity, recyclerView, id);
    }

    private static RecyclerView findRecycler(final View root)
    {
        return (RecyclerView) root.findViewById(R.id.photoRecyclerView);
    }

    /**
     * Every call builds a new adapter from the current static list and replaces whatever adapter
     * the view held, so earlier trigger wiring is dropped along with it.
     */
    private static void bindAdapter(final Activity activity, final RecyclerView rv, final long id)
    {
        final PhotoAdapter adapter = new PhotoAdapter(activity);
        Pair<List<PhotoItem>, Integer> pair = snapshot(id);
        adapter.d(pair.first);
        adapter.m(pair.second);
        // Thumbnail taps always return true; they stop early for a negative position, for the
        // position r() reports, or when the photo's file no longer exists on disk, and only
        // otherwise pass the position to m and start applyEffect with the record id.
        adapter.a(PhotoAdapter.ViewType.THUMBNAIL.ordinal(), info -> {
            int position = info.getAdapterPosition();

            if (position < 0 || position == adapter.r()) {
                return true;
            }

            PhotoItem item = adapter.h(position);

            String path = item.file.c();
            boolean exists = new File(path).exists();

            if (!exists) {
                return true;
            }

            adapter.m(position);
            applyEffect(activity, adapter, item.record.v());

            return true;
        });

        // Select and delete handling are only wired when the host is an EditViewActivity, because
        // PanelHostImpl drives that activity's panel; other hosts get tap-to-apply only.
        if (activity instanceof EditViewActivity) {
            final PanelHostImpl panel = new PanelHostImpl((EditViewActivity) activity, rv);
            bindTouch(adapter, panel, new DeleteTrigger(adapter, panel) {
                @Override
                void onSelectionChanged(final boolean isDeleted)
                {
                    // The reapply only happens when the removed item was the one adjustSelection
                    // matched against r() and the adapter still reports s(); the item then
                    // returned by m() gets the effect if its file is still on disk.
                    if (isDeleted && adapter.s()) {
                        PhotoItem item = adapter.m();
                        String path = item.file.c();
                        boolean exists = new File(path).exists();

                        if (exists) {
                            applyEffect(activity, adapter, item.record.v());
                        }
                    }
                }
            });
        }

        rv.setAdapter(adapter);
        // Scrolls to the index from snapshot, which is -1 when no record matched the id.
        RecyclerScrollUtils.a(rv, pair.second);
    }

    /**
     * @return items , idx of selected item(-1 for none)
     */
    private static Pair<List<PhotoItem>, Integer> snapshot(final long id)
    {
        List<PhotoItem> copy = new ArrayList<>();
        int idx = -1;
        int k = 0;

        synchronized (items) {
            for (PhotoItem i : items) {
                copy.add(i);
                long cid = i.record.v();

                if (cid == id) {
                    idx = k;
                }

                ++k;
            }
        }

        return Pair.create(copy, idx);
    }

    /**
     * Select mode installs a touch listener on the panel host: touches inside the view pass
     * through (false), while a touch outside hides the panel, leaves select mode and consumes the
     * event. A plain click in select mode only hides the panel, and the delete button runs the
     * given trigger.
     */
    private static void bindTouch(final PhotoAdapter adapter, final SkuPanel.PanelHost panel, final AdapterTypes.TriggerListener deleteTrigger)
    {
        adapter.setSelectClick(new AdapterTypes.TriggerListener() {
            private final BarrierView.Listener listener = (v, event, isInside) -> {
                if (isInside) {
                    return false;
                }

                panel.hide();
                adapter.exitSelectMode();
                return true;
            };

            @Override
            public boolean onTrigger(@Nonnull final AdapterTypes.AdapterItemHolder holder)
            {
                panel.setListener(listener);
                return true;
            }
        });

        adapter.setNormalClick(info -> applyDelete(panel, info));
        adapter.setDeleteClick(deleteTrigger);
    }


    private static boolean applyDelete(final SkuPanel.PanelHost panel, final AdapterTypes.AdapterItemHolder holder)
    {
        panel.hide();
        return true;
    }

    private static void applyEffect(final Activity activity, final PhotoAdapter adapter, final long nid)
    {
        // The current id is read before prepareEdit runs, because prepareEdit passes nid to
        // StatusManager; this saved id is what the failure path falls back to.
        final long lastPhotoID = StatusManager.f().i();
        Single<Optional<EditState>> chain = prepareEdit(activity, nid);

        chain.subscribe(new Consumer<Optional<EditState>>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull final Optional<EditState> result) throws Exception
            {
                handleResult(result);
            }

            void handleResult(final Optional<EditState> result)
            {
                // A present Optional means the chain failed and carries the prior EditState;
                // absent comes from the finished chain and also from prepareEdit's three early
                // exits.
                if (result.isPresent()) {
                    Log.e("PhotoChooser", "#applyOnNewPhoto() failed.");

                    PhotoItem lastItem = findItem(lastPhotoID);

                    if (lastItem == null) {
                        Log.e("PhotoChooser", "There's no lastItem to apply effect on previous photo.");
                        return;
                    }

                    String lastPath = lastItem.file.c();
                    boolean lastExists = new File(lastPath).exists();

                    if (lastExists) {
                        applyOnPrevious(lastPhotoID);
                    }
                } else {
                    Log.b("PhotoChooser", "#applyOnNewPhoto() success.");
                }
            }

            // Scans the adapter by record id and passes the found index, or -1 when nothing
            // matches, to m; the return value then depends on s(), so a missing id yields null.
            private PhotoItem findItem(final long id)
            {
                int foundIdx = -1 ;
                int size =  adapter.h_();

                for (int k = 0 ; k < size ; ++k) {
                    PhotoItem item = adapter.h(k);

                    if (item.record.v() == id) {
                        foundIdx = k;
                        break;
                    }
                }

                adapter.m(foundIdx);

                return adapter.s() ?  adapter.m() : null;
            }

            private void applyOnPrevious(final long id)
            {
                // The second attempt only logs its outcome; an error here is logged and rethrown
                // through ExceptionUtils.a instead of being retried.
                prepareEdit(activity, id).subscribe(result -> {
                    if (result.isPresent()) {
                        Log.e("PhotoChooser", "#applyOnPreviousPhoto() failed.");
                    } else {
                        Log.b("PhotoChooser", "#applyOnPreviousPhoto() success.");
                    }
                }, error -> {
                    Log.e("PhotoChooser", "There's a bug. Should not apply effect failed with exception. #applyOnPreviousPhoto() failed.");
                    throw ExceptionUtils.a(error);
                });
            }
        }, error -> shouldNotHappen(error));
    }

    private static void shouldNotHappen(final Throwable error) throws Exception
    {
        Log.e("PhotoChooser", "Shouldn't get exception!!!", error);
        throw ExceptionUtils.a(error);
    }

    /**
     * Each guard below returns before anything is passed to StatusManager, BeautifierEditCenter or
     * ImageCache, so a missing session or edit state leaves the current photo untouched.
     */
    private static Single<Optional<EditState>> prepareEdit(final Activity activity, final long nid)
    {
        if (!(activity instanceof EditViewActivity)) {
            Log.e("PhotoChooser", "activity is NOT EditViewActivity.");
            return Single.just(Optional.absent());
        }

        SessionState sessionState = StatusManager.f().v().d();

        if (sessionState == null) {
            Log.e("PhotoChooser", "sessionState is null.");
            return Single.just(Optional.absent());
        }

        EditState makeupState = sessionState.e();

        if (makeupState == null) {
            Log.e("PhotoChooser", "makeupState is null.");
            return Single.just(Optional.absent());
        }

        // From here on the current photo and caches are switched to nid, so the permission check
        // below returns the state after that switch, letting the caller revert to the previous photo.
        StatusManager.f().a(nid, (UUID)null);

        BeautifierEditCenter.a().b();
        ImageCache.a().a(nid);

        EditViewActivity edtActivity = (EditViewActivity)activity;

        // With no storage permission this shows a toast and returns the captured state, which the
        // caller reads as failure; StyleApplier checks the same permission again within its chain.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) !=  PackageManager.PERMISSION_GRANTED) {
            Log.e("PhotoChooser", "No READ_EXTERNAL_STORAGE permission.");    new ToastUtils.Builder().a().a(AppContext.c().getResources().getText(R.string.permission_storage_fail)).c();
            return Single.just(Optional.of(makeupState));
        }

        edtActivity.y();
        // The captured edit state goes back into the session before StyleApplier builds its style
        // request from that same state.
        StatusManager.f().v().d().d().g().a(makeupState);
        StyleApplier styleApplier = new StyleApplier(edtActivity, makeupState);
        return styleApplier.apply(nid);
    }

    private static void setupAddButton(final Activity activity, final View root)
    {
        // The click listener is wrapped twice: first by the host's ClickWrapper when the activity
        // provides one, then by AccessChecker for the activity.
        View v = root.findViewById(R.id.addPhotoButton);
        ClickWrapper wrapper = null;

        if (activity instanceof ClickWrapper.Host) {
            wrapper = ((ClickWrapper.Host) activity).w_();
        }

        RecyclerView recyclerView = findRecycler(root);
        View.OnClickListener listener = new AddPhotoClickListener(activity, recyclerView);
        View.OnClickListener safelist = wrapper != null ? wrapper.a(listener) : listener;
        AccessChecker checker = AccessChecker.a(activity);
        v.setOnClickListener(AccessChecker.a(checker, safelist));
    }

    /**
     * Pairs a database record with its file; record.v() is the id matched against StatusManager,
     * and locked items never get a delete action in select mode.
     */
    public static final class PhotoItem implements ItemListAdapter.ItemModel
    {
        final PhotoRecord record;
        final PhotoFile file;
        final boolean locked;

        public PhotoItem(@Nonnull final PhotoRecord record, @Nonnull final PhotoFile file, final boolean locked)
        {
            this.record = record;
            this.file = file;
            this.locked = locked;
        }

        public PhotoRecord getRecord()
        {
            return record;
        }
    }

    private static final class PhotoAdapter extends ItemListAdapter<PhotoItem, PhotoAdapter.PhotoViewHolder>
    {

        @Override
        public void onBindViewHolder(final PhotoViewHolder holder, final int position)
        {
            // Each bind loads the thumbnail and then resets all three trigger slots of the holder
            // from the current mode, because recycled holders keep the triggers of their previous
            // item.
            super.onBindViewHolder(holder, position);
            PhotoItem item = h(position);
            holder.bind(q(), item);
            bindItem(item, holder, position);
        }

        private boolean selectMode;

        PhotoAdapter(final Activity activity)
        {
            super(activity, Arrays.asList(ViewType.values()));
        }

        /**
         * Used as the click action in select mode: it leaves select mode first, then forwards to
         * the normal click, which in bindTouch hides the panel.
         */
        private final TriggerListener exitSelectTrigger = new TriggerListener() {
            @Override
            public boolean onTrigger(@Nonnull AdapterItemHolder holder)
            {
                setSelectMode(false);
                normalClick.onTrigger(holder);
                return true;
            }
        };

        /**
         * Long-press action outside select mode; it refuses (false) when hasUnlockedItems finds
         * nothing deletable, so select mode is never entered with nothing to delete.
         */
        private final TriggerListener enterSelectTrigger = new TriggerListener() {
            @Override
            public boolean onTrigger(@Nonnull AdapterItemHolder holder)
            {
                if (!hasUnlockedItems()) {
                    return false;
                }

                setSelectMode(true);
                selectClick.onTrigger(holder);
                return true;
            }
        };

        private AdapterTypes.TriggerListener normalClick = NONE;

        /**
         * Each setter stores the listener after passing it through i; all three start as NONE, so
         * an adapter that is never wired treats these clicks as no-ops.
         */
        void setNormalClick(final TriggerListener listener)
        {
            normalClick = i(listener);
        }

        private AdapterTypes.TriggerListener selectClick = NONE;

        void setSelectClick(final TriggerListener listener)
        {
            selectClick = i(listener);
        }

        boolean isSelectMode()
        {
            return selectMode;
        }

        /**
         * Returns early when the mode is unchanged, so e() is only reached on a real switch
         * between modes.
         */
        private void setSelectMode(final boolean selectMode)
        {
            if (this.selectMode == selectMode) {
                return;
            }

            this.selectMode = selectMode;
            e();
        }

        final void exitSelectMode()
        {
            setSelectMode(false);
        }


        private AdapterTypes.TriggerListener deleteClick = NONE;

        void setDeleteClick(final TriggerListener listener)
        {
            deleteClick = i(listener);
        }


        private void bindItem(PhotoItem item, final PhotoViewHolder holder, final int position)
        {
            // In select mode long-press does nothing and a click exits; only unlocked items get
            // the delete trigger, locked ones get NONE.
            if (isSelectMode()) {
                holder.enterAction = NONE;
                holder.exitAction = exitSelectTrigger;
                TriggerListener action = isUnlocked(item) ? deleteClick : NONE;
                holder.setDeleteAction(action);
            } else {
                holder.enterAction = enterSelectTrigger;
                holder.exitAction = NONE;
                holder.setDeleteAction(NONE);
            }
        }

        boolean hasUnlockedItems()
        {
            // A list of zero or one items never counts as having unlocked items, even when that
            // single item is unlocked, so the last remaining photo cannot be put up for deletion.
            if (c_4.size() <= 1) {
                return false;
            }

            for (PhotoItem i : c_4) {
                if (isUnlocked(i)) {
                    return true;
                }
            }

            return false;
        }

        private static boolean isUnlocked(final PhotoItem i)
        {
            return !i.locked;
        }

        static final class PhotoViewHolder extends AdapterTypes.AdapterItemHolder
        {
            private final ImageView thumbnail;
            private final View deletionButton;
            private TriggerListener deleteAction = NONE;
            private TriggerListener enterAction = NONE;
            private TriggerListener exitAction = NONE;

            PhotoViewHolder(@Nonnull final View itemView)
            {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                deletionButton = findView(R.id.deletionButton);

                // The click listener is passed through the holder's a before it is attached to the
                // delete button.
                deletionButton.setOnClickListener(a(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v)
                    {
                        onDeleteClick(v);
                    }
                }));
            }

            private void onDeleteClick(final View v)
            {
                deleteAction.onTrigger(this);
            }

            void bind(@Nonnull final Activity activity, @Nonnull final PhotoItem item)
            {
                // Glide loads from the file path each time the holder is bound.
                Glide.with(activity).load(item.file.c()).into(thumbnail);
            }

            void setDeleteAction(final TriggerListener action)
            {
                // The button's visibility follows AdapterTypes.j of the stored action: INVISIBLE
                // when j is true, VISIBLE otherwise, so the holder keeps its layout slot either
                // way.
                deleteAction = AdapterTypes.i(action);
                deletionButton.setVisibility(AdapterTypes.j(deleteAction) ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            protected boolean onItemClicked()
            {
                // Uses exitAction first and falls back to the base handling only when
                // AdapterTypes.a returns false.
                return AdapterTypes.a(this, exitAction) || super.onItemClicked();
            }

            @Override
            protected boolean onItemLongClicked()
            {
                // Long-press tries enterAction and exitAction together through AdapterTypes.a
                // before falling back to the base handling.
                return AdapterTypes.a(this, enterAction, exitAction) || super.onItemLongClicked();
            }

        }


        enum ViewType implements AdapterTypes.ViewTypeFactory<PhotoViewHolder>
        {
            THUMBNAIL {
                @Override
                public PhotoViewHolder createViewHolder(@Nonnull final LayoutInflater inflater, @Nonnull ViewGroup container)
                {
                    // Inflates from the container's context rather than the given inflater,
                    // attaching to the parent only for layout params.
                    View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_color_picker_photo_view, container, false);
                    return new PhotoViewHolder(view);
                }
            }
        }
    }

    /**
     * Adapts EditViewActivity to the panel host interface; the barrier listener is registered
     * against the RecyclerView passed in, which is what the inside/outside test in bindTouch is
     * measured against.
     */
    private static final class PanelHostImpl implements SkuPanel.PanelHost
    {
        private final EditViewActivity activity;
        private final View view;

        PanelHostImpl(@Nonnull final EditViewActivity activity, @Nonnull final View view)
        {
            this.activity = activity;
            this.view = view;
        }


        @Override
        public boolean isShowing()
        {
            return activity.E();
        }

        @Override
        public void setListener(@Nullable final BarrierView.Listener listener)
        {
            activity.a(view, listener);
        }

        @Override
        public void hide()
        {
            activity.F();
        }
    }

    private static abstract class DeleteTrigger implements AdapterTypes.TriggerListener
    {
        private final PhotoAdapter adapter;
        private final SkuPanel.PanelHost panel;

        DeleteTrigger(final PhotoAdapter adapter, final SkuPanel.PanelHost panel)
        {
            this.adapter = adapter;
            this.panel = panel;
        }

        @Override
        public final boolean onTrigger(@Nonnull final AdapterTypes.AdapterItemHolder holder)
        {
            // A negative adapter position is ignored but the event is still consumed.
            int position = holder.getAdapterPosition();

            if (position < 0) {
                return true;
            }

            removeAt(position);
            return true;
        }

        private void removeAt(int srcIdx)
        {
            adjustSelection(srcIdx);

            // Once the deletion leaves nothing deletable, select mode is closed and the panel
            // hidden, since enterSelectTrigger could not reopen it anyway.
            if (adapter.isSelectMode() && !adapter.hasUnlockedItems()) {
                panel.hide();
                adapter.exitSelectMode();
            }
        }

        private void adjustSelection(final int srcIdx)
        {
            // Worked cases: r() is 3 and item 1 is removed, so 2 goes to m; r() is 3 and item 3 is
            // removed, so isDeleted is true and 2 goes to m; r() is 0 and item 0 is removed, so -1
            // is clamped to 0. When r() is -1, t() is called instead.
            int selectionIdx = adapter.r();
            final boolean isDeleted = selectionIdx == srcIdx;

            if (selectionIdx == -1) {
                adapter.t();
            } else {
                if (srcIdx >= 0 && selectionIdx >= srcIdx) {
                    selectionIdx -= 1;
                }

                adapter.m(selectionIdx < 0 ? 0 : selectionIdx);
            }

            removeItem(srcIdx, isDeleted);
        }

        private void removeItem(final int srcIdx, final boolean isDeleted)
        {
            // Removes from the static list by adapter position, which relies on the adapter having
            // been built from the current list with nothing inserted since.
            items.remove(srcIdx);
            adapter.i(srcIdx);
            onSelectionChanged(isDeleted);
        }

        abstract void onSelectionChanged(final boolean isDeleted);
    }


    public static final class SpacingDecoration extends RecyclerView.ItemDecoration
    {
        /**
         * The spacing is read from the dimension resource once, when the decoration is created.
         */
        private final int spacing = ColorResolver.b(R.dimen.t2dp);

        @Override
        public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state)
        {
            // Only items after the first get a left gap: position 0 gets no offset, and positions
            // 1, 2, and so on each get spacing on the left.
            if (parent.getChildAdapterPosition(view) > 0) {
                outRect.set(spacing, 0, 0, 0);
            } else {
                outRect.set(0, 0, 0, 0);
            }
        }
    }

    private static final class AddPhotoClickListener implements View.OnClickListener
    {
        @Nonnull
        private final Activity activity;

        @Nonnull
        private final RecyclerView recyclerView;

        private AddPhotoClickListener(@Nonnull final Activity activity, @Nonnull RecyclerView recyclerView)
        {
            this.activity = activity;
            this.recyclerView = recyclerView;
        }

        @Override
        public void onClick(@Nonnull final View v)
        {
            // The picker's callback runs onPhotosPicked with the picked list.
            final PhotoPickerDialog chooser = new PhotoPickerDialog(activity,true);
            chooser.a(list -> onPhotosPicked(list));
            chooser.show();
        }

        private void onPhotosPicked(final List<PhotoPickerDialog.PickedPhoto> list)
        {
            Log.b("AddPhotoClickListener", "pickPhoto success.");
            // New photos go to the front of the shared list, then the strip is rebuilt; the id
            // read from the old adapter keeps the same record marked, or -1 when s() is false.
            insertItems(toPhotoItems(list));

            PhotoAdapter adapter = (PhotoAdapter) recyclerView.getAdapter();
            long id = adapter.s() ? adapter.m().record.v() : -1L;
            bindAdapter(activity, recyclerView, id);
        }

        /**
         * Compares each picked photo's path only against items already stored, so a photo already
         * in the list is skipped, but two picks with the same path both pass; every new item is
         * created unlocked.
         */
        private static List<PhotoItem> toPhotoItems(final Iterable<PhotoPickerDialog.PickedPhoto> newItems)
        {
            List<PhotoItem> items = new ArrayList<>();

            for (PhotoPickerDialog.PickedPhoto i : newItems) {
                boolean isNew = true;

                for (PhotoChooser.PhotoItem j : PhotoChooser.items) {
                    if (CommonUtils.NonNullChecks.b(i.b.c(), j.file.c())) {
                        isNew = false;
                        break;
                    }
                }

                if (isNew) {
                    items.add(new PhotoItem(i.a, i.b, false));
                }
            }

            return items;
        }
    }

    private static final class StyleApplier
    {
        private final EditViewActivity activity;
        private final EditState state;

        StyleApplier(@Nonnull final EditViewActivity activity, @Nonnull final EditState state)
        {
            this.activity = CommonUtils.NonNullChecks.b(activity);
            this.state = CommonUtils.NonNullChecks.b(state);
        }

        @Nonnull
        Single<Optional<EditState>> apply(final long nid)
        {
            // Holds the busy handle created in detectFaces so doFinally can close it; it stays
            // null if the chain fails before that step.
            final AtomicReference<BusyIndicatorHandle> barrier = new AtomicReference<>();

            Single<Boolean> chain = Single.create(new SingleOnSubscribe<Boolean>() {
                @Override
                public void subscribe(final SingleEmitter<Boolean> emitter) throws Exception
                {
                    runOnMain(emitter);
                }
            });

            // Steps run in order: permission check, face detection, face setup, then the style
            // request. doFinally sits before the hair step, so the handle is closed once the face
            // stage terminates rather than after the style future. map always yields absent, and
            // onErrorReturn turns any error reaching it into the prior state.
            return chain.flatMap(new Function<Boolean, SingleSource<List>>() {
                @Override
                public SingleSource<List> apply(final Boolean granted) throws Exception
                {
                    return detectFaces(barrier, granted);
                }
            }).flatMap((Function<List, SingleSource<Boolean>>) list -> applyFaces(list)).observeOn(AndroidSchedulers.mainThread()).doFinally(() -> {
                closeHandle(barrier);
            }).flatMap((Function<Boolean, SingleSource<BeautifierTaskInfo>>) granted -> detectHair(granted)).map(info -> unwrapInfo(info)).onErrorReturn(error -> onDetectError(error));
        }

        private void runOnMain(final SingleEmitter<Boolean> emitter) throws Exception
        {
            // Hands checkPermission to the activity's a as a Runnable; the emitter completes only
            // when that Runnable runs.
            activity.a(() -> checkPermission(emitter));
        }

        private void checkPermission(final SingleEmitter<Boolean> emitter)
        {
            final int granted = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

            if (granted != PackageManager.PERMISSION_GRANTED) {
                Log.e("PhotoChooser", "No READ_EXTERNAL_STORAGE permission.");    new ToastUtils.Builder().a().a(AppContext.c().getResources().getText(R.string.permission_storage_fail)).c();
                // Fails the chain with a SecurityException, which onErrorReturn later turns into
                // Optional.of(state).
                emitter.onError(new SecurityException("No READ_EXTERNAL_STORAGE permission."));
                return;
            }

            emitter.onSuccess(true);
        }

        private SingleSource<List> detectFaces(final AtomicReference<BusyIndicatorHandle> barrier, final Boolean granted) throws Exception
        {
            ThreadChecks.a();

            // checkPermission only emits true, so false is treated as impossible and thrown.
            if (!granted) {
                throw new AssertionError("Shouldn't get false.");
            }

            // The handle is stored before detection starts, so every later step in the chain can
            // rely on doFinally finding it.
            barrier.set(activity.a(0L, 0));
            return Single.create(new SingleOnSubscribe<List>() {
                @Override
                public void subscribe(final SingleEmitter<List> emitter) throws Exception
                {
                    startFaceDetection(emitter);
                }
            });
        }

        private void startFaceDetection(final SingleEmitter<List> emitter) throws Exception
        {
            // The callback either emits the list of detected faces or fails with
            // CancellationException on cancel; the Single waits until StatusManager invokes one of
            // the two.
            StatusManager.f().a(new VenusHelper.DetectCallback() {
                @Override
                public void onFacesDetected(@Nonnull List<DetectedFace> faceList)
                {
                    Log.b("PhotoChooser", "detectFaceAndUpdateFaceInfo::faceList size=" + faceList.size());
                    emitter.onSuccess(faceList);
                }

                @Override
                public void onCancel()
                {
                    Log.e("PhotoChooser", "detectFaceAndUpdateFaceInfo::onCancel");
                    emitter.onError(new CancellationException("detectFaceAndUpdateFaceInfo::onCancel"));
                }
            });
        }

        private SingleSource<Boolean> applyFaces(final List faceList) throws Exception
        {
            ThreadChecks.a();

            // validateFaces returns true when the list is unusable, so a true result aborts the
            // chain with IllegalStateException.
            if (validateFaces(faceList)) {
                Log.e("PhotoChooser", "Invalid face list or state.");
                throw new IllegalStateException("Invalid face list or state.");
            }

            // Only the first detected face is used; the raw list is cast element-wise, so it must
            // hold DetectedFace objects.
            setupDetectedFace((DetectedFace) faceList.get(0));
            return VenusHelper.b().a(AccessChecker.a(activity), true);
        }

        private static void closeHandle(final AtomicReference<BusyIndicatorHandle> barrier) throws Exception
        {
            BusyIndicatorHandle handle = barrier.get();

            if (handle != null) {
                handle.close();
            }
        }

        private SingleSource<BeautifierTaskInfo> detectHair(final Boolean granted) throws Exception
        {
            // A false result from the face stage ends the chain with a RuntimeException, which
            // onErrorReturn maps to failure.
            if (!granted) {
                throw new RuntimeException("Hair detect failed.");
            }

            return RxFutures.a(applyStyle(), CallingThread.MAIN);
        }

        /**
         * The task info is not inspected: reaching this step counts as success and yields absent.
         */
        private static Optional<EditState> unwrapInfo(final BeautifierTaskInfo info) throws Exception
        {
            return Optional.absent();
        }

        private Optional<EditState> onDetectError(final Throwable error) throws Exception
        {
            Log.e("PhotoChooser", "Detect face or hair failed.", error);
            return Optional.of(state);
        }

        /**
         * Sets the face on StatusManager both alone and as a one-element list, then feeds its
         * coordinates and sub-objects to BeautifierEditCenter and Stylist; the calls run
         * synchronously in this order on the calling thread.
         */
        private static void setupDetectedFace(@Nonnull final DetectedFace detectedFace)
        {
            StatusManager.f().a(detectedFace);
            StatusManager.f().a(Collections.singletonList(detectedFace));
            BeautifierEditCenter.a().a(false);
            BeautifierEditCenter.a().a(detectedFace.c(), detectedFace.d(), detectedFace.a(), detectedFace.b(), false, BeautifierTaskInfo.a().b().k());
            VenusHelper.b().S();
            VenusHelper.b().R();
            Stylist.a().b(detectedFace.e().c().b());
            Stylist.a().c(detectedFace.e().d().b());
            Stylist.a().a(detectedFace.e().e(), false);
            Stylist.a().a(detectedFace.e().a(), detectedFace.e().b());
            Stylist.a().l();
            Stylist.a().i();
            Stylist.a().j();
            Stylist.a().k();
            Stylist.G();
            Stylist.a().f();
            KernelHelper.c();
            FaceDataUnit.Loader.a();
            FaceDataUnit.f();
            Stylist.a().ad();
            Stylist.a().ab();
        }

        private ListenableFuture<BeautifierTaskInfo> applyStyle()
        {
            // The request is built from the edit state captured by prepareEdit, so the new photo
            // gets the same makeup that was active when the tap happened.
            final BeautifierTaskInfo info = BeautifierTaskInfo.a().a().b().g().k();
            Stylist.StylistStyle request = new Stylist.StylistStyle.StyleBuilder(state, info).a(true).a();
            ListenableFuture<BeautifierTaskInfo> future = activity.a(request);
            future = Futures2.a(future, AccessChecker.a(AccessChecker.a(activity), new ResultCallback<BeautifierTaskInfo>()
            {
                @Override
                public void onSuccess(@Nonnull final BeautifierTaskInfo result)
                {
                    onStyleApplied(result);
                }

                void onStyleApplied(@Nonnull final BeautifierTaskInfo result)
                {
                    Log.b("PhotoChooser", "applyStyle success.");
                    activity.j(false);

                    // When info.c() is true a second future from the activity is started, and its
                    // callback only logs whether it succeeded.
                    if (info.c()) {
                        Futures2.a(activity.a(false, ImageStateInfo.a().a(ImageStateInfo.Type.GLOBAL)), AccessChecker.a(AccessChecker.a(activity), new ResultCallback<ImageStateInfo>() {
                            @Override
                            public void onSuccess(final ImageStateInfo imageStateInfo)
                            {
                                onGlobalHistorySaved(imageStateInfo);
                            }

                            void onGlobalHistorySaved(final ImageStateInfo imageStateInfo)
                            {
                                Log.b("SaveGlobalHistory", "save global history success");
                            }

                            @Override
                            public void onFailure(final Throwable t)
                            {
                                Log.e("SaveGlobalHistory", "save global history failed", t);
                            }
                        }), CallingThread.MAIN);
                    }

                    AppGlobals.a.b(true);
                }

                @Override
                public void onFailure(@Nonnull final Throwable e)
                {
                    // Failure is only logged here; the future returned below is the one from
                    // Futures2.a, not the raw one from the activity.
                    Log.e("PhotoChooser", "applyStyle failed.", e);
                }
            }));
            return future;
        }

        private boolean validateFaces(@Nonnull final Collection<DetectedFace> faceList)
        {
            // The checks run in order; the first two show the no-face toast, while a failed
            // AccessChecker only logs, since there is no live screen to show it on.
            if (faceList.isEmpty()) {
                Log.e("PhotoChooser", "faceList is empty");
                showNoFaceWarning();
                return true;
            }

            // When the ViewEngine call for the image id in AppGlobals returns null, the list
            // counts as unusable even if faces were found.
            if (ViewEngine.a().a(AppGlobals.a.i(), 1.0d, null) == null) {
                Log.e("PhotoChooser", "srcBuffer is null");
                showNoFaceWarning();
                return true;
            }

            if (!AccessChecker.a(activity).pass()) {
                Log.e("PhotoChooser", "Activity is dead.");
                return true;
            }

            return false;
        }

        private static void showNoFaceWarning()
        {
            // Reads the text through AppContext rather than the activity, so it does not depend on
            // the activity's own resources.
            new ToastUtils.Builder().a().a(AppContext.c().getResources().getText(R.string.no_face_warning_picker)).c();
        }

    }
}
