/*
 * Gson-serializable group of album items under one category id.
 */
package album.model;

import com.pf.common.gson.Gsonlizable;

import java.util.List;

@Gsonlizable
public class AlbumCategory {
    public List<AlbumItem> items;
    public String categoryId;
}
