/*
 * Receives encoder failures, which the MP4 exporter records as CodecError.
 */
package animation

interface ErrorCallback {
    fun onError(e: Throwable?)
}
