/*
 * Opens a face-switcher dialog over the pan-zoom viewer. The dialog is created at once but is only
 * filled and shown after the viewer's ready future succeeds. That callback runs on the main thread
 * and is gated by a condition on the activity. When no usable bitmap is passed in, the image comes
 * from the current session state's image buffer instead.
 */
package com.torletro.youcammakeup.utility;

import android.app.Activity;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLPanZoomView;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.widgetpool.dialogs.FaceSwitcherDialog;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;

import app.multilayer.ImageBufferCallback;

import futures.FutureUtils;
import futures.TaskCallback;

public final class FaceSwitcherUtils {
    @Nullable
    public static FaceSwitcherDialog showFaceSwitcher(final Activity activity, @Nullable final Bitmap bitmap, final FaceSwitcherDialog.DismissListener listener) {
        final GLPanZoomView glPanZoomView = (GLPanZoomView) activity.findViewById(R.id.glPanZoomViewer);
        if (null != glPanZoomView && null != glPanZoomView.getInfo()) {
            final FaceSwitcherDialog dialog = new FaceSwitcherDialog(activity);

            FutureUtils.addCallback(glPanZoomView.getReadyFuture(),
                    ConditionalGuards.guardActionCallback(ConditionalGuards.activityCondition(activity),
                            new TaskCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean value) {
                                    // A recycled bitmap cannot be drawn, so it is treated like a
                                    // missing one and the session buffer is requested instead.
                                    if (null == bitmap || bitmap.isRecycled()) {
                                        StatusManager.getSharedInstance().getCurrentSession().getCurrentState().requestImageBuffer(new ImageBufferCallback<ImageBufferWrapper, Void, Void>() {
                                            @Override
                                            public void onDone(ImageBufferWrapper v) {
                                                // A wrapper without an image buffer counts as a
                                                // failure. Like onError and onCancel, this path logs
                                                // and dispatches a null image path instead of
                                                // setting an image.
                                                if (v != null && v.getImageBuffer() != null) {
                                                    dialog.setImage(v.getBitmap());
                                                } else {
                                                    Log.wtfWithThrowable("FaceSwitcherUtils", "openSwitcher", new Throwable("get Session Buffer null"));
                                                    StatusManager.getSharedInstance().dispatchNullImagePath();
                                                }
                                            }

                                            @Override
                                            public void onError(Void ex) {
                                                Log.wtfWithThrowable("FaceSwitcherUtils", "openSwitcher", new Throwable("get Session Buffer failed"));
                                                StatusManager.getSharedInstance().dispatchNullImagePath();
                                            }

                                            @Override
                                            public void onCancel(Void o) {
                                                Log.wtfWithThrowable("FaceSwitcherUtils", "openSwitcher", new Throwable("get Session Buffer cancelled"));
                                                StatusManager.getSharedInstance().dispatchNullImagePath();
                                            }
                                        });
                                    } else {
                                        dialog.setImage(bitmap);
                                    }
                                    // show() follows the buffer request without waiting for
                                    // onDone. If the buffer arrives later, its image is set on a
                                    // dialog that is already showing.
                                    dialog.setDismissListener(listener);
                                    dialog.show();
                                }
                            }),
                    CallingThread.MAIN);
            return dialog;
        }
        return null;
    }


}
