/*
 * Contract for turning caching on or off, reporting whether caching applies, and getting or
 * setting a length.
 */
package com.branoro.model;

public interface Snapshot {

    void enableCache(boolean enable);

    boolean cacheable();

    int length();

    void setLength(int length);
}
