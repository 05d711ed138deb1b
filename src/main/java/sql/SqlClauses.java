package sql;

import java.util.Collection;

import app.launcher3.CursorUtils;

/** SQL text pieces for the DAOs (see CursorUtils). */
public final class SqlClauses {
    private SqlClauses() {
    }

    /** " IN ('a','b')" for the values, quoted, to follow a column name. */
    public static String toInClause(Iterable<?> values) {
        return CursorUtils.toInClause(values);
    }
}
