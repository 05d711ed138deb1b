/*
 * Smooths the luma inside a lip box of interest over three GPU passes and blends the result back
 * through a mouth mask. onInit compiles the three programs, caches their attribute and uniform
 * locations, and creates the mask texture. onOutputSizeChanged sizes the two offscreen targets,
 * and setParameters copies in the lip box, rotation, mask pixels, kernel size and strength that
 * every pass reads. onDraw then runs pass1 into pass1Targets, and pass2 reads that result into
 * pass2Targets. Last, pass3 reads pass2Targets and draws into whatever framebuffer the caller has
 * bound. The order onInit, onOutputSizeChanged, then onDraw is needed, because the passes use the
 * programs, targets and texture those calls create.
 */
package com.torletro.clgpuimage;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Lip wrinkle smoothing in three passes: a morphological max/min of the luma,
 * a chroma-averaging pass on top of it, and a final blur blended through the mouth mask.
 */
public class LipPlumperFilter extends BaseGpuFilter {
    /**
     * Corner texture coordinates for a four-vertex triangle strip, stored as (s,t) pairs in vertex
     * order (0,0),(1,0),(0,1),(1,1). rotatedTexCoords reorders these pairs and never changes their
     * values.
     */
    public static final float[] defaultTexCoords = new float[]{0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F};
    /**
     * Supplies the kernel size and the wrinkle strength read by all three passes. setParameters
     * fills it each frame.
     */
    public CLMakeupLiveFaceReshapeFilter.LiveFaceReshapeMetadata reshapeMetadata = new CLMakeupLiveFaceReshapeFilter.LiveFaceReshapeMetadata();
    /**
     * Supplies the lip box (roi x, y, width, height), the background frame size, the rotation and
     * the mouth mask pixels that place the effect. setParameters fills it.
     */
    public CLMakeupLiveLipStickFilter.LipstickData lipstickData = new CLMakeupLiveLipStickFilter.LipstickData();
    /**
     * Offset that rotatedTexCoords adds to its angle comparisons. With the default 90, the angles
     * it matches are 0, 270 and 180.
     */
    public int rotation = 90;
    /**
     * onInit fills the program handles and locations for each pass, and they stay in use until
     * onDestroy deletes the programs.
     */
    public int pass1Program;
    public int pass1PositionLoc;
    public int pass1TexcoordLoc;
    public int pass1ViewTexcoordLoc;
    public int pass1ImageLoc;
    public int pass1FrameWidthLoc;
    public int pass1FrameHeightLoc;
    public int pass1CenterXLoc;
    public int pass1CenterYLoc;
    public int pass1LipWidthLoc;
    public int pass1LipHeightLoc;
    public int pass1RotationLoc;
    public int pass1HalfKernelLoc;
    /**
     * Offscreen target that pass1 draws into. Its texture 0 holds the largest gray in red and the
     * smallest gray in green for each pixel, and pass2 samples it.
     */
    public CLMakeupLive3DFilter.RenderTargets pass1Targets = new CLMakeupLive3DFilter.RenderTargets();
    public int pass2Program;
    public int pass2PositionLoc;
    public int pass2TexcoordLoc;
    public int pass2ViewTexcoordLoc;
    public int pass2ImageLoc;
    public int pass2MorphTexLoc;
    public int pass2FrameWidthLoc;
    public int pass2FrameHeightLoc;
    public int pass2CenterXLoc;
    public int pass2CenterYLoc;
    public int pass2LipWidthLoc;
    public int pass2LipHeightLoc;
    public int pass2RotationLoc;
    public int pass2HalfKernelLoc;
    /**
     * Offscreen target for pass2's recoloured image. pass3 blurs this texture.
     */
    public CLMakeupLive3DFilter.RenderTargets pass2Targets = new CLMakeupLive3DFilter.RenderTargets();
    public int pass3Program;
    public int pass3PositionLoc;
    public int pass3TexcoordLoc;
    public int pass3ViewTexcoordLoc;
    public int pass3ImageLoc;
    public int pass3MorphTexLoc;
    public int pass3FrameWidthLoc;
    public int pass3FrameHeightLoc;
    public int pass3CenterXLoc;
    public int pass3CenterYLoc;
    public int pass3LipWidthLoc;
    public int pass3LipHeightLoc;
    public int pass3RotationLoc;
    public int pass3HalfKernelLoc;
    public int pass3WrinklessLoc;
    public int pass3LipMaskLoc;
    /**
     * -1 marks that no texture exists. onInit replaces it, and onDestroy sets it back after
     * deleting the texture.
     */
    public int mouthMaskTexture = -1;

    public LipPlumperFilter() {
    }

    // Reorders the default quad texture coordinates for the given angle relative to the camera rotation.
    public final float[] rotatedTexCoords(int angle) {
        float[] coords;
        // With rotation 90 this branch matches angle 0 and returns vertices 2,0,3,1, that is
        // (0,1),(0,0),(1,1),(1,0). Angle 270 takes the next branch and gives 3,2,1,0, and angle
        // 180 gives 1,3,0,2.
        if (angle == (360 + this.rotation - 90) % 360) {
            coords = new float[]{defaultTexCoords[4], defaultTexCoords[5], defaultTexCoords[0], defaultTexCoords[1], defaultTexCoords[6], defaultTexCoords[7], defaultTexCoords[2], defaultTexCoords[3]};
        } else if (angle == (this.rotation + 180) % 360) {
            coords = new float[]{defaultTexCoords[6], defaultTexCoords[7], defaultTexCoords[4], defaultTexCoords[5], defaultTexCoords[2], defaultTexCoords[3], defaultTexCoords[0], defaultTexCoords[1]};
        } else if (angle == (this.rotation + 90) % 360) {
            coords = new float[]{defaultTexCoords[2], defaultTexCoords[3], defaultTexCoords[6], defaultTexCoords[7], defaultTexCoords[0], defaultTexCoords[1], defaultTexCoords[4], defaultTexCoords[5]};
        } else {
            // Any other angle keeps the default order. This includes an angle equal to the
            // rotation field itself and any value outside 0..359.
            coords = new float[]{defaultTexCoords[0], defaultTexCoords[1], defaultTexCoords[2], defaultTexCoords[3], defaultTexCoords[4], defaultTexCoords[5], defaultTexCoords[6], defaultTexCoords[7]};
        }

        // Each call returns a new array, so a caller can put it into a buffer without touching
        // defaultTexCoords.
        return coords;
    }

    /**
     * First pass. Inside the lip box, each pixel samples 2*half+1 input texels along one axis and
     * writes the largest and smallest luma into red and green of pass1Targets. Pixels outside the
     * box become opaque white.
     */
    public final void renderPass1(int textureId, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
        // Saves the framebuffer bound on entry so it can be bound again at the end. That leaves
        // the caller's target in place for pass3 to draw into.
        IntBuffer previousFramebuffer = IntBuffer.allocate(1024);
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousFramebuffer);
        GLES20.glUseProgram(this.pass1Program);
        // The viewport uses the filter's output size. It fills the target only because
        // onOutputSizeChanged created the target at that same size.
        GLES20.glViewport(0, 0, this.outputWidth, this.outputHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.pass1Targets.frameBuffers[0]);
        // Clears to opaque black first. The full-screen strip then overwrites every pixel of the
        // target.
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // The caller's position and texcoord buffers are read as 2 floats per vertex, over 4
        // vertices.
        GLES20.glVertexAttribPointer(this.pass1PositionLoc, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(this.pass1PositionLoc);
        GLES20.glVertexAttribPointer(this.pass1TexcoordLoc, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(this.pass1TexcoordLoc);
        float viewTexCoords[];
        // The view coordinates follow the lip data's rotation, so the vertex shader compares them
        // with the lip centre below in the same orientation.
        viewTexCoords = this.rotatedTexCoords(this.lipstickData.m_rotation);
        FloatBuffer viewTexCoordBuffer;
        (viewTexCoordBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()).clear();
        viewTexCoordBuffer.put(viewTexCoords);
        viewTexCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(this.pass1ViewTexcoordLoc, 2, GLES20.GL_FLOAT, false, 0, viewTexCoordBuffer);
        GLES20.glEnableVertexAttribArray(this.pass1ViewTexcoordLoc);
        // The vertex shader maps the box to 0..1 as (view - center) * frame / lip + 0.5, so these
        // sizes are in pixels. A zero width or height makes the shader divide by zero.
        GLES20.glUniform1f(this.pass1LipWidthLoc, this.lipstickData.m_roi_width);
        GLES20.glUniform1f(this.pass1LipHeightLoc, this.lipstickData.m_roi_height);
        float centerX;
        float centerY;
        int rotation;
        // At 0 or 180 degrees the frame keeps its width and height. At other angles the two are
        // swapped, so the centre is normalised against the rotated frame.
        if ((rotation = this.lipstickData.m_rotation) == 0 || rotation == 180) {
            GLES20.glUniform1f(this.pass1FrameWidthLoc, (float) this.lipstickData.m_background_image_width);
            GLES20.glUniform1f(this.pass1FrameHeightLoc, (float) this.lipstickData.m_background_image_height);
            // Normalised box centre. With roi_x 100, roi_width 200 and a 720-wide frame, (100 +
            // 200*0.5) / 720 ≈ 0.278.
            centerX = ((float) this.lipstickData.m_roi_x + (float) this.lipstickData.m_roi_width * 0.5F) / (float) this.lipstickData.m_background_image_width;
            centerY = ((float) this.lipstickData.m_roi_y + (float) this.lipstickData.m_roi_height * 0.5F) / (float) this.lipstickData.m_background_image_height;
            GLES20.glUniform1f(this.pass1CenterXLoc, centerX);
            GLES20.glUniform1f(this.pass1CenterYLoc, centerY);
        } else {
            // At 90 degrees, a 1280x720 background sets frame_width to 720 and frame_height to
            // 1280, and the centre is divided by those swapped sizes.
            GLES20.glUniform1f(this.pass1FrameWidthLoc, (float) this.lipstickData.m_background_image_height);
            GLES20.glUniform1f(this.pass1FrameHeightLoc, (float) this.lipstickData.m_background_image_width);
            centerX = ((float) this.lipstickData.m_roi_x + (float) this.lipstickData.m_roi_width * 0.5F) / (float) this.lipstickData.m_background_image_height;
            centerY = ((float) this.lipstickData.m_roi_y + (float) this.lipstickData.m_roi_height * 0.5F) / (float) this.lipstickData.m_background_image_width;
            GLES20.glUniform1f(this.pass1CenterXLoc, centerX);
            GLES20.glUniform1f(this.pass1CenterYLoc, centerY);
        }

        // The fragment shader steps along t at 0 or 180 degrees and along s otherwise. Each step
        // is 1/frame_width.
        GLES20.glUniform1i(this.pass1RotationLoc, this.lipstickData.m_rotation);
        // Reuses the local rotation variable for the half kernel. Integer division means size 15
        // gives 7, a loop of 15 taps, while size 0 or 1 gives a single tap.
        rotation = this.reshapeMetadata.retouch_lip_plumper_kernel_size / 2;
        GLES20.glUniform1i(this.pass1HalfKernelLoc, rotation);
        // The input goes on unit 0, which matches the sampler value set just after.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(this.pass1ImageLoc, 0);
        // Four vertices drawn as a triangle strip cover the whole quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Binds the saved framebuffer again, so the next pass and the caller find their own target
        // bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFramebuffer.get(0));
    }

    /**
     * Second pass, along the same axis as pass1. It takes the max of pass1's min channel (an
     * opening) and the min of pass1's max channel (a closing), and averages source Cb and Cr over
     * the same taps. It then picks a new luma and writes the RGB result to pass2Targets. It needs
     * pass1Targets rendered this frame.
     */
    public final void renderPass2(int textureId, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
        // Saves the bound framebuffer here and binds it again at the end, as renderPass1 does.
        IntBuffer previousFramebuffer = IntBuffer.allocate(1024);
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousFramebuffer);
        GLES20.glUseProgram(this.pass2Program);
        GLES20.glViewport(0, 0, this.outputWidth, this.outputHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.pass2Targets.frameBuffers[0]);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glVertexAttribPointer(this.pass2PositionLoc, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(this.pass2PositionLoc);
        GLES20.glVertexAttribPointer(this.pass2TexcoordLoc, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(this.pass2TexcoordLoc);
        float viewTexCoords[];
        // Uses the same view coordinates and box uniforms as pass1, so both passes select the same
        // lip pixels.
        viewTexCoords = this.rotatedTexCoords(this.lipstickData.m_rotation);
        FloatBuffer viewTexCoordBuffer;
        (viewTexCoordBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()).clear();
        viewTexCoordBuffer.put(viewTexCoords);
        viewTexCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(this.pass2ViewTexcoordLoc, 2, GLES20.GL_FLOAT, false, 0, viewTexCoordBuffer);
        GLES20.glEnableVertexAttribArray(this.pass2ViewTexcoordLoc);
        GLES20.glUniform1f(this.pass2LipWidthLoc, this.lipstickData.m_roi_width);
        GLES20.glUniform1f(this.pass2LipHeightLoc, this.lipstickData.m_roi_height);
        float centerX;
        float centerY;
        int rotation;
        if ((rotation = this.lipstickData.m_rotation) == 0 || rotation == 180) {
            GLES20.glUniform1f(this.pass2FrameWidthLoc, (float) this.lipstickData.m_background_image_width);
            GLES20.glUniform1f(this.pass2FrameHeightLoc, (float) this.lipstickData.m_background_image_height);
            centerX = ((float) this.lipstickData.m_roi_x + (float) this.lipstickData.m_roi_width * 0.5F) / (float) this.lipstickData.m_background_image_width;
            centerY = ((float) this.lipstickData.m_roi_y + (float) this.lipstickData.m_roi_height * 0.5F) / (float) this.lipstickData.m_background_image_height;
            GLES20.glUniform1f(this.pass2CenterXLoc, centerX);
            GLES20.glUniform1f(this.pass2CenterYLoc, centerY);
        } else {
            GLES20.glUniform1f(this.pass2FrameWidthLoc, (float) this.lipstickData.m_background_image_height);
            GLES20.glUniform1f(this.pass2FrameHeightLoc, (float) this.lipstickData.m_background_image_width);
            centerX = ((float) this.lipstickData.m_roi_x + (float) this.lipstickData.m_roi_width * 0.5F) / (float) this.lipstickData.m_background_image_height;
            centerY = ((float) this.lipstickData.m_roi_y + (float) this.lipstickData.m_roi_height * 0.5F) / (float) this.lipstickData.m_background_image_width;
            GLES20.glUniform1f(this.pass2CenterXLoc, centerX);
            GLES20.glUniform1f(this.pass2CenterYLoc, centerY);
        }

        GLES20.glUniform1i(this.pass2RotationLoc, this.lipstickData.m_rotation);
        // Same half kernel as pass1, so the two windows together reach 4*half+1 texels. With half
        // 7 that span is 29.
        rotation = this.reshapeMetadata.retouch_lip_plumper_kernel_size / 2;
        GLES20.glUniform1i(this.pass2HalfKernelLoc, rotation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(this.pass2ImageLoc, 0);
        // pass1's max/min texture goes on unit 1. The source stays on unit 0 for the chroma
        // average and the luma comparison.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.pass1Targets.textures[0]);
        GLES20.glUniform1i(this.pass2MorphTexLoc, 1);
        // The shader rounds lumas to the nearest of 0..255 before comparing. If close is above the
        // source and open below it, the result is the midpoint of the two. If only close is above,
        // the source moves 75% toward close; if only open is below, it moves halfway toward open;
        // otherwise the midpoint is used.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFramebuffer.get(0));
    }

    /**
     * Final pass. It blurs pass2's result along the other axis and keeps the source where the blur
     * changes luma by less than 0.02. It then mixes source and blur by mask red × wrinkless ×
     * 0.01. It binds no framebuffer, so it draws into the caller's target.
     */
    public final void renderPass3(int textureId, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
        GLES20.glUseProgram(this.pass3Program);
        GLES20.glViewport(0, 0, this.outputWidth, this.outputHeight);
        // This clear acts on the caller's target. The strip then overwrites all of it, and pixels
        // outside the lip box are copied from the source.
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glVertexAttribPointer(this.pass3PositionLoc, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(this.pass3PositionLoc);
        GLES20.glVertexAttribPointer(this.pass3TexcoordLoc, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(this.pass3TexcoordLoc);
        float viewTexCoords[];
        viewTexCoords = this.rotatedTexCoords(this.lipstickData.m_rotation);
        (texCoordBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()).clear();
        texCoordBuffer.put(viewTexCoords);
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(this.pass3ViewTexcoordLoc, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(this.pass3ViewTexcoordLoc);
        GLES20.glUniform1f(this.pass3LipWidthLoc, this.lipstickData.m_roi_width);
        GLES20.glUniform1f(this.pass3LipHeightLoc, this.lipstickData.m_roi_height);
        float centerX;
        float centerY;
        int lipRotation;
        // Centre and frame size follow the same rotation rule as the earlier passes, so the box
        // lines up with their output.
        if ((lipRotation = this.lipstickData.m_rotation) == 0 || lipRotation == 180) {
            GLES20.glUniform1f(this.pass3FrameWidthLoc, (float) this.lipstickData.m_background_image_width);
            GLES20.glUniform1f(this.pass3FrameHeightLoc, (float) this.lipstickData.m_background_image_height);
            centerX = ((float) this.lipstickData.m_roi_x + (float) this.lipstickData.m_roi_width * 0.5F) / (float) this.lipstickData.m_background_image_width;
            centerY = ((float) this.lipstickData.m_roi_y + (float) this.lipstickData.m_roi_height * 0.5F) / (float) this.lipstickData.m_background_image_height;
            GLES20.glUniform1f(this.pass3CenterXLoc, centerX);
            GLES20.glUniform1f(this.pass3CenterYLoc, centerY);
        } else {
            GLES20.glUniform1f(this.pass3FrameWidthLoc, (float) this.lipstickData.m_background_image_height);
            GLES20.glUniform1f(this.pass3FrameHeightLoc, (float) this.lipstickData.m_background_image_width);
            centerX = ((float) this.lipstickData.m_roi_x + (float) this.lipstickData.m_roi_width * 0.5F) / (float) this.lipstickData.m_background_image_height;
            centerY = ((float) this.lipstickData.m_roi_y + (float) this.lipstickData.m_roi_height * 0.5F) / (float) this.lipstickData.m_background_image_width;
            GLES20.glUniform1f(this.pass3CenterXLoc, centerX);
            GLES20.glUniform1f(this.pass3CenterYLoc, centerY);
        }

        int kernelSize = this.reshapeMetadata.retouch_lip_plumper_kernel_size;
        // The blur kernel is 40% of the morphology kernel, forced to an odd size.
        lipRotation = (Math.round((float) kernelSize * 0.4F) / 2 * 2 + 1) / 2;
        // Size 15: round(6.0)=6, 6/2*2=6, +1=7, 7/2=3, so 7 blur taps. Size 10 gives 4, then 5,
        // then 2, so 5 taps. Size 0 gives 0, then 1, then 0, so a single tap.
        GLES20.glUniform1i(this.pass3HalfKernelLoc, lipRotation);
        // The shader blurs along s at 0 or 180 degrees and along t otherwise, across the axis
        // pass1 and pass2 used. Each step is 1/frame_height.
        GLES20.glUniform1i(this.pass3RotationLoc, this.lipstickData.m_rotation);
        // The shader scales this by 0.01. With mask red 1.0, a value of 100 replaces the source
        // with the blur, 50 gives an even mix, and 0 leaves the source.
        GLES20.glUniform1f(this.pass3WrinklessLoc, this.reshapeMetadata.retouch_lip_plumper_wrinkless);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(this.pass3ImageLoc, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.pass2Targets.textures[0]);
        GLES20.glUniform1i(this.pass3MorphTexLoc, 1);
        // Unit 2 must be active with the mask texture bound before glTexImage2D, because the
        // upload goes to the texture bound on the active unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.mouthMaskTexture);
        // When no mask pixels are supplied, the texture keeps its last upload.
        if (this.lipstickData.m_mouth_mask_data != null) {
            // Allocates 4 bytes per mask pixel to match the RGBA/UNSIGNED_BYTE upload. A 64x32
            // mask needs 8192 bytes. The data is copied into a new heap buffer each frame.
            ByteBuffer maskBuffer = ByteBuffer.allocate(this.lipstickData.m_mask_width * this.lipstickData.m_mask_height * 4);
            maskBuffer.clear();
            maskBuffer.put(this.lipstickData.m_mouth_mask_data);
            maskBuffer.position(0);
            // The image is specified again every frame, so the mask size may change between
            // frames. The shader samples it with lipstick_texcoord, which stretches the mask over
            // exactly the lip box.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.lipstickData.m_mask_width, this.lipstickData.m_mask_height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, maskBuffer);
        }

        // The sampler reads unit 2. The shader uses only the red channel as the blend weight.
        GLES20.glUniform1i(this.pass3LipMaskLoc, 2);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Changes only how rotatedTexCoords picks its order. The centre, frame size and sampling axis
     * use lipstickData's rotation instead.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * Copies into the instances created by the field initialisers and does not keep the caller's
     * objects as fields. New values take effect on the next onDraw.
     */
    public void setParameters(CLMakeupLiveFaceReshapeFilter.LiveFaceReshapeMetadata metadata, CLMakeupLiveLipStickFilter.LipstickData data) {
        this.reshapeMetadata.Copy(metadata);
        this.lipstickData.Copy(data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the offscreen targets alongside deleting the programs. pass3 has no target of
        // its own, so it has only a program to delete.
        this.pass1Targets.release();
        GLES20.glDeleteProgram(this.pass1Program);
        this.pass2Targets.release();
        GLES20.glDeleteProgram(this.pass2Program);
        GLES20.glDeleteProgram(this.pass3Program);
        // The -1 check skips deletion when no texture is held, and the field is reset below, so a
        // second onDestroy does not delete it again.
        if (this.mouthMaskTexture != -1) {
            int[] textureIds;
            (textureIds = new int[1])[0] = this.mouthMaskTexture;
            GLES20.glDeleteTextures(1, textureIds, 0);
            this.mouthMaskTexture = -1;
        }

    }

    @Override
    public void onDraw(int textureId, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
        // Order matters: pass2 samples pass1Targets and pass3 samples pass2Targets, so each must
        // be drawn before the next reads it. All three get the same input texture.
        this.renderPass1(textureId, vertexBuffer, texCoordBuffer);
        this.renderPass2(textureId, vertexBuffer, texCoordBuffer);
        this.renderPass3(textureId, vertexBuffer, texCoordBuffer);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Pass1 program. The vertex shader, which is the same in all three programs, maps the lip
        // box to 0..1. The fragment shader writes white outside the box. Inside it writes max gray
        // to red and min gray to green, with min_of_y starting above any gray in 0..1 so the first
        // tap replaces it.
        this.pass1Program = TextureLoader.loadProgram("attribute vec4 position;\nattribute vec4 input_texcoord;\nattribute vec4 input_view_texcoord;\nuniform float frame_width;\nuniform float frame_height;\nuniform float lipstick_center_x;\nuniform float lipstick_center_y;\nuniform float lipstick_width;\nuniform float lipstick_height;\nvarying vec2 texcoord;\nvarying vec2 lipstick_texcoord;\nvoid main()\n{\n    gl_Position = position;\n    texcoord = input_texcoord.xy;\n    lipstick_texcoord.x = (input_view_texcoord.x - lipstick_center_x) * frame_width / lipstick_width + 0.5;\n    lipstick_texcoord.y = (input_view_texcoord.y - lipstick_center_y) * frame_height / lipstick_height + 0.5;\n}\n", "precision highp float;\nuniform sampler2D input_image_texture;\nuniform float frame_width;\nuniform int rotation;\nuniform int half_kernel_size;\nvarying vec2 texcoord;\nvarying vec2 lipstick_texcoord;\nvoid main()\n{\n    if (any(greaterThan(abs(lipstick_texcoord - vec2(0.5)), vec2(0.5))))\n    {\n        gl_FragColor = vec4(1.0);\n        return;\n    }\n    float sample_step = 1.0 / frame_width;\n    float max_of_y = 0.0;\n    float min_of_y = 5566.0;\n    for (int k = -half_kernel_size; k <= half_kernel_size; k++)\n    {\n        vec2 sample_shift = (rotation == 0 || rotation == 180)? vec2(0.0, float(k) * sample_step) : vec2(float(k) * sample_step, 0.0);\n        vec3 color = texture2D(input_image_texture, texcoord + sample_shift).rgb;\n        float gray = 0.299 * color.r + 0.587 * color.g + 0.114 * color.b;\n        max_of_y = max(gray, max_of_y);\n        min_of_y = min(gray, min_of_y);\n    }\n    gl_FragColor = vec4(max_of_y, min_of_y, 0.0, 1.0);\n}\n");
        this.pass1PositionLoc = GLES20.glGetAttribLocation(this.pass1Program, "position");
        this.pass1TexcoordLoc = GLES20.glGetAttribLocation(this.pass1Program, "input_texcoord");
        this.pass1ViewTexcoordLoc = GLES20.glGetAttribLocation(this.pass1Program, "input_view_texcoord");
        this.pass1ImageLoc = GLES20.glGetUniformLocation(this.pass1Program, "input_image_texture");
        this.pass1FrameWidthLoc = GLES20.glGetUniformLocation(this.pass1Program, "frame_width");
        this.pass1FrameHeightLoc = GLES20.glGetUniformLocation(this.pass1Program, "frame_height");
        this.pass1CenterXLoc = GLES20.glGetUniformLocation(this.pass1Program, "lipstick_center_x");
        this.pass1CenterYLoc = GLES20.glGetUniformLocation(this.pass1Program, "lipstick_center_y");
        this.pass1LipWidthLoc = GLES20.glGetUniformLocation(this.pass1Program, "lipstick_width");
        this.pass1LipHeightLoc = GLES20.glGetUniformLocation(this.pass1Program, "lipstick_height");
        this.pass1RotationLoc = GLES20.glGetUniformLocation(this.pass1Program, "rotation");
        this.pass1HalfKernelLoc = GLES20.glGetUniformLocation(this.pass1Program, "half_kernel_size");
        // Pass2 program. Its RGB-to-YCbCr matrix gives Y with the same 0.299/0.587/0.114 weights
        // as pass1's gray. ToCPUPixel scales by 255 and rounds half away from zero, so 0.5 becomes
        // 127.5 and then 128.
        this.pass2Program = TextureLoader.loadProgram("attribute vec4 position;\nattribute vec4 input_texcoord;\nattribute vec4 input_view_texcoord;\nuniform float frame_width;\nuniform float frame_height;\nuniform float lipstick_center_x;\nuniform float lipstick_center_y;\nuniform float lipstick_width;\nuniform float lipstick_height;\nvarying vec2 texcoord;\nvarying vec2 lipstick_texcoord;\nvoid main()\n{\n    gl_Position = position;\n    texcoord = input_texcoord.xy;\n    lipstick_texcoord.x = (input_view_texcoord.x - lipstick_center_x) * frame_width / lipstick_width + 0.5;\n    lipstick_texcoord.y = (input_view_texcoord.y - lipstick_center_y) * frame_height / lipstick_height + 0.5;\n}\n", "precision highp float;\nuniform sampler2D input_image_texture;\nuniform sampler2D morph_1st_pass_texture;\nuniform int half_kernel_size;\nuniform float frame_width;\nuniform int rotation;\nvarying vec2 texcoord;\nvarying vec2 lipstick_texcoord;\nconst mat3 RGBToYCbCr = mat3(0.299, -0.169, 0.5, 0.587, -0.331, -0.419, 0.114, 0.5, -0.081);\nconst mat3 YCbCrToRGB = mat3(1.0000, 1.0000, 1.0000, -0.0009, -0.3437, 1.7721, 1.4017, -0.7142, 0.0001);\nint ToCPUPixel(float gpu_value);\nvoid main()\n{\n    if (any(greaterThan(abs(lipstick_texcoord - vec2(0.5)), vec2(0.5))))\n    {\n        gl_FragColor = vec4(1.0);\n        return;\n    }\n    float sample_step = 1.0 / frame_width;\n    float max_of_y = 0.0;\n    float min_of_y = 5566.0;\n    float avg_of_cb = 0.0;\n    float avg_of_cr = 0.0;\n    for (int k = -half_kernel_size; k <= half_kernel_size; k++)\n    {\n        vec2 sample_shift = (rotation == 0 || rotation == 180)? vec2(0.0, float(k) * sample_step) : vec2(float(k) * sample_step, 0.0);\n        vec4 morphology_1st_pass_pixel = texture2D(morph_1st_pass_texture, texcoord + sample_shift);\n        max_of_y = max(max_of_y, morphology_1st_pass_pixel[1]);\n        min_of_y = min(min_of_y, morphology_1st_pass_pixel[0]);\n        vec3 src_rbg = texture2D(input_image_texture, texcoord + sample_shift).rgb;\n        vec3 src_ycbcr = RGBToYCbCr * src_rbg;\n        avg_of_cb += src_ycbcr[1];\n        avg_of_cr += src_ycbcr[2];\n    }\n    avg_of_cb /= float(half_kernel_size * 2 + 1);\n    avg_of_cr /= float(half_kernel_size * 2 + 1);\n    float open_y = max_of_y;\n    float close_y = min_of_y;\n    vec3 src_rgb = texture2D(input_image_texture, texcoord).rgb;\n    float src_y = 0.299 * src_rgb.r + 0.587 * src_rgb.g + 0.114 * src_rgb.b;\n    float result_y;\n    if (ToCPUPixel(close_y) > ToCPUPixel(src_y) && ToCPUPixel(open_y) < ToCPUPixel(src_y))\n        result_y = mix(open_y, close_y, 0.5);\n    else if (ToCPUPixel(close_y) > ToCPUPixel(src_y))\n        result_y = mix(src_y, close_y, 0.75);\n    else if (ToCPUPixel(open_y) < ToCPUPixel(src_y))\n        result_y = mix(src_y, open_y, 0.5);\n    else\n        result_y = mix(open_y, close_y, 0.5);\n    vec3 src_ycbcr = RGBToYCbCr * src_rgb;\n    src_ycbcr[0] = result_y;\n    src_ycbcr[1] = avg_of_cb;\n    src_ycbcr[2] = avg_of_cr;\n    vec3 wrinkless_rgb = YCbCrToRGB * src_ycbcr;\n    gl_FragColor = vec4(wrinkless_rgb, 1.0);\n}\nint ToCPUPixel(float gpu_value)\n{\n    float cpu_value = gpu_value * 255.0;\n    return (cpu_value < 0.0)? int(cpu_value - 0.5) : int(cpu_value + 0.5);\n}\n");
        this.pass2PositionLoc = GLES20.glGetAttribLocation(this.pass2Program, "position");
        this.pass2TexcoordLoc = GLES20.glGetAttribLocation(this.pass2Program, "input_texcoord");
        this.pass2ViewTexcoordLoc = GLES20.glGetAttribLocation(this.pass2Program, "input_view_texcoord");
        this.pass2ImageLoc = GLES20.glGetUniformLocation(this.pass2Program, "input_image_texture");
        this.pass2MorphTexLoc = GLES20.glGetUniformLocation(this.pass2Program, "morph_1st_pass_texture");
        this.pass2FrameWidthLoc = GLES20.glGetUniformLocation(this.pass2Program, "frame_width");
        this.pass2FrameHeightLoc = GLES20.glGetUniformLocation(this.pass2Program, "frame_height");
        this.pass2CenterXLoc = GLES20.glGetUniformLocation(this.pass2Program, "lipstick_center_x");
        this.pass2CenterYLoc = GLES20.glGetUniformLocation(this.pass2Program, "lipstick_center_y");
        this.pass2LipWidthLoc = GLES20.glGetUniformLocation(this.pass2Program, "lipstick_width");
        this.pass2LipHeightLoc = GLES20.glGetUniformLocation(this.pass2Program, "lipstick_height");
        this.pass2RotationLoc = GLES20.glGetUniformLocation(this.pass2Program, "rotation");
        this.pass2HalfKernelLoc = GLES20.glGetUniformLocation(this.pass2Program, "half_kernel_size");
        // Pass3 program. Outside the box it copies the source pixel unchanged, so only the lip box
        // is ever altered.
        this.pass3Program = TextureLoader.loadProgram("attribute vec4 position;\nattribute vec4 input_texcoord;\nattribute vec4 input_view_texcoord;\nuniform float frame_width;\nuniform float frame_height;\nuniform float lipstick_center_x;\nuniform float lipstick_center_y;\nuniform float lipstick_width;\nuniform float lipstick_height;\nvarying vec2 texcoord;\nvarying vec2 lipstick_texcoord;\nvoid main()\n{\n    gl_Position = position;\n    texcoord = input_texcoord.xy;\n    lipstick_texcoord.x = (input_view_texcoord.x - lipstick_center_x) * frame_width / lipstick_width + 0.5;\n    lipstick_texcoord.y = (input_view_texcoord.y - lipstick_center_y) * frame_height / lipstick_height + 0.5;\n}\n", "precision highp float;\nuniform sampler2D input_image_texture;\nuniform sampler2D morph_2nd_pass_texture;\nuniform sampler2D lipstick_mask_texture;\nuniform int half_kernel_size;\nuniform float frame_height;\nuniform int rotation;\nuniform float retouch_lip_plumper_wrinkless;\nvarying vec2 texcoord;\nvarying vec2 lipstick_texcoord;\nvoid main()\n{\n    if (any(greaterThan(abs(lipstick_texcoord - vec2(0.5)), vec2(0.5))))\n    {\n        gl_FragColor = texture2D(input_image_texture, texcoord);\n        return;\n    }\n    vec4 src_dst = texture2D(input_image_texture, texcoord);\n    vec3 smoothed_morph = vec3(0.0);\n    {\n        float sample_step = 1.0 / frame_height;\n        for (int k = -half_kernel_size; k <= half_kernel_size; k++)\n        {\n            vec2 sample_shift = (rotation == 0 || rotation == 180)? vec2(float(k) * sample_step, 0.0) : vec2(0.0, float(k) * sample_step);\n            smoothed_morph += texture2D(morph_2nd_pass_texture, texcoord + sample_shift).rgb;\n        }\n        smoothed_morph /= float(half_kernel_size * 2 + 1);\n        float src_y = 0.299 * src_dst.r + 0.587 * src_dst.g + 0.114 * src_dst.b;\n        float result_y = 0.299 * smoothed_morph.r + 0.587 * smoothed_morph.g + 0.114 * smoothed_morph.b;\n        float diff_y = abs(result_y - src_y);\n        float threshold = 0.02;\n        if (diff_y < threshold)\n            smoothed_morph = src_dst.rgb;\n    }\n    float protection_mask = texture2D(lipstick_mask_texture, lipstick_texcoord).r;\n    src_dst.rgb = mix(src_dst.rgb, smoothed_morph, protection_mask * retouch_lip_plumper_wrinkless * 0.01);\n    gl_FragColor = vec4(src_dst.rgb, 1.0);\n}\n");
        this.pass3PositionLoc = GLES20.glGetAttribLocation(this.pass3Program, "position");
        this.pass3TexcoordLoc = GLES20.glGetAttribLocation(this.pass3Program, "input_texcoord");
        this.pass3ViewTexcoordLoc = GLES20.glGetAttribLocation(this.pass3Program, "input_view_texcoord");
        this.pass3ImageLoc = GLES20.glGetUniformLocation(this.pass3Program, "input_image_texture");
        this.pass3MorphTexLoc = GLES20.glGetUniformLocation(this.pass3Program, "morph_2nd_pass_texture");
        this.pass3FrameWidthLoc = GLES20.glGetUniformLocation(this.pass3Program, "frame_width");
        this.pass3FrameHeightLoc = GLES20.glGetUniformLocation(this.pass3Program, "frame_height");
        this.pass3CenterXLoc = GLES20.glGetUniformLocation(this.pass3Program, "lipstick_center_x");
        this.pass3CenterYLoc = GLES20.glGetUniformLocation(this.pass3Program, "lipstick_center_y");
        this.pass3LipWidthLoc = GLES20.glGetUniformLocation(this.pass3Program, "lipstick_width");
        this.pass3LipHeightLoc = GLES20.glGetUniformLocation(this.pass3Program, "lipstick_height");
        this.pass3LipHeightLoc = GLES20.glGetUniformLocation(this.pass3Program, "lipstick_height");
        this.pass3RotationLoc = GLES20.glGetUniformLocation(this.pass3Program, "rotation");
        this.pass3HalfKernelLoc = GLES20.glGetUniformLocation(this.pass3Program, "half_kernel_size");
        this.pass3WrinklessLoc = GLES20.glGetUniformLocation(this.pass3Program, "retouch_lip_plumper_wrinkless");
        this.pass3LipMaskLoc = GLES20.glGetUniformLocation(this.pass3Program, "lipstick_mask_texture");
        // Creates the mask texture once here, and renderPass3 uploads its pixels. Linear filtering
        // smooths the mask when its resolution differs from the lip box, and clamp-to-edge stops
        // samples at 0 or 1 from wrapping to the opposite edge.
        int[] textureIds = new int[1];
        GLES20.glGenTextures(1, textureIds, 0);
        this.mouthMaskTexture = textureIds[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.mouthMaskTexture);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Both targets are recreated at the new size, because passes 1 and 2 set their viewport to
        // the output size. Each is released before it is created again, so the old framebuffers
        // and textures are freed.
        this.pass1Targets.release();
        this.pass1Targets.create(width, height, false);
        this.pass2Targets.release();
        this.pass2Targets.create(width, height, false);
    }
}
