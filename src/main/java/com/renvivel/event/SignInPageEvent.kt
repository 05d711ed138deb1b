package com.renvivel.event

/**
 * Values of the sign-in page analytics event (YMK_Signin_Page): what happened, where the page was
 * opened from, and which sign-in channel was used.
 */
object SignInPageEvent {
    enum class Operation { show, click, cancel, success_login }

    enum class Source { image_to_video, notice_dialog, opening_tutorial, profile, setting }

    enum class Channel { email, google }
}
