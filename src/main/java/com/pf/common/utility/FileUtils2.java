package com.pf.common.utility;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;

/**
 * File deletion and copying under the names the download, consultation and settings code uses;
 * the work is FileUtils'. Deleting a folder deletes its contents too.
 */
public final class FileUtils2 {
    private FileUtils2() {
    }

    /** Deletes a file, or a folder with all its contents; false if anything stays. */
    public static boolean delete(@NonNull File fileOrDirectory) {
        return FileUtils.deleteRecursively(fileOrDirectory);
    }

    public static boolean deleteRecursively(@NonNull File fileOrDirectory) {
        return delete(fileOrDirectory);
    }

    /** Copies a file, or a folder with its contents, to the target path. */
    public static void copy(File src, File target) throws IOException {
        FileUtils.copyFileOrDirectory(src, target);
    }

    public static void copyFile(File src, File target) throws IOException {
        copy(src, target);
    }

    public static void copyDirectory(File src, File target) throws IOException {
        FileUtils.copyDirectory(src, target);
    }
}
