/*
 * Each constructor sets one field through Preconditions2.checkNotNull and leaves the other null,
 * so the result holds either a value or an error, and hasValue alone tells which one.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import androidx.annotation.NonNull;

import com.pf.common.utility.ExceptionUtils;

import validation.Preconditions2;

public final class TaskResult<V> {

    public final V value;

    public final Throwable error;

    public TaskResult(@NonNull V value) {
        this.value = Preconditions2.checkNotNull(value);
        this.error = null;
    }

    public TaskResult(@NonNull Throwable error) {
        this.error = Preconditions2.checkNotNull(error);
        this.value = null;
    }

    /**
     * The held error is rethrown as a runtime exception instead of null being returned, so call
     * hasValue first whenever the result may hold an error.
     */
    @NonNull
    public V getValue() {
        if (!this.hasValue()) throw ExceptionUtils.toRuntimeException(this.error);
        return this.value;
    }

    /**
     * Get the exception held by this <code>Result</code>; throws if it holds none.
     */
    @NonNull
    public Throwable getError() {

        if (null == this.error) {
            throw ExceptionUtils.toRuntimeException(new IllegalStateException("Result doesn't contains error! Check isPresent first!"));
        }

        return this.error;
    }

    public boolean hasValue() {
        return null != this.value;
    }

}
