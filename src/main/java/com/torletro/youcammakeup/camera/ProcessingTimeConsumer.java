/*
 * Adapts the collector to an RxJava Consumer: each item from the subscribed stream is passed to
 * the collector's addEvent.
 */
package com.torletro.youcammakeup.camera;

import com.torletro.youcammakeup.debug.DebugUtils;

import io.reactivex.functions.Consumer;

/**
 * Forwards each received processing time sample to a {@link ProcessingTimeCollector}.
 */
public final class ProcessingTimeConsumer implements Consumer {
    public final ProcessingTimeCollector collector;
    public ProcessingTimeConsumer(ProcessingTimeCollector collector, DebugUtils.DebugTypeC debugType) {
        this.collector = collector;
    }
    @Override
    public final void accept(Object sample) {
        // Items must be ProcessingSample, else the cast throws ClassCastException.
        ProcessingTimeCollector.forwardEvent(collector, null, (ProcessingSample) sample);
    }
}
