/*
 * Forwards bottom-bar actions to DradeZoRemovalFragment through a weak reference, each doing
 * nothing once it is collected. It also exposes a switch state as LiveData starting at false.
 */
package app.multilayer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torletro.youcammakeup.DradeZoRemovalFragment
import java.lang.ref.WeakReference

class DradeZoController(dradeZoFragment: WeakReference<DradeZoRemovalFragment>) {
    var fragmentRef: WeakReference<DradeZoRemovalFragment> = dradeZoFragment
     fun cancel(){
        fragmentRef.get()?.saveImage(false)

    }
    private val switchState = MutableLiveData<Boolean>(false)
    fun applySwitch(
        isOn: Boolean
    ) {
        fragmentRef.get()?.setFeatureEnabled(isOn)
    }
    fun getSwitchState(): LiveData<Boolean> = switchState

    fun confirm(){
        fragmentRef.get()?.saveImage(true)
    }

    fun setSwitchState(isOn: Boolean) {
        // setValue must run on the main thread.
        switchState.setValue(isOn)
    }
}
