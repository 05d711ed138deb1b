package com.torletro.youcammakeup.camera;

import com.torletro.youcammakeup.debug.DebugUtils;
import com.torletro.youcammakeup.debug.MemoryDumper;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.MakeupCameraCtrl;
import com.pf.pfcamera.PfCamera;
import com.pf.pfcamera.PfCameraFactory;

import android.view.HapticFeedbackConstants;

import app.lanmelor.BipaConsentManager;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

/** Executes camera lifecycle commands on the dedicated MakeupCam executor. */
public final class CameraTaskRunner {
	public final Executor executor = MakeupCameraCtrl.cameraExecutor;
	/**
	 * Held weakly so queued tasks do not keep the controller alive; each task re-reads it and
	 * returns when it has been collected.
	 */
	public final Reference<CameraCtrl> ctrlRef;
	public final BipaConsentManager operationGate = new BipaConsentManager();

	public CameraTaskRunner(CameraCtrl cameraCtrl) {
		ctrlRef = new WeakReference<>(cameraCtrl);
	}

	/** Runs startCamera on the executor, then turns live makeup off through the handler. */
	public final void resetLiveMakeup(CameraCtrl cameraCtrl) {
		// Marked inactive on the calling thread before the restart is queued, so the flag is
		// already false while startCamera waits on the executor.
		cameraCtrl.setCameraActive(false);

		executor.execute(new Runnable() {
			private void disableLiveMakeup() {
				LiveMakeupCtrl.setLiveMakeupEnabled(false);
			}

			private void postDisable() {
				// The disable step is posted back to the controller's handler, so it runs after
				// startCamera has finished on the executor thread.
				cameraCtrl.handler.post(this::disableLiveMakeup);
			}

			@Override
			public void run() {
				cameraCtrl.startCamera();
				postDisable();
			}
		});
	}

	/** The facing switch CameraCtrl.requestCameraSwitch asks for: switchCamera runs on the camera executor. */
	public void onSwitchCamera() {
		pauseCamera();
	}

	public void pauseCamera() {
		final CameraCtrl cameraCtrl = this.ctrlRef.get();
		if (cameraCtrl == null) {
			return;
		}

		// Despite the method name, this queues switchCamera on the controller.
		executor.execute(cameraCtrl::switchCamera);
	}

	public static void startPreview(CameraCtrl cameraCtrl) {
		PfCamera camera = cameraCtrl.camera;
		if (camera == null) {
			return;
		}

		try {
			camera.startPreview();
		} catch (Throwable t) {
			Log.errorWithThrowable("CameraOperators", "Can't start camera preview.", t);
		}
	}

	public final void switchCamera() {
		CameraCtrl cameraCtrl = this.ctrlRef.get();
		if (cameraCtrl == null) {
			return;
		}

		PfCamera camera = cameraCtrl.camera;
		if (camera == null) {
			return;
		}

		try {
			camera.startPreview();
		} catch (Exception e) {
			Log.errorWithThrowable("CameraOperators", "Can't start camera preview after switch.", e);
			try {
				cameraCtrl.camera.release();
			} catch (Exception ignored1) {
				// ignore
			}
			cameraCtrl.camera = null;
		}
		// Runs whether or not the preview started, so the frame processor always gets a facing:
		// back when autoModeActive is set, front otherwise.
		cameraCtrl.getCameraController().getLiveCtrl().setCameraFacing(cameraCtrl.autoModeActive ? PfCameraFactory.CameraFacing.CAMERA_FACING_BACK : PfCameraFactory.CameraFacing.CAMERA_FACING_FRONT);
	}

	public void initCamera() {
		final CameraCtrl cameraCtrl = this.ctrlRef.get();
		if (cameraCtrl == null) {
			return;
		}

		executor.execute(cameraCtrl::reopenCamera);
	}

	public void resetIfSafe() {
		CameraCtrl cameraCtrl = this.ctrlRef.get();
		if (cameraCtrl == null) {
			return;
		}

		// The reset runs when no consent prompt is due, or when memory dumping or debug mode is
		// on.
		if (!operationGate.shouldShowConsent() || MemoryDumper.INSTANCE.isEnabled() || DebugUtils.Companion.isDebugEnabled()) {
			this.resetLiveMakeup(cameraCtrl);
		}
	}

	public void startPreviewAsync() {
		final CameraCtrl cameraCtrl = this.ctrlRef.get();
		if (cameraCtrl == null) {
			return;
		}

		executor.execute(() -> CameraTaskRunner.startPreview(cameraCtrl));
	}

	public void switchCameraAsync() {
		executor.execute(this::switchCamera);
	}

	public void restartPreview() {
		final CameraCtrl cameraCtrl = this.ctrlRef.get();
		if (cameraCtrl == null) {
			return;
		}
		executor.execute(cameraCtrl::reopenCamera);
	}

	/** CameraCtrl's detail dialog holds the live makeup while it shows (as onPause does). */
	public void pause() {
		LiveMakeupCtrl.setPaused(true);
	}

	/** The live makeup runs again when the detail dialog is dismissed. */
	public void resume() {
		LiveMakeupCtrl.setPaused(false);
	}

	/**
	 * The share dialog is dismissed: the live makeup runs again and the shot's hold ends (the buttons,
	 * the capture lock and the pause flag, as AfterImageSavedCallback.restoreCameraState releases them
	 * after an auto-save), so the shutter takes the next shot.
	 */
	public void restore() {
		LiveMakeupCtrl.setPaused(false);
		CameraCtrl ctrl = ctrlRef.get();
		if (ctrl != null) {
			ctrl.setCameraButtonsEnabled(true);
			LiveMakeupCtrl.setCaptureLock(false);
			ctrl.cameraPaused = false;
		}
	}

	/** The flash capture's feedback: a haptic tick on the preview (on the main thread). */
	public void vibrate() {
		final CameraCtrl ctrl = ctrlRef.get();
		if (ctrl != null) {
			ctrl.handler.post(() -> ctrl.cameraView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY));
		}
	}

	/** The grid capture's feedback: the shutter effect, as quickCapture shows it. */
	public void createSnapshot() {
		final CameraCtrl ctrl = ctrlRef.get();
		if (ctrl != null) {
			ctrl.handler.post(() -> CameraCtrl.getShutterEffect(ctrl).start());
		}
	}

	/**
	 * The camera's parameters are set: the controller's ready step (the barrier goes, the buttons answer
	 * again, and the capture lock that a facing switch takes is free).
	 */
	public void onCameraReady() {
		CameraCtrl ctrl = ctrlRef.get();
		if (ctrl != null) {
			ctrl.setCameraButtonsEnabled(true);
			LiveMakeupCtrl.setCaptureLock(false);
			ctrl.onCameraReady();
		}
	}
}
