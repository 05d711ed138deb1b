package com.pf.common.rx.hangup;

public final class HangUpConditions {

    public interface HangUpCondition {
        boolean isActive();
    }

    /**
     * Wraps a condition so that once it reports inactive, the result stays inactive.
     */
    public static HangUpCondition oneShot(final HangUpCondition condition) {
        return new HangUpCondition() {
            public boolean active = true;
            @Override public boolean isActive() {
                // Short-circuits: once active becomes false the wrapped condition is never queried
                // again. Not synchronized.
                return active && (active = condition.isActive());
            }
        };
    }
}
