/*
 * Decodes image files into native image buffers through BitmapFactory, reads their size, format
 * and EXIF orientation, and writes bitmaps or buffers out as PNG or JPEG. Static helpers build the
 * decode options, run the decode and map each failure to a UIImageCodecErrorCode, while instance
 * methods add the file-path entry points, the output stream choice and the buffer operations
 * handed to impl. A decode copies pixels into the caller's buffer and recycles its own bitmap, so
 * the buffer holds the result. Most errors are logged and returned as codes rather than thrown.
 */
package app.imagecodec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import app.context.PfCommon;
import validation.Preconditions2;

import com.torletro.youcammakeup.core.ImageBufferBridge;
import com.torletro.youcammakeup.jniproxy.CImageBuffer;
import com.torletro.youcammakeup.jniproxy.ObsoleteImageCodec;
import com.torletro.youcammakeup.jniproxy.PixelFormat;
import com.torletro.youcammakeup.jniproxy.UIDecodeParamRef;
import com.torletro.youcammakeup.jniproxy.UIImageCodecErrorCode;
import com.torletro.youcammakeup.jniproxy.UIImageDimension;
import com.torletro.youcammakeup.jniproxy.UIImageFormat;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.jniproxy.UIInterpolation;
import com.torletro.youcammakeup.jniproxy.UIThumbnailProperty;
import com.google.common.base.Optional;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;
import com.pf.common.utility.UriUtils;
import com.pf.common.utility.ImageUtils2;
import com.pf.common.utility.StringUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Provides image I/O functionality such as querying image information
 * and decoding/encoding image between memory/file.
 */
@SuppressWarnings("deprecation")
public final class ImageCodec {
  
  private static final String TAG="ImageCodec";
  /**
   * Default factory that opens a plain FileOutputStream, which creates or truncates the file at
   * the path.
   */
  public static final StreamFactory DEFAULT_OPENER = new StreamFactory() {
    @NonNull
    @Override
    public OutputStream openOutputStream(@NonNull String filepath) throws FileNotFoundException {
      return new FileOutputStream(filepath);
    }
  };

  public interface StreamFactory {
    @NonNull
    OutputStream openOutputStream(@NonNull String filepath) throws FileNotFoundException;
  }

  /**
   * Used by writeBitmap for PNG output and for JPEG when no fileSaver is passed; setStreamFactory
   * replaces it.
   */
  public StreamFactory streamFactory = DEFAULT_OPENER;
  
  public ObsoleteImageCodec impl = new ObsoleteImageCodec();

  // Maps a throwable to the matching error code; other errors become a decode or encode error.
  @NonNull
  public static UIImageCodecErrorCode toErrorCode(@Nullable Throwable error, boolean isDecoding)
  {
    // Rethrowing lets the catch clauses pick the code by type, so FileNotFoundException must stay
    // before its supertype IOException. A null error makes throw raise NullPointerException, which
    // falls to the last clause.
    try {
      throw error;
    }
    catch (@NonNull OutOfMemoryError e) {
      return UIImageCodecErrorCode.UIIMGCODEC_OUT_OF_MEMORY;
    }
    catch (@NonNull FileNotFoundException e) {
      return UIImageCodecErrorCode.UIIMGCODEC_FILE_NOT_FOUND;
    }
    catch (@NonNull IOException e) {
      // Every IOException other than FileNotFoundException is reported as disk full.
      return UIImageCodecErrorCode.UIIMGCODEC_DISK_FULL;
    }
    catch (Throwable e) {
      // Any other Throwable, including the AssertionError and RuntimeException raised in
      // decodeBitmapInto, becomes a decode error when isDecoding is true and an encode error
      // otherwise.
      return isDecoding ? UIImageCodecErrorCode.UIIMGCODEC_DECODE_ERROR : UIImageCodecErrorCode.UIIMGCODEC_ENCODE_ERROR;
    }
  }

  /**
   * Turns a code back into a throwable; feeding the result to toErrorCode gives the same code back
   * only for out of memory, file not found and disk full, since the decode and encode errors come
   * back as plain IOException.
   */
  public static Optional<? extends Throwable> toException(@NonNull UIImageCodecErrorCode errorCode)
  {
    switch (errorCode) {
      case UIIMGCODEC_NOERROR:
        return Optional.absent();
      case UIIMGCODEC_OUT_OF_MEMORY:
        return Optional.of(new OutOfMemoryError());
      case UIIMGCODEC_FILE_NOT_FOUND:
        return Optional.of(new FileNotFoundException());
      case UIIMGCODEC_DISK_FULL:
        return Optional.of(new IOException("Disk full"));
      case UIIMGCODEC_DECODE_ERROR:
        return Optional.of(new IOException("Decode error"));
      case UIIMGCODEC_ENCODE_ERROR:
        return Optional.of(new IOException("Encode error"));
      default:
        // Codes not listed here become a RuntimeException whose message is the code's string form.
        return Optional.of(new RuntimeException("" + errorCode));
    }
  }

  @Nullable
  public static BitmapFactory.Options decodeBounds(@NonNull Bitmaps.Decoder openStream, long sampleSize) {
    // Bounds-only pass: no pixel memory is allocated and only outWidth, outHeight and outMimeType
    // are filled.
    BitmapFactory.Options option = createDefaultOptions();
    option.inJustDecodeBounds = true;
    // The long sample size is narrowed to int; BitmapFactory reports dimensions already divided by
    // it, e.g. 4000x3000 with 4 gives 1000x750.
    option.inSampleSize = (int)sampleSize;
    try {
      //noinspection unused
      Bitmap ignored = openStream.decode(null, option);
    } catch (@NonNull Throwable err) {
      Log.errorWithThrowable(TAG, "", err);
      // Any failure to open or parse is logged and reported as a null result.
      option = null;
    }

    return option;
  }

  @Nullable
  public static BitmapFactory.Options decodeBoundsAndReport(@NonNull Bitmaps.Decoder openStream, long sampleSize, @NonNull ImageSizeSink outSize)
  {
    BitmapFactory.Options opt = decodeBounds(openStream, sampleSize);
    // A zero or negative size counts as failure, so the sink is left untouched and null is
    // returned.
    if (opt != null && opt.outWidth > 0 && opt.outHeight > 0) {
      // Just report the image size

      outSize.setWidth(opt.outWidth);
      outSize.setHeight(opt.outHeight);
    } else {
      opt = null;
    }

    return opt;
  }

  @NonNull
  public static UIImageCodecErrorCode decodeBitmapInto(@NonNull Bitmaps.Decoder openStream, @NonNull CImageBuffer outBuffer, @Nullable UIDecodeParamRef decodeParam, @Nullable CancellableDecode outCancellable, boolean decodeRequiredConfig)
  {
    // Check the argument

    Preconditions2.checkNotNull(outBuffer, "outImageBuffer == null");

    Bitmap bitmap = null;
    // The flag sets premultiplied alpha; decode() always passes true.
    BitmapFactory.Options opt = createOptions(decodeRequiredConfig);
    if (decodeParam != null) {
      opt.inSampleSize = (int) decodeParam.getSampleSize();
    }

    if (outCancellable != null) {
      // Registering the options lets a cancel() from another thread call requestCancelDecode on
      // this decode; if cancel() already ran, setOptions stores nothing.
      outCancellable.setOptions(opt);
    }

    // Do decode
    try {
      Bitmap validatedBitmap;
        // Asks BitmapFactory to convert the pixels to sRGB while decoding.
        opt.inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.SRGB);

        bitmap = openStream.decode(null, opt);
        // A cancelled or unreadable decode returns null; throwing here turns that into
        // UIIMGCODEC_DECODE_ERROR through toErrorCode.
        if (bitmap == null) {
          throw new RuntimeException("BitmapFactory.decode*() returns null.");
        }
        validatedBitmap = bitmap;

        // When BitmapFactory returns a config other than the requested one, the bitmap is copied
        // to it and the original recycled at once, leaving bitmap pointing at the copy so the
        // finally block frees it.
        if (validatedBitmap.getConfig() != opt.inPreferredConfig) {
          Bitmap deepCopy = ImageUtils2.copyBitmapEven(bitmap, opt.inPreferredConfig, false);
          bitmap.recycle();
          bitmap = deepCopy;
          validatedBitmap = deepCopy;
        }

        // Pixels are copied into the caller's buffer, which is why the bitmap can be recycled
        // afterwards.
        ImageBufferBridge.copyBitmapToBuffer(validatedBitmap, outBuffer);

        // The buffer must end up as 32-bit BGRA; any other format is thrown as AssertionError and
        // reported as a decode error.
        if (outBuffer.getPixelFormat() != PixelFormat.Format32bppBGRA) {
          throw new AssertionError();
        }

    } catch (Throwable e) {
      Log.errorWithThrowable(TAG, "", e);
      return toErrorCode(e, Boolean.TRUE);
    } finally {
      // Runs on success and failure alike, so the temporary bitmap is freed on every path.
      if (bitmap != null) {
        bitmap.recycle();
      }
    }

    return UIImageCodecErrorCode.UIIMGCODEC_NOERROR;
  }

  @NonNull
  public static Bitmap.CompressFormat toCompressFormat(@NonNull UIImageFormat format) {
    switch (format) {
      case FORMAT_JPEG:
        return Bitmap.CompressFormat.JPEG;
      case FORMAT_PNG:
        return Bitmap.CompressFormat.PNG;
      case FORMAT_UNKNOWN:
      default:
        // FORMAT_UNKNOWN and any other value are rejected; writeBitmap calls this before its try,
        // so the exception reaches its caller instead of becoming a code.
        throw new IllegalArgumentException("Unsupported format " + format);
    }
  }

  @NonNull
  public static UIImageFormat toImageFormat(@Nullable String mimeType)
  {
    if (mimeType == null) {
      return UIImageFormat.FORMAT_UNKNOWN;
    }

    // see "BitmapFactory.Options.outMimeType"
    switch (mimeType.toLowerCase(Locale.US)) {
      case "image/png":
        return UIImageFormat.FORMAT_PNG;
      case "image/jpeg":
        return UIImageFormat.FORMAT_JPEG;
    }

    // Any type besides PNG and JPEG, e.g. "image/webp", ends here; lowercasing with Locale.US lets
    // "IMAGE/PNG" match above.
    return UIImageFormat.FORMAT_UNKNOWN;
  }

  @NonNull
  public static BitmapFactory.Options createDefaultOptions() {
    return createOptions(Boolean.TRUE);
  }

  @NonNull
  public static BitmapFactory.Options createOptions(boolean premultipliedAlpha)
  {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // This is the config decodeBitmapInto compares the result against and copies to when
    // BitmapFactory returns another.
    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    options.inMutable = true;
    options.inPremultiplied = premultipliedAlpha;
    // Disables density scaling so decoded sizes depend only on inSampleSize.
    options.inScaled = false;
    options.inPreferQualityOverSpeed = true;

    return options;
  }

  @Nullable
  public static Integer readExifOrientation(String imagePath) throws IOException
  {
    ExifInterface exif;
    // Paths accepted by PfCommon.isValidBitmap are read through the content resolver, where an
    // open failure is logged and gives a null orientation; other paths go straight to
    // ExifInterface, whose IOException reaches the caller.
    if (PfCommon.isValidBitmap(imagePath)) {
        Uri uri = UriUtils.normalize(Uri.fromFile(new File(imagePath)));
        try (ParcelFileDescriptor parcelFileDescriptor =
                 PfCommon.getContext().getContentResolver().openFileDescriptor(uri, "r")) {
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            exif = new ExifInterface(fileDescriptor);
        } catch (Throwable e) {
            exif = null;
            Log.errorWithThrowable(TAG, "openFieDescriptor exception", e);
        }
    } else {
        exif = new ExifInterface(imagePath);
    }

    String orientation = (exif != null) ? exif.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
    // An absent or empty tag gives null; otherwise the text is parsed, and a non-numeric value
    // throws NumberFormatException.
    return !StringUtils.isEmpty(orientation) ? Integer.parseInt(orientation) : null;
  }

  public static boolean parseImageMeta2(@NonNull Bitmaps.Decoder openStream,
                                        @NonNull Callable<Integer> getOrientation,
                                        @NonNull ImageMetaHolder outMeta)
  {
    ImageMeta meta = outMeta.getMeta();
    // Sample size 1 reports the full-resolution width and height into the meta.
    BitmapFactory.Options opt = decodeBoundsAndReport(openStream, 1, meta);
    if (opt == null) {
      return false;
    }
    meta.format = toImageFormat(opt.outMimeType);

    try {
      Integer orientation = getOrientation.call();
      if (orientation != null) {
        // The value is used directly as an index into UIImageOrientation.values(), e.g. 3 selects
        // values()[3]; an out-of-range value throws, is caught below, and leaves the default
        // orientation.
        meta.orientation = UIImageOrientation.values()[orientation];
      }
    } catch (Throwable e) {
      Log.errorWithThrowable(TAG, "parseImageMeta()", e);
    }

    // True once the bounds decode succeeds, even if reading the orientation failed.
    return true;
  }

  public boolean isDecodable(String imagePath, UIImageFormat uiImageFormat, long sampleSize, UIImageDimension outSize)
  {
    // Only a bounds decode is done; on success outSize receives the sampled width and height.
    return decodeBoundsAndReport(Bitmaps.fileDecoder(imagePath), sampleSize, outSize) != null;
  }

  @NonNull
  public UIImageCodecErrorCode decodeInternal(@NonNull String imagePath, @NonNull CImageBuffer outImageBuffer, @Nullable UIDecodeParamRef param, @Nullable CancellableDecode outCancellable, boolean decodeRequiredConfig)
  {
    return decodeBitmapInto(Bitmaps.fileDecoder(imagePath), outImageBuffer, param, outCancellable, decodeRequiredConfig);
  }

  @Deprecated
  public boolean parseImageMeta(String imagePath, ImageMetaHolder outMeta)
  {
    // The EXIF orientation of the same path is read only after the bounds decode succeeds.
    return parseImageMeta2(Bitmaps.fileDecoder(imagePath), () -> readExifOrientation(imagePath), outMeta);
  }

  @Deprecated
  public boolean decodeToBuffer(String imagePath, CImageBuffer outImageBuffer)
  {
    return false;
  }

  @NonNull
  public UIImageCodecErrorCode decode(@NonNull String imagePath, @NonNull CImageBuffer outImageBuffer, @Nullable UIDecodeParamRef param, @Nullable CancellableDecode outCancellable)
  {
    // Decodes with premultiplied alpha.
    return decodeInternal(imagePath, outImageBuffer, param, outCancellable, true);
  }

  @NonNull
  public final UIImageCodecErrorCode writeBitmap(@NonNull String path, @NonNull Bitmap bitmap, @NonNull EncodeOptions encodeOptions, @Nullable StreamFactory fileSaver) {

      Bitmap.CompressFormat encodeFormat = toCompressFormat(encodeOptions.getFormat());

      try {
          // Only JPEG output goes through the fileSaver; PNG, or a missing saver, uses
          // streamFactory.
          OutputStream outputStream = (encodeFormat == Bitmap.CompressFormat.JPEG && fileSaver != null) ? fileSaver.openOutputStream(path) : streamFactory.openOutputStream(path);
          // Quality is passed through to Bitmap compression; PNG output ignores it.
          Bitmaps.compress(bitmap, encodeFormat, encodeOptions.getQuality(), outputStream);
      } catch (Throwable e) {
        Log.errorWithThrowable(TAG, "", e);
        // Failures while opening or writing are mapped with isDecoding false, so unrecognised
        // errors become UIIMGCODEC_ENCODE_ERROR.
        return toErrorCode(e, false);
      }
      return UIImageCodecErrorCode.UIIMGCODEC_NOERROR;
  }

  @NonNull
  public UIImageCodecErrorCode saveBitmap(@NonNull String outImagePath, @NonNull Bitmap inImageBitmap, @NonNull EncodeOptions encodeOptions, @Nullable StreamFactory fileSaver) {
      return writeBitmap(outImagePath, inImageBitmap, encodeOptions, fileSaver);
  }

  @NonNull
  public UIImageCodecErrorCode saveBuffer(@NonNull String outImagePath, @NonNull CImageBuffer inImageBuffer, @NonNull EncodeOptions encodeOptions, @Nullable StreamFactory fileSaver) {

      Bitmap bitmap = null;
      try {
          bitmap = ImageBufferBridge.toBitmap(inImageBuffer);
          if (bitmap == null) {
              // A null conversion is treated as an allocation failure and reported as
              // UIIMGCODEC_OUT_OF_MEMORY.
              throw new OutOfMemoryError("bitmap == null");
          }

          // Whatever code writeBitmap returns, the finally block recycles the temporary bitmap
          // once writing is done.
          return writeBitmap(outImagePath, bitmap, encodeOptions, fileSaver);
      } catch (Throwable e) {
          Log.errorWithThrowable(TAG, "", e);
          return toErrorCode(e, false);
      } finally {
          if (bitmap != null) {
              bitmap.recycle();
          }
      }
  }

  @Deprecated
  public boolean rotateBuffer(@NonNull CImageBuffer inImageBuffer, @NonNull CImageBuffer outImageBuffer, @NonNull UIImageOrientation rotateTo)
  {
    // Buffer operations go to the impl instance and return its success flag.
    return impl.rotate(inImageBuffer, outImageBuffer, rotateTo);
  }

  @Deprecated
  public boolean convertBuffer(@NonNull CImageBuffer inImageBuffer, @NonNull CImageBuffer outImageBuffer)
  {
    return impl.convert(inImageBuffer, outImageBuffer);
  }

  @SuppressWarnings("unused")
  @Deprecated
  public boolean scaleBuffer(@NonNull CImageBuffer inImageBuffer, @NonNull CImageBuffer outImageBuffer, UIInterpolation interpolation)
  {
    return impl.scale(inImageBuffer, outImageBuffer, interpolation);
  }

  @SuppressWarnings({"unused", "SameReturnValue"})
  @Deprecated
  public boolean getThumbnailProperty(String imagePath, UIThumbnailProperty outProperty)
  {
    return false;
  }


  public void setStreamFactory(@Nullable StreamFactory factory) {
    // A null factory is ignored, keeping the current one.
    if (factory == null) {
      return;
    }
    this.streamFactory = factory;
  }

}
