/*
 * Contract for reporting, per request id, either delivered response data or a failure.
 */
package app.callback;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import app.data.ResponseData;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface RequestCallback {
    void deliver(@NonNull String requestId, @NonNull ResponseData data);
    void fail(@NonNull String requestId);
}
