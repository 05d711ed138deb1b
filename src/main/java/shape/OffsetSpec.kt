/*
 * Holds one point read from the map's "offset" entry.
 */
package shape

class OffsetSpec(map: Map<*, *>) : PointMapObject(map) {
    val offset = readPointByKey("offset")
}
