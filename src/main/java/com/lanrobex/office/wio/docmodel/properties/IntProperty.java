/*
 * A Property with one int value; create hands out the shared ZERO for 0 and a new object
 * otherwise, equality compares values among IntProperty objects, and clone goes through create.
 */
package com.lanrobex.office.wio.docmodel.properties;

import javax.annotation.Nullable;

/**
 * 仅定义了单个整数值的属性。
 */
public class IntProperty extends Property
{
	private static final long serialVersionUID = -6096118186391728741L;

	public static final IntProperty ZERO = new IntProperty(0);

	private int value;

	public static IntProperty create(int value)
	{
		// E.g. create(0) twice returns the same ZERO; create(5) twice gives two equal but distinct
		// objects.
		return value == 0 ? ZERO : new IntProperty(value);
	}

	protected IntProperty(int value)
	{
		this.value = value;
	}
	
	public final int getValue()
	{
		return value;
	}
	
	@Override
	public boolean equals(@Nullable Property p)
	{
		return p instanceof IntProperty && value == ((IntProperty)p).value;
	}
	
	@Override
	public String toString()
	{
		return "I(" + value + ")";
	}
	
	@Override
	public IntProperty clone() throws CloneNotSupportedException
	{		
		int intValue = value;
		IntProperty intProperty = IntProperty.create(intValue);
			
		return intProperty;
	}
}
