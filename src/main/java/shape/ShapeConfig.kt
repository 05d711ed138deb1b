/*
 * Reads kind, target and c1; c2 is read only when kind is 3, otherwise p2 is null.
 */
package shape

class ShapeConfig(map: Map<*, *>) : PointMapObject(map) {
    val kind = map["kind"] as Int
    val target = readPointByKey("target")
    val p1 = readPointByKey("c1")
    val p2 = if (kind == 3) readPointByKey("c2") else null
}
