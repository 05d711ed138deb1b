/*
 * A shader filter that forwards drawing and lifecycle events to a swappable BeautyPipeline
 * delegate, and draws by itself when none is set. setDelegate destroys the previous delegate and
 * brings the new one up to the filter's current scale type, output size and regions.
 * setDelegateAsync posts that swap through a GlRunner. Regions live in a lock-guarded array that
 * setRegions reuses while the count stays the same, and a newly set delegate receives the current
 * regions.
 */
package app.video;

import android.graphics.RectF;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.clgpuimage.BeautyPipeline;
import com.torletro.clgpuimage.GPUImage;
import com.torletro.clgpuimage.Rotation;
import com.torletro.clgpuimage.ToggleShaderFilter;

import java.nio.FloatBuffer;

/*
 *  It cannot be activated/deactivated dynamically.
 */
public final class VideoFrameFilter extends ToggleShaderFilter {

    /**
     * Guards regions between setRegions and setDelegate, which may run on different threads.
     */
    public final Object lock = new Object();
    /**
     * Volatile, so a swap made on one thread is seen by onDraw and setRegions on another.
     */
    public volatile BeautyPipeline delegate;
    @GuardedBy("lock")
    public RectF[] regions;

    /**
     * Always reports enabled, so the filter cannot be switched off through the toggle.
     */
    @Override
    public boolean getEnabled() {
        return true;
    }

    /**
     * The old delegate is destroyed before replacement. The new one is initialised and given the
     * current scale type, output size, normal rotation, zero adjustment and stored regions, so it
     * draws consistently with this filter.
     */
    public final void setDelegate(final BeautyPipeline filter) {
        if (delegate != null) {
            delegate.destroy();
        }
        delegate = filter;
        if (delegate != null) {
            delegate.init();
            delegate.setScaleType(scaleType);
            delegate.onOutputSizeChanged(outputWidth, outputHeight);
            delegate.setOutputSize(outputWidth, outputHeight);
            delegate.setRotation(Rotation.NORMAL);
            delegate.setAdjustment(0, false);
            synchronized (lock) {
                delegate.setRegions(regions);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (delegate != null) {
            delegate.destroy();
        }
        super.onDestroy();
    }

    /**
     * The swap runs on whichever thread the runner uses; setDelegate itself does not change
     * threads.
     */
    public void setDelegateAsync(@NonNull GlRunner runner, @Nullable BeautyPipeline delegate) {
        runner.post(() -> setDelegate(delegate));
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Queued draw tasks run first, so their changes take effect in this frame.
        runPendingOnDrawTasks();
        if (delegate != null) {
            delegate.onDraw(textureId, cubeBuffer, textureBuffer);
        } else {
            super.onDraw(textureId, cubeBuffer, textureBuffer);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        if (delegate != null) {
            delegate.onInit();
        }
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        if (delegate != null) {
            delegate.onInitialized();
        }
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        if (delegate != null) {
            delegate.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void runOnDraw(Runnable runnable) {
        super.runOnDraw(runnable);
    }

    @Override
    public void setScaleType(final GPUImage.ScaleType scaleType) {
        super.setScaleType(scaleType);
        if (delegate != null) {
            delegate.setScaleType(scaleType);
        }
    }

    public void setRegions(RectF[] regions, int count) {
        // A local copy keeps the null check and the calls on one delegate even if another thread
        // swaps it meanwhile.
        BeautyPipeline delegate = this.delegate;
        // With no delegate set the call does nothing, and no regions are stored for a later
        // delegate.
        if (delegate != null) {
            synchronized (lock) {
                // A count of zero or less clears the stored regions and tells the delegate there
                // are none.
                if (count <= 0) {
                    this.regions = null;
                    delegate.setRegions(null);
                    return;
                }
                // The array is reallocated only when the count changes; for example, two calls
                // with count 3 allocate once and then overwrite values. The input must hold at
                // least count entries, and the values are copied, not the caller's objects.
                if (this.regions == null || this.regions.length != count) {
                    this.regions = new RectF[count];
                    for (int i = 0; i < count; i++) {
                        this.regions[i] = new RectF();
                    }
                }
                for (int i = 0; i < count; i++) {
                    this.regions[i].set(regions[i]);
                }
                delegate.setRegions(this.regions);
            }
        }
    }

    /**
     * Runs a posted task, for example on the GL thread, where setDelegateAsync performs the
     * delegate swap.
     */
    public interface GlRunner {
        void post(Runnable r);
    }
}
