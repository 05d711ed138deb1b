package com.renvivel.utils

import com.renvivel.yce.model.ApiFailure

/**
 * Generic callback interface for operations that return a list of results.
 * 
 * @param T The type of items in the result list
 */
interface ListCallback<T> {
    /**
     * Called when the operation completes successfully with a list of items.
     * 
     * @param data The list of result items
     */
    fun onListLoaded(data: List<T>)
    
    /**
     * Called when the operation fails.
     * 
     * @param apiFailure The failure details containing error information
     */
    fun onFailure(apiFailure: ApiFailure)
}
