package limit;

import androidx.annotation.NonNull;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps a stream so that, once mark() sets a limit, reads and skips stop after that many bytes
 * until reset() lifts it.
 */
public class LimitedInputStream extends FilterInputStream {
    /**
     * Integer.MIN_VALUE means no limit; any other value is the bytes left before reads report end
     * of stream.
     */
    public int limit = Integer.MIN_VALUE;

    public LimitedInputStream(@NonNull InputStream in) {
        super(in);
    }

    @Override
    public int available() throws IOException {
        return limit == Integer.MIN_VALUE ? super.available() : Math.min(limit, super.available());
    }

    public final long clampToLimit(long n) {

        // A used-up limit answers -1, which read() and read(byte[],int,int) pass on as end of
        // stream and skip() turns into 0.
        if (limit == 0) {
            return -1;
        }

        if (limit != Integer.MIN_VALUE && n > limit) {
            n = limit;
        }

        return n;
    }

    public final void reduceLimit(long n) {
        // A -1 from the wrapped read means end of stream, not bytes consumed, so it must not lower
        // the limit.
        if (limit != Integer.MIN_VALUE && n != -1) {
            limit -= n;
        }
    }

    @Override
    public int read() throws IOException {
        if (clampToLimit(1) == -1) {
            return -1;
        }
        int c = super.read();
        reduceLimit(1);
        return c;
    }

    @Override
    public int read(@NonNull byte buffer[], int byteOffset, int byteCount) throws IOException {
        int n = (int) clampToLimit(byteCount);
        if (n == -1) {
            return -1;
        }
        n = super.read(buffer, byteOffset, n);
        reduceLimit(n);
        return n;
    }

    @Override
    public synchronized void mark(int readlimit) {
        super.mark(readlimit);
        // The limit is set after super.mark(), so a read of 10 after mark(4) returns at most 4
        // bytes.
        this.limit = readlimit;
    }

    @Override
    public synchronized void reset() throws IOException {
        super.reset();
        // Back at the mark, the limit is lifted rather than restored to its value from mark().
        limit = Integer.MIN_VALUE;
    }

    @Override
    public long skip(long n) throws IOException {
        n = clampToLimit(n);
        if (n == -1) {
            return 0;
        }
        n = super.skip(n);
        reduceLimit(n);
        return n;
    }
}
