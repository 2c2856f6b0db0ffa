/*
 * Tree node with id, name, value, checked flag and numeric type. childTypes stays null unless
 * someone assigns it.
 */
package com.jallatro.base.common.model;

import java.util.ArrayList;

public class TypeInfo {
	public String id;
	public String name;
	public String value;
	public boolean isChecked; //是否被选中
	public int type;
	public ArrayList<TypeInfo> childTypes;
	
	public TypeInfo(){
	}
	
	public TypeInfo(String name, String value){
		this.name = name;
		this.value = value;
	}
}
