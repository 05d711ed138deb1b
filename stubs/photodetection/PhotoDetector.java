// Plain stand-in for the native photo-quality detector (a TensorFlow Lite library the app loads from its own .so): not served by a registry.
package photodetection;

import android.graphics.Bitmap;

/**
 * Scores a photo for the photo-repair room (resolution, motion blur, lighting, scratches) with the
 * defocus, noise and scratch models. The stand-in loads no library and makes no prediction.
 */
public class PhotoDetector {
    public final String libraryPath;
    public final String defocusModelPath;
    public final String noiseModelPath;
    public final String scratchModelPath;
    public final int threadCount;

    public PhotoDetector(String libraryPath, String defocusModelPath, String noiseModelPath, String scratchModelPath, int threadCount) {
        this.libraryPath = libraryPath;
        this.defocusModelPath = defocusModelPath;
        this.noiseModelPath = noiseModelPath;
        this.scratchModelPath = scratchModelPath;
        this.threadCount = threadCount;
    }

    /** The scores of the bitmap, or null when no prediction is made (always, here). */
    public PhotoDetectionResult detect(Bitmap bitmap) {
        return null;
    }
}
