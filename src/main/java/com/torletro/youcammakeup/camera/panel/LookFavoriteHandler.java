/*
 * Runs as the long-press action for look items and drives the favorite menu and its add, remove
 * and edit-support steps. It reads the touched position and current motion event from the shared
 * LookTouchListener, so every check reflects the latest touch. Each asynchronous lookup is
 * registered with the panel's disposables and delivers its result on the Android main thread.
 * There the item's favorite flag, the adapter selection, the panel's favorite flag and the red-dot
 * preferences are updated.
 */
package com.torletro.youcammakeup.camera.panel;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;

import data.favoritelook.FavoriteLookInfo;

import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.event.EventUnit;
import com.pf.common.utility.Log;
import com.pf.common.utility.ConditionalGuards;

import com.pf.common.rx.ErrorHandler;

import app.multilayer.DatabaseHelper;

import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class LookFavoriteHandler implements Runnable {
    /**
     * Holds the panel, the touched position and the current event. It is also the object that
     * posts this handler as its long-press runnable.
     */
    public final LookTouchListener touchListener;

    public LookFavoriteHandler(LookTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public static void onAddError(final Throwable throwable) {
        Log.errorWithThrowable("LookEffectPanel", "addToFavorite error: ", throwable);
    }

    public static void onRemoveError(final Throwable throwable) {
        Log.errorWithThrowable("LookEffectPanel", "removeFromFavorite error: ", throwable);
    }

    public static void addFavorite(final LookFavoriteHandler handler, final LookEffectItem item) {
        handler.addToFavorite(item);
    }

    public static void removeFavorite(final LookFavoriteHandler handler, final LookEffectItem item) {
        handler.removeFromFavorite(item);
    }

    /**
     * Asks the data center whether the item id supports editing under the current channel.
     * requestFavoriteCheck calls it on the database scheduler.
     */
    public static Boolean checkEditSupported(final LookEffectItem item) {
        return PanelDataCenter.isEditSupported(item.getId(), ChannelUnit.getCurrentChannel());
    }

    public final void addToFavorite(final LookEffectItem item) {
        // The analytics event is sent before the id check, so an item with an empty id still
        // produces an event and is then skipped.
        new YMKLiveCamEvent(YMKLiveCamEvent.Operation.LONG_PRESS_TO_FAVORITE,
                LookEffectPanel.getLiveCamForAdd(this.touchListener.panel).getMode(),
                LookEffectPanel.getTabCtrlForAdd(this.touchListener.panel).getTabCategory()
        ).send();
        final String itemGuid = item.getId();
        if (TextUtils.isEmpty(itemGuid))
            return;

        final LookFavoriteHandler handler = this;
        // The subscription is added to the panel's disposables, and its result is observed on the
        // main thread, where the item and adapter are changed.
        this.touchListener.panel.addDisposable(
                PanelDataCenter.loadTemplateAsync(itemGuid)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                value -> handler.onAddSucceeded(item, value),
                                error -> LookFavoriteHandler.onAddError(error)
                        )
        );
    }

    /**
     * Marks the item as favorite, sets the panel's favorite flag and clears the adapter selection,
     * then refreshes the item in the panel. Finally it sets both favorite red-dot preferences to
     * true.
     */
    public final void onAddSucceeded(final LookEffectItem item, final FavoriteLookInfo favoriteLookInfo) {
        Log.debug("LookEffectPanel", "addToFavorite succeed favoriteLookInfo: " + favoriteLookInfo.getGuid());
        item.setFavorite(true);
        setFavoriteSelected(true);
        LookEffectPanel.updateFavoriteItem(this.touchListener.panel, item);
        markFavoriteSeen();
    }

    /**
     * The adapter selection is cleared whether the flag is being set or cleared.
     */
    public final void setFavoriteSelected(boolean selected) {
        this.touchListener.panel.setFavoriteFlag(selected);
        LookEffectPanel.getLookAdapter(this.touchListener.panel).clearSelection();
    }

    public final void removeFromFavorite(final LookEffectItem item) {
        new YMKLiveCamEvent(YMKLiveCamEvent.Operation.REMOVE_FROM_FAVORITE, LookEffectPanel.getLiveCamForRemove(this.touchListener.panel).getMode(), LookEffectPanel.getTabCtrlForRemove(this.touchListener.panel).getTabCategory()).send();
        final String itemGuid = item.getId();
        if (TextUtils.isEmpty(itemGuid)) {
            return;
        }
        final LookFavoriteHandler handler = this;
        this.touchListener.panel.addDisposable(
                PanelDataCenter.checkLookBothEnabled(itemGuid)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                result -> handler.onRemoveResult(item, result),
                                error -> LookFavoriteHandler.onRemoveError(error)
                        )
        );

    }

    /**
     * The pair comes from checkLookBothEnabled: first means the removal succeeded and second means
     * the category is enabled, and a null value counts as false. For example, (true, null) outside
     * the favorite panel clears the favorite flag and only clears the adapter selection.
     */
    public final void onRemoveResult(final LookEffectItem item, final Pair<Boolean, Boolean> pair) {
        boolean succeed = pair.first != null && pair.first;
        boolean categoryEnabled = pair.second != null && pair.second;
        Log.debug("LookEffectPanel", "removeFromFavorite succeed: " + succeed);
        if (!succeed) return;
        item.setFavorite(false);
        // In the favorite panel the entry itself leaves the list. Elsewhere the item stays and
        // only selection state changes, with the panel's favorite flag cleared only when the
        // category is enabled.
        if (this.touchListener.panel.isFavoritePanel()) {
            removeFavoriteAt(LookTouchListener.getPosition(this.touchListener));
        } else if (categoryEnabled) {
            setFavoriteSelected(false);
        } else {
            LookEffectPanel.getLookAdapter(this.touchListener.panel).clearSelection();
        }
        LookEffectPanel.updateFavoriteItem(this.touchListener.panel, item);
    }

    public final void removeFavoriteAt(int position) {
        // Read before removeItemAt, so the comparison below uses the selection that was in place
        // when the entry was removed.
        int selectedPosition = LookEffectPanel.getLookAdapter(this.touchListener.panel).getSelectedPosition();
        Log.debug("LookEffectPanel", "Favorite remove position:" + position + ", selected position:" + selectedPosition);
        try {
            LookEffectPanel.getLookAdapter(this.touchListener.panel).removeItemAt(position);
            clearSelection();
            // Removing the selected entry moves the selection to position 0. For example, removing
            // 3 while 3 is selected selects 0, but removing 3 while 5 is selected leaves the
            // selection alone.
            if (selectedPosition == position) {
                LookEffectPanel.selectPosition(this.touchListener.panel, 0, false, true);
            }
        } catch (Throwable e) {
            // A failure in removal or reselection is logged as a warning instead of being thrown.
            Log.warnWithThrowable("LookEffectPanel", "onFavoriteRemoved error: ", e);
        } finally {
            // Runs whether or not removal failed, and resets the panel if the adapter is still
            // marked as animating.
            if (LookEffectPanel.getLookAdapter(this.touchListener.panel).isAnimating()) {
                this.touchListener.panel.resetPanel();
            }
        }
    }

    public final void clearSelection() {
        LookEffectPanel.getSelectionCtrl(this.touchListener.panel).setSelected(false);
    }

    /**
     * Position -1 means no item was touched and position 0 is never selectable. Any other position
     * needs an existing item whose data is loaded, so position 2 with unloaded data returns false.
     */
    public final boolean isItemSelectable() {
        if (LookTouchListener.getPosition(this.touchListener) == -1) return false;
        if (LookTouchListener.getPosition(this.touchListener) == 0) return false;
        final LookEffectItem.BaseLookItem item = LookEffectPanel.getLookAdapter(this.touchListener.panel).getItemAt(LookTouchListener.getPosition(this.touchListener));
        if (item == null) return false;
        return item.isDataLoaded();
    }

    @Override
    public void run() {
        // check selectable
        if (!isItemSelectable()) return;
        final LookEffectItem.BaseLookItem item = LookEffectPanel.getLookAdapter(this.touchListener.panel).getItemAt(LookTouchListener.getPosition(this.touchListener));
        // Position and item are read again from the shared listener state. The activity and
        // fragment checks guard the touch dispatch and menu work below.
        if (LookTouchListener.getPosition(this.touchListener) == -1 || item == null
                || !ConditionalGuards.isActivityAlive(this.touchListener.panel.getActivity())
                || !ConditionalGuards.isFragmentAdded(this.touchListener.panel)) {
            return;
        }
        final Activity activity = this.touchListener.panel.getActivity();
        // A synthetic ACTION_UP at the current event's times and coordinates goes to the activity
        // before the menu work. A matching ACTION_DOWN is sent at the end of run.
        activity.dispatchTouchEvent(MotionEvent.obtain(LookTouchListener.getCurrentEvent(this.touchListener).getDownTime(), LookTouchListener.getCurrentEvent(this.touchListener).getEventTime(),
                MotionEvent.ACTION_UP, LookTouchListener.getCurrentEvent(this.touchListener).getX(), LookTouchListener.getCurrentEvent(this.touchListener).getY(), LookTouchListener.getCurrentEvent(this.touchListener).getMetaState()));
        // A downloaded or custom item outside an event intent first loads effect data to choose
        // the menu options. Any other item that is not downloading gets the menu with options 32,
        // and an item that is downloading gets no menu.
        if (item.isDownloadedOrCustom() && !EventUnit.isEventIntent(activity.getIntent())) {
            final LookFavoriteHandler handler = this;
            this.touchListener.panel.addDisposable(
                    PanelDataCenter.loadLookEffectAsync(item)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    flags -> handler.onOptionResult(item, flags),
                                    ErrorHandler.DEFAULT)
            );
        } else if (!item.isDownloading()) {
            showFavoriteMenu(32, item);
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(LookTouchListener.getCurrentEvent(this.touchListener).getDownTime(), LookTouchListener.getCurrentEvent(this.touchListener).getEventTime(),
                MotionEvent.ACTION_DOWN, LookTouchListener.getCurrentEvent(this.touchListener).getX(), LookTouchListener.getCurrentEvent(this.touchListener).getY(), LookTouchListener.getCurrentEvent(this.touchListener).getMetaState()));
    }

    public final void onOptionResult(final LookEffectItem.BaseLookItem item, final Boolean flags) {
        // True gives options 64 and false gives 96.
        int options = flags ? 64 : 96;
        showFavoriteMenu(options, item);
    }

    public final void showFavoriteMenu(int options, final LookEffectItem item) {
        // Only a CameraCtrl host can show the menu, so any other host makes this a no-op. The
        // favorite state is captured once here for LookCameraCallback, and the extra runnable
        // starts the edit-support check.
        if (LookEffectPanel.getHostObject(this.touchListener.panel) instanceof CameraCtrl) {
            final boolean favorite = item.isFavorite();
            final LookFavoriteHandler handler = this;
            ((CameraCtrl) LookEffectPanel.getHostObject(this.touchListener.panel)).setupFavoriteMenu(favorite, options, new LookCameraCallback(this, favorite, item), () -> handler.requestFavoriteCheck(item));
        }
    }

    public final void requestFavoriteCheck(final LookEffectItem item) {
        // Returns without work unless the panel allows favorites and the activity condition is
        // valid.
        if (!(LookEffectPanel.isFavoriteAllowed(this.touchListener.panel) && ConditionalGuards.activityCondition(this.touchListener.panel.getActivity()).isValid())) {
            return;
        }
        final LookFavoriteHandler handler = this;
        this.touchListener.panel.addDisposable(
                Single.fromCallable(() -> LookFavoriteHandler.checkEditSupported(item))
                        .subscribeOn(DatabaseHelper.SCHEDULER)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                isEditSupported -> handler.onCheckResult(isEditSupported),
                                ErrorHandler.DEFAULT)
        );
    }

    public final void markFavoriteSeen() {
        PreferenceHelper.setShowEditPageFavoriteRedDot(true);
        PreferenceHelper.setShowMakeupCamFavoriteRedDot(true);
    }

    public final void onCheckResult(Boolean isEditSupported) {
        // The tip appears only when editing is not supported; a supported item shows nothing.
        if (!isEditSupported) {
            LookEffectPanel.getTipCtrl(this.touchListener.panel).showTip(this.touchListener.panel.getActivity(), 2000, false);
        }
    }
}
