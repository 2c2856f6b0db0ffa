/*
 * Name and string value pair for one user type option.
 */
package com.jallatro.basicservices.module.user.model;

public class UserTypeInfo {
    public String name;
    public String id;
}
