/*
 * Downloads a URI into a local file with HttpURLConnection, either whole or as one byte range of a
 * file split into parts. download() runs up to maxRetries + 1 calls of downloadAttempt(), which
 * resumes from parts recorded in DownloadPartCache, opens and checks the connection, seeks the
 * file and streams through copyData(). The AtomicInteger state moves from 0 to 1 on setRange, from
 * 0 to 2 on download and from 0 or 2 to 3 on stealPart, so a range must be set before download
 * starts. lock3 guards copiedBytes and stealLimit, which copyData() updates while another thread
 * may call stealPart(). Timings and failures build up in a StatsBuilder that buildStats() turns
 * into a snapshot.
 */
package com.pf.common.downloader;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.google.common.base.Preconditions;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pf.common.io.IO;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.Log;
import download2.DownloadPart;
import download2.DownloadPartCache;

import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.SneakyThrows;

public class DownloadTask extends Task {
    public final int maxRetries;
    public final byte[] buffer = new byte[8 * 1024];
    /**
     * Lifecycle code: 0 new, 1 range set, 2 downloading without a range, 3 stolen.
     */
    public final AtomicInteger state = new AtomicInteger();
    public final Object lock3 = new Object();
    public final DownloadStats.StatsBuilder stats = new DownloadStats.StatsBuilder();
    public final AtomicInteger attemptCount;

    public volatile boolean hasRange;
    public volatile int startByte;
    public volatile int fileLength;
    /**
     * Byte offset of the last byte this task may still copy; Integer.MAX_VALUE means no cap until
     * stealPart lowers it.
     */
    public volatile int stealLimit = Integer.MAX_VALUE;
    public volatile int stolenIndex = -1;
    /**
     * Bytes written so far for the current range, including bytes resumed from an earlier attempt
     * or a recorded part; the offset is relative to startByte.
     */
    public volatile int copiedBytes;
    public volatile Partition currentPart;

    public DownloadPartCache partStore;

    public DownloadTask(@NonNull TaskBuilder builder, int maxRetries) {
        this(builder, 0, maxRetries);
    }

    /**
     * Returns the number of attempts made so far, which copyOf passes to the new task so that
     * counting carries on.
     */
    @Override
    public int getType() {
        return attemptCount.get();
    }

    /**
     * attempts seeds both attemptCount and the stats, so a copied task continues the count of the
     * task it replaces.
     */
    public DownloadTask(@NonNull TaskBuilder builder, int attempts, int maxRetries) {
        super(builder);
        this.maxRetries = maxRetries;
        attemptCount = new AtomicInteger(attempts);
        stats.setAttempts(attempts);

        // partStore is only set when partial is true, and downloadAttempt only uses it under the
        // same condition.
        if (partial) {
            partStore = DownloadPartCache.getInstance();
        }
    }

    /**
     * Only the first Accept-Ranges value is checked, case-insensitively, against "bytes"; a
     * missing or empty header gives false.
     */
    public static boolean acceptsRanges(final Map<String, List<String>> headers) {
        final List<String> values = headers.get("Accept-Ranges");
        return values != null && !values.isEmpty() && "bytes".equalsIgnoreCase(values.get(0));
    }

    /**
     * 206 Partial Content counts as support; 200 counts only when it advertises byte ranges; any
     * other code, or any exception while reading the response, gives false.
     */
    @WorkerThread
    public static boolean supportsRanges(final HttpURLConnection conn) {
        try {
            final int responseCode = conn.getResponseCode();
            final Map<String, List<String>> headers = conn.getHeaderFields();

            switch (responseCode) {
                case 206:
                    return true;
                case 200:
                    return acceptsRanges(headers);
                default:
                    return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 4xx and 5xx codes throw a RuntimeException rather than an IOException, so download() treats
     * them as a generic failure and retries them without raising timeouts.
     */
    @WorkerThread
    public static void checkResponse(final HttpURLConnection conn, boolean partial) throws IOException {
        final int responseCode = conn.getResponseCode();
        if (responseCode >= 400 && responseCode < 600) {
            throw new RuntimeException(
                    "Response code=" + responseCode + ", message=" + conn.getResponseMessage());
        }

        // Called with hasRange, so a whole-file download skips the range check.
        if (partial && !supportsRanges(conn)) {
            throw new UnsupportedOperationException(
                    "Server doesn't support byte range access. " + "Response code=" + responseCode);
        }
    }

    /**
     * The copy gets maxRetries 0, so it makes a single attempt, and its prepare() takes the
     * partition and copied bytes from the original task.
     */
    public static DownloadTask copyOf(Task from, TaskBuilder builder) {
        if (!(from instanceof DownloadTask)) {
            throw new UnsupportedOperationException("from is not DownloadTask");
        }
        final DownloadTask f = (DownloadTask) from;
        return new DownloadTask(builder, from.getType(), 0) {
            @Override
            public void prepare() {
                restoreFrom(f);
            }
        };
    }

    /**
     * setPartition ends in setRange, which only takes effect while this task is still in state 0.
     */
    public final void restoreFrom(DownloadTask from) {
        if (from.currentPart != null) {
            setPartition(from.currentPart.index, from.currentPart.totalLength,
                    from.currentPart.partCount);
        }

        // Only a positive count is taken, so a copy keeps its own zero when the original copied
        // nothing.
        if (from.copiedBytes > 0) {
            copiedBytes = from.copiedBytes;
        }
    }

    /**
     * Only the first call made in state 0 changes anything; later calls, or calls after download
     * or stealPart has run, are ignored.
     */
    public final void setRange(int startByte, int length) {
        if (state.compareAndSet(0, 1)) {
            this.startByte = startByte;
            this.fileLength = length;
            // A negative start or a zero length leaves hasRange false, and the whole file is then
            // requested.
            hasRange = this.startByte >= 0 && this.fileLength > 0;
        }
    }

    /**
     * Every part except the last is ONE_MEGABYTE long; the last takes the remainder. For example,
     * with a total of 2.5 × ONE_MEGABYTE and 3 parts, part 2 starts at 2 × ONE_MEGABYTE and is 0.5
     * × ONE_MEGABYTE long. If partCount is too large for the total, the remainder is negative and
     * checkArgument throws an IllegalArgumentException.
     */
    public static int partLength(int partIndex, int totalByteCount, int partCount) {
        if (partIndex == partCount - 1) {
            int length = totalByteCount - partStart(partIndex, totalByteCount, partCount);
            Preconditions.checkArgument(length >= 0, "length can't be less than 0");
            return length;
        }
        return TimeoutConfig.ONE_MEGABYTE;
    }

    /**
     * Depends only on partIndex; the other two arguments are not used.
     */
    public static int partStart(int partIndex, int totalByteCount, int partCount) {
        return TimeoutConfig.ONE_MEGABYTE * partIndex;
    }

    /**
     * Records the partition so restoreFrom can rebuild it, then turns it into a byte range through
     * the same partStart and partLength math that stealPart uses.
     */
    public final void setPartition(int index, int totalLength, int partCount) {
        currentPart = new Partition(index, totalLength, partCount);
        int start =
                partStart(currentPart.index, currentPart.totalLength, currentPart.partCount);
        int length =
                partLength(currentPart.index, currentPart.totalLength, currentPart.partCount);
        Log.debug("DownloadTask", "setByteRange. index=" + index
                + ", start:" + start + ", length:" + length);
        setRange(start, length);
    }

    public static class Partition {
        public int index;
        public int totalLength;
        public int partCount;

        public Partition(int index, int totalLength, int partCount) {
            this.index = index;
            this.totalLength = totalLength;
            this.partCount = partCount;
        }
    }

    /**
     * Caps a whole-file download at the end of the first part that has an end below the current
     * cap and has not yet been fully copied, and returns that part's index. For example, with M as
     * ONE_MEGABYTE, 4 parts and copiedBytes = 1.5M, part 0 ends at M - 1, which is already passed,
     * so part 1 is chosen: stealLimit becomes 2M - 1 and the result is 1.
     */
    public final int stealPart(int totalLength, int partCount) {
        synchronized (lock3) {
            // Once stolen, every later call returns the same index, or throws if the first steal
            // found no part.
            if (state.get() == 3) {
                if (stolenIndex < 0) {
                    throw new IndexOutOfBoundsException();
                }
                return stolenIndex;
            }
            // A task whose range was set (state 1) cannot be stolen from and falls through to the
            // IllegalStateException.
            if (state.compareAndSet(0, 3) || state.compareAndSet(2, 3)) {
                for (int i = 0; i < partCount; ++i) {
                    int start = partStart(i, totalLength, partCount);
                    int length = partLength(i, totalLength, partCount);
                    int end = start + length - 1;
                    if (stealLimit > end && copiedBytes < end) {
                        stealLimit = end;
                        stolenIndex = i;
                        return stolenIndex;
                    }
                }
                // State is already 3 here, so a failed steal stays failed for every later call.
                throw new IndexOutOfBoundsException();
            }
        }
        throw new IllegalStateException();
    }

    /**
     * SneakyThrows lets the checked IOException from the last attempt pass through although the
     * method declares none.
     */
    @SneakyThrows
    @Override
    public final void download(@NonNull URI uri, @NonNull File file) {
        // Only moves to state 2 when no range was set, which keeps a ranged task out of stealPart.
        state.compareAndSet(0, 2);
        stats.setRangeSupported(hasRange);
        stats.setRangeStart(startByte);
        stats.setRangeLength(fileLength);
        final TimeoutConfig timeouts = TimeoutConfig.INSTANCE;
        // Runs maxRetries + 1 attempts; index i == maxRetries marks the last one, whose failure is
        // thrown instead of retried.
        for (int i = 0; i < maxRetries + 1; ++i) {
            attemptCount.incrementAndGet();
            stats.incrementAttempts();

            // Timeouts are read again on every pass, so a value raised after a timeout applies to
            // the next attempt.
            final int cTimeout = timeouts.getShortTimeout();
            final int rTimeout = timeouts.getLongTimeout();

            try {
                downloadAttempt(uri, file, cTimeout, rTimeout);
                return;
            } catch (Task.AbortException e) {
                throw e;
            } catch (HttpException e) {
                switch (e.type) {
                    case HttpException.CONNECTION_TIMEOUT:
                        stats.incrementRetryCount();
                        stats.getConnectFailures().add(cTimeout);
                        timeouts.raiseShortTimeout(cTimeout);
                        break;

                    case HttpException.READ_TIMEOUT:
                        stats.incrementRetryCount();
                        stats.getReadFailures().add(rTimeout);
                        timeouts.raiseLongTimeout(rTimeout);
                        break;
                }

                // The last failure throws the wrapped cause, the original SocketTimeoutException,
                // rather than the HttpException around it.
                if (i == maxRetries) {
                    throw ExceptionUtils.wrap(e.getCause());
                }
            } catch (Throwable e) {
                Log.warnWithThrowable("DownloadTask",
                        "onExecuteImpl downloadCount count=" + stats.getAttempts(), e);
                if (i == maxRetries) {
                    throw e;
                }
            }
        }
    }

    /**
     * Streams the input in 8 KiB chunks through the shared buffer. copiedBytes runs across
     * attempts, while totalBytes counts only this call's reads.
     */
    public final void copyData(InputStream is, DataOutput dest, int contentLength) throws IOException {
        long start = System.nanoTime();

        int readBytes = is.read(buffer);

        long totalBytes = readBytes >= 0 ? readBytes : 0;

        while (readBytes >= 0) {
            // Checked before each write and after each progress update, so an abort can stop the
            // copy between chunks.
            checkAborted();

            dest.write(buffer, 0, readBytes);
            synchronized (lock3) {
                // Each chunk is written before the cap check, and the check happens under lock3,
                // so a concurrent stealPart sees a copiedBytes value that matches the cap it
                // compares against.
                copiedBytes += readBytes;
                // Passing the cap means another worker now owns the rest, so this task reports
                // full progress and ends with a finished abort instead of an error.
                if (copiedBytes > stealLimit) {
                    // stolen
                    setProgress(1);
                    throw Task.newFinishedAbort();
                }
                // Progress uses the range length when a range is set, otherwise the smaller of the
                // content length and the steal limit, or the steal limit alone when the content
                // length is unknown. The float division avoids integer truncation to zero.
                float progressDenominator = hasRange ? fileLength : contentLength < 0 ? stealLimit
                        : Math.min(contentLength, stealLimit);
                setProgress(copiedBytes / progressDenominator);
            }
            checkAborted();

            start = System.nanoTime();
            readBytes = is.read(buffer);
            if (readBytes >= 0) {
                totalBytes += readBytes;
            }
        }

        // Only reached when the stream ends normally; an abort leaves the total bytes stat
        // unchanged.
        stats.setTotalBytes(totalBytes);
    }

    public DownloadStats buildStats() {
        return stats.build();
    }

    /**
     * Timeouts are only set when cTimeout is positive. The Range header runs from rangeStart,
     * which may already be advanced by resumed bytes, to the fixed last byte of the range. For
     * example, startByte 2048, fileLength 1024 and 100 resumed bytes give "bytes=2148-3071".
     */
    public final void configureConnection(final HttpURLConnection conn, final int cTimeout,
                                          final int rTimeout, int rangeStart) throws ProtocolException {
        conn.setRequestMethod("GET");
        conn.setRequestProperty("User-Agent", "Mozilla/5.0");
        if (cTimeout > 0) {
            conn.setConnectTimeout(cTimeout);
            conn.setReadTimeout(rTimeout);
        }
        if (hasRange) {
            conn.setRequestProperty("Range", "bytes=" + rangeStart + "-" + (startByte + fileLength - 1));
        }
    }

    /**
     * A failure before the copy starts is reported as a connection timeout and a failure during
     * the copy as a read timeout, which steers the timeout raised in download().
     */
    public final void downloadAttempt(@NonNull URI uri, @NonNull File file, int cTimeout,
                                      int rTimeout) throws IOException {

        Log.debug("DownloadTask", "[onExecuteImpl] startByte: " + startByte + ", fileLength: " + fileLength);

        // Resume from parts already recorded for this URL
        if (partial) {
            // Looks for a record with the same target path and start byte. If its length equals
            // the range length, the part was recorded after a finished copy and the attempt
            // returns without any network access. If it only holds a partial count, copiedBytes is
            // resumed from it.
            List<DownloadPart> parts = partStore.queryByUrl(uri.toString());
            if (!CollectionUtils.isCollectionEmpty(parts)) {
                for (DownloadPart part : parts) {

                    if (part.getDownloadTarget().equals(file.getAbsolutePath()) && part.getStartByte() == startByte) {
                        if (part.getPartLength() == fileLength) {
                            Log.debug("DownloadTask",
                                    "Part finished already! startByte: " + startByte + ", part fileLength: " + fileLength);
                            return;
                        } else if (part.getCopiedBytes() > 0 && part.getCopiedBytes() < fileLength) {
                            copiedBytes = part.getCopiedBytes();
                            Log.debug("DownloadTask",
                                    "Part finished partially! startByte: " + startByte + ", part fileLength: " + fileLength
                                            + ", copiedBytes: " + copiedBytes);

                        }
                    }
                }
            }
        }

        // The file offset and the Range start both skip the bytes that were already copied.
        int realStartByte = startByte + copiedBytes;
        if (copiedBytes > 0) {
            Log.debug("DownloadTask", "[Retry] copiedBytes:" + copiedBytes + ", realStartByte:" + realStartByte);
        }

        checkAborted();
        // Stays false until just before copyData, so a SocketTimeoutException thrown while
        // connecting, checking the response or opening the stream counts as a connection timeout.
        boolean read = false;
        final TimeUnit nanos = TimeUnit.NANOSECONDS;
        InputStream is = null;
        HttpURLConnection conn = null;
        try (RandomAccessFile dest = new RandomAccessFile(file, "rw")) {
            // Open a URL Connection
            long startTime = System.nanoTime();
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(uri.toURL().openConnection());
            conn.setUseCaches(false);
            configureConnection(conn, cTimeout, rTimeout, realStartByte);
            stats.setSetupMillis(nanos.toMillis(System.nanoTime() - startTime));

            checkAborted();

            long t = System.nanoTime();
            checkResponse(conn, hasRange);
            stats.setCheckMillis(nanos.toMillis(System.nanoTime() - t));

            // The value of the "Setting" response header is only stored in the stats.
            String setting = conn.getHeaderField("Setting");

            stats.setSetting(setting);

            checkAborted();

            t = System.nanoTime();
            is = conn.getInputStream();
            stats.setStreamMillis(nanos.toMillis(System.nanoTime() - t));

            t = System.nanoTime();

            int contentLength = conn.getContentLength();
            stats.setLengthMillis(nanos.toMillis(System.nanoTime() - t));

            t = System.nanoTime();
            // A ranged download writes at its absolute offset in the shared file. A whole-file
            // download restarts from offset 0, so any earlier count is dropped.
            if (hasRange) {
                dest.seek(realStartByte);
            } else {
                copiedBytes = 0;
            }
            stats.setSeekMillis(nanos.toMillis(System.nanoTime() - t));

            checkAborted();

            t = System.nanoTime();
            try {
                read = true;
                copyData(is, dest, contentLength);

                // Recorded only after copyData returns normally, so an aborted or failed copy
                // leaves no record marking the part as complete.
                if (partial) {
                    DownloadPart part = new DownloadPart(startByte, fileLength, copiedBytes,
                            uri.toString(), file.getAbsolutePath());
                    Log.debug("DownloadTask", "copyData end! insertDownloadPart: startByte: " + startByte + ", fileLength:" + fileLength);
                    partStore.insert(part);
                }

            } finally {
                Log.debug("DownloadTask",
                        "[onExecuteImpl] startByte: " + startByte + ", copyData end " + copiedBytes);
                stats.setCopyMillis(nanos.toMillis(System.nanoTime() - t));
            }

            return;
        } catch (SocketTimeoutException e) {
            // Only socket timeouts become HttpException; other IOExceptions pass through unchanged
            // to download().
            throw new HttpException(read ? "Read" : "Connection", e,
                    read ? HttpException.READ_TIMEOUT : HttpException.CONNECTION_TIMEOUT);
        } finally {
            // The stream is closed and the connection dropped on every outcome, and
            // try-with-resources closes the file before this finally block runs.
            IO.closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Carries the kind of timeout so download() knows which timeout value to record and raise.
     */
    public static class HttpException extends IOException {
        @HttpException.Type
        public final int type;

        static final int CONNECTION_TIMEOUT = 1;
        static final int READ_TIMEOUT = 2;

        public HttpException(String message, IOException cause,
                             @HttpException.Type int reason) {
            super(message, cause);
            type = reason;
        }

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({CONNECTION_TIMEOUT, READ_TIMEOUT})
        public @interface Type {
        }
    }

    /**
     * Immutable snapshot of one task's timings and counters, built from the StatsBuilder.
     */
    public static final class DownloadStats {
        public final long totalBytes;
        public final int retryCount;
        public final int attempts;
        public final long setupMillis;
        public final long checkMillis;
        public final long streamMillis;
        public final long lengthMillis;
        public final long seekMillis;
        public final long copyMillis;
        public final int rangeStart;
        public final int rangeLength;
        public final boolean rangeSupported;

        public final List<Integer> connectFailures;
        public final List<Integer> readFailures;
        public final String setting;

        public DownloadStats(StatsBuilder builder) {
            attempts = builder.getAttempts();
            setupMillis = builder.getSetupMillis();
            checkMillis = builder.getCheckMillis();
            streamMillis = builder.getStreamMillis();
            lengthMillis = builder.getLengthMillis();
            seekMillis = builder.getSeekMillis();
            copyMillis = builder.getCopyMillis();
            rangeStart = builder.getRangeStart();
            rangeLength = builder.getRangeLength();
            rangeSupported = builder.isRangeSupported();
            setting = builder.getSetting();
            totalBytes = builder.getTotalBytes();
            retryCount = builder.getRetryCount();
            // unmodifiableList returns a read-only view, not a copy, so failures the builder adds
            // later still show up in this snapshot.
            connectFailures = Collections.unmodifiableList(builder.getConnectFailures());
            readFailures = Collections.unmodifiableList(builder.getReadFailures());
        }

        /**
         * Mutable collector written by DownloadTask as it runs; each setter returns the value it
         * stored.
         */
        public static final class StatsBuilder {
            public int attempts;
            public long setupMillis;
            public long checkMillis;
            public long streamMillis;
            public long lengthMillis;
            public long seekMillis;
            public long copyMillis;
            public long totalBytes;
            public int rangeStart;
            public int rangeLength;
            public int retryCount;
            public boolean rangeSupported;
            public String setting = "";

            public final List<Integer> connectFailures = new ArrayList<>();
            public final List<Integer> readFailures = new ArrayList<>();

            /**
             * Post-increment, so the returned value is the count before this retry.
             */
            public int incrementRetryCount() {
                return retryCount++;
            }

            public List<Integer> getConnectFailures() {
                return connectFailures;
            }

            public List<Integer> getReadFailures() {
                return readFailures;
            }

            public int getAttempts() {
                return attempts;
            }

            public long getSetupMillis() {
                return setupMillis;
            }

            public long setSetupMillis(long value) {
                return this.setupMillis = value;
            }

            public int setAttempts(int attempts) {
                this.attempts = attempts;
                return attempts;
            }

            /**
             * Returns the count before the increment, as incrementRetryCount does.
             */
            public int incrementAttempts() {
                return attempts++;
            }

            public long getCheckMillis() {
                return checkMillis;
            }

            public long setCheckMillis(long value) {
                return this.checkMillis = value;
            }

            public String getSetting() {
                return setting;
            }

            public String setSetting(String setting) {
                return this.setting = setting;
            }

            public long getStreamMillis() {
                return streamMillis;
            }

            public long setStreamMillis(long value) {
                return this.streamMillis = value;
            }

            public long getLengthMillis() {
                return lengthMillis;
            }

            public long setLengthMillis(long value) {
                return this.lengthMillis = value;
            }

            public long getSeekMillis() {
                return seekMillis;
            }

            public long setSeekMillis(long value) {
                return this.seekMillis = value;
            }

            public long getCopyMillis() {
                return copyMillis;
            }

            public long setCopyMillis(long value) {
                return this.copyMillis = value;
            }

            public long getTotalBytes() {
                return totalBytes;
            }

            public long setTotalBytes(long value) {
                return this.totalBytes = value;
            }

            public boolean isRangeSupported() {
                return rangeSupported;
            }

            public boolean setRangeSupported(boolean value) {
                return this.rangeSupported = value;
            }

            public int getRangeStart() {
                return rangeStart;
            }

            public int setRangeStart(int value) {
                return this.rangeStart = value;
            }

            public int getRangeLength() {
                return rangeLength;
            }

            public int setRangeLength(int value) {
                return this.rangeLength = value;
            }

            public int getRetryCount() {
                return retryCount;
            }

            public DownloadStats build() {
                return new DownloadStats(this);
            }
        }
    }
}
