/*
 * Handles a long press on a look item. run first asks canHandleLongPress whether a purchase
 * requirement blocks the pressed look, then finds the look's view holder and sends a synthetic
 * ACTION_UP to release the press. It opens the activity's preset arc menu with a tip id chosen
 * from the kind of look, and finally sends a matching ACTION_DOWN. The menu answers through a
 * FavoriteDialogCallback, which calls the static confirm methods here. Those methods load or check
 * the look asynchronously, deliver the result to the toolbar's favorite handlers on the main
 * thread, and log any failure.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;

import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.clflurry.YMKSavingPageEvent;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import data.favoritelook.FavoriteLookInfo;
import looks.LookImageViewHolder;
import looks.LooksImageAdapter;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class LongPressFavoriteRunnable implements Runnable {
    /**
     * Supplies the pressed item's action id and the last touch event. Each method reads the action
     * id from it again instead of keeping a copy.
     */
    public final LongPressTouchListener touchListener;

    public LongPressFavoriteRunnable(LongPressTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * These static entry points are called by FavoriteDialogCallback once the user confirms in the
     * menu.
     */
    public static void onRemoveFromFavoriteConfirmed(LongPressFavoriteRunnable runnable) {
        runnable.removeFromFavorite();
    }

    public static void onAddToFavoriteConfirmed(LongPressFavoriteRunnable runnable) {
        runnable.addToFavorite();
    }

    public static void logAddToFavoriteError(Throwable throwable) {
        Log.errorWithThrowable("MakeupLooksBottomToolbar", "addToFavorite error: ", throwable);
    }

    public static void logRemoveFromFavoriteError(Throwable throwable) {
        Log.errorWithThrowable("MakeupLooksBottomToolbar", "removeFromFavorite error: ", throwable);
    }

    public final void addToFavorite() {
        // The analytics event is sent before the guid check, so it is logged even when nothing
        // gets added.
        new YMKSavingPageEvent(YMKSavingPageEvent.Operation.LONG_PRESS_TO_FAVORITE).send();

        final String lookGuid = touchListener.toolbar.getAdapter().getLookData(LongPressTouchListener.getActionId(touchListener)).getGuid();
        // An empty guid ends the action without calling the toolbar.
        if (!TextUtils.isEmpty(lookGuid)) {
            // The loaded FavoriteLookInfo is only used for the debug log. The toolbar is told
            // about the addition through the guid.
            MakeupLooksBottomToolbar.addDisposable(touchListener.toolbar, PanelDataCenter.loadTemplateAsync(lookGuid)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(info -> onAddToFavoriteSucceeded(lookGuid, info), LongPressFavoriteRunnable::logAddToFavoriteError));
        }
    }

    public final boolean isUnlockedLook(final LooksImageAdapter.LookItem lookItem) {
        // Any purchase unlocks every look.
        boolean hasPurchased = IAPInfo.getInstance().hasPurchased();
        if (hasPurchased) {
            return true;
        }

        List<String> freeCollectionList = PreferenceHelper.getFreeMakeupCollections();
        String lookId = lookItem.getGuid();
        // Without a purchase, only a collection item whose guid appears in the free collection
        // list reaches the sub-item loop. Every other item returns false.
        if (freeCollectionList.contains(lookId) && lookItem instanceof LooksImageAdapter.CollectionLookItem) {
            List<LooksImageAdapter.LookItem> itemList = ((LooksImageAdapter.CollectionLookItem)lookItem).getSubItems();
            for (LooksImageAdapter.LookItem item : itemList) {
                YMKPrimitiveData.Payload2 lookPayload = item.getLookData();
                if (IAPInfo.getInstance().hasPurchased()) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void onAddToFavoriteSucceeded(String lookId,
                           FavoriteLookInfo favoriteLookInfo) {
        Log.debug("MakeupLooksBottomToolbar", "addToFavorite succeed favoriteLookInfo: " + favoriteLookInfo.getGuid());
        touchListener.toolbar.onAddedToFavorite(lookId);
    }

    public final void onRemoveFromFavoriteSucceeded(String lookGuid,
                             Pair result) {
        // The Pair is raw, so each side is cast to Boolean, and a null side counts as false. first
        // is the removed flag, and second is passed on as the prompt-when-add flag.
        boolean isRemoved = result.first != null && (Boolean) result.first;
        boolean isPromptWhenAdd = result.second != null && (Boolean) result.second;
        Log.debug("MakeupLooksBottomToolbar", "removeFromFavorite succeed: " + isRemoved);
        touchListener.toolbar.onRemovedFromFavorite(lookGuid, isRemoved, isPromptWhenAdd);
    }

    public final boolean canHandleLongPress() {
        // The checks run in order and the first failing one decides the result. An action id of -1
        // fails, then a premium look without a purchase, then a subscription-only item without a
        // purchase. A collection item is judged only by isUnlockedLook, and any remaining locked
        // look without a purchase fails.
        final int actionId = LongPressTouchListener.getActionId(touchListener);
        if (actionId == -1) {
            return false;
        }

        final YMKPrimitiveData.Payload2 lookData = touchListener.toolbar.getAdapter().getLookData(actionId);

        if (lookData.isPremium() && !IAPInfo.getInstance().hasPurchased()) {
            return false;
        }

        LooksImageAdapter.LookItem item;
        item = touchListener.toolbar.getAdapter().getItem(actionId);
        if (item != null && item.isSubscriptionOnly()) {
            boolean hasPurchased = IAPInfo.getInstance().hasPurchased();
            if (!hasPurchased) {
                return false;
            }
        }

        // Collection items return here, so the locked check below never applies to them.
        if (item != null && item.isCollection()) {
            return isUnlockedLook(item);
        }

        if (lookData.isLocked() && !IAPInfo.getInstance().hasPurchased()) {
            return false;
        }

        return true;
    }

    public final void removeFromFavorite() {
        new YMKSavingPageEvent(YMKSavingPageEvent.Operation.REMOVE_FROM_FAVORITE).send();

        // Follows the same flow as addToFavorite, except that checkLookBothEnabled yields a pair,
        // which onRemoveFromFavoriteSucceeded unpacks.
        final String lookGuid = touchListener.toolbar.getAdapter().getLookData(LongPressTouchListener.getActionId(touchListener)).getGuid();
        if (!TextUtils.isEmpty(lookGuid)) {
            MakeupLooksBottomToolbar.addDisposable(touchListener.toolbar, PanelDataCenter.checkLookBothEnabled(lookGuid).observeOn(AndroidSchedulers.mainThread())
            .subscribe(pair -> onRemoveFromFavoriteSucceeded(lookGuid, pair), LongPressFavoriteRunnable::logRemoveFromFavoriteError));
        }
    }

    public final void showLockedDialog(int iapTipId) {
        // Only an EditViewActivity host can show the menu. With any other activity nothing opens.
        if (touchListener.toolbar.getActivity() instanceof EditViewActivity) {
            // The favorite flag is read now and fixed in the callback, so the menu's favorite
            // action toggles away from this state.
            boolean isFavorite = touchListener.toolbar.getAdapter().isFavorite(LongPressTouchListener.getActionId(touchListener));
            FavoriteDialogCallback callback = new FavoriteDialogCallback(this, isFavorite);
            ((EditViewActivity) touchListener.toolbar.getActivity()).setupPresetArcMenu(isFavorite, iapTipId, callback);
        }
    }

    @Override
    public void run() {
        if (!canHandleLongPress()) {
            return;
        }

        LookImageViewHolder viewHolder = LooksImageAdapter.findLookViewHolder(touchListener.toolbar.gridView, LongPressTouchListener.getActionId(touchListener));
        Activity activity = touchListener.toolbar.getActivity();
        // A null view holder, an activity that is no longer alive or a fragment that isn't added
        // ends the press here, before any synthetic touch event is sent.
        if (viewHolder == null || !ConditionalGuards.isActivityAlive(activity) || !ConditionalGuards.isFragmentAdded(touchListener.toolbar)) {
            return;
        }

        LooksImageAdapter.LookItem item;
        item = touchListener.toolbar.getAdapter().getItem(LongPressTouchListener.getActionId(touchListener));

        if (item == null) {
            return;
        }

        // Release the pressed item before the menu shows and press it again afterwards
        activity.dispatchTouchEvent(MotionEvent.obtain(LongPressTouchListener.getLastEvent(touchListener).getDownTime(), LongPressTouchListener.getLastEvent(touchListener).getEventTime(), MotionEvent.ACTION_UP, LongPressTouchListener.getLastEvent(touchListener).getX(), LongPressTouchListener.getLastEvent(touchListener).getY(), LongPressTouchListener.getLastEvent(touchListener).getMetaState()));
        // The tip id is chosen as follows. A custom look that is neither default nor preloaded
        // gets 96, and any other custom look gets 64. An unlocked collection gets 64. An item that
        // isn't downloading and is neither premium nor a collection gets 32, as does any such item
        // once purchased. Every other item opens no menu, but the UP and DOWN events are still
        // sent.
        if (touchListener.toolbar.getAdapter().isCustomLook(LongPressTouchListener.getActionId(touchListener))) {
            showLockedDialog(!touchListener.toolbar.getAdapter().isDefaultLook(LongPressTouchListener.getActionId(touchListener))
                    && !touchListener.toolbar.getAdapter().isPreloadedLook(LongPressTouchListener.getActionId(touchListener)) ? 96 : 64);
        } else if (item.isCollection() && isUnlockedLook(item)) {
            showLockedDialog(64);
        } else if (!viewHolder.isDownloading() && (!item.isPremium() && !item.isCollection() || IAPInfo.getInstance().hasPurchased())) {
            showLockedDialog(32);
        }
        // The DOWN event reuses the last event's times, position and meta state, so the item is
        // pressed again whether or not a menu opened.
        activity.dispatchTouchEvent(MotionEvent.obtain(LongPressTouchListener.getLastEvent(touchListener).getDownTime(), LongPressTouchListener.getLastEvent(touchListener).getEventTime(), MotionEvent.ACTION_DOWN, LongPressTouchListener.getLastEvent(touchListener).getX(), LongPressTouchListener.getLastEvent(touchListener).getY(), LongPressTouchListener.getLastEvent(touchListener).getMetaState()));
    }
}
