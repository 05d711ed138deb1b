/*
 * Builds the default original look and applies it to the current photo, with helpers for look
 * intensity and accessory placement. getDefaultOriginalLook chains the steps. First,
 * prepareOriginalLookAsync loads the look payload on the AsyncTask pool, downloads missing
 * components and merges the payload into a MakeupState in buildLookSettings. Then
 * prepareOriginalLook scales the state to intensity 80 and submits an apply-effect task to
 * Stylist. Last, applyLookInfo sets accessory transforms and stores the state in StatusManager.
 * Tracer scopes opened in one step are handed to a later step, which closes them.
 */
package com.torletro.youcammakeup.utility;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.debug.Tracer;
import com.torletro.youcammakeup.jniproxy.UILookParameters;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.widgetpool.accessorypreviewview.AccessoryDrawingCtrl;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.model.ResourceSuffix;

import futures.FutureConverter;
import futures.FutureChain;
import futures.FutureUtils;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import app.state.BeautifierCommitHelper;
import threading.ThreadChecks;

import java.util.List;

public final class LookApplyHelper {

    /**
     * Look category and tone.
     * The tone defaults to ResourceSuffix.getSuffix().
     */
    public static final class LookInfo {
        /**
         * Null when the builder never set a category, in which case isDaily is false.
         */
        @Nullable public final String category;
        @Nullable public final String tone;
           
        public LookInfo(final LookInfoBuilder builder) {
            category = builder.category;
            tone = builder.tone;
        }

        public static LookInfoBuilder builder() {
            return new LookInfoBuilder();
        }

        /**
         * Gives a null category and the tone from ResourceSuffix.getSuffix().
         */
        public static LookInfo defaultInstance() {
            return builder().build();
        }
        
        public static final class LookInfoBuilder {
            @Nullable public String category;
            /**
             * Evaluated as each builder is created, so build() with no further changes gives the
             * current suffix as the tone.
             */
            @Nullable public String tone = ResourceSuffix.getSuffix();

            public LookInfo build() {
                return new LookInfo(LookInfoBuilder.this);
            }

            public LookInfoBuilder setCategory(@Nullable final String category) {
                this.category = category;
                return this;
            }
        }

        public boolean isYellow() {
            // Ignores case; a null tone gives false, because equalsIgnoreCase(null) is false.
            return "Yellow".equalsIgnoreCase(tone);
        }

        public boolean isDaily() {
            return "Daily".equalsIgnoreCase(category);
        }
    }

    /**
     * Apply original look as default
     * @return BeautifierTaskInfo that represents the look is applied.
    */
    public static Single<BeautifierTaskInfo> getDefaultOriginalLook() {
        // The look name default_original_looks is loaded; once that future yields a MakeupState,
        // flatMap passes it to prepareOriginalLook, so the Single emits only after the apply task
        // has finished and applyLookInfo has run.
        return FutureConverter.toSingle(prepareOriginalLookAsync("default_original_looks"), CallingThread.MAIN)
                .flatMap(LookApplyHelper::prepareOriginalLook);
    }

    /**
     * Runs the hair dye mask detection.
     * @return a Single that resumes with true when the detection fails
    */
    public static Single<Boolean> applyDetectedLook(final MakeupState makeupState, final ConditionalGuards.Condition condition, final boolean hasDoubleEyes) {
        // A detection error is replaced by a Single of TRUE from resumeAfterDetectError, so
        // subscribers get true instead of an error; a successful detection emits whatever the
        // VenusHelper Single emits.
        return VenusHelper.getInstance()
                .deepDetectAndGetPeltaRelMaskSingle(condition, hasDoubleEyes)
                .onErrorResumeNext(e -> resumeAfterDetectError(e));
    }


    /**
     * Apply the look with specific intensity
     * @param intensity when changing the look
     * @return the makeup state with the given intensity
     */
    @NonNull
    public static MakeupState applyLookWithIntensity(final MakeupState makeupState, final int intensity) {
        // Reads the look's parameters, scales them by the intensity and builds a new state from
        // them. It then copies the input's base intensity, records the requested intensity and
        // marks the result disabled.
        final UILookParameters parameters = VenusHelper.getLookParameters(makeupState);
        final MakeupState intensityMakeupState = VenusHelper.applyLookParameters(makeupState, VenusHelper.getInstance().applyIntensity(parameters, intensity));
        intensityMakeupState.setBaseIntensity(makeupState.getBaseIntensity());
        intensityMakeupState.setIntensity(intensity);
        intensityMakeupState.setEnabled(false);
        return intensityMakeupState;
    }

    public static int getIntensityForLook(final LookInfo simpleLookInfo) {
        // Yellow tone is tested first, so it wins over a Daily category. Example: tone yellow with
        // category daily gives 40, Daily with any other tone gives 50, and anything else gives 80.
        if(simpleLookInfo.isYellow()) {
            return 40;
        } else if(simpleLookInfo.isDaily()) {
            return 50;
        } else {
            return 80;
        }
    }

    public static BeautifierTaskInfo applyLookInfo(final MakeupState makeupState, final BeautifierTaskInfo beautifierTaskInfo) {
        // Accessory transforms are written into the state before it is stored in StatusManager, so
        // the stored state already holds them; the task info passes through unchanged, which lets
        // this serve as a map step.
        applyAccessories(makeupState);
        Stylist.getInstance().onLookApplied();
        StatusManager.getInstance().setMakeupState(makeupState);
        return beautifierTaskInfo;
    }

    @NonNull
    public static SingleSource prepareOriginalLook(final MakeupState makeupState) {
        // 80 is the value getIntensityForLook gives a look that is neither Yellow nor Daily.
        final MakeupState originalMakeupState = applyLookWithIntensity(makeupState, 80);
        // The tag reuses default_original_looks, the look name that getDefaultOriginalLook loads.
        final BeautifierTaskInfo originalLook = BeautifierTaskInfo.builder()
            .withLook()
            .tag("default_original_looks")
            .withDefaults()
            .build();

        final Stylist.BeautifierTaskFactory.ApplyEffectTask task = new Stylist.BeautifierTaskFactory.ApplyEffectTask(originalMakeupState, originalLook);
        // When Stylist's future completes, applyLookInfo receives the 80-intensity state, not the
        // input state.
        return FutureConverter.toSingle(Stylist.getInstance().submit(task.build()), CallingThread.MAIN)
                .map(taskInfo -> applyLookInfo(originalMakeupState, taskInfo));
    }

    public static SingleSource resumeAfterDetectError(Throwable e) {
        Log.error("LookApplyHelper", "deepDetectAndGetPeltaRelMaskSingle error: $error, resume next.");
        // The chain continues with TRUE after the log line.
        return Single.just(Boolean.TRUE);
    }

    public static YMKPrimitiveData.Payload2 loadLook(String look, Tracer.TraceScope templateUtilsGetLookTrace) {
        final YMKPrimitiveData.Payload2 payload = PanelDataCenter.getLook(look);
        // The getLook trace ends as soon as the payload is read, before the download and build
        // steps begin.
        templateUtilsGetLookTrace.close();
        return payload;
    }

    public static ListenableFuture<YMKPrimitiveData.Payload2> checkAndDownloadMissing(YMKPrimitiveData.Payload2 payload2) {
        final Tracer.TraceScope checkLookAndDownloadMissingComponentTrace = Tracer.begin("LookApplyHelper", "DownloadMakeupHelper::checkLookAndDownloadMissingComponent");
        // when finish download missing component, register callback for trace
        ListenableFuture<YMKPrimitiveData.Payload2> downloadEffectsFuture = DownloadMakeupHelper.downloadEffectsAsync(payload2);
        // The callback closes the trace when the download future completes; the same future is
        // returned, so the chain waits for the download.
        FutureUtils.addCallback(downloadEffectsFuture, new LookApplyCallback(checkLookAndDownloadMissingComponentTrace));
        return downloadEffectsFuture;
    }

    public static MakeupState buildOriginalLook(Tracer.TraceScope prepareOriginalLookSettingAsyncTrace, YMKPrimitiveData.Payload2 yMKPayload) {
        final Tracer.TraceScope prepareOriginalLookSettingTrace = Tracer.begin("LookApplyHelper", "prepareOriginalLookSettingAsync::prepareOriginalLookSetting");

        final MakeupState look = buildLookSettings(yMKPayload);

        // Closes the inner scope first, then the outer one opened in prepareOriginalLookAsync,
        // which spans load, download and build.
        prepareOriginalLookSettingTrace.close();
        prepareOriginalLookSettingAsyncTrace.close();
        return look;
    }

    @NonNull
    public static ListenableFuture<MakeupState> prepareOriginalLookAsync(final String look) {

        // Both scopes open on the calling thread and are closed later on worker threads, by
        // loadLook and buildOriginalLook.
        final Tracer.TraceScope prepareOriginalLookSettingAsyncTrace = Tracer.begin("LookApplyHelper", "prepareOriginalLookSettingAsync");

        final Tracer.TraceScope templateUtilsGetLookTrace = Tracer.begin("LookApplyHelper", "TemplateUtils::getLook");

        final ListenableFutureTask<YMKPrimitiveData.Payload2> originalLook = ListenableFutureTask.create(() -> loadLook(look, templateUtilsGetLookTrace));
        // The payload load runs on the AsyncTask pool, not on the caller's thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(originalLook);

        // The final transform is given the AsyncTask pool explicitly, so buildLookSettings runs on
        // a worker thread as its @WorkerThread contract requires.
        return FutureChain
                .from(originalLook)
                .transformAsync(LookApplyHelper::checkAndDownloadMissing)
                .transform(yMKPayload -> buildOriginalLook(prepareOriginalLookSettingAsyncTrace, yMKPayload), AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @WorkerThread
    public static MakeupState buildLookSettings(YMKPrimitiveData.Payload2 yMKPayload) {
        // ThreadChecks enforces the @WorkerThread contract before any work starts.
        ThreadChecks.assertWorkerThread();
        final List<YMKPrimitiveData.Effect> look;
        final Tracer.TraceScope getEffectsOfLookTrace = Tracer.begin("LookApplyHelper", "PanelDataCenter::getEffectsOfLook");
        // The effect list only drives the flags below; the state itself comes from createFromLook.
        look = PanelDataCenter.getPreparedEffects(yMKPayload);
        getEffectsOfLookTrace.close();

        final long imageId = StatusManager.getInstance().getImageId();
        final ImageStateInfo imageStateInfo = StatusManager.getInstance().getImageStateInfo(imageId);
        // Null when the current image has no state info or no edit state; createFromLook then gets
        // null as its base.
        final MakeupState originalMakeupState = (imageStateInfo != null && imageStateInfo.getEditState() != null) ? imageStateInfo.getEditState().getMakeupState() : null;

        final Tracer.TraceScope getLookTrace = Tracer.begin("LookApplyHelper", "MakeupState::getLook");
        final MakeupState lookMakeupState = MakeupState.createFromLook(yMKPayload, originalMakeupState);
        getLookTrace.close();


        boolean peltaRelEffectIncluded = false;
        boolean doubleEyelidIncluded = false;
        // A HAIR_DYE effect sets the hair-dye flag here; each flag stops copySpecificSetting
        // from overwriting that part with defaults.
        for (YMKPrimitiveData.Effect effect : look) {
            // Modes other than HAIR_DYE and DOUBLE_EYELID pass through the switch without changing
            // either flag.
            switch (effect.getBeautyMode()) {
                case HAIR_DYE:
                    peltaRelEffectIncluded = true;
                    break;
                case DOUBLE_EYELID:
                    doubleEyelidIncluded = true;

                    break;
            }
        }

        MakeupState defaultMakeupState;
        // The DataEditCenter state is the source of defaults when present; otherwise a new empty
        // MakeupState is used.
        if (BeautifierCommitHelper.statusManager.getDataEditCenter() != null) {
            defaultMakeupState = BeautifierCommitHelper.statusManager.getDataEditCenter();
        } else {
            defaultMakeupState = new MakeupState();
        }

        final Tracer.TraceScope copySpecificSettingTrace = Tracer.begin("LookApplyHelper", "MakeupState::copySpecificSetting");
        // The arguments are the negated flags. Example: a look with a HAIR_DYE effect but no
        // DOUBLE_EYELID effect passes false, true.
        lookMakeupState.copySpecificSetting(defaultMakeupState, !peltaRelEffectIncluded, !doubleEyelidIncluded);
        copySpecificSettingTrace.close();
        return lookMakeupState;
    }

    /**
     * Changes the given state in place. Each accessory present gets the transform VenusHelper
     * currently holds, and the crop layer gets both the left and right earring transforms.
     */
    public static void applyAccessories(final MakeupState originalMakeupState) {
        if (originalMakeupState.getEyeWearMakeup() != null) {
            originalMakeupState.getEyeWearMakeup().setTransform(VenusHelper.getInstance().getEyewearTransform());
        }
        if (originalMakeupState.getHairBandState() != null) {
            originalMakeupState.getHairBandState().setTransform(VenusHelper.getInstance().getHairBandTransform());
        }
        if (originalMakeupState.getNecklaceMakeup() != null) {
            originalMakeupState.getNecklaceMakeup().setTransform(VenusHelper.getInstance().getNecklaceTransform());
        }
        if (originalMakeupState.getCropLayer() != null) {
            originalMakeupState.getCropLayer().setLeftTransform(VenusHelper.getInstance().getEarringTransform(AccessoryDrawingCtrl.AccessoryType.LEFT_EARRING));
            originalMakeupState.getCropLayer().setRightTransform(VenusHelper.getInstance().getEarringTransform(AccessoryDrawingCtrl.AccessoryType.RIGHT_EARRING));
        }
        if (originalMakeupState.getHatMakeup() != null) {
            originalMakeupState.getHatMakeup().setTransform(VenusHelper.getInstance().getHatTransform());
        }
}

}
