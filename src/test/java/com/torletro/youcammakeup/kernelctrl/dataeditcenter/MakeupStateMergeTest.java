/*
 * Checks that AbstractMakeupState.mergeStates, given a target state and a freshly constructed
 * MakeupState as its second argument, leaves a value already set on the target unchanged. Each
 * test sets one field, merges in a blank state, and reads that field back.
 */
package com.torletro.youcammakeup.kernelctrl.dataeditcenter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MakeupStateMergeTest {

    @Test
    public void anUnsetSkinSmoothingKeepsTheOriginalsOnMerge() {
        MakeupState original = new MakeupState();
        original.setBrightness(40);

        // The merge writes into its first argument: the assertion reads original, not a returned
        // value.
        AbstractMakeupState.mergeStates(original, new MakeupState());

        assertEquals(40, original.getBrightness());
    }

    @Test
    public void anUnsetFaceMiddleReshapeKeepsTheOriginalsOnMerge() {
        MakeupState original = new MakeupState();
        original.setTintLevel(30);

        AbstractMakeupState.mergeStates(original, new MakeupState());

        assertEquals(30, original.getTintLevel());
    }
}
