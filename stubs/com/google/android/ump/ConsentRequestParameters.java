// Stand-in for Google's User Messaging Platform ConsentRequestParameters: not served by a registry. Carries nothing: no consent server is asked.
package com.google.android.ump;

public class ConsentRequestParameters {
    protected ConsentRequestParameters() {
    }

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
