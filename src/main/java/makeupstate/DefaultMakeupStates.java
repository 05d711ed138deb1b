package makeupstate;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;

/**
 * The makeup states a panel falls back to when it resets a layer: a state with every value unset,
 * which the panels show as their mode defaults.
 */
public final class DefaultMakeupStates {

    private DefaultMakeupStates() {
    }

    /** An eyebrow state with no colours and every shape value unset. */
    public static AbstractMakeupState.EyebrowState defaultEyebrow() {
        return new AbstractMakeupState.EyebrowState((AbstractMakeupState.EyebrowState) null);
    }
}
