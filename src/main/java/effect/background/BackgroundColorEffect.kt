/*
 * Serializes the color variant of the background effect into an XML effect element, taking its
 * parameters from the first EffectInfo of the generator data. writeAttributes opens the element,
 * delegates to writeEffectParams and then closes it, so every parameter lands inside. For the
 * custom-image item, the user's latest image is also copied into the job export. Any failure is
 * rethrown through ExceptionUtils.toRuntime.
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
import image.ImageFiles
import java.io.File
import java.util.Locale

class BackgroundColorEffect(private val processGeneratorData: TemplateUtils.ProcessGeneratorData) : XmlSerializable {
    override fun getName(): String = "background_filter"

    override fun getStrength(): Float = 64f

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

    override fun writeElements(serializerHelper: XmlSerializerHelper) {
        // No stuff need to write in element
    }

    private fun writeEffectParams(serializerHelper: XmlSerializerHelper, effects: List<EffectInfo>) {
        try {
            // Only the first effect is read; an empty list throws here and the error is rethrown
            // as a runtime exception.
            val backgroundFilter = effects[0]
            // The extras JSON is stored in the maskPath field, and the effect type is stored in
            // thumbnailPath.
            val extras = EffectInfo.Extras.fromJson(backgroundFilter.maskPath)
            val itemGuid = extras.getItemGuid()
            val backgroundColor = extras.getBackgroundColor()
            serializerHelper.writeStringElement("effect_type", backgroundFilter.thumbnailPath)
            // Color and item GUID are exclusive. For example, color "#FF00AA" writes
            // background_color "#ff00aa" and no item_guid, while a null or empty color writes
            // item_guid instead.
            if (TextUtils.isEmpty(backgroundColor)) {
                serializerHelper.writeStringElement("item_guid", itemGuid)
            } else {
                serializerHelper.writeStringElement("background_color", backgroundColor!!.lowercase(Locale.US))
            }

            if (TextUtils.equals(itemGuid, "Background_custom_image")) {
                val customImagePath = PreferenceHelper.getLatestBackgroundCustomImagePath()
                val isPng = ImageFiles.isPng(customImagePath)
                // The extension follows the source file, so a PNG source gives
                // background/custom_image.png and any other source gives
                // background/custom_image.jpg.
                val relativePath = "background/custom_image" +
                        (if (isPng) ".png" else ".jpg")
                val localDownloadFolder = DownloadFolderHelper.getChannelRoot(
                        ChannelUnit.makeupCollectionChannelId) + "/"
                val jobBackgroundFolder: String = processGeneratorData.exportFolder + "background/"
                val src = File("$customImagePath")
                val dst = File(localDownloadFolder + relativePath)
                // The copy into the download folder must come first because copyToFolder reads
                // that copy as its source; ensureDirectory creates the job folder before that
                // copy.
                Files.copy(src, dst)
                TemplateUtils.ensureDirectory(jobBackgroundFolder)
                TemplateUtils.copyToFolder(localDownloadFolder + relativePath, jobBackgroundFolder)
                serializerHelper.writeStringElement("image_path", relativePath)
            }
        } catch (throwable: Throwable) {
            throw ExceptionUtils.toRuntime(throwable)
        }
    }
}
