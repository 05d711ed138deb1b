/*
 * Wraps a string resource id as a TitledItem for tutorial hints, comparing, hashing and printing
 * by id only, with shared preset hints.
 */
package com.torletro.youcammakeup.regrouping.tutorial

import torvinor.TitledItem
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R

class TutorialHint(override val id: Int) : TitledItem {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TutorialHint) return false
        val that = other
        // Equal ids mean equal hints, regardless of instance.
        return id == that.id
    }

    override fun hashCode(): Int {
        return Integer.hashCode(id)
    }

    override fun toString(): String {
        return "Hint(id=$id)"
    }

    companion object {
        /**
         * Id 0 marks the absence of a hint.
         */
        val NONE = TutorialHint(0)

        val HINT_1 = TutorialHint(R.string.regrouping_tutorial_hint_1)

        val HINT_2 = TutorialHint(R.string.regrouping_tutorial_hint_2)

        val HINT_3 = TutorialHint(R.string.regrouping_tutorial_hint_3)
    }
}
