/*
 * Consultation-mode settings screen that shows the expiry date, brand id, store id and device id,
 * with rows to change the store, change the brand id, send feedback and flush pending analytics
 * events. setupViews wires each piece in turn. Changing the store fetches a location on an IO
 * thread, then clears the brand selection and reopens consultation, with a busy indicator held
 * until the fetch ends. The flush row is active only while events are pending. After a flush,
 * initFlushEventsButton runs again to refresh its status.
 */
package com.torletro.youcammakeup.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torletro.uma.minerix.EventQueueStatus;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.unit.BusyIndicatorHandle;
import com.torletro.youcammakeup.utility.ViewTextHelper;
import com.torletro.youcammakeup.consultation.ConsultationModeUnit;
import com.torletro.youcammakeup.widgetpool.dialogs.FlushEventsDialog;
import com.pf.common.utility.AccessChecker;
import com.torletro.youcammakeup.utility.LocaleUtils;

import java.text.SimpleDateFormat;

import w.dialogs.AlertDialog;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

public final class ConsultationSecretPageActivity extends BaseSettingPageActivity {
    @Override
    protected void setupViews() {
        initBackButton();
        initChangeStoreButton();
        initFeedbackButton();
        showExpiredDate();
        showBrandId();
        initChangeBrandIdButton();
        showStoreId();
        showDeviceId();
        initFlushEventsButton();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_consultation_secret_page;
    }

    @Override
    protected String getPageName() {
        return "consultationSecretPageActivity";
    }

    private void initBackButton() {
        ImageView back = findViewById(R.id.btn_setting_back);
        back.setImageResource(R.drawable.image_selector_camera_back_btn);
        // The back arrow behaves like the system back key.
        back.setOnClickListener(this::onBackButtonClick);
    }

    private void onBackButtonClick(View v) {
        onBackPressed();
    }

    private void initChangeStoreButton() {
        View changeStoreButton = findViewById(R.id.changeStoreButton);
        // The click handler is wrapped through AccessChecker bound to this activity.
        ViewTextHelper.setupRow(changeStoreButton, R.string.consultation_change_store,
                AccessChecker.wrap(AccessChecker.of(this), (View.OnClickListener) this::onChangeStoreButtonClick));
    }

    private void onChangeStoreButtonClick(View v) {
        showChangeStoreDialog();
    }

    /**
     * Shows no dialog itself. It shows the busy indicator, fetches the location on an IO thread
     * and observes it on the main thread. doFinally closes busy on completion, error or disposal.
     * Errors go to an empty consumer, so a failed fetch only hides the indicator. The subscription
     * is registered through addDisposable.
     */
    private void showChangeStoreDialog() {
        BusyIndicatorHandle busy = showDefaultBusyIndicator();
        addDisposable(ConsultationModeUnit.fetchLocation().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doFinally(busy::close)
                .subscribe(this::onStoreChangeConfirmed, Functions.emptyConsumer()));
    }

    /**
     * Runs only when the location fetch completes. The brand selection is cleared before
     * consultation reopens, so the new store starts without the old brand.
     */
    private void onStoreChangeConfirmed() throws Exception {
        ConsultationModeUnit.clearBrandSelection();
        ConsultationModeUnit.openConsultation(this);
    }

    private void initFeedbackButton() {
        ViewTextHelper.setupRow(findViewById(R.id.sendFeedbackButton), R.string.consultation_feedback, feedbackClickListener);
    }

    private void showExpiredDate() {
        TextView expiredDate = findViewById(R.id.consultationExpiredDate);
        long expiredTime = QuickLaunchPreferenceHelper.ConsultationPreference.getExpiredDate();
        // The expiry is formatted only when positive, as year/month/day and 24-hour time in the
        // app locale; zero or less leaves the label as the layout defines it.
        if (expiredTime > 0L) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", LocaleUtils.getLocale());
            expiredDate.setText(sdf.format(expiredTime));
        }

    }

    private void showBrandId() {
        TextView brandId = findViewById(R.id.consultationBrandID);
        brandId.setText(ConsultationModeUnit.getBrandId());
    }

    private void initChangeBrandIdButton() {
        View changeBrandIdButton = findViewById(R.id.changeBrandIdButton);
        ViewTextHelper.setupRow(changeBrandIdButton, R.string.consultation_change_id,
                AccessChecker.wrap(AccessChecker.of(this), (View.OnClickListener) this::onChangeBrandIdClick));
    }

    private void onChangeBrandIdClick(View v) {
        // Passes this page's busyIndicatorOwner so the brand-id dialog can show progress here.
        ConsultationModeUnit.showChangeBrandIdDialog(this, this.busyIndicatorOwner);
    }

    private void showStoreId() {
        TextView storeId = findViewById(R.id.consultationStoreID);
        storeId.setText(ConsultationModeUnit.getStoreId());
    }

    private void showDeviceId() {
        TextView deviceId = findViewById(R.id.consultationDeviceID);
        deviceId.setText(ConsultationModeUnit.getDeviceId());
    }

    /**
     * Safe to call repeatedly, because it reads EventQueueStatus each time. With pending events
     * the label reads pending and taps are handled. Otherwise the label reads all sent and the
     * listener is removed, so taps do nothing.
     */
    private void initFlushEventsButton() {
        RelativeLayout flushPanel = findViewById(R.id.flushAllEventsBtn);
        TextView statusLabel = findViewById(R.id.eventsQueueStatus);
        boolean hasPendingEvent = EventQueueStatus.hasPendingEvents();
        if (hasPendingEvent) {
            statusLabel.setText(R.string.pending);
            flushPanel.setOnClickListener(AccessChecker.wrap(AccessChecker.of(this), (View.OnClickListener) this::onFlushEventsClick));
        } else {
            statusLabel.setText(R.string.all_sent);
            flushPanel.setOnClickListener(null);
        }

    }

    /**
     * Network availability is checked before anything is flushed; when offline, only the retry
     * prompt appears.
     */
    private void onFlushEventsClick(View v) {
        if (YMKNetworkAPI.isNetworkAvailable()) {
            // Refresh the queue status once flushing is done.
            this.showFlushConfirmDialog(this::initFlushEventsButton);
        } else {
            this.showNoConnectionDialog();
        }

    }

    /**
     * Yes opens FlushEventsDialog and hands it onSuccess; Cancel has no listener and just
     * dismisses.
     */
    private void showFlushConfirmDialog(final Runnable onSuccess) {
        (new AlertDialog.AlertDialogBuilder(this))
                .setNoTitleStyle()
                .setMessage(R.string.flush_events_prompt)
                .setPositiveButton(R.string.btn_yes, AccessChecker.wrap(AccessChecker.of(this), (dialog, which) -> onFlushConfirmed(onSuccess, dialog, which)))
                .setNegativeButton(R.string.dialog_Cancel, null)
                .show();
    }

    /**
     * The dialog and which arguments are ignored; only onSuccess is passed on.
     */
    private void onFlushConfirmed(Runnable onSuccess, DialogInterface dialog, int which) {
        (new FlushEventsDialog(this, onSuccess)).show();
    }

    /**
     * The retry button has no listener, so it only closes the prompt, and the user must tap the
     * flush row again.
     */
    private void showNoConnectionDialog() {
        (new AlertDialog.AlertDialogBuilder(this))
                .setNoTitleStyle()
                .setMessage(R.string.check_connection_prompt)
                .setPositiveButton(R.string.more_retry, null)
                .show();
    }

}
