/*
 * Renders an ORDER BY term, e.g. key "date" ascending gives "date asc".
 */
package app.query.condition

data class OrderByCond(val key: String, val asc: Boolean) {
    fun toSql(): String = key + " " + (if (asc) "asc" else "desc")
}
