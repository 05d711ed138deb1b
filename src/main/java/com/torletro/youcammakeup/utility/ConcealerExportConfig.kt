/*
 * Gson-mapped region config with a concealer_export value, 1 unless JSON sets it.
 */
package com.torletro.youcammakeup.utility

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class ConcealerExportConfig : RegionConfig() {
  @SerializedName("concealer_export")
  val concealerExport = 1
}
