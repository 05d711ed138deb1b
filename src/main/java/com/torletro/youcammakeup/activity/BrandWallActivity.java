/*
 * Runs a web shop screen that also hosts a draggable camera panel and answers incoming intents and
 * deep links. A new intent is stored with setIntent, then classified into an IntentUnit; the unit
 * acts once right away and once more on the next onResume, after which it is dropped. Deep links
 * are checked against four accepted schemes and then sent by host to other activities, to back
 * handling, to post or live opening, or simply accepted. Lifecycle callbacks are forwarded to a
 * shared Support object, and camera panel transitions switch the launcher view's touch reference
 * and the live notification's visibility.
 */
package com.torletro.youcammakeup.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.app.JobIntentService;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.activity.BaseWebShopActivity;
import com.torletro.beautycircle.service.notification.OnGoingLiveNotificationService;
import com.torletro.beautycircle.view.LauncherCameraView;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.unit.ActivityUnit;
import com.torletro.youcammakeup.unit.BusyIndicatorHandle;
import callbacks.ActivityCallbacks;
import com.torletro.youcammakeup.widgetpool.panel.pip.CameraPanelListener;
import com.torletro.youcammakeup.widgetpool.panel.pip.CameraPanelUIControl;
import com.renvivel.utility.DeepLinkParser;
import com.pf.common.AppContext;
import com.pf.common.utility.ConnectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.StringUtils;
import com.pf.common.utility.AccessChecker;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class BrandWallActivity extends BaseWebShopActivity implements ActivityCallbacks, CameraPanelUIControl.CameraPanelTransition.TransitionListener, CameraPanelListener {

    /**
     * Receives the create, start, stop, pause, dismiss and release calls forwarded from this
     * activity's lifecycle, and supplies the busy unit and the back throttler.
     */
    private final BaseFragmentActivity.Support support = new BaseFragmentActivity.Support(this);

    /**
     * Strategy that holds what to do for one received intent, with one action on arrival and one
     * on the following resume. It keeps only a weak reference to the activity.
     */
    private abstract static class IntentUnit {
        protected final WeakReference<BrandWallActivity> activityRef;

        /**
         * Chooses by extras: with no "TabPage" extra, a "RedirectUrl" extra gives a redirect unit,
         * else a data Uri gives a deep link unit. Any intent with "TabPage", or with neither
         * value, gets the default unit that only logs. For example, an intent carrying only a data
         * Uri yields DeepLinkIntentUnit.
         */
        static IntentUnit create(BrandWallActivity activity, Intent intent) {
            if (intent.getSerializableExtra("TabPage") == null) {
                if (intent.getStringExtra("RedirectUrl") != null) {
                    return new RedirectIntentUnit(activity);
                } else if (intent.getData() != null) {
                    return new DeepLinkIntentUnit(activity);
                }
            }
            return new DefaultIntentUnit(activity);
        }

        IntentUnit(BrandWallActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public abstract void actionOnNewIntent();

        public abstract void actionOnResume();
    }

    private static class DefaultIntentUnit extends IntentUnit {

        DefaultIntentUnit(BrandWallActivity activity) {
            super(activity);
        }

        @Override
        public void actionOnNewIntent() {
            Log.d("BrandWallActivity", " [DefaultIntentUnit] actionOnNewIntent");
        }

        @Override
        public void actionOnResume() {
            Log.d("BrandWallActivity", " [DefaultIntentUnit] actionOnResume");
        }
    }

    private static class RedirectIntentUnit extends IntentUnit {
        private final String redirectUrl;

        RedirectIntentUnit(BrandWallActivity activity) {
            super(activity);
            // Reads the activity's current intent, so the caller must already have called
            // setIntent with the new intent before creating this unit.
            this.redirectUrl = activity.getIntent().getStringExtra("RedirectUrl");
        }

        @Override
        public void actionOnNewIntent() {
            Log.d("BrandWallActivity", " [RedirectIntentUnit] actionOnNewIntent");
            final BrandWallActivity activity = this.activityRef.get();
        }

        @Override
        public void actionOnResume() {
            Log.d("BrandWallActivity", " [RedirectIntentUnit] actionOnResume");
            final BrandWallActivity activity = this.activityRef.get();
            // The redirect is loaded only on resume, and only when the access check on the
            // activity passes.
            if (AccessChecker.check(activity).pass()) {
                activity.handleRedirect(this.redirectUrl, null);
            }
        }
    }

    private static class DeepLinkIntentUnit extends IntentUnit {
        private final Uri dataUri;

        DeepLinkIntentUnit(BrandWallActivity activity) {
            super(activity);
            // Captures the data Uri from the activity's current intent at creation, which is why
            // onNewIntent sets the intent first.
            this.dataUri = activity.getIntent().getData();
        }

        @Override
        public void actionOnNewIntent() {
            Log.d("BrandWallActivity", " [DeeplinkIntentUnit] actionOnNewIntent");
            final BrandWallActivity activity = this.activityRef.get();
            if (activity != null) {
                // The deep link is handled as soon as the intent arrives; the resume step only
                // logs.
                activity.handleDeepLink(this.dataUri);
            }
        }

        @Override
        public void actionOnResume() {
            Log.d("BrandWallActivity", " [DeeplinkIntentUnit] actionOnResume");
        }
    }

    private CameraPanelUIControl cameraPanelControl;
    private BusyIndicatorHandle busyIndicatorHandle;

    private LauncherCameraView launcherCameraView;
    private View liveNotificationView;

    /**
     * Pending unit from the latest onNewIntent, cleared after its resume action runs.
     */
    private IntentUnit intentUnit;

    /**
     * Returning true from onDown keeps the detector receiving the rest of each gesture; single
     * taps are consumed without any other action.
     */
    private final GestureDetector gestureDetector = new GestureDetector(AppContext.getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }
    });

    @Override
    public BaseFragmentActivity.Support getSupport() {
        return support;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The support object is prepared before the base class's onCreate runs.
        this.support.onCreateSupport(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (intent != null) {
            String redirectUrl = intent.getStringExtra("RedirectUrl");
            String sourceType = intent.getStringExtra("SourceType");
            // A null or empty RedirectUrl makes handleRedirect do nothing, so intents without that
            // extra are ignored here.
            this.handleRedirect(redirectUrl, sourceType);
        }
    }

    private void handleRedirect(String redirectUrl, String sourceType) {
        // Three outcomes: empty URL does nothing, no connection shows the network error, otherwise
        // the busy state is set before loading starts.
        if (!TextUtils.isEmpty(redirectUrl)) {
            if (ConnectionUtils.isConnected()) {
                this.support.getUnit().setBusy(true);
                loadRedirectUrl(redirectUrl, sourceType);
            } else {
                showNetworkError(true);
            }
        }
    }

    @Override
    protected void onPause() {
        this.support.onPaused();
        super.onPause();
        this.getCameraPanelControl().pauseCamera();
    }

    @Override
    public void onDismiss(String tag) {
        // An open busy indicator is closed and cleared on dismiss; only when none is open does the
        // dismiss go to the support object.
        if (this.busyIndicatorHandle != null) {
            this.busyIndicatorHandle.close();
            this.busyIndicatorHandle = null;
        } else {
            this.support.onDismiss();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Once state is restored, the camera panel transition is applied at once, without
        // animation.
        this.getCameraPanelControl()
                .beginTransition()
                .animate(false)
                .execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each pending unit gets its resume action once; clearing it stops later resumes from
        // repeating a redirect.
        if (this.intentUnit != null) {
            this.intentUnit.actionOnResume();
            this.intentUnit = null;
        }
    }

    @Override
    protected void onDestroy() {
        this.support.release();
        super.onDestroy();
    }

    @Override
    public boolean handleBack() {
        // If the throttler does not grant a permit within its 400 millisecond window, back
        // handling falls to the base class; otherwise the support object decides whether back is
        // blocked.
        if (!this.support.getThrottler().tryAcquire(400, TimeUnit.MILLISECONDS, null)) {
            return super.handleBack();
        }

        return support.tryBlockBack();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Must come before IntentUnit.create, because the redirect and deep link units read
        // getIntent() in their constructors.
        setIntent(intent);
        Intents.prepareIntent(intent);
        this.intentUnit = IntentUnit.create(this, intent);
        this.intentUnit.actionOnNewIntent();
    }

    @Override
    public boolean isPanelDeepLink(Uri uri) {
        return CameraPanelUIControl.isLookUri(uri);
    }

    @Override
    public boolean handleDeepLink(Uri uri) {
        Log.d("BrandWallActivity", " handleDeepLink:" + uri);
        String scheme = uri.getScheme();
        // Only the app scheme, the two string-resource beauty circle schemes and the literal
        // "ycsbc" are accepted; any other scheme returns false so the caller can handle it.
        if (!StringUtils.isEqual(Globals.getInstance().getString(R.string.appscheme), scheme)
                && !StringUtils.isEqual(Globals.getInstance().getString(R.string.bc_scheme), scheme)
                && !StringUtils.isEqual("ycsbc", scheme)
                && !StringUtils.isEqual(Globals.getInstance().getString(R.string.bc_scheme_ybc), scheme)) {
            return false;
        }
        DeepLinkParser.DeepLinkData deepLinkData = DeepLinkParser.parse(uri);
        // App-scheme links always go to the local DeepLinkActivity. The back target finish flag is
        // added only for the makeupcam and try-looks hosts, or the action host whose path is
        // try-looks or try-sku.
        if (StringUtils.isEqual(Globals.getInstance().getString(R.string.appscheme), scheme)) {
            Intent intent = new Intent().setClass(this, DeepLinkActivity.class).setData(uri);
            if (!TextUtils.isEmpty(deepLinkData.host) && (deepLinkData.host.equals(getString(R.string.host_makeupcam))
                    || deepLinkData.host.equals(getString(R.string.host_trymakeupcamlooks)) ||
                    (deepLinkData.host.equals(getString(R.string.action)) && !TextUtils.isEmpty(deepLinkData.path) && (deepLinkData.path.equals(getString(R.string.a_trymakeupcamlooks)) || deepLinkData.path.equals(getString(R.string.a_trysku)))))) {
                intent.putExtra(getResources().getString(R.string.BACK_TARGET_FINISH), true);
            }
            startActivity(intent);
            return true;
        }

        // For the other accepted schemes, these hosts are accepted without any action here.
        if (deepLinkData.host.equals(getString(R.string.action)) || deepLinkData.host.equals(getString(R.string.host_makeupcam)) || deepLinkData.host.equals(getString(R.string.host_trymakeupcamlooks)) || deepLinkData.host.equals(Globals.getInstance().getString(R.string.bc_host_layout))) {
            return true;
        } else if (deepLinkData.host.equals(Globals.getInstance().getString(R.string.bc_host_action_back))) {
            handleBack();
        } else if (deepLinkData.host.equals(Globals.getInstance().getString(R.string.bc_host_post))) {
            openPost(deepLinkData.id, "");
        } else if (deepLinkData.host.equals(getString(R.string.host_redirect))) {
            Intent i = new Intent();
            Class classObj = DeepLinkActivity.class;
            // Redirect links use the beauty circle DeepLinkActivity for the bc and ybc schemes;
            // for "ycsbc" the local DeepLinkActivity is kept.
            if ((StringUtils.isEqual(Globals.getInstance().getString(R.string.bc_scheme), scheme)) || StringUtils.isEqual(Globals.getInstance().getString(R.string.bc_scheme_ybc), scheme)) {
                classObj = com.torletro.beautycircle.controller.activity.DeepLinkActivity.class;
            }
            i.setClass(this, classObj).setData(uri);
            startActivity(i);
        } else if (deepLinkData.host.equals(getString(R.string.bc_host_live))) {
            String sourceType = uri.getQueryParameter("SourceType");
            if (TextUtils.isEmpty(sourceType)) {
                // A live link without a SourceType query parameter is opened with "DeepLink" as
                // its source type.
                sourceType = "DeepLink";
            }
            Intents.openLive(this, deepLinkData.id, sourceType);
        } else if (deepLinkData.host.equals(getString(R.string.bc_host_profile))) {
            Intent i = new Intent();
            i.setClass(this, com.torletro.beautycircle.controller.activity.DeepLinkActivity.class).setData(uri);
            startActivity(i);
        }
        // Hosts that match no branch are still reported as handled.
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.support.onStarted();
    }

    @Override
    protected void onStop() {
        this.support.onStopped();
        super.onStop();
    }

    @Override
    protected void initViews() {
        super.initViews();

        final View focusArea = findViewById(R.id.product_info_container);
        final View itemFocusAreaFullScreenCamera = findViewById(R.id.item_focus_area_full_screen_camera);
        this.launcherCameraView = findViewById(R.id.pip_camera_reference_view);
        // The launcher camera view is tied to the full-screen focus area, the panel's draggable
        // view and the product info container; getCameraPanelControl creates the panel here if
        // initCameraPanel has not yet done so.
        this.launcherCameraView.setup(itemFocusAreaFullScreenCamera, this.getCameraPanelControl().getDraggablePanel(), focusArea);

        this.liveNotificationView = this.launcherCameraView.findViewById(R.id.ycs_live_notification);
    }

    @Override
    protected void initCameraPanel() {
        super.initCameraPanel();
        this.createCameraPanelControl();
    }

    /**
     * Each call builds a new control and registers this activity as its listener, replacing any
     * earlier one.
     */
    private CameraPanelUIControl createCameraPanelControl() {
        this.cameraPanelControl = new CameraPanelUIControl(this, this.gestureDetector);
        this.cameraPanelControl.setListener(this);
        return this.cameraPanelControl;
    }

    public CameraPanelUIControl getCameraPanelControl() {
        // Lazy creation means callers such as onPause and initViews never receive null, whichever
        // runs first.
        return this.cameraPanelControl != null ? cameraPanelControl : createCameraPanelControl();
    }

    @Override
    public void onTransition(boolean inPip) {
        if (inPip) {
            // In picture-in-picture mode touches are measured against the dragged panel view; in
            // full screen, against the full-screen focus area.
            View reference = getCameraPanelControl().getDraggablePanel().getDraggedView();
            this.launcherCameraView.setTouchReferenceView(reference);

            getPageController().onEnterPip();
        } else {
            View reference = findViewById(R.id.item_focus_area_full_screen_camera);
            this.launcherCameraView.setTouchReferenceView(reference);

            // Leaving picture-in-picture queues work for the ongoing live notification service
            // under job id 1002 before the page is refreshed.
            JobIntentService.enqueueWork(
                    getApplicationContext(),
                    OnGoingLiveNotificationService.class,
                    1002,
                    OnGoingLiveNotificationService.createIntent(AppContext.getContext(), 0));
            onLeavePip();
            refreshPage();
        }

        // findViewById can return null when the layout lacks this view, hence the check; the
        // notification is hidden while in picture-in-picture and shown otherwise.
        if (null != this.liveNotificationView) {
            this.liveNotificationView.setVisibility(inPip ? View.GONE : View.VISIBLE);
        }
    }
}
