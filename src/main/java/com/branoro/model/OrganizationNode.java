package com.branoro.model;

/**
 * A node in the organization tree, either a department or an employee, linked upward through
 * getParent.
 */
public interface OrganizationNode {

    /**
     * 节点返回 uniqueKey  唯一值
     * @return
     */
    public String getUniqueKey();

    /**
     * 节点类型  部门或者员工
     * @return
     */
    public NodeType getType();

    /**
     * 获取节点的ID
     * @return
     */
    public String getId();

    /**
     * 节点名称
     * @return
     */
    public String getName();

    public CharSequence getPositionname();

    public CharSequence getPosition();

    public String getCode();//代码 如 4.1.1

    public long getTimestamp();//时间

    public void setParent(OrganizationNode node);

    public OrganizationNode getParent();

    /**
     * DEPART and USER are the only node kinds.
     */
    enum NodeType {
        DEPART, //部门
        USER;   //员工
    }

}
