/*
 * Presents several lists as one read-only list view without copying them. get walks the lists,
 * summing sizes until the index falls inside one; size sums every list; iteration goes through
 * IterableUtils.ConcatIterator. The view holds the iterable itself, so later changes to it or to
 * the inner lists show through.
 */
package com.pf.common.utility;

import androidx.annotation.NonNull;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Flattens a Iterable of {@link List<E> lists} into a logical {@link List<E>}
 */
public final class ListConcats {



    /**
     * Concatenates a sequence of lists into a logical list.
     */
    public static <E> List<E> concatenate(Iterable<? extends List<? extends E>> lists) {
        return new ConcatenatedList<>(lists);
    }

    /**
     * Concatenates a fixed-size sequence of lists into a logical list.
     */
    @SafeVarargs
    public static <E> List<E> concatenateArrays(List<? extends E>... lists) {
        // Arrays.asList wraps the varargs array without copying.
        return concatenate(Arrays.asList(lists));
    }


    public static class ConcatenatedList<E> extends AbstractList<E> {
        public final Iterable<? extends List<? extends E>> lists;


        public ConcatenatedList(Iterable<? extends List<? extends E>> lists) {
            this.lists = lists;
        }


        @Override
        public E get(int index) {
            // Rejected up front; otherwise the first list would be asked for a negative index.
            if (index < 0) {
                throw new IndexOutOfBoundsException("Invalid index " + index);
            }
            int currentOffset = 0;
            // Example with lists [a,b], [] and [c] and index 2: the offsets go 0→2, 2→2 and 2→3,
            // so c comes from the third list at position 0. An empty list never matches.
            for (List<? extends E> list : lists) {
                int nextOffset = currentOffset + list.size();
                if (index < nextOffset) {
                    return list.get(index - currentOffset);
                }
                currentOffset = nextOffset;
            }
            throw new IndexOutOfBoundsException("Invalid index " + index + ", size is " + currentOffset);
        }

        @NonNull
        @Override
        public Iterator<E> iterator() {
            return new IterableUtils.ConcatIterator<>(lists);
        }

        @Override
        public int size() {
            // Recounted on every call, at a cost linear in the number of lists.
            int size = 0;
            for (List<? extends E> list : lists) {
                size += list.size();
            }
            return size;
        }
    }
}
