/*
 * Holds one chosen background (info, bitmap and mask path) behind a single lock and uses it to
 * blend camera frames. Accessors read and write the fields under that lock. The worker-thread
 * methods copy what they need out of the lock first, so bitmap scaling and blending run without
 * holding it. blendMaskWithBitmap walks the info's stickers and makes each paired mask frame-sized
 * with centerCropBitmap or scaleBitmap. It scales the background to the same size and hands frame,
 * mask and background buffers to the native mask blend.
 */
package app.makeup.edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.annotation.CheckResult;
import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.torletro.clgpuimage.GPUImageBackgroundFilter;
import com.torletro.clgpuimage.util.TextureAlignmentUtil;
import com.torletro.youcammakeup.database.ymk.background.BackgroundInfo;
import com.torletro.youcammakeup.database.ymk.background.BackgroundItem2;
import com.torletro.youcammakeup.jniproxy.CImageBuffer;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.ImageUtils2;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.BackgroundConfig;

import java.util.Objects;

@Gsonlizable
public class BackgroundSetting {
    /**
     * Guards the three fields below. A copy made by the copy constructor gets its own lock, so two
     * instances never block each other.
     */
    private final Object lock = new Object();

    /**
     * Marked transient, so Gson leaves it out: after deserialization it is null until setBitmap is
     * called.
     */
    @GuardedBy("lock")
    public transient Bitmap bitmap;

    @GuardedBy("lock")
    @Nullable
    private BackgroundInfo backgroundInfo;

    @GuardedBy("lock")
    private String maskPath;

    public BackgroundSetting() {
    }

    /**
     * Takes the source's lock so all three fields come from one consistent moment; the info,
     * bitmap and path objects are shared, not duplicated.
     */
    public BackgroundSetting(@NonNull BackgroundSetting that) {
        synchronized (that.lock) {
            backgroundInfo = that.backgroundInfo;
            bitmap = that.bitmap;
            maskPath = that.maskPath;
        }
    }

    @NonNull
    public static GPUImageBackgroundFilter createFilter() {
        return new GPUImageBackgroundFilter(false, true);
    }

    /**
     * Crops the largest centred region with the target's aspect ratio and draws it into a new
     * ARGB_8888 bitmap of the target size. Example: 1000x500 into 400x400 gives a target ratio of
     * 1.0; the source ratio 2.0 is not smaller, so the crop is 500x500 at offset (250, 0). The
     * source is recycled, so the caller must not use it afterwards.
     */
    public static Bitmap centerCropBitmap(Bitmap srcBmp, int desWidth, int desHeight){
        float desRatio = (float)desWidth/(float)desHeight;
        int clippedWidth, clippedHeight;

        if ((float)srcBmp.getWidth() / (float)srcBmp.getHeight() < desRatio) {
            // Source is relatively taller: keep full width, crop height
            clippedWidth = srcBmp.getWidth();
            clippedHeight = Math.round(clippedWidth / desRatio);
        } else {
            // Source is relatively wider: keep full height, crop width
            clippedHeight = srcBmp.getHeight();
            clippedWidth = Math.round(clippedHeight * desRatio);
        }

        int offsetX = (srcBmp.getWidth() - clippedWidth)/2;
        int offsetY = (srcBmp.getHeight() - clippedHeight)/2;

        Bitmap clippedBitmap = Bitmap.createBitmap(desWidth, desHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(clippedBitmap);
        canvas.drawBitmap(srcBmp, new Rect(offsetX, offsetY, offsetX+clippedWidth, offsetY+clippedHeight), new Rect(0, 0, desWidth, desHeight), ImageUtils2.createPaint());

        srcBmp.recycle();

        return clippedBitmap;
    }

    /**
     * Stretches the whole source to the target size on each axis separately, so aspect ratio is
     * not kept: 200x100 into 400x400 scales x by 2 and y by 4. Unlike centerCropBitmap, this
     * leaves the source intact.
     */
    public static Bitmap scaleBitmap(Bitmap srcBmp, int desWidth, int desHeight){
        Bitmap scaledBitmap = Bitmap.createBitmap(desWidth, desHeight, Bitmap.Config.ARGB_8888);

        float scaleX = (float)desWidth/(float)srcBmp.getWidth();
        float scaleY = (float)desHeight/(float)srcBmp.getHeight();

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, 0, 0);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setDither(false);
        paint.setAntiAlias(false);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(srcBmp, 0, 0, paint);

        return scaledBitmap;
    }

    /**
     * @return null in case no valid info
     */
    @CheckResult
    @Nullable
    @WorkerThread
    public GPUImageBackgroundFilter createFilterIfReady() {
        final BackgroundInfo info;
        // Only the info is read, to decide whether a filter is made; the filter itself takes none
        // of this object's fields, so it is built outside the lock.
        synchronized (lock) {
            info = backgroundInfo;
        }
        if (info != null) {
            return createFilter();
        }
        return null;
    }


    @WorkerThread
    public void blendMask(CImageBuffer frameBuffer, CImageBuffer outputBuffer, int width, int height) {
        blendMaskWithBitmap(frameBuffer, outputBuffer, null, width, height);
    }

    @WorkerThread
    public void blendMaskWithBitmap(CImageBuffer frameBuffer, CImageBuffer outputBuffer, Bitmap bm, int width, int height) {
        final BackgroundInfo info;
        // The info and the fallback bitmap are taken in one locked step, so a concurrent clear
        // cannot leave one set and the other cleared for this pass.
        synchronized (lock) {
            info = backgroundInfo;
            if (bm == null) {
                bm = bitmap;
            }
        }

        if (info != null) {
            Log.debug("EffectPipelineSetting", "start mask blending");
            int stickCount = 0;
            for (BackgroundConfig.StickerItem sticker : info.getBackgroundStickers()) {
                // Stickers pair with frame providers by position: the n-th sticker uses the n-th
                // provider.
                BackgroundItem2 item = info.getBackgroundFrameProviders().get(stickCount);
                Bitmap maskBm = item.toBitmap();

                if (maskBm == null) {
                    Log.error("EffectPipelineSetting", "Cannot get background bitmap");
                    // The counter still advances on a skipped sticker, so the pairing stays
                    // aligned for the rest of the list.
                    stickCount++;
                    continue;
                }

                // crop mask bitmap if required
                if (TextureAlignmentUtil.AlignMode.fromName(sticker.alignMode) == TextureAlignmentUtil.AlignMode.ALIGN_CENTER) {
                    maskBm = centerCropBitmap(maskBm, width, height);
                } else {
                    maskBm = scaleBitmap(maskBm, width, height);
                }

                // Wrap mask into an image buffer
                CImageBuffer maskBuffer = new ImageBufferWrapper(maskBm).getImageBuffer();

                // Scale background to Frame
                bm = scaleBitmap(bm.copy(Bitmap.Config.ARGB_8888, false), width, height);

                // Masking operation
                Bitmap finalBm = bm;
                Log.debug("EffectPipelineSetting", "end mask blending: " + CImageBuffer.blendWithMask(frameBuffer, maskBuffer, new ImageBufferWrapper(finalBm).getImageBuffer(), true, outputBuffer));
                stickCount++;
            }
        }
    }

    /**
     * Resets all three fields in one locked step, so readers see either the old state or a fully
     * empty one.
     */
    public void clear() {
        synchronized (lock) {
            backgroundInfo = null;
            bitmap = null;
            maskPath = null;
        }
    }

    public BackgroundInfo getBackgroundInfo() {
        synchronized (lock) {
            return backgroundInfo;
        }
    }

    public boolean hasBackgroundInfo() {
        synchronized (lock) {
            return backgroundInfo != null;
        }
    }

    public void setBackgroundInfo(@NonNull BackgroundInfo backgroundInfo) {
        synchronized (lock) {
            // The check runs before the assignment, so a null argument throws and leaves the
            // previous info in place.
            Objects.requireNonNull(backgroundInfo);
            this.backgroundInfo = backgroundInfo;
        }
    }

    public void setBitmap(@NonNull Bitmap bitmap) {
        synchronized (lock) {
            Objects.requireNonNull(bitmap);
            this.bitmap = bitmap;
        }
    }

    public void setMaskPath(@NonNull String maskPath) {
        synchronized (lock) {
            Objects.requireNonNull(maskPath);
            this.maskPath = maskPath;
        }
    }
}
