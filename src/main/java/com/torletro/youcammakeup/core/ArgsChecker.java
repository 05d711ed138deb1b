/*
 * Validates arguments passed to the native makeup engine wrappers. The plain null helpers only log
 * a NullPointerException and hand the value back, while checkArrayLength and the model-cache check
 * throw through Preconditions2 or IllegalArgumentException. wrapSettings puts pipeline settings
 * into a PipelineSettingsHolder, whose applyParams checks the object arguments before a single
 * setParams call and logs any failure instead of rethrowing it. NonNullCacheVector runs the
 * logging null check on each entry added to a model cache vector.
 */
package com.torletro.youcammakeup.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.jniproxy.UIColor;
import com.torletro.youcammakeup.jniproxy.UIEyebrowMode;
import com.torletro.youcammakeup.jniproxy.UIFaceBrow;
import com.torletro.youcammakeup.jniproxy.UIFaceModelCacheVector;
import com.torletro.youcammakeup.jniproxy.UIModelBrowEngineRect;
import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings;
import com.pf.common.utility.Log;

import validation.Preconditions2;

/** Arguments checker that logs failures. */
public final class ArgsChecker {

    /** Logs a {@link NullPointerException} when {@code object} is null and returns it unchanged. */
    public static Object requireNonNull(@Nullable Object object) {
        // Delegates to the generic form; because the return type is Object, callers cast the
        // result back, as NonNullCacheVector.add does.
        return requireNonNullLogged(object);
    }

    /**
     * A new NullPointerException is created only to be logged, so the log carries this call's
     * stack; the null is still returned, not thrown, and callers receive it unchanged.
     */
    public static <T> T requireNonNullLogged(@Nullable T object) {
        if (object == null)
            Log.errorWithThrowable("ArgsChecker", "requireNonNull", new NullPointerException());
        return object;
    }


    @NonNull
    public static PipelineSettingsHolder wrapSettings(@NonNull UIVenusPipelineSettings settings) {
        // Each call makes a new holder around the same settings reference, so applyParams writes
        // into the settings object the caller passed in.
        return new PipelineSettingsHolder(settings);
    }


    @NonNull
    public static <T> T[] checkArrayLength(@NonNull T[] array, @NonNull String name, int length) {
        //noinspection ConstantConditions
        Preconditions2.checkNotNull(array, name + " == null");
        // Example: a three-element array checked against length 4 with name colorable_layers fails
        // with the message colorable_layers.length (3) != 4.
        if (array.length != length) {
            throw new IllegalArgumentException(name + ".length (" + array.length + ") != " + length);
        }
        int index = 0;
        // Every element must be non-null; index counts up from 0 so a failure carries the position
        // of the first null element.
        for (T el : array) {
            //noinspection ConstantConditions
            Preconditions2.checkNotNull(el, "name[" + index + "] == null");
            ++index;
        }
        return array;
    }


    /** @see ArgsChecker#wrapSettings(UIVenusPipelineSettings) */
    public static final class PipelineSettingsHolder {
        /**
         * Set once in the constructor; applyParams writes its parameters into this object.
         */
        @NonNull
        public final UIVenusPipelineSettings settings;

        public PipelineSettingsHolder(@NonNull UIVenusPipelineSettings settings) {
            this.settings = settings;
        }

        @NonNull
        public static UIFaceModelCacheVector checkModelCache(@NonNull UIFaceModelCacheVector modelCache, @NonNull String name) {
            Preconditions2.checkNotNull(modelCache, name + " == null");
            // size() is narrowed to int, and each entry from 0 to size - 1 must be non-null or
            // Preconditions2 throws; the same vector is returned so the check can sit inline in an
            // argument list.
            final int size = (int) modelCache.size();
            for (int i = 0; i < size; ++i)
                //noinspection ConstantConditions
                Preconditions2.checkNotNull(modelCache.get(i), name + '[' + i + "] == null");
            return modelCache;
        }

        public void applyParams(
                int livecamConfig,
                int orientation,
                @NonNull UIColor clear_color,
                @NonNull UIFaceModelCacheVector model_cache,
                @NonNull UIModelBrowEngineRect model_brow_rect,
                @NonNull UIModelBrowEngineRect model_basic_brow_rect,
                @NonNull UIModelBrowEngineRect model_basic_eye_rect,
                @NonNull UIModelBrowEngineRect model_upper,
                @NonNull UIModelBrowEngineRect model_lower,
                @NonNull UIEyebrowMode browMode, int browThickness,
                @NonNull UIFaceBrow leftOriginalBrow, @NonNull UIFaceBrow rightOriginalBrow,
                int make_up_mode_intelligent_detail_low_level, int make_up_mode_intelligent_detail_high_level,
                int make_up_mode_intelligent_thin_face_shift_growth, int red_eye_start_threshold_growth,
                int red_eye_end_threshold_growth, int eye_inner_size_growth, int eye_outer_size_growth,
                int noise_reduction_factor_growth, boolean anti_aliasing, boolean show_static_eye,
                boolean show_virtual_pupil_hole) {
            // The checks run while the setParams arguments are being evaluated, so a failed check
            // throws before setParams runs; the catch logs that failure, or one from setParams
            // itself, and returns normally, leaving callers no signal that nothing was applied.
            try {

                settings.setParams(
                        livecamConfig, orientation,
                        Preconditions2.checkNotNull(clear_color, "color == null"),
                        checkModelCache(model_cache, "model_cache"),
                        //noinspection ConstantConditions
                        Preconditions2.checkNotNull(model_brow_rect, "model_brow_rect == null"),
                        Preconditions2.checkNotNull(model_basic_brow_rect, "model_basic_brow_rect == null"),
                        Preconditions2.checkNotNull(model_basic_eye_rect, "model_basic_eye_rect"),
                        Preconditions2.checkNotNull(model_upper, "model_upper"),
                        Preconditions2.checkNotNull(model_lower, "model_lower"),
                        browMode, browThickness,
                        Preconditions2.checkNotNull(leftOriginalBrow, "leftOriginalBrow == null"),
                        Preconditions2.checkNotNull(rightOriginalBrow, "rightOriginalBrow == null"),
                        make_up_mode_intelligent_detail_low_level, make_up_mode_intelligent_detail_high_level,
                        make_up_mode_intelligent_thin_face_shift_growth, red_eye_start_threshold_growth,
                        red_eye_end_threshold_growth, eye_inner_size_growth, eye_outer_size_growth,
                        noise_reduction_factor_growth, anti_aliasing, show_static_eye,
                        show_virtual_pupil_hole);

            } catch (Throwable e) {
                Log.errorWithThrowable("ArgsChecker", "setParams", e);
            }
        }
    }


    /** Logs null items when they are added. */
    public static final class NonNullCacheVector extends UIFaceModelCacheVector {
        @Override
        public void add(@NonNull String item) {
            // A null item is logged but still passed on to the parent add.
            super.add((String) requireNonNull(item));
        }
    }
}
