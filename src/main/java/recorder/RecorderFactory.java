/*
 * Builds a new MediaRecorder for the given Android Context on each call.
 */
package recorder;

import android.content.Context;
import android.media.MediaRecorder;

public final class RecorderFactory {

    public static MediaRecorder createRecorder(Context context) {
        return new MediaRecorder(context);
    }
}
