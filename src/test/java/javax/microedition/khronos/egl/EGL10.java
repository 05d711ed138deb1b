package javax.microedition.khronos.egl;

/**
 * Test-scope stand-in for the device's EGL 1.0 interface (a device is not rebuilt). Robolectric loads javax.*
 * outside its sandbox, so the framework's EGL10, whose no-display/context/surface handles need the native EGL
 * library, cannot be shadowed; test classes come first on the classpath, so this one is read instead. It holds
 * the handles as null and the int constants with Android's values; no EGL call is made through it, as Robolectric's
 * GLSurfaceView never starts its GL thread.
 */
public interface EGL10 extends EGL {
    Object EGL_DEFAULT_DISPLAY = null;
    EGLDisplay EGL_NO_DISPLAY = null;
    EGLContext EGL_NO_CONTEXT = null;
    EGLSurface EGL_NO_SURFACE = null;

    int EGL_ALPHA_SIZE = 12321;
    int EGL_BLUE_SIZE = 12322;
    int EGL_GREEN_SIZE = 12323;
    int EGL_RED_SIZE = 12324;
    int EGL_DEPTH_SIZE = 12325;
    int EGL_STENCIL_SIZE = 12326;
    int EGL_NONE = 12344;
    int EGL_RENDERABLE_TYPE = 12352;
    int EGL_HEIGHT = 12374;
    int EGL_WIDTH = 12375;
    int EGL_DRAW = 12377;
    int EGL_READ = 12378;
}
