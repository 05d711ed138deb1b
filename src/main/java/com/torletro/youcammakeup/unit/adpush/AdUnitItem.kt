/*
 * Holds one ad push item's fields, each preset so no value starts out null.
 */
package com.torletro.youcammakeup.unit.adpush

import com.pf.common.gson.Gsonlizable

@Gsonlizable
class AdUnitItem {
    var adUnitItemId: String = ""
    var isPushed = false
    var title: String = ""
    var message: String = ""
    var actionUrl: String = ""
    var imageUrl: String = ""
    /**
     * Preset from a DauPromoteUnit constant, unlike the other numeric fields, which start at zero.
     */
    var periodOfMinutes: Int = DauPromoteUnit.SEVEN_DAY_IN_MINUTE
    var lastModified: Long = 0
}
