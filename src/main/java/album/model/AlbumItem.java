/*
 * Gson-serializable album entry holding an id, subtype, usage, layout and modification time.
 */
package album.model;

import com.pf.common.gson.Gsonlizable;

@Gsonlizable
public class AlbumItem {
    public String guid;
    public String subType;
    public String usageType;
    public String layout;
    public Long lastModified;
}
