/*
 * Turns accelerometer readings into a rotation snapped to 0, 90, 180 or 270 degrees and animates
 * the registered views to it. start adds views and registers sensorListener, and stop unregisters
 * it and drops the views. The listener stores the angle in rotation, which getRotationDegrees
 * reads. initialRotation makes the first accepted reading after start jump to the angle without
 * animation.
 */
package com.pf.common.utility;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AutoRotationController {

    public interface AutoRotationListener {
    }

    public SensorManager sensorManager;
    /**
     * Stays within 0 to 360; the value 360 appears after a turn from 270 to 0.
     */
    public float rotation = 0f;
    public Set<View> rotatingViews = new LinkedHashSet<>();
    public boolean initialRotation = true;

    public AutoRotationController(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public int getRotationDegrees(){
        return (int)(rotation);
    }

    public void start(View ... views) {
        initialRotation = true;
        Collections.addAll(rotatingViews, views);
        Sensor mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer nothing is registered and the views keep their rotation.
        if (mSensor != null) {
            sensorManager.registerListener(sensorListener, mSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(sensorListener);
        rotatingViews.clear();
    }

    public SensorEventListener sensorListener = new SensorEventListener() {
        public DateUtils2.ElapsedTimer timer = new DateUtils2.ElapsedTimer();

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            Log.debug("AutoRotationCtrl", "[Accelerometer] " + accuracy);
        }

        @Override
        public void onSensorChanged(SensorEvent se) {
            if (timer.getElapsedMillis() < 500) {
                return;
            }
            // The timer restarts before the magnitude check, so a rejected reading still starts a
            // new 500 ms wait.
            timer.restart();

            // Getting the atan value in degree
            double angle = Math.atan(se.values[1]/se.values[0])/Math.PI*180.0;
            float newRotation;

            // skip readings with a weak x/y component
            if (Math.sqrt(se.values[0] * se.values[0] + se.values[1] * se.values[1]) < 5.0){
                // With gravity near 9.8, a magnitude under 5 means less than about 30 degrees of
                // tilt from flat, and such readings keep the old rotation.
                return;
            }

            // An angle under 45 degrees means |y| < |x|, a sideways device: x 9 and y 1 give about
            // 6 degrees, so 90.
            if (Math.abs(angle) < 45.0) {
                newRotation = se.values[0] >= 0 ? 90 : 270;
            } else {
                newRotation = se.values[1] >= 0 ? 0 : 180;
            }
            float oldRotation = rotation;
            if (rotation >= 360) {
                oldRotation %= 360;
            }
            // Takes the short way round: 0 to 270 animates from 360 to 270, and 270 to 0 animates
            // from 270 to 360.
            if (newRotation - oldRotation > 180) {
                oldRotation += 360;
            } else if (newRotation - oldRotation < -180) {
                newRotation += 360;
            }
            rotation = newRotation;
            // The first reading after start always applies, so the views pick up the current
            // orientation.
            if (initialRotation || oldRotation != rotation) {
                Log.debug("AutoRotationCtrl", oldRotation + "->" + rotation);

                boolean needAnimation = !initialRotation;
                if (initialRotation) {
                    initialRotation = false;
                }
                AnimatorSet set = new AnimatorSet().setDuration(needAnimation ? 200 : 0);
                List<Animator> animatorList = new ArrayList<>();
                for (View view : rotatingViews) {
                    if (view == null)
                        continue;
                    animatorList.add(ObjectAnimator.ofFloat(view, "rotation", oldRotation, newRotation));

                    // scale down the view if it may be clipped
                    int width = view.getWidth();
                    int height = view.getHeight();
                    // Short side over long side, e.g. 200x100 gives 0.5. Sideways views scale from
                    // their current scale to this value and back to 1 at 0, 180 or 360; square
                    // views get no scale animators.
                    float scale = width > height ? ((float)height)/width : ((float)width)/height;
                    if (scale < 1.0f) {
                        final float target = (newRotation % 180) == 0 ? 1.0f : scale;
                        animatorList.add(ObjectAnimator.ofFloat(view, "scaleX", target));
                        animatorList.add(ObjectAnimator.ofFloat(view, "scaleY", target));
                    }
                }
                set.playTogether(animatorList);
                set.start();
            }
        }
    };
}
