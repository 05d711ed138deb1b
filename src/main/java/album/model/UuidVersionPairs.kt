/*
 * Keeps two private tables pairing an identifier with a version string, and exposes only the
 * second table through pairs and its identifiers through uuids.
 */
package album.model

class UuidVersionPairs {
    companion object {
        private val firstUuidVersionPairs = ArrayList<Pair<String, String>>().apply {
            add(Pair("27f666d0-966c-6a00-75ea-5991d8cbd8a0", "13600207"))
            add(Pair("13f630d0-2e6c-4a09-8ea5-d8cbd58018a7", "13600207"))
            add(Pair("d28c2ec4-fb15-4cc7-9c3a-2a8f7b83d10d", "13600178"))
        }
        /**
         * Version strings repeat here (13600176 and 13600181 appear twice each), so a version
         * cannot serve as a unique key.
         */
        private val secondUuidVersionPairs = ArrayList<Pair<String, String>>().apply {
            add(Pair("8157367c-d656-420f-a267-94c5eae89c7d", "13600176"))
            add(Pair("74679ea8-a42c-4b0f-89eb-d07b8503c343", "13600177"))
            add(Pair("8110e288-3793-4481-b2fe-5fa53933c481", "13600181"))
            add(Pair("54da3700-4946-4116-8236-2e7494b96979", "13600176"))
            add(Pair("e81e736c-99bd-4613-b26f-71b65e7c16fb", "13600181"))
        }
        /**
         * Returns the same list object on every access, so changes made through it persist for
         * later callers and show up in uuids.
         */
        val pairs: ArrayList<Pair<String, String>> get() = secondUuidVersionPairs
        /**
         * Builds a new list on every access from each pair's first element.
         */
        @JvmStatic
        val uuids: List<String> get() = pairs.map { it.first }
    }
}
