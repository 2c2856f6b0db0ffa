/*
 * Node view for this tree: whether an entry is a department, and its display name.
 */
package com.branoro.rest.bean;

public interface DcYBSOrgNode {
    boolean isDept();

    String getName();
}
