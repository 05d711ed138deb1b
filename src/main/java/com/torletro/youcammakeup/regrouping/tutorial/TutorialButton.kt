/*
 * Wraps a string resource id as a TitledItem for tutorial buttons, with equality, hash and text
 * form all driven by that id alone.
 */
package com.torletro.youcammakeup.regrouping.tutorial

import torvinor.TitledItem
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R

class TutorialButton(override val id: Int) : TitledItem {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TutorialButton) return false
        val button = other
        // Two instances with the same id are equal, so a fresh TutorialButton(id) matches a
        // preset.
        return id == button.id
    }

    override fun hashCode(): Int {
        return Integer.hashCode(id)
    }

    override fun toString(): String {
        return "Button(id=$id)"
    }

    companion object {
        /**
         * Id 0 stands for no button.
         */
        val NONE = TutorialButton(0)

        val BUTTON_1 = TutorialButton(R.string.regrouping_tutorial_button_1)

        val BUTTON_2 = TutorialButton(R.string.regrouping_tutorial_button_2)

        val BUTTON_3 = TutorialButton(R.string.regrouping_tutorial_button_3)

        val BUTTON_4 = TutorialButton(R.string.regrouping_tutorial_button_4)

        val BUTTON_OK = TutorialButton(R.string.dialog_Ok)
    }
}
