/*
 * Runnable carrying one mutable user object, so a task can be built first and its data filled in
 * before it runs, as dumpLogcat does when it sets the log path before posting.
 */
package com.garvira.comm.utils;

public abstract class SPRunnable<E> implements Runnable
{
	protected E mUserObject;

	public SPRunnable()
	{
		this(null);
	}

	public SPRunnable(E userobj)
	{
		mUserObject = userobj;
	}

	public E getUserObject()
	{
		return mUserObject;
	}

	public void setUserObject(E mUserObject)
	{
		this.mUserObject = mUserObject;
	}

}
