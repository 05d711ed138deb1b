/*
 * Runs a GPU shoulder-warp pass. The constructor pairs a pass-through vertex shader with a
 * fragment shader loaded from assets. onInit looks up the uniform locations once the program
 * exists, and onDraw copies the current field values into those uniforms. Setters and public
 * fields hold the shoulder points, image size, intensities and an optional mask texture between
 * frames. onInit must run before onDraw, because onDraw writes through the locations cached there.
 */
package com.torletro.clgpuimage.fxlib;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.SizeF;

import com.torletro.clgpuimage.BaseGpuFilter;
import com.torletro.clgpuimage.TextureLoader;

public class ShoulderShaperFilter  extends BaseGpuFilter {
    public int intensityLeftLocation;
    public int intensityRightLocation;
    public int rightShoulderLocation;
    public int leftShoulderLocation;
    public int imgSizeLocation;
    public int maskTextureLocation;
    public int freezeLocation;
    public int rotateMLocation;
    public int rotateMInvLocation;

    public float intensityLeft;
    public float intensityRight;
    /**
     * Each shoulder point is an x,y pair that starts at 0.5,0.5. onDraw scales the difference
     * between the two points by imgSize, so the points are treated as fractions of the image.
     */
    public final float[] leftShoulder = new float[]{0.5f, 0.5f};
    public final float[] rightShoulder = new float[]{0.5f, 0.5f};
    /**
     * Stays 0,0 until setImgSize is called. Until then both scaled differences in onDraw are 0,
     * and Java's atan2(0,0) gives an angle of 0.
     */
    public final float[] imgSize = new float[]{0.0f, 0.0f};
    public boolean edgeEnabled;
    public boolean maskEnabled;
    /**
     * -1 means no mask, and onDraw then skips the binding and leaves the sampler uniform unset.
     */
    public int maskTexture = -1;
    public boolean freeze;

    public boolean drawEnabled;

    public ShoulderShaperFilter(final Context context) {
        super("attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                TextureLoader.loadAssetString(context, "GLSL/ShoulderShaperFragment.glsl"));
    }

    /**
     * Compares the signed values, so left -0.8 and right 0.2 return 0.2, not the stronger negative
     * value.
     */
    public float maxIntensity() {
        return Math.max(intensityLeft, intensityRight);
    }

    public void setImgSize(SizeF imgSize) {
        this.imgSize[0] = imgSize.getWidth();
        this.imgSize[1] = imgSize.getHeight();
    }
    
    public void setIntensity(float intensity) {
        this.intensityLeft = intensity;
        this.intensityRight = intensity;
    }
    
    public void setDrawEnabled(boolean enabled) {
        this.drawEnabled = enabled;
    }
    
    /**
     * No setter in this class clears the flag again. Passing -1 still turns freeze on, even though
     * onDraw then binds nothing.
     */
    public void setMaskTexture(int maskTexture) {
        // Enable freeze mode when set mask texture
        this.freeze = true;
        this.maskTexture = maskTexture;
    }
    
    public void setLeftShoulder(PointF point) {
        this.leftShoulder[0] = point.x;
        this.leftShoulder[1] = point.y;
    }
    
    public void setRightShoulder(PointF point) {
        this.rightShoulder[0] = point.x;
        this.rightShoulder[1] = point.y;
    }
    
    public void setMaskEnabled(boolean enabled) {
        this.maskEnabled = enabled;
    }
    
    public void setEdgeEnabled(boolean enabled) {
        this.edgeEnabled = enabled;
    }

    @Override
    public void onDraw() {
        if (maskTexture != -1) {
            // The mask goes on unit 3, and the sampler uniform gets the same index 3 so the shader
            // samples from that unit.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
            GLES20.glUniform1i(maskTextureLocation, 3);   
        }
        
        // Intensities are negated; non-negative ones are also halved
        GLES20.glUniform1f(intensityLeftLocation, intensityLeft < 0 ? (-intensityLeft) : (-0.5f * intensityLeft));
        // For example, 0.4 becomes -0.2 and -0.4 becomes 0.4, so the uniform always carries the
        // opposite sign of the field.
        GLES20.glUniform1f(intensityRightLocation, intensityRight < 0 ? (-intensityRight) : (-0.5f * intensityRight));
        GLES20.glUniform2f(rightShoulderLocation, rightShoulder[0], rightShoulder[1]);
        GLES20.glUniform2f(leftShoulderLocation, leftShoulder[0], leftShoulder[1]);
        GLES20.glUniform2f(imgSizeLocation, imgSize[0], imgSize[1]);
        GLES20.glUniform1f(freezeLocation, freeze ? 1.0f : 0.0f);
        // The differences are scaled by width and height so the angle is measured in pixels. With
        // left 0.5,0.6, right 0.5,0.4 and an image of 1000x800, dy is 160 and dx is 0, which gives
        // theta = pi/2.
        float theta = (float)Math.atan2((leftShoulder[1] - rightShoulder[1]) * imgSize[1], (leftShoulder[0] - rightShoulder[0]) * imgSize[0]);
        GLES20.glUniformMatrix2fv(rotateMLocation, 1, false, PoseEstimation2Utils.rotationMatrix2x2(theta), 0);
        // The second matrix is built from -theta, the reverse rotation, so the shader gets both
        // directions without inverting a matrix.
        GLES20.glUniformMatrix2fv(rotateMInvLocation, 1, false, PoseEstimation2Utils.rotationMatrix2x2(-theta), 0);
    }

    @Override
    public void onInit() {
        // The base setup runs first because the lookups below need getProgram to return the built
        // program.
        super.onInit();
        intensityLeftLocation = GLES20.glGetUniformLocation(getProgram(), "intensityLeft");
        intensityRightLocation = GLES20.glGetUniformLocation(getProgram(), "intensityRight");
        leftShoulderLocation = GLES20.glGetUniformLocation(getProgram(), "leftShoulder");
        rightShoulderLocation = GLES20.glGetUniformLocation(getProgram(), "rightShoulder");
        imgSizeLocation = GLES20.glGetUniformLocation(getProgram(), "imgSize");
        // The field name differs from the GLSL name inputImageTextureMask. If a uniform is absent,
        // the lookup returns -1, and the matching glUniform call in onDraw then has no effect.
        maskTextureLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTextureMask");
        freezeLocation = GLES20.glGetUniformLocation(getProgram(), "freeze");
        rotateMLocation = GLES20.glGetUniformLocation(getProgram(), "rotateM");
        rotateMInvLocation = GLES20.glGetUniformLocation(getProgram(), "rotateMInv");
    }
    
}
