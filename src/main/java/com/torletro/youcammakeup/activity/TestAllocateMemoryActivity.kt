/*
 * Debug screen with three buttons. Two of them call consumeMemory on CrashMaker.JAVA and on
 * CrashMaker.C. The third asks a GLSurfaceView, drawn by TextureUploadRenderer, to render a frame.
 */
package com.torletro.youcammakeup.activity

import android.opengl.GLSurfaceView
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.debug.CrashMaker

class TestAllocateMemoryActivity : AppCompatActivity() {

    companion object {
        private fun triggerJavaCrash(view: View) {
            CrashMaker.JAVA.consumeMemory()
        }

        @Suppress("UNUSED_PARAMETER")
        private fun triggerCCrash(view: View) {
            CrashMaker.C.consumeMemory()
        }

        /**
         * The View argument is ignored; only the surface is asked to redraw.
         */
        @Suppress("UNUSED_PARAMETER")
        fun requestSurfaceRender(v: GLSurfaceView, i: View) {
            v.requestRender()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_memory_allocate)

        val cameraGLSurfaceView = findViewById<GLSurfaceView>(R.id.cameraGLSurfaceView).apply {
            setRenderer(TextureUploadRenderer())
            // Frames are drawn only on request, so a button3 tap leads to one onDrawFrame, which
            // uploads a new texture.
            renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
        }

        findViewById<View>(R.id.button1).setOnClickListener { view -> triggerJavaCrash(view) }
        findViewById<View>(R.id.button2).setOnClickListener { view -> triggerCCrash(view) }
        // The view is captured from onCreate, so each tap targets the surface that was set up
        // above.
        findViewById<View>(R.id.button3).setOnClickListener { view -> requestSurfaceRender(cameraGLSurfaceView, view) }
    }
}
