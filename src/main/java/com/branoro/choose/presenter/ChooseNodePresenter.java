package com.branoro.choose.presenter;

import com.branoro.model.OrganizationNode;

import java.util.List;

/** Walks the department tree and keeps the chosen departments (at most a limit). */
public interface ChooseNodePresenter {
    /** Shows the department being shown (the root at first). */
    void navToCurDepart(boolean reload);

    /** Goes into a department. */
    void selectNode(OrganizationNode node);

    /** Goes back to a department of the path. */
    void selectCrumbNode(int index);

    /** Goes up a level; false at the root. */
    boolean preDepart();

    /** Chooses a department, or drops it when chosen. */
    void totalChoose(OrganizationNode node);

    /** Tells the screen when the limit is passed. */
    void checkLimit();

    boolean canSelect(OrganizationNode node);

    boolean canChoose(OrganizationNode node);

    boolean isChoose(OrganizationNode node);

    void cancelChoose(OrganizationNode node);

    void clearChoose();

    List<OrganizationNode> getChooseNodes();
}
