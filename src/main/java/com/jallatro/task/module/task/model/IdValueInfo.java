/*
 * A plain id and label pair, with a tick flag used by selectable lists.
 */
package com.jallatro.task.module.task.model;

public class IdValueInfo {
	
	public String id;
	public String name;
	public boolean isChecked;
	
	public IdValueInfo() {	
	}

	public IdValueInfo(String id, String name) {
		super();
		this.id = id;
		this.name = name;
	}
}
