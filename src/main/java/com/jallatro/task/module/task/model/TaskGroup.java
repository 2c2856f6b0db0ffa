/*
 * Tasks grouped under one key, with the group's task list.
 */
package com.jallatro.task.module.task.model;

import java.util.ArrayList;

public class TaskGroup {
	public String key;  				      //组名称key
	public ArrayList<TaskInfo> taskList;
}
