/*
 * Wraps one GLES20 shader program that draws a texture onto a four-vertex quad. init compiles and
 * links the sources, looks up the attribute and sampler locations, then marks the filter ready.
 * onDraw selects the program, runs the uniform updates queued by the set* methods, feeds the
 * quad's positions and texture coordinates, binds the texture to unit 0 and draws. The uniform
 * setters only queue work that the GL thread runs at the next draw, while init, onDraw and destroy
 * issue GL calls and need a current context.
 */
package com.torletro.clgpuimage;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayDeque;
import java.util.Queue;

/**
 * A GL filter: one shader program that draws the input texture onto a quad. Subclasses give their
 * own shaders, look up their uniforms in onInit and set them through setFloat and its kin, which
 * queue the call until the next draw on the GL thread.
 */
public class BaseGpuFilter {
    public static final String NO_FILTER_VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    /**
     * Shared between callers of runOnDraw and the GL thread, so every access locks on the queue
     * itself.
     */
    private final Queue<Runnable> runOnDraw = new ArrayDeque<>();
    private String vertexShader;
    private String fragmentShader;
    private int program;
    private boolean initialized;
    public int attribPosition;
    public int attribTextureCoordinate;
    public int uniformTexture;
    public int outputWidth;
    public int outputHeight;
    // How the renderer fits the input into the output, and the input image's size (0 until set).
    public GPUImage.ScaleType scaleType;
    public int imageWidth;
    public int imageHeight;

    public BaseGpuFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public BaseGpuFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * Replaces the shader sources; takes effect at the next init.
     */
    public void setShaders(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public final void init() {
        onInit();
        // Set between the two hooks: onInit has already built the program, and isInitialized
        // answers true inside onInitialized.
        initialized = true;
        onInitialized();
    }

    public void onInit() {
        // Subclasses that override onInit call this first, since their uniform lookups need the
        // linked program. A name the shaders lack yields location -1.
        program = TextureLoader.loadProgram(vertexShader, fragmentShader);
        attribPosition = GLES20.glGetAttribLocation(program, "position");
        attribTextureCoordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        uniformTexture = GLES20.glGetUniformLocation(program, "inputImageTexture");
    }

    public void onInitialized() {
    }

    public final void destroy() {
        // Cleared first, so a later onDraw still drains queued tasks but returns before drawing.
        initialized = false;
        GLES20.glDeleteProgram(program);
        onDestroy();
    }

    public void onDestroy() {
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /**
     * Draws the texture over the quad that cubeBuffer gives, sampled at textureBuffer's corners.
     */
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(program);
        // Queued uniform calls run after glUseProgram because glUniform acts on the current
        // program, so they land on this filter's program.
        runPendingOnDrawTasks();
        if (!initialized) {
            return;
        }
        // glVertexAttribPointer reads from the buffer's current position, so the buffer is rewound
        // first. Each vertex is two tightly packed floats.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(attribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(attribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(attribTextureCoordinate);
        // With NO_TEXTURE nothing is bound, and the sampler uniform keeps its previous value.
        if (textureId != TextureLoader.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(uniformTexture, 0);
        }
        onDraw();
        // The arrays are disabled and the texture unbound so the next program drawn does not
        // inherit this filter's state.
        GLES20.glDisableVertexAttribArray(attribPosition);
        GLES20.glDisableVertexAttribArray(attribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Issues the draw of the quad; subclasses bind their extra textures before calling it.
     */
    public void onDraw() {
        onDrawArraysPre();
        // Four vertices as a triangle strip make the two triangles of the quad, so both buffers
        // must hold at least eight floats.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void onDrawArraysPre() {
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public int getProgram() {
        return program;
    }

    public void runPendingOnDrawTasks() {
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                // Runs tasks oldest first while holding the lock. A task queued during the drain
                // also runs before this returns.
                runOnDraw.poll().run();
            }
        }
    }

    public void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.add(runnable);
        }
    }

    public void setInteger(final int location, final int value) {
        runOnDraw(() -> GLES20.glUniform1i(location, value));
    }

    public void setFloat(final int location, final float value) {
        runOnDraw(() -> GLES20.glUniform1f(location, value));
    }

    public void setFloatVec2(final int location, final float[] values) {
        // The lambda keeps the array itself, so its contents at the next draw are what get
        // uploaded. Count 1 reads its first two floats.
        runOnDraw(() -> GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(values)));
    }

    public void setFloatVec3(final int location, final float[] values) {
        runOnDraw(() -> GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(values)));
    }

    public void setFloatVec4(final int location, final float[] values) {
        runOnDraw(() -> GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(values)));
    }

    public void setFloatArray(final int location, final float[] values) {
        // The count is the array's length, so five floats fill a five-element float uniform array.
        runOnDraw(() -> GLES20.glUniform1fv(location, values.length, FloatBuffer.wrap(values)));
    }
}
