package app.query.condition

/**
 * Base class for a single condition
 */
abstract class WhereCondition {

    /**
     * Get the sql where condition String
     * @return sql where condition
     */
    abstract fun makeWhere(requestType: Int, args: ArrayList<String>, needAnd: Boolean = true): String

    abstract fun getSuffix(): String?

    abstract fun isEmpty(): Boolean
}
