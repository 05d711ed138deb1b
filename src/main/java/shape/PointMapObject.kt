package shape

/**
 * Base for the specs that only read points from their map.
 */
abstract class PointMapObject(map: Map<*, *>) : MapBase(map)
