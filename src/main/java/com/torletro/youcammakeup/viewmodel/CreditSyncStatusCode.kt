package com.torletro.youcammakeup.viewmodel

/**
 * Status codes the credit state update (FlutterFeatureRoomApi.updateCreditState) sends to the
 * Flutter feature rooms; 0 is a finished sync, as the other AI helpers send it (getZero()).
 */
enum class CreditSyncStatusCode(val code: Int) {
    SUCCESS(0)
}
