/*
 * Saves the current makeup as a custom favorite look from the edit screen. onClick checks whether
 * the look is locked and asks the top toolbar to prepare a save, then passes the result and a busy
 * session to AddToFavoriteCallback. startAddToFavorite waits for the activity's image load future
 * and writes a thumbnail and look on an IO thread. On success it records the look in the last
 * makeup state, then refreshes the screen and shows a toast on the main thread. The busy session
 * is closed whether the save succeeds or fails.
 */
package com.torletro.youcammakeup.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import com.torletro.youcammakeup.clflurry.YMKSavingPageEvent;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.ShareLookHelper;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPUtils;
import com.google.common.util.concurrent.ListenableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;

import app.state.BeautifierCommitHelper;

import futures.FutureConverter;

import io.reactivex.SingleSource;

import futures.FutureUtils;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class FavoriteClickListener implements View.OnClickListener {

    private final EditViewActivity activity;

    public FavoriteClickListener(EditViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MakeupState s = BeautifierCommitHelper.getLastMakeupState();
        // Locked is true only when nothing is purchased and the locked-mode state for the last
        // makeup reports allowed.
        boolean locked = !IAPInfo.getInstance().hasPurchased() && IAPUtils.getLockedModeState(s).allowed;

        // The favorite flow runs only when a top toolbar exists and postWithCallback returns false
        // for this locked flag.
        if (EditViewActivity.getTopToolBar(activity) != null && !activity.postWithCallback(null, locked)) {
            new YMKSavingPageEvent(YMKSavingPageEvent.Operation.FAVORITE_ICON_CLICK).send();
            BusySession session = activity.startBusySession();
            ListenableFuture<BeautifierTaskInfo> future = EditViewActivity.getTopToolBar(activity).prepareSave(false);
            // The guard lets the callback run only while the activity condition still holds, so a
            // result that arrives after the activity is gone does nothing.
            FutureUtils.addCallback(future, ConditionalGuards.guard(ConditionalGuards.activityCondition(activity), new AddToFavoriteCallback(this, session)));
        }
    }

    public static void addToFavorite(FavoriteClickListener listener) {
        listener.startAddToFavorite();
    }

    public final void startAddToFavorite() {
        new YMKSavingPageEvent(YMKSavingPageEvent.Operation.ADD_TO_FAVORITE).send();
        final BusySession session = activity.showBusyIndicator(0L, 0);
        final ListenableFuture<Bitmap> future = EditViewActivity.getLoadFuture();

        // The load future is tracked by the activity until the first doFinally removes it.
        activity.addPendingFuture(future);
        activity.addDisposable(FutureConverter.toSingle(future, CallingThread.ANY)
            .doFinally(() -> onFutureDone(future))
            .observeOn(Schedulers.io())
            .flatMap(FavoriteClickListener::createCustomLook)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally(session::close)
            .subscribe(this::onLookSaved, FavoriteClickListener::onSaveLookFailed));
    }

    public static SingleSource<String> createCustomLook(final Bitmap bitmap) {
        final String lookID = TemplateUtils.newGuid();
        // A copy is edited rather than the shared last state; onCustomLookAdded then installs the
        // copy as the edit state's makeup.
        final MakeupState state = new MakeupState(BeautifierCommitHelper.getLastMakeupState());

        return FutureConverter.toSingle(PanelDataCenter.saveThumbnailWithOrientation(lookID, lookID, bitmap, PanelDataCenter.SupportMode.EDIT, state, true), CallingThread.ANY)
                .doOnSuccess(returnLookID -> onCustomLookAdded(state, returnLookID));
    }

    public final void onFutureDone(ListenableFuture future) {
        activity.removePendingFuture(future);
    }

    public static void onCustomLookAdded(MakeupState state, String returnLookID) {
        // The id returned by the save is used from here on, not the guid generated in
        // createCustomLook.
        Log.debug("EDIT_SAVE_CUSTOM_LOOK_TAG", "PanelDataCenter.addCustomLook onSuccess lookID: " + returnLookID);
        ShareLookHelper.saveToCustomSlot(returnLookID);
        state.setCustomLook(true);
        // Marking the state unmodified means it now matches the saved look.
        state.setModified(false);
        state.setLookGuid(returnLookID);
        // The updated copy replaces the makeup state of the last image state.
        BeautifierCommitHelper.getLastImageState().getEditState().setMakeupState(state);
        YMKApplyBaseEvent.setLookGuid(returnLookID);
        YMKApplyBaseEvent.setFavoriteUse(YMKApplyBaseEvent.FavoriteUse.MY_LOOK);
    }

    public final void onLookSaved(String lookID) {
        Log.debug("EDIT_SAVE_CUSTOM_LOOK_TAG", "saveCustomLook onSuccess lookID: " + lookID);
        EditViewActivity.refreshCompareState(activity);
        // Sets the flag for the favorite red dot on the edit page, so the new look is flagged.
        PreferenceHelper.setShowEditPageFavoriteRedDot(true);
        ToastUtils.showToastResId(R.string.favorite_added_to_look);
    }

    public static void onSaveLookFailed(Throwable throwable) {
        // A failure is only logged; no message is shown to the user.
        Log.errorWithThrowable("EDIT_SAVE_CUSTOM_LOOK_TAG", "saveCustomLook onFailure: ", throwable);
    }
}
