/*
 * Buffers outgoing events until a sink is attached, then delivers them in the order they were
 * sent. Ordinary events and PendingEvent errors share one list; send, sendError and setSink each
 * flush it, and a flush does nothing while sink is null.
 */
package app.videoplayer;

import java.util.ArrayList;

public final class EventQueue {

    public final ArrayList<Object> pending = new ArrayList<>();
    public EventStreamSink<VideoEvent> sink;
    public boolean paused = false;

    public static class PendingEvent {
        public String code;
        public String message;
        public Object details;

        public PendingEvent(String code, String message, Object details) {
            this.code = code;
            this.message = message;
            this.details = details;
        }
    }

    public final void enqueue(Object event) {
        // While paused, events are dropped rather than kept for later.
        if (paused) {
            return;
        }

        pending.add(event);
    }

    public void sendError(String code, String message, Object details) {
        enqueue(new PendingEvent(code, message, details));

        flush();
    }

    public final void flush() {
        if (sink == null) {
            return;
        }

        // Example: with no sink, send(A) then sendError(x) queue both; setSink(s) then calls
        // s.success(A) and after it s.error(x). Any entry that is not a PendingEvent is cast to
        // VideoEvent.
        for (Object event : pending) {
            if (event instanceof PendingEvent) {
                PendingEvent error = (PendingEvent) event;
                sink.error(error.code, error.message, error.details);
            } else {
                sink.success((VideoEvent) event);
            }
        }

        pending.clear();
    }

    public void setSink(EventStreamSink<VideoEvent> sink) {
        this.sink = sink;

        flush();
    }

    public void send(VideoEvent event) {
        enqueue(event);

        flush();
    }
}
