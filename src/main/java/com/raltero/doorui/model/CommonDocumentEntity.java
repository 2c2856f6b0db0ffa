/*
 * Plain data holder for one help item: an icon id, title and content.
 */
package com.raltero.doorui.model;

/**
 * 公共的帮助文档界面,如:常见问题描述，智能门禁使用教程
 */
public class CommonDocumentEntity {

    public int imgId;//头部item图标
    public String title;//item描述信息
    public String content;

}
