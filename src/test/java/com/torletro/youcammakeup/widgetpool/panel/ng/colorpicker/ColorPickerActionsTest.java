/*
 * Checks, without Robolectric, that two update methods of the color picker actions forward their
 * arguments unchanged. Each case subclasses the no-op implementation, overrides only the target
 * method to record what it receives, and blocks on the returned Completable.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import io.reactivex.Completable;

public class ColorPickerActionsTest {

    /** The live eyebrow panel takes the picker's brow values in applyColorAdjustment. */
    @Test
    public void browValuesReachTheColourAdjustment() {
        // The array is final so the anonymous class can write into it. Its five slots record the
        // arguments in call order.
        final int[] received = new int[5];
        ColorPickerActions actions = new ColorPickerActions.NoOp() {
            @Override
            public Completable applyColorAdjustment(int a, int b, int c, int d, int e) {
                received[0] = a;
                received[1] = b;
                received[2] = c;
                received[3] = d;
                received[4] = e;
                return Completable.complete();
            }
        };

        // A Completable does nothing until subscribed. blockingAwait subscribes and waits for
        // completion, so the override has run before the assertion.
        actions.updateBrowValues(10, 20, 30, 40, 50).blockingAwait();

        // The values 10 to 50 arriving in the same slots show that no argument was reordered or
        // scaled.
        assertArrayEquals(new int[] {10, 20, 30, 40, 50}, received);
    }

    /** The live eyebrow panel takes the picker's shape value in clickSwatch. */
    @Test
    public void definitionReachesTheSwatchClick() {
        final int[] received = new int[1];
        ColorPickerActions actions = new ColorPickerActions.NoOp() {
            @Override
            public Completable clickSwatch(int value) {
                received[0] = value;
                return Completable.complete();
            }
        };

        // The shape value 42 should arrive unchanged as the swatch click's single argument.
        actions.updateDefinition(42).blockingAwait();

        assertArrayEquals(new int[] {42}, received);
    }
}
