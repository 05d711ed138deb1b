/*
 * Renders a blur-then-focus effect on an input texture with offscreen GLES20 framebuffers.
 * onOutputSizeChanged derives half, quarter and working sizes and allocates one render target per
 * stage. onDraw runs queued state changes, then, when enabled with a positive radius, downsamples
 * the input, blurs it at the working size, scales it back into the full-size target and lets
 * focusFilter combine that cached blur with the source into the caller's framebuffer. blurReady
 * keeps the blurred result across frames until a size, radius or mode change, or forceRedraw,
 * demands a new one. onInit must run before drawing, and onDestroy frees the GL objects and child
 * filters.
 */
package com.torletro.ycpclgpuimage;

import android.annotation.SuppressLint;
import android.opengl.GLES20;

import com.torletro.clgpuimage.BaseGpuFilter;
import com.torletro.clgpuimage.GLVertexConstants;

import texture.TextureCoords;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class CLBlurEffectFilter extends BaseGpuFilter {
    public enum ProcessMode {
        PREVIEW, PRODUCTION;

        public static ProcessMode[] all() {
            return new ProcessMode[]{PREVIEW, PRODUCTION};
        }
    }

    /**
     * When false, onDraw copies the input through passthroughFilter; setOutputSize sets it back to
     * true.
     */
    public boolean enabled = true;
    public float radius = 30.0f;
    /**
     * True once fullTextures holds the blur for the current size, radius and mode; each of those
     * changes clears it so the next onDraw redraws the blur.
     */
    public boolean blurReady = false;
    /**
     * When true, onDraw recomputes the blur every frame even if blurReady is set.
     */
    public boolean forceRedraw = false;
    public boolean downscale;
    /**
     * 4 pairs with PREVIEW, the default mode; changeProcessMode switches it to 2 for PRODUCTION.
     */
    public int downscaleFactor = 4;
    /**
     * Size the Gaussian blur actually runs at: the half size for factor 2, the quarter size for
     * factor 4.
     */
    public int workWidth;
    public int workHeight;
    public int halfWidth, halfHeight, quarterWidth, quarterHeight;
    public ProcessMode processMode = ProcessMode.PREVIEW;
    /**
     * Size last given to blurFilter, compared in onDraw so the blur is only resized when the
     * working size changes.
     */
    public int lastWidth;
    public int lastHeight;
    public BaseGpuFilter passthroughFilter = new BaseGpuFilter();
    public BaseGpuFilter halfScaleFilter = new BaseGpuFilter();
    public BaseGpuFilter quarterScaleFilter = new BaseGpuFilter();
    public BaseGpuFilter fullScaleFilter = new BaseGpuFilter();
    public GaussianBlurFilter blurFilter;
    public CLFocusEffectFilter focusFilter;
    /**
     * Each target array holds a single GL id and is null while released or not yet created.
     */
    public int[] halfFramebuffers;
    public int[] halfTextures;
    public int[] quarterFramebuffers;
    public int[] quarterTextures;
    public int[] workFramebuffers;
    public int[] workTextures;
    public int[] fullFramebuffers;
    public int[] fullTextures;
    /**
     * Full-screen quad used by every internal pass; only passes that write to the caller's
     * framebuffer use the caller's buffers.
     */
    public final FloatBuffer vertexBuffer;
    public final FloatBuffer texCoordBuffer;

    public CLBlurEffectFilter() {
        this(73, 0.02f);
    }

    public CLBlurEffectFilter(int kernelSize, float sigma) {
        super();
        blurFilter = new GaussianBlurFilter(kernelSize, sigma);
        focusFilter = new CLFocusEffectFilter();

        float[] vertices = GLVertexConstants.VERTEX_COORDS;
        // Four bytes per float in a direct, native-order buffer, as GL needs; position(0) rewinds
        // it so GL reads from the first vertex.
        vertexBuffer = ByteBuffer.allocateDirect(4 * vertices.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) vertexBuffer.put(vertices)).position(0);

        float[] coords = TextureCoords.DEFAULT_COORDS;
        texCoordBuffer = ByteBuffer.allocateDirect(4 * coords.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) texCoordBuffer.put(coords)).position(0);

        // radius starts at 30 here, so downscale starts out true.
        downscale = radius > -1.0F;
    }

    /**
     * Deletes every texture and framebuffer and nulls the arrays, so onDraw's null check skips
     * drawing until onOutputSizeChanged recreates them and a second call does nothing.
     */
    private void releaseTextures() {
        if (this.fullTextures != null) {
            GLES20.glDeleteTextures(this.fullTextures.length, this.fullTextures, 0);
            this.fullTextures = null;
        }

        if (this.fullFramebuffers != null) {
            GLES20.glDeleteFramebuffers(this.fullFramebuffers.length, this.fullFramebuffers, 0);
            this.fullFramebuffers = null;
        }

        if (this.halfTextures != null) {
            GLES20.glDeleteTextures(this.halfTextures.length, this.halfTextures, 0);
            this.halfTextures = null;
        }

        if (this.halfFramebuffers != null) {
            GLES20.glDeleteFramebuffers(this.halfFramebuffers.length, this.halfFramebuffers, 0);
            this.halfFramebuffers = null;
        }

        if (this.quarterTextures != null) {
            GLES20.glDeleteTextures(this.quarterTextures.length, this.quarterTextures, 0);
            this.quarterTextures = null;
        }

        if (this.quarterFramebuffers != null) {
            GLES20.glDeleteFramebuffers(this.quarterFramebuffers.length, this.quarterFramebuffers, 0);
            this.quarterFramebuffers = null;
        }

        if (this.workTextures != null) {
            GLES20.glDeleteTextures(this.workTextures.length, this.workTextures, 0);
            this.workTextures = null;
        }

        if (this.workFramebuffers != null) {
            GLES20.glDeleteFramebuffers(this.workFramebuffers.length, this.workFramebuffers, 0);
            this.workFramebuffers = null;
        }

    }

    /**
     * Resizes the blur program and records the size so onDraw can tell when the working size has
     * moved.
     */
    public final void updateBlurSize(int newWidth, int newHeight) {
        blurFilter.onOutputSizeChanged(newWidth, newHeight);
        lastWidth = newWidth;
        lastHeight = newHeight;
    }

    /**
     * Binds the target, clears it to transparent black, sets the viewport and draws; the viewport
     * is read with absolute gets, so the buffer's position is irrelevant.
     */
    @SuppressLint({"WrongCall"})
    public final void drawPass(int texture, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer, BaseGpuFilter gpuFilter, IntBuffer viewport, int framebuffer, boolean useCoordinateParam) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(viewport.get(0), viewport.get(1), viewport.get(2), viewport.get(3));
        // True for passes into the caller's framebuffer, which keep the caller's geometry;
        // internal passes use this filter's own full-screen quad.
        if (useCoordinateParam) {
            gpuFilter.onDraw(texture, vertexBuffer, texCoordBuffer);
        } else {
            gpuFilter.onDraw(texture, this.vertexBuffer, this.texCoordBuffer);
        }

    }

    // Creates framebuffers with attached RGBA textures, restoring the previous texture and framebuffer bindings afterwards.
    public final void createTargets(int[] framebuffers, int[] textures, int framebufferTextureTarget, int numTargets, int width, int height) {
        int[] curTextureId = new int[1];
        int[] curFboId = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, curTextureId, 0);
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, curFboId, 0);
        // framebufferTextureTarget serves as the starting index in both arrays: ids are generated
        // there and the loop covers numTargets entries from it.
        GLES20.glGenFramebuffers(numTargets, framebuffers, framebufferTextureTarget);
        GLES20.glGenTextures(numTargets, textures, framebufferTextureTarget);

        for(int i = framebufferTextureTarget; i < framebufferTextureTarget + numTargets; ++i) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            // Null data allocates uninitialized storage of the given size; linear filtering lets
            // the scale passes interpolate, and edge clamping keeps samples from wrapping.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, (java.nio.Buffer)null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textures[i], 0);
        }

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, curTextureId[0]);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, curFboId[0]);
    }

    /**
     * The image size reaches the blur and focus filters at once, while the flag reset waits for
     * the next draw's queued tasks.
     */
    public void setOutputSize(final int width, final int height) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                enabled = true;
                blurReady = false;
            }
        });
        blurFilter.setImageSize(width, height);
        focusFilter.setImageSize(width, height);
    }

    /**
     * Example: PREVIEW to PRODUCTION changes the factor from 4 to 2, so the work size becomes the
     * half size, the quarter target is deleted and not recreated, and the work target is rebuilt
     * at half size; choosing the current mode again changes nothing.
     */
    public void changeProcessMode(final ProcessMode mode) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                processMode = mode;
                int _downscaleFactor = processMode == ProcessMode.PRODUCTION ? 2 : 4;
                if (downscaleFactor != _downscaleFactor) {
                    blurReady = false;
                    downscaleFactor = _downscaleFactor;
                    if (downscaleFactor == 2) {
                        workWidth = halfWidth;
                        workHeight = halfHeight;
                    } else {
                        workWidth = quarterWidth;
                        workHeight = quarterHeight;
                    }

                    // The quarter target is only needed for the second halving step at factor 4.
                    if (quarterTextures != null) {
                        GLES20.glDeleteTextures(quarterTextures.length, quarterTextures, 0);
                        quarterTextures = null;
                    }

                    if (quarterFramebuffers != null) {
                        GLES20.glDeleteFramebuffers(quarterFramebuffers.length, quarterFramebuffers, 0);
                        quarterFramebuffers = null;
                    }

                    if (downscaleFactor == 4) {
                        quarterFramebuffers = new int[1];
                        quarterTextures = new int[1];
                        createTargets(quarterFramebuffers, quarterTextures, 0, 1, quarterWidth, quarterHeight);
                    }

                    // The work target's size follows the factor, so it is always rebuilt when the
                    // factor changes.
                    if (workTextures != null) {
                        GLES20.glDeleteTextures(workTextures.length, workTextures, 0);
                        workTextures = null;
                    }

                    if (workFramebuffers != null) {
                        GLES20.glDeleteFramebuffers(workFramebuffers.length, workFramebuffers, 0);
                        workFramebuffers = null;
                    }

                    workFramebuffers = new int[1];
                    workTextures = new int[1];
                    createTargets(workFramebuffers, workTextures, 0, 1, workWidth, workHeight);
                }

            }
        });
    }

    public void requestForceRedraw(final boolean forceRedraw) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                CLBlurEffectFilter.this.forceRedraw = forceRedraw;
            }
        });
    }

    /**
     * Clamps to 0..100, e.g. 150 becomes 100 and -5 becomes 0; a radius of 0 makes onDraw pass the
     * input through.
     */
    public void changeRadius(final float radius) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                float newRadius = Math.min(Math.max(radius, 0.0F), 100.0F);
                // Only a real change in the clamped value discards the cached blur, so resending
                // the same radius keeps it.
                if (CLBlurEffectFilter.this.radius != newRadius) {
                    CLBlurEffectFilter.this.blurReady = false;
                }

                CLBlurEffectFilter.this.radius = newRadius;
                CLBlurEffectFilter.this.downscale = CLBlurEffectFilter.this.radius > -1.0F;
            }
        });
    }

    /**
     * Releases this filter's targets first, then the child filters' programs, then its own.
     */
    @Override
    public void onDestroy() {
        releaseTextures();
        passthroughFilter.destroy();
        halfScaleFilter.destroy();
        quarterScaleFilter.destroy();
        fullScaleFilter.destroy();
        blurFilter.destroy();
        focusFilter.destroy();
        super.onDestroy();
    }

    @Override
    public void onDraw(int texture, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
        // Runs queued changes first so mode, radius and flag updates take effect before this
        // frame's checks.
        runPendingOnDrawTasks();
        // Nothing is drawn before init or while the full-size target is absent, e.g. before the
        // first output size is set.
        if (isInitialized() && fullFramebuffers != null && fullTextures != null) {
            int currWidth = downscale ? workWidth : outputWidth;
            int currHeight = downscale ? workHeight : outputHeight;
            // Example: after a switch from factor 4 to 2 the work size grows from quarter to half
            // size, so the blur program is resized here.
            if (currWidth != lastWidth || currHeight != lastHeight) {
                updateBlurSize(currWidth, currHeight);
            }

            // The caller's viewport is scaled into the half and quarter targets. Example: output
            // 1080x1920 with viewport 0,0,1080,1920 gives a half viewport of 0,0,540,960 and a
            // quarter one of 0,0,270,480.
            IntBuffer oriViewport = IntBuffer.allocate(4);
            GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, oriViewport);
            IntBuffer halfViewport = IntBuffer.allocate(4);
            IntBuffer quarterViewport = IntBuffer.allocate(4);
            if (downscale) {
                float halfScaleH = (float)halfWidth / (float)outputWidth;
                float halfScaleV = (float)halfHeight / (float)outputHeight;
                ((Buffer) halfViewport).clear();
                halfViewport.put(Math.round((float)oriViewport.get(0) * halfScaleH));
                halfViewport.put(Math.round((float)oriViewport.get(1) * halfScaleV));
                halfViewport.put(Math.round((float)oriViewport.get(2) * halfScaleH));
                halfViewport.put(Math.round((float)oriViewport.get(3) * halfScaleV));
                float qurarterScaleH = (float)quarterWidth / (float)outputWidth;
                float quarterScaleV = (float)quarterHeight / (float)outputHeight;
                ((Buffer) quarterViewport).clear();
                quarterViewport.put(Math.round((float)oriViewport.get(0) * qurarterScaleH));
                quarterViewport.put(Math.round((float)oriViewport.get(1) * quarterScaleV));
                quarterViewport.put(Math.round((float)oriViewport.get(2) * qurarterScaleH));
                quarterViewport.put(Math.round((float)oriViewport.get(3) * quarterScaleV));
            }

            // Captured so the final pass writes back into the caller's framebuffer rather than an
            // internal target.
            int[] oriFBO = new int[1];
            GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, oriFBO, 0);
            // The radius reaches blurFilter only when positive and changed; at 0 the blur is
            // skipped, so the old value can stay.
            float newBlurScale = blurFilter.getRadius();
            if (radius > 0.0F && radius != newBlurScale) {
                blurFilter.setRadius(radius);
            }

            if (enabled && radius > 0.0F) {
                // The blurred full-size texture is reused across frames; without a redraw only the
                // focus pass below runs.
                if (!blurReady || forceRedraw) {
                    // Blur at reduced resolution, then scale the result back to full size.
                    if (downscale) {
                        // Factor 2 chain: input to half, blur into work (same size as half), then
                        // scale to full. Factor 4 adds a halving step from half to quarter before
                        // the blur.
                        drawPass(texture, vertexBuffer, texCoordBuffer, halfScaleFilter, halfViewport, halfFramebuffers[0], false);
                        if (downscaleFactor == 2) {
                            // halfViewport fits the work target here because at factor 2 the work
                            // size equals the half size.
                            drawPass(halfTextures[0], vertexBuffer, texCoordBuffer, blurFilter, halfViewport, workFramebuffers[0], false);
                        } else {
                            drawPass(halfTextures[0], vertexBuffer, texCoordBuffer, quarterScaleFilter, quarterViewport, quarterFramebuffers[0], false);
                            drawPass(quarterTextures[0], vertexBuffer, texCoordBuffer, blurFilter, quarterViewport, workFramebuffers[0], false);
                        }

                        drawPass(workTextures[0], vertexBuffer, texCoordBuffer, fullScaleFilter, oriViewport, fullFramebuffers[0], false);
                    } else {
                        drawPass(texture, vertexBuffer, texCoordBuffer, blurFilter, oriViewport, fullFramebuffers[0], false);
                    }

                    blurReady = true;
                }

                // focusFilter gets the original texture as its source and the cached blur as its
                // draw input.
                focusFilter.setSourceTexture(texture);
                drawPass(fullTextures[0], vertexBuffer, texCoordBuffer, focusFilter, oriViewport, oriFBO[0], true);
            } else {
                // Disabled or zero radius: the input is copied unchanged into the caller's
                // framebuffer.
                drawPass(texture, vertexBuffer, texCoordBuffer, passthroughFilter, oriViewport, oriFBO[0], true);
            }

        }
    }

    @Override
    public void onInit() {
        // Child programs are initialized after this filter's own, and all must be ready before
        // onDraw draws.
        super.onInit();
        passthroughFilter.init();
        halfScaleFilter.init();
        quarterScaleFilter.init();
        fullScaleFilter.init();
        blurFilter.init();
        focusFilter.init();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Old targets are freed first, since every one of them is reallocated at the new sizes
        // below.
        if (fullFramebuffers != null) {
            releaseTextures();
        }

        // Halving rounds up, e.g. width 1081 gives half 541 and quarter 271. Both sizes are
        // computed in every mode so changeProcessMode can switch without the output size.
        halfWidth = (width + 1) / 2;
        halfHeight = (height + 1) / 2;
        quarterWidth = (halfWidth + 1) / 2;
        quarterHeight = (halfHeight + 1) / 2;
        if (downscaleFactor == 2) {
            workWidth = halfWidth;
            workHeight = halfHeight;
        } else {
            workWidth = quarterWidth;
            workHeight = quarterHeight;
        }

        if (downscale) {
            updateBlurSize(workWidth, workHeight);
        } else {
            updateBlurSize(width, height);
        }

        passthroughFilter.onOutputSizeChanged(width, height);
        halfScaleFilter.onOutputSizeChanged(halfWidth, halfHeight);
        quarterScaleFilter.onOutputSizeChanged(quarterWidth, quarterHeight);
        fullScaleFilter.onOutputSizeChanged(width, height);
        focusFilter.onOutputSizeChanged(width, height);
        fullFramebuffers = new int[1];
        fullTextures = new int[1];
        createTargets(fullFramebuffers, fullTextures, 0, 1, width, height);
        halfFramebuffers = new int[1];
        halfTextures = new int[1];
        createTargets(halfFramebuffers, halfTextures, 0, 1, halfWidth, halfHeight);
        // The quarter target exists only at factor 4, matching the chain onDraw uses.
        if (downscaleFactor == 4) {
            quarterFramebuffers = new int[1];
            quarterTextures = new int[1];
            createTargets(quarterFramebuffers, quarterTextures, 0, 1, quarterWidth, quarterHeight);
        }

        workFramebuffers = new int[1];
        workTextures = new int[1];
        createTargets(workFramebuffers, workTextures, 0, 1, workWidth, workHeight);
        // New targets hold no blur yet, so the next onDraw must redraw it.
        blurReady = false;
    }
}
