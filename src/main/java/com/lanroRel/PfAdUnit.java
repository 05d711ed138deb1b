package com.lanroRel;

/** An ad unit's listener as the camera screen names it; AdController takes it as an AdCallbacks.Listener. */
public final class PfAdUnit {
    private PfAdUnit() {
    }

    public abstract static class AdListener extends AdCallbacks.Listener {
    }
}
