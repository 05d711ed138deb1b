/*
 * Splits the range from 0 to total into consecutive half-open ranges of at most chunkSize, handed
 * out in order; next advances offset and counts down remainingChunks, and hasNext only reads that
 * count.
 */
package com.pf.common.utility;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ChunkIterator implements Iterator<ChunkIterator.ChunkRange>{
    public final int total;
    public final int chunkSize;
    public int offset;

    public int remainingChunks;

    public ChunkIterator(int total, int chunkSize) {
        this.total = total;
        this.chunkSize = chunkSize;
        // The chunk count rounds up: total 10 with chunkSize 4 gives 3, yielding 0–4, 4–8 and
        // 8–10, while total 0 gives none.
        this.remainingChunks = (int) Math.ceil(total / (double) chunkSize);
    }

    @Override
    public boolean hasNext() {
        return hasChunks();
    }

    @Override
    public ChunkRange next() {
        if (!hasChunks()) {
            throw new NoSuchElementException();
        }

        int start = offset;
        int end = start + chunkSize;
        // Clamps the last, shorter chunk to total.
        if (end > total) {
            end = total;
        }
        offset = end;
        --remainingChunks;
        return new ChunkRange(start, end);
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    public final boolean hasChunks() {
        return remainingChunks > 0;
    }

    public static final class ChunkRange {
        public final int start, end;

        public ChunkRange(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }
}
