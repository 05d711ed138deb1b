/*
 * Moves image buffers between native cache files, Android bitmaps and disk. loadImageBuffer reads
 * a cache file's width, height and bytes per pixel, sizes an ImageBufferWrapper to match and fills
 * it from the file. decodeBitmap chains that into createBitmap to get an ARGB_8888 bitmap.
 * dumpImageDataToFile, also reached through saveToFolder, writes a buffer under a random UUID
 * name, and deleteFile removes cache files. Failures become null or an empty name instead of being
 * thrown.
 */
package com.torletro.youcammakeup.kernelctrl;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.torletro.youcammakeup.jniproxy.CImageBuffer;
import com.torletro.youcammakeup.jniproxy.UICacheFileInfo;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;

import java.io.File;
import java.util.UUID;

public class ImageBufferHelper {

    public static ImageBufferWrapper loadImageBuffer(final String cacheImageData, final boolean bDeleteFile) {
        ImageBufferWrapper imageBufferWrapperResult = null;
        try {
            if (!TextUtils.isEmpty(cacheImageData)) {
                final UICacheFileInfo uiCacheFileInfo = new UICacheFileInfo();
                // When this header read reports no file, no buffer is made and the method returns
                // null.
                final boolean bCacheFileExists = CImageBuffer.readCacheFileInfo(cacheImageData, uiCacheFileInfo);
                if (bCacheFileExists) {
                    try {
                        imageBufferWrapperResult = new ImageBufferWrapper();
                        imageBufferWrapperResult.initialize(uiCacheFileInfo.getWidth(), uiCacheFileInfo.getHeight(), uiCacheFileInfo.getBytesPerPixel());
                        imageBufferWrapperResult.getImageBuffer().loadFromFile(cacheImageData);
                    } catch (Exception loadEx) {
                        // A failed load releases the half-built buffer and returns null instead of
                        // a buffer of unknown content.
                        imageBufferWrapperResult.release();
                        imageBufferWrapperResult = null;
                    }
                }

                // Deletion does not depend on the load: with bDeleteFile set, the file is removed
                // even when it could not be read.
                if (bDeleteFile) {
                    deleteFile(cacheImageData);
                }
            }
        } catch (Exception ex) {
        }
        // Null for an empty path, a missing file or any error; the outer catch swallows every
        // exception.
        return imageBufferWrapperResult;
    }

    public static Bitmap decodeBitmap(String cacheImageData){
        // Passes false so the cache file is kept. If loading fails, createBitmap gets null and
        // returns null.
        ImageBufferWrapper imageBufferWrapper = ImageBufferHelper.loadImageBuffer(cacheImageData, false);
        Bitmap bitmap = ImageBufferHelper.createBitmap(imageBufferWrapper, true);
        return bitmap;
    }

    public static Bitmap createBitmap(ImageBufferWrapper srcImageBuffer, boolean copyToTargetImage) {
        try {
            // Width and height are narrowed from long to int. Any exception, including one from a
            // null srcImageBuffer, makes the method return null.
            Bitmap targetBitmap = Bitmaps.createBitmap((int) srcImageBuffer.getWidth(), (int) srcImageBuffer.getHeight(), Bitmap.Config.ARGB_8888);
            srcImageBuffer.copyToBitmap(targetBitmap);
            return targetBitmap;
        } catch (Exception ex) {
            return null;
        }
    }

    /** The same dump under the name other callers use: the file name the buffer was saved under in folder. */
    public static String saveToFolder(final ImageBufferWrapper imageBufferWrapper, final String folder) {
        return dumpImageDataToFile(imageBufferWrapper, folder);
    }

    public static String dumpImageDataToFile(final ImageBufferWrapper imageBufferWrapper, final String outputPath) {
        String tempImageName = "";
        try {
            if (imageBufferWrapper != null) {
                // A random UUID gives each dump its own name, so dumps into the same folder do not
                // overwrite each other.
                tempImageName = UUID.randomUUID().toString();
                final File outputDir = new File(outputPath);
                // This is only logged. The dump below is still attempted, and it fails.
                if (outputDir.exists() && !outputDir.isDirectory()) {
                    Log.error("ImageBufferWrapperHelper", "dumpImageDataToFile: " + outputPath + " is not a directory!");
                }
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }

                if (!imageBufferWrapper.getImageBuffer().dumpToFile(outputPath + '/' + tempImageName)) {
                    tempImageName = "";
                }
            }
        } catch (Exception e) {
            Log.debugWithThrowable("ImageBufferWrapperHelper", "dumpImageDataToFile fail: ", e);
            tempImageName = "";
        }
        // Returns only the file name, without the directory. It is an empty string for a null
        // wrapper or after a failed dump.
        return tempImageName;
    }

    public static void deleteFile(final String fileFullPath) {
        if (!TextUtils.isEmpty(fileFullPath)) {
            final File file = new File(fileFullPath);
            // A missing or read-only file is left alone without notice. When delete fails,
            // deleteOnExit schedules removal for when the JVM exits.
            if (file.exists() && file.canWrite()) {
                final boolean bDelResult = file.delete();
                if (!bDelResult) {
                    file.deleteOnExit();
                }
            }
        }
    }
}
