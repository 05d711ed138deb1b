/*
 * Builds three lookup tables that turn enum constants into fixed small integers, one table per
 * enum, each indexed by the constant's ordinal(). Each array is allocated when the class is
 * initialized and sized to the number of constants the enum has at that moment. The static block
 * then writes a number, counting up from 1, into the slot of each listed constant. Slots for
 * unlisted constants keep Java's default of 0, so a lookup through map[x.ordinal()] returns either
 * the assigned number or 0. Each assignment has its own try block, so a constant missing from the
 * loaded enum class fails only its own line.
 */
package com.torletro.youcammakeup.clflurry;

import com.torletro.youcammakeup.jniproxy.UISmileMode;
import com.pf.ymk.model.YMKFeatures;

/** Fixed 1-based numbers for enum constants, indexed by ordinal; constants missing at runtime are skipped. */
public class EnumSwitchMaps {
    /**
     * The size comes from values().length at class initialization, so the array covers every
     * ordinal of the loaded enum. The four listed actions get 1 through 4 and any other action
     * reads as 0. For example, if HEIGHT has ordinal 2, slot 2 holds 1, and
     * tryoutActionMap[HEIGHT.ordinal()] yields 1 wherever HEIGHT sits in the enum.
     */
    public static final int[] tryoutActionMap = new int[YMKTryoutEvent.Action.values().length];
    /**
     * Three listed smile modes map to 1, 2 and 3. The numbering restarts at 1 here and has no
     * relation to the numbers in the other two tables, so values from different tables must not be
     * compared with each other.
     */
    public static final int[] smileModeMap = new int[UISmileMode.values().length];
    /**
     * The largest table has 104 listed constants, numbered 1 to 104 in the order the static block
     * lists them, which need not match their ordinals. Each number is assigned once, so two
     * distinct listed constants never share a value.
     */
    public static final int[] eventFeatureMap = new int[YMKFeatures.EventFeature.values().length];

    static {
        // Static initialization runs in textual order, so the field initializers above have
        // already allocated all three arrays by the time these stores run.
        try {
            // If the Action class loaded at runtime has no HEIGHT constant, reading it throws
            // NoSuchFieldError before the store, and slot 0 of nothing is written, so every slot
            // stays 0. Only that error type is caught; any other error raised here propagates and
            // fails initialization of this class. An out-of-range ordinal cannot occur, because
            // the array was sized from the same enum's values().
            tryoutActionMap[YMKTryoutEvent.Action.HEIGHT.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        // Each try guards exactly one constant. If several stores shared one block, a single
        // missing constant would skip every store after it in that block.
        try {
            tryoutActionMap[YMKTryoutEvent.Action.THICKNESS.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            tryoutActionMap[YMKTryoutEvent.Action.ARCH.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            // DISTANCE is the last action given a number, so every entry of tryoutActionMap is in
            // the range 0 to 4.
            tryoutActionMap[YMKTryoutEvent.Action.DISTANCE.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }


        // SmileMode
        try {
            // The smile modes follow the same pattern: a missing constant leaves its slot at 0 and
            // does not stop the next two assignments.
            smileModeMap[UISmileMode.SMILE_CLASSIC.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            smileModeMap[UISmileMode.SMILE_CHIC.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            smileModeMap[UISmileMode.SMILE_SMIRK.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }


        // Feature
        try {
            // Feature numbers start here at 1 and rise by one per block. Renumbering an existing
            // entry would change what every lookup returns for that constant, so a newly listed
            // feature fits the scheme only with the next unused number, 105.
            eventFeatureMap[YMKFeatures.EventFeature.FaceContourPattern.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.FaceHighlight.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.HighlightContour.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.Blush.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.Eyelashes.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.EyeLiner.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.Eyebrows.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.BrowReshape.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.Foundation.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.EyeColor.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.Wig.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.PeltaRel.ordinal()] = 12;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // If a constant listed earlier is absent at runtime, its number simply goes unused.
            // Later constants keep their listed numbers, so the values do not shift to close the
            // gap; here EyeShadow still yields 13.
            eventFeatureMap[YMKFeatures.EventFeature.EyeShadow.ordinal()] = 13;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.LipColor.ordinal()] = 14;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.FenveBex.ordinal()] = 15;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.DoubleEyelid.ordinal()] = 16;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.FentaRix.ordinal()] = 17;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.Concealer.ordinal()] = 18;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.Effect.ordinal()] = 19;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.Background.ordinal()] = 20;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.BlemishRemoval.ordinal()] = 21;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.RedEyeRemoval.ordinal()] = 22;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.DradeZoRemoval.ordinal()] = 23;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.Taller.ordinal()] = 24;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // The value is bound to the constant by name through ordinal(). Reordering the enum's
            // constants changes which slot gets written, but not the number read back for
            // AiEnhance, which stays 25.
            eventFeatureMap[YMKFeatures.EventFeature.AiEnhance.ordinal()] = 25;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.AiReplace.ordinal()] = 26;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.Expansion.ordinal()] = 27;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.AiRetake.ordinal()] = 28;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.EyeBagRemoval.ordinal()] = 29;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.EyeSparkle.ordinal()] = 30;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.SkinSmoothener.ordinal()] = 31;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.FaceContour.ordinal()] = 32;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.NoseEnhance.ordinal()] = 33;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.ShineRemoval.ordinal()] = 34;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.TeethWhitener.ordinal()] = 35;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.DarkCircle.ordinal()] = 36;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.RednessRemoval.ordinal()] = 37;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.UnevenSkintone.ordinal()] = 38;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.PoreRemoval.ordinal()] = 39;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.FaceCheekbone.ordinal()] = 40;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.FaceJaw.ordinal()] = 41;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.AppleCheek.ordinal()] = 42;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.FaceShorten.ordinal()] = 43;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.FaceLessen.ordinal()] = 44;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // Left and right variants get their own numbers next to their base entry: FaceLessen
            // 44, FaceLessenLeft 45, FaceLessenRight 46. The table never folds sides together, so
            // a lookup for the left variant returns 45, not 44.
            eventFeatureMap[YMKFeatures.EventFeature.FaceLessenLeft.ordinal()] = 45;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.FaceLessenRight.ordinal()] = 46;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.Looks.ordinal()] = 47;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.AiLighting.ordinal()] = 48;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.EyeEnlarger.ordinal()] = 49;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.EyeLeft.ordinal()] = 50;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.EyeRight.ordinal()] = 51;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.FaceReshaper.ordinal()] = 52;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.FaceReshaperLeft.ordinal()] = 53;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.FaceReshaperRight.ordinal()] = 54;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.Smile.ordinal()] = 55;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.ChinReshaper.ordinal()] = 56;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.ChinReshaperLeft.ordinal()] = 57;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.ChinReshaperRight.ordinal()] = 58;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.FaceWidth.ordinal()] = 59;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.FaceMiddle.ordinal()] = 60;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.ChinLength.ordinal()] = 61;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.FaceForehead.ordinal()] = 62;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.NoseSize.ordinal()] = 63;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.NoseLength.ordinal()] = 64;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.NoseBridge.ordinal()] = 65;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.NoseTip.ordinal()] = 66;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.NoseWing.ordinal()] = 67;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.NoseWidth.ordinal()] = 68;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.NoseRoot.ordinal()] = 69;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.EyeWidth.ordinal()] = 70;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.EyeHeight.ordinal()] = 71;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.EyeDistance.ordinal()] = 72;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.EyeAngle.ordinal()] = 73;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.LipReshape.ordinal()] = 74;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.LipWidth.ordinal()] = 75;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.LipHeight.ordinal()] = 76;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.LipHeightUpper.ordinal()] = 77;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.LipHeightLower.ordinal()] = 78;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.LipPeak.ordinal()] = 79;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // AllWrinkle gets 80, and the specific wrinkle entries that follow get 81, 82 and so
            // on. Each one is a separate value; nothing in the table groups them under the general
            // entry.
            eventFeatureMap[YMKFeatures.EventFeature.AllWrinkle.ordinal()] = 80;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.ForeheadLines.ordinal()] = 81;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.EyeWrinkles.ordinal()] = 82;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.NasolabialFolds.ordinal()] = 83;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.LipPlumper.ordinal()] = 84;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.LipWrinkle.ordinal()] = 85;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.FaceTemple.ordinal()] = 86;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.FaceTempleLeft.ordinal()] = 87;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.FaceTempleRight.ordinal()] = 88;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.EyePosition.ordinal()] = 89;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.EyePositionLeft.ordinal()] = 90;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.EyePositionRight.ordinal()] = 91;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.EyeInner.ordinal()] = 92;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.EyeInnerLeft.ordinal()] = 93;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.EyeInnerRight.ordinal()] = 94;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.EyeOuter.ordinal()] = 95;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.EyeOuterLeft.ordinal()] = 96;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.EyeOuterRight.ordinal()] = 97;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.EyeUnder.ordinal()] = 98;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.EyeUnderLeft.ordinal()] = 99;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.EyeUnderRight.ordinal()] = 100;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.EyeTail.ordinal()] = 101;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.EyeTailLeft.ordinal()] = 102;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventFeatureMap[YMKFeatures.EventFeature.EyeTailRight.ordinal()] = 103;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // HeadSize gets 104, the highest number in eventFeatureMap, so every value in that
            // table is between 0 and 104. Any feature constant that is never listed, including one
            // added to the enum later, reads as 0.
            eventFeatureMap[YMKFeatures.EventFeature.HeadSize.ordinal()] = 104;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
