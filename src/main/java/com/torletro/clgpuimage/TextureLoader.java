package com.torletro.clgpuimage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.torletro.youcammakeup.Globals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * GL helpers the filters share: uploading bitmaps to textures, linking shader programs and
 * reading shader sources from the assets or the raw resources.
 */
public final class TextureLoader {
    public static final int NO_TEXTURE = -1;
    private static final String TAG = "TextureLoader";

    private TextureLoader() {
    }

    /**
     * Uploads the bitmap into the given texture, or into a new one when the id is NO_TEXTURE, and
     * returns the texture id. With recycle set the bitmap is recycled afterwards.
     */
    public static int loadTexture(Bitmap bitmap, int textureId, boolean recycle) {
        return loadTexture(bitmap, textureId, recycle, false);
    }

    public static int loadTexture(Bitmap bitmap, int textureId, boolean recycle, boolean nearest) {
        int[] textures = {textureId};
        if (textureId == NO_TEXTURE) {
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            int filter = nearest ? GLES20.GL_NEAREST : GLES20.GL_LINEAR;
            setTextureFilter(textures[0], filter, filter);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        }
        if (recycle) {
            bitmap.recycle();
        }
        return textures[0];
    }

    /**
     * Uploads a camera frame's Y plane (one byte a pixel) into a luminance texture, new when the
     * id is NO_TEXTURE; returns the texture id.
     */
    public static int loadLuminanceTexture(ByteBuffer data, int width, int height, int textureId) {
        return loadPlane(data, width, height, GLES20.GL_LUMINANCE, textureId);
    }

    /**
     * Uploads the interleaved chroma plane of an NV21 frame (a byte pair for each 2x2 block) into
     * a luminance-alpha texture of half the frame's size; returns the texture id.
     */
    public static int loadLuminanceAlphaTexture(ByteBuffer data, int width, int height, int textureId) {
        return loadPlane(data, width / 2, height / 2, GLES20.GL_LUMINANCE_ALPHA, textureId);
    }

    /**
     * Uploads an RGBA image (four bytes a pixel, as the view engine's buffers hold it) into a
     * texture, new when the id is NO_TEXTURE; returns the texture id.
     */
    public static int createTextureFromBuffer(java.nio.Buffer data, int width, int height, int textureId) {
        return loadPlane(data, width, height, GLES20.GL_RGBA, textureId);
    }

    private static int loadPlane(java.nio.Buffer data, int width, int height, int format, int textureId) {
        int[] textures = {textureId};
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        if (textureId == NO_TEXTURE) {
            GLES20.glGenTextures(1, textures, 0);
            setTextureFilter(textures[0], GLES20.GL_LINEAR, GLES20.GL_LINEAR);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format,
                    GLES20.GL_UNSIGNED_BYTE, data);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height, format,
                    GLES20.GL_UNSIGNED_BYTE, data);
        }
        return textures[0];
    }

    /**
     * Binds the texture and sets its minifying and magnifying filters, clamping it at the edges.
     */
    public static void setTextureFilter(int textureId, int minFilter, int magFilter) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * Compiles both shaders and links them; returns 0 when either step fails.
     */
    public static int loadProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(vertexSource, GLES20.GL_VERTEX_SHADER);
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = loadShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER);
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        if (status[0] == 0) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    public static int loadShader(String source, int type) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Reads a text asset, such as a shader source, as UTF-8; returns null when it can't be read.
     */
    public static String loadAssetString(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return readUtf8(in);
        } catch (IOException e) {
            Log.e(TAG, "can't read asset " + path, e);
            return null;
        }
    }

    /**
     * Reads a raw resource of the app, such as a shader source, as UTF-8; returns null when it
     * can't be read.
     */
    public static String readShaderFromResource(int resId) {
        try (InputStream in = Globals.getAppContext().getResources().openRawResource(resId)) {
            return readUtf8(in);
        } catch (IOException | Resources.NotFoundException e) {
            Log.e(TAG, "can't read raw resource " + resId, e);
            return null;
        }
    }

    private static String readUtf8(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
