/*
 * Callback interface receiving a Node and its int position.
 */
package com.framework.view.list.tree;

public interface OnTreeNodeClickListener {
    void onTreeNodeClick(Node mNode, int position);
}
