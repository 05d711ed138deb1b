package com.torletro.youperfect.widgetpool.panel.bodytunerpanel

/** What the body tuner's view model reports on its edit streams: an edit was made. */
enum class EditStatus {
    EDIT
}
