/*
 * Blends a bitmap mask over the input image on the GPU. onInit uploads the bitmap as a texture and
 * compiles the shader pair. Each onDraw deletes and reloads the mask texture under the shared
 * lock, binds the mask to unit 0 and the image to unit 1, and draws a four-vertex triangle strip.
 * onDestroy deletes the program and the texture. A mask id of -1 means no texture is held.
 */
package app.makeup.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import androidx.annotation.NonNull;

import com.torletro.clgpuimage.BaseGpuFilter;
import com.torletro.clgpuimage.TextureLoader;
import validation.Preconditions2;

import java.nio.FloatBuffer;

public class MaskBlendFilter extends BaseGpuFilter {

    public final Bitmap bitmap;
    /**
     * The caller supplies this lock. Code that changes the bitmap must synchronize on the same
     * object so that an upload never reads it mid-change.
     */
    public final Object lock;

    public int program;
    public int positionAttrib;
    public int texCoordAttrib;
    public int imageTextureLoc;
    public int maskTextureLoc;
    /**
     * deleteTexture resets this to -1, and onDraw skips binding the mask while it is -1.
     */
    public int textureId = -1;

    public MaskBlendFilter(@NonNull Bitmap bitmap, @NonNull Object lock) {
        this.bitmap = Preconditions2.checkNotNull(bitmap);
        this.lock = Preconditions2.checkNotNull(lock);
    }

    private void updateTexture(){
        synchronized (lock) {
            // The current id is passed to the loader, and the id it returns replaces the stored
            // one.
            this.textureId = TextureLoader.loadTexture(bitmap, textureId, false);
        }
    }

    public final void deleteTexture(){
        int[] textures = new int[]{textureId};
        GLES20.glDeleteTextures(1, textures, 0);
        textureId = -1;
    }

    public final void createProgram() {
        // The vertex shader passes positions through unchanged and hands the xy of the texture
        // coordinate to the fragment stage.
        final String vertex_shader_str =
                "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}";
        // Mixes 30% of the mask into the image where the mask is white or mostly red
        final String frag_shader_str =
                "precision mediump float;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform sampler2D maskTexture;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "  vec4 maskColor = texture2D(maskTexture, textureCoordinate);\n" +
                        "  vec4 imageColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "  float red = maskColor.r * 0.3 + imageColor.r * 0.7;\n" +
                        "  float green = maskColor.g * 0.3 + imageColor.g * 0.7;\n" +
                        "  float blue = maskColor.b * 0.3 + imageColor.b * 0.7;\n" +
                        "  if ((maskColor.r == 1.0 && maskColor.g == 1.0 && maskColor.b == 1.0) || (maskColor.r > 0.7)) \n" +
                        "     gl_FragColor = vec4(red, green, blue, 1.0);\n" +
                        "  else \n" +
                        "     gl_FragColor = imageColor;\n" +
                        "}";

        // Worked example of the fragment rule: for mask (0.8, 0.2, 0.2) over image (0.5, 0.5,
        // 0.5), red is 0.8*0.3+0.5*0.7 = 0.59 and green and blue are 0.41. Since the mask's red is
        // above 0.7, the output is (0.59, 0.41, 0.41, 1.0). A mask of (0.6, 0.6, 0.6) leaves the
        // image unchanged.
        program = TextureLoader.loadProgram(vertex_shader_str, frag_shader_str);
        // These names must match the shader source exactly, because an unmatched or inactive name
        // yields location -1.
        imageTextureLoc = GLES20.glGetUniformLocation(program, "inputImageTexture");
        maskTextureLoc = GLES20.glGetUniformLocation(program, "maskTexture");
        positionAttrib = GLES20.glGetAttribLocation(program, "position");
        texCoordAttrib = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
    }

    public final void refreshTexture(){
        // The old texture is deleted before reloading, so each draw samples the bitmap's current
        // pixels.
        deleteTexture();
        updateTexture();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteProgram(program);
        deleteTexture();
    }

    @Override
    public void onDraw(int textureId, FloatBuffer gLVertexBuffer, FloatBuffer gLTextureBuffer) {
        runPendingOnDrawTasks();
        if (isInitialized()) {
            // The mask is re-uploaded on every frame, so a changed bitmap appears on the very next
            // draw.
            refreshTexture();
            GLES20.glUseProgram(program);

            gLVertexBuffer.position(0);
            // Each vertex has two tightly packed floats, and the buffer is rewound first so that
            // reading starts at its beginning.
            GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, gLVertexBuffer);
            GLES20.glEnableVertexAttribArray(positionAttrib);

            gLTextureBuffer.position(0);
            GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, gLTextureBuffer);
            GLES20.glEnableVertexAttribArray(texCoordAttrib);

            // The parameter textureId shadows the field here: this.textureId is the mask, while
            // the bare textureId is the input image.
            if (this.textureId != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
                GLES20.glUniform1i(maskTextureLoc, 0);
            }

            if (textureId != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                GLES20.glUniform1i(imageTextureLoc, 1);
            }

            // Four vertices are drawn, so both buffers need at least eight floats.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(positionAttrib);
            GLES20.glDisableVertexAttribArray(texCoordAttrib);
            // The unbind acts on whichever texture unit was made active last.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // The mask is uploaded before the program is compiled, and both must exist before onDraw's
        // drawing branch runs.
        this.updateTexture();
        this.createProgram();
    }
}
