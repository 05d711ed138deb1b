/*
 * Holds the two values getOverallScore receives from the native engine.
 */
package skincare;

import proguard.annotation.KeepClassMembers;

@KeepClassMembers
public final class SkinScoreReport {
    public int overallScore, skinAge;
}
