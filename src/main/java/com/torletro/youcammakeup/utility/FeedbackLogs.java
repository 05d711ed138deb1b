/*
 * Zips a log directory for feedback and tries to keep the zip under a size cap by zipping a
 * trimmed copy instead. createLogArchive calls buildLogArchive with a 5 MiB cap and a callback
 * that writes the zip. If the result is too big, trimLogDirectory copies the logs, newest first,
 * into a scratch directory beside the log directory, with older files cut to their tails, and runs
 * the callback on that copy. If the zip is still too big, it tightens the limits once more. The
 * scratch directory is deleted afterwards, and failures either yield a null path or are ignored.
 */
package com.torletro.youcammakeup.utility;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.context.PfCommon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import analytics.AppPaths;
import analytics.UriFileConverter;

public final class FeedbackLogs {
    public static void deleteFile(File targetFile) {
        deleteQuietly(targetFile);
    }

    /**
     * File.delete fails on a missing file or a non-empty directory; deleteOnExit then schedules
     * another attempt when the VM exits instead of reporting the failure.
     */
    public static void deleteQuietly(@NonNull File targetFile) {
        if (!targetFile.delete()) {
            targetFile.deleteOnExit();
        }
    }

    /**
     * Passing the full length keeps copyTail out of its trimmed branch, so no notice is written.
     */
    public static void copyFile(File sourceFile, File targetFile) throws IOException {
        copyTail(sourceFile, targetFile, sourceFile.length());
    }

    /**
     * Writes the last bytesToCopy bytes of the source, truncating or creating the target. When
     * that is less than the file length, a UTF-8 notice is written first and counts toward the
     * budget. Example: with a 1,000,000-byte file, a 262,144-byte budget and an n-byte notice,
     * reading starts at 1,000,000 − (262,144 − n). A budget smaller than the notice leaves only
     * the notice.
     */
    public static void copyTail(File sourceFile, File targetFile, long bytesToCopy) throws IOException {
        try (RandomAccessFile reader = new RandomAccessFile(sourceFile, "r");
             FileOutputStream writer = new FileOutputStream(targetFile)) {
            boolean trimmed = bytesToCopy < sourceFile.length();
            byte[] notice = trimmed ? "\n[Trimmed by YMK feedback uploader: head removed, tail kept]\n".getBytes(StandardCharsets.UTF_8) : new byte[0];
            if (trimmed) {
                bytesToCopy = Math.max(0L, bytesToCopy - notice.length);
            }
            reader.seek(Math.max(0L, sourceFile.length() - bytesToCopy));
            if (trimmed) {
                writer.write(notice);
            }
            byte[] buffer = new byte[8192];
            while (bytesToCopy > 0L) {
                // Each read takes at most 8192 bytes and never more than the remaining budget, so
                // the int cast cannot overflow.
                int readLen = reader.read(buffer, 0, (int) Math.min(buffer.length, bytesToCopy));
                // Ends early at end of file, for example when the file shrank after its length was
                // read.
                if (readLen <= 0) {
                    break;
                }
                writer.write(buffer, 0, readLen);
                bytesToCopy -= readLen;
            }
        }
    }

    @Nullable
    public static File resolveTargetFile(File sourceRoot, File targetRoot, File sourceFile) {
        // Assumes sourceFile lies under sourceRoot. The relative part is whatever follows the
        // root's absolute path, so /logs/a.txt under /logs gives /a.txt, which is then placed
        // under targetRoot.
        String relativePath = sourceFile.getAbsolutePath().substring(sourceRoot.getAbsolutePath().length());
        File targetFile = new File(targetRoot, relativePath);
        File targetParent = targetFile.getParentFile();
        // Parent directories are created on demand; a null return tells callers to skip the file.
        if (targetParent != null && !targetParent.exists() && !targetParent.mkdirs()) {
            return null;
        }
        return targetFile;
    }

    /**
     * Makes two passes over the same newest-first list. The first pass copies the two newest files
     * whole and keeps the last 256 KiB of each other file, then re-zips. If the zip still exceeds
     * maxBytes, the copy is rebuilt with the two newest files also cut, to their last 512 KiB.
     * Only the top level of sourceLogDir is listed.
     */
    public static void trimLogDirectory(File sourceLogDir, File sourceZip, File trimmedDir, long maxBytes, FileCallback callback) {
        // Clears leftovers from an earlier run so that stale files do not end up in the zip.
        deleteRecursively(trimmedDir);
        if (!trimmedDir.mkdirs()) {
            return;
        }

        try {
            File[] files = sourceLogDir.listFiles();
            if (files == null || files.length == 0) {
                return;
            }

            List<File> sorted = new ArrayList<>(Arrays.asList(files));
            Collections.sort(sorted, FeedbackLogs::compareByModifiedThenName);

            copyLogFiles(sourceLogDir, trimmedDir, sorted, false);
            invokeCallback(trimmedDir, sourceZip, callback);

            // The callback has overwritten sourceZip, so its length now reflects the trimmed copy.
            if (sourceZip.length() > maxBytes) {
                deleteRecursively(trimmedDir);
                if (!trimmedDir.mkdirs()) {
                    return;
                }
                copyLogFiles(sourceLogDir, trimmedDir, sorted, true);
                invokeCallback(trimmedDir, sourceZip, callback);
            }
        } catch (Throwable ignored) {
            // Trimming is best-effort.
        } finally {
            deleteRecursively(trimmedDir);
        }
    }

    /**
     * Children are deleted before their directory because File.delete fails on a non-empty
     * directory.
     */
    public static void deleteRecursively(File target) {
        if (target == null || !target.exists()) {
            return;
        }
        if (target.isDirectory()) {
            File[] children = target.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        deleteQuietly(target);
    }

    @Nullable
    public static String createLogArchive(@Nullable String logDirectoryPath) {
        // The 5 MiB cap applies to YMK_Logs.zip, which is placed beside the log directory.
        return buildLogArchive(logDirectoryPath, "YMK_Logs.zip", "YMK_Logs_trimmed", 5L * 1024L * 1024L, new FileCallback() {
            @Override
            public void process(@NonNull File currentLogDir, @NonNull File targetZip) {
                File dir = currentLogDir;
                File[] files = dir.listFiles();
                if (files == null || files.length == 0) {
                    return;
                }

                List<File> filesList = new ArrayList<>(Arrays.asList(files));
                // The directory's top-level files go to AppPaths.packFiles. The file at
                // UriFileConverter.getArchivePath is then moved onto targetZip after any existing
                // file there is deleted. If the move does not happen, no zip exists and
                // buildLogArchive returns null.
                AppPaths.packFiles(PfCommon.getContext(), filesList);
                final String logPath = UriFileConverter.getArchivePath(PfCommon.getContext());
                final File logFolder = new File(logPath);
                if (targetZip.exists()) {
                    deleteFile(targetZip);
                }
                logFolder.renameTo(targetZip);
            }
        });
    }

    public static int compareByModifiedThenName(File lhs, File rhs) {
        // The arguments are swapped so that newer files sort first: lhs modified at 100 and rhs at
        // 200 gives 1, which puts rhs ahead. Ties fall back to names in descending order.
        int modifiedCompare = Long.compare(rhs.lastModified(), lhs.lastModified());
        if (modifiedCompare != 0) {
            return modifiedCompare;
        }
        return rhs.getName().compareTo(lhs.getName());
    }

    /**
     * The head is the first two entries of sorted, or fewer if the list is shorter, and the tail
     * is the rest; both are views of sorted.
     */
    public static void copyLogFiles(File sourceLogDir, File targetLogDir, List<File> sorted, boolean ignoreHeadCap) {
        int headCount = Math.min(2, sorted.size());
        List<File> headFiles = sorted.subList(0, headCount);
        List<File> tailFiles = sorted.subList(headCount, sorted.size());

        for (File sourceFile : headFiles) {
            File targetFile = resolveTargetFile(sourceLogDir, targetLogDir, sourceFile);
            if (targetFile == null) {
                continue;
            }
            try {
                if (ignoreHeadCap) {
                    // In the second pass each head file keeps its last 512 KiB, and empty files
                    // are skipped; the first pass copies them as empty files.
                    long copyLimit = Math.min(sourceFile.length(), 512L * 1024L);
                    if (copyLimit <= 0L) {
                        continue;
                    }
                    copyTail(sourceFile, targetFile, copyLimit);
                } else {
                    copyFile(sourceFile, targetFile);
                }
            } catch (IOException ignored) {
            }
        }

        for (File sourceFile : tailFiles) {
            // In both passes each tail file keeps at most its last 256 KiB, and empty files are
            // skipped before any target directory is created.
            long copyLimit = Math.min(sourceFile.length(), 256L * 1024L);
            if (copyLimit <= 0L) {
                continue;
            }
            File targetFile = resolveTargetFile(sourceLogDir, targetLogDir, sourceFile);
            if (targetFile == null) {
                continue;
            }
            try {
                copyTail(sourceFile, targetFile, copyLimit);
            } catch (IOException ignored) {
            }
        }
    }

    public static void invokeCallback(File logDirectory, File archiveFile, FileCallback callback) {
        callback.process(logDirectory, archiveFile);
    }

    @Nullable
    public static String buildLogArchive(@Nullable String logDirectoryPath, @NonNull String zipFileName, @NonNull String trimmedDirName, long maxBytes, @NonNull FileCallback callback) {
        if (logDirectoryPath == null || logDirectoryPath.isEmpty()) {
            return null;
        }

        try {
            File logDir = new File(logDirectoryPath);
            if (!logDir.isDirectory()) {
                return null;
            }

            File[] files = logDir.listFiles();
            if (files == null || files.length == 0) {
                return null;
            }

            // The zip goes into the log directory's parent, so later calls do not list it among
            // the logs.
            File outputFile = new File(logDir.getParentFile(), zipFileName);
            invokeCallback(logDir, outputFile, callback);

            if (outputFile.length() > maxBytes) {
                File trimmedDir = new File(logDir.getParentFile(), trimmedDirName);
                trimLogDirectory(logDir, outputFile, trimmedDir, maxBytes, callback);
            }

            if (!outputFile.exists()) {
                return null;
            }

            return outputFile.toString();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Runs once on the log directory and up to twice more on the trimmed copy; each call must
     * write the archive of sourceRoot to targetFile, replacing any previous file.
     */
    public interface FileCallback {
        void process(@NonNull File sourceRoot, @NonNull File targetFile);
    }
}
