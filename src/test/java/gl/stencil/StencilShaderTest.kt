/*
 * Checks that StencilShader returns its vertex and fragment shader sources, expecting the fragment
 * source to declare a cornerRadius uniform and the vertex source to name uMVPMatrix.
 */
package gl.stencil

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StencilShaderTest {
    @Test
    fun shaderSourcesAreReadFromTheRawResources() {
        val shader = StencilShader()
        assertTrue(shader.getFragmentShaderSource()!!.contains("uniform float cornerRadius"))
        assertTrue(shader.getVertexShaderSource()!!.contains("uMVPMatrix"))
    }
}
