// Stand-in for the native object-removal (inpainting) engine, whose library is not available on this host (its model
// is not rebuilt): OpenCV's inpainting, served by org.bytedeco:opencv with its native files, fills the masked part of
// the photo from the pixels around it.
package com.torletro.youcammakeup.utility.objectRemovalService;

import android.graphics.Bitmap;

import org.bytedeco.opencv.global.opencv_photo;
import org.bytedeco.opencv.opencv_core.Mat;

import static org.bytedeco.opencv.global.opencv_core.CV_8UC1;
import static org.bytedeco.opencv.global.opencv_core.CV_8UC4;
import static org.bytedeco.opencv.global.opencv_imgproc.COLOR_RGB2RGBA;
import static org.bytedeco.opencv.global.opencv_imgproc.COLOR_RGBA2RGB;
import static org.bytedeco.opencv.global.opencv_imgproc.cvtColor;

import java.io.File;
import java.nio.ByteBuffer;

/** Holds the one inpainting engine the object-removal plugin uses. */
public final class CLIOFxHolder {
    private static final Fx FX = new Fx();

    private CLIOFxHolder() {
    }

    public static Fx getFx() {
        return FX;
    }

    /** The engine's entry point. */
    public static final class Fx {
        /**
         * Fills the masked part of src from its surroundings, as the engine does once its model at modelPath is there:
         * a mask pixel counts when its alpha is above 77 and it is not black. A new bitmap of src's size; fails with
         * "Invalid Argument" without the model, "Mask Empty" or "Mask Full" for a mask of no or every pixel.
         */
        public Bitmap inpaint(String modelPath, Bitmap src, Bitmap mask) {
            if (modelPath == null || !new File(modelPath).isFile() || src.getWidth() != mask.getWidth() || src.getHeight() != mask.getHeight()) {
                throw new IllegalArgumentException("Invalid Argument");
            }
            int width = src.getWidth();
            int height = src.getHeight();
            int[] colors = new int[width * height];
            mask.getPixels(colors, 0, width, 0, 0, width, height);
            byte[] maskBytes = new byte[colors.length];
            int masked = 0;
            for (int i = 0; i < colors.length; i++) {
                if (colors[i] >>> 24 > 77 && (colors[i] & 0xFFFFFF) != 0) {
                    maskBytes[i] = (byte) 255;
                    masked++;
                }
            }
            if (masked == 0 || masked == colors.length) {
                throw new IllegalArgumentException(masked == 0 ? "Mask Empty" : "Mask Full");
            }
            Bitmap rgba = src.copy(Bitmap.Config.ARGB_8888, false);
            ByteBuffer pixels = ByteBuffer.allocate(width * height * 4);
            rgba.copyPixelsToBuffer(pixels);
            Mat image = new Mat(height, width, CV_8UC4);
            Mat rgb = new Mat();
            Mat maskMat = new Mat(height, width, CV_8UC1);
            Mat filled = new Mat();
            try {
                image.data().put(pixels.array());
                maskMat.data().put(maskBytes);
                cvtColor(image, rgb, COLOR_RGBA2RGB);
                opencv_photo.inpaint(rgb, maskMat, filled, Math.max(3, Math.min(width, height) / 50), opencv_photo.INPAINT_TELEA);
                cvtColor(filled, image, COLOR_RGB2RGBA);
                image.data().get(pixels.array());
            } finally {
                image.close();
                rgb.close();
                maskMat.close();
                filled.close();
            }
            pixels.rewind();
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            result.copyPixelsFromBuffer(pixels);
            return result;
        }
    }
}
