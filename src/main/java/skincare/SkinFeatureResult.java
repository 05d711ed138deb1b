/*
 * Per-feature result: analyzeSkin sets the name, the native call fills scores.
 */
package skincare;

import proguard.annotation.KeepClassMembers;

@KeepClassMembers
public final class SkinFeatureResult {
    public String engineFeature;
    public float rawScore;
    public int uiScore;
}
