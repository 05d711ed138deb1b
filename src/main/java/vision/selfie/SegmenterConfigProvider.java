/*
 * Supplies the payload for the segmenter create event that SelfieSegmenter logs. zza builds an
 * event marked TYPE_THICK and nests in it a segmenter event carrying the options converted by
 * OptionsConverter. It then wraps the result through zztj.zzg.
 */
package vision.selfie;

import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzny;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzob;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzqo;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzsv;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zztf;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zztj;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

public final class SegmenterConfigProvider implements zztf {

  /**
   * Kept whole so that the conversion runs only when the logger calls zza, not when the provider
   * is built.
   */
  public final SelfieSegmenterOptions options;

  public SegmenterConfigProvider(SelfieSegmenterOptions options) {
    this.options = options;
  }

  @Override
  public final zzsv zza() {
    zzob eventBuilder = new zzob();
    eventBuilder.zze(zzny.TYPE_THICK);
    zzqo segmenterEventBuilder = new zzqo();
    segmenterEventBuilder.zzc(OptionsConverter.convertOptions(options));
    eventBuilder.zzg(segmenterEventBuilder.zzf());
    return zztj.zzg(eventBuilder, 1);
  }
}
