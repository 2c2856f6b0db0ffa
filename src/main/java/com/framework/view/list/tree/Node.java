package com.framework.view.list.tree;

/**
 * A node of a tree list, handed to OnTreeNodeClickListener.
 */
public class Node {
}
