/*
 * Runs on-device selfie segmentation through a graph runner and logs each stage. load builds and
 * starts the graph once and raises the sequence id. processImage turns an InputImage into an NV21
 * buffer or an upright bitmap packet, tags it with the sequence id, runs the graph and wraps the
 * parsed mask. release closes the graph and resets the first-inference flag. Every inference that
 * ends in an MlKitException or a result goes through reportMetrics.
 */
package vision.selfie;

import android.annotation.SuppressLint;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzav;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzdn;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zznf;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzng;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zznm;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzny;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zznz;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzoa;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzob;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzqo;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzqu;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzsv;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zztf;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zztg;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzti;
import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zztj;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.mediapipe.utils.ImageConvertNativeUtils;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.common.sdkinternal.MLTask;
import com.google.mlkit.common.sdkinternal.MLTaskInput;
import graph.GraphConfig;
import graph.GraphRunner;
import graph.Packet;
import graph.Packets;
import output.MaskOutput;
import output.MaskOutputParser;
import segmentation.SegmentationMask;
import com.google.mlkit.vision.common.internal.ImageConvertUtils;
import com.google.mlkit.vision.common.internal.ImageUtils;

/**
 * Wraps a graph runner that is built lazily and reused until release, and logs load, close and
 * inference events.
 */
@SuppressLint("RestrictedApi")
public final class SelfieSegmenterImpl extends MLTask {
  /**
   * Shared helper that reportMetrics uses to read each image's format code and size for the
   * inference log.
   */
  public static final ImageUtils frameFormats = ImageUtils.getInstance();
  public final SelfieSegmenterOptions options;
  public final zztg eventLogger;
  /**
   * Built once in the constructor and attached to every load, close, inference and aggregated log.
   */
  public final zzqu detectorOptions;
  public final zzti metricLogger;
  @VisibleForTesting
  public final MlKitContext componentContainer;
  /**
   * Null until load and again after release; load treats null as the signal to build a new graph.
   */
  @Nullable
  @VisibleForTesting
  public GraphRunner graph;
  /**
   * Set again on release so that the first inference after a reload is reported as first.
   */
  @VisibleForTesting
  public boolean firstInference = true;
  /**
   * Sent to the graph as the "seq_id" packet with every frame. It rises by one on each load, and
   * also on each frame when options.b() is 2.
   */
  @VisibleForTesting
  public int sequenceId = 0;

  public SelfieSegmenterImpl(
      MlKitContext componentContainer, SelfieSegmenterOptions options, zztg eventLogger) {
    this.componentContainer = componentContainer;
    this.options = options;
    this.detectorOptions = OptionsConverter.convertOptions(options);
    this.eventLogger = eventLogger;
    this.metricLogger = zzti.zza(componentContainer.getApplicationContext());
  }

  /**
   * Returns at once if a graph already exists, so repeated calls add no work. It is synchronized
   * so it cannot interleave with release.
   */
  @Override
  public final synchronized void load() throws MlKitException {
    if (graph != null) {
      return;
    }
    sequenceId++;
    logEvent(zzoa.ON_DEVICE_SEGMENTATION_LOAD);
    Map<String, Object> inputSidePackets = new HashMap<>();
    // Both side packets use timestamp 0 rather than a frame time. They carry options.a() and
    // options.d(), the same values OptionsConverter copies into the logged options.
    inputSidePackets.put("combine_with_previous_ratio", Packets.ofFloat(options.a(), 0L));
    inputSidePackets.put("use_optimal_output_mask_size", Packets.ofBoolean(options.d(), 0L));
    // The graph reads frames from the "input_frames" stream and yields results on "output_frames",
    // using the segmentation_graph.binarypb config.
    graph = new GraphRunner(
        GraphConfig.create(
            componentContainer,
            "segmentation_graph.binarypb",
            zzav.zzh("input_frames"),
            zzav.zzh("output_frames"),
            null,
            inputSidePackets));
    // Starting the graph here lets processImage feed packets without any further setup call.
    Preconditions.checkNotNull(graph).start();
  }

  /**
   * Closes the graph and logs the close event only if a graph exists. firstInference is reset even
   * when nothing was loaded.
   */
  @Override
  @WorkerThread
  public final synchronized void release() {
    if (graph != null) {
      graph.close();
      graph = null;
      logEvent(zzoa.ON_DEVICE_SEGMENTATION_CLOSE);
    }
    firstInference = true;
  }

  @Override
  @WorkerThread
  public final Object run(@NonNull MLTaskInput image) throws MlKitException {
    return processImage((InputImage) image);
  }

  /**
   * Needs load to have run first, because graph is dereferenced through checkNotNull.
   */
  @WorkerThread
  public final SegmentationMask processImage(@NonNull InputImage image) throws MlKitException {
    long startTime = SystemClock.elapsedRealtime();
    byte[] nv21ByteArray = ImageConvertNativeUtils.a(image);
    int width = image.getWidth();
    int height = image.getHeight();
    // A rotation of 90 or 270 gives an odd quarter-turn count (1 or 3), so width and height swap
    // to describe the upright frame. A rotation of 180 gives 2 and keeps them as they are.
    if (image.getRotationDegrees() / 90 % 2 == 1) {
      width = image.getHeight();
      height = image.getWidth();
    }
    // Frame timestamp in microseconds from the monotonic clock, shared by the image packet and the
    // seq_id packet.
    final long frameStartTimeMicros = SystemClock.elapsedRealtimeNanos() / 1000;
    final Packet assetPacket;
    // When no NV21 bytes can be produced, the image is sent as an upright bitmap instead. The
    // rotation-adjusted sizes are therefore used only on the buffer path.
    if (nv21ByteArray == null) {
      assetPacket = Packets.ofBitmap(ImageConvertUtils.getInstance().getUpRightBitmap(image), frameStartTimeMicros);
    } else {
      // The bytes are copied into a direct buffer and rewound so the graph reads from position
      // zero. Without the rewind, the position would sit at the end after put.
      final ByteBuffer imageData = ByteBuffer.allocateDirect(nv21ByteArray.length);
      imageData.put(nv21ByteArray);
      ((Buffer) imageData).rewind();
      assetPacket = Packets.ofImageBuffer(imageData, width, height, frameStartTimeMicros);
    }
    // OptionsConverter maps any b() other than 1 to SINGLE_IMAGE. With b() equal to 2, each frame
    // gets a fresh sequence id; otherwise frames share the id set by load.
    if (options.b() == 2) {
      sequenceId++;
    }
    // Throws if load has not run, because graph is still null.
    Preconditions.checkNotNull(graph).setPacket("seq_id", Packets.ofInt(sequenceId, frameStartTimeMicros));
    try {
      MaskOutput result = Preconditions.checkNotNull(graph).run(zzav.zzh(assetPacket), new MaskOutputParser());
      // Metrics are reported before firstInference is cleared, so the first successful run after a
      // load or release is logged as first.
      reportMetrics(zznz.NO_ERROR, image, startTime);
      firstInference = false;
      return new SegmentationMask(result);
    } catch (MlKitException e) {
      reportMetrics(zznz.MEDIAPIPE_ERROR, image, startTime);
      throw e;
    }

  }

  /**
   * Sends three records for one inference: a detailed event through a provider, an aggregated
   * entry on a worker thread, and a timing metric.
   */
  @VisibleForTesting
  @WorkerThread
  public final void reportMetrics(
      final zznz errorCode, final InputImage image, final long startTime) {
    long endTime = SystemClock.elapsedRealtime();
    final long elapsedTime = endTime - startTime;
    // The provider builds the detailed payload from the elapsed time, error code, first-inference
    // flag, image format and size, and the converted options.
    zztf inferenceLogConfigurationProvider = new zztf() {
      @Override
      public final zzsv zza() {
        zzob eventBuilder = new zzob();
        eventBuilder.zze(zzny.TYPE_THICK);
        zzqo segmenterEventBuilder = new zzqo();
        zznm inferenceBuilder = new zznm();
        inferenceBuilder.zzc(elapsedTime);
        inferenceBuilder.zzd(errorCode);
        inferenceBuilder.zze(firstInference);
        Boolean bool = Boolean.TRUE;
        inferenceBuilder.zza(bool);
        inferenceBuilder.zzb(bool);
        segmenterEventBuilder.zze(inferenceBuilder.zzf());
        ImageUtils fd = frameFormats;
        int byteDepth = fd.getMobileVisionImageFormat(image);
        int bitDepth = fd.getMobileVisionImageSize(image);
        zznf imageInfoBuilder = new zznf();
        // Maps the format code: -1 to BITMAP, 35 to YUV_420_888, 842094169 to YV12, 16 to NV16, 17
        // to NV21, and anything else to UNKNOWN_FORMAT.
        imageInfoBuilder.zza(byteDepth != -1 ? byteDepth != 35 ? byteDepth != 842094169 ? byteDepth != 16 ? byteDepth != 17 ? zzng.UNKNOWN_FORMAT : zzng.NV21 : zzng.NV16 : zzng.YV12 : zzng.YUV_420_888 : zzng.BITMAP);
        imageInfoBuilder.zzb(bitDepth);
        segmenterEventBuilder.zzd(imageInfoBuilder.zzd());
        segmenterEventBuilder.zzc(detectorOptions);
        eventBuilder.zzg(segmenterEventBuilder.zzf());
        return zztj.zzf(eventBuilder);
      }
    };
    eventLogger.zzf(inferenceLogConfigurationProvider, zzoa.ON_DEVICE_SEGMENTATION_INFERENCE);
    zzdn aggregateBuilder = new zzdn();
    aggregateBuilder.zza(detectorOptions);
    aggregateBuilder.zzb(errorCode);
    aggregateBuilder.zzc(firstInference);
    final Object aggregateLog = aggregateBuilder.zzd();
    final EmptyMarker emptyMarker = new EmptyMarker();
    final zzoa eventCode = zzoa.AGGREGATED_ON_DEVICE_SEGMENTATION;
    // The aggregated entry is handed to the worker thread executor, so this method returns without
    // waiting for it.
    com.google.mlkit.common.sdkinternal.MLTaskExecutor.workerThreadExecutor().execute(() -> eventLogger.zzh(eventCode, aggregateLog, elapsedTime, emptyMarker));
    long currentTimeMs = System.currentTimeMillis();
    final int errorCodeInt = errorCode.zza();
    // The metric's start time is worked back from the current wall-clock time. With now at 10,000
    // ms and 40 ms elapsed, it spans 9,960 to 10,000.
    metricLogger.zzc(24314, errorCodeInt, currentTimeMs - elapsedTime, currentTimeMs);
  }

  /**
   * Builds a payload that holds only the converted options and sends it under the given event
   * type; load and release use it for their events.
   */
  public final void logEvent(final zzoa eventType) {
    zzob eventBuilder = new zzob();
    eventBuilder.zze(zzny.TYPE_THICK);
    zzqo segmenterEventBuilder = new zzqo();
    segmenterEventBuilder.zzc(detectorOptions);
    eventBuilder.zzg(segmenterEventBuilder.zzf());
    zzsv logPayload = zztj.zzf(eventBuilder);
    eventLogger.zzd(logPayload, eventType);
  }
}
