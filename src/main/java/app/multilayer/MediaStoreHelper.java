package app.multilayer;

/**
 * The media library's shared helpers (query helper, settings store, album and thumbnail caches,
 * MediaStore columns and URIs) under the name the library screens use; they are QueryConstants'.
 */
public class MediaStoreHelper extends QueryConstants {
}
