package com.branoro.choose.view;

import com.branoro.model.OrganizationNode;

import java.util.List;

/** The department chooser screen, as its presenter drives it. */
public interface ChooseNodeView {
    /** The children of the department shown. */
    void showCurNode(List<OrganizationNode> nodes);

    /** The path from the root to the department shown. */
    void showCurCrumbs(List<OrganizationNode> nodes);

    /** The choice changed. */
    void refreshNodes();

    /** No more than max departments may be chosen. */
    void onUpToLimit(int max);
}
