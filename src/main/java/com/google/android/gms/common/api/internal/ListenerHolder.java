package com.google.android.gms.common.api.internal;

import android.os.Message;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Preconditions;

/**
 * A holder class for listener-like entities. Notifications are posted to a handler, which
 * dispatches them to the held listener.
 *
 */
@KeepForSdk
public final class ListenerHolder<L> {

    /**
     * Clearing and dispatch can run on different threads; volatile makes the cleared value visible
     * to the dispatcher.
     */
    private volatile L b;
    private ListenerKey<L> c;
    private a a;

    /**
     * Dispatches a notification to the contained listener.
     */
    @KeepForSdk
    public final void notifyListener(Notifier<? super L> notifier) {
        Preconditions.checkNotNull(notifier, "Notifier must not be null");
        // The notifier is queued rather than run here, so the listener is called later on the
        // handler's thread.
        Message message = a.obtainMessage(1, notifier);
        a.sendMessage(message);
    }

    /**
     * Calls the notifier with the held listener, or its failure callback if the listener
     * was cleared.
     */
    @KeepForSdk
    final void zaa(Notifier<? super L> notifier) {
        // Read once into a local so a concurrent clear cannot null it between the check and the
        // call.
        L l = this.b;
        if (l == null) {
            notifier.onNotifyListenerFailed();
            return;
        }
        try {
            notifier.notifyListener(l);
        } catch (RuntimeException runtimeException) {
            notifier.onNotifyListenerFailed();
            throw runtimeException;
        }
    }

    /**
     * Clears the reference to the underlying callback.
     */
    @KeepForSdk
    public final void clear() {
        this.b = null;
    }

    /**
     * Gets the {@link ListenerKey} of the held listener.
     */
    @KeepForSdk
    public final ListenerKey<L> getListenerKey() {
        return this.c;
    }

    /**
     * A handler class that dispatches posted notifications to the held listener.
     */
    private final class a
            extends com.google.android.gms.internal.base.zau {

        @Override
        public final void handleMessage(Message message) {
            Preconditions.checkArgument(message.what == 1);
            //noinspection unchecked
            ListenerHolder.this.zaa((Notifier) message.obj);
        }
    }

    /**
     * An interface for notifying listeners.
     */
    @KeepForSdk
    public interface Notifier<L> {
        /**
         * Called to notify registered listeners of an event.
         *
         * @param notifyListener The listener to notify.
         */
        @KeepForSdk
        void notifyListener(L notifyListener);

        /**
         * Called to notify registered listeners that the event notification was absent.
         */
        @KeepForSdk
        void onNotifyListenerFailed();
    }

    /**
     * Identifies a listener instance within a set of listener instances of that type (i.e. for
     * callbacks of the same type). Will be used to define semantics for equality to be treated
     * as the same registered instance.
     */
    @KeepForSdk
    public static final class ListenerKey<L> {
        private L a;
        private String b;

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ListenerKey)) {
                return false;
            }

            ListenerKey that = (ListenerKey) other;
            // Keys match only for the very same listener object and an equal string; b must not be
            // null.
            return (this.a == that.a) && this.b.equals(that.b);
        }

        @Override
        public final int hashCode() {
            // The identity hash matches the reference check in equals; a null b throws here too.
            return (System.identityHashCode(this.a) * 31) + this.b.hashCode();
        }
    }
}
