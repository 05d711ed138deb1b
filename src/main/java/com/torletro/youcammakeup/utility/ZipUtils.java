/*
 * Packs a file or a folder tree into a zip archive and unpacks archives into a directory, plus
 * small file-name helpers. zipFile stores one file under its bare name, or a folder through
 * zipFolderRecursive with paths relative to that folder. zipFolder instead puts every file under a
 * chosen root through zipFolderUnder. Only regular files become entries, so empty directories are
 * not stored. unzipFile streams entries back out and creates directories as needed.
 */
package com.torletro.youcammakeup.utility;

import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@Deprecated
public class ZipUtils {

    /**
     * Zip a file.
     *
     * @param srcPath The filename of the file you want to zip.
     * @param dstPath Destination file name .
     * @return Returns true if is succeeded. Otherwise returns false.
     */
    public static boolean zipFile(String srcPath, String dstPath) {
        File folder = new File(srcPath);
        final String TAG = "Path";
        try {
            try (
                    FileOutputStream fos = new FileOutputStream(dstPath);
                    ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos))) {
                int BUFFER = 1024;
                if (folder.isDirectory()) {
                    // The folder is made absolute so that its children's paths share its absolute
                    // prefix. Cutting that length plus one removes the folder and the following
                    // separator; e.g. folder /a/b and file /a/b/c/d.txt give entry c/d.txt.
                    zipFolderRecursive(zos, folder.getAbsoluteFile(), folder.getAbsolutePath().length() + 1);
                } else {
                    int count;
                    byte[] data = new byte[BUFFER];
                    try (
                            FileInputStream fi = new FileInputStream(srcPath);
                            BufferedInputStream origin = new BufferedInputStream(fi, BUFFER)) {
                        // A single file is stored under the last /-separated segment of srcPath,
                        // with no folders.
                        ZipEntry entry = new ZipEntry(getFileNameFromPath(srcPath));
                        zos.putNextEntry(entry);
                        while ((count = origin.read(data, 0, BUFFER)) != -1) {
                            zos.write(data, 0, count);
                        }
                    }
                }
            }
        } catch (Throwable ex) {
            Log.errorWithThrowable(TAG, "zipFolder error", ex);
            return false;
        }
        return true;
    }

    /**
     * Zip a folder, keeping its files under one root folder inside the archive.
     *
     * @param zipFile  The archive to write.
     * @param folder   The folder whose files are zipped.
     * @param rootName The folder that holds the entries in the archive.
     * @return Returns true if is succeeded. Otherwise returns false.
     */
    public static boolean zipFolder(File zipFile, File folder, String rootName) {
        try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
            // The trailing slash puts every entry inside rootName; e.g. rootName r and file
            // sub/x.png give r/sub/x.png.
            zipFolderUnder(zos, folder, rootName + "/");
        } catch (Throwable ex) {
            Log.errorWithThrowable("Path", "zipFolder error", ex);
            return false;
        }
        return true;
    }

    private static void zipFolderUnder(ZipOutputStream zos, File folder, String entryPrefix) throws IOException {
        File[] fileList = folder.listFiles();
        // listFiles returns null when the path is not a readable directory, so that folder adds
        // nothing.
        if (fileList == null) {
            return;
        }
        byte[] data = new byte[1024];
        for (File file : fileList) {
            if (file.isDirectory()) {
                zipFolderUnder(zos, file, entryPrefix + file.getName() + "/");
            } else {
                zos.putNextEntry(new ZipEntry(entryPrefix + file.getName()));
                try (FileInputStream in = new FileInputStream(file)) {
                    int count;
                    while ((count = in.read(data)) != -1) {
                        zos.write(data, 0, count);
                    }
                }
            }
        }
    }

    /**
     * A helper function for zipping folder..
     *
     * @param zos         ZIP output stream format.
     * @param folder      The folder you want to zip.
     * @param basePathLen The length of base path.
     */
    public static void zipFolderRecursive(ZipOutputStream zos, File folder, int basePathLen) throws FileNotFoundException {
        final String TAG = "Path";
        File fileList[] = folder.listFiles();
        int BUFFER = 1024;
        for (File file : fileList) {
            if (file.isDirectory()) {
                zipFolderRecursive(zos, file, basePathLen);
            } else {
                byte[] data = new byte[BUFFER];
                String unmodifiedFilePath = file.getPath();
                String relativePath = unmodifiedFilePath.substring(basePathLen);
                // This stream is closed when the BufferedInputStream that wraps it is closed.
                FileInputStream fi = new FileInputStream(unmodifiedFilePath);
                try (BufferedInputStream origin = new BufferedInputStream(fi, BUFFER)) {
                    ZipEntry entry = new ZipEntry(relativePath);
                    zos.putNextEntry(entry);
                    int count;
                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        zos.write(data, 0, count);
                    }
                } catch (Throwable ex) {
                    Log.errorWithThrowable(TAG, "zipSubFolder error", ex);
                    throw ExceptionUtils.wrap(ex);
                }
            }
        }
    }

    /**
     * Unzip a file.
     *
     * @param unzipRoot The directory of the extracted files.
     * @param srcPath   The name of the file you want to unzip.
     * @return Returns the directory of the extracted files.
     * Return null if it's failed to unzip your file.
     */

    public static File unzipFile(File unzipRoot, File srcPath) {
        final String TAG = "Path";

        FileInputStream sourceStream;
        try {
            sourceStream = new FileInputStream(srcPath);
        } catch (FileNotFoundException ex) {
            Log.errorWithThrowable(TAG, "unzip error", ex);
            return null;
        }

        try (
                FileInputStream fileInputStream = sourceStream;
                BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
                ZipInputStream zipInputStream = new ZipInputStream(bufferedInputStream)) {

            int size;
            byte[] buffer = new byte[1024];

            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                String entryName = entry.getName();

                File dstFile = new File(unzipRoot, entryName);
                String canonicalPath = dstFile.getCanonicalPath();
                String rootPath = unzipRoot.getCanonicalPath();
                // Reject entries that resolve outside the target directory
                if (!canonicalPath.equals(rootPath) && !canonicalPath.startsWith(rootPath + File.separator)) {
                    throw new Throwable("zip file contains unsafe unzipping patterns, dstFile canonicalPath=" + canonicalPath);
                }

                if (entry.isDirectory()) {
                    dstFile.mkdirs();
                } else {
                    if (!dstFile.getParentFile().exists()) {
                        dstFile.getParentFile().mkdirs();
                    }
                    try (FileOutputStream fileOutputStream = new FileOutputStream(dstFile);
                         BufferedOutputStream bufferOutputStream = new BufferedOutputStream(fileOutputStream)) {
                        // read on a ZipInputStream returns -1 at the end of the current entry, not
                        // the whole archive, so each file gets exactly its own bytes.
                        while ((size = zipInputStream.read(buffer)) != -1) {
                            bufferOutputStream.write(buffer, 0, size);
                        }
                        bufferOutputStream.flush();
                    }

                }
                zipInputStream.closeEntry();
            }
            return unzipRoot;

        } catch (Throwable ex) {
            Log.errorWithThrowable(TAG, "unzip", ex);
            return null;
        }
    }

    /**
     * Only a dot after the first character splits the name, so .nomedia keeps its whole name with
     * an empty extension. E.g. photo.tar.gz gives photo.tar and gz, and a name without a dot gives
     * the name and an empty extension.
     */
    public static String[] splitFileNameAndExtension(String sFileName) {
        int i = sFileName.lastIndexOf(".");
        String sExtension = "";
        if (i > 0)
            sExtension = sFileName.substring(i + 1);
        String sBaseFileName = sFileName;
        if (i > 0)
            sBaseFileName = sFileName.substring(0, i);

        return new String[]{sBaseFileName, sExtension};
    }

    /**
     * String.split drops trailing empty parts, so a path ending in / yields its last folder name:
     * a/b/ gives b, and a/b/c.txt gives c.txt.
     */
    public static String getFileNameFromPath(String sFileName) {
        String[] parts = sFileName.split("/");
        return parts[parts.length - 1];
    }

    /**
     * A .nomedia file makes the Android media scanner skip the directory. An existing file is left
     * alone; a failed create is only logged, and an IOException is swallowed.
     */
    public static void createNoMediaFile(File unzipFile) {
        final String TAG = "Path";
        File file = new File(unzipFile, ".nomedia");
        try {
            if (!file.exists() && !file.createNewFile()) {
                Log.warn(TAG, "noMedia.createNewFile() error");
            }
        } catch (IOException ignore) {

        }
    }

}
