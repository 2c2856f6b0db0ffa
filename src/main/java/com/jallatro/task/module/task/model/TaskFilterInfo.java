/*
 * A filter section: a title and its selectable id and label options.
 */
package com.jallatro.task.module.task.model;

import java.util.ArrayList;

public class TaskFilterInfo {
	public String titleName;
	
	public ArrayList<IdValueInfo> filters;
}
