package com.pf.common.concurrent;

import futures.TaskCallback;

/**
 * The future callback of com.pf.common under its own name: each of onSuccess, onFailure and
 * onComplete may be left out (see TaskCallback; Futures2 calls onComplete after either).
 */
public abstract class ResultCallback<V> extends TaskCallback<V> {
}
