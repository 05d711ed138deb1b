// Stand-in for the auto tone library (native code, served by no registry): a plain auto-levels in Java.
package autotone;

import android.graphics.Bitmap;

/**
 * analyze finds, per colour channel, the levels below and above which 0.5% of the pixels lie;
 * process stretches each channel so that those levels become black and white.
 */
public class AutoToneProcessor {

    private static final float CLIP = 0.005f;

    /** The black and white level of each channel (red, green, blue). */
    public static final class Params {
        final int[] low = {0, 0, 0};
        final int[] high = {255, 255, 255};
    }

    private Params params = new Params();

    public Params analyze(Bitmap source) {
        final int width = source.getWidth();
        final int height = source.getHeight();
        final int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        final int[][] histogram = new int[3][256];
        for (int pixel : pixels) {
            histogram[0][(pixel >> 16) & 0xFF]++;
            histogram[1][(pixel >> 8) & 0xFF]++;
            histogram[2][pixel & 0xFF]++;
        }
        final Params result = new Params();
        final int clipCount = (int) (pixels.length * CLIP);
        for (int c = 0; c < 3; c++) {
            int sum = 0;
            int low = 0;
            while (low < 255 && sum + histogram[c][low] <= clipCount) {
                sum += histogram[c][low++];
            }
            sum = 0;
            int high = 255;
            while (high > low && sum + histogram[c][high] <= clipCount) {
                sum += histogram[c][high--];
            }
            result.low[c] = low;
            result.high[c] = high;
        }
        return result;
    }

    public void setParams(Params params) {
        this.params = params != null ? params : new Params();
    }

    /** A new bitmap: the source with each channel stretched by the current levels. */
    public Bitmap process(Bitmap source) {
        final int width = source.getWidth();
        final int height = source.getHeight();
        final int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        final int[][] table = new int[3][256];
        for (int c = 0; c < 3; c++) {
            final int range = Math.max(1, params.high[c] - params.low[c]);
            for (int v = 0; v < 256; v++) {
                table[c][v] = Math.max(0, Math.min(255, (v - params.low[c]) * 255 / range));
            }
        }
        for (int i = 0; i < pixels.length; i++) {
            final int p = pixels[i];
            pixels[i] = (p & 0xFF000000) | (table[0][(p >> 16) & 0xFF] << 16)
                    | (table[1][(p >> 8) & 0xFF] << 8) | table[2][p & 0xFF];
        }
        final Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
