/*
 * Checks CapacityUnit conversions: each step between bytes, kilobytes, megabytes and gigabytes is
 * 1024, bits to bytes divides by 8, results going down truncate, and results going up that would
 * overflow a long clamp to Long.MAX_VALUE or Long.MIN_VALUE.
 */
package com.pf.common.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CapacityUnitTest {

    @Test
    public void stepsAre1024AndDownwardConversionsTruncate() {
        assertEquals(1024L * 1024L, CapacityUnit.MBS.toBytes(1));
        // 1536 bytes is 1.5 KB, truncated to 1.
        assertEquals(1L, CapacityUnit.BYTES.toKilobytes(1536));
        assertEquals(3L * 1024L, CapacityUnit.GBS.toMegabytes(3));
        assertEquals(2L, CapacityUnit.BITS.toBytes(16));
        // convert reads the value in the unit given and answers in this unit.
        assertEquals(2048L, CapacityUnit.KBS.convert(2, CapacityUnit.MBS));
    }

    @Test
    public void upwardConversionsSaturateInsteadOfOverflowing() {
        // (Long.MAX_VALUE / 8 + 1) * 8 is larger than Long.MAX_VALUE, so the result clamps to it.
        assertEquals(Long.MAX_VALUE, CapacityUnit.BYTES.toBits(Long.MAX_VALUE / 8 + 1));
        // A negative count this large times 1024 * 1024 * 1024 falls far below Long.MIN_VALUE, so
        // it clamps there.
        assertEquals(Long.MIN_VALUE, CapacityUnit.GBS.toBytes(-(Long.MAX_VALUE / 1024)));
        // The largest input that still fits converts exactly, giving Long.MAX_VALUE - 7, since
        // Long.MAX_VALUE % 8 is 7.
        assertEquals((Long.MAX_VALUE / 8) * 8, CapacityUnit.BYTES.toBits(Long.MAX_VALUE / 8));
    }
}
