/*
 * Picks the model kind for each file name the engine reports: each decoder subclass wraps the name
 * in its matching VenusModelFile type, and callers read the local path back through getPath or
 * getModelPath. Decoders share no state; each holds only the file object its constructor builds,
 * and every path lookup is handed to that object.
 */
package com.torletro.youcammakeup.core;

/**
 * Turns the model file names that the native engine reports (its model version lists) into local
 * file paths. Each decoder stands for one kind of bundled model: the engine's entry is the current
 * file name of that kind, and the path is where VenusModelFile copies it from the assets on first
 * use (older files of the same kind are cleared then).
 */
public final class ModelPathDecoders {

    /**
     * The private constructor stops this holder from being created; only its nested decoder types
     * are used.
     */
    private ModelPathDecoders() {
    }

    /**
     * The base class is public and not final, so a decoder can also be built straight from any
     * VenusModelFile without one of the subclasses below.
     */
    public static class ModelPathDecoder {
        /**
         * Set once in the constructor; every path this decoder returns comes from this object.
         */
        public final VenusModelFile modelFile;

        public ModelPathDecoder(VenusModelFile modelFile) {
            this.modelFile = modelFile;
        }

        /**
         * Nothing is cached here, so each call returns whatever the wrapped file reports at that
         * moment.
         */
        public String getModelPath() {
            return modelFile.getModelPath();
        }

        /**
         * getPath only forwards to getModelPath, so a subclass that overrides getModelPath changes
         * both results.
         */
        public String getPath() {
            return getModelPath();
        }
    }

    /**
     * Each subclass from here on passes fileName through unchanged and only fixes the
     * VenusModelFile kind, so the caller chooses the kind by choosing which decoder to construct.
     */
    public static final class DetectModelPathDecoder extends ModelPathDecoder {
        public DetectModelPathDecoder(String fileName) {
            super(new VenusModelFile.DavinciModelFile(fileName));
        }
    }

    public static final class AlignModelPathDecoder extends ModelPathDecoder {
        public AlignModelPathDecoder(String fileName) {
            super(new VenusModelFile.VenusRegressorFile(fileName));
        }
    }

    public static final class SkinMapModelPathDecoder extends ModelPathDecoder {
        public SkinMapModelPathDecoder(String fileName) {
            super(new VenusModelFile.SkinMapNetFile(fileName));
        }
    }

    public static final class HairMaskModelPathDecoder extends ModelPathDecoder {
        public HairMaskModelPathDecoder(String fileName) {
            super(new VenusModelFile.SegInitNetFile(fileName));
        }
    }

    public static final class SinetModelFile extends ModelPathDecoder {
        public SinetModelFile(String fileName) {
            // The qualified name is required: inside this class, the bare name SinetModelFile
            // would refer to this nested decoder, not to the VenusModelFile type.
            super(new VenusModelFile.SinetModelFile(fileName));
        }
    }

    public static final class EyeSecondStepModelPathDecoder extends ModelPathDecoder {
        public EyeSecondStepModelPathDecoder(String fileName) {
            super(new VenusModelFile.SecondStepEyeModelFile(fileName));
        }
    }

    public static final class MouthSecondStepModelPathDecoder extends ModelPathDecoder {
        public MouthSecondStepModelPathDecoder(String fileName) {
            super(new VenusModelFile.SecondStepMouthModelFile(fileName));
        }
    }

    public static final class WrinkleModelPathDecoder extends ModelPathDecoder {
        public WrinkleModelPathDecoder(String fileName) {
            super(new VenusModelFile.SkinWrinkleNetFile(fileName));
        }
    }

    public static final class RednessModelPathDecoder extends ModelPathDecoder {
        public RednessModelPathDecoder(String fileName) {
            super(new VenusModelFile.SkinRednessNetFile(fileName));
        }
    }

    public static final class PoreDetectModelPathDecoder extends ModelPathDecoder {
        public PoreDetectModelPathDecoder(String fileName) {
            super(new VenusModelFile.SkinPoreNetFile(fileName));
        }
    }

    public static final class AgeSpotModelPathDecoder extends ModelPathDecoder {
        public AgeSpotModelPathDecoder(String fileName) {
            super(new VenusModelFile.SkinAgeSpotNetFile(fileName));
        }
    }

    public static final class WrinkleRemovalModelPathDecoder extends ModelPathDecoder {
        public WrinkleRemovalModelPathDecoder(String fileName) {
            super(new VenusModelFile.SkinWrinkleRemovalNetFile(fileName));
        }
    }

    /**
     * This decoder and the two after it pair the contour, makeup-region and eyeglass entries with
     * their file kinds, working the same way as the decoders above.
     */
    public static final class ValsaVelContourPathDecoder extends ModelPathDecoder {
        public ValsaVelContourPathDecoder(String fileName) {
            super(new VenusModelFile.SecondStepContourModelFile(fileName));
        }
    }

    public static final class ValsaVelMakeupRegionPathDecoder extends ModelPathDecoder {
        public ValsaVelMakeupRegionPathDecoder(String fileName) {
            super(new VenusModelFile.MakeupRegionModelFile(fileName));
        }
    }

    public static final class ValsaVelEyeglassPathDecoder extends ModelPathDecoder {
        public ValsaVelEyeglassPathDecoder(String fileName) {
            super(new VenusModelFile.EyeglassDetectFile(fileName));
        }
    }
}
