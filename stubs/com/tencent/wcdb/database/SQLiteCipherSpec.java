package com.tencent.wcdb.database;

/**
 * Stand-in for WCDB's cipher settings (page size, KDF rounds); the stand-in database is not
 * encrypted, so there is nothing to set.
 */
public class SQLiteCipherSpec {
}
