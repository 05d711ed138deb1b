/*
 * Abstraction for running a content query against a URI and returning its Cursor.
 */
package app.io;

import android.database.Cursor;
import android.net.Uri;

public interface CursorProvider
{
    Cursor query(Uri uri);
}
