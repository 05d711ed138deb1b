/*
 * Builds the file paths for three model types (back light, exposure, uneven light), each in its
 * own subfolder of venus_model_2 under the download folder, and bundles them into one
 * PelneVelRepository for each config.
 */
package com.torletro.youcammakeup;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.core.VenusConfig;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;

/**
 * Builds per-type model paths under the download folder.
 */
public final class VenusModelHelper {
    /**
     * Both roots are fixed once, when the class loads, from the download folder, so later changes
     * to that folder are not seen here.
     */
    public static final String modelDir = DownloadFolderHelper.getDownloadFolder() + "/venus_model/";
    public static final String modelDir2 = DownloadFolderHelper.getDownloadFolder() + "/venus_model_2/";

    public final VenusConfig.ModelConfig sourcePaths;
    public final VenusConfig.PelneVelRepository pathSet;

    /**
     * Joins the root, the subfolder and the name without checking for slashes; for example,
     * "exposure" and "m.bin" give the download folder followed by "/venus_model_2/exposure/m.bin".
     */
    public static String buildModelPath(@NonNull String subfolder, @NonNull String modelName) {
        return modelDir2 + subfolder + "/" + modelName;
    }

    public enum Type {
        BACK_LIGHT("backlight"),
        EXPOSURE("exposure"),
        UNEVEN_LIGHT("unevenlight");

        private final String subfolder;

        Type(String subfolder) {
            this.subfolder = subfolder;
        }

        /**
         * Returns a new array on each call, in the same order in which the constructor builds the
         * paths.
         */
        public static Type[] allTypes() {
            return new Type[]{BACK_LIGHT, EXPOSURE, UNEVEN_LIGHT};
        }

        public String getSubfolder() {
            return subfolder;
        }
    }

    public VenusModelHelper(VenusConfig.ModelConfig sourcePaths) {
        this.sourcePaths = sourcePaths;

        // The three paths are passed in the order back light, exposure, uneven light, and the
        // PelneVelRepository constructor receives them by position.
        final String backLightPath = buildModelPath(Type.BACK_LIGHT.getSubfolder(), sourcePaths.getBackLightModelName());
        final String exposurePath = buildModelPath(Type.EXPOSURE.getSubfolder(), sourcePaths.getExposureModelName());
        final String unevenLightPath = buildModelPath(Type.UNEVEN_LIGHT.getSubfolder(), sourcePaths.getUnevenLightModelName());
        pathSet = new VenusConfig.PelneVelRepository(backLightPath, exposurePath, unevenLightPath);
    }
}
