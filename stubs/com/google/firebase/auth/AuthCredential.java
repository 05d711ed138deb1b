// Stand-in for Firebase Auth's AuthCredential: not served by a registry. A sign-in provider's credential.
package com.google.firebase.auth;

public class AuthCredential {
    private final String provider;

    protected AuthCredential(String provider) {
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }
}
