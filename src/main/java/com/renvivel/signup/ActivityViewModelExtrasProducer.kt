/*
 * Supplies ViewModel creation extras for a fragment: the caller's producer is used when present
 * and returns non-null, otherwise the host activity's default extras are used.
 */
package com.renvivel.signup

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class ActivityViewModelExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val fragment: Fragment
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        if (extrasProducer != null) {
            val ret = extrasProducer.invoke()
            // A null result from the producer falls through to the activity defaults instead of
            // being returned.
            if (ret != null) return ret
        }
        return fragment.requireActivity().defaultViewModelCreationExtras
    }
}
