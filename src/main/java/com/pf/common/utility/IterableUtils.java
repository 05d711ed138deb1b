package com.pf.common.utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class IterableUtils {

    @SuppressWarnings("unchecked")
    public static <E> void addAll(Collection<? super E> destination, Iterable<? extends E> toAdd) {
        // Uses bulk addAll when possible; otherwise iterates element by element.
        if (toAdd instanceof Collection) {
            destination.addAll((Collection<? extends E>) toAdd);
        } else {
            // otherwise, iterate and add
            for (E e : toAdd) {
                destination.add(e);
            }
        }
    }

    public static <E> ConcatIterable<E> concatAll(Iterable<? extends Iterable<? extends E>> iterables) {
        return new ConcatIterable<>(iterables);
    }

    @SuppressWarnings("unchecked")
    public static <E> ConcatIterable<E> concat(Iterable<? extends E> a, Iterable<? extends E> b) {
        return concatAll(Arrays.asList(a, b));
    }

    public static <E> ConcatIterable<E> append(Iterable<? extends E> a, E b) {
        return concat(a, Collections.singleton(b));
    }

    /**
     * Copies the outer list once at construction, so later changes to it are not seen; inner
     * iterables stay live.
     */
    public static class ConcatIterable<E> implements Iterable<E> {
        public final List<Iterable<? extends E>> mIterables;

        public ConcatIterable(Iterable<? extends Iterable<? extends E>> iterables) {
            mIterables = new ArrayList<Iterable<? extends E>>();
            IterableUtils.addAll(mIterables, iterables);
        }

        @Override
        public Iterator<E> iterator() {
            return new ConcatIterator<>(mIterables);
        }
    }

    public static class ConcatIterator<E> implements Iterator<E> {
        public final Iterator<? extends Iterable<? extends E>> mOuter;
        public Iterator<? extends E> mCurrent;

        public ConcatIterator(Iterable<? extends Iterable<? extends E>> iterables) {
            mOuter = iterables.iterator();
            advance();
        }

        /**
         * Skips empty inner iterables; leaves mCurrent null when none remain, which hasNext and
         * next rely on.
         */
        public final void advance() {
            while (mOuter.hasNext()) {
                mCurrent = mOuter.next().iterator();
                if (mCurrent.hasNext()) {
                    break;
                }
            }
            if (mCurrent != null && !mCurrent.hasNext()) {
                mCurrent = null;
            }
        }

        @Override
        public boolean hasNext() {
            return mCurrent != null && mCurrent.hasNext();
        }

        @Override
        public E next() {
            if (mCurrent == null) {
                throw new NoSuchElementException();
            }

            E val = mCurrent.next();
            // Advancing eagerly after each element keeps hasNext cheap, but it means remove() acts
            // on the current inner iterator only while it still has elements.
            if (!mCurrent.hasNext()) {
                advance();
            }

            return val;
        }

        @Override
        public void remove() {
            // After next() has moved on to the following inner iterable, remove() targets that
            // iterator, not the one that produced the last element.
            if (mCurrent == null) {
                throw new IllegalStateException();
            }

            mCurrent.remove();
            if (!mCurrent.hasNext()) {
                advance();
            }
        }
    }

    /**
     * Avoids wrapping twice when the input is already filtered.
     */
    public static <E> Iterable<E> skipNulls(Iterable<E> iterable) {
        if (iterable instanceof NonNullIterable) {
            return iterable;
        }
        return new NonNullIterable<>(iterable);
    }

    public static class NonNullIterable<E> implements Iterable<E> {
        public final Iterable<? extends E> mSource;

        public NonNullIterable(Iterable<? extends E> source) {
            mSource = source;
        }

        @Override
        public Iterator<E> iterator() {
            return new NonNullIterator<>(mSource.iterator());
        }
    }

    /**
     * Looks one element ahead; a null mNext marks the end, which is why nulls in the source can be
     * skipped.
     */
    public static class NonNullIterator<E> implements Iterator<E> {
        public final Iterator<? extends E> mSource;
        public E mNext;

        public NonNullIterator(Iterator<? extends E> source) {
            mSource = source;
            advance();
        }

        public final void advance() {
            while (mSource.hasNext()) {
                // If the source ends on nulls, mNext stays null and iteration ends.
                mNext = mSource.next();
                if (mNext != null) {
                    break;
                }
            }
        }

        @Override
        public boolean hasNext() {
            return mNext != null;
        }

        @Override
        public E next() {
            final E next = mNext;
            if (next == null) {
                throw new NoSuchElementException();
            }
            mNext = null;
            advance();
            return next;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
