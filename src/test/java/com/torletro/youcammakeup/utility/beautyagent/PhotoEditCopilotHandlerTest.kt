/*
 * Drives PhotoEditCopilotHandler through its Flutter method-call entry point and checks each reply
 * code and each saved file. A preview handed to renderToTexture is what updatePreviewPhoto later
 * saves, and the saved name always ends in .jpg, whatever extension was asked for. Calls with
 * missing or mistyped arguments are checked against their error codes.
 */
package com.torletro.youcammakeup.utility.beautyagent

import android.graphics.Bitmap
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PhotoEditCopilotHandlerTest {

    /** Records the one reply a call gives: "ok:<value>" or "error:<code>". */
    private class Reply : MethodChannel.Result {
        var value: String? = null
        override fun success(result: Any?) { value = "ok:$result" }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { value = "error:$errorCode" }
        override fun notImplemented() { value = "none" }
    }

    /**
     * Built for each test instance from a new FlutterEngine on the Robolectric application.
     */
    private val handler = PhotoEditCopilotHandler.getOrCreate(FlutterEngine(RuntimeEnvironment.getApplication()))

    /**
     * Reads value as soon as onMethodCall returns, so only replies given synchronously are seen; a
     * call that has not replied yet yields null.
     */
    private fun call(method: String, args: Any? = null) =
        Reply().also { handler.onMethodCall(MethodCall(method, args), it) }.value

    @Test
    fun renderedPreviewIsSavedAsJpegUnderTheGivenName() {
        call("newTexture")
        handler.renderToTexture(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        val dir = RuntimeEnvironment.getApplication().cacheDir

        // preview.png is requested, but the file written and the path returned with ok are
        // preview.jpg, so the extension is replaced and the JPEG file must not be empty.
        assertEquals("ok:${File(dir, "preview.jpg").absolutePath}", call("updatePreviewPhoto", mapOf("path" to File(dir, "preview.png").path)))
        assertTrue(File(dir, "preview.jpg").length() > 0)
    }

    @Test
    fun previewRenderedBeforeAnyTextureIsSavedBesideTheGivenName() {
        // No newTexture call comes first here, yet the rendered bitmap still serves
        // updatePreviewPhoto.
        handler.renderToTexture(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "app.data").apply { mkdirs() }

        // photo has no extension, so .jpg is appended in the same folder, even one whose own name
        // contains a dot.
        assertEquals("ok:${File(dir, "photo.jpg").absolutePath}", call("updatePreviewPhoto", mapOf("path" to File(dir, "photo").path)))
    }

    @Test
    fun badArgumentsAndAMissingPreviewAreErrors() {
        // With nothing rendered, a path alone and an empty map both give TEXTURE_ERROR, while a
        // textureId that is not a number and a convertAudioToAac call with only inputPath give
        // INVALID_ARGUMENTS.
        assertEquals("error:TEXTURE_ERROR", call("updatePreviewPhoto", mapOf("path" to "/tmp/x.png")))
        assertEquals("error:TEXTURE_ERROR", call("updatePreviewPhoto", emptyMap<String, Any>()))
        assertEquals("error:INVALID_ARGUMENTS", call("disposeTexture", mapOf("textureId" to "one")))
        assertEquals("error:INVALID_ARGUMENTS", call("convertAudioToAac", mapOf("inputPath" to "/a.m4a")))
    }
}
