/*
 * Play Core success listener that carries an owner, a module name and a request id; its onSuccess
 * body is empty.
 */
package app.flutter;

import com.google.android.play.core.tasks.OnSuccessListener;

public final class DeferredInstallSuccess implements OnSuccessListener {
    public final BrushSizeAdapter owner;
    public final int requestId;
    public final String moduleName;

    /**
     * Name comes before the id here, unlike the failure listener.
     */
    public DeferredInstallSuccess(BrushSizeAdapter owner, String moduleName, int requestId) {
        this.owner = owner;
        this.moduleName = moduleName;
        this.requestId = requestId;
    }

    @Override
    public void onSuccess(Object result) {
    }
}
