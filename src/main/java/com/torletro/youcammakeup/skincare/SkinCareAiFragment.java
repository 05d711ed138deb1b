/*
 * Hosts the AI skin-care camera screen and ties a SkinCareAiCtrl to the fragment lifecycle.
 * onCreateView inflates the layout, and onActivityCreated resets shared image status, builds the
 * controller around the camera view and registers it for surface events. onResume may first launch
 * a one-time GPU benchmark; a non-OK result there navigates back. Back navigation goes through
 * backAction and navigateBack, which picks a back target from the activity's intent. onDestroy
 * unregisters and releases the controller.
 */
package com.torletro.youcammakeup.skincare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.activity.ExceptionHandlerActivity;
import com.torletro.youcammakeup.activity.GpuBenchmarkActivity;
import com.torletro.youcammakeup.activity.LauncherActivity;
import com.torletro.youcammakeup.activity.LibraryPickerActivity;
import com.torletro.youcammakeup.clflurry.BenchmarkResultEvent;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.unit.CameraRedirectPageUnit;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.GPUImageCameraView;

import app.preferences.AppSettings;

import app.multilayer.ActivityHost;
import app.multilayer.IntentLauncher;
import app.multilayer.LauncherNavigator;

import startup.StartupInitializer;

public class SkinCareAiFragment extends Fragment
{
    public View rootView;
    /**
     * Looked up from rootView in onActivityCreated; it needs onCreateView to have run first.
     */
    public GPUImageCameraView cameraView;
    /**
     * Null before onActivityCreated and after onDestroy; the isCtrlActive and check methods return
     * false in those gaps.
     */
    public SkinCareAiCtrl skinCareCtrl;
    public ExceptionHandlerActivity.ExitAction pendingTask;

    public SkinCareAiFragment()
    {
        // Built in the constructor so the final field can capture a call to navigateBack on this
        // instance.
        this.backAction = () -> navigateBack();
    }

    public final SkinCareAiCtrl.FinishCallback backAction;

    /**
     * Releases the image held under id -7, all status sessions, and clears the owners of ids -1
     * and -7.
     */
    public static void resetStatus()
    {
        ViewEngine.getInstance().releaseImage(-7L);
        StatusManager.getSharedInstance().releaseAllSessions();
        StatusManager.getSharedInstance().setImageIdWithOwner(-1L, null);
        StatusManager.getSharedInstance().setImageIdWithOwner(-7L, null);
    }

    /**
     * Returns true only when the benchmark screen was started with request code 999, which
     * onActivityResult handles; a benchmark that has already run gives false.
     */
    private boolean launchGpuBenchmark()
    {
        if (AppSettings.BenchmarkSettings.hasRunGpuBenchmark())
        {
            return false;
        }

        final Intent intent = new Intent(Globals.getInstance().getApplicationContext(), GpuBenchmarkActivity.class)
                .putExtra(
                        "TRIGGER_SOURCE",
                        GpuBenchmarkActivity.Source.CAMERA.ordinal());

        startActivityForResult(intent, 999);

        return true;
    }

    private void dispatchCtrlEvent()
    {
        if (skinCareCtrl != null)
        {
            skinCareCtrl.dispatchEvent();
        }
    }

    private static void reportBenchmarkResult()
    {
        // Sends the fps event once; marking it sent makes later calls skip it.
        if (AppSettings.BenchmarkSettings.hasRunGpuBenchmark() && AppSettings.BenchmarkSettings.shouldSendBenchmarkResultEvent())
        {
            BenchmarkResultEvent.newBuilder()
                    .setGpuFps(AppSettings.BenchmarkSettings.getGpuFps())
                    .setCpuFps(AppSettings.BenchmarkSettings.getCpuFps())
                    .send();
            AppSettings.BenchmarkSettings.markBenchmarkResultEventSent();
        }
    }

    @MainThread
    public final void dismissPendingTask()
    {
        if (pendingTask != null)
        {
            pendingTask.clear();
        }
    }

    @MainThread
    public final void setPendingTask(Runnable runnable)
    {
        // Any earlier pending task is cleared before it is replaced.
        dismissPendingTask();
        pendingTask = new ExceptionHandlerActivity.ExitAction(runnable);
    }

    /**
     * Tries targets in order: finish-only flag, an explicit back class, IntentLauncher's back
     * target, then the launcher. For example, an intent whose back class is LibraryPickerActivity
     * starts it in the "editView" state and finishes this activity.
     */
    public final void navigateBack()
    {
        dismissPendingTask();
        final Activity activity = getActivity();
        // Nothing happens once the activity is gone; the pending task is still cleared.
        if (!ConditionalGuards.isActivityAlive(activity)) {
            return;
        }

        final Intent intent = activity.getIntent();
        if (intent != null)
        {
            final boolean shouldFinishBackTarget =
                    intent.getBooleanExtra(getResources().getString(R.string.BACK_TARGET_FINISH), false);
            if (shouldFinishBackTarget)
            {
                activity.finish();
                return;
            }

            @SuppressWarnings("unchecked")
            final Class<? extends Activity> backClass =
                    (Class<? extends Activity>)intent.getSerializableExtra(getResources().getString(R.string.BACK_TARGET_CLASS));
            if (backClass != null) {
                final Intent backIntent = new Intent(activity, backClass);
                if (backClass.equals(LibraryPickerActivity.class)) {
                    final LibraryPickerActivity.State libState = new LibraryPickerActivity.State("editView");
                    backIntent.putExtra("LibraryPickerActivity_STATE", libState);
                }
                startActivity(backIntent);
                activity.finish();
                return;
            }

            if (IntentLauncher.finishAndStartBackTarget(activity))
            {
                return;
            }
        }

        // No back target handled: return to the launcher
        if (LauncherNavigator.hasLauncherIntent(activity))
        {
            startActivity(LauncherNavigator.getLauncherIntent(activity));
        }
        else
        {
            startActivity(new Intent(activity, LauncherActivity.class));
        }
        activity.finish();
    }

    public boolean isCtrlActive() {
        return skinCareCtrl != null && skinCareCtrl.isActive();
    }

    public boolean checkCtrlState(int state) {
        return skinCareCtrl != null && skinCareCtrl.checkState(state);
    }

    public boolean checkCtrlMode(int state) {
        return skinCareCtrl != null && skinCareCtrl.checkMode(state);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Status is reset before the controller is built, so it starts from cleared shared image
        // state.
        StartupInitializer.initialize();
        resetStatus();

        BeautifierManager.getInstance();

        setPendingTask(this::dispatchCtrlEvent);

        cameraView = (GPUImageCameraView)rootView.findViewById(R.id.cameraGLSurfaceView);

        skinCareCtrl = new SkinCareAiCtrl(
                getActivity(),
                (ActivityHost)getActivity(),
                rootView,
                cameraView,
                backAction);

        // The flag defaults to true when the intent does not carry it.
        final boolean isFirstCreate = getActivity().getIntent().getBooleanExtra("isFirstCreate", true);
        skinCareCtrl.setFirstCreate(isFirstCreate);

        skinCareCtrl.initViews();

        // Registered after initViews so surface events reach a controller whose views are set up.
        cameraView.getHolder().addCallback(skinCareCtrl);

        reportBenchmarkResult();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        Log.verbose("SkinCareAiFragment","onActivityResult"
                + " requestCode:" + requestCode
                + " resultCode:" + resultCode
                + " data:" + data);

        super.onActivityResult(requestCode,  resultCode, data);

        switch (requestCode)
        {
            case 999:
                // Leaving the benchmark without RESULT_OK navigates back through the same path as
                // the back action.
                if (resultCode != Activity.RESULT_OK) {
                    backAction.onFinish();
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.debug("SkinCareAiFragment", getClass().getName() + " Lifecycle: onCreateView");
        rootView = inflater.inflate(R.layout.fragment_skin_care_ai, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        Log.debug("SkinCareAiFragment", "Destroy");
        // The surface callback is removed before release so no surface event reaches a released
        // controller.
        cameraView.getHolder().removeCallback(skinCareCtrl);
        skinCareCtrl.release();
        skinCareCtrl = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.debug("SkinCareAiFragment", "Pause");
        skinCareCtrl.pause();
        Globals.getInstance().setCurrentPage("skinCareView");

        // The pending task is cleared only when the activity is finishing; an ordinary pause keeps
        // it.
        if (getActivity() != null && getActivity().isFinishing())
        {
            dismissPendingTask();
        }

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Log.debug("SkinCareAiFragment", "Resume");
        Globals.getInstance().setCurrentPage(null);

        // An unready controller skips capture and status updates for this resume.
        if (!skinCareCtrl.isReadyToResume())
        {
            return;
        }

        // When the benchmark screen is launched instead, capture is not started in this call.
        if (!launchGpuBenchmark())
        {
            skinCareCtrl.startCapture();
        }

        StatusManager.getSharedInstance().setImagePath("skinCareView");
        // Sessions are kept while the share page is showing and released otherwise.
        if(!CameraRedirectPageUnit.isSharePageShowing(getActivity())) {
            StatusManager.getSharedInstance().releaseAllSessions();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Log.debug("SkinCareAiFragment", "Start");
        // Relies on onActivityCreated having created the controller before onStart.
        skinCareCtrl.start();
    }

    @Override
    public void onStop()
    {
        Log.debug("SkinCareAiFragment", "Stop");
        skinCareCtrl.stop();
        super.onStop();
    }
}
