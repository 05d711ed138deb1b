/*
 * Reports soft-keyboard visibility for an activity as an RxJava stream. observe hooks a
 * LayoutListener onto the content view's ViewTreeObserver. On each global layout, the listener
 * compares the root view height with the visible window frame and publishes through a
 * VisibilitySubject only when the state flips. An AttachListener ties that hook to the view's
 * attach state. Disposing the returned Observable runs ListenerReferences.release, which looks up
 * the content view again and removes both listeners. Subscribers see only changes made after they
 * subscribe, with no initial state.
 */
package com.pf.common.utility;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import io.reactivex.functions.Action;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Observable;

import java.lang.ref.WeakReference;

/**
 * <pre>
 *     usage:
 *
 *     <code>
 *         val subscription = KeyboardVisibility.observe(activity, 300).subscribe {
 *             // do something
 *         }
 *     </code>
 *     If you want to observe keyboard visibility with view context,
 *
 *     please make sure call {@link KeyboardVisibility#observe(Activity, int)} after setContentView
 * </pre>
 */
public final class KeyboardVisibility {

    public static Observable<VisibilityState> observe(@NonNull Activity activity, int minimalKeyboardHeight) {
        return observe(activity, minimalKeyboardHeight, new VisibilitySubject());
    }

    /**
     * Callers may pass their own subject, for example to push states through publish as well; the
     * two-argument overload creates a fresh subject on each call.
     */
    public static Observable<VisibilityState> observe(@NonNull Activity activity, int minimalKeyboardHeight, @NonNull VisibilitySubject subject) {
        View contentView = activity.findViewById(android.R.id.content);
        if (contentView == null) {
            // Returns an erroring Observable instead of throwing, so the failure reaches the
            // subscriber's error handler.
            return Observable.error(new NullPointerException("root view not found, please call observeKeyboardVisibility after set activity layout"));
        }

        // If the view is already attached, the layout listener is added now and the attach
        // listener is told not to add it again; otherwise the listener is added on attach.
        boolean previousAttached = contentView.isAttachedToWindow();

        LayoutListener layoutListener = new LayoutListener(activity, minimalKeyboardHeight, subject);

        // Connect onAttach and onLayout lifecycle to make sure the layout listener will not leak.
        if (previousAttached) {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

        // Add a view lifecycle listener to connect attach state with layout listener.
        AttachListener layoutAttachListener = new AttachListener(contentView, !previousAttached, layoutListener);
        // The attach listener stays registered until dispose and removes the layout listener
        // whenever the view detaches.
        contentView.addOnAttachStateChangeListener(layoutAttachListener);

        // Optimize avoid leak.
        final ListenerReferences refs = new ListenerReferences(activity, layoutListener, layoutAttachListener);

        // Connect observable operation chain.
        return VisibilitySubject.observableOf(subject).doOnDispose(new Action() {
            // Nothing is removed before the subscription is disposed; without dispose the attach
            // listener remains on the view.
            @Override
            public void run() {
                // release listeners
                ListenerReferences.releaseRefs(refs);
            }
        });
    }

    public static final class VisibilitySubject {

        /**
         * Emits only to current subscribers; nothing is buffered or replayed.
         */
        public final PublishSubject<VisibilityState> mSubject = PublishSubject.create();

        public static Observable<VisibilityState> observableOf(VisibilitySubject subject) {
            return subject.getObservable();
        }

        public static void publish(VisibilitySubject subject, boolean isVisible) {
            subject.emit(isVisible);
        }

        public final Observable<VisibilityState> getObservable() {
            return mSubject;
        }

        public final void emit(boolean isVisible) {
            mSubject.onNext(new FixedVisibility(isVisible));
        }
    }

    /**
     * Immutable snapshot of one visibility state.
     */
    public static final class FixedVisibility implements VisibilityState {

        public final boolean mIsVisible;

        public FixedVisibility(boolean isVisible) {
            mIsVisible = isVisible;
        }

        @Override
        public boolean isVisible() {
            return mIsVisible;
        }
    }

    public interface VisibilityState {

        boolean isVisible();
    }

    public static final class ListenerReferences {

        /**
         * Weak references, so the dispose action does not by itself keep the activity or the
         * listeners alive.
         */
        public final WeakReference<Activity> activityRef;
        public final WeakReference<LayoutListener> layoutListenerRef;
        public final WeakReference<View.OnAttachStateChangeListener> attachListenerRef;

        public ListenerReferences(@NonNull Activity activity, @NonNull LayoutListener layoutListener, @NonNull View.OnAttachStateChangeListener attachListener) {
            activityRef = new WeakReference<>(activity);
            layoutListenerRef = new WeakReference<>(layoutListener);
            attachListenerRef = new WeakReference<>(attachListener);
        }

        public static void removeAttachListener(@Nullable Activity activity, @Nullable View.OnAttachStateChangeListener attachListener) {
            if (activity == null || attachListener == null) {
                return;
            }
            View contentView = activity.findViewById(android.R.id.content);
            contentView.removeOnAttachStateChangeListener(attachListener);
        }

        public static void releaseRefs(ListenerReferences refs) {
            refs.release();
        }

        public static void removeLayoutListener(@Nullable Activity activity, @Nullable ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
            if (activity == null || layoutListener == null) {
                return;
            }
            View contentView = activity.findViewById(android.R.id.content);
            KeyboardVisibility.removeLayoutListener(contentView, layoutListener);
        }

        @UiThread
        public final void release() {
            Activity activity = activityRef.get();
            LayoutListener layoutListener = layoutListenerRef.get();
            View.OnAttachStateChangeListener attachListener = attachListenerRef.get();
            // Both removals are skipped once the activity has been collected, and each looks up
            // the content view again instead of holding it.
            removeAttachListener(activity, attachListener);
            removeLayoutListener(activity, layoutListener);
        }
    }

    public static final class AttachListener implements View.OnAttachStateChangeListener {

        @NonNull
        public final View mView;
        public final boolean mObserveOnAttach;
        @NonNull
        public final LayoutListener mLayoutListener;

        public AttachListener(@NonNull View view, boolean observeOnAttach, @NonNull LayoutListener layoutListener) {
            mView = view;
            mObserveOnAttach = observeOnAttach;
            mLayoutListener = layoutListener;
        }

        @Override
        public void onViewAttachedToWindow(View view) {
            // True only when observe found the view detached; in that case every attach re-adds
            // the layout listener.
            if (mObserveOnAttach) {
                mView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
            }
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            // Detaching always removes the layout listener; for a view that was attached at
            // observe time, it is not re-added on a later attach.
            removeLayoutListener(mView, mLayoutListener);
        }
    }

    public static final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @NonNull
        public final Activity activity;

        public final int threshold;

        @NonNull
        public final VisibilitySubject subject;

        /**
         * Last published state; it starts false, so a first layout without a keyboard emits
         * nothing.
         */
        public boolean keyboardShown;

        public LayoutListener(@NonNull Activity activity, int threshold, @NonNull VisibilitySubject subject) {
            this.activity = activity;
            this.threshold = threshold;
            this.subject = subject;
        }

        @Override
        public void onGlobalLayout() {
            View contentView = activity.findViewById(android.R.id.content);
            // The keyboard counts as shown when the root height minus the visible height exceeds
            // threshold: root 2000, visible 1200 and threshold 300 give 800 > 300, so it is shown.
            boolean isShown = contentView.getRootView().getHeight() - getVisibleHeight(contentView) > threshold;
            // Publishes only on a flip, so repeated layouts in the same state do not emit
            // duplicates.
            if (isShown && !keyboardShown) {
                keyboardShown = true;
                VisibilitySubject.publish(subject, true);
            } else if (!isShown && keyboardShown) {
                keyboardShown = false;
                VisibilitySubject.publish(subject, false);
            }
        }

        public static int getVisibleHeight(View contentView) {
            Rect r = new Rect();
            contentView.getWindowVisibleDisplayFrame(r);
            // Height in pixels of the window area that is still visible, which excludes space
            // covered by the keyboard.
            return r.height();
        }
    }

    public static void removeLayoutListener(@NonNull View contentView, @NonNull ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }
}
