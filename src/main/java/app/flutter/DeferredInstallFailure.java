/*
 * Play Core failure listener that carries an owner, an error code and a module name; its onFailure
 * body is empty.
 */
package app.flutter;

import com.google.android.play.core.tasks.OnFailureListener;

public final class DeferredInstallFailure implements OnFailureListener {
    public final BrushSizeAdapter owner;
    public final String moduleName;
    public final int errorCode;

    /**
     * Takes the code before the name.
     */
    public DeferredInstallFailure(BrushSizeAdapter owner, int errorCode, String moduleName) {
        this.owner = owner;
        this.errorCode = errorCode;
        this.moduleName = moduleName;
    }

    @Override
    public void onFailure(Exception e) {
    }
}
