/*
 * Implements the ZXing Reader for PDF417. The static decode runs Detector over the image and, for
 * each detected symbol's eight points, decodes its codewords with PDF417ScanningDecoder. It bounds
 * the codeword width with estimates taken from those points, then wraps each symbol in a Result
 * carrying the error-correction level and any PDF417 metadata. The instance decode asks for a
 * single symbol and returns the first. reset has nothing to clear because no state is held.
 */
package barcode.pdf417;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultMetadataType;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.pdf417.PDF417ResultMetadata;

import com.google.zxing.common.DecoderResult;

import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;

import com.google.zxing.pdf417.detector.Detector;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PDF417Reader implements Reader {
    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
            throws NotFoundException, FormatException, ChecksumException {
        // Passing false asks the detector for one symbol. An empty array or a null first entry is
        // turned into NotFoundException.
        Result[] result = decode(image, hints, false);
        if (result == null || result.length == 0 || result[0] == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        return result[0];
    }

    @Override
    public void reset() {
        // do nothing
    }


    public static Result[] decode(BinaryBitmap image,
                                          Map<DecodeHintType,?> hints,
                                          boolean multiple) throws NotFoundException, FormatException, ChecksumException {
        List<Result> results = new ArrayList<>();
        // Detection failures propagate. If any symbol fails to decode, the exception discards the
        // results already gathered.
        PDF417DetectorResult detectorResult = Detector.detect(image, hints, multiple);
        for (ResultPoint[] points : detectorResult.getPoints()) {
            // Points 4 to 7 are the four positions handed to the scanning decoder, and the width
            // bounds come from all eight points.
            DecoderResult decoderResult = PDF417ScanningDecoder.decode(detectorResult.getBits(), points[4], points[5], points[6], points[7], getMinCodewordWidth(points), getMaxCodewordWidth(points));
            Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.PDF_417);
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel());
            PDF417ResultMetadata pdf417ResultMetadata = (PDF417ResultMetadata) decoderResult.getOther();
            if (pdf417ResultMetadata != null) {
                result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
            }
            results.add(result);
        }
        return results.toArray(new Result[results.size()]);
    }

    public static int getMaxCodewordWidth(ResultPoint[] p) {
        // Takes the horizontal distances of pairs 0–4 and 1–5, plus pairs 6–2 and 7–3 scaled by
        // 17/18 with integer arithmetic, and returns the largest. For example, a 6–2 distance of
        // 180 gives 180*17/18 = 170. A missing point contributes 0.
        return Math.max(Math.max(getMaxWidth(p[0], p[4]), getMaxWidth(p[6], p[2]) * 17 / 18), Math.max(getMaxWidth(p[1], p[5]), getMaxWidth(p[7], p[3]) * 17 / 18));
    }

    public static int getMaxWidth(ResultPoint first, ResultPoint second) {
        // The distance is truncated to int after taking the absolute difference of the x
        // coordinates, so 12.9 becomes 12.
        return (first == null || second == null) ? 0 : (int) Math.abs(first.getX() - second.getX());
    }

    public static int getMinCodewordWidth(ResultPoint[] points) {
        // Uses the same four pairs and scaling as getMaxCodewordWidth, but takes the minimum.
        return Math.min(Math.min(getMinWidth(points[0], points[4]), getMinWidth(points[6], points[2]) * 17 / 18), Math.min(getMinWidth(points[1], points[5]), getMinWidth(points[7], points[3]) * 17 / 18));
    }

    public static int getMinWidth(ResultPoint first, ResultPoint second) {
        // A missing point yields Integer.MAX_VALUE, so in a direct Math.min the other width is
        // chosen.
        return(first == null || second == null) ? Integer.MAX_VALUE : (int) Math.abs(first.getX() - second.getX());
    }
}
