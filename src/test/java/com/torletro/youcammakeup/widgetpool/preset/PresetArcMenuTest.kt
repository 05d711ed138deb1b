/*
 * Checks the preset arc menu by simulated touch. The menu is inflated into an activity as a
 * non-favorite with the given button bits. A press on its main layout opens the arc, and releasing
 * over the centre of the Add button should make onAddClick the first callback. Every callback
 * appends its own tag, so the order of calls can be checked.
 */
package com.torletro.youcammakeup.widgetpool.preset

import android.app.Activity
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PresetArcMenuTest {

    @Test
    fun releasingOverTheAddButtonClicksIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The menu is built with an empty attribute set, as if inflated from XML with no
        // attributes.
        val menu = PresetArcMenu(activity, Robolectric.buildAttributeSet().build())
        val calls = mutableListOf<String>()
        menu.setCallback(object : PresetArcMenu.ArcMenuListener {
            override fun onAddClick() { calls.add("add") }
            override fun onDeleteClick() { calls.add("delete") }
            override fun onMenuHidden() { calls.add("hidden") }
        })
        activity.setContentView(menu)
        menu.setAsFavorite(false)
        menu.setButtonVisibility(0x20 or 0x40)
        ShadowLooper.idleMainLooper()

        val main = menu.findViewById<View>(R.id.presetArcMainLayout)
        // The down event at (150, 300) is dispatched straight to the main layout. Idling
        // afterwards lets any posted work from the press run before the release.
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150f, 300f, 0))
        ShadowLooper.idleMainLooper()

        val arc = menu.findViewById<View>(R.id.presetArcCircleLayout)
        // getHitRect gives the Add button's bounds relative to its parent. Adding the arc layout's
        // left and top moves the release point into the main layout's coordinates.
        val add = Rect().also { menu.findViewById<View>(R.id.presetArcAdd).getHitRect(it) }
        main.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP,
            arc.left + add.exactCenterX(), arc.top + add.exactCenterY(), 0))

        // first() is checked rather than the whole list, so a hidden callback that follows the add
        // does not fail the test.
        assertEquals("add", calls.first())
    }
}
