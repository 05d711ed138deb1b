package app.network.response;

/**
 * The server's content-category answer, kept whole by CacheProviders.ContentCategoryHelper; no
 * caller reads its fields.
 */
public class ContentCategoryResponse extends GsonBaseResponse {
}
