/*
 * Converts public segmenter options into the internal zzqu record attached to log events. A b()
 * equal to 1 selects STREAM and any other value selects SINGLE_IMAGE, while a() and d() are copied
 * across unchanged. SegmenterConfigProvider and SelfieSegmenterImpl both use it.
 */
package vision.selfie;

import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzqr;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzqs;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzqu;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

public final class OptionsConverter {

  public static zzqu convertOptions(SelfieSegmenterOptions options) {
    zzqr optionsBuilder = new zzqr();
    if (options.b() == 1) {
      optionsBuilder.zza(zzqs.STREAM);
    } else {
      optionsBuilder.zza(zzqs.SINGLE_IMAGE);
    }
    optionsBuilder.zzc(options.a());
    optionsBuilder.zzb(options.d());
    return optionsBuilder.zze();
  }
}
