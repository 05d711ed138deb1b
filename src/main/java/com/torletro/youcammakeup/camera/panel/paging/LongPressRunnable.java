/*
 * Runs once a press on a look item outlasts LookTouchHandler's timeout and turns that press into a
 * long-press action. It re-checks the pressed item and releases the press with a synthetic
 * ACTION_UP. It then picks an apply mode for the item, loading user-owned looks asynchronously
 * first, and asks the camera host to set up its favorite menu through applyEffect. Last, it
 * replays an ACTION_DOWN at the last touch point. LookActionCallback, created in applyEffect,
 * calls back into addToFavorite and removeFromFavorite, and every subscription made here is handed
 * to the panel through addDisposable.
 */
package com.torletro.youcammakeup.camera.panel.paging;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;

import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.event.EventUnit;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;

import data.favoritelook.FavoriteLookInfo;
import app.multilayer.DatabaseHelper;
import com.pf.common.rx.ErrorHandler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class LongPressRunnable implements Runnable {

	public final LookTouchHandler touchHandler;

	public LongPressRunnable(LookTouchHandler lookTouchHandler) {
		this.touchHandler = lookTouchHandler;
	}

	@Override
	public void run() {
		// Stops unless the pressed item is loaded, is not premium-badged without a purchase, and,
		// for a collection, passes isUnlocked.
		if (!canRunLongPressAction()) {
			return;
		}
		final int lastPressedPosition = LookTouchHandler.getPressedPosition(touchHandler);
		final LookEffectItem.BaseLookItem item = touchHandler.panel.adapter.getItem(lastPressedPosition);
		// The activity must be alive and the fragment added, because the steps below dispatch
		// touch events to the activity and read its intent.
		if (lastPressedPosition == -1 || item == null || !ConditionalGuards.isActivityAlive(touchHandler.panel.getActivity()) || !ConditionalGuards.isFragmentAdded(touchHandler.panel)) {
			return;
		}
		Activity activity = touchHandler.panel.getActivity();
		final MotionEvent lastEvent = LookTouchHandler.getLastEvent(touchHandler);
		// Release the press on the activity before the long-press action starts.
		activity.dispatchTouchEvent(MotionEvent.obtain(
			lastEvent.getDownTime(),
			lastEvent.getEventTime(),
			MotionEvent.ACTION_UP,
			lastEvent.getX(),
			lastEvent.getY(),
			lastEvent.getMetaState()));
		// User-owned looks outside an event intent are loaded asynchronously first;
		// onPurchaseResult then picks mode 96 or 64 from the emitted Boolean.
		if (item.isUserOwned() && !EventUnit.isEventIntent(activity.getIntent())) {
			touchHandler.panel.addDisposable(PanelDataCenter
				.loadPagingLookEffectAsync(item)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(purchased -> onPurchaseResult(item, activity, purchased), ErrorHandler.DEFAULT));
		} else if (item.type == LookType.MAKEUP_COLLECTION && isUnlocked(item) && !EventUnit.isEventIntent(activity.getIntent())) {
			// A collection accepted by isUnlocked gets mode 64, the same mode onPurchaseResult
			// uses when isLocked is false.
			applyEffect(64, item);
			dispatchTapEvent(activity);
		} else if (!item.isDownloading()) {
			// Reached only for items not downloading, including event-intent cases; premium and
			// collection types still need a purchase before mode 32 is used.
			if ((item.type == LookType.PREMIUM || item.type == LookType.MAKEUP_COLLECTION) && !IAPInfo.getInstance().hasPurchased()) {
				return;
			}
			applyEffect(32, item);
			dispatchTapEvent(activity);
		}
	}

	public static void removeLookFromFavorite(LongPressRunnable longPressRunnable, LookEffectItem item) {
		longPressRunnable.removeFromFavorite(item);
	}

	public static void addLookToFavorite(LongPressRunnable longPressRunnable, LookEffectItem item) {
		longPressRunnable.addToFavorite(item);
	}

	/**
	 * Position -1 or a missing item gives false; otherwise the loaded, premium-badge and
	 * collection checks decide, in that order.
	 */
	public final boolean canRunLongPressAction() {
		final int lastPressedPosition = LookTouchHandler.getPressedPosition(touchHandler);
		if (lastPressedPosition != -1) {
			final LookEffectItem.BaseLookItem item = touchHandler.panel.adapter.getItem(lastPressedPosition);
			if (item != null) {
				if (!item.isLoaded()) {
					return false;
				}
				if (item.isPremiumBadged() && !IAPInfo.getInstance().hasPurchased()) {
					return false;
				}
				if (item.type == LookType.MAKEUP_COLLECTION) {
					return isUnlocked(item);
				} else {
					return true;
				}
			}
		}
		return false;
	}

	public final void onPurchaseResult(LookEffectItem.BaseLookItem item, Activity activity, Boolean purchased) {
		// Dispatches the replayed press right after the favorite menu is set up, on the main
		// thread where the subscription delivers the result.
		applyEffect(isLocked(item, purchased) ? 96 : 64, item);
		dispatchTapEvent(activity);
	}

	/**
	 * Rebuilds the event from the times, coordinates and meta state LookTouchHandler last
	 * recorded, pairing with the ACTION_UP already sent in run.
	 */
	public final void dispatchTapEvent(Activity activity) {
		final MotionEvent lastEvent = LookTouchHandler.getLastEvent(touchHandler);
		activity.dispatchTouchEvent(MotionEvent.obtain(
			lastEvent.getDownTime(),
			lastEvent.getEventTime(),
			MotionEvent.ACTION_DOWN,
			lastEvent.getX(),
			lastEvent.getY(),
			lastEvent.getMetaState()));
	}

	public final void fetchLookAvailability(LookEffectItem item) {
		// Queries only when the panel requires unlocking and the activity condition holds; the
		// lookup runs on DatabaseHelper.SCHEDULER and the result returns on the main thread.
		if (BasePagingPanel.isUnlockRequired(touchHandler.panel) && ConditionalGuards.activityCondition(touchHandler.panel.getActivity()).isSatisfied()) {
			touchHandler.panel.addDisposable(Single.fromCallable(() -> checkLookAvailable(item))
				.subscribeOn(DatabaseHelper.SCHEDULER)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::showUnlockHint, ErrorHandler.DEFAULT));
		}
	}

	public final void showUnlockHint(Boolean available) {
		// The hint is shown, with arguments 2000 and false, only when checkLookAvailable reported
		// false.
		if (available) {
			return;
		}
		BasePagingPanel.getUnlockHintHelper(touchHandler.panel).show(touchHandler.panel.getActivity(), 2000, false);
	}

	/**
	 * True only when checklist is false and either a purchase exists or the item is
	 * premium-badged; e.g. checklist false, no purchase, badged gives true and mode 96, while
	 * checklist true always gives false and mode 64.
	 */
	public final boolean isLocked(LookEffectItem.BaseLookItem item, boolean checklist) {
		boolean hasPurchased = IAPInfo.getInstance().hasPurchased();
		boolean badged = item.isPremiumBadged();
		return !checklist && (hasPurchased || badged);
	}

	/**
	 * A purchase unlocks every item; otherwise the item must be a CollectionLookItem whose id is
	 * in the free-collections preference with at least one loaded member, so a free collection
	 * with nothing loaded stays locked.
	 */
	public final boolean isUnlocked(LookEffectItem.BaseLookItem item) {
		if (IAPInfo.getInstance().hasPurchased()) {
			return true;
		}
		if (PreferenceHelper.getFreeMakeupCollections().contains(item.getId()) && item instanceof LookEffectItem.CollectionLookItem) {
			for (final LookEffectItem.BaseLookItem member : ((LookEffectItem.CollectionLookItem) item).items) {
				if (member.isLoaded()) {
					return true;
				}
			}
		}
		return false;
	}

	public final void removeFromFavorite(LookEffectItem item) {
		// The analytics event is sent before the id check, so it fires even when the id is empty
		// and nothing is removed.
		new YMKLiveCamEvent(YMKLiveCamEvent.Operation.REMOVE_FROM_FAVORITE, BasePagingPanel.getRemoveEventController(touchHandler.panel).getMode(), BasePagingPanel.getRemoveEventTab(touchHandler.panel).getTabCategory()).send();
		final String lookId = item.getId();
		if (!TextUtils.isEmpty(lookId)) {
			// checkLookBothEnabled emits a Pair of two Booleans read by onRemoveFavoriteSucceeded;
			// errors are only logged.
			touchHandler.panel.addDisposable(PanelDataCenter.checkLookBothEnabled(lookId)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(result -> onRemoveFavoriteSucceeded(lookId, result), LongPressRunnable::logRemoveFavoriteError));
		}
	}

	public final void applyEffect(int applyMode, LookEffectItem item) {
		// Acts only when the panel's host is a CameraCtrl; the favorite flag is captured now so
		// LookActionCallback later adds or removes based on the state at press time.
		if (BasePagingPanel.getHost(touchHandler.panel) instanceof CameraCtrl) {
			boolean wasFavorite = item.isFavorite();
			((CameraCtrl) BasePagingPanel.getHostCamera(touchHandler.panel)).setupFavoriteMenu(wasFavorite, applyMode,
				new LookActionCallback(this, wasFavorite, item),
				() -> fetchLookAvailability(item));
		}
	}

	public final void onRemoveFavoriteSucceeded(String lookId, Pair result) {
		// A null slot in the pair counts as false for that list.
		boolean isRemovedFromFavorite = result.first != null && (Boolean) result.first;
		boolean isRemovedFromMixed = result.second != null && (Boolean) result.second;
		Log.debug("LookEffectPanel", "removeFromFavorite succeed: " + isRemovedFromFavorite);
		touchHandler.panel.onLookUnfavorited(lookId, isRemovedFromFavorite, isRemovedFromMixed);
	}

	public static void logRemoveFavoriteError(Throwable throwable) {
		Log.errorWithThrowable("LookEffectPanel", "removeFromFavorite error: ", throwable);
	}

	public static Boolean checkLookAvailable(LookEffectItem item) {
		// Called inside fetchLookAvailability's callable, so it runs on the database scheduler.
		return PanelDataCenter.isEditSupported(item.getId(), ChannelUnit.getDefaultChannelId());
	}

	public final void addToFavorite(LookEffectItem item) {
		// As with removal, the analytics event goes out even when the id is empty.
		new YMKLiveCamEvent(YMKLiveCamEvent.Operation.LONG_PRESS_TO_FAVORITE, BasePagingPanel.getAddEventController(touchHandler.panel).getMode(), BasePagingPanel.getAddEventTab(touchHandler.panel).getTabCategory()).send();
		final String lookId = item.getId();
		if (!TextUtils.isEmpty(lookId)) {
			// The loaded template info is used only for logging its guid before the panel is told
			// the look was favorited; errors are only logged.
			touchHandler.panel.addDisposable(PanelDataCenter.loadTemplateAsync(lookId).observeOn(AndroidSchedulers.mainThread()).subscribe(info -> onAddFavoriteSucceeded(lookId, info), LongPressRunnable::logAddFavoriteError));
		}
	}

	public static void logAddFavoriteError(Throwable throwable) {
		Log.errorWithThrowable("LookEffectPanel", "addToFavorite error: ", throwable);
	}

	public final void onAddFavoriteSucceeded(String lookId, FavoriteLookInfo info) {
		Log.debug("LookEffectPanel", "addToFavorite succeed favoriteLookInfo: " + info.getGuid());
		touchHandler.panel.onLookFavorited(lookId);
	}
}
