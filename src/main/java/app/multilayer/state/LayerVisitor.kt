/*
 * Callback interface receiving an ObjectLayer through its single accept method.
 */
package app.multilayer.state

interface LayerVisitor {
    fun accept(recordClip: ObjectLayer)
}
