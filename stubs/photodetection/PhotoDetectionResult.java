// Plain stand-in for the native photo-quality detector's result: not served by a registry.
package photodetection;

/** One prediction of PhotoDetector: a score per defect. */
public class PhotoDetectionResult {
    public final float srScore;
    public final float motionBlurScore;
    public final float lightingScore;
    public final float scratchScore;

    public PhotoDetectionResult(float srScore, float motionBlurScore, float lightingScore, float scratchScore) {
        this.srScore = srScore;
        this.motionBlurScore = motionBlurScore;
        this.lightingScore = lightingScore;
        this.scratchScore = scratchScore;
    }

    public float srScore() {
        return srScore;
    }

    public float motionBlurScore() {
        return motionBlurScore;
    }

    public float lightingScore() {
        return lightingScore;
    }

    public float scratchScore() {
        return scratchScore;
    }
}
