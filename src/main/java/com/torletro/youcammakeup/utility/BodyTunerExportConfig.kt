/*
 * Gson-mapped region config with a body_tuner_export value, 0 by default, read-only outside.
 */
package com.torletro.youcammakeup.utility

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class BodyTunerExportConfig : RegionConfig() {
  @SerializedName("body_tuner_export")
  var bodyTunerExport = 0
    private set
}
