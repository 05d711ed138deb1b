/*
 * Records which object sits below a layer, as an ObjectIdState holding downLayerObjectId.
 */
package tf

import app.editor.model.ObjectIdState
import app.multilayer.state.EditModel
import app.multilayer.state.ObjectLayer

class LayerOrderTask : SingleRecord() {

    /**
     * Undo path: when checkSingleTarget passes and the saved state is an ObjectIdState, the
     * earlier id goes back on the first target, which is then passed to callback.
     */
    override fun applyToTargets(targetList: ArrayList<ObjectLayer>) {
        if (checkSingleTarget(targetList) && previousState is ObjectIdState) {
            targetList[0].downLayerObjectId = (previousState as ObjectIdState).getObjectId()
            callback?.accept(targetList[0])
        }
    }

    /**
     * Redo path: the same checks, but the current id is applied.
     */
    override fun refreshTargets(targetList: ArrayList<ObjectLayer>) {
        if (checkSingleTarget(targetList) && currentState is ObjectIdState) {
            targetList[0].downLayerObjectId = (currentState as ObjectIdState).getObjectId()
            callback?.accept(targetList[0])
        }
    }

    override fun createState(target: ObjectLayer): EditModel {
        return ObjectIdState().apply { setObjectId(target.downLayerObjectId) }
    }

}
