/*
 * Holds one mutable integer object id, taken from the constructor argument or set to 0 by the
 * no-argument constructor.
 */
package app.editor.model

import app.multilayer.state.EditModel

class ObjectIdState(objectId: Int): EditModel {
    constructor() : this(0)
    private var objectId: Int = 0

    init {
        this.objectId = objectId
    }


    fun getObjectId() = objectId

    fun setObjectId(previousId: Int) {
        this.objectId = previousId
    }
}
