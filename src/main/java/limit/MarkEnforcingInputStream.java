/*
 * Wraps a stream so that after mark(n) at most n bytes can be read or skipped before the stream
 * reports end of input, keeping reads within the mark's read limit; reset() lifts the limit.
 * availableBytes holds the remaining budget, with Integer.MIN_VALUE meaning no limit, and each
 * read path asks getBytesToRead for a clamped count and then subtracts what was consumed.
 */
package limit;

import androidx.annotation.NonNull;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MarkEnforcingInputStream extends FilterInputStream {
    public int availableBytes = Integer.MIN_VALUE;

    public MarkEnforcingInputStream(@NonNull InputStream in) {
        super(in);
    }

    @Override
    public int available() throws IOException {
        return availableBytes == Integer.MIN_VALUE ? super.available() : Math.min(availableBytes, super.available());
    }

    public final long getBytesToRead(long n) {

        // With mark(10), reading 64 bytes requests only 10; once they are consumed the budget is
        // 0, reads return -1 and skip returns 0.
        if (availableBytes == 0) {
            return -1;
        }

        if (availableBytes != Integer.MIN_VALUE && n > availableBytes) {
            n = availableBytes;
        }

        return n;
    }

    public final void updateAvailableBytesAfterRead(long n) {
        // A -1 from an end-of-stream read leaves the budget unchanged.
        if (availableBytes != Integer.MIN_VALUE && n != -1) {
            availableBytes -= n;
        }
    }

    @Override
    public int read() throws IOException {
        if (getBytesToRead(1) == -1) {
            return -1;
        }
        int c = super.read();
        updateAvailableBytesAfterRead(1);
        return c;
    }

    @Override
    public int read(@NonNull byte buffer[], int byteOffset, int byteCount) throws IOException {
        int n = (int) getBytesToRead(byteCount);
        if (n == -1) {
            return -1;
        }
        n = super.read(buffer, byteOffset, n);
        updateAvailableBytesAfterRead(n);
        return n;
    }

    @Override
    public synchronized void mark(int readlimit) {
        super.mark(readlimit);
        this.availableBytes = readlimit;
    }

    @Override
    public synchronized void reset() throws IOException {
        super.reset();
        availableBytes = Integer.MIN_VALUE;
    }

    @Override
    public long skip(long n) throws IOException {
        n = getBytesToRead(n);
        if (n == -1) {
            return 0;
        }
        n = super.skip(n);
        updateAvailableBytesAfterRead(n);
        return n;
    }
}
