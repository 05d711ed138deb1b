/*
 * Abstract base that passes its map straight to MapBase and adds nothing.
 */
package shape

abstract class MapObject(map: Map<*, *>) : MapBase(map)
