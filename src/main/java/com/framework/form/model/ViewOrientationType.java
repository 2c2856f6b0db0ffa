/*
 * Integer constants choosing horizontal or vertical layout for form views.
 */
package com.framework.form.model;

public interface ViewOrientationType
{
	final static int HORIZONTAL = 0;

	final static int VERTICAL = 1;
}
