/*
 * Builds once, as a static field for Java callers, the base directory path with "Animation" and a
 * separator appended.
 */
package album.model

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.AnimatedHelper
import java.io.File

class AnimationPaths {
    companion object {
        @JvmField
        val animationDirectory =
            AnimatedHelper.getBaseDirectory() +
                    "Animation" +
                    File.separator
    }
}
