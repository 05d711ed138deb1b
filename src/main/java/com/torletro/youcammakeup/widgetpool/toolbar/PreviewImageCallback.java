/*
 * Prepares the taller fragment from a beautifier render. The rendered buffer is copied into a
 * fresh ImageBufferWrapper, the original is released, and the copy is handed to the activity's
 * showTallerFragment. onComplete closes the busy session; a failed render is only logged, and no
 * fragment opens.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import com.torletro.youcammakeup.jniproxy.CImageBuffer;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.unit.BusySession;
import com.pf.common.utility.Log;

import futures.ActionFutureCallback;

public class PreviewImageCallback implements ActionFutureCallback<BeautifierTaskInfo>
{
    public final MakeupMenuBottomToolbar toolbar;
    public final BusySession session;

    public PreviewImageCallback(MakeupMenuBottomToolbar toolbar, BusySession session)
    {
        this.toolbar = toolbar;
        this.session = session;
    }

    @Override
    public void onComplete()
    {
        this.session.close();
    }

    @Override
    public void onSuccess(BeautifierTaskInfo result)
    {
        // A new wrapper receives the content, so the fragment gets its own buffer instead of the
        // render result.
        ImageBufferWrapper previewBuffer = new ImageBufferWrapper();
        final ImageBufferWrapper fullEffectBuffer = result.getImageBuffer();
        {
            previewBuffer.initializeFrom(fullEffectBuffer);
            // Copy the buffer content
            CImageBuffer.copy(fullEffectBuffer.getImageBuffer(), previewBuffer.getImageBuffer());
            // The result's buffer is released only after the copy, and only the copy is passed on
            // to the fragment.
            fullEffectBuffer.release();
        }
        this.toolbar.getEditViewActivity().showTallerFragment(previewBuffer);
    }

    @Override
    public void onFailure(Throwable t)
    {
        Log.errorWithThrowable("MakeupMenuBottomToolbar", "[preparePreviewImageThenEnterPanel] prepare full effect image buffer failed", t);
    }
}
