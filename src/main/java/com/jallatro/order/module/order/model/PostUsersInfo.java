/*
 * Plain ID and name pair for one user, with public fields.
 */
package com.jallatro.order.module.order.model;

/**
 * 岗位执行人，数据信息
 *
 */
public class PostUsersInfo {

    public String userId;
    public String userName;
}
