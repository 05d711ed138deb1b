package app.multilayer.state

/**
 * One recorded piece of a layer's edit state (alpha, blend mode, position, border ...). Layers hand it back in
 * [ObjectLayer.undo] and [ObjectLayer.redo]; the tasks in tf record it.
 */
interface EditModel
