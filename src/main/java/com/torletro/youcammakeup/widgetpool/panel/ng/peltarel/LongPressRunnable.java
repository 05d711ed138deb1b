/*
 * Runs when a press on a palette row outlives TouchListener's delay. It looks up the item at the
 * touched position. If the item is missing or the fragment is not alive, it stops. Otherwise it
 * ends the current gesture and asks asynchronously whether a template exists for the item's guid.
 * On the main thread it opens the arc menu with that answer and then starts a new gesture at the
 * last touch point.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.peltarel;

import android.app.Activity;
import android.view.MotionEvent;

import com.torletro.youcammakeup.template.PanelDataCenter;
import com.pf.common.utility.ConditionalGuards;

import app.pattern.ColorListAdapter;

import com.pf.common.rx.ErrorHandler;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class LongPressRunnable implements Runnable {
    public final TouchListener touchListener;

    public LongPressRunnable(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void run() {
        final ColorListAdapter.ColorItem colorItem = PeltaRelPanel.getPaletteAdapter(touchListener.peltaRelPanel).getItem(TouchListener.getPosition(touchListener));
        // Both checks come before getActivity, so the activity is only read once the item exists
        // and the fragment passes the guard.
        if (colorItem == null || !ConditionalGuards.isFragmentAlive(touchListener.peltaRelPanel)) {
            return;
        }
        Activity activity = touchListener.peltaRelPanel.getActivity();
        // An up ends the current gesture at activity level, using the last
        // recorded event's times, coordinates and meta state.
        activity.dispatchTouchEvent(MotionEvent.obtain(TouchListener.getLastEvent(touchListener).getDownTime(), TouchListener.getLastEvent(touchListener).getEventTime(), MotionEvent.ACTION_UP, TouchListener.getLastEvent(touchListener).getX(), TouchListener.getLastEvent(touchListener).getY(), TouchListener.getLastEvent(touchListener).getMetaState()));
        // The Boolean from the template check becomes the flag for the arc menu. Registering with
        // the panel ties the subscription to the panel.
        touchListener.peltaRelPanel.addSubscription(PanelDataCenter.hasTemplateAsync(colorItem.getGuid())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(set -> dispatchAfterLoad(colorItem, activity, set), ErrorHandler.DEFAULT));
    }

    public final void dispatchAfterLoad(ColorListAdapter.ColorItem colorItem, Activity activity, Boolean set) {
        // Position and the last event are read again here, after the asynchronous check, so they
        // reflect whatever TouchListener recorded most recently.
        TouchListener.applyLongPress(touchListener, set, 32, colorItem, TouchListener.getPosition(touchListener));
        // A down starts a fresh gesture at the same point after the arc menu
        // is set up.
        activity.dispatchTouchEvent(MotionEvent.obtain(TouchListener.getLastEvent(touchListener).getDownTime(), TouchListener.getLastEvent(touchListener).getEventTime(), MotionEvent.ACTION_DOWN, TouchListener.getLastEvent(touchListener).getX(), TouchListener.getLastEvent(touchListener).getY(), TouchListener.getLastEvent(touchListener).getMetaState()));
    }

}
