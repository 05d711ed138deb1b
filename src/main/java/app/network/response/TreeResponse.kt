/*
 * Holds an optional album category list that stays null until it is set.
 */
package app.network.response

import album.model.AlbumCategory
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class TreeResponse : GsonBaseResponse() {
    var tree : ArrayList<AlbumCategory>? = null
        private set
}
