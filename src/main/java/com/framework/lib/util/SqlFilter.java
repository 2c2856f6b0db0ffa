package com.framework.lib.util;

/**
 * Strips statement separators and comment marks from text put into SQL, so it cannot end the
 * statement or comment out the rest.
 */
public final class SqlFilter {

    private SqlFilter() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static String tranSQLInject(String sql) {
        if (sql == null) {
            return null;
        }
        String prev;
        do {
            prev = sql;
            sql = sql.replace(";", "").replace("--", "").replace("/*", "").replace("*/", "");
        } while (!sql.equals(prev));
        return sql;
    }
}
