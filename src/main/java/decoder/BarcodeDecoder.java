package decoder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;

/**
 * Decodes the barcodes of a camera frame with ZXing: the formats to look for (all, when none is
 * given) and the part of the frame that is read (scale 1.0 = the whole frame, 0.5 = its centred
 * half), as the barcode screen configures them.
 */
public final class BarcodeDecoder {

    private final MultiFormatReader reader = new MultiFormatReader();
    private final double scale;

    private BarcodeDecoder(Collection<BarcodeFormat> formats, double scale) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (!formats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.copyOf(formats));
        }
        reader.setHints(hints);
        this.scale = scale;
    }

    /**
     * The ZXing formats named by the screen's "format" extra ("QR_CODE", "ean_13" ...); empty and
     * unknown names are skipped.
     */
    public static Collection<BarcodeFormat> parseFormats(Iterable<String> names) {
        EnumSet<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        for (String name : names) {
            if (name == null || name.isEmpty()) {
                continue;
            }
            try {
                formats.add(BarcodeFormat.valueOf(name.toUpperCase(Locale.US)));
            } catch (IllegalArgumentException ignored) {
                // Not a format ZXing reads.
            }
        }
        return formats;
    }

    /**
     * The text of the barcode in a frame whose first width x height bytes are its luminance (NV21
     * and the other YUV frames a camera gives), or null when none is found.
     */
    public synchronized String decode(byte[] frame, int width, int height) {
        int cropWidth = Math.max(1, (int) (width * scale));
        int cropHeight = Math.max(1, (int) (height * scale));
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height,
                (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    public static final class Builder {
        private Collection<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        private double scale = 1.0;

        public Builder setFormats(Collection<BarcodeFormat> formats) {
            this.formats = formats;
            return this;
        }

        public Builder setScale(double scale) {
            this.scale = scale;
            return this;
        }

        public BarcodeDecoder build() {
            return new BarcodeDecoder(formats, scale);
        }
    }
}
