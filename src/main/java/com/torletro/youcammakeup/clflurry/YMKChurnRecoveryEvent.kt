package com.torletro.youcammakeup.clflurry

/**
 * The churn recovery offer is shown to a user who cancelled a free trial or a subscription, or
 * the user goes on from it.
 */
class YMKChurnRecoveryEvent(operation: Operation, userType: UserType) : FlurryBaseEvent("YMK_Churn_Recovery") {

    enum class Operation {
        show,
        `continue`
    }

    /** Why the user is offered the recovery. */
    enum class UserType {
        cancel_free_trial,
        cancel_subscribe
    }

    init {
        val params = HashMap<String, String>()
        params["operation"] = operation.name
        params["user_type"] = userType.name
        finalizeParams(params)
    }
}
