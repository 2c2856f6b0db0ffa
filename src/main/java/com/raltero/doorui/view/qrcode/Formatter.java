/*
 * Contract for turning source text into formatted text using a cursor position.
 */
package com.raltero.doorui.view.qrcode;

interface Formatter
{
	  public CharSequence format(CharSequence source, int cursor);
}
