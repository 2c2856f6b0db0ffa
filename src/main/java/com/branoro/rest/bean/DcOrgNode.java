/*
 * Shared view of a tree entry: whether it is a department, and its display name.
 */
package com.branoro.rest.bean;

public interface DcOrgNode {
    boolean isDept();

    String getName();
}
