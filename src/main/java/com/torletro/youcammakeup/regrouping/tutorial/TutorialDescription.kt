/*
 * Wraps a string resource id as a TitledItem for tutorial description text; equality, hash and
 * text form rely only on the id, and the companion holds ready-made instances for each numbered
 * description.
 */
package com.torletro.youcammakeup.regrouping.tutorial

import torvinor.TitledItem
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R

class TutorialDescription(override val id: Int) : TitledItem {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TutorialDescription) return false
        val that = other
        // Compares ids only, so instances built separately from the same resource are equal.
        return id == that.id
    }

    override fun hashCode(): Int {
        // Kept consistent with equals so descriptions behave correctly as set members or map keys.
        return Integer.hashCode(id)
    }

    override fun toString(): String {
        return "Description(id=$id)"
    }

    companion object {
        /**
         * Id 0 is the placeholder meaning no description.
         */
        val NONE = TutorialDescription(0)

        val DESCRIPTION_1 = TutorialDescription(R.string.regrouping_tutorial_description_1)

        val DESCRIPTION_2 = TutorialDescription(R.string.regrouping_tutorial_description_2)

        val DESCRIPTION_3 = TutorialDescription(R.string.regrouping_tutorial_description_3)

        val DESCRIPTION_4 = TutorialDescription(R.string.regrouping_tutorial_description_4)

        val DESCRIPTION_5 = TutorialDescription(R.string.regrouping_tutorial_description_5)

        val DESCRIPTION_6 = TutorialDescription(R.string.regrouping_tutorial_description_6)

        val DESCRIPTION_7 = TutorialDescription(R.string.regrouping_tutorial_description_7)

        val DESCRIPTION_8 = TutorialDescription(R.string.regrouping_tutorial_description_8)

        val DESCRIPTION_9 = TutorialDescription(R.string.regrouping_tutorial_description_9)

        val DESCRIPTION_10 = TutorialDescription(R.string.regrouping_tutorial_description_10)
    }
}
