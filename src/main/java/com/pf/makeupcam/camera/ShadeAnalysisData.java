/*
 * Pairs a makeup analysis report with an optional quality check. The report supplies the colors,
 * and isValid needs the quality check, when present, to pass and report_id to be at least 6.
 */
package com.pf.makeupcam.camera;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMembers;

@Keep
@KeepPublicClassMembers
public class ShadeAnalysisData {
    public final MakeupAnalysisReport result;
    public final SelraTiaQualityCheck qualityCheck;

    public ShadeAnalysisData(@NonNull MakeupAnalysisReport result, @Nullable SelraTiaQualityCheck qualityCheck) {
        this.result = result;
        this.qualityCheck = qualityCheck;
    }

    public int getPantoneColor() {
        // OR-ing in 0xFF000000 forces full alpha, so 0x00336699 becomes 0xFF336699 whatever the
        // report's top byte was.
        return result.pantone_color | 0xFF000000;
    }

    public int getSkinColor() {
        return result.skin_color | 0xFF000000;
    }

    public boolean isValid() {
        // A null quality check counts as passing, so only report_id decides.
        return (qualityCheck == null || qualityCheck.isValid()) && result.report_id >= 6;
    }
}
