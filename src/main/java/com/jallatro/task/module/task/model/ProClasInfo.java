/*
 * A tree node: childs holds nested nodes of the same type, each with an id, a name, a total and a
 * tick flag.
 */
package com.jallatro.task.module.task.model;

import java.util.ArrayList;

public class ProClasInfo {
	public String optionId;
	public String optionName;
	public ArrayList<ProClasInfo> childs;
	
	public String sumInst;        //总指标
	public boolean isChecked;
	public int type;              
	
	public ProClasInfo() {
	}
	
	public ProClasInfo(String optionId, String optionName) {
		super();
		this.optionId = optionId;
		this.optionName = optionName;
	}
}
