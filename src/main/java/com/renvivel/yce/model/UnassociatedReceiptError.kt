/*
 * An ApiFailure with the caller's message and the fixed UnassociatedReceipt server error code.
 */
package com.renvivel.yce.model

internal class UnassociatedReceiptError(message: String?): ApiFailure(message, ServerErrorCode.UnassociatedReceipt.errorCode)
