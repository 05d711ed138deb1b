/*
 * Callback interface with one method for encoded bytes and one for errors.
 */
package app.encoding

interface EncodedDataListener {

    fun onEncoded(
        bytes: ByteArray
    )

    fun onError(
        ex: Exception
    )

}
