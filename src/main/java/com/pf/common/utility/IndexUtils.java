package com.pf.common.utility;

public class IndexUtils {

    /**
     * Throws an {@link IndexOutOfBoundsException} unless {@code 0 <= index < size}.
     */
    public static void checkIndex( int index, int size ) {
        if( index < 0 || index >= size ) {
            throw new IndexOutOfBoundsException("Invalid index " + index + ", size is " + size);
        }
    }

    /**
     * Returns a list of indices ranging from 'a' to 'b' inclusive.
     *
     * @param a The first number in the range.
     * @param b The second number in the range.
     * @return An array containing all numbers in the range.
     */
    public static int[] range( int a, int b ) {
        // range(3, 1) gives {3, 2, 1} and range(2, 2) gives {2}. Spans wider than the int range
        // overflow b - a and make the allocation fail.
        int size = Math.abs(b - a) + 1;
        int[] range = new int[size];
        int c = 0;

        // When b is below a, the values count down from a.
        if( b < a ) {
            for( int i = 0; i < size; ++i ) {
                range[c++] = a - i;
            }
        }
        else {
            for( int i = 0; i < size; ++i ) {
                range[c++] = a + i;
            }
        }

        return range;
    }
}
