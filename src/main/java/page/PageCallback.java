/*
 * Callback contract for page events, refresh and UUID change, plus ViewerState, a holder for
 * viewer session, zoom and pan views, develop settings, orientation and image geometry.
 */
package page;

import android.graphics.Matrix;

import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youperfect.kernelctrl.dataeditcenter.DevelopSetting;
import com.torletro.youperfect.kernelctrl.panzoomviewer.ImageViewer;
import com.pf.common.annotation.FieldsAreNullableByDefault;

import java.util.UUID;

@FieldsAreNullableByDefault
public interface PageCallback {

    /**
     * Called through PageReferenceHolder.notifyRefresh, which BasePageFragment.onDestroy runs for
     * the current page.
     */
    void onRefresh();

    /**
     * Receives the UUID passed to PageReferenceHolder.notifyUuidChanged.
     */
    void onUuidChanged(UUID uuid);

    class ViewerState {
        public long sessionId;
        public ImageViewer.ViewerConfig.Settings viewerSettings;
        public ImageViewer.ViewInfo maxZoomView;
        public ImageViewer.ViewInfo minZoomView;
        public ImageViewer.ViewInfo panView;
        public DevelopSetting developSetting;
        public UIImageOrientation orientation;
        public int width, height, stride, cropLeft, cropTop, rotation, pixelFormat, flags;
        public float scaleX, scaleY;
        public Matrix matrix;
    }

}
