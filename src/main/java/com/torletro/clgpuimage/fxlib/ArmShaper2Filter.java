/*
 * Feeds arm joint positions, per-joint visibility, per-segment condition flags, four intensities,
 * a range value, the image size, a freeze flag and an optional mask texture into a fragment shader
 * loaded from an asset. It then draws the input texture through that shader as a four-vertex
 * triangle strip. The base class builds the program from the two sources given to the constructor,
 * onInit looks up every uniform location, and onInitialized resends the cached values. Setters may
 * be called at any time and update both the cache and the uniform. Each onDraw binds the input on
 * texture unit 0 and, when one has been set, the mask on unit 3 before drawing.
 */
package com.torletro.clgpuimage.fxlib;

import android.content.Context;
import android.opengl.GLES20;
import android.util.SizeF;

import com.torletro.clgpuimage.BaseGpuFilter;
import com.torletro.clgpuimage.TextureLoader;

import java.nio.FloatBuffer;

/**
 * Keeps a Java-side copy of every uniform value. Each setter stores the value and pushes it at
 * once, and onInitialized resends all copies, so a value set before the program exists still
 * reaches the shader.
 */
public class ArmShaper2Filter extends com.torletro.clgpuimage.BaseGpuFilter {
    /**
     * These uniform locations, and the ones declared further down, hold the int default of 0 until
     * onInit looks them up by their shader names.
     */
    public int leftElbowLocation;
    public int leftForeArmConditionLocation;
    public int freezeLocation;
    public int warpRangeLocation;
    public int rightShoulderLocation;
    public int rightElbowLocation;
    public int rightWristLocation;
    public int leftShoulderLocation;
    public int leftWristLocation;
    public int rightShoulderVisibilityLocation;
    public int rightElbowVisibilityLocation;
    public int rightWristVisibilityLocation;
    public int leftShoulderVisibilityLocation;
    public int leftElbowVisibilityLocation;
    public int leftWristVisibilityLocation;
    /**
     * These cached uniform values default to 0.0, so onInitialized sends zero intensities,
     * visibilities, conditions and range for any value whose setter has not run yet.
     */
    public float intensityUpperLeft;
    public float intensityUpperRight;
    public float intensityForeLeft;
    public float intensityForeRight;
    public float warpRange;
    public float rightShoulderVisibility;
    public float rightElbowVisibility;
    public float rightWristVisibility;
    public float leftShoulderVisibility;
    public float leftElbowVisibility;
    public float leftWristVisibility;
    public float rightUpperArmCondition;
    public float rightForeArmCondition;
    public float leftUpperArmCondition;
    public float leftForeArmCondition;
    /**
     * isDraw and freeze both start at 0.0. No method here changes isDraw, and only
     * freezeWithTexture changes freeze, setting it to 1.0.
     */
    public float isDraw = 0.0f;
    public float freeze = 0.0f;
    public int intensityUpperLeftLocation;
    public int intensityUpperRightLocation;
    public int intensityForeLeftLocation;
    public int intensityForeRightLocation;
    public int isDrawLocation;
    public int imgSizeLocation;
    public int maskTextureLocation;
    public int rightUpperArmConditionLocation;
    public int rightForeArmConditionLocation;
    public int leftUpperArmConditionLocation;

    /**
     * These two-element [x, y] arrays are overwritten in place by the position setters and handed
     * to setFloatVec2; imageSize holds [width, height].
     */
    public float[] rightShoulderPosition = new float[2];
    public float[] rightElbowPosition = new float[2];
    public float[] rightWristPosition = new float[2];
    public float[] leftShoulderPosition = new float[2];
    public float[] leftElbowPosition = new float[2];
    public float[] leftWristPosition = new float[2];
    public float[] imageSize = new float[2];
    /**
     * A value of -1 marks that no mask has been set, and onDrawArraysPre then binds nothing on
     * unit 3.
     */
    public int maskTextureId = -1;

    /**
     * Returns the largest of the four intensities. For example, upper-left 0.2, upper-right 0.5,
     * fore-left 0.3 and fore-right 0.1 give 0.5, and after setIntensity(x) it returns x. A NaN in
     * any of them makes the result NaN, because Math.max propagates NaN.
     */
    public float getMaxIntensity() {
        return Math.max(Math.max(Math.max(this.intensityUpperLeft, this.intensityUpperRight), this.intensityForeLeft), this.intensityForeRight);
    }

    /**
     * Only records the id and selects unit 3. The texture is bound to that unit later, in
     * onDrawArraysPre during onDraw, so this must run on the GL thread with a live context.
     */
    public final void setMaskTexture(int maskTextureId) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        this.maskTextureId = maskTextureId;
    }

    /**
     * The vertex shader passes position through and keeps only the xy of the texture coordinate.
     * The fragment source is read from the asset GLSL/ArmShaper2Fragment.glsl, and its uniform
     * names must match those looked up in onInit.
     */
    public ArmShaper2Filter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}", TextureLoader.loadAssetString(context, "GLSL/ArmShaper2Fragment.glsl"));
    }

    /**
     * Copies the width and height out of the SizeF as floats, so the cache does not hold the
     * caller's object. A null argument throws NullPointerException before anything is stored.
     */
    public void setImageSize(SizeF imageSize) {
        this.imageSize[0] = imageSize.getWidth();
        this.imageSize[1] = imageSize.getHeight();
        setFloatVec2(this.imgSizeLocation, this.imageSize);
    }

    /**
     * Sets all four segment intensities to one value, so 0.8 makes each of the four uniforms 0.8.
     * A later per-segment setter overrides just its own segment, so call this first when mixing
     * the two.
     */
    public void setIntensity(float intensity) {
        this.intensityUpperLeft = intensity;
        this.intensityUpperRight = intensity;
        this.intensityForeLeft = intensity;
        this.intensityForeRight = intensity;
        setFloat(this.intensityUpperLeftLocation, this.intensityUpperLeft);
        setFloat(this.intensityUpperRightLocation, this.intensityUpperRight);
        setFloat(this.intensityForeLeftLocation, this.intensityForeLeft);
        setFloat(this.intensityForeRightLocation, this.intensityForeRight);
    }

    /**
     * Each per-segment intensity setter changes only its own cached value and uniform and leaves
     * the other three as they are.
     */
    public void setIntensityForeLeft(float intensityForeLeft) {
        this.intensityForeLeft = intensityForeLeft;
        setFloat(this.intensityForeLeftLocation, this.intensityForeLeft);
    }

    public void setIntensityForeRight(float intensityForeRight) {
        this.intensityForeRight = intensityForeRight;
        setFloat(this.intensityForeRightLocation, this.intensityForeRight);
    }

    public void setIntensityUpperLeft(float intensityUpperLeft) {
        this.intensityUpperLeft = intensityUpperLeft;
        setFloat(this.intensityUpperLeftLocation, this.intensityUpperLeft);
    }

    public void setIntensityUpperRight(float intensityUpperRight) {
        this.intensityUpperRight = intensityUpperRight;
        setFloat(this.intensityUpperRightLocation, this.intensityUpperRight);
    }

    /**
     * Position setters write into the existing array rather than replacing it, and onInitialized
     * resends the same vec2 from that array.
     */
    public void setLeftElbowPosition(float x, float y) {
        this.leftElbowPosition[0] = x;
        this.leftElbowPosition[1] = y;
        setFloatVec2(this.leftElbowLocation, this.leftElbowPosition);
    }

    /**
     * Visibility setters store one float per joint with no range check, so whatever value is given
     * goes to the shader unchanged.
     */
    public void setLeftElbowVisibility(float leftElbowVisibility) {
        this.leftElbowVisibility = leftElbowVisibility;
        setFloat(this.leftElbowVisibilityLocation, this.leftElbowVisibility);
    }

    /**
     * Condition setters feed uniforms whose shader names carry a VisibilityCondition suffix; this
     * one writes leftForeArmVisibilityCondition, as mapped in onInit.
     */
    public void setLeftForeArmCondition(float leftForeArmCondition) {
        this.leftForeArmCondition = leftForeArmCondition;
        setFloat(this.leftForeArmConditionLocation, this.leftForeArmCondition);
    }

    public void setLeftShoulderPosition(float x, float y) {
        this.leftShoulderPosition[0] = x;
        this.leftShoulderPosition[1] = y;
        setFloatVec2(this.leftShoulderLocation, this.leftShoulderPosition);
    }

    public void setLeftShoulderVisibility(float leftShoulderVisibility) {
        this.leftShoulderVisibility = leftShoulderVisibility;
        setFloat(this.leftShoulderVisibilityLocation, this.leftShoulderVisibility);
    }

    public void setLeftUpperArmCondition(float leftUpperArmCondition) {
        this.leftUpperArmCondition = leftUpperArmCondition;
        setFloat(this.leftUpperArmConditionLocation, this.leftUpperArmCondition);
    }

    public void setLeftWristPosition(float x, float y) {
        this.leftWristPosition[0] = x;
        this.leftWristPosition[1] = y;
        setFloatVec2(this.leftWristLocation, this.leftWristPosition);
    }

    public void setLeftWristVisibility(float leftWristVisibility) {
        this.leftWristVisibility = leftWristVisibility;
        setFloat(this.leftWristVisibilityLocation, this.leftWristVisibility);
    }

    /**
     * Marks freeze at once, while the mask id is applied later through the queued task. Until that
     * task runs, onDrawArraysPre keeps using the previous maskTextureId, or binds nothing if it is
     * still -1.
     */
    public void freezeWithTexture(int maskTextureId) {
        this.freeze = 1.0f;
        setFloat(this.freezeLocation, this.freeze);
        // the mask texture is attached on the GL thread
        runOnDraw(() -> setMaskTexture(maskTextureId));
    }

    /**
     * Right-side setters mirror the left-side ones: each stores its value in the cache and writes
     * the matching right* uniform.
     */
    public void setRightElbowPosition(float x, float y) {
        this.rightElbowPosition[0] = x;
        this.rightElbowPosition[1] = y;
        setFloatVec2(this.rightElbowLocation, this.rightElbowPosition);
    }

    public void setRightElbowVisibility(float rightElbowVisibility) {
        this.rightElbowVisibility = rightElbowVisibility;
        setFloat(this.rightElbowVisibilityLocation, this.rightElbowVisibility);
    }

    public void setRightForeArmCondition(float rightForeArmCondition) {
        this.rightForeArmCondition = rightForeArmCondition;
        setFloat(this.rightForeArmConditionLocation, this.rightForeArmCondition);
    }

    public void setRightShoulderPosition(float x, float y) {
        this.rightShoulderPosition[0] = x;
        this.rightShoulderPosition[1] = y;
        setFloatVec2(this.rightShoulderLocation, this.rightShoulderPosition);
    }

    public void setRightShoulderVisibility(float rightShoulderVisibility) {
        this.rightShoulderVisibility = rightShoulderVisibility;
        setFloat(this.rightShoulderVisibilityLocation, this.rightShoulderVisibility);
    }

    public void setRightUpperArmCondition(float rightUpperArmCondition) {
        this.rightUpperArmCondition = rightUpperArmCondition;
        setFloat(this.rightUpperArmConditionLocation, this.rightUpperArmCondition);
    }

    public void setRightWristPosition(float x, float y) {
        this.rightWristPosition[0] = x;
        this.rightWristPosition[1] = y;
        setFloatVec2(this.rightWristLocation, this.rightWristPosition);
    }

    public void setRightWristVisibility(float rightWristVisibility) {
        this.rightWristVisibility = rightWristVisibility;
        setFloat(this.rightWristVisibilityLocation, this.rightWristVisibility);
    }

    /**
     * warpRange is sent unchanged, since this class neither clamps nor scales it.
     */
    public void setWarpRange(float warpRange) {
        this.warpRange = warpRange;
        setFloat(this.warpRangeLocation, this.warpRange);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer verticesBuffer, FloatBuffer textureBuffer) {
        // The program is made current before the pending tasks run, so any uniform or texture
        // calls they make apply to this filter's program. The tasks run even when the filter is
        // not yet initialized.
        GLES20.glUseProgram(getProgram());
        runPendingOnDrawTasks();
        // Drawing is skipped until the filter reports itself initialized, so a frame that arrives
        // before setup draws nothing.
        if (isInitialized()) {
            // Rewinds the buffer so the attribute pointer starts at the first vertex, whatever
            // position earlier reads left it at.
            verticesBuffer.position(0);
            // Each vertex uses 2 floats with stride 0, meaning tightly packed.
            GLES20.glVertexAttribPointer(this.attribPosition, 2, GLES20.GL_FLOAT, false, 0, verticesBuffer);
            GLES20.glEnableVertexAttribArray(this.attribPosition);
            textureBuffer.position(0);
            // Texture coordinates also take 2 floats per vertex, so with the 4-vertex draw below
            // each buffer must hold at least 8 floats.
            GLES20.glVertexAttribPointer(this.attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
            GLES20.glEnableVertexAttribArray(this.attribTextureCoordinate);
            // The input image goes on unit 0 and its sampler is given index 0. This must come
            // before onDrawArraysPre, which switches the active unit to 3.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(this.uniformTexture, 0);
            onDrawArraysPre();
            // Four vertices drawn as a triangle strip form two triangles sharing an edge, which
            // make one quad.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(this.attribPosition);
            GLES20.glDisableVertexAttribArray(this.attribTextureCoordinate);
            // glBindTexture acts on the active unit, which at this point is unit 3 if
            // onDrawArraysPre bound a mask and unit 0 otherwise.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    // binds the mask texture to unit 3 when one has been set
    @Override
    public void onDrawArraysPre() {
        // The mask sits on unit 3, apart from the input on unit 0. The sampler uniform takes the
        // unit index 3, not the texture id.
        if (this.maskTextureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.maskTextureId);
            GLES20.glUniform1i(this.maskTextureLocation, 3);
        }
    }

    @Override
    public void onInit() {
        // The base setup runs first, so getProgram() returns the program that the lookups below
        // query.
        super.onInit();
        // glGetUniformLocation returns -1 for a name that the linked shader lacks or has optimized
        // out, and GL ignores uniform writes to -1, so a misspelled name here fails silently.
        this.intensityUpperLeftLocation = GLES20.glGetUniformLocation(getProgram(), "intensityUpperLeft");
        this.intensityUpperRightLocation = GLES20.glGetUniformLocation(getProgram(), "intensityUpperRight");
        this.intensityForeLeftLocation = GLES20.glGetUniformLocation(getProgram(), "intensityForeLeft");
        this.intensityForeRightLocation = GLES20.glGetUniformLocation(getProgram(), "intensityForeRight");
        this.isDrawLocation = GLES20.glGetUniformLocation(getProgram(), "isDraw");
        this.rightShoulderLocation = GLES20.glGetUniformLocation(getProgram(), "rightShoulder");
        this.leftShoulderLocation = GLES20.glGetUniformLocation(getProgram(), "leftShoulder");
        this.rightElbowLocation = GLES20.glGetUniformLocation(getProgram(), "rightElbow");
        this.leftElbowLocation = GLES20.glGetUniformLocation(getProgram(), "leftElbow");
        this.rightWristLocation = GLES20.glGetUniformLocation(getProgram(), "rightWrist");
        this.leftWristLocation = GLES20.glGetUniformLocation(getProgram(), "leftWrist");
        this.imgSizeLocation = GLES20.glGetUniformLocation(getProgram(), "imgSize");
        // The mask sampler is looked up under the name inputImageTextureMask, and onDrawArraysPre
        // points it at unit 3.
        this.maskTextureLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTextureMask");
        this.warpRangeLocation = GLES20.glGetUniformLocation(getProgram(), "warpRange");
        this.rightShoulderVisibilityLocation = GLES20.glGetUniformLocation(getProgram(), "rightShoulderVisibility");
        this.leftShoulderVisibilityLocation = GLES20.glGetUniformLocation(getProgram(), "leftShoulderVisibility");
        this.rightElbowVisibilityLocation = GLES20.glGetUniformLocation(getProgram(), "rightElbowVisibility");
        this.leftElbowVisibilityLocation = GLES20.glGetUniformLocation(getProgram(), "leftElbowVisibility");
        this.rightWristVisibilityLocation = GLES20.glGetUniformLocation(getProgram(), "rightWristVisibility");
        this.leftWristVisibilityLocation = GLES20.glGetUniformLocation(getProgram(), "leftWristVisibility");
        // The Java fields named *ArmCondition map to shader uniforms named
        // *ArmVisibilityCondition, so keep both spellings in step when renaming either side.
        this.rightUpperArmConditionLocation = GLES20.glGetUniformLocation(getProgram(), "rightUpperArmVisibilityCondition");
        this.rightForeArmConditionLocation = GLES20.glGetUniformLocation(getProgram(), "rightForeArmVisibilityCondition");
        this.leftUpperArmConditionLocation = GLES20.glGetUniformLocation(getProgram(), "leftUpperArmVisibilityCondition");
        this.leftForeArmConditionLocation = GLES20.glGetUniformLocation(getProgram(), "leftForeArmVisibilityCondition");
        this.freezeLocation = GLES20.glGetUniformLocation(getProgram(), "freeze");
    }

    @Override
    public void onInitialized() {
        // Resends every cached value, including isDraw, which no setter in this class pushes. A
        // new uniform must be added here and in onInit, or its value is lost when the
        // program is rebuilt.
        super.onInitialized();
        setFloat(this.intensityUpperLeftLocation, this.intensityUpperLeft);
        setFloat(this.intensityUpperRightLocation, this.intensityUpperRight);
        setFloat(this.intensityForeLeftLocation, this.intensityForeLeft);
        setFloat(this.intensityForeRightLocation, this.intensityForeRight);
        setFloat(this.isDrawLocation, this.isDraw);
        // Positions and the image size go out as vec2 values from the cached arrays, so zeros are
        // sent for any joint or size that was never set.
        setFloatVec2(this.rightShoulderLocation, this.rightShoulderPosition);
        setFloatVec2(this.leftShoulderLocation, this.leftShoulderPosition);
        setFloatVec2(this.rightElbowLocation, this.rightElbowPosition);
        setFloatVec2(this.leftElbowLocation, this.leftElbowPosition);
        setFloatVec2(this.rightWristLocation, this.rightWristPosition);
        setFloatVec2(this.leftWristLocation, this.leftWristPosition);
        setFloatVec2(this.imgSizeLocation, this.imageSize);
        setFloat(this.warpRangeLocation, this.warpRange);
        setFloat(this.rightShoulderVisibilityLocation, this.rightShoulderVisibility);
        setFloat(this.leftShoulderVisibilityLocation, this.leftShoulderVisibility);
        setFloat(this.rightElbowVisibilityLocation, this.rightElbowVisibility);
        setFloat(this.leftElbowVisibilityLocation, this.leftElbowVisibility);
        setFloat(this.rightWristVisibilityLocation, this.rightWristVisibility);
        setFloat(this.leftWristVisibilityLocation, this.leftWristVisibility);
        setFloat(this.rightUpperArmConditionLocation, this.rightUpperArmCondition);
        setFloat(this.rightForeArmConditionLocation, this.rightForeArmCondition);
        setFloat(this.leftUpperArmConditionLocation, this.leftUpperArmCondition);
        setFloat(this.leftForeArmConditionLocation, this.leftForeArmCondition);
        // freeze is resent as well, so a rebuilt program keeps a frozen state of 1.0. The mask
        // needs no resend here because onDrawArraysPre rebinds it on every draw.
        setFloat(this.freezeLocation, this.freeze);
    }
}
