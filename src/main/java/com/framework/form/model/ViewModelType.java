/*
 * Integer constants for a form view's mode: editable, read-only or hidden.
 */
package com.framework.form.model;

public interface ViewModelType
{
	final static int WRITABLE = 0;
	final static int READONLY = 1;
	final static int GONE = 2;
}
