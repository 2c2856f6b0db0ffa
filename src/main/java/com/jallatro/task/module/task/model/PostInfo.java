/*
 * A serializable record for one post, with its organisation and parent post, plus an isChecked
 * flag kept alongside the data.
 */
package com.jallatro.task.module.task.model;

import java.io.Serializable;

public class PostInfo implements Serializable{
	
	public String postId; 					//岗位ID
	public String postCode; 				//岗位编码
	public String organName; 				//岗位所属组织机构
	public String parPostId; 				//岗位所属上级岗位ID
	public String parPostName; 				//岗位所属上级岗位名称
	public String postName; 				//岗位名称
	public String postDesc; 				//岗位描述
	
	public boolean isChecked;
}
