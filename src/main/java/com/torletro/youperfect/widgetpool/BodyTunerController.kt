package com.torletro.youperfect.widgetpool

import android.content.Context

/** The body tuner panel's controller, made on the panel's context; the panel calls none of its members. */
class BodyTunerController(val context: Context)
