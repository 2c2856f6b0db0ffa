/*
 * Deprecated initialization data holding only an id and a title.
 */
package com.framework.template.model.init;

/**
 * 该类型初始化数据
 */
@Deprecated
public class InitDataC implements InitData {
    public String id;//id
    public String title;
}
