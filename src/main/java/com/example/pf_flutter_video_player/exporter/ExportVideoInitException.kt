package com.example.pf_flutter_video_player.exporter

/** The export's codecs could not be set up; the plug-in answers "export_video_init_failed". */
open class ExportVideoInitException(detailMessage: String, cause: Throwable? = null) : Exception(detailMessage, cause)
