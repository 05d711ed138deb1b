/*
 * Converts storage amounts between bits, bytes and binary kilo, mega and giga multiples of 1024,
 * with each constant implementing one method per target unit. Conversions to a smaller unit
 * multiply through multiplyWithLimit, which clamps instead of overflowing, while conversions to a
 * larger unit divide and truncate toward zero. In convert, the receiver is the unit of the result
 * and the argument is the unit the value is given in.
 */
package com.pf.common.utility;

public enum CapacityUnit {

    BITS {
        // Reads value as a count of the unit to and returns it in bits; BITS.convert(2, BYTES),
        // for example, calls BYTES.toBits(2) and returns 16.
        @Override
        public long convert(long value, CapacityUnit to) {
            return to.toBits(value);
        }

        @Override
        public long toBits(long value) {
            return value;
        }

        @Override
        public long toBytes(long value) {
            // Save a multiplication check
            return value / 8;
        }

        // Divides by 2^33, which exceeds the int range, so the literals must be long; any value
        // below 8589934592 bits gives 0.
        @Override
        public long toGigabytes(long value) {
            // Save a multiplication check
            return value / (1024L * 1024L * 1024L * 8L);
        }

        @Override
        public long toKilobytes(long value) {
            // Save a multiplication check
            return value / (1024 * 8);
        }

        @Override
        public long toMegabytes(long value) {
            // Save a multiplication check
            return value / (1024 * 1024 * 8);
        }
    },

    BYTES {
        @Override
        public long convert(long value, CapacityUnit to) {
            return to.toBytes(value);
        }

        @Override
        public long toBits(long value) {
            return multiplyWithLimit(value, 8, Long.MAX_VALUE / 8);
        }

        @Override
        public long toBytes(long value) {
            return value;
        }

        @Override
        public long toGigabytes(long value) {
            // 1024 * 1024 * 1024 is 2^30 and still fits in an int, so this int product is exact;
            // 1073741823 bytes gives 0 gigabytes.
            return value / (1024 * 1024 * 1024);
        }

        @Override
        public long toKilobytes(long value) {
            return value / 1024;
        }

        @Override
        public long toMegabytes(long value) {
            return value / (1024 * 1024);
        }
    },

    KBS {
        @Override
        public long convert(long value, CapacityUnit to) {
            return to.toKilobytes(value);
        }

        @Override
        public long toBits(long value) {
            // Example: KBS.toBits(3) is 3 * 8192 = 24576; the limit keeps value * 8192 inside the
            // long range.
            return multiplyWithLimit(value, 8 * 1024, Long.MAX_VALUE / (8 * 1024));
        }

        @Override
        public long toBytes(long value) {
            return multiplyWithLimit(value, 1024, Long.MAX_VALUE / 1024);
        }

        @Override
        public long toGigabytes(long value) {
            return value / (1024 * 1024);
        }

        @Override
        public long toKilobytes(long value) {
            return value;
        }

        @Override
        public long toMegabytes(long value) {
            return value / (1024);
        }
    },
    MBS {
        @Override
        public long convert(long value, CapacityUnit to) {
            return to.toMegabytes(value);
        }

        @Override
        public long toBits(long value) {
            return multiplyWithLimit(value, 8 * 1024 * 1024, Long.MAX_VALUE / (8 * 1024 * 1024));
        }

        @Override
        public long toBytes(long value) {
            return multiplyWithLimit(value, 1024 * 1024, Long.MAX_VALUE / (1024 * 1024));
        }

        @Override
        public long toGigabytes(long value) {
            return value / (1024);
        }

        @Override
        public long toKilobytes(long value) {
            return  multiplyWithLimit(value, 1024, Long.MAX_VALUE / 1024);
        }

        @Override
        public long toMegabytes(long value) {
            return value;
        }
    },
    GBS {
        @Override
        public long convert(long value, CapacityUnit to) {
            return to.toGigabytes(value);
        }

        @Override
        public long toBits(long value) {
            return multiplyWithLimit(value, 8L * 1024L * 1024L * 1024L, Long.MAX_VALUE / (8L * 1024L * 1024L * 1024L));
        }

        @Override
        public long toBytes(long value) {
            return multiplyWithLimit(value, 1024L * 1024L * 1024L, Long.MAX_VALUE / (1024L * 1024L * 1024L));
        }

        @Override
        public long toGigabytes(long value) {
            return value;
        }

        @Override
        public long toKilobytes(long value) {
            return multiplyWithLimit(value, 1024 * 1024, Long.MAX_VALUE / (1024 * 1024));
        }

        @Override
        public long toMegabytes(long value) {
            return multiplyWithLimit(value, 1024, Long.MAX_VALUE / 1024);
        }
    };

    /**
     * Returns a new array on each call, ordered from the smallest unit to the largest.
     */
    public static CapacityUnit[] allUnits() {
        return new CapacityUnit[] {BITS, BYTES, KBS, MBS, GBS};
    }

    /**
     * Every caller in this enum passes limit as Long.MAX_VALUE / value, so the clamp starts
     * exactly where the product would overflow.
     */
    public static long multiplyWithLimit(long current, long value, long limit) {
        return multiplyClamped(current, value, limit);
    }

    /**
     * Multiplies {@code r} by {@code h}, clamping to {@link Long#MAX_VALUE} or {@link Long#MIN_VALUE}
     * when {@code r} lies outside [-limit, limit].
     */
    public static long multiplyClamped(long r, long h, long limit) {
        // With limit = Long.MAX_VALUE / h, any r in [-limit, limit] keeps r * h within long range.
        // For KBS.toBytes the limit is 9007199254740991, so that many kilobytes becomes
        // 9223372036854774784 bytes, while 9007199254740992 clamps to Long.MAX_VALUE.
        if (r > limit) {
            return Long.MAX_VALUE;
        } else if (r < -limit) {
            return Long.MIN_VALUE;
        }

        return r * h;
    }

    public abstract long convert(long value, CapacityUnit to);

    public abstract long toBits(long value);

    public abstract long toBytes(long value);

    public abstract long toGigabytes(long value);

    public abstract long toKilobytes(long value);

    public abstract long toMegabytes(long value);
}
