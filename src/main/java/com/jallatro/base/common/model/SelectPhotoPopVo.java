/*
 * Describes one photo folder: cover image path, folder name, and photo count kept as text.
 */
package com.jallatro.base.common.model;

public class SelectPhotoPopVo {
	
	public String path;
	
	public String dirName;
	
	public String count;
	
}
