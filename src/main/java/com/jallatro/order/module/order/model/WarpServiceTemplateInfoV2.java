/*
 * Pairs a template instance id with its service template list stored as JSON text.
 */
package com.jallatro.order.module.order.model;

/**
 * 临时打包服务一级模板
 *
 */
public class WarpServiceTemplateInfoV2 {

	public String templateInstId;// 具体某个实例ID
	public String serviceTemplateListJsonInfo;
}
