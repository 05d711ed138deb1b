package com.torletro.youcammakeup.utility;

/**
 * Maps an intensity from -100 to 100 to a position of the two-way seek bar and back. The bar has
 * 220 positions: 0..99 are -100..-1, the 21 positions 100..120 in the middle all stand for 0 (so
 * the thumb rests on 0 easily), and 121..220 are 1..100.
 */
public final class ProgressMapper {

    /** The seek bar's max position. */
    public static final int MAX_POSITION = 220;

    private static final int MIN_VALUE = -100;
    private static final int MAX_VALUE = 100;
    /** The first position that stands for 0. */
    private static final int ZERO_START = 100;
    /** The last position that stands for 0. */
    private static final int ZERO_END = 120;
    /** The position a value of 0 is shown at: the middle of the zero positions. */
    private static final int ZERO_POSITION = (ZERO_START + ZERO_END) / 2;

    private ProgressMapper() {
    }

    /** The seek bar position of the value; values outside -100..100 are clamped. */
    public static int toSeekBarPosition(int value) {
        int clamped = Math.max(MIN_VALUE, Math.min(MAX_VALUE, value));
        if (clamped < 0) {
            return ZERO_START + clamped;
        }
        if (clamped > 0) {
            return ZERO_END + clamped;
        }
        return ZERO_POSITION;
    }

    /** The value of the seek bar position; positions outside 0..220 are clamped. */
    public static int fromSeekBarPosition(int position) {
        int clamped = Math.max(0, Math.min(MAX_POSITION, position));
        if (clamped < ZERO_START) {
            return clamped - ZERO_START;
        }
        if (clamped > ZERO_END) {
            return clamped - ZERO_END;
        }
        return 0;
    }

    public static int toProgress(int value) {
        return toSeekBarPosition(value);
    }

    public static int toValue(int position) {
        return fromSeekBarPosition(position);
    }

    /**
     * The position of the value on a bar of the given max: a 220 bar as toProgress(value), any other bar
     * (the brow bars' 0..200) one position a value with 0 in its middle.
     */
    public static int toProgress(int value, int max) {
        return max == MAX_POSITION ? toSeekBarPosition(value) : Math.max(0, Math.min(max, value + max / 2));
    }

    /** The value of the position on a bar of the given max, the inverse of toProgress(value, max). */
    public static int toValue(int position, int max) {
        return max == MAX_POSITION ? fromSeekBarPosition(position) : Math.max(0, Math.min(max, position)) - max / 2;
    }

    /**
     * The number picker's value of a stored brow value: stored values run 0..200 with 100 in the
     * middle, the picker shows -100..100.
     */
    public static int toPickerValue(int storedValue) {
        return storedValue - (MAX_VALUE - MIN_VALUE) / 2;
    }
}
