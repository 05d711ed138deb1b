package push;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * A push service (Firebase, rule based ...): set up once with the app context, switched on or off,
 * and named by its enum constant in logs and events.
 */
public interface PushProvider {
    String name();

    boolean enable(boolean enable);

    void setup(@NonNull Context context);
}
