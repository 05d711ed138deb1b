/*
 * Builds a SelfieSegmenterImpl for an options object when the lazy map is asked for one.
 * SelfieSegmenter requests it through MlKitContext.
 */
package vision.selfie;

import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zztr;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.common.sdkinternal.LazyInstanceMap;

public final class SegmenterFactory extends LazyInstanceMap {
  public final MlKitContext components;

  public SegmenterFactory(MlKitContext common) {
    this.components = common;
  }

  @Override
  public final Object create(Object localOptions) {
    // The key must be a SelfieSegmenterOptions, or the cast throws ClassCastException.
    return new SelfieSegmenterImpl(components, (SelfieSegmenterOptions) localOptions, zztr.zzb("segmentation-selfie"));
  }
}
