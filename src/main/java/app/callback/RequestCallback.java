package app.callback;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import app.data.ResponseData;

@RestrictTo
public interface RequestCallback {
    void deliver(@NonNull String requestId, @NonNull ResponseData data);
    void fail(@NonNull String requestId);
}
