/*
 * Static helpers for OpenGL ES 2.0 diagnostics and state: reading integer state, turning error and
 * framebuffer-status codes into names, logging pending errors and setting clamped texture
 * parameters. checkGlError drains the error flags and, for an invalid framebuffer operation, calls
 * checkFramebufferStatus for more detail, while checkNoGlErrors turns a failed check into an
 * exception. The GL calls act on the context current on the calling thread.
 */
package com.pf.common.opengl;

import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

import app.context.NativeEngine;

import com.pf.common.utility.Log;

/**
 * More OpenGL utils.
 */
public final class GLMoreUtils
{
    static
    {
        // The class still loads when the native libraries are missing; calls through GLES20 may
        // then fail later.
        if (!NativeEngine.isLoaded())
        {
            Log.warn("GLMoreUtils", "Could not load native libraries.");
        }
    }

    /** Throws if there are unchecked GL errors. */
    public static void checkNoGlErrors(String tag)
    {
        // By the time this throws, checkGlError has already logged the errors and cleared their
        // flags.
        if (!checkGlError(tag))
        {
            throw new IllegalStateException("There were unchecked GL errors.");
        }
    }

    public static int getFramebufferBinding()
    {
        return getInteger(GLES20.GL_FRAMEBUFFER_BINDING);
    }

    public static int getTexture2DBinding()
    {
        return getInteger(GLES20.GL_TEXTURE_BINDING_2D);
    }

    public static String getGlErrorName(final int error)
    {
        switch (error)
        {
            case GLES20.GL_NO_ERROR: return "GL_NO_ERROR";
            case GLES20.GL_INVALID_ENUM: return "GL_INVALID_ENUM";
            case GLES20.GL_INVALID_VALUE: return "GL_INVALID_VALUE";
            case GLES20.GL_INVALID_OPERATION: return "GL_INVALID_OPERATION";
            case GL10.GL_STACK_OVERFLOW: return "GL_STACK_OVERFLOW";
            case GL10.GL_STACK_UNDERFLOW: return "GL_STACK_UNDERFLOW";
            case GL10.GL_OUT_OF_MEMORY: return "GL_OUT_OF_MEMORY";
            case GLES20.GL_INVALID_FRAMEBUFFER_OPERATION: return "GL_INVALID_FRAMEBUFFER_OPERATION";
        }
        // Unlisted codes give null, which checkGlError then logs as the text null after the hex
        // value.
        return null;
    }

    public static String getFramebufferStatusName(final int status)
    {
        switch (status)
        {
            case GLES20.GL_FRAMEBUFFER_COMPLETE: return "GL_FRAMEBUFFER_COMPLETE";
            case GLES20.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT: return "GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT";
            case GLES20.GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS: return "GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS";
            case GLES20.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT: return "GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT";
            case GLES20.GL_FRAMEBUFFER_UNSUPPORTED: return "GL_FRAMEBUFFER_UNSUPPORTED";
        }
        // Unlisted statuses give null, logged as null by checkFramebufferStatus.
        return null;
    }

    public static int getInteger(final int pname)
    {
        // One-element buffer, so pname must be a parameter that yields a single integer.
        final int[] i = new int[1];
        GLES20.glGetIntegerv(pname, i, 0);
        return i[0];
    }

    public static boolean checkGlError(String tag)
    {
        int error = GLES20.glGetError();
        if (error == GLES20.GL_NO_ERROR) return true;
        // glGetError returns one recorded flag per call, so the loop keeps calling until
        // GL_NO_ERROR to log and clear every pending one.
        do
        {
            Log.error(tag, "Unchecked OpenGL error: 0x" + Integer.toHexString(error) + ": " + getGlErrorName(error));
            if (error == GLES20.GL_INVALID_FRAMEBUFFER_OPERATION)
            {
                // The error code alone does not say why the framebuffer is unusable, so its status
                // is logged as well.
                checkFramebufferStatus(tag);
            }
            error = GLES20.glGetError();
        } while (error != GLES20.GL_NO_ERROR);
        return false;
    }

    /**
     * Returns whether the current framebuffer is valid / complete.
     * Logs an error for every incomplete framebuffer status.
     */
    public static boolean checkFramebufferStatus(String tag)
    {
        // Checks whichever framebuffer is bound to GL_FRAMEBUFFER.
        final int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);

        if (status == GLES20.GL_FRAMEBUFFER_COMPLETE)
        {
            return true;
        }

        final String statusName = GLMoreUtils.getFramebufferStatusName(status);
        Log.error(tag,"Invalid framebuffer status: 0x" + Integer.toHexString(status) + ": " + statusName);
        return false;
    }

    /**
     * Set texParameters for a given texture.
     */
    public static void setClampedTextureParameters(final int target, final int minFilter, final int magFilter)
    {
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
        // Clamp to edge on both S and T; all four settings apply to the texture bound to target on
        // the active unit, so it must be bound first.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }
}
