/*
 * Turns a bit-flag media request into selection text on media_type, with one equality clause for
 * each set flag, joined with OR inside parentheses.
 */
package app.media

object MediaTypeQuery {
    fun mediaTypeClause(type: Int): CharSequence = "media_type = $type"

    fun hasType4(type: Int): Boolean {
        return hasFlag(type, 4)
    }
    fun hasType1(type: Int): Boolean {
        return hasFlag(type, 1)
    }
    fun hasType2(type: Int): Boolean {
        return hasFlag(type, 2)
    }

    fun hasFlag(type: Int, targetType: Int): Boolean {
        return (type and targetType) == targetType
    }

    /**
     * Builds a selection that matches any of the requested media types.
     */
    fun buildMediaTypeWhere(requestType: Int): String {
        val types = ArrayList<Int>()
        // Flag 1 maps to value 1, flag 4 to value 2 and flag 2 to value 3. For example,
        // requestType 5 gives "( media_type = 1 OR media_type = 2 )".
        if (hasType1(requestType)) {
            types.add(1)
        }
        if (hasType4(requestType)) {
            types.add(2)
        }
        if (hasType2(requestType)) {
            types.add(3)
        }
        val typeWhere = types.joinToString(" OR ") {
            mediaTypeClause(it)
        }
        return "( $typeWhere )"
    }
}
