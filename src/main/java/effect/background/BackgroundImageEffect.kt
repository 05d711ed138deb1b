/*
 * Serializes the image variant of the background effect into an XML effect element, reading the
 * effect type and item GUID from the first EffectInfo. It writes a fixed image_path. Only for the
 * custom-image item does it also copy the user's latest chosen image into the channel download
 * folder, and from there into the background folder of the job export. Errors are rethrown via
 * ExceptionUtils.toRuntime.
 */
package effect.background

import android.text.TextUtils
import app.export.XmlSerializable
import app.export.XmlSerializerHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youcammakeup.template.TemplateUtils
import com.google.common.io.Files
import com.pf.common.utility.ExceptionUtils
import com.pf.ymk.template.EffectInfo
import java.io.File

class BackgroundImageEffect(private val processGeneratorData: TemplateUtils.ProcessGeneratorData) : XmlSerializable {
    override fun getName(): String = "background_filter"

    /**
     * Reports strength 44, while BackgroundColorEffect, under the same name, reports 64.
     */
    override fun getStrength(): Float = 44f

    override fun isEnabled(): Boolean = true

    override fun writeAttributes(serializerHelper: XmlSerializerHelper) {
        try {
            serializerHelper.startElement("effect")
            processGeneratorData.apply {
                writeEffectParams(serializerHelper, effects)
            }
            serializerHelper.endElement("effect")
        } catch (throwable: Throwable) {
            throw ExceptionUtils.toRuntime(throwable)
        }
    }

    override fun writeElements(serializerHelper: XmlSerializerHelper) {}
    /**
     * Unlike the color variant, this method is public and always writes item_guid, never a
     * background color.
     */
    fun writeEffectParams(serializerHelper: XmlSerializerHelper, effects: List<EffectInfo>) {
        try {
            // An empty list throws here, and the error is rethrown as a runtime exception.
            val backgroundFilter = effects[0]
            val itemGuid = EffectInfo.Extras.fromJson(backgroundFilter.maskPath).getItemGuid()
            serializerHelper.writeStringElement("effect_type", backgroundFilter.thumbnailPath)
            serializerHelper.writeStringElement("item_guid", itemGuid)

            // The image path is written for every background, not only the custom one
            val imagePath = "background/custom_image.jpg"
            if (TextUtils.equals(itemGuid, "Background_custom_image")) {
                val localDownloadFolder = DownloadFolderHelper.getChannelRoot(
                        ChannelUnit.makeupCollectionChannelId)
                val jobBackgroundFolder: String = processGeneratorData.exportFolder + "background/"
                val customImagePath = PreferenceHelper.getLatestBackgroundCustomImagePath()
                val src = File("$customImagePath")
                val dst = File(localDownloadFolder + "/" + imagePath)
                // The download-folder copy must exist before copyToFolder, which reads it as its
                // source; ensureDirectory creates the job folder first.
                Files.copy(src, dst)
                TemplateUtils.ensureDirectory(jobBackgroundFolder)
                TemplateUtils.copyToFolder(localDownloadFolder + "/" + imagePath, jobBackgroundFolder)
            }
            if (!TextUtils.isEmpty(imagePath)) {
                serializerHelper.writeStringElement("image_path", imagePath)
            }
        } catch (throwable: Throwable) {
            throw ExceptionUtils.toRuntime(throwable)
        }
    }
}
