/*
 * Holds one set of integer face-reshape strengths and moves it between an editor setting object
 * and a rendering pipeline settings object. A single shared static Intensity acts as the default.
 * setFromDataEditor overwrites it from a BeautifySetting, resetDefault restores its reset values,
 * and copyDefault hands out an independent snapshot. apply writes any Intensity, shared or copied,
 * into a UIVenusPipelineSettings field by field. Every value is passed through unchanged except
 * the pointy chin group, which goes through IntensityScaler.scale first. Nothing here checks
 * ranges, so values go in and out exactly as given.
 */
package makeup;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifySetting;
import com.pf.common.utility.Log;

/**
 * Has only static members and a nested value class and no instance fields, so all shared state
 * lives in defaultIntensity.
 */
public final class ReshapeIntensityUnit {
    /**
     * Shared, mutable default built with the no-argument constructor, so every field is 0 until
     * resetDefault or setFromDataEditor runs, vShapeFace included. The reference is final but the
     * contents are not. Writes made through setFromDataEditor or resetDefault are seen by anyone
     * holding this object, which is why copyDefault hands out a detached copy instead.
     */
    public static final Intensity defaultIntensity = new Intensity();

    /**
     * Plain holder of public volatile ints, one per reshape control. Several features come as a
     * base value with Left and Right variants. This class stores, copies and forwards the three
     * separately and never derives one from the others.
     */
    public static final class Intensity {
        /**
         * volatile makes each single read or write visible across threads, but it does not group
         * writes, so a reader running while setFromDataEditor or reset is midway can see some
         * fields updated and others not. Every field is listed by hand in the copy constructor,
         * reset, toString, setFromDataEditor and apply, so a new field has to be added in all five
         * places. The compiler reports nothing if one is left out.
         */
        public volatile int faceReshape;
        public volatile int faceReshapeLeft;
        public volatile int faceReshapeRight;

        /**
         * The vShapeFace group is the only one whose reset value is -1 rather than 0; see reset.
         */
        public volatile int vShapeFace;
        public volatile int vShapeFaceLeft;
        public volatile int vShapeFaceRight;

        public volatile int eyeEnlarge;
        public volatile int eyeEnlargeLeft;
        public volatile int eyeEnlargeRight;

        public volatile int smile;

        public volatile int chinReshape;
        public volatile int chinReshapeLeft;
        public volatile int chinReshapeRight;

        /**
         * Stored here unscaled. apply converts only these three through IntensityScaler.scale on
         * the way to the pipeline, so this field holds the editor value, not the value the
         * pipeline receives.
         */
        public volatile int pointyChin;
        public volatile int pointyChinLeft;
        public volatile int pointyChinRight;


        public volatile int faceWidth;

        public volatile int appleCheek;

        public volatile int chinLength;

        public volatile int cheekbones;

        public volatile int jaw;

        public volatile int forehead;

        public volatile int noseSize;
        public volatile int noseLength;
        public volatile int noseBridge;
        public volatile int noseTip;
        public volatile int noseWing;
        public volatile int noseWidth;

        /**
         * Width, height, distance and slant are single values, while position, inner, outer, under
         * and tail each also carry Left and Right variants.
         */
        public volatile int eyeWidth;
        public volatile int eyeHeight;
        public volatile int eyeDistance;
        public volatile int eyeSlant;
        public volatile int eyePosition;
        public volatile int eyePositionLeft;
        public volatile int eyePositionRight;
        public volatile int eyeInner;
        public volatile int eyeInnerLeft;
        public volatile int eyeInnerRight;
        public volatile int eyeOuter;
        public volatile int eyeOuterLeft;
        public volatile int eyeOuterRight;
        public volatile int eyeUnder;
        public volatile int eyeUnderLeft;
        public volatile int eyeUnderRight;
        public volatile int eyeTail;
        public volatile int eyeTailLeft;
        public volatile int eyeTailRight;

        /**
         * The mouth and lip fields are single values with no Left or Right variants, each mapped
         * to exactly one setter in apply.
         */
        public volatile int mouthSize;
        public volatile int mouthWidth;
        public volatile int mouthHeight;
        public volatile int mouthHeightUpper;
        public volatile int mouthHeightLower;

        public volatile int lipPeak;
        public volatile int lipPlumperFullness;
        public volatile int lipPlumperWrinkless;

        public volatile int headSize;

        public volatile int faceShorten;

        public volatile int faceLessen;
        public volatile int faceLessenLeft;
        public volatile int faceLessenRight;

        public volatile int faceMiddle;

        public volatile int headTop;

        public volatile int noseRootWidth;

        public volatile int faceTemple;
        public volatile int faceTempleLeft;
        public volatile int faceTempleRight;

        public volatile int philtrumLength;

        public volatile int mouthPosition;

        public volatile int valsavelShape;
        public volatile int valsavelCheek;
        public volatile int valsavelEyes;
        public volatile int valsavelMouth;
        public volatile int valsavelForehead;

        /**
         * Builds an independent copy by reading every field of another one by one into the new
         * object. Afterwards the two share nothing, so edits to the copy leave the source
         * untouched. another must be non-null, otherwise the first read throws
         * NullPointerException. The reads are separate volatile reads, so copying while another is
         * being written may capture a mix of old and new values.
         */
        public Intensity(final Intensity another) {
            this.faceReshape = another.faceReshape;
            this.faceReshapeLeft = another.faceReshapeLeft;
            this.faceReshapeRight = another.faceReshapeRight;

            this.vShapeFace = another.vShapeFace;
            this.vShapeFaceLeft = another.vShapeFaceLeft;
            this.vShapeFaceRight = another.vShapeFaceRight;

            this.eyeEnlarge = another.eyeEnlarge;
            this.eyeEnlargeLeft = another.eyeEnlargeLeft;
            this.eyeEnlargeRight = another.eyeEnlargeRight;

            this.smile = another.smile;

            this.chinReshape = another.chinReshape;
            this.chinReshapeLeft = another.chinReshapeLeft;
            this.chinReshapeRight = another.chinReshapeRight;

            this.pointyChin = another.pointyChin;
            this.pointyChinLeft = another.pointyChinLeft;
            this.pointyChinRight = another.pointyChinRight;

            this.faceWidth = another.faceWidth;

            this.appleCheek = another.appleCheek;

            this.chinLength = another.chinLength;

            this.cheekbones = another.cheekbones;

            this.jaw = another.jaw;

            this.forehead = another.forehead;

            this.noseSize = another.noseSize;
            this.noseLength = another.noseLength;
            this.noseBridge = another.noseBridge;
            this.noseTip = another.noseTip;
            this.noseWing = another.noseWing;
            this.noseWidth = another.noseWidth;

            this.eyeWidth = another.eyeWidth;
            this.eyeHeight = another.eyeHeight;
            this.eyeDistance = another.eyeDistance;
            this.eyeSlant = another.eyeSlant;
            this.eyePosition = another.eyePosition;
            this.eyePositionLeft = another.eyePositionLeft;
            this.eyePositionRight = another.eyePositionRight;
            this.eyeInner = another.eyeInner;
            this.eyeInnerLeft = another.eyeInnerLeft;
            this.eyeInnerRight = another.eyeInnerRight;
            this.eyeOuter = another.eyeOuter;
            this.eyeOuterLeft = another.eyeOuterLeft;
            this.eyeOuterRight = another.eyeOuterRight;
            this.eyeUnder = another.eyeUnder;
            this.eyeUnderLeft = another.eyeUnderLeft;
            this.eyeUnderRight = another.eyeUnderRight;
            this.eyeTail = another.eyeTail;
            this.eyeTailLeft = another.eyeTailLeft;
            this.eyeTailRight = another.eyeTailRight;

            this.mouthSize = another.mouthSize;
            this.mouthWidth = another.mouthWidth;
            this.mouthHeight = another.mouthHeight;
            this.mouthHeightUpper = another.mouthHeightUpper;
            this.mouthHeightLower = another.mouthHeightLower;

            this.lipPeak = another.lipPeak;
            this.lipPlumperFullness = another.lipPlumperFullness;
            this.lipPlumperWrinkless = another.lipPlumperWrinkless;

            this.headSize = another.headSize;

            this.faceShorten = another.faceShorten;

            this.faceLessen = another.faceLessen;
            this.faceLessenLeft = another.faceLessenLeft;
            this.faceLessenRight = another.faceLessenRight;

            this.faceMiddle = another.faceMiddle;

            this.headTop = another.headTop;

            this.noseRootWidth = another.noseRootWidth;

            this.faceTemple = another.faceTemple;
            this.faceTempleLeft = another.faceTempleLeft;
            this.faceTempleRight = another.faceTempleRight;

            this.philtrumLength = another.philtrumLength;

            this.mouthPosition = another.mouthPosition;

            this.valsavelShape = another.valsavelShape;
            this.valsavelCheek = another.valsavelCheek;
            this.valsavelEyes = another.valsavelEyes;
            this.valsavelMouth = another.valsavelMouth;
            this.valsavelForehead = another.valsavelForehead;
        }

        /**
         * Leaves every field at Java's default of 0. reset() differs by putting -1 into the
         * vShapeFace group, so new Intensity() and a freshly reset instance disagree in those
         * three fields.
         */
        public Intensity() {
        }

        /**
         * Restores the starting values in place, field by field, on this same object. Other
         * holders of the reference, such as every reader of defaultIntensity, see the change.
         */
        public void reset() {
            this.faceReshape = 0;
            this.faceReshapeLeft = 0;
            this.faceReshapeRight = 0;

            // Only these three are set to -1, and every other field returns to 0. Example: after
            // reset, toString shows vShapeFace=-1, vShapeFaceLeft=-1 and vShapeFaceRight=-1, with
            // 0 for everything else.
            this.vShapeFace = -1;
            this.vShapeFaceLeft = -1;
            this.vShapeFaceRight = -1;

            this.eyeEnlarge = 0;
            this.eyeEnlargeLeft = 0;
            this.eyeEnlargeRight = 0;

            this.smile = 0;

            this.chinReshape = 0;
            this.chinReshapeLeft = 0;
            this.chinReshapeRight = 0;

            this.pointyChin = 0;
            this.pointyChinLeft = 0;
            this.pointyChinRight = 0;

            this.faceWidth = 0;

            this.appleCheek = 0;

            this.chinLength = 0;

            this.cheekbones = 0;

            this.jaw = 0;

            this.forehead = 0;

            this.noseSize = 0;
            this.noseLength = 0;
            this.noseBridge = 0;
            this.noseTip = 0;
            this.noseWing = 0;
            this.noseWidth = 0;

            this.eyeWidth = 0;
            this.eyeHeight = 0;
            this.eyeDistance = 0;
            this.eyeSlant = 0;
            this.eyePosition = 0;
            this.eyePositionLeft = 0;
            this.eyePositionRight = 0;
            this.eyeInner = 0;
            this.eyeInnerLeft = 0;
            this.eyeInnerRight = 0;
            this.eyeOuter = 0;
            this.eyeOuterLeft = 0;
            this.eyeOuterRight = 0;
            this.eyeUnder = 0;
            this.eyeUnderLeft = 0;
            this.eyeUnderRight = 0;
            this.eyeTail = 0;
            this.eyeTailLeft = 0;
            this.eyeTailRight = 0;

            this.mouthSize = 0;
            this.mouthWidth = 0;
            this.mouthHeight = 0;
            this.mouthHeightUpper = 0;
            this.mouthHeightLower = 0;

            this.lipPeak = 0;
            this.lipPlumperFullness = 0;
            this.lipPlumperWrinkless = 0;

            this.headSize = 0;

            this.faceShorten = 0;

            this.faceLessen = 0;
            this.faceLessenLeft = 0;
            this.faceLessenRight = 0;

            this.faceMiddle = 0;

            this.headTop = 0;

            this.noseRootWidth = 0;

            this.faceTemple = 0;
            this.faceTempleLeft = 0;
            this.faceTempleRight = 0;

            this.philtrumLength = 0;

            this.mouthPosition = 0;

            this.valsavelShape = 0;
            this.valsavelCheek = 0;
            this.valsavelEyes = 0;
            this.valsavelMouth = 0;
            this.valsavelForehead = 0;
        }

        /**
         * Used by the debug log in setFromDataEditor. Lists every field as name=value in a fixed
         * order that mostly follows the declarations, though noseRootWidth is printed after the
         * faceTemple group.
         */
        @Override
        public String toString() {
            // Plain concatenation, with ints rendered as decimal text. Example: a reset default
            // begins "Intensity{faceReshape=0, faceReshapeLeft=0, faceReshapeRight=0,
            // vShapeFace=-1, ...".
            return "Intensity{" +
                    "faceReshape=" + faceReshape +
                    ", faceReshapeLeft=" + faceReshapeLeft +
                    ", faceReshapeRight=" + faceReshapeRight +
                    ", vShapeFace=" + vShapeFace +
                    ", vShapeFaceLeft=" + vShapeFaceLeft +
                    ", vShapeFaceRight=" + vShapeFaceRight +
                    ", eyeEnlarge=" + eyeEnlarge +
                    ", eyeEnlargeLeft=" + eyeEnlargeLeft +
                    ", eyeEnlargeRight=" + eyeEnlargeRight +
                    ", smile=" + smile +
                    ", chinReshape=" + chinReshape +
                    ", chinReshapeLeft=" + chinReshapeLeft +
                    ", chinReshapeRight=" + chinReshapeRight +
                    ", pointyChin=" + pointyChin +
                    ", pointyChinLeft=" + pointyChinLeft +
                    ", pointyChinRight=" + pointyChinRight +
                    ", faceWidth=" + faceWidth +
                    ", appleCheek=" + appleCheek +
                    ", chinLength=" + chinLength +
                    ", cheekbones=" + cheekbones +
                    ", jaw=" + jaw +
                    ", forehead=" + forehead +
                    ", noseSize=" + noseSize +
                    ", noseLength=" + noseLength +
                    ", noseBridge=" + noseBridge +
                    ", noseTip=" + noseTip +
                    ", noseWing=" + noseWing +
                    ", noseWidth=" + noseWidth +
                    ", eyeWidth=" + eyeWidth +
                    ", eyeHeight=" + eyeHeight +
                    ", eyeDistance=" + eyeDistance +
                    ", eyeSlant=" + eyeSlant +
                    ", eyePosition=" + eyePosition +
                    ", eyePositionLeft=" + eyePositionLeft +
                    ", eyePositionRight=" + eyePositionRight +
                    ", eyeInner=" + eyeInner +
                    ", eyeInnerLeft=" + eyeInnerLeft +
                    ", eyeInnerRight=" + eyeInnerRight +
                    ", eyeOuter=" + eyeOuter +
                    ", eyeOuterLeft=" + eyeOuterLeft +
                    ", eyeOuterRight=" + eyeOuterRight +
                    ", eyeUnder=" + eyeUnder +
                    ", eyeUnderLeft=" + eyeUnderLeft +
                    ", eyeUnderRight=" + eyeUnderRight +
                    ", eyeTail=" + eyeTail +
                    ", eyeTailLeft=" + eyeTailLeft +
                    ", eyeTailRight=" + eyeTailRight +
                    ", mouthSize=" + mouthSize +
                    ", mouthWidth=" + mouthWidth +
                    ", mouthHeight=" + mouthHeight +
                    ", mouthHeightUpper=" + mouthHeightUpper +
                    ", mouthHeightLower=" + mouthHeightLower +
                    ", lipPeak=" + lipPeak +
                    ", lipPlumperFullness=" + lipPlumperFullness +
                    ", lipPlumperWrinkless=" + lipPlumperWrinkless +
                    ", headSize=" + headSize +
                    ", faceShorten=" + faceShorten +
                    ", faceLessen=" + faceLessen +
                    ", faceLessenLeft=" + faceLessenLeft +
                    ", faceLessenRight=" + faceLessenRight +
                    ", faceMiddle=" + faceMiddle +
                    ", headTop=" + headTop +
                    ", faceTemple=" + faceTemple +
                    ", faceTempleLeft=" + faceTempleLeft +
                    ", faceTempleRight=" + faceTempleRight +
                    ", noseRootWidth=" + noseRootWidth +
                    ", philtrumLength=" + philtrumLength +
                    ", mouthPositon=" + mouthPosition +
                    ", valsavelShape=" + valsavelShape +
                    ", valsavelCheek=" + valsavelCheek +
                    ", valsavelEyes=" + valsavelEyes +
                    ", valsavelMouth=" + valsavelMouth +
                    ", valsavelForehead=" + valsavelForehead +
                    '}';
        }
    }

    public static void setFromDataEditor(@NonNull final BeautifySetting beautifySetting) {
        // The eye enlarge group is copied first. A thread reading defaultIntensity concurrently
        // could see this group updated before the later ones.
        defaultIntensity.eyeEnlarge = beautifySetting.getEyeEnlarge();
        defaultIntensity.eyeEnlargeLeft = beautifySetting.getEyeEnlargeLeft();
        defaultIntensity.eyeEnlargeRight = beautifySetting.getEyeEnlargeRight();

        defaultIntensity.faceReshape = beautifySetting.getFaceReshape();
        defaultIntensity.faceReshapeLeft = beautifySetting.getFaceReshapeLeft();
        defaultIntensity.faceReshapeRight = beautifySetting.getFaceReshapeRight();

        // The getter's value replaces whatever reset left here, including this group's -1 starting
        // value.
        defaultIntensity.vShapeFace = beautifySetting.getVShapeFace();
        defaultIntensity.vShapeFaceLeft = beautifySetting.getVShapeFaceLeft();
        defaultIntensity.vShapeFaceRight = beautifySetting.getVShapeFaceRight();

        defaultIntensity.smile = beautifySetting.getSmile();

        defaultIntensity.chinReshape = beautifySetting.getChinReshape();
        defaultIntensity.chinReshapeLeft = beautifySetting.getChinReshapeLeft();
        defaultIntensity.chinReshapeRight = beautifySetting.getChinReshapeRight();

        defaultIntensity.pointyChin = beautifySetting.getPointyChin();
        defaultIntensity.pointyChinLeft = beautifySetting.getPointyChinLeft();
        defaultIntensity.pointyChinRight = beautifySetting.getPointyChinRight();

        defaultIntensity.faceWidth = beautifySetting.getFaceWidth();

        defaultIntensity.appleCheek = beautifySetting.getAppleCheek();

        defaultIntensity.chinLength = beautifySetting.getChinLength();

        defaultIntensity.cheekbones = beautifySetting.getCheekbones();

        defaultIntensity.jaw = beautifySetting.getJaw();

        defaultIntensity.forehead = beautifySetting.getForehead();

        defaultIntensity.noseSize = beautifySetting.getNoseSize();
        defaultIntensity.noseLength = beautifySetting.getNoseLength();
        defaultIntensity.noseBridge = beautifySetting.getNoseBridge();
        defaultIntensity.noseTip = beautifySetting.getNoseTip();
        defaultIntensity.noseWing = beautifySetting.getNoseWing();
        defaultIntensity.noseWidth = beautifySetting.getNoseWidth();

        defaultIntensity.eyeWidth = beautifySetting.getEyeWidth();
        defaultIntensity.eyeHeight = beautifySetting.getEyeHeight();
        defaultIntensity.eyeDistance = beautifySetting.getEyeDistance();
        defaultIntensity.eyeSlant = beautifySetting.getEyeSlant();
        defaultIntensity.eyePosition = beautifySetting.getEyePosition();
        defaultIntensity.eyePositionLeft = beautifySetting.getEyePositionLeft();
        defaultIntensity.eyePositionRight = beautifySetting.getEyePositionRight();
        defaultIntensity.eyeInner = beautifySetting.getEyeInner();
        defaultIntensity.eyeInnerLeft = beautifySetting.getEyeInnerLeft();
        defaultIntensity.eyeInnerRight = beautifySetting.getEyeInnerRight();
        defaultIntensity.eyeOuter = beautifySetting.getEyeOuter();
        defaultIntensity.eyeOuterLeft = beautifySetting.getEyeOuterLeft();
        defaultIntensity.eyeOuterRight = beautifySetting.getEyeOuterRight();
        defaultIntensity.eyeUnder = beautifySetting.getEyeUnder();
        defaultIntensity.eyeUnderLeft = beautifySetting.getEyeUnderLeft();
        defaultIntensity.eyeUnderRight = beautifySetting.getEyeUnderRight();
        defaultIntensity.eyeTail = beautifySetting.getEyeTail();
        defaultIntensity.eyeTailLeft = beautifySetting.getEyeTailLeft();
        defaultIntensity.eyeTailRight = beautifySetting.getEyeTailRight();

        defaultIntensity.mouthSize = beautifySetting.getMouthSize();
        defaultIntensity.mouthWidth = beautifySetting.getMouthWidth();
        defaultIntensity.mouthHeight = beautifySetting.getMouthHeight();
        defaultIntensity.mouthHeightUpper = beautifySetting.getMouthHeightUpper();
        defaultIntensity.mouthHeightLower = beautifySetting.getMouthHeightLower();

        defaultIntensity.lipPeak = beautifySetting.getLipPeak();
        defaultIntensity.lipPlumperFullness = beautifySetting.getLipPlumperFullness();
        defaultIntensity.lipPlumperWrinkless = beautifySetting.getLipPlumperWrinkless();

        defaultIntensity.headSize = beautifySetting.getHeadSize();

        defaultIntensity.faceShorten = beautifySetting.getFaceShorten();

        defaultIntensity.faceLessen = beautifySetting.getFaceLessen();
        defaultIntensity.faceLessenLeft = beautifySetting.getFaceLessenLeft();
        defaultIntensity.faceLessenRight = beautifySetting.getFaceLessenRight();

        defaultIntensity.faceMiddle = beautifySetting.getFaceMiddle();

        defaultIntensity.headTop = beautifySetting.getHeadTop();

        defaultIntensity.noseRootWidth = beautifySetting.getNoseRootWidth();

        defaultIntensity.faceTemple = beautifySetting.getFaceTemple();
        defaultIntensity.faceTempleLeft = beautifySetting.getFaceTempleLeft();
        defaultIntensity.faceTempleRight = beautifySetting.getFaceTempleRight();

        defaultIntensity.philtrumLength = beautifySetting.getPhiltrumLength();

        defaultIntensity.mouthPosition = beautifySetting.getMouthPosition();

        defaultIntensity.valsavelShape = beautifySetting.getValsavelShape();
        defaultIntensity.valsavelCheek = beautifySetting.getValsavelCheek();
        defaultIntensity.valsavelEyes = beautifySetting.getValsavelEyes();
        defaultIntensity.valsavelMouth = beautifySetting.getValsavelMouth();
        defaultIntensity.valsavelForehead = beautifySetting.getValsavelForehead();

        // The message is built from toString before Log.debug is called, so it reflects every
        // field after the update.
        Log.debug("ReshapeIntensityUnit", "ReshapeIntensityUnit.set : " + defaultIntensity.toString());
    }

    public static void apply(@NonNull final UIVenusPipelineSettings settings, @NonNull final Intensity intensity) {
        // These setters receive the stored int unchanged. Example: an eyeEnlarge of 30 arrives in
        // settings as 30.
        settings.setEyeEnlarge(intensity.eyeEnlarge);
        settings.setEyeEnlargeLeft(intensity.eyeEnlargeLeft);
        settings.setEyeEnlargeRight(intensity.eyeEnlargeRight);

        settings.setFaceReshape(intensity.faceReshape);
        settings.setFaceReshapeLeft(intensity.faceReshapeLeft);
        settings.setFaceReshapeRight(intensity.faceReshapeRight);

        // Forwarded as stored, so a default that was reset and never filled from the editor sends
        // -1 for all three.
        settings.setVShapeFace(intensity.vShapeFace);
        settings.setVShapeFaceLeft(intensity.vShapeFaceLeft);
        settings.setVShapeFaceRight(intensity.vShapeFaceRight);

        settings.setSmile(intensity.smile);

        settings.setChinReshape(intensity.chinReshape);
        settings.setChinReshapeLeft(intensity.chinReshapeLeft);
        settings.setChinReshapeRight(intensity.chinReshapeRight);

        // Pointy chin values are converted before they reach the pipeline.
        settings.setPointyChin(IntensityScaler.scale(intensity.pointyChin));
        // The Left and Right values go through the same call as the base value, each converted on
        // its own; the call never combines the three.
        settings.setPointyChinLeft(IntensityScaler.scale(intensity.pointyChinLeft));
        settings.setPointyChinRight(IntensityScaler.scale(intensity.pointyChinRight));

        // From here on every value is forwarded unchanged again; pointy chin is the only group
        // altered on the way.
        settings.setFaceWidth(intensity.faceWidth);

        settings.setAppleCheek(intensity.appleCheek);

        settings.setChinLength(intensity.chinLength);

        settings.setCheekbones(intensity.cheekbones);

        settings.setJaw(intensity.jaw);

        settings.setForehead(intensity.forehead);

        settings.setNoseSize(intensity.noseSize);
        settings.setNoseLength(intensity.noseLength);
        settings.setNoseBridge(intensity.noseBridge);
        settings.setNoseTip(intensity.noseTip);
        settings.setNoseWing(intensity.noseWing);
        settings.setNoseWidth(intensity.noseWidth);

        settings.setEyeWidth(intensity.eyeWidth);
        settings.setEyeHeight(intensity.eyeHeight);
        settings.setEyeDistance(intensity.eyeDistance);
        settings.setEyeSlant(intensity.eyeSlant);
        settings.setEyePosition(intensity.eyePosition);
        settings.setEyePositionLeft(intensity.eyePositionLeft);
        settings.setEyePositionRight(intensity.eyePositionRight);
        settings.setEyeInner(intensity.eyeInner);
        settings.setEyeInnerLeft(intensity.eyeInnerLeft);
        settings.setEyeInnerRight(intensity.eyeInnerRight);
        settings.setEyeOuter(intensity.eyeOuter);
        settings.setEyeOuterLeft(intensity.eyeOuterLeft);
        settings.setEyeOuterRight(intensity.eyeOuterRight);
        settings.setEyeUnder(intensity.eyeUnder);
        settings.setEyeUnderLeft(intensity.eyeUnderLeft);
        settings.setEyeUnderRight(intensity.eyeUnderRight);
        settings.setEyeTail(intensity.eyeTail);
        settings.setEyeTailLeft(intensity.eyeTailLeft);
        settings.setEyeTailRight(intensity.eyeTailRight);

        settings.setMouthSize(intensity.mouthSize);
        settings.setMouthWidth(intensity.mouthWidth);
        settings.setMouthHeight(intensity.mouthHeight);
        settings.setMouthHeightUpper(intensity.mouthHeightUpper);
        settings.setMouthHeightLower(intensity.mouthHeightLower);

        settings.setLipPeak(intensity.lipPeak);
        settings.setLipPlumperFullness(intensity.lipPlumperFullness);
        settings.setLipPlumperWrinkless(intensity.lipPlumperWrinkless);

        settings.setHeadSize(intensity.headSize);

        settings.setFaceMiddle(intensity.faceMiddle);

        settings.setFaceShorten(intensity.faceShorten);

        settings.setFaceLessen(intensity.faceLessen);
        settings.setFaceLessenLeft(intensity.faceLessenLeft);
        settings.setFaceLessenRight(intensity.faceLessenRight);

        settings.setHeadTop(intensity.headTop);

        settings.setNoseRootWidth(intensity.noseRootWidth);

        settings.setFaceTemple(intensity.faceTemple);
        settings.setFaceTempleLeft(intensity.faceTempleLeft);
        settings.setFaceTempleRight(intensity.faceTempleRight);

        settings.setPhiltrumLength(intensity.philtrumLength);

        settings.setMouthPosition(intensity.mouthPosition);

        // The valsavel group is set last and, like most fields, passes through without conversion.
        settings.setValsavelShape(intensity.valsavelShape);
        settings.setValsavelCheek(intensity.valsavelCheek);
        settings.setValsavelEyes(intensity.valsavelEyes);
        settings.setValsavelMouth(intensity.valsavelMouth);
        settings.setValsavelForehead(intensity.valsavelForehead);
    }

    /**
     * Returns a new Intensity built by the copy constructor, so callers can change the result
     * freely without touching the shared default. Example: take a copy and set its smile to 50.
     * The default's smile stays as it was until setFromDataEditor or resetDefault writes it.
     */
    public static Intensity copyDefault() {
        return new Intensity(defaultIntensity);
    }

    /**
     * Resets the shared object in place rather than replacing it, so the final defaultIntensity
     * reference stays valid for every holder. Copies made earlier keep their old values.
     */
    public static void resetDefault() {
        defaultIntensity.reset();
    }
}
