/*
 * Carries one makeup analysis result: a report id and time, a skin colour, a pantone colour and
 * three perfect shades stored as int colours, plus their names and three imatch names.
 * ReportCallback delivers a report together with a skin-care check result and the frame data it
 * came from. The copy constructor copies every field, and toString prints the int colours in hex.
 * @KeepClassMembers stops ProGuard from renaming or removing the members.
 */
package com.pf.makeupcam.camera;

import com.google.common.base.MoreObjects;

import proguard.annotation.KeepClassMembers;

@KeepClassMembers
public final class MakeupAnalysisReport {

    @FunctionalInterface
    public interface ReportCallback {
        /**
         * Ignores all three arguments.
         */
        ReportCallback NO_OP = (MakeupAnalysisReport report, SkinCare.SkinCareCheckResult skinResult, LiveMakeupCtrl.PreviewFrameData frameData) -> {
        };

        /**
         * @param report     Makeup report
         * @param skinResult Skin check result
         * @param frameData  The metadata of the frame which make makeup report.
         */
        void onResult(MakeupAnalysisReport report, SkinCare.SkinCareCheckResult skinResult, LiveMakeupCtrl.PreviewFrameData frameData);
    }

    /**
     * Public mutable fields filled in place; nothing here checks their values.
     */
    public int report_id;
    public double report_time;
    public int skin_color;
    public int pantone_color;
    public int perfect_shade_1st;
    public int perfect_shade_2nd;
    public int perfect_shade_3rd;
    public String pantone_color_name;
    public String perfect_shade_name_1st;
    public String perfect_shade_name_2nd;
    public String perfect_shade_name_3rd;
    public String imatch_color_name_1st;
    public String imatch_color_name_2nd;
    public String imatch_color_name_3rd;

    public MakeupAnalysisReport() {
    }

    /**
     * Copies all fourteen fields; other must be non-null. The string fields share the same String
     * instances, which is harmless because strings are immutable.
     */
    public MakeupAnalysisReport(MakeupAnalysisReport other) {
        this.report_id = other.report_id;
        this.report_time = other.report_time;
        this.skin_color = other.skin_color;
        this.pantone_color = other.pantone_color;
        this.perfect_shade_1st = other.perfect_shade_1st;
        this.perfect_shade_2nd = other.perfect_shade_2nd;
        this.perfect_shade_3rd = other.perfect_shade_3rd;
        this.pantone_color_name = other.pantone_color_name;
        this.perfect_shade_name_1st = other.perfect_shade_name_1st;
        this.perfect_shade_name_2nd = other.perfect_shade_name_2nd;
        this.perfect_shade_name_3rd = other.perfect_shade_name_3rd;
        this.imatch_color_name_1st = other.imatch_color_name_1st;
        this.imatch_color_name_2nd = other.imatch_color_name_2nd;
        this.imatch_color_name_3rd = other.imatch_color_name_3rd;
    }

    /**
     * Integer.toHexString adds no 0x prefix, drops leading zeros and shows negative values as
     * unsigned. A skin_color of -1 prints as ffffffff, and 0x00A0B0C0 prints as a0b0c0.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(MakeupAnalysisReport.class)
                .add("report_id", report_id)
                .add("report_time", report_time)
                .add("skin_color", Integer.toHexString(skin_color))
                .add("pantone_color", Integer.toHexString(pantone_color))
                .add("perfect_shade_1st", Integer.toHexString(perfect_shade_1st))
                .add("perfect_shade_2nd", Integer.toHexString(perfect_shade_2nd))
                .add("perfect_shade_3rd", Integer.toHexString(perfect_shade_3rd))
                .add("pantone_color_name", pantone_color_name)
                .add("perfect_shade_name_1st", perfect_shade_name_1st)
                .add("perfect_shade_name_2nd", perfect_shade_name_2nd)
                .add("perfect_shade_name_3rd", perfect_shade_name_3rd)
                .add("imatch_color_name_1st", imatch_color_name_1st)
                .add("imatch_color_name_2nd", imatch_color_name_2nd)
                .add("imatch_color_name_3rd", imatch_color_name_3rd)
                .toString();
    }
}
