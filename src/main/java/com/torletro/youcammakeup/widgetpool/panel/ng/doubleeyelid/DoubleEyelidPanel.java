/*
 * Edits the double eyelid layer of the current makeup state: a horizontal pattern list picks the
 * pattern id and a seek bar sets its intensity, and each change is written into the layer from
 * getMakeupState before runApplyTask starts a new effect task. onActivityCreated records whether
 * the layer existed yet and then calls initPanel, which builds the seek bar before the adapter
 * loads, because refreshFromState and selectPatternId both use the seek bar. The applying flag is
 * set by a user seek and cleared when the task completes, and while it is set the seek bar reports
 * busy. Image changes and the face count re-sync the selection, the intensity and whether the
 * controls are locked.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.doubleeyelid;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.colorpicker.EditingSessionPanel;
import app.context.PfCommon;
import app.pattern.SelectableAdapter;

import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.template.MakeupItemId;
import com.torletro.youcammakeup.unit.ScrollUtils;
import com.torletro.youcammakeup.unit.SeekBarUnit;
import com.torletro.youcammakeup.unit.WorkUnits;
import com.torletro.youcammakeup.unit.sku.SkuPanel;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.ViewVisibilityUtils;
import com.torletro.youcammakeup.widgetpool.common.CustomLinearLayoutManager;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import com.pf.common.rx.ErrorHandler;

import futures.FutureUtils;
import futures.TaskCallback;

import w.dialogs.BusyIndicatorDialog;
import io.reactivex.Completable;

public class DoubleEyelidPanel extends EditingSessionPanel {

    public DoubleEyelidPatternAdapter adapter;
    public RecyclerView recyclerView;
    public SeekBarUnit seekBarUnit;
    public final SkuPanel.SkuListener callback = new PanelCallback();
    /**
     * Set by a user seek and cleared in the completion callback of runApplyTask; the seek bar's
     * isBusy reports it.
     */
    public boolean applying;
    /**
     * True when the edit state had no double eyelid layer at activity creation, so
     * refreshFromState keeps the default progress of 50 instead of the layer's 0.
     */
    public boolean isNewMakeup = false;

    private void initPanel() {
        updateFaceState();

        initSeekBar();

        // refreshFromState runs only after both item loads finish and the adapter is attached, so
        // selectPatternId can find positions.
        subscribe(
                createAdapterLoader()
                        .subscribe(this::refreshFromState, ErrorHandler.DEFAULT)
        );
    }

    private Completable createAdapterLoader() {
        this.recyclerView = (RecyclerView) findViewByResId(R.id.theGridView);

        // No item animator, so selection changes redraw without animations.
        this.recyclerView.setItemAnimator(null);

        this.recyclerView.setLayoutManager(new CustomLinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        this.adapter = new DoubleEyelidPatternAdapter(this, recyclerView);

        // The Completable built from initAdapter ignores its return value and just completes after
        // the adapter is set.
        return
            this.adapter.loadItems()
            .andThen(Completable.fromCallable(this::initAdapter));
    }

    private void initSeekBar() {
        this.seekBarUnit = new SeekBarUnit.SeekBarUnit1(getView()) {
            @Override
            public void onProgressApplied(final int progress, final boolean fromUser, final boolean fromTracking) {
                Log.warn("DoubleEyelidPanel", "[onProgressChanged] progress:" + progress + " fromUser:" + fromUser + " isTracking:" + fromTracking);
                // Only user changes write to the state; progress that arrives with fromUser false
                // leaves the layer and rendering untouched.
                if (fromUser) {
                    applying = true;

                    applyProgressToState(progress);
                    // While dragging only the effect is re-rendered; SKU texture and settings are
                    // applied when the change does not come from tracking.
                    runApplyTask(false, !fromTracking);
                }
            }

            @Override
            public boolean isBusy() {
                return super.isBusy() || applying;
            }
        };
        this.seekBarUnit.setStopAction(WorkUnits.fromEditContext(this).setTitleRes(BusyIndicatorDialog.Text.PROCESSING.stringResId).execute());
        // Default progress for a layer that has never been applied.
        this.seekBarUnit.setProgressValue(50);
    }

    private void refreshFromState() {
        final AbstractMakeupState.MakeupLayer layer = getMakeupState();

        selectPatternId(layer.getPatternId());

        /*
           If it's the first time to apply please don't sync the progress and use the default value instead.
           Only sync progress with the local data after the make-up was updated at least one time.
         */
        if (!isNewMakeup) {
            this.seekBarUnit.setProgressValue(layer.getIntensity());
        }

        // Posted so the face-count check runs later on the main thread, not inside the load
        // callback.
        PfCommon.postToMainThread(this::setupItemsByFaceCount);
    }

    /**
     * True only when current is exactly "" and target is not; a null current gives false, e.g.
     * ("", "p1") is true but (null, "p1") is false.
     */
    public static boolean isEmptyToFilled(final String current, final String target) {
        return isEmptyString(current) && !isEmptyString(target);
    }

    /**
     * Only the literal "" counts as empty; null is not empty here.
     */
    public static boolean isEmptyString(final String value) {
        return "".equals(value);
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.DOUBLE_EYELID;
    }

    @NonNull
    public final AbstractMakeupState.NamedColorState getMakeupState() {
        // Creates the layer on first use with pattern id "", intensity 0 and black, and stores it
        // back so later calls share the same object.
        final MakeupState state = getDataEditState();
        AbstractMakeupState.NamedColorState eyelidState = (AbstractMakeupState.NamedColorState) state.getDoubleEyelidState();

        if (eyelidState == null) {
            eyelidState = new AbstractMakeupState.NamedColorState(
                    "",
                    0f,
                    new YMKPrimitiveData.MakeupColor(Color.BLACK));

            state.setDoubleEyelidState(eyelidState);
        }

        return eyelidState;
    }

    /**
     * Writes the progress into both the first color's intensity and the layer intensity.
     */
    private void applyProgressToState(final int progress) {
        final AbstractMakeupState.MakeupLayer layer = getMakeupState();

        layer.getFirstColor().setIntensity(progress);
        layer.setIntensity(progress);
    }

    @Override
    public Completable createPanelHandler(final MakeupItemId itemId) {
        return
            Completable.fromRunnable(() -> applyTemplateItem(itemId));
    }

    /**
     * Returns Object so it can run inside Completable.fromCallable; the same listener handles taps
     * on the none entry and on patterns.
     */
    public final Object initAdapter() {
        final PatternClickListener patternClickListener = new PatternClickListener();

        this.adapter.setSelectFilter(DoubleEyelidPatternAdapter.ViewType.NONE.ordinal(), patternClickListener);
        this.adapter.setSelectFilter(DoubleEyelidPatternAdapter.ViewType.PATTERN.ordinal(), patternClickListener);

        this.recyclerView.setAdapter(this.adapter);

        return Completable.complete();
    }

    public final void applyTemplateItem(final MakeupItemId itemId) {
        // The thumbnail URL serves as the pattern id; an empty one leaves the panel unchanged.
        if (TextUtils.isEmpty(itemId.getThumbnailUrl())) {
            return;
        }

        selectPatternId(itemId.getThumbnailUrl());

        // Re-reads the id from the adapter selection. If the GUID is not in the list, the
        // selection is cleared and getLastItemId returns null, and nothing is applied.
        if(this.adapter.getLastItemId() != null && updateSelectedPattern(this.adapter.getLastItemId())) {
            runApplyTask(true, true);
        }
    }

    /**
     * Returns true only when the id differs from the stored one; a pattern takes the current seek
     * bar value as intensity and "" gets 0, e.g. switching "" to "p1" with the bar at 50 stores
     * 50.
     */
    public final boolean updateSelectedPattern(final String itemId) {
        final AbstractMakeupState.MakeupLayer layer = getMakeupState();

        if (!itemId.equals(layer.getPatternId())) {
            layer.setPatternId(itemId);
            applyProgressToState(!isEmptyString(itemId) ? this.seekBarUnit.getProgress() : 0);

            return true;
        }

        return false;
    }

    public final void selectPatternId(final String itemId) {
        // The seek bar is hidden while the none entry ("") is selected.
        this.seekBarUnit.setVisibilityMode(isEmptyString(itemId) ? View.INVISIBLE : View.VISIBLE);

        // A negative index means the id is not in the list, so the selection is cleared instead of
        // scrolled to.
        final int position = this.adapter.indexOfProductId(itemId);
        if (position < 0) {
            this.adapter.clearSelection();
        } else {
            this.adapter.setSelectedPosition(position);
            ScrollUtils.scrollIntoView(this.recyclerView, position);
        }
    }

    @Override
    public void onImageStateChanged(final ImageStateChangedEvent event) {
        super.onImageStateChanged(event);

        // Only a changed image needs the face list and controls refreshed.
        if (!event.isImageChanged()) {
            return;
        }

        updateFaceList(event.getSessionState().getImageStateInfo().getFaces());
        PfCommon.postToMainThread(this::setupItemsByFaceCount);

        final AbstractMakeupState.MakeupLayer layer = getMakeupState();

        // Unlike refreshFromState, the intensity is always synced here, whether or not the layer
        // is new.
        selectPatternId(layer.getPatternId());
        this.seekBarUnit.setProgressValue(layer.getIntensity());
    }

    @Override
    public void setupItemsByFaceCount() {
        super.setupItemsByFaceCount();

        // The posted call may run after the fragment is gone, so views are touched only while it
        // is alive.
        if (!ConditionalGuards.isFragmentAlive(this)) {
            return;
        }

        // With no face, the seek bar is force-hidden and the list is locked so no pattern can be
        // applied.
        if (super.hasNoFace()) {
            this.seekBarUnit.addFlag(SeekBarUnit.Flag.MODE_FORCE_HIDE);
            ViewVisibilityUtils.lockRecyclerView(recyclerView);
        } else {
            this.seekBarUnit.removeFlag(SeekBarUnit.Flag.MODE_FORCE_HIDE);
            ViewVisibilityUtils.unlockRecyclerView(recyclerView);
        }
    }

    @Override
    public void onActivityCreated(final @Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /*
            If it's the first time to apply please don't sync the progress and use the default value instead.
            Only sync progress with the local data after the make-up was updated at least one time.
        */
        this.isNewMakeup = getDataEditState().getDoubleEyelidState() == null;

        // isNewMakeup must be read before initPanel, because refreshFromState calls
        // getMakeupState, which creates the layer.
        initPanel();
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    @Nullable
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.panel_double_eyelid, container, false);
    }

    @Override
    public SkuPanel.SkuListener getSkuPanelState() {
        return this.callback;
    }

    /**
     * Static helpers through which PatternClickListener reaches the panel's fields and methods.
     */
    public static boolean getApplying(final DoubleEyelidPanel panel) {
        return panel.applying;
    }

    public static boolean setApplying(final DoubleEyelidPanel panel, final boolean state) {
        return panel.applying = state;
    }

    public static void applyProgress(final DoubleEyelidPanel panel, final int progress) {
        panel.applyProgressToState(progress);
    }

    public static void applyStylist(final DoubleEyelidPanel panel, final boolean force, final boolean updateSku) {
        panel.runApplyTask(force, updateSku);
    }

    public static DoubleEyelidPatternAdapter getAdapter(final DoubleEyelidPanel panel) {
        return panel.adapter;
    }

    /**
     * True when the current selection is "" and the tapped item has a non-empty guid.
     */
    public static boolean isClearingSelection(final String current, final String target) {
        return isEmptyToFilled(current, target);
    }

    public static SeekBarUnit getSeekBar(final DoubleEyelidPanel panel) {
        return panel.seekBarUnit;
    }

    public static boolean isSelectionUpdated(final DoubleEyelidPanel panel, final String itemId) {
        return panel.updateSelectedPattern(itemId);
    }

    public static void selectPatternOf(final DoubleEyelidPanel panel, final String itemId) {
        panel.selectPatternId(itemId);
    }

    /**
     * Handles taps on both item types: updates selection, state and rendering, then notifies the
     * activity.
     */
    public class PatternClickListener implements SelectableAdapter.SelectionFilter {

        @Override
        public boolean matches(final SelectableAdapter.SelectableViewHolder holder) {
            // Moving from "" to a pattern resets the bar to 50 first, so updateSelectedPattern
            // copies 50 into the layer's intensity.
            if (isClearingSelection(getAdapter(DoubleEyelidPanel.this).getLastItemId(), getAdapter(DoubleEyelidPanel.this).getItem(holder.getItemPosition()).getGuid())) {
                getSeekBar(DoubleEyelidPanel.this).setProgressValue(50);
            }

            getAdapter(DoubleEyelidPanel.this).setSelectedPosition(holder.getItemPosition());

            // Rendering and seek bar visibility change only when the tapped id differs from the
            // stored pattern id.
            if (isSelectionUpdated(DoubleEyelidPanel.this, getAdapter(DoubleEyelidPanel.this).getLastItemId())) {
                selectPatternOf(DoubleEyelidPanel.this, getAdapter(DoubleEyelidPanel.this).getLastItemId());
                applyStylist(DoubleEyelidPanel.this, true, true);
            }

            final EditViewActivity activity = getEditViewActivity();
            if (ConditionalGuards.isActivityAlive(activity)) {
                if (isEmptyString(getAdapter(DoubleEyelidPanel.this).getLastItemId())) {
                    activity.onPatternCleared();
                } else {
                    activity.onPatternSelected();
                }
            }

            // Always reports a match, so every tap is accepted.
            return true;
        }
    }

    /**
     * applySku adds SKU texture and SKU settings to the effect; otherwise only the effect is
     * applied. Pending stylist tasks are cancelled first so only the newest state is rendered.
     */
    private void runApplyTask(final boolean isNewSelected, final boolean applySku) {
        final BeautifierTaskInfo taskInfo = (applySku)
                ? BeautifierTaskInfo.builder().applySkuTexture().applyEffect().applySkuSetting().build()
                : BeautifierTaskInfo.builder().applyEffect().build();

        //Cancel the concurrent tasks
        Stylist.getInstance().cancelTasks();

        // The task gets a new MakeupState built from the current edit state, and its completion
        // clears applying.
        FutureUtils.addCallback(startBeautifierTaskDefault(
                new Stylist.BeautifierTaskFactory.ApplyEffectTask(new MakeupState(getDataEditState()), taskInfo)
                        .setNewSelected(isNewSelected)
                        .setCallback(Stylist.getInstance().taskCallback)
                        .build()), new TaskCallback<BeautifierTaskInfo>() {
            @Override
            public void onComplete() {
                setApplying(DoubleEyelidPanel.this, false);
            }
        });
    }

    /**
     * Provides no SKU unit, sends the feature page view event and does nothing on leave.
     */
    public class PanelCallback extends EditingSessionPanel.SkuPanelListener {

        @Override
        public SkuUnit getSkuUnit() {
            return null;
        }

        @Override
        public void sendPageViewEvent() {
            YMKPageViewFeatureRoomEvent.builder().feature(YMKFeatures.EventFeature.DoubleEyelid).lobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify).send();
        }

        @Override
        public void onLeave() {
            // Do nothing.
        }
    }
}
