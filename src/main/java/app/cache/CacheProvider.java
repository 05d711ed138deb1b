/*
 * Declares the one operation, flush, that cache providers implement.
 */
package app.cache;

public interface CacheProvider
{
    void flush();
}
