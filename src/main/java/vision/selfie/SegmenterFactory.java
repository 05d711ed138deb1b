package vision.selfie;

import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zztr;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

import common.ComponentContext;
import common.LazyInstanceMap;

/**
 * Creates one SelfieSegmenterImpl per options key, which the lazy map then reuses.
 */
public final class SegmenterFactory extends LazyInstanceMap {
  public final ComponentContext components;

  public SegmenterFactory(ComponentContext common) {
    this.components = common;
  }

  @Override
  public final Object create(Object localOptions) {
    // The key is cast to SelfieSegmenterOptions, so any other key type fails here with
    // ClassCastException.
    return new SelfieSegmenterImpl(components, (SelfieSegmenterOptions) localOptions, zztr.zzb("segmentation-selfie"));
  }
}
