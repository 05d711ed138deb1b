package com.torletro.youcammakeup.core;

import com.torletro.youcammakeup.VenusModelHelper;

import java.io.File;

/**
 * Configuration of the live engine's bad-lighting models (back light, exposure, uneven light).
 * They are downloaded into VenusModelHelper's folder, one subfolder per type: ModelConfig names the
 * current file of each type, and PelneVelRepository holds the full paths built from those names.
 */
public final class VenusConfig {

    private VenusConfig() {
    }

    /**
     * Reads the model names for a new live engine: the newest file in each type's folder, or ""
     * while that model is not downloaded yet.
     */
    public static ModelConfig createModelConfig(BaseVenusLive venus) {
        return new ModelConfig(findModelName(VenusModelHelper.Type.BACK_LIGHT),
                findModelName(VenusModelHelper.Type.EXPOSURE),
                findModelName(VenusModelHelper.Type.UNEVEN_LIGHT));
    }

    private static String findModelName(VenusModelHelper.Type type) {
        File[] files = new File(VenusModelHelper.modelDir2 + type.getSubfolder()).listFiles(File::isFile);
        if (files == null || files.length == 0) {
            return "";
        }
        File newest = files[0];
        for (File file : files) {
            if (file.lastModified() > newest.lastModified()) {
                newest = file;
            }
        }
        return newest.getName();
    }

    public static final class ModelConfig {
        private final String backLightModelName;
        private final String exposureModelName;
        private final String unevenLightModelName;

        public ModelConfig(String backLightModelName, String exposureModelName, String unevenLightModelName) {
            this.backLightModelName = backLightModelName;
            this.exposureModelName = exposureModelName;
            this.unevenLightModelName = unevenLightModelName;
        }

        public String getBackLightModelName() {
            return backLightModelName;
        }

        public String getExposureModelName() {
            return exposureModelName;
        }

        public String getUnevenLightModelName() {
            return unevenLightModelName;
        }
    }

    /** Full paths of the three models, in the order back light, exposure, uneven light. */
    public static final class PelneVelRepository {
        public final String backLightPath;
        public final String exposurePath;
        public final String unevenLightPath;

        public PelneVelRepository(String backLightPath, String exposurePath, String unevenLightPath) {
            this.backLightPath = backLightPath;
            this.exposurePath = exposurePath;
            this.unevenLightPath = unevenLightPath;
        }
    }
}
