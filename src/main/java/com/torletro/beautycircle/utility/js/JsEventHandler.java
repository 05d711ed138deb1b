/*
 * Runs script events in a WebView only after the page reports it is ready. dispatch adds a
 * callback to readyFuture, and that callback evaluates each event's javascript on the main thread
 * once markReady completes the future. Events dispatched before markReady wait until then. close
 * sets a volatile flag that is checked at dispatch and again in the callback, so events that are
 * still waiting are dropped after close.
 */
package com.torletro.beautycircle.utility.js;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.Log;

import futures.FutureUtils;
import futures.TaskCallback;
import validation.Preconditions2;

public final class JsEventHandler {
    public final WebView webView;
    /**
     * Completed by markReady. Calling set on an already completed SettableFuture returns false and
     * leaves the value unchanged, so repeated markReady calls are harmless.
     */
    public final SettableFuture<Boolean> readyFuture = SettableFuture.create();
    public volatile boolean closed;

    public interface JsEvent {
        String toJavascript();
    }

    public JsEventHandler(WebView webView) {
        this.webView = Preconditions2.checkNotNull(webView, "webView can't be null");
    }

    public void close() {
        closed = true;
    }

    public void markReady() {
        readyFuture.set(true);
    }

    public void dispatch(final JsEvent event) {
        if (closed) {
            return;
        }
        // Events are delivered only once the page has signalled it is ready
        FutureUtils.addCallback(readyFuture, new TaskCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean ignore) {
                if (closed) {
                    return;
                }
                webView.evaluateJavascript(event.toJavascript(), new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Log.debug("JSEventHandler", "javascript event " + event + " return " + value);
                    }
                });
            }
        }, CallingThread.MAIN);
    }
}
