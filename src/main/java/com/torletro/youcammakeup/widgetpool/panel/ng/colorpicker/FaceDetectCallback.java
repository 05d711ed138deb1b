/*
 * Bridges the face-list callback into an RxJava SingleEmitter: a detected list completes it with
 * success, and a cancel ends it with a CancellationException, so the PhotoChooser face-detection
 * chain can wait on the callback as a Single.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker;

import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.pf.common.utility.Log;

import java.util.List;
import java.util.concurrent.CancellationException;

import face.data.FaceData;
import io.reactivex.SingleEmitter;

public class FaceDetectCallback implements VenusHelper.FaceListCallback {

    public final PhotoChooser.FaceDetectTask faceDetectTask;
    public final SingleEmitter emitter;

    public FaceDetectCallback(PhotoChooser.FaceDetectTask faceDetectTask, SingleEmitter emitter) {
        this.faceDetectTask = faceDetectTask;
        this.emitter = emitter;
    }

    @Override
    public void onFacesDetected(List<FaceData> faceList) {
        // Only the list size is logged; the list itself goes on unchanged, even when empty, and
        // the caller decides whether it is usable.
        Log.debug("PhotoChooser", "detectFaceAndUpdateFaceInfo::faceList size=" + faceList.size());
        emitter.onSuccess(faceList);
    }

    @Override
    public void onCancel() {
        Log.error("PhotoChooser", "detectFaceAndUpdateFaceInfo::onCancel");
        emitter.onError(new CancellationException("detectFaceAndUpdateFaceInfo::onCancel"));
    }
}
