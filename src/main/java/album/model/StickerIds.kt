/*
 * Provides a fixed list of four sticker identifiers as a static field for Java callers, next to a
 * private two-entry list of butterfly sticker identifiers.
 */
package album.model

class StickerIds {
    companion object {
        private val butterflyStickerIds = ArrayList<String>().apply {
            add("sticker_06_butterfly_yellow")
            add("bf2bfe9a-99c0-4e84-a598-02a37675215f")
        }
        @JvmField
        val ids = ArrayList<String>().apply {
            add("307c5e85-8018-4357-8bb6-1802bb00f9f0")
            add("d2a21d5d-8d1c-4c5a-8dde-3a2924a9b86a")
            add("de6722fa-eebb-469a-8887-9b45604412e1")
            add("57d3c910-f398-4832-8d8d-6ae57156c373")
        }
    }
}
