// Stand-in for the app's native-engine loader: the native libraries (renderer) are not rebuilt, so none is loaded.
package app.context;

public final class NativeEngine
{
    private NativeEngine()
    {
    }

    public static boolean isLoaded()
    {
        return false;
    }

    public static void ensureLoaded()
    {
    }
}
