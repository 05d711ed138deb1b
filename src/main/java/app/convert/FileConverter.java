/*
 * Static entry points that start a ConvertTask for one input path, with an optional output
 * directory and listener. convertFile and convertFileWithListener both pass to convertFileTo with
 * a null output directory. createConverter instead returns a task that carries a result callback.
 * The nested interfaces describe callbacks for results and errors, a path store, and a converter
 * that receives the running task.
 */
package app.convert;

import android.content.Context;

import java.io.File;

public class FileConverter {

    public static void convertFile(Context context, String path) {
        convertFileTo(context, path, null, null);
    }

    public static void convertFileTo(Context context, String absoluteInputPath, String absoluteOutputDirPath, ConvertListener listener) {
        new ConvertTask().start(context, absoluteInputPath, absoluteOutputDirPath, listener);
    }

    public static void convertFileWithListener(Context context, String path, ConvertListener listener) {
        convertFileTo(context, path, null, listener);
    }

    /**
     * Unlike the other entry points, this does not call start, so the caller must start the
     * returned task.
     */
    public static ConvertTask createConverter(ResultCallback callback) {
        return new ConvertTask().withResultCallback(callback);
    }

    public interface ResultCallback {
        void onResult(String path);
    }

    public interface PathStore {
        void add(String val);

        String resolve(String val);

        String normalize(String val);

        void remove(String key);

        String[] list();
    }

    public interface Converter {
        void convert(Context context, String[] inputPaths, String inputExt,
                     File outputDir, ConvertTask converter);
    }

    public interface ConvertListener {
        void onError(Throwable e);

        void onComplete();
    }
}
