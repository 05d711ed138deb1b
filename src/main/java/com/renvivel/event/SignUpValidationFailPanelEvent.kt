package com.renvivel.event

/**
 * Value types of the sign-up validation failure panel event (YMK_Signup_Validation_Fail_Panel).
 */
object SignUpValidationFailPanelEvent {
    enum class Operation

    enum class Channel
}
