// Stand-in for Firebase Auth's FirebaseUser: not served by a registry. Sign-in never succeeds here, so no instance is handed out.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public abstract class FirebaseUser {
    public abstract String getEmail();

    public abstract Task<GetTokenResult> getIdToken(boolean forceRefresh);
}
