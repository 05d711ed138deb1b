package com.torletro.youcammakeup.utility;

import com.torletro.youcammakeup.debug.Tracer;
import com.pf.ymk.model.YMKPrimitiveData;

import futures.TaskCallback;

/**
 * A callback that closes the given trace scope.
 */
public class LookApplyCallback extends TaskCallback<YMKPrimitiveData.Payload2> {
    private final Tracer.TraceScope scope;

    /**
     * Initializes the callback with a trace scope
     *
     * @param scope the current trace scope
     */
    public LookApplyCallback(final Tracer.TraceScope scope) {
        this.scope = scope;
    }

    @Override
    public void onComplete() {
        scope.close();
    }
}
