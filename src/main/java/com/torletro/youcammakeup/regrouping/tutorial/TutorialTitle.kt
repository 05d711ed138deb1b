/*
 * Wraps a string resource id as a TitledItem for tutorial titles; equals, hashCode and toString
 * use only the id, and the companion offers preset titles.
 */
package com.torletro.youcammakeup.regrouping.tutorial

import torvinor.TitledItem
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R

class TutorialTitle(override val id: Int) : TitledItem {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TutorialTitle) return false
        val that = other
        return id == that.id
    }

    override fun hashCode(): Int {
        return Integer.hashCode(id)
    }

    override fun toString(): String {
        return "Title(id=$id)"
    }

    companion object {
        /**
         * Id 0 is the placeholder for no title.
         */
        val NONE = TutorialTitle(0)

        val TITLE_1 = TutorialTitle(R.string.regrouping_tutorial_title_1)

        val TITLE_2 = TutorialTitle(R.string.regrouping_tutorial_title_2)
    }
}
