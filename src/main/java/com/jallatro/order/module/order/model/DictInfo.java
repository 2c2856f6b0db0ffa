/*
 * A plain code and name pair with public fields and no behavior.
 */
package com.jallatro.order.module.order.model;

public class DictInfo {

    public String code ;
    public String name ;
}
