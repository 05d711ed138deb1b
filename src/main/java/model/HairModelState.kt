package model

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youcammakeup.utility.deeplab.AiDetectModel
import com.torletro.youcammakeup.utility.deeplab.ModelHelper
import model.loader.SodModelLoader

/** Whether the person-segmentation model the hair rooms use is ready: the one ModelHelper.downloadModel checks. */
object HairModelState {
    @JvmStatic
    fun isReady(): Boolean {
        val modelSetting = PreferenceHelper.readStringChecked("DETECT_MODEL_SETTING", AiDetectModel.Default.toString())
        return if (modelSetting == AiDetectModel.Clair.toString()) {
            ModelHelper.isClairLoaded()
        } else {
            SodModelLoader.isModelFilePresent()
        }
    }
}
