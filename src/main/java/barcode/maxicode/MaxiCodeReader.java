package barcode.maxicode;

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

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;

import java.util.Map;

import com.google.zxing.maxicode.decoder.Decoder;

/**
 * This implementation can decode a MaxiCode in an image that holds only the barcode.
 */
public final class MaxiCodeReader implements Reader {

    public static final ResultPoint[] NO_POINTS = new ResultPoint[0];

    public final Decoder decoder = new Decoder();

    /**
     * Decodes a MaxiCode; the {@link DecodeHintType#PURE_BARCODE} hint is required.
     *
     * @return the decoded result
     * @throws NotFoundException if a MaxiCode cannot be found
     * @throws FormatException if a MaxiCode cannot be decoded
     * @throws ChecksumException if error correction fails
     */
    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints)
            throws ChecksumException, FormatException, NotFoundException {

        // This reader has no locator, so it only accepts an image holding just the barcode;
        // without the PURE_BARCODE hint it reports not found rather than guessing.
        if (hints == null || !hints.containsKey(DecodeHintType.PURE_BARCODE)) {
            throw NotFoundException.getNotFoundInstance();
        }

        BitMatrix bits = extractPureBits(image.getBlackMatrix());
        DecoderResult decoderResult = decoder.decode(bits, hints);
        // No finder pattern is located, so the result carries an empty point array instead of
        // corner positions.
        Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), NO_POINTS, BarcodeFormat.MAXICODE);

        String ecLevel = decoderResult.getECLevel();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

    @Override
    public void reset() {
        // do nothing
    }

    /**
     * Samples the bounding box of black pixels into a fixed 30 by 33 module grid, reading the
     * center of each cell.
     */
    private static BitMatrix extractPureBits(BitMatrix image) throws NotFoundException {
        final int sampleWidth = 30;
        final int sampleHeight = 33;
        // This is null when the image has no black pixel at all.
        int[] enclosingRectangle = image.getEnclosingRectangle();
        if (enclosingRectangle == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        int left     = enclosingRectangle[0];
        int top      = enclosingRectangle[1];
        int width    = enclosingRectangle[2];
        int height   = enclosingRectangle[3];
        BitMatrix matrix = new BitMatrix(sampleWidth, sampleHeight);
        for (int y = 0; y < sampleHeight; y++) {
            // Picks the middle of row y; for a height of 66, y = 0 gives top + 33 / 33 = top + 1.
            int iy = top + (y * height + height / 2) / sampleHeight;
            for (int x = 0; x < sampleWidth; x++) {
                // odd rows are shifted by half a module
                int ix = left + (x * width + width / 2 + (y & 0x01) * width / 2) / sampleWidth;
                if (image.get(ix, iy)) {
                    matrix.set(x, y);
                }
            }
        }
        return matrix;
    }

}
