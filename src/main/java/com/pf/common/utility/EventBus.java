/*
 * Keeps per-event-class sets of registered Event objects and hands each one to a caller-supplied
 * Listener on an executor. register and unregister change the map under a lock on listenersByType.
 * dispatch copies the matching set under that same lock before handing the copy to the executor,
 * so registrations made later don't affect a dispatch already queued. Both the map and the sets
 * compare by identity.
 */
package com.pf.common.utility;

import androidx.annotation.Nullable;

import com.pf.common.concurrent.CallingThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public class EventBus {
    public final Map<Class<? extends Event>, Set<? extends Event>> listenersByType;

    public interface Event {
    }

    public interface Listener<T extends Event> {
        void onEvent(T event);
    }

    public EventBus() {
        // Class objects are unique per class loader, so identity lookup by event class finds the
        // same entry for every call.
        listenersByType = new IdentityHashMap<>();
    }

    public void clear() {
        synchronized (listenersByType) {
            listenersByType.clear();
        }
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public final <T extends Event> Set<T> getListeners(Class<T> eventType) {
        return (Set<T>) listenersByType.get(eventType);
    }

    @SuppressWarnings("unchecked")
    public final <T extends Event> Set<T> getOrCreateListeners(Class<T> eventType) {
        Set<T> listeners = getListeners(eventType);
        if (listeners == null) {
            // Identity-based set: two equal but distinct objects are both kept, while registering
            // the same reference twice stores it once.
            listeners = Collections.newSetFromMap(new IdentityHashMap<T, Boolean>());
            listenersByType.put(eventType, listeners);
        }
        return listeners;
    }

    public <T extends Event> void dispatch(Class<T> eventType, final Listener<T> listener) {
        dispatch(eventType, listener, CallingThread.MAIN);
    }

    public <T extends Event> void dispatch(Class<T> eventType, final Listener<T> listener, Executor executor) {
        // The copy is taken under the lock; when no set was ever created the executor is not
        // called, but a set emptied by unregister still queues a run that does nothing.
        final Iterable<T> snapshot = snapshotListeners(eventType);
        if (snapshot != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    for (T event : snapshot) {
                        listener.onEvent(event);
                    }
                }
            });
        }
    }

    @Nullable
    public final <T extends Event> Iterable<T> snapshotListeners(Class<T> eventType) {
        Iterable<T> snapshot = null;

        synchronized (listenersByType) {
            Set<T> listeners = getListeners(eventType);
            if (listeners != null) {
                snapshot = new ArrayList<>(listeners);
            }
        }

        return snapshot;
    }

    public <T extends Event> void register(Class<T> eventType, T listener) {
        synchronized (listenersByType) {
            getOrCreateListeners(eventType).add(listener);
        }
    }

    public <T extends Event> void unregister(Class<T> eventType, T listener) {
        synchronized (listenersByType) {
            Set<T> listeners = getListeners(eventType);
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }
}
