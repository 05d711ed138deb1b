/*
 * Wraps an XmlSerializer with helpers that write attributes and simple text elements, all without
 * a namespace, and skip unset values. Unset means a caller-given sentinel, -1 for the plain int
 * helpers, a null or empty string, or TemplateConsts.UNSET_POINT. Each element helper writes a
 * start tag, then text, then an end tag. Attribute helpers must therefore run right after
 * startElement and before any text or child, as the XmlSerializer contract requires. IOExceptions
 * propagate, except in writeNonNegativeAttribute and writeLocalizedTags, which rethrow what
 * ExceptionUtils.wrap returns.
 */
package app.export

import android.graphics.Point
import com.torletro.youcammakeup.template.TemplateUtils
import com.google.common.primitives.Floats
import com.pf.common.utility.ExceptionUtils
import com.pf.common.utility.StringUtils
import com.pf.ymk.template.TemplateConsts
import org.json.JSONObject
import org.xmlpull.v1.XmlSerializer
import java.io.IOException

class XmlSerializerHelper(@JvmField val serializer: XmlSerializer) {
    @Throws(IOException::class)
    fun endElement(name: String) {
        serializer.endTag(null, name)
    }

    @Throws(IOException::class)
    fun startElement(name: String) {
        serializer.startTag(null, name)
    }

    @Throws(IOException::class)
    fun writeFloatAttribute(name: String, value: Float, invalidValue: Float) {
        // Floats.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, so NaN works
        // as a sentinel and -0.0f is still written when the default is 0.0f.
        if (Floats.compare(value, invalidValue) != 0) { // ignore default value
            serializer.attribute(null, name, value.toString() + "")
        }
    }

    @Throws(IOException::class)
    fun writeIntAttribute(name: String, value: Int) {
        // -1 is the skip value here, so a real -1 can only be written through
        // writeIntAttributeExcept with another sentinel.
        writeIntAttributeExcept(name, value, -1)
    }

    @Throws(IOException::class)
    fun writeIntAttributeExcept(name: String, value: Int, invalidValue: Int) {
        if (value != invalidValue) { // ignore default value
            serializer.attribute(null, name, value.toString() + "")
        }
    }

    /**
     * Negative values are dropped here, and writeIntAttribute would drop -1 anyway. Failures are
     * rethrown through ExceptionUtils.wrap, so the method declares no IOException.
     */
    fun writeNonNegativeAttribute(attributeName: String, value: Int) {
        if (value >= 0) {
            try {
                writeIntAttribute(attributeName, value)
            } catch (e: Throwable) {
                throw ExceptionUtils.wrap(e)
            }
        }
    }

    @Throws(IOException::class)
    fun writePointAttribute(attribute: String, point: Point) {
        if (TemplateConsts.UNSET_POINT == point) {
            return
        }
        // If pointToString yields an empty string, writeStringAttribute skips it as well.
        writeStringAttribute(attribute, TemplateUtils.pointToString(point))
    }

    @Throws(IOException::class)
    fun writeStringAttribute(name: String, value: String?) {
        if (!StringUtils.isNullOrEmpty(value)) {
            serializer.attribute(null, name, value)
        }
    }

    @Throws(IOException::class)
    fun writeText(text: String) {
        serializer.text(text)
    }

    fun writeLocalizedTags(jsonString: String) {
        try {
            // Emits one element per LocaleEnum constant, in enum order, named after the constant
            // and holding that key's text from the JSON. The JSON string is parsed again on each
            // pass.
            for (locale in TemplateConsts.LocaleEnum.values()) {
                val k = locale.name
                // optString returns "" for a missing key, so locales absent from the JSON write
                // nothing.
                val value = JSONObject(jsonString).optString(k)
                if (!StringUtils.isNullOrEmpty(value)) {
                    startElement(k)
                    writeText(value)
                    endElement(k)
                }
            }
        } catch (e: Exception) {
            throw ExceptionUtils.wrap(e)
        }
    }

    @Throws(IOException::class)
    fun writeFloatElement(tagName: String, value: Float, invalidValue: Float) {
        if (Floats.compare(value, invalidValue) == 0) { // ignore default value, no use
            return
        }
        startElement(tagName)
        // Float.toString picks the format, e.g. 1.5f writes "1.5" but 1e10f writes "1.0E10".
        writeText(value.toString() + "")
        endElement(tagName)
    }

    @Throws(IOException::class)
    fun writeIntElement(tagName: String, value: Int) {
        writeIntElementExcept(tagName, value, -1)
    }

    @Throws(IOException::class)
    fun writeIntElementExcept(tagName: String, value: Int, invalidValue: Int) {
        if (value == invalidValue) { // ignore default value, no use
            return
        }
        startElement(tagName)
        writeText(value.toString() + "")
        endElement(tagName)
    }

    @Throws(IOException::class)
    fun writeIntText(value: Int) {
        writeText(value.toString() + "")
    }

    @Throws(IOException::class)
    fun writeStringElement(tagName: String, value: String?) {
        if (StringUtils.isNullOrEmpty(value)) {
            return
        }
        startElement(tagName)
        // The non-null assertion holds because a null or empty value returned above.
        writeText(value!!)
        endElement(tagName)
    }
}
