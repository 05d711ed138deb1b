package com.torletro.youcammakeup.camera.panel.consultationmode

import androidx.fragment.app.Fragment

/**
 * The try-look pane of the AI beauty-advisor edit screen (AiBaEditViewActivity), put in the
 * screen's aiBaTryLookFragment slot once the photo is loaded; the look picked on the result page
 * comes in its arguments ("AI_BA_TRY_LOOK_ID"). The AI look list of the tree (AiBaTryLookAdapter)
 * applies looks on a camera (AiTryLookCameraCtrl), which the edit screen is not, so the pane shows
 * no list of its own: it is ready once it is added to the screen.
 */
class TryLookFragment : Fragment() {
    fun isReady(): Boolean = isAdded
}
