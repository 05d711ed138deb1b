package com.pf.common.utility;

import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.google.common.hash.Hashing;
import com.google.common.io.Files;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import com.google.common.base.Charsets;
import validation.Preconditions2;

public final class FileUtils {
    /**
     * Recursively deletes each given directory, including its contents.
     */
    public static void deleteDirectoryContents(File... folders) {
        for (File folder : folders) {
            if (folder != null && folder.isDirectory()) {
                FileUtils.deleteRecursively(folder);
            }
        }
    }

    /** deleteDirectoryContents under the name the settings page's cache clearing uses. */
    public static void deleteFiles(File... folders) {
        deleteDirectoryContents(folders);
    }

    /** The size in bytes of a folder's files (getDirectorySize); 0 for null. */
    public static long getSize(File folder) {
        return getDirectorySize(folder);
    }

    /**
     * Clears the contents of the give folder and returns the result.
     *
     * @param folder the folder to clear
     * @return Whether the operation succeeded or failed
     */
    public static boolean deleteChildren(File folder) {
        if (folder == null) {
            return true;
        }

        boolean result = true;
        // A non-directory or unreadable folder yields null and the method reports success without
        // deleting anything.
        File[] array = folder.listFiles();

        if (folder.isDirectory() && array != null) {
            for (File file : array) {
                // Keeps deleting after a failure; the result is false if any child failed.
                if (deleteRecursively(file) && result) {
                    result = true;
                } else {
                    result = false;
                }
            }
        }
        return result;
    }
    
    /**
     * Copy a file or directory to another directory.
     * @param src The source file or directory.
     * @param target The target file or directory.
     * @throws IOException An IOException is thrown in case of errors.
     */
    public static void copyFileOrDirectory(File src, File target) throws IOException
    {
        if (src.isDirectory()) {
            copyDirectory(src, target);
        }
        else {
            // copyStream closes both streams once copying ends.
            FileInputStream in = new FileInputStream(src);
            FileOutputStream out;
            try {
                out = new FileOutputStream(target);
            } catch (IOException e) {
                in.close();
                throw e;
            }
            copyStream(in, out);
        }
    }
    
    /**
     * Copy folder recursively.
     * @param src The source directory.
     * @param dest The target directory. It is created if it does not exist.
     * @throws IOException An IOException is thrown in case of errors.
     */
    public static void copyDirectory(File src, File dest) throws IOException {

        if (!dest.exists()) {
            // Only one level is created, so dest's parent must already exist.
            dest.mkdir();
        }
        String[] children = src != null ? src.list() : null;
        if (children != null && children.length > 0) {
            for (String s : children)
            {
                copyFileOrDirectory(new File(src, s), new File(dest, s));
            }
        }
    }

    /**
     * Copy full stream content from input to output.
     * @param in The input stream.
     * @param out The output stream.
     * @throws IOException An IOException is thrown in case of errors.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        copyStreamClosing(in, out, true);
    }

    /**
     * Copy full stream content from input to output.
     * @param in The input stream.
     * @param out The output stream.
     * @param closeOutput Whether to close the output stream
     * @throws IOException An IOException is thrown in case of errors.
     */
    public static void copyStreamClosing(InputStream in, OutputStream out, boolean closeOutput) throws IOException {
        try {
            byte[] buf = new byte[4096];
            int count;
            // Stops at the first read that returns 0 or -1.
            while ((count = in.read(buf)) > 0) {
                out.write(buf, 0, count);
            }
        }
        finally {
            // The input is always closed, even if the copy fails; the output only when closeOutput
            // is true.
            in.close();
            if (closeOutput)
                out.close();
        }
    }

    /**
     * Recursively delete a file, a folder, or a folder with all of its contents.
     *
     * @param fileOrDirectory the file or folder to delete
     * @return Whether the operation succeeded or failed
     */
    public static boolean deleteRecursively(@NonNull File fileOrDirectory) {
        try {
            Preconditions2.checkNotNull(fileOrDirectory, "fileOrDirectory == null");
            boolean success = true;
            // Children are deleted first, because a directory must be empty before it can be
            // deleted.
            if (fileOrDirectory.isDirectory()) {
                File[] files = fileOrDirectory.listFiles();
                if (files != null) {
                    for (File child : files) {
                        if (deleteRecursively(child) && success) {
                            success = true;
                        } else {
                            success = false;
                        }
                    }
                }
            }
            // delete() runs even when a child failed, and the result is false if either step
            // failed.
            return fileOrDirectory.delete() && success;
        } catch (Throwable tr) {
            Log.errorWithThrowable("FileUtils", "[deleteRecursive] failed.", tr);
            return false;
        }
    }

    /**
     * Gets the size of a folder recursively.
     *
     * @param directory the target folder
     * @return the directory size in bytes
     */
    public static long getDirectorySize(File directory) {
        if (directory == null) {
            return 0;
        }
        long result = 0;
        File[] array = directory.listFiles();
        if (array != null) {
            for (File file : array) {
                // Only regular files add to the size; other entries are counted as zero.
                if (file != null && file.isDirectory()) {
                    result += getDirectorySize(file);
                } else if (file != null && file.isFile()) {
                    result += file.length();
                }
            }
        }
        return result;
    }

    public static HashSet<String> getExternalMounts() {
        final HashSet<String> out = new HashSet<>();
        String reg = "(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4|sdfat).*rw.*";
        String s = "";
        try {
            final Process process = new ProcessBuilder().command("mount")
                    .redirectErrorStream(true)
                    .start();
            // Waits for mount to exit before reading its output.
            process.waitFor();
            final InputStream is = process.getInputStream();
            final byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                // Output is decoded chunk by chunk with the default charset.
                s = s + new String(buffer, 0, read);
            }
            is.close();
        } catch (final Exception e) {
            Log.errorWithThrowable("FileUtils", "getExternalMounts", e);
        }

        // parse output
        final String[] lines = s.split("\n");
        for (String line : lines) {
            // Lines mentioning asec are skipped; the rest must be a vold-backed read-write mount
            // of one of the listed filesystems.
            if (!line.toLowerCase(Locale.US).contains("asec")) {
                if (line.matches(reg)) {
                    String[] parts = line.split(" ");
                    for (String part : parts) {
                        // Only absolute paths that do not themselves contain vold are kept as
                        // mount points.
                        if (part.startsWith("/")) {
                            if (!part.toLowerCase(Locale.US).contains("vold")) {
                                out.add(part);
                            }
                        }
                    }
                }
            }
        }
        return out;
    }

    public static long getExternalTotalSpace() {
        return Environment.getExternalStorageDirectory().getTotalSpace();
    }

    public static long getExternalUsableSpace() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }

    public static long getDataTotalSpace() {
        return Environment.getDataDirectory().getTotalSpace();
    }

    public static long getDataUsableSpace() {
        return Environment.getDataDirectory().getUsableSpace();
    }

    @Deprecated
    public static String getMd5String(@NonNull String localPath) {
        try {
            return Files.asByteSource(new File(localPath)).hash(Hashing.md5()).toString();
        } catch (IOException e) {
            Log.errorWithThrowable("FileUtils", "getMD5String: ", e);
        }
        // Returns an empty string when the file cannot be read.
        return "";
    }

    public static String getExternalSdCardPath() {
        String path = null;

        HashSet<String> externals = getExternalMounts();
        if (!externals.isEmpty()) {
            // The last mount point found wins.
            for (String external : externals) {
                // Only the last path segment is kept, e.g. "/mnt/media_rw/1234-ABCD" becomes
                // "/storage/1234-ABCD". HashSet order is unspecified, so with several mounts the
                // choice is arbitrary.
                path = "/storage/" + external.substring(external.lastIndexOf('/') + 1);
            }
        }

        return path;
    }

    public static long getExternalSdTotalSpace() {
        String path = getExternalSdCardPath();
        // Returns 0 when no external card is found.
        if (path == null) return 0;
        return new File(path).getTotalSpace();
    }

    public static long getExternalSdUsableSpace() {
        String path = getExternalSdCardPath();
        if (path == null) return 0;
        return new File(path).getUsableSpace();
    }

    @WorkerThread
    /** The whole file's bytes. */
    public static byte[] read(File file) throws java.io.IOException {
        return com.google.common.io.Files.toByteArray(file);
    }

    public static List<String> readLines(File aFile) {
        try {
            if (aFile != null && aFile.exists()) {
                List<String> lines = new ArrayList<>();

                // A read error is logged and the lines read so far are returned.
                try (FileInputStream fis = new FileInputStream(aFile);
                     InputStreamReader isr = new InputStreamReader(fis, Charsets.UTF_8);
                     BufferedReader reader = new BufferedReader(isr)) {

                    String str_line;
                    while ((str_line = reader.readLine()) != null) {
                        lines.add(str_line);
                    }
                } catch (IOException e) {
                    Log.errorWithThrowable("FileUtils", "Cannot read from file: " + aFile.getAbsolutePath(), e);
                }

                return lines;
            }
            // A null or missing file gives an immutable empty list.
            return Collections.emptyList();
        } catch (Throwable tr) {
            throw tr;
        }
    }
}
