/*
 * Runs a barcode scanning screen: the camera view decodes codes, each scanned code is looked up
 * over the network, and a matching product opens exclusive mode before the activity finishes.
 * Control moves from the scanner listener into one Rx chain, which shows a searching page and
 * requests the listing on an IO thread. It then handles the error or the response on the main
 * thread. Dismissing a failure dialog brings back the hint and restarts scanning. scanDisposable
 * marks a lookup in flight, and onResume and the back button check it before restarting.
 */
package com.torletro.youcammakeup.camera;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.lanmelor.BipaConsentManager;
import app.context.PfCommon;
import app.multilayer.ActivityHost;
import app.multilayer.DatabaseHelper;
import app.network.response.BarcodeResponse;

import com.torletro.youcammakeup.activity.ExceptionHandlerActivity;
import com.torletro.youcammakeup.activity.LauncherActivity;
import com.torletro.youcammakeup.clflurry.YMKBarcodeScanEvent;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.ApiRequests;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.unit.ExclusiveModeUnit;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKFeatures;

import decoder.BarcodeDecoder;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import w.LoadingCircleView;
import w.dialogs.AlertDialog;

public class BarcodeCamFragment extends Fragment {
    private static final String TAG = "BarcodeCamFragment";

    /**
     * Holds the ExitAction wrapping stopScanner; it is null until onActivityCreated and is cleared
     * by releaseTask.
     */
    @Nullable
    public ExceptionHandlerActivity.ExitAction pendingTask;

    public View rootView;
    public ScannerViewCamera scannerView;
    public View backButton;
    public View hintView;
    public View searchingView;
    public LoadingCircleView loadingCircle;

    public ActivityHost hostListener;
    public Disposable scanDisposable;
    public AlertDialog notFoundDialog;
    public AlertDialog networkErrorDialog;

    /**
     * Only its shouldShowConsent answer is read here; while that is true, startScanner leaves the
     * camera stopped.
     */
    public BipaConsentManager disposables = new BipaConsentManager();

    @MainThread
    private void releaseTask() {
        // Null before onActivityCreated, so an onDestroy that comes earlier does nothing here.
        if (pendingTask != null) {
            pendingTask.clear();
        }
    }

    @MainThread
    private void replaceTask(Runnable newTask) {
        // The old action is cleared before the new one replaces it.
        releaseTask();
        pendingTask = new ExceptionHandlerActivity.ExitAction(newTask);
    }

    public final ScannerViewCamera.ScannerEventListener scannerListener = new ScannerViewCamera.ScannerEventListener() {
        private void stopAndShowSearching() {
            scannerView.stopScanning();
            showSearching();
        }

        @Override
        public void onCodeScanned(String code) {
            Log.debug(TAG, "onCodeScanned data: " + code);
            // The subscription is kept in scanDisposable so isScanning and handleBack can see and
            // cancel a lookup in flight; errors reach onSkuInfoError only after the doOnError
            // handler below has run.
            scanDisposable = fetchSkuFromBarcode(code)
                    .subscribe(this::onSkuInfoComplete,
                            this::onSkuInfoError);
            hostListener.addDisposable(scanDisposable);
        }

        private void onSkuInfoComplete() {
            Log.debug(TAG, "getSkuInfo complete");
        }

        private void onSkuInfoError(Throwable throwable) {
            Log.errorWithThrowable(TAG, "getSkuInfo error", throwable);
        }

        @Override
        public void onScannerStarted(ScannerViewCamera scannerViewCamera) {
            Log.debug(TAG, "onScannerStarted");
        }

        @Override
        public void onScannerStopped(ScannerViewCamera scannerViewCamera) {
            Log.debug(TAG, "onScannerStopped");
        }

        @Override
        public void onScannerError(Throwable throwable) {
            Log.errorWithThrowable(TAG, "onScannerError", throwable);
            if (scannerView != null) {
                scannerView.stopScanning();
            }
            // Stops the camera and calls startScanner again after 1000 ms on the main thread;
            // startScanner sends its own start failures back here, so a camera that keeps failing
            // is retried about once a second.
            PfCommon.postToMainThreadDelayed(this::onRetryScanning, 1000);
        }

        private void onRetryScanning() {
            startScanner();
        }

        private Completable fetchSkuFromBarcode(String barcode) {
            // Single.defer builds the request only at subscription, after the scanner has stopped
            // and the searching page is shown; the 3-minute timeout turns a stalled request into
            // an error handled below.
            return Completable.fromRunnable(this::stopAndShowSearching)
                    .andThen(Single.defer(() -> buildSkuRequest(barcode)))
                    .timeout(3, TimeUnit.MINUTES)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            Log.errorWithThrowable(TAG, "getSkuFromBarcode error", throwable);
                            // The dialog is built only while the activity is alive; otherwise the
                            // error is only logged.
                            if (ConditionalGuards.isActivityAlive(getActivity())) {
                                int msgResId;
                                // The order picks the message: with no network the offline text
                                // wins even if the error would also match not-found; a message
                                // containing FileNotFoundException gives not-found; anything else
                                // is reported as unstable.
                                if (!YMKNetworkAPI.isNetworkAvailable()) {
                                    msgResId = R.string.network_not_available;
                                } else if (isNotFoundError(throwable)) {
                                    msgResId = R.string.barcode_product_not_found;
                                } else {
                                    msgResId = R.string.network_unstable;
                                }
                                networkErrorDialog = new AlertDialog.ThemedBuilder(getActivity())
                                        .setNoTitleStyle()
                                        .setMessage(msgResId)
                                        .setPositiveButton(R.string.dialog_Ok, null)
                                        .create();
                                // Dismissing the dialog puts the hint back and restarts the
                                // camera.
                                networkErrorDialog.setOnDismissListener(this::onDismissNetworkError);
                                networkErrorDialog.show();
                            }
                        }

                        private boolean isNotFoundError(Throwable throwable) {
                            String error = throwable.getMessage();
                            return error != null && error.contains("FileNotFoundException");
                        }

                        private void onDismissNetworkError(DialogInterface dialog) {
                            showHintAndStartScanner();
                        }
                    })
                    .doOnSuccess(new Consumer<BarcodeResponse>() {
                        @Override
                        public void accept(BarcodeResponse barcodeResponse) {
                            List<BarcodeResponse.Barcode> barcodes = barcodeResponse.getBarcodes();
                            Log.debug(TAG, "getSkuFromBarcode success barcodes: " + barcodes);
                            // A response counts only if one entry's barcode equals the scanned
                            // string exactly; otherwise a FAILED event is sent and the not-found
                            // dialog restarts scanning when closed.
                            if (hasMatchingBarcode(barcodes)) {
                                startExclusiveModeForBarcode(barcodes);
                            } else {
                                new YMKBarcodeScanEvent(YMKBarcodeScanEvent.Operation.FAILED, barcode).send();
                                showNotFoundDialog();
                            }
                        }

                        private boolean hasMatchingBarcode(Collection<BarcodeResponse.Barcode> barcodes) {
                            // An empty list counts as no match.
                            if (CollectionUtils.isCollectionEmpty(barcodes)) {
                                return false;
                            }
                            for (BarcodeResponse.Barcode bc : barcodes) {
                                if (barcode.equals(bc.barcode)) {
                                    return true;
                                }
                            }
                            return false;
                        }

                        private void startExclusiveModeForBarcode(Iterable<BarcodeResponse.Barcode> barcodes) {
                            for (BarcodeResponse.Barcode bc : barcodes) {
                                // Only the first entry that matches while the activity condition
                                // holds is entered; break stops the loop after it.
                                if (bc.barcode.equals(barcode)
                                        && ConditionalGuards.activityCondition(getActivity()).isSatisfied()) {
                                    // Enters exclusive mode, then reads the SKU metadata on the
                                    // database scheduler and returns to the main thread with the
                                    // result; the disposable goes to the host.
                                    Disposable disposable = ExclusiveModeUnit.enterFromBarcode(getActivity(), bc)
                                            .observeOn(DatabaseHelper.SCHEDULER)
                                            .andThen(Single.fromCallable(() -> fetchSkuMetadata(bc)))
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(skuMetadata -> onExclusiveModeStarted(barcode, bc, skuMetadata),
                                                    throwable -> onExclusiveModeError(barcode, throwable));
                                    hostListener.addDisposable(disposable);
                                    break;
                                }
                            }
                        }

                        private void onExclusiveModeStarted(String barcode, BarcodeResponse.Barcode bc, SkuMetadata skuMetadata) {
                            Log.debug(TAG, "startExclusiveMode success");
                            // If the activity died in the meantime, nothing is reported and finish
                            // is not called.
                            if (!ConditionalGuards.isActivityAlive(getActivity())) {
                                return;
                            }
                            Log.debug(TAG, "startExclusiveMode(): skuMetadata.getType() = " + skuMetadata.getType() + ", skuMetadata.getSubType() = " + skuMetadata.getSubType());
                            // The SKU type must map to a BeautyMode, and that mode plus the
                            // subtype must map to an event feature; UNDEFINED at either step is
                            // treated as product not found.
                            final BeautyMode beautyMode = BeautyMode.valueOfSkuType(skuMetadata.getType());
                            if (beautyMode == BeautyMode.UNDEFINED) {
                                Log.error(TAG, "startExclusiveMode(): skuMetadata.getType() = " + skuMetadata.getType() + " Cannot convert beauty mode!!");
                                new YMKBarcodeScanEvent(YMKBarcodeScanEvent.Operation.FAILED, barcode).send();
                                showNotFoundDialog();
                            } else {
                                final ItemSubType itemSubType = ItemSubType.fromName(beautyMode, skuMetadata.getSubType());
                                final YMKFeatures.EventFeature eventFeature = YMKFeatures.resolveEventFeature(beautyMode, itemSubType);
                                if (eventFeature == YMKFeatures.EventFeature.UNDEFINED) {
                                    Log.error(TAG, "startExclusiveMode(): beautyMode = " + beautyMode + ", itemSubType = " + itemSubType + " Cannot convert!!");
                                    new YMKBarcodeScanEvent(YMKBarcodeScanEvent.Operation.FAILED, barcode).send();
                                    showNotFoundDialog();
                                } else {
                                    // The success event carries the campaign, customer and store
                                    // ids from the launching intent's extras, and the item GUID
                                    // under the feature's prefix.
                                    new YMKBarcodeScanEvent.BarcodeScanBuilder(YMKBarcodeScanEvent.Operation.SUCCESS, barcode)
                                            .setCampaignId(Objects.requireNonNull(getActivity()).getIntent().getStringExtra("CampaignID"))
                                            .setCustomerId(Objects.requireNonNull(getActivity()).getIntent().getStringExtra("CustomerID"))
                                            .setItemGuid(eventFeature.getPrefixName(), bc.skuItemGUID)
                                            .setStoreId(Objects.requireNonNull(getActivity()).getIntent().getStringExtra("StoreID"))
                                            .send();
                                }
                            }
                            // Reached after any of the three branches above, once the activity is
                            // alive.
                            getActivity().finish();
                        }

                        // Any failure in entering exclusive mode or in reading the metadata is
                        // sent as FAILED and shown as not found.
                        private void onExclusiveModeError(String barcode, Throwable throwable) {
                            Log.errorWithThrowable(TAG, "startExclusiveMode error", throwable);
                            new YMKBarcodeScanEvent(YMKBarcodeScanEvent.Operation.FAILED, barcode).send();
                            showNotFoundDialog();
                        }

                        private SkuMetadata fetchSkuMetadata(BarcodeResponse.Barcode bc) {
                            // Runs on DatabaseHelper.SCHEDULER, because the observeOn in the chain
                            // above comes before andThen.
                            return SkuManager.createDefaultSkuFlow().getMetadata(bc.skuGUID, true);
                        }

                        private void showNotFoundDialog() {
                            // Skipped when the activity is gone, so in that case scanning is not
                            // restarted through the dismiss listener.
                            if (ConditionalGuards.isActivityAlive(getActivity())) {
                                notFoundDialog = new AlertDialog.ThemedBuilder(getActivity())
                                        .setTitle(R.string.barcode_product_not_found)
                                        .setMessage(R.string.barcode_please_try_again)
                                        .setPositiveButton(R.string.dialog_Ok, null)
                                        .create();
                                notFoundDialog.setOnDismissListener(this::onNotFoundDismissed);
                                notFoundDialog.show();
                            }
                        }

                        private void onNotFoundDismissed(DialogInterface dialog) {
                            showHintAndStartScanner();
                        }
                    })
                    .toCompletable();
        }

        private SingleSource buildSkuRequest(String barcode) {
            // The request lists only the scanned barcode and passes the CustomerID extra; it runs
            // on Schedulers.io through the shared network task manager.
            ImmutableList<String> barcodes = ImmutableList.of(barcode);
            return ApiRequests.listingTask(barcodes, Objects.requireNonNull(getActivity()).getIntent().getStringExtra("CustomerID"))
                    .toSingle(NetworkTaskManagerProvider.getNetworkTaskManager(), Schedulers.io());
        }
    };

    private void startScanner() {
        // The hint is shown before any check, so even an early return leaves the hint page up
        // instead of the searching page.
        showHint();
        if (!ConditionalGuards.activityCondition(getActivity()).isSatisfied()) {
            return;
        }
        // While consent is needed the camera is not started.
        if (disposables.shouldShowConsent()) {
            return;
        }
        if (scannerView == null) {
            return;
        }
        scannerView.setScannerViewEventListener(scannerListener);
        // A new decoder is set on each start, and the allowed formats are read again from the
        // intent each time.
        scannerView.setDecoder(
                new BarcodeDecoder.Builder()
                        .setFormats(BarcodeDecoder.parseFormats(getBarcodeFormats()))
                        .setScale(1.0)
                        .build());
        try {
            scannerView.startScanning();
        } catch (Throwable e) {
            Log.errorWithThrowable(TAG, "scannerViewCamera start scanner error", e);
            scannerListener.onScannerError(e);
        }
    }

    public final Iterable<String> getBarcodeFormats() {
        // Returns an empty list when the activity is gone or no format extra is given.
        Iterable<String> formats = new ArrayList<>();
        if (ConditionalGuards.isActivityAlive(getActivity())) {
            String scanFormats = getActivity().getIntent().getStringExtra("format");
            if (!TextUtils.isEmpty(scanFormats)) {
                // Splits on runs of commas and trims each part: for example "A, B,,C" gives A, B
                // and C.
                formats = Splitter.onPattern("[,]+").trimResults().split(scanFormats);
            }
        }
        return formats;
    }

    private void bindViews() {
        // The scanner's HUD is hidden; loadingCircle is looked up inside the searching page.
        scannerView = rootView.findViewById(R.id.barcode_cam_camera_view);
        scannerView.setHudVisible(false);
        backButton = rootView.findViewById(R.id.cameraBackButton);
        backButton.setOnClickListener(this::onBackClicked);
        hintView = rootView.findViewById(R.id.barcodeHint);
        searchingView = rootView.findViewById(R.id.barcodeSearching);
        loadingCircle = searchingView.findViewById(R.id.barcodeLoadingCircle);
    }

    private void stopScanner() {
        if (scannerView != null) {
            scannerView.stopScanning();
        }
    }

    public final void dismissDialogs() {
        if (notFoundDialog != null && notFoundDialog.isShowing()) {
            notFoundDialog.dismiss();
        }
        if (networkErrorDialog != null && networkErrorDialog.isShowing()) {
            networkErrorDialog.dismiss();
        }
    }

    public final boolean isScanning() {
        // True while a lookup started by onCodeScanned is still subscribed, not while the camera
        // itself runs.
        return scanDisposable != null && !scanDisposable.isDisposed();
    }

    public final void onBackClicked(View v) {
        handleBack();
    }

    public void handleBack() {
        // Back during a lookup cancels it and returns to scanning instead of leaving; otherwise
        // the exclusive-mode state is cleared and the launcher replaces this activity.
        if (isScanning()) {
            scanDisposable.dispose();
            startScanner();
        } else if (ConditionalGuards.isActivityAlive(getActivity())) {
            ExclusiveModeUnit.clearState();
            Intent intent = new Intent(getActivity(), LauncherActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
    }

    /** The host activity's notice (BaseFragmentActivity.notifyFragment); it changes nothing here. */
    public void onActivityNotify() {
    }

    // Switches to the hint page.
    public final void showHint() {
        hintView.setVisibility(View.VISIBLE);
        searchingView.setVisibility(View.GONE);
    }

    // Switches to the searching page.
    public final void showSearching() {
        hintView.setVisibility(View.GONE);
        searchingView.setVisibility(View.VISIBLE);
        loadingCircle.start();
    }

    /**
     * Unlike startScanner, this skips the activity and consent checks and reuses the listener and
     * decoder already set.
     */
    public final void showHintAndStartScanner() {
        showHint();
        try {
            scannerView.startScanning();
        } catch (Throwable e) {
            Log.errorWithThrowable(TAG, "showHintAndStartScanner start scanner error", e);
            scannerListener.onScannerError(e);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // hostListener stays null if the activity is not an ActivityHost.
        if (getActivity() instanceof ActivityHost) {
            hostListener = (ActivityHost) getActivity();
        }
        bindViews();
        // Wraps stopScanner in an ExitAction that onDestroy releases.
        replaceTask(this::stopScanner);
    }

    @Override
    public void onPause() {
        // The camera is stopped before the superclass pause runs.
        stopScanner();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dialogs left over from before the pause are closed, and scanning restarts unless a
        // lookup is still in flight.
        dismissDialogs();
        if (!isScanning()) {
            startScanner();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the camera as the view goes away; stopScanner does nothing if scannerView was
        // never bound.
        stopScanner();
    }

    @Override
    public void onDestroy() {
        releaseTask();
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept for bindViews, which runs later in onActivityCreated.
        rootView = inflater.inflate(R.layout.fragment_barcode_cam, container, false);
        return rootView;
    }
}
