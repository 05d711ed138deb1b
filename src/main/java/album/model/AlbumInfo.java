/*
 * Gson-serializable album metadata; toJson serializes it with the shared GSON instance from
 * GsonBaseResponse.
 */
package album.model;

import com.pf.common.gson.Gsonlizable;

import app.network.response.GsonBaseResponse;

@Gsonlizable
public class AlbumInfo {
    public String categoryId;
    public String name;
    public Long lastModified;
    public String color;

    public String toJson() {
        return GsonBaseResponse.GSON.toJson(this);
    }

}
