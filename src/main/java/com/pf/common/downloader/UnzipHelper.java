package com.pf.common.downloader;

import androidx.annotation.NonNull;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.io.IO;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.Log;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import fileio.AtomicFileOutputStream;

public enum UnzipHelper {
    ; // no instances

    private static final String TAG = "UnzipHelper";
    // disk usage = NUM_FILES_LIMIT * 100KB ~= 100MB.
    private static final int NUM_FILES_LIMIT = 1024;
    /**
     * 100 MB, the total byte budget shared by all entries of one archive.
     */
    private static final long DISK_USAGE_LIMIT = 104857600L;

    /**
     * Copies all bytes from the input stream to the output stream. Does not close or flush either
     * stream.
     *
     * <p>Modified to make sure disk usage is under limit.
     *
     * @param from the input stream to read from
     * @param to the output stream to write to
     * @param diskUsageLimit fail the copying when the total written bytes exceed the limit.
     * @return the number of bytes copied
     * @throws IOException if an I/O error occurs
     */
    public static long copyLimited(InputStream from, OutputStream to, long diskUsageLimit)
            throws IOException {
        Preconditions.checkNotNull(from);
        Preconditions.checkNotNull(to);
        byte[] buf = new byte[8192];
        long total = 0;
        while (true) {
            // The limit is checked before writing, so at most diskUsageLimit bytes reach the
            // output; one byte more throws.
            int r = from.read(buf, 0, buf.length);
            if (r == -1) {
                break;
            }
            total += r;
            if (total > diskUsageLimit) {
                throw new IllegalStateException("File being unzipped is too big.");
            }

            to.write(buf, 0, r);
        }
        return total;
    }

    /**
     * Creates a file, indicating the target folder should not be scanned by system media scanner.
     */
    public static void createNoMediaFile(File folderToBeNoMedia) {
        File noMediaFile = new File(folderToBeNoMedia, ".nomedia");

        if (!noMediaFile.exists()) {
            try {
                // Failure here is only logged; a missing .nomedia file does not stop the unzip.
                if (!noMediaFile.createNewFile()) {
                    throw new IOException("createNewFile() failed.");
                }
            } catch (Throwable ignored) {
                Log.warnWithThrowable(TAG, "Failed to create file " + noMediaFile.getAbsolutePath(), ignored);
            }
        }
    }

    /**
     * Unzip the file asynchronized.
     *
     * @param srcZipFileFuture zip file input
     * @param dstUnzippedFolder unzipped file output (destination)
     * @param executor executor to run unzip
     * @return a future which client can get the unzipped file
     */
    public static ListenableFuture<File> unzipAsync(
            ListenableFuture<File> srcZipFileFuture,
            final File dstUnzippedFolder,
            Executor executor) {
        // Runs on executor once the zip future succeeds; a failed source future fails the returned
        // one without unzipping.
        return Futures.transform(srcZipFileFuture, new Function<File, File>() {
            @Override
            public File apply(File srcZipFile) {
                System.nanoTime();
                unzipFile(srcZipFile, dstUnzippedFolder);
                return dstUnzippedFolder;
            }
        }, executor);
    }

    /**
     * Unzip the file synchronized. This can be really slow, as it's doing IO.
     *
     * @param srcZipFile zip file input
     * @param dstUnzippedFolder unzipped file output (destination)
     */
    public static void unzipFile(@NonNull File srcZipFile,
                                 @NonNull File dstUnzippedFolder) {
        try(FileInputStream srcFileInputStream = new FileInputStream(srcZipFile)){
            unzipStream(srcFileInputStream, dstUnzippedFolder);
        } catch (Throwable e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Unzip the input stream. This can be really slow, as it's doing IO.
     * @param srcZipStream zip stream input
     * @param dstUnzippedFolder unzipped file output (destination)
     */
    public static void unzipStream(@NonNull InputStream srcZipStream,
            @NonNull File dstUnzippedFolder) {

        // We extract files to a temp dir first, then rename to target dir.
        File extractFolder = new File(dstUnzippedFolder.getAbsolutePath() + "_temp");
        //noinspection ResultOfMethodCallIgnored
        extractFolder.mkdirs();
        // Created in the temp folder so it moves along with the rename.
        createNoMediaFile(extractFolder);

        try(InputStream zipBufferedInputStream = new BufferedInputStream(srcZipStream);
            ZipInputStream zin = new ZipInputStream(zipBufferedInputStream)){
            unzipEntries(zin, extractFolder);

            // Renaming last means the destination only appears once every entry has been written;
            // renameTo fails if the destination already exists on some filesystems.
            if (!extractFolder.renameTo(dstUnzippedFolder)) {
                throw new IOException(
                        "Can't rename src=\"" + extractFolder + "\" " + "to dst=\"" + dstUnzippedFolder
                                + "\"");
            }
        } catch (Throwable e) {
            // Delete all contents in dir/file if an error occurs.
            FileUtils.deleteRecursively(extractFolder);
            // The destination is cleared too, so a failure never leaves partial output at either
            // path.
            FileUtils.deleteRecursively(dstUnzippedFolder);
            throw ExceptionUtils.wrap(e);
        }
    }

    public static void unzipEntries(ZipInputStream zin, File extractFolder) throws IOException {
        long remainingDiskSpace = DISK_USAGE_LIMIT;
        int numFilesUnzipped = 0;
        for (ZipEntry zipEntry = zin.getNextEntry(); zipEntry != null;
                zipEntry = zin.getNextEntry()) {
            // The entry name comes from the archive and may hold ".." or absolute parts, hence the
            // canonical check below.
            File destFile = new File(extractFolder, zipEntry.getName());

            // Prevent the canonical path traversal vulnerability.
            String destFileCanonicalPath = destFile.getCanonicalPath();
            String extractFolderCanonicalPath = extractFolder.getCanonicalPath();
            // The separator suffix stops a sibling such as "out_temp2" from passing as inside
            // "out_temp".
            if (!destFileCanonicalPath.equals(extractFolderCanonicalPath)
                    && !destFileCanonicalPath.startsWith(extractFolderCanonicalPath + File.separator)) {
                throw new SecurityException(
                        "zip file contains unsafe unzipping patterns, dstFile canonicalPath="
                                + destFileCanonicalPath);
            }

            if (zipEntry.isDirectory()) {
                //noinspection ResultOfMethodCallIgnored
                destFile.mkdirs();
                continue;
            }

            File dir = destFile.getParentFile();
            // Parent dirs are made here because zips need not list directory entries before their
            // files.
            if (!dir.isDirectory()) {
                if (!dir.mkdirs()) {
                    throw new IOException("mkdirs() failed at " + dir);
                }
            }

            long numBytesDumped =
                    unzipEntry(zin, destFile, zipEntry.getCrc(), remainingDiskSpace);
            // Each entry gets only what earlier entries left, so the budget covers the whole
            // archive.
            remainingDiskSpace -= numBytesDumped;

            // Unzipping too many files may occupy too much space.
            if (++numFilesUnzipped > NUM_FILES_LIMIT) {
                throw new IllegalStateException("Too many files to unzip.");
            }
        }
    }

    // Extract one ZipEntry, throw exception if disk usage gets over limit.
    public static long unzipEntry(final ZipInputStream zin, File destFile, final long entryCrc,
            long remainingDiskSpace) throws IOException {
        // ZipEntry reports -1 when the CRC is unknown; then no check is made.
        boolean verifyCrc = entryCrc != -1;
        long numBytesWritten = 0;
        try (AtomicFileOutputStream destinationFile = new AtomicFileOutputStream(destFile)) {
            if (verifyCrc) {
                // Verify the CRC of the written file.
                destinationFile.setVerifier(new AtomicFileOutputStream.Verifier() {
                    @Override
                    public void verify(File file) throws IOException {
                        HashCode crcOfFile = Files.hash(file, Hashing.crc32());
                        // CRC32 is 32 bits, so both sides are compared as int.
                        if (crcOfFile.asInt() != (int) entryCrc) {
                            throw new ZipException("CRC mismatch. The disk is bad.");
                        }
                    }
                });
            }
            numBytesWritten = copyLimited(zin, destinationFile, remainingDiskSpace);
            // Commit the written file.
            destinationFile.commit();
        } finally {
            // closeEntry always runs so the stream is positioned at the next entry even after a
            // failure.
            IO.closeQuietly(new Closeable() {
                @Override
                public void close() throws IOException {
                    zin.closeEntry();
                }
            });
        }
        return numBytesWritten;
    }

    /**
     * Extracts straight into folderPath with no temp folder; returns null on any failure and
     * leaves partial files behind.
     */
    public static File unzipToDir(File folderPath, File fileName) {
        File unziped_folder;

        if (!folderPath.exists()) {
            folderPath.mkdirs();
        }
        unziped_folder = folderPath;

        try (FileInputStream inputStream = new FileInputStream(fileName);
             BufferedInputStream bufferInputStream = new BufferedInputStream(inputStream);
             ZipInputStream strmin = new ZipInputStream(bufferInputStream)) {
            unzipEntries(strmin, folderPath);
        } catch (Throwable e) {
            Log.errorWithThrowable(TAG, "Exception: ", e);
            unziped_folder = null;
        }

        return unziped_folder;
    }
}
