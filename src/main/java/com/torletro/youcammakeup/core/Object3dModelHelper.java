/*
 * Keeps the 3D-object occluder file under a versioned folder in the app's files directory: it
 * copies the file from assets when it is missing and wipes that folder first.
 */
package com.torletro.youcammakeup.core;

import android.content.Context;

import app.context.PfCommon;

import com.pf.common.utility.FileUtils;

import java.io.File;

public class Object3dModelHelper {

    public static void deleteObject3dDir(final Context context) {
        // Version 1 must stay in step with the "object_3d_1/" folder name in ensureOccluderFile,
        // or the delete would remove a different folder.
        int modelAssetVersion = 1;
        FileUtils.deleteRecursively(new File(getFilePath(context, "object_3d_" + modelAssetVersion)));
    }

    /** @return The absolute path of the given module under the app's files directory.
     */
    public static String getFilePath (final Context context, final String moduleName)
    {
        return VenusModelFile.getFilesPath(context, moduleName);
    }

    /**
     * Returns the folder path ending in "/" whether or not a copy was needed. A failed copy is
     * rethrown unchecked.
     */
    public static String ensureOccluderFile() {
        String occluderFileName = "mean_face_occluder.obb";

        Context context = PfCommon.getContext();
        // Copy occluder file if necessary
        final String modeDirPath = getFilePath(context, "object_3d_1/");
        final File occluderFile = new File(modeDirPath + "/" + occluderFileName);
        // Presence alone decides the copy; an existing file is not checked. When the file is
        // missing, the whole folder is cleared before copying, and copyModelAsset recreates the
        // folder.
        if (!occluderFile.exists()) {
            deleteObject3dDir(context);
            try {
                VenusModelFile.copyModelAsset(context, "object_3d/" + occluderFileName, occluderFile);
            } catch (Throwable t) {
                throw new RuntimeException("Cannot copy object 3d.", t);
            }
        }

        return modeDirPath;
    }
}
