package com.torletro.youcammakeup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;

import java.io.File;
import java.time.Duration;
import java.util.function.BiConsumer;

/**
 * Starts the app on Robolectric as a phone's launcher does, and prints each screen it shows (its class and its
 * visible views with their texts), up to the home screen. Where a first-run screen waits for the user, it taps
 * Skip or grants the asked permission, as a user does. The app's servers' stand-in runs beside it. Run by the
 * {@code start} profile (README); no test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The app's servers' stand-in (stubs/server) on this machine, with an empty data folder; the app's
        // test-environment setting points at it.
        System.out.println("Server: " + AppServer.startAndPointApp(new File(RuntimeEnvironment.getApplication().getCacheDir(), "server-data")).getAddress());
        // An arm64 phone with a back camera, a mounted shared storage and a data partition.
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA",
                RuntimeEnvironment.getApplication().getFilesDir().getParentFile());
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo entry = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Intent intent = launcher.setClassName(RuntimeEnvironment.getApplication(), entry.activityInfo.name);
        for (int screen = 0; screen < 8 && intent != null; screen++) {
            Activity activity = start(intent);
            print(activity);
            if (activity.getClass().getSimpleName().equals("LauncherActivity")) {
                return;
            }
            intent = null;
            for (int second = 0; second < 60 && intent == null; second++) {
                main.poll(1000);
                main.idleFor(Duration.ofSeconds(1));
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent != null && intent.getComponent() == null) {
                    // the permission dialog the screen asked for: the user grants it
                    grantAskedPermission(activity);
                    intent = null;
                } else if (intent == null && second % 5 == 4) {
                    tapSkip(activity);
                }
            }
        }
    }

    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void grantAskedPermission(Activity activity) {
        String asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions[0];
        System.out.println("  (grants " + asked + ")");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[] {asked}, new int[] {PackageManager.PERMISSION_GRANTED});
    }

    /** A screen that waits for the user: tap its Skip. */
    private static void tapSkip(Activity activity) {
        View skip = find(activity.getWindow().getDecorView(), "skip");
        if (skip != null) {
            System.out.println("  (taps " + name(skip) + ")");
            skip.performClick();
        }
    }

    private static View find(View root, String text) {
        View[] found = new View[1];
        walk(root, "", (view, indent) -> {
            if (found[0] == null && view instanceof TextView && (((TextView) view).getText().toString().trim().equalsIgnoreCase(text)
                    || view.getId() != View.NO_ID && name(view).toLowerCase().contains(text))) {
                found[0] = view;
            }
        });
        return found[0];
    }

    private static void print(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View root, String indent) {
        walk(root, indent, (view, depth) -> {
            String id = view.getId() == View.NO_ID ? "" : " #" + name(view);
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(depth + view.getClass().getSimpleName() + id + text);
        });
    }

    /** Visits each shown view, parents first, with an indent of two spaces a level. */
    private static void walk(View view, String indent, BiConsumer<View, String> visit) {
        if (!view.isShown()) {
            return;
        }
        visit.accept(view, indent);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                walk(((ViewGroup) view).getChildAt(i), indent + "  ", visit);
            }
        }
    }

    private static String name(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return Integer.toString(view.getId());
        }
    }
}
