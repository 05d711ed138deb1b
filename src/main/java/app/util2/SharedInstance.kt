/*
 * Holds one eagerly created SharedInstance, exposed to Java as a static field.
 */
package app.util2

class SharedInstance {

    companion object {
        @JvmField
        val instance = SharedInstance()
    }
}
