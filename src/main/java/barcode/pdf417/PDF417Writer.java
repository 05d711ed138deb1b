/*
 * Implements the ZXing Writer for PDF417. encode checks the format and configures a PDF417 encoder
 * from hints (compact mode, compaction, dimensions, charset), using a margin of 30 and
 * error-correction level 2 by default. bitMatrixFromEncoder generates the barcode, rotates it to
 * match the requested aspect, and rescales it by the largest whole factor that fits.
 * bitMatrixFromBitArray then copies the byte rows into a BitMatrix surrounded by the margin.
 */
package barcode.pdf417;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.pdf417.encoder.Compaction;

import com.google.zxing.Writer;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.pdf417.encoder.PDF417;

import java.nio.charset.Charset;
import java.util.Map;

public final class PDF417Writer implements Writer {

    public static BitMatrix bitMatrixFromBitArray(byte[][] input, int margin) {
        // The margin is added on every side. For example, a 10-wide, 4-tall input with margin 2
        // becomes a 14×8 matrix.
        int outputWidth = input[0].length + 2 * margin;
        int outputHeight = input.length + 2 * margin;
        BitMatrix output = new BitMatrix(outputWidth, outputHeight);
        output.clear();
        // Rows are written bottom-up, so the image is flipped vertically. With output height 8 and
        // margin 2, input row 0 lands at y 5 and row 3 at y 2.
        for (int inY = 0, outY = output.getHeight() - margin - 1; inY < input.length; inY++, outY--) {
            byte[] inputRow = input[inY];
            for (int inX = 0; inX < input[0].length; inX++) {
                // Only cells equal to 1 set a bit; every other value leaves the cleared pixel.
                if (inputRow[inX] == 1) {
                    output.set(inX + margin, outY);
                }
            }
        }
        return output;
    }

    public static BitMatrix bitMatrixFromEncoder(PDF417 encoder, String contents, int eccLevel, int width, int height, int margin) throws WriterException {
        encoder.generateBarcodeLogic(contents, eccLevel);
        // A first matrix at factors 1 and 4 is used only to compare its shape with the request and
        // to compute the scale.
        byte[][] byteMatrix = encoder.getBarcodeMatrix().getScaledMatrix(1, 4);
        boolean exceedsRequestHeight = height > width;
        boolean exceedsByteMatrixHeight = byteMatrix[0].length < byteMatrix.length;
        // Rotates when exactly one of the request and the matrix is taller than wide. For example,
        // a 100×300 request with a 200-wide, 60-tall matrix rotates.
        boolean rotate = exceedsRequestHeight != exceedsByteMatrixHeight;
        if (rotate) {
            byteMatrix = rotateArray(byteMatrix);
        }

        // Compute scale factor
        int widthScale = width / byteMatrix[0].length;
        // Integer division picks the largest whole scale that fits both sides. With width 400 over
        // 130 columns and height 200 over 60 rows, both give 3. A scale of 0 or 1 keeps the base
        // matrix, even if it is larger than requested.
        int heightScale = height / byteMatrix.length;
        int scale = widthScale < heightScale ? widthScale : heightScale;
        if (scale > 1) {
            // The scaled matrix comes back unrotated from the encoder, so the rotation decided
            // above is applied again.
            byteMatrix = encoder.getBarcodeMatrix().getScaledMatrix(scale, scale << 2);
            if (rotate) {
                byteMatrix = rotateArray(byteMatrix);
            }
        }

        BitMatrix bitMatrix = bitMatrixFromBitArray(byteMatrix, margin);

        return bitMatrix;
    }

    public static byte[][] rotateArray(byte[][] array) {
        // Dimensions are swapped and element [x][y] moves to [y][length-1-x]. In a 2-row array,
        // [0][0] goes to [0][1] and [1][0] goes to [0][0].
        byte[][] newArray = new byte[array[0].length][array.length];
        for (int x = 0; x < array.length; x++) {
            int newY = array.length - x - 1;
            for (int y = 0; y < array[0].length; y++) {
                newArray[y][newY] = array[x][y];
            }
        }
        return newArray;
    }


    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
        if (format != BarcodeFormat.PDF_417) {
            throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
        }
        PDF417 encoder = new PDF417();
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
                // Hint values are read through toString, so both Boolean and String work.
                // Compaction.valueOf throws IllegalArgumentException for an unknown name.
                encoder.setCompact(Boolean.valueOf(hints.get(EncodeHintType.PDF417_COMPACT).toString()));
            }
            if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
                encoder.setCompaction(Compaction.valueOf(
                        hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
            }
            if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
                // This hint must be a Dimensions instance, or the cast throws ClassCastException.
                Dimensions dimensions = (Dimensions) hints.get(EncodeHintType.PDF417_DIMENSIONS);
                encoder.setDimensions(dimensions.getMaxCols(), dimensions.getMinCols(),
                        dimensions.getMaxRows(), dimensions.getMinRows());
            }
        }
        // parseInt on the hint's text throws NumberFormatException for a non-integer value, for
        // both margin and error correction.
        int margin = hints != null && hints.containsKey(EncodeHintType.MARGIN) ?
                Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString()) : 30;
        int errorCorrectionLevel = hints != null && hints.containsKey(EncodeHintType.ERROR_CORRECTION) ?
                Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString()) : 2;

        if (hints != null && hints.containsKey(EncodeHintType.CHARACTER_SET)) {
            // Charset.forName throws for an unsupported or malformed charset name.
            Charset encoding = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
            encoder.setEncoding(encoding);
        }
        return bitMatrixFromEncoder(encoder, contents, errorCorrectionLevel, width, height,
                margin);
    }
}
