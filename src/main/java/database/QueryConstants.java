package database;

/** Arguments the app's SQLite queries share. */
public final class QueryConstants {
    /** The LIMIT of a query that reads one row. */
    public static final String LIMIT_1 = "1";

    private QueryConstants() {
    }
}
