/*
 * Declares what a node-selection model offers: a numeric limit, the chosen OrganizationNode list,
 * a crumb list with indexed access, per-node checks and choose or cancel calls, a current node,
 * child lookup and clearing. How these interact is left to implementations.
 */
package com.branoro.choose.model;

import com.branoro.model.OrganizationNode;

import java.util.List;

public interface ChooseNodeModel {

    int getLimit();

    void setLimit(int limit);

    void setChooseNodes(List<OrganizationNode> chooseNodes);

    List<OrganizationNode> getChooseNodes();

    List<OrganizationNode> getCrumbNodes();

    OrganizationNode getCrumbNode(int index);

    boolean isChoose(OrganizationNode node);

    /**
     * 判断此部们中的人员是否都已选中
     */
    boolean totalChoose(OrganizationNode node);

    boolean choose(OrganizationNode node);

    boolean canChoose(OrganizationNode node);

    boolean cancelChoose(OrganizationNode node);

    boolean canSelect(OrganizationNode node);

    void setCurNode(OrganizationNode curNode);

    OrganizationNode preDepart();

    List<OrganizationNode> getChildNode(OrganizationNode currentNode);

    void clearChoose();
}
