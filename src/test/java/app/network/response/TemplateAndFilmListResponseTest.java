/*
 * Checks list parsing in the template, film and category responses. The tests cover which entries
 * survive, what the total count reads on success and on failure, and what each failing status
 * gives. Templates and films drop entries they can't read as objects, and a failed category list
 * gives null.
 */
package app.network.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.eventtemplate.TemplateMetadata;
import app.metadata.AlignmentData;
import app.metadata.CategoryMetadata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemplateAndFilmListResponseTest {

    @Test
    public void templateListKeepsParsableEntriesAndTheServersTotal() {
        // The second template is a bare string rather than an object, so it is dropped and one
        // template remains.
        TemplatesResponse response = new TemplatesResponse("{\"status\":\"ok\",\"totalCount\":7,\"templates\":["
                + "{\"guid\":\"t1\",\"downloadUrl\":\"https://cdn.invalid/t1.zip\",\"downloadFileSize\":1024},"
                + "\"not an object\"]}");

        List<TemplateMetadata> templates = response.getTemplates();
        assertEquals(1, templates.size());
        assertEquals("t1", templates.get(0).getGuid());
        // downloadUrl becomes the download URI, and downloadFileSize becomes the long file size.
        assertEquals("https://cdn.invalid/t1.zip", templates.get(0).getDownloadUri().toString());
        assertEquals(1024L, templates.get(0).getFileSize());
        // The total stays at the server's 7 even though only one template was parsed.
        assertEquals(7, response.getTotalCount());

        TemplatesResponse failed = new TemplatesResponse("{\"status\":\"error\"}");
        assertNull(failed.getTemplates());
        // On error, TemplatesResponse gives a null list and a total of -1.
        assertEquals(-1, failed.getTotalCount());
        // TemplateListResponse, by contrast, gives an empty list rather than null for the
        // "notfound" status.
        assertTrue(new TemplateListResponse("{\"status\":\"notfound\"}").getTemplates().isEmpty());
    }

    @Test
    public void filmListDropsBadFilmsWhileCategoryListKeepsTheirPlace() throws Exception {
        BeautyFilmListResponse films = new BeautyFilmListResponse(
                "{\"status\":\"OK\",\"totalCount\":3,\"filmList\":[{\"id\":1},42]}");
        List<AlignmentData> filmList = new ArrayList<>(films.getFilms());
        assertEquals(1, filmList.size());
        // toJson gives back the film's fields, here id 1.
        assertEquals(1, filmList.get(0).toJson().getInt("id"));
        assertEquals(3, films.getTotalCount());

        CategoryListResponse2 categories = new CategoryListResponse2("{\"status\":\"ok\",\"totalCount\":1,"
                + "\"categoryList\":[{\"categoryId\":12,\"lastModified\":99}]}");
        CategoryMetadata category = categories.getCategories().iterator().next();
        assertEquals(12L, category.getId());
        // The stored lastModified of 99 is returned rather than the 5 passed in.
        assertEquals(99L, category.getLastModified(5L));
        // An "expired" status gives no category collection.
        assertNull(new CategoryListResponse2("{\"status\":\"expired\"}").getCategories());
    }
}
