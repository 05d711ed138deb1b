/*
 * Runs Android runtime permission requests for one activity and handles denial. A request is built
 * with PermissionRequestBuilder; createPermissionObservable then asks the system for whatever is
 * missing through a view-less ResultFragment, which is attached to the activity under a fixed tag
 * and relays the system's results back as Runnables. The outcome goes to a PermissionCallback,
 * which calls onGranted or, on denial, showDeniedDialog. That dialog asks again, opens the app's
 * settings page through the same fragment, or leaves the screen, and its result loops back into
 * the same callback.
 */
package app.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import app.context.PfCommon;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

/**
 * A runtime permission request bound to an activity: asks Android for the required and extra
 * permissions, reports whether all required ones were granted, and on denial shows the hint dialog
 * that can send the user to the app's system settings or leave the screen.
 */
public class PermissionRequest {

    /**
     * One fragment per activity is found by this tag, so all requests on the same activity share
     * it and its pending callbacks.
     */
    private static final String FRAGMENT_TAG = "app.permissions.PermissionRequest";
    /**
     * Used both for the permission request and for the settings activity; ResultFragment ignores
     * results that carry any other code.
     */
    private static final int REQUEST_CODE = 0x5051;

    public final Activity activity;
    public final List<String> permissions;
    public final List<String> extraPermissions;
    /**
     * Kept so that the dialog texts, flags and message provider are read from the builder each
     * time the dialog is shown, unlike the permission lists, which are copied.
     */
    private final PermissionRequestBuilder builder;

    private PermissionRequest(PermissionRequestBuilder builder) {
        this.builder = builder;
        this.activity = builder.activity;
        // The copies fix the lists, so permissions added to the builder after build() do not reach
        // this request.
        this.permissions = Collections.unmodifiableList(new ArrayList<>(builder.permissions));
        this.extraPermissions = Collections.unmodifiableList(new ArrayList<>(builder.extraPermissions));
    }

    /**
     * Nothing is checked or requested until build() is called and the result is subscribed to.
     */
    public static PermissionRequestBuilder newBuilder(@NonNull Activity activity) {
        return new PermissionRequestBuilder(activity);
    }

    /**
     * Asks for the required and extra permissions that are still missing; emits true when every
     * required permission is granted. Nothing is asked when they are all granted already.
     */
    public Single<Boolean> createPermissionObservable() {
        // The body runs on each subscription, so every subscriber re-checks the current grants and
        // may trigger a new system prompt.
        return Single.create(emitter -> {
            List<String> missing = new ArrayList<>();
            // Extras are asked for together with the required ones, but only the required list
            // decides the emitted value, so a denied extra still yields true.
            for (String permission : allPermissions()) {
                if (!hasPermissions(activity, permission)) {
                    missing.add(permission);
                }
            }
            // Below API 23 permissions are granted at install time, so nothing is asked; with no
            // required permissions hasAllPermissions sees an empty list and reports true.
            if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                emitter.onSuccess(hasAllPermissions(activity, permissions));
                return;
            }
            // The Single emits from the fragment's onRequestPermissionsResult; the grant results
            // array is not used and the grants are checked again instead.
            resultFragment(activity).request(missing.toArray(new String[0]),
                    () -> emitter.onSuccess(hasAllPermissions(activity, permissions)));
        });
    }

    /**
     * Opens the app's page in the system settings; completes with whether all required permissions
     * are granted once the user comes back.
     */
    public ListenableFuture<Boolean> requestFromSettings() {
        SettableFuture<Boolean> future = SettableFuture.create();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        // The settings result code is not looked at: any return from the settings screen completes
        // the future with a fresh check of the required permissions.
        resultFragment(activity).startForResult(intent,
                () -> future.set(hasAllPermissions(activity, permissions)));
        return future;
    }

    /**
     * Required permissions come first, then extras not already present; for example required
     * [CAMERA] and extras [CAMERA, RECORD_AUDIO] give [CAMERA, RECORD_AUDIO].
     */
    private List<String> allPermissions() {
        List<String> all = new ArrayList<>(permissions);
        for (String permission : extraPermissions) {
            if (!all.contains(permission)) {
                all.add(permission);
            }
        }
        return all;
    }

    private String hintMessage() {
        // A set provider wins over the fixed hint even if it returns null, and it is asked again
        // each time the dialog is built.
        return builder.messageProvider != null ? builder.messageProvider.getMessage() : builder.hintMessage;
    }

    /**
     * The hint dialog shown on denial. While the system can still ask (rationale) and a positive
     * text is set, its positive button asks again; otherwise it opens the settings. Without
     * alwaysShow it is only shown when the system will no longer ask.
     */
    void showDeniedDialog(final PermissionCallback callback) {
        // Nothing is shown and nothing is reported to the callback for a finishing activity.
        if (activity.isFinishing()) {
            return;
        }
        // Only missing required permissions count; this is false once the user has chosen not to
        // be asked again, which leaves the settings page as the only way.
        final boolean canAskAgain = shouldShowRationale(activity, permissions);
        // Without alwaysShow, a denial that the system can still ask about again just leaves the
        // screen.
        if (!builder.alwaysShow && canAskAgain) {
            leave();
            return;
        }
        // The dialog is not cancelable, so the user has to pick one of the two buttons.
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                .setMessage(hintMessage())
                .setCancelable(false)
                .setNegativeButton(builder.leaveText, (d, which) -> leave());
        // A null positiveText falls through to the settings button even when the system could
        // still ask.
        if (canAskAgain && builder.positiveText != null) {
            // The new result goes back into the same callback, so another denial reopens this
            // dialog.
            dialog.setPositiveButton(builder.positiveText,
                    (d, which) -> createPermissionObservable().subscribe(callback, callback::onError));
        } else {
            // When the user returns from settings, the future's result reaches the callback's
            // onSuccess, which routes it like a fresh result.
            dialog.setPositiveButton(builder.goToSettingsText,
                    (d, which) -> addCallback(requestFromSettings(), callback));
        }
        dialog.show();
    }

    private static void addCallback(ListenableFuture<Boolean> future, FutureCallback<Boolean> callback) {
        // Callbacks run on the main thread, where the dialog and activity calls made from the
        // callback belong.
        com.google.common.util.concurrent.Futures.addCallback(future, callback, ContextCompat.getMainExecutor(PfCommon.getContext()));
    }

    /** Leaves the screen after a denial: finish, go to the target class, or stay. */
    void leave() {
        // skipFinish keeps the activity open; it and finishActivity switch each other off, so the
        // last one set on the builder decides.
        if (builder.skipFinish) {
            return;
        }
        // The target screen is started only when finishActivity was not set; CLEAR_TOP brings an
        // existing instance in the task forward and clears the activities above it.
        if (builder.targetClass != null && !builder.finishActivity) {
            activity.startActivity(new Intent(activity, builder.targetClass).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        // Reached in both other cases, so the current activity finishes whether or not a target
        // was started.
        activity.finish();
    }

    /**
     * Stops at the first permission not granted; an empty argument list returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gives the same result as hasAllPermissions.
     */
    public static boolean hasPermissions(Context context, Collection<String> permissions) {
        return hasAllPermissions(context, permissions);
    }

    /**
     * An empty collection returns true.
     */
    public static boolean hasAllPermissions(Context context, Collection<String> permissions) {
        return hasPermissions(context, permissions.toArray(new String[0]));
    }

    /** True when the system would show a rationale for any of the missing permissions. */
    public static boolean shouldShowRationale(Activity activity, Collection<String> permissions) {
        for (String permission : permissions) {
            // Granted permissions are skipped, so only missing ones can make this true; an empty
            // collection returns false.
            if (!hasPermissions(activity, permission)
                    && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static String getStoragePermission() {
        // From API 33 image reading has its own permission; below it the external-storage write
        // permission is used.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE;
    }

    public static List<String> getStoragePermissions() {
        return Collections.singletonList(getStoragePermission());
    }

    public static String getVideoPermission() {
        return Manifest.permission.RECORD_AUDIO;
    }

    public static boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(PfCommon.getContext()).areNotificationsEnabled();
    }

    /**
     * Gives the same result as areNotificationsEnabled.
     */
    public static boolean isNotificationEnabled() {
        return areNotificationsEnabled();
    }

    private static ResultFragment resultFragment(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        // Reuses a fragment already attached under the tag, so pending callbacks survive across
        // calls on the same activity.
        ResultFragment fragment = (ResultFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            // Committed synchronously so the fragment is attached before request or startForResult
            // is called on it; allowing state loss lets this run after the activity has saved its
            // state.
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    /** A view-less fragment that receives the permission and settings results for the activity. */
    public static class ResultFragment extends android.app.Fragment {
        /**
         * At most one pending callback of each kind is held; a later request replaces one that has
         * not yet received its result.
         */
        private Runnable onPermissionsResult;
        private Runnable onSettingsResult;

        void request(String[] permissions, Runnable onResult) {
            onPermissionsResult = onResult;
            requestPermissions(permissions, REQUEST_CODE);
        }

        void startForResult(Intent intent, Runnable onResult) {
            onSettingsResult = onResult;
            startActivityForResult(intent, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode == REQUEST_CODE && onPermissionsResult != null) {
                // Cleared before running, so a repeated result does nothing and a new request
                // started inside the callback keeps its own Runnable.
                Runnable callback = onPermissionsResult;
                onPermissionsResult = null;
                callback.run();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_CODE && onSettingsResult != null) {
                // Same order as for permission results.
                Runnable callback = onSettingsResult;
                onSettingsResult = null;
                callback.run();
            }
        }
    }

    /** Supplies the dialog's message when the request is built, instead of a fixed hint. */
    public interface MessageProvider {
        String getMessage();
    }

    public static class PermissionRequestBuilder {
        private final Activity activity;
        /**
         * permissions() and extraPermissions() append, so repeated calls accumulate.
         */
        private final List<String> permissions = new ArrayList<>();
        private final List<String> extraPermissions = new ArrayList<>();
        private String hintMessage;
        private String goToSettingsText;
        private String leaveText;
        /**
         * When null, the dialog always offers the settings button.
         */
        private String positiveText;
        /**
         * When false, the dialog appears only once the system will no longer ask.
         */
        private boolean alwaysShow;
        private MessageProvider messageProvider;
        private boolean finishActivity;
        private boolean skipFinish;
        /**
         * Only used when finishActivity is not set.
         */
        private Class<? extends Activity> targetClass;

        PermissionRequestBuilder(@NonNull Activity activity) {
            this.activity = activity;
        }

        public PermissionRequestBuilder hintMessage(String hintMessage) {
            this.hintMessage = hintMessage;
            return this;
        }

        public PermissionRequestBuilder goToSettingsText(String text) {
            this.goToSettingsText = text;
            return this;
        }

        public PermissionRequestBuilder leaveText(String text) {
            this.leaveText = text;
            return this;
        }

        public PermissionRequestBuilder positiveText(String text) {
            this.positiveText = text;
            return this;
        }

        public PermissionRequestBuilder alwaysShow() {
            this.alwaysShow = true;
            return this;
        }

        public PermissionRequestBuilder permissions(Collection<String> permissions) {
            this.permissions.addAll(permissions);
            return this;
        }

        public PermissionRequestBuilder setPermissions(Collection<String> permissions) {
            return permissions(permissions);
        }

        public PermissionRequestBuilder extraPermissions(Collection<String> permissions) {
            this.extraPermissions.addAll(permissions);
            return this;
        }

        public PermissionRequestBuilder setExtraPermissions(Collection<String> permissions) {
            return extraPermissions(permissions);
        }

        public PermissionRequestBuilder messageProvider(MessageProvider provider) {
            this.messageProvider = provider;
            return this;
        }

        public PermissionRequestBuilder finishActivity() {
            this.finishActivity = true;
            this.skipFinish = false;
            return this;
        }

        public PermissionRequestBuilder skipFinish() {
            this.skipFinish = true;
            this.finishActivity = false;
            return this;
        }

        public PermissionRequestBuilder targetClass(Class<? extends Activity> targetClass) {
            this.targetClass = targetClass;
            return this;
        }

        /**
         * Can be called more than once; each request copies the current lists but shares this
         * builder's other settings.
         */
        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }

    /**
     * Receives the request's result: onGranted when every required permission is granted, else
     * requestAgain, which by default shows the request's hint dialog and feeds its outcome back here.
     */
    public abstract static class PermissionCallback implements Consumer<Boolean>, FutureCallback<Boolean> {
        /**
         * Used by the default requestAgain to show that request's dialog.
         */
        protected final PermissionRequest request;

        public PermissionCallback(PermissionRequest request) {
            this.request = request;
        }

        public abstract void onGranted();

        /**
         * Public and non-final, so a subclass can handle denial without the dialog.
         */
        public void requestAgain() {
            request.showDeniedDialog(this);
        }

        @Override
        public void accept(Boolean granted) {
            // A null value counts as a denial.
            if (Boolean.TRUE.equals(granted)) {
                onGranted();
            } else {
                requestAgain();
            }
        }

        @Override
        public void onSuccess(Boolean granted) {
            accept(granted);
        }

        @Override
        public void onFailure(@NonNull Throwable t) {
            // Failed futures and errors from the Single both end in onError.
            onError(t);
        }

        /**
         * Package-private, so subclasses outside this package cannot override it.
         */
        void onError(Throwable t) {
            com.pf.common.rx.ErrorHandler.DEFAULT.accept(t);
        }
    }

    /** A callback whose grant needs no handling by default; denial goes to the settings dialog. */
    public static class SettingsCallback extends PermissionCallback {
        public SettingsCallback(PermissionRequest request) {
            super(request);
        }

        @Override
        public void onGranted() {
        }
    }
}
