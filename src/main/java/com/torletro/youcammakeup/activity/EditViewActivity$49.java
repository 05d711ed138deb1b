/*
 * Click handler for the favorite icon on the edit screen, together with the steps that save the
 * current edit as a custom look. onClick sends an event, shows a busy indicator and waits for the
 * edit view to be ready before handing control to a nested callback. addToFavorites waits for the
 * look thumbnail on an io thread and creates a custom look from it. It registers that look and
 * stores the current edit state as a permanent custom look. Then, on the main thread, it notifies
 * the activity and sets the saved-look preference.
 */
package com.torletro.youcammakeup.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import com.torletro.youcammakeup.clflurry.YMKSavingPageEvent;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.EditState;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.state.ImageStateCenter;
import com.torletro.youcammakeup.template.CustomLookManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.unit.BusyIndicatorHandle;
import com.pf.common.concurrent.Futures2;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;
import io.reactivex.SingleSource;

class EditViewActivity$49 implements View.OnClickListener
{
    final EditViewActivity activity;

    EditViewActivity$49(EditViewActivity editviewactivity)
    {
        activity = editviewactivity;
    }

    public void onClick(View view)
    {
        // Without an edit view there is nothing to save, so the click is ignored and no event is
        // sent.
        if (activity.editView == null)
        {
            return;
        }
        new YMKSavingPageEvent(YMKSavingPageEvent.Operation.FAVORITE_ICON_CLICK).send();
        BusyIndicatorHandle busy = activity.showBusyIndicator();
        // The nested callback receives busy and is wrapped by AccessChecker.guard, which is tied
        // to this activity.
        Futures2.addCallback(activity.editView.readyFuture(), AccessChecker.guard(AccessChecker.of(activity), new EditViewActivity$49$1(this, busy)));
    }

    final void addToFavorites()
    {
        new YMKSavingPageEvent(YMKSavingPageEvent.Operation.ADD_TO_FAVORITE).send();
        final BusyIndicatorHandle busy = activity.showBusyIndicatorAfter(0L, 0);
        // Single.fromFuture blocks until the thumbnail future completes; subscribeOn(io) keeps
        // that wait off the main thread. The subscription is handed to the activity through
        // addDisposable.
        activity.addDisposable(Single.fromFuture(EditViewActivity.lookThumbnail()).flatMap(new Function<Bitmap, SingleSource>() {

            private SingleSource addCustomLook(Bitmap bitmap)
                throws Exception
            {
                String s = TemplateUtils.generateCustomLookId();
                // The state is built once from the current image id and captured, so the success
                // step updates and saves this same object.
                final EditState editstate = new EditState(ImageStateCenter.currentImageId());
                return PanelDataCenter.addCustomLook(s, s, bitmap, PanelDataCenter.SupportMode.EDIT, editstate.getEffectSettings(), true).doOnSuccess(new Consumer<String>() {

                    public void accept(String lookId)
                        throws Exception
                    {
                        // Runs inside doOnSuccess, so registering and saving finish before the
                        // look id is delivered downstream to onLookSaved.
                        onCustomLookAdded(editstate, lookId);
                    }

                });
            }

            private void onCustomLookAdded(EditState editstate, String s)
                throws Exception
            {
                Log.debug("EDIT_SAVE_CUSTOM_LOOK_TAG", (new StringBuilder()).append("PanelDataCenter.addCustomLook onSuccess lookID: ").append(s).toString());
                CustomLookManager.register(s);
                editstate.setCustomLook(true);
                editstate.setTemporary(false);
                editstate.setLookId(s);
                // Saved only after the custom-look flag, the temporary flag and the id are set, so
                // the stored state already names the new look.
                ImageStateCenter.getInstance().getEditStateStore().save(editstate);
                YMKApplyBaseEvent.setLookId(s);
                YMKApplyBaseEvent.setFavoriteUse(YMKApplyBaseEvent.FavoriteUse.MY_LOOK);
            }

            public SingleSource apply(final Bitmap bmp)
                throws Exception
            {
                return addCustomLook(bmp);
            }

        }
).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doFinally(new Action() {

            public void run()
                throws Exception
            {
                // doFinally closes the indicator whether the chain succeeds, fails or is disposed.
                busy.close();
            }

        }
).subscribe(new Consumer<String>() {

            public void accept(String s)
                throws Exception
            {
                onLookSaved(s);
            }

        }
, new Consumer<Throwable>() {

            public void accept(Throwable throwable)
                throws Exception
            {
                onSaveFailed(throwable);
            }

        }
));
    }

    private void onLookSaved(String s)
        throws Exception
    {
        Log.debug("EDIT_SAVE_CUSTOM_LOOK_TAG", (new StringBuilder()).append("saveCustomLook onSuccess lookID: ").append(s).toString());
        // Called on the main thread because of observeOn, after the edit state has been stored.
        activity.onFavoriteLookSaved();
        PreferenceHelper.setCustomLookSaved(true);
    }

    private void onSaveFailed(Throwable throwable)
        throws Exception
    {
        // A failure is only logged; the user sees nothing beyond the busy indicator closing.
        Log.e("EDIT_SAVE_CUSTOM_LOOK_TAG", "saveCustomLook onFailure: ", throwable);
    }

}
