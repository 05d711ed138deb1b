/*
 * Runs when a look item is held long enough and opens the look menu, with flags chosen from the
 * item's editability, premium and subscription state. canShowMenu first rejects positions -1 and 0
 * and any custom, premium or paid look that fails its purchase and subscription checks. showMenu
 * builds a FavoriteMenuCallback that calls back into addToFavorite or removeFromFavorite. Both
 * favorite operations run asynchronously through PanelDataCenter, observe on the main thread and
 * register their subscription through the toolbar's addDisposable. They then refresh the adapter,
 * toolbar views and analytics.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;

import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import com.torletro.youcammakeup.clflurry.YMKSavingPageEvent;
import com.torletro.youcammakeup.database.ymk.favorite.FavoriteLookResult;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.widgetpool.panel.lookspanel.LookPanelItem;
import com.torletro.youcammakeup.widgetpool.panel.lookspanel.LooksImageAdapter;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

class LongPressAction implements Runnable {

    final LongPressTouchListener listener;

    LongPressAction(final LongPressTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (!canShowMenu()) {
            return;
        }
        // The item comes from the toolbar's looks list at the listener's actionId; a null item, or
        // a dead activity or fragment, skips the menu and both synthetic events.
        LookPanelItem item = LooksImageAdapter.getItem(listener.toolbar.looks, listener.actionId);
        Activity activity = listener.toolbar.getActivity();
        if (item != null && ActivityUtils.isActivityAlive(activity) && ActivityUtils.isFragmentAlive(listener.toolbar)) {
            // Release the pressed item before the menu shows up, then press it again afterwards.
            activity.dispatchTouchEvent(MotionEvent.obtain(listener.lastEvent.getDownTime(), listener.lastEvent.getEventTime(), 1,
                    listener.lastEvent.getX(), listener.lastEvent.getY(), listener.lastEvent.getMetaState()));
            // lookItem may be null, and each branch below that reads it checks for that first.
            LooksImageAdapter.LookItem lookItem = listener.toolbar.getLooksAdapter().getLookItem(listener.actionId);
            boolean editable = listener.toolbar.getLooksAdapter().isEditable(listener.actionId);
            // Flag choice: editable items get 96 unless they are the user's own look, which get
            // 64. Non-editable subscription-only items get 64 for subscribers. Other unrestricted
            // items get 32 when free or when the user subscribes. Anything else shows no menu, but
            // both synthetic touches are still dispatched.
            int flags = 64;
            if (editable) {
                showMenu(!listener.toolbar.getLooksAdapter().isMyLook(listener.actionId) ? 96 : flags);
            } else if (IAPInfo.getInstance().isSubscribed() && lookItem != null && lookItem.isSubscriptionOnly()) {
                showMenu(64);
            } else if (!item.isRestricted() && lookItem != null && (!lookItem.isPremium() && !lookItem.isSubscriptionOnly() || IAPInfo.getInstance().isSubscribed())) {
                showMenu(32);
            }
            activity.dispatchTouchEvent(MotionEvent.obtain(listener.lastEvent.getDownTime(), listener.lastEvent.getEventTime(), 0,
                    listener.lastEvent.getX(), listener.lastEvent.getY(), listener.lastEvent.getMetaState()));
        }
    }

    /**
     * Checks run in order and the first match decides. A subscription-only item returns true for a
     * subscriber before the paid check is reached. So a subscriber holding an unpurchased paid
     * look that is subscription-only still gets the menu, while the same look for a non-subscriber
     * returns false.
     */
    private boolean canShowMenu() {
        final boolean validPosition = listener.actionId != -1 && listener.actionId != 0;
        if (!validPosition) {
            return false;
        }
        YMKPrimitiveData.LookData lookData = listener.toolbar.getLooksAdapter().getLookData(listener.actionId);
        // Custom looks must also be purchased.
        if (lookData.isCustom() && !lookData.isPurchased()) {
            return false;
        }
        LooksImageAdapter.LookItem lookItem = listener.toolbar.getLooksAdapter().getLookItem(listener.actionId);
        if (lookItem != null && lookItem.isPremium() && !IAPInfo.getInstance().isSubscribed()) {
            return false;
        }
        if (lookItem != null && lookItem.isSubscriptionOnly() && IAPInfo.getInstance().isSubscribed()) {
            return true;
        }
        if (lookData.isPaidLook() && !lookData.isPurchased()) {
            return false;
        }
        return true;
    }

    private void showMenu(int flags) {
        // Outside an EditViewActivity no menu is shown.
        if (listener.toolbar.getActivity() instanceof EditViewActivity) {
            // The favorite state is read once here; the callback toggles based on this snapshot
            // even if the state changes while the menu is open.
            boolean isFavorite = listener.toolbar.getLooksAdapter().isFavorite(listener.actionId);
            ((EditViewActivity) listener.toolbar.getActivity()).showLookMenu(isFavorite, flags, new FavoriteMenuCallback(this, isFavorite));
        }
    }

    final void addToFavorite() {
        // The analytics event is sent before the GUID check, so it fires even when no request is
        // made.
        new YMKSavingPageEvent(YMKSavingPageEvent.Operation.LONG_PRESS_TO_FAVORITE).send();
        final String lookGuid = listener.toolbar.getLooksAdapter().getLookData(listener.actionId).getGuid();
        if (!TextUtils.isEmpty(lookGuid)) {
            // Results are delivered on the main thread because the handlers update the adapter and
            // views.
            listener.toolbar.addDisposable(PanelDataCenter.addFavoriteLook(lookGuid).observeOn(AndroidSchedulers.mainThread())
                    .subscribe((Consumer<FavoriteLookResult>) result -> onFavoriteAdded(lookGuid, result),
                            (Consumer<Throwable>) e -> onAddFavoriteError(e)));
        }
    }

    private void onFavoriteAdded(String lookGuid, FavoriteLookResult result) throws Exception {
        Log.debug("MakeupLooksBottomToolbar", "addToFavorite succeed favoriteLookInfo: " + result.getLookInfo());
        // Order: the adapter gains the favorite, the toolbar is notified, and the looks are
        // reloaded and redrawn before the analytics and red-dot updates.
        listener.toolbar.getLooksAdapter().addFavorite(result.getLookInfo());
        listener.toolbar.onFavoritesUpdated();
        refreshAfterFavoriteChange(true);
        // isMyLook is read after the refresh, at the same actionId.
        MakeupLooksBottomToolbar.sendFavoriteEvent(lookGuid,
                listener.toolbar.getLooksAdapter().isMyLook(listener.actionId) ? YMKApplyBaseEvent.FavoriteUse.MY_LOOK
                : YMKApplyBaseEvent.FavoriteUse.PF_LOOK);
        updateRedDotPreference(lookGuid);
    }

    private static void onAddFavoriteError(Throwable throwable) throws Exception {
        Log.e("MakeupLooksBottomToolbar", "addToFavorite error: ", throwable);
    }

    private void updateRedDotPreference(String lookGuid) {
        // The favorites red dot is set for every added look; the live-look red dot is set only
        // when the look turns out to be live.
        PreferenceHelper.setFavoriteRedDot(true);
        listener.toolbar.addDisposable(PanelDataCenter.isLiveLook(lookGuid).observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Boolean>) isLiveLook -> onLiveLookChecked(isLiveLook),
                        (Consumer<Throwable>) e -> onLiveLookCheckError(e)));
    }

    private static void onLiveLookChecked(Boolean isLiveLook) throws Exception {
        Log.debug("MakeupLooksBottomToolbar", "updateRedDotPreference isLiveLookSingle succeed isLiveLook: " + isLiveLook);
        if (isLiveLook) {
            PreferenceHelper.setLiveLookRedDot(true);
        }
    }

    private static void onLiveLookCheckError(Throwable throwable) throws Exception {
        Log.e("MakeupLooksBottomToolbar", "updateRedDotPreference isLiveLookSingle error: ", throwable);
    }

    /**
     * Mirrors addToFavorite: the event is sent first, and an empty GUID makes no request.
     */
    final void removeFromFavorite() {
        new YMKSavingPageEvent(YMKSavingPageEvent.Operation.REMOVE_FROM_FAVORITE).send();
        final String lookGuid = listener.toolbar.getLooksAdapter().getLookData(listener.actionId).getGuid();
        if (!TextUtils.isEmpty(lookGuid)) {
            listener.toolbar.addDisposable(PanelDataCenter.removeFavoriteLook(lookGuid).observeOn(AndroidSchedulers.mainThread())
                    .subscribe((Consumer<Pair<Boolean, Boolean>>) pair -> onFavoriteRemoved(lookGuid, pair),
                            (Consumer<Throwable>) e -> onRemoveFavoriteError(e)));
        }
    }

    private void onFavoriteRemoved(String lookGuid, Pair<Boolean, Boolean> pair) throws Exception {
        // The pair's first value says whether the look was removed and the second whether a reload
        // is needed; a null counts as false.
        boolean removed = pair.first != null && pair.first;
        boolean needsReload = pair.second != null && pair.second;
        Log.debug("MakeupLooksBottomToolbar", "removeFromFavorite succeed: " + removed);
        if (removed) {
            // Read before removeFavorite changes the adapter.
            boolean isMyLook = listener.toolbar.getLooksAdapter().isMyLook(listener.actionId);
            listener.toolbar.getLooksAdapter().removeFavorite(lookGuid);
            // User mode reloads the whole list. Elsewhere a reload happens only when the second
            // flag asks for it; otherwise the existing items are just redrawn.
            if (isUserMode()) {
                // The second argument is the isMyLook value, which arrives in
                // FavoriteRemovedConsumer as its selected flag.
                reloadAfterRemoval(listener.actionId, isMyLook);
            } else if (needsReload) {
                refreshAfterFavoriteChange(false);
            } else {
                listener.toolbar.getLooksAdapter().refreshItems();
                listener.toolbar.refreshLooks(true);
                listener.toolbar.updateFavoriteViews(true);
            }
            // Sent only when the look was actually removed.
            MakeupLooksBottomToolbar.sendFavoriteEvent(lookGuid, YMKApplyBaseEvent.FavoriteUse.NO);
        }
    }

    private static void onRemoveFavoriteError(Throwable throwable) throws Exception {
        Log.e("MakeupLooksBottomToolbar", "removeFromFavorite error: ", throwable);
    }

    private boolean isUserMode() {
        return listener.toolbar.getMode() == LooksImageAdapter.Mode.USER;
    }

    private void reloadAfterRemoval(final int position, final boolean selected) {
        // Read before the reload so the consumer can shift it against the old list.
        int selectedPosition = listener.toolbar.getLooksAdapter().getSelectedPosition();
        Log.debug("MakeupLooksBottomToolbar", "Favorite remove position:" + position + ", selected position:" + selectedPosition);
        // Looks load on the IO scheduler, and the result is handled on the main thread.
        listener.toolbar.addDisposable(listener.toolbar.getLooksAdapter().loadLooks(false)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FavoriteRemovedConsumer(this, position, selectedPosition, selected),
                        new FavoriteRemoveErrorConsumer(this, position)));
    }

    private void refreshAfterFavoriteChange(final boolean onChanged) {
        // onChanged is true after an add and false after a removal that asks for a reload.
        listener.toolbar.reloadLooks(onChanged);
        listener.toolbar.getLooksAdapter().refreshItems();
        listener.toolbar.refreshLooks(true);
        listener.toolbar.updateFavoriteViews(true);
    }
}
