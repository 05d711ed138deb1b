/*
 * Collects flags for a YMK_Background_Removal event through chained setters, then sendEvent turns
 * them into parameters, finalizes them and sends them in one step.
 */
package com.torletro.youcammakeup.clflurry

/**
 * YMK_Background_Removal
 */
class BackgroundRemovalEvent : FlurryBaseEvent("YMK_Background_Removal", "1") {

    private var applied = false
    private var brushUsed = false
    private var eraserUsed = false
    private var backToNull = false

    fun markApplied(): BackgroundRemovalEvent {
        applied = true
        return this
    }

    fun setBackToNull(backToNull: Boolean): BackgroundRemovalEvent {
        this.backToNull = backToNull
        return this
    }

    fun setBrushUsed(brushUsed: Boolean): BackgroundRemovalEvent {
        this.brushUsed = brushUsed
        return this
    }

    fun setEraserUsed(eraserUsed: Boolean): BackgroundRemovalEvent {
        this.eraserUsed = eraserUsed
        return this
    }

    fun sendEvent() {
        val params = newBaseMap()
        // Once markApplied is called no method clears it, so a reused instance keeps reporting
        // apply instead of exit.
        params["operation"] = if (applied) "apply" else "exit"
        params["brush"] = yesNo(brushUsed)
        params["eraser"] = yesNo(eraserUsed)
        params["back_to_null"] = yesNo(backToNull)

        finalizeParams(params)
        send()
    }
}
