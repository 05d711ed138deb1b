/*
 * Instance wrappers around File construction, existence checks and length, letting callers route
 * these calls through an object.
 */
package app.io;

import java.io.File;

public class FileHelper
{
    public boolean fileExists(File file)
    {
        return file.exists();
    }

    public File newFile(String path)
    {
        return new File(path);
    }

    public long fileLength(File file)
    {
        return file.length();
    }
}
