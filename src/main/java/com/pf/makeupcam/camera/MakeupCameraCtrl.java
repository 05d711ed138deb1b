/*
 * Wires the live makeup camera: it builds a LiveMakeupCtrl, which supplies the ApplyEffectCtrl,
 * and a single-thread executor also exposed as an RxJava Scheduler, beside a static Handler-backed
 * executor. Effect appliers submitted here run on the camera view's event queue and complete a
 * ListenableFuture with the applier itself. It also exposes thin wrappers over the live
 * controller's skin settings and over LiveSettingCtrl's active modes, which callers read, trim
 * with a builder and write back.
 */
package com.pf.makeupcam.camera;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.GPUImage;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.pfcamera.PfCameraFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import threading.ExecutorBase;
import threading.NamedThreadFactory;
import threading.ThreadPool;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import util.LookPair;
import io.reactivex.schedulers.Schedulers;

public class MakeupCameraCtrl implements BasePanel
{
    public final ExecutorService executorService;
    public final Scheduler listeningService;
    public final ApplyEffectCtrl applyCtrl;
    public final LiveMakeupCtrl liveCtrl;
    public final GPUImageCameraView cameraView;
    /**
     * Shared by all instances: each command is posted to the Handler of one named executor thread,
     * in submission order.
     */
    public static final Executor cameraExecutor = new Executor()
    {
        public final ExecutorBase.HandlerExecutor executor = ExecutorBase.create("CameraOperationExecutor");

        @Override
        public void execute(@NonNull Runnable command)
        {
            executor.getHandler().post(command);
        }
    };

    public MakeupCameraCtrl(GPUImageCameraView cameraView, CLMakeupLiveFilter filter,
            GPUImage.ScaleType defaultScaleType, FragmentManager fragmentManager)
    {
        this.cameraView = cameraView;
        this.liveCtrl = new LiveMakeupCtrl(this, filter, defaultScaleType, true, fragmentManager);
        this.applyCtrl = liveCtrl.getApplyEffectCtrl();
        // One thread over an unbounded queue runs tasks one at a time in order, and DiscardPolicy
        // drops rejected tasks without error.
        executorService = new ThreadPool(1, 1, 0L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), NamedThreadFactory.named("MakeupCam"),
                new ThreadPoolExecutor.DiscardPolicy(), fragmentManager);
        // Rx work scheduled here lands on that same single thread.
        listeningService = Schedulers.from(executorService);
    }

    public MakeupCameraCtrl(GPUImageCameraView cameraView, CLMakeupLiveFilter filter,
            GPUImage.ScaleType defaultScaleType, PfCameraFactory.CameraLibrary library, FragmentManager fragmentManager)
    {
        this.cameraView = cameraView;
        this.liveCtrl = new LiveMakeupCtrl(this, filter, defaultScaleType, library, true, fragmentManager);
        this.applyCtrl = liveCtrl.getApplyEffectCtrl();
        executorService = new ThreadPool(1, 1, 0L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), NamedThreadFactory.named("MakeupCam"),
                new ThreadPoolExecutor.DiscardPolicy(), fragmentManager);
        listeningService = Schedulers.from(executorService);
    }

    @Override
    public GPUImageCameraView getCameraView()
    {
        return cameraView;
    }

    public ListenableFuture<ApplyEffectCtrl.Applier> submit(@NonNull ApplyEffectCtrl.Applier task)
    {
        return submit(null, task);
    }

    public ListenableFuture<ApplyEffectCtrl.Applier> submit(@Nullable Class<?> resultType,
            @NonNull ApplyEffectCtrl.Applier task)
    {
        // The future completes after apply returns, with the applier as its value; an exception
        // from apply fails the future instead.
        final ListenableFutureTask<ApplyEffectCtrl.Applier> result = ListenableFutureTask.create(createTask(task));
        // This runs on the camera view's event queue, not on executorService.
        runOnCameraThread(result);
        return result;
    }

    public ApplyEffectCtrl getApplyCtrl()
    {
        return applyCtrl;
    }

    public LiveMakeupCtrl getLiveCtrl()
    {
        return liveCtrl;
    }

    /**
     * The preview's per-frame smoothing bounds (minimum, maximum intensity), which CameraCtrl hands
     * to LiveSettingCtrl. The live engine here reports none (renderer stand-in): no event comes.
     */
    public Observable<LookPair<Float, Float>> getFrameEvents()
    {
        // Subscribers get onComplete at once, with no items.
        return Observable.empty();
    }

    /** The live preview's skin settings (RetouchHelper.resetRetouch puts them back to the defaults). */
    public EffectSettings getEffectSettings()
    {
        // A new wrapper is made on each call; it holds no state of its own and forwards straight
        // to liveCtrl.
        return new EffectSettings(liveCtrl);
    }

    /** The skin smoothing level and the beautify filter switch of the live preview. */
    public static final class EffectSettings
    {
        private final LiveMakeupCtrl liveCtrl;

        EffectSettings(LiveMakeupCtrl liveCtrl)
        {
            this.liveCtrl = liveCtrl;
        }

        public void setSkinSmoothValue(int value)
        {
            liveCtrl.setSkinSmoothLevel(value);
        }

        public void setSettingFilter(boolean enabled)
        {
            liveCtrl.setBeautyEnabled(enabled);
        }
    }

    public ExecutorService getExecutor()
    {
        return executorService;
    }

    public Scheduler getListeningService()
    {
        return listeningService;
    }

    public Callable<ApplyEffectCtrl.Applier> createTask(@NonNull final ApplyEffectCtrl.Applier task) {
        return new Callable<ApplyEffectCtrl.Applier>() {
            @Override
            public ApplyEffectCtrl.Applier call()
            {
                task.apply();
                return task;
            }
        };
    }

    public void runOnCameraThread(Runnable runnable)
    {
        cameraView.queueEvent(runnable);
    }

    /** The live camera's makeup settings: the modes the live settings have active now. */
    public MakeupSettings.Builder getMakeupSettings()
    {
        // The builder copies the active set, so trimming it changes nothing until
        // setMakeupSettings is called.
        return new MakeupSettings.Builder(LiveSettingCtrl.getCurrent().getActiveModes());
    }

    /** The live settings keep active only the modes the given settings hold. */
    public void setMakeupSettings(@NonNull MakeupSettings settings)
    {
        // This only deactivates: inactive modes named in settings stay inactive, and modes
        // activated after the builder was made are turned off if settings lacks them. Example:
        // active {BLUSH, SKIN_TONER} and a builder reset(SKIN_TONER) deactivate SKIN_TONER while
        // BLUSH stays. Iterating the copy from getActiveModes lets deactivate run during the loop.
        LiveSettingCtrl current = LiveSettingCtrl.getCurrent();
        for (com.pf.ymk.model.BeautyMode mode : current.getActiveModes()) {
            if (!settings.activeModes.contains(mode)) {
                current.deactivate(mode);
            }
        }
    }

    /** Which makeup modes the live camera applies. */
    public static final class MakeupSettings
    {
        public final java.util.Set<com.pf.ymk.model.BeautyMode> activeModes;

        MakeupSettings(java.util.Set<com.pf.ymk.model.BeautyMode> activeModes)
        {
            // The unmodifiable view wraps the set build passes in, which is the builder's own set,
            // so later reset calls on that builder show through.
            this.activeModes = java.util.Collections.unmodifiableSet(activeModes);
        }

        public static final class Builder
        {
            private final java.util.Set<com.pf.ymk.model.BeautyMode> activeModes;

            Builder(java.util.Set<com.pf.ymk.model.BeautyMode> activeModes)
            {
                this.activeModes = new java.util.HashSet<>(activeModes);
            }

            /** The mode is no longer applied (the skin-care scan turns the skin toner off). */
            public Builder reset(com.pf.ymk.model.BeautyMode mode)
            {
                activeModes.remove(mode);
                return this;
            }

            public MakeupSettings build()
            {
                return new MakeupSettings(activeModes);
            }
        }
    }
}
