/*
 * Turns the numeric quality codes of a SkinCare check result into Quality levels, one warning and
 * a validity flag, together with the orientationSupported flag. In each getter, code 0 maps to
 * UNKNOWN; the getters differ in which code counts as GOOD. getWarningType runs its checks in a
 * fixed order where later matches override earlier ones.
 */
package com.pf.makeupcam.camera;

import androidx.annotation.NonNull;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMembers;

@Keep
@KeepPublicClassMembers
public final class SelraTiaQualityCheck {
    public final SkinCare.SkinCareCheckResult checkResult;
    public final boolean orientationSupported;

    public SelraTiaQualityCheck(@NonNull SkinCare.SkinCareCheckResult checkResult, boolean orientationSupported) {
        this.checkResult = checkResult;
        this.orientationSupported = orientationSupported;
    }

    public Quality getFaceAreaQuality() {
        // Only 4 is GOOD; any other non-zero code, such as 1 or 2, is NOT_GOOD.
        switch (checkResult.m_face_area_quality) {
            case 0:
                return Quality.UNKNOWN;
            case 4:
                return Quality.GOOD;
            default:
                return Quality.NOT_GOOD;
        }
    }

    public Quality getFrontalFaceQuality() {
        // Only 2 is GOOD, so 1 and any code above 2 give NOT_GOOD.
        switch (checkResult.m_face_frontal_quality) {
            case 0:
                return Quality.UNKNOWN;
            case 2:
                return Quality.GOOD;
            default:
                return Quality.NOT_GOOD;
        }
    }

    public Quality getLightingQuality() {
        // This is the only getter that can return OK (code 2); 3 is GOOD, and codes such as 1 or 4
        // are NOT_GOOD.
        switch (checkResult.m_lighting_quality) {
            case 0:
                return Quality.UNKNOWN;
            case 2:
                return Quality.OK;
            case 3:
                return Quality.GOOD;
            default:
                return Quality.NOT_GOOD;
        }
    }

    public WarningType getWarningType() {
        // The starting value is NO when a face is detected and KEEP_FACE_IN_CENTER otherwise. Each
        // later switch can overwrite it: with area 1 and lighting 1, the result ends as TOO_DARK,
        // not TOO_FAR.
        WarningType ret = this.checkResult.m_is_face_detected?WarningType.NO:WarningType.KEEP_FACE_IN_CENTER;
        switch (this.checkResult.m_face_area_quality) {
        case 1:
            ret = WarningType.TOO_FAR;
            break;
        case 2:
            ret = WarningType.KEEP_FACE_IN_CENTER;
            break;
        }
        switch (this.checkResult.m_face_frontal_quality) {
        case 1:
            ret = WarningType.LOOK_STRAIGHT;
            break;
        }
        switch (this.checkResult.m_lighting_quality) {
        case 1:
            ret = WarningType.TOO_DARK;
            break;
        case 4:
            ret = WarningType.BAD_LIGHTING;
            break;
        }

        // Checked last, so it outranks every other warning.
        if (!this.orientationSupported) {
            ret = WarningType.NOT_SUPPORT_ORIENTATION;
        }

        return ret;
    }

    public boolean isValid() {
        // Also requires a non-zero naked-eye code, a field that no getter here exposes.
        return this.orientationSupported&&this.checkResult.m_is_face_detected&&this.checkResult.m_face_frontal_quality!=0&&this.checkResult.m_face_area_quality!=0&&this.checkResult.m_lighting_quality!=0&&this.checkResult.m_naked_eye_quality!=0;
    }


    @Keep
    @KeepPublicClassMembers
    public enum WarningType {
        NO, KEEP_FACE_IN_CENTER, TOO_FAR, LOOK_STRAIGHT, TOO_DARK, BAD_LIGHTING, NOT_SUPPORT_ORIENTATION;
    }

    @Keep
    @KeepPublicClassMembers
    public enum Quality {
        UNKNOWN, NOT_GOOD, OK, GOOD;
    }
}
