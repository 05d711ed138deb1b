/*
 * Public client for selfie segmentation. getClient pairs the options with the shared MlKitContext.
 * The constructor asks SegmenterFactory for the SelfieSegmenterImpl matching those options, picks
 * an executor from options.c(), and logs a create event. segment hands each image to the base
 * class, which runs it through that impl on the chosen executor.
 */
package vision.selfie;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzoa;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zztr;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.common.sdkinternal.ExecutorSelector;
import segmentation.SegmentationMask;
import segmentation.Segmenter;
import com.google.mlkit.vision.common.internal.MobileVisionBase;

@SuppressLint("RestrictedApi")
public class SelfieSegmenter extends MobileVisionBase<SegmentationMask> implements Segmenter {

  public SelfieSegmenter(
      @NonNull MlKitContext components, @NonNull SelfieSegmenterOptions options) {
    super(
        (SelfieSegmenterImpl) components.get(SegmenterFactory.class).get(options),
        components.get(ExecutorSelector.class).getExecutorToUse(options.c()));
    // The create event uses the same "segmentation-selfie" logger key that SegmenterFactory gives
    // each impl.
    zztr.zzb("segmentation-selfie").zzf(new SegmenterConfigProvider(options), zzoa.ON_DEVICE_SEGMENTATION_CREATE);
  }

  @Override
  @NonNull
  @KeepForSdk
  public Task<SegmentationMask> segment(@NonNull InputImage image) {
    return super.processBase(image);
  }

  @NonNull
  @KeepForSdk
  public static SelfieSegmenter getClient(@NonNull SelfieSegmenterOptions options) {
    // The explicit check gives a clear message instead of a later failure inside the constructor.
    if (options == null) {
      throw new NullPointerException("SegmenterOptions can not be null.");
    }
    return new SelfieSegmenter(MlKitContext.getInstance(), options);
  }
}
