/*
 * Turns an upload failure into a user-facing message string. A SerializationException gets the
 * localized unsupported-upload text followed by one "- type" line per unsupported type. An
 * InvalidDataException shows its raw message only when the test config's SKU debug flag is on.
 * Every other throwable, and InvalidDataException without the flag, gets the generic localized
 * upload-failure text.
 */
package app.export

import com.torletro.youcammakeup.kernelctrl.TestConfigHelper
import com.torletro.youcammakeup.template.serializers.InvalidDataException
import com.torletro.youcammakeup.template.serializers.SerializationException
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.ResourceUtils

class UploadErrorFormatter {
    companion object {
        @JvmStatic
        fun format(throwable: Throwable): String {
            val errorMsgBuilder = StringBuilder()
            when (throwable) {
                is SerializationException -> {
                    errorMsgBuilder.append(ResourceUtils.getString(R.string.create_look_unsupported_upload_failure_message))
                    val unsupportedTypes = throwable.unsupportedTypes
                    for (index in unsupportedTypes.indices) {
                        errorMsgBuilder
                                .append("- ")
                                .append(unsupportedTypes[index])
                        // Newlines go only between entries, so types A and B append "- A\n- B"
                        // with no trailing newline; an empty list appends nothing after the
                        // heading.
                        if (index < unsupportedTypes.size - 1) {
                            errorMsgBuilder.append("\n")
                        }
                    }
                }
                is InvalidDataException -> {
                    if (TestConfigHelper.getInstance().isShowSkuDebugInfo) {
                        // A null message is appended as the text "null", per StringBuilder.append.
                        errorMsgBuilder.append(throwable.message)
                    } else {
                        errorMsgBuilder.append(ResourceUtils.getString(R.string.create_look_upload_failure_message))
                    }
                }
                else -> {
                    errorMsgBuilder.append(ResourceUtils.getString(R.string.create_look_upload_failure_message))
                }
            }
            return errorMsgBuilder.toString()
        }
    }
}
