package com.renvivel.utils

import com.renvivel.yce.model.ApiFailure

/**
 * Generic callback interface for operations that return a single result.
 * 
 * @param T The type of the success result data
 */
interface ResultCallback<T> {
    /**
     * Called when the operation completes successfully.
     * 
     * @param data The operation result data
     */
    fun onSuccess(data: T)
    
    /**
     * Called when the operation fails.
     * 
     * @param apiFailure The failure details containing error information
     */
    fun onFailure(apiFailure: ApiFailure)
}
