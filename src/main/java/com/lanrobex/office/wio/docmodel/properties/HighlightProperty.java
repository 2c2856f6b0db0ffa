/*
 * An IntProperty restricted to the seventeen highlight codes 0 to 16, each with one shared
 * instance. Codes index two parallel tables, _colors for the color value and _highlights for the
 * instance, so the conversions, create and createByColor all depend on both tables staying in code
 * order.
 */
package com.lanrobex.office.wio.docmodel.properties;

public class HighlightProperty extends IntProperty
{
	private static final long serialVersionUID = 7053639565347613459L;
	
	/* none */
	public static final int HIGHLIGHT_NONE		=	0x00;
	/* black */
	public static final int HIGHLIGHT_BLACK		=	0x01;
	/* blue */
	public static final int HIGHLIGHT_BLUE		=	0x02;
	/* cyan */
	public static final int HIGHLIGHT_CYAN		=	0x03;
	/* green */
	public static final int HIGHLIGHT_GREEN		=	0x04;
	/* magenta */
	public static final int HIGHLIGHT_MAGENTA	=	0x05;
	/* red */
	public static final int HIGHLIGHT_RED		=	0x06;
	/* yellow */
	public static final int HIGHLIGHT_YELLOW	=	0x07;
	/* white */
	public static final int HIGHLIGHT_WHITE		=	0x08;
	/* dark blue */
	public static final int HIGHLIGHT_DARKBLUE	=	0x09;
	/* dark cyan */
	public static final int HIGHLIGHT_DARKCYAN	=	0x0A;
	/* dark green */
	public static final int HIGHLIGHT_DARKGREEN =	0x0B;
	/* dark magenta */
	public static final int HIGHLIGHT_DARKMAGENTA = 0x0C;
	/* dark red */
	public static final int HIGHLIGHT_DARKRED	=	0x0D;
	/* dark yellow */
	public static final int HIGHLIGHT_DARKYELLOW  =	0x0E;
	/* dark grey */
	public static final int HIGHLIGHT_DARKGRAY	=	0x0F;
	/* light grey */
	public static final int HIGHLIGHT_LIGHTGRAY	=	0x10;
	
	/**
	 * Entry i is the color for code i; entry 0 belongs to HIGHLIGHT_NONE and is never returned by
	 * getHighlightColor.
	 */
	private static final int[] _colors = new int[] 
	{
		0x00000000,
		0xFF000000,
		0xFF0000FF,
		0xFF00FFFF,
		0xFF00FF00,
		0xFFFF00FF,
		0xFFFF0000,
		0xFFFFFF00,
		0xFFFFFFFF,
		0xFF000080,
		0xFF008080,
		0xFF008000,
		0xFF800080,
		0xFF800000,
		0xFF808000,
		0xFF808080,
		0xFFC0C0C0
	};
	
	/**
	 * Private, so only the shared constants below exist and create or createByColor return one of
	 * them.
	 */
	private HighlightProperty(int value) 
	{
		super(value);
	}

	public static final HighlightProperty None = new HighlightProperty(HIGHLIGHT_NONE);
	public static final HighlightProperty Black = new HighlightProperty(HIGHLIGHT_BLACK);
	public static final HighlightProperty Blue = new HighlightProperty(HIGHLIGHT_BLUE);
	public static final HighlightProperty Cyan = new HighlightProperty(HIGHLIGHT_CYAN);
	public static final HighlightProperty Green = new HighlightProperty(HIGHLIGHT_GREEN);
	public static final HighlightProperty Magenta = new HighlightProperty(HIGHLIGHT_MAGENTA);
	public static final HighlightProperty Red = new HighlightProperty(HIGHLIGHT_RED);
	public static final HighlightProperty Yellow = new HighlightProperty(HIGHLIGHT_YELLOW);
	public static final HighlightProperty White = new HighlightProperty(HIGHLIGHT_WHITE);
	public static final HighlightProperty DarkBlue = new HighlightProperty(HIGHLIGHT_DARKBLUE);
	public static final HighlightProperty DarkCyan = new HighlightProperty(HIGHLIGHT_DARKCYAN);
	public static final HighlightProperty DarkGreen = new HighlightProperty(HIGHLIGHT_DARKGREEN);
	public static final HighlightProperty DarkMagenta = new HighlightProperty(HIGHLIGHT_DARKMAGENTA);
	public static final HighlightProperty DarkRed = new HighlightProperty(HIGHLIGHT_DARKRED);
	public static final HighlightProperty DarkYellow = new HighlightProperty(HIGHLIGHT_DARKYELLOW);
	public static final HighlightProperty DarkGray = new HighlightProperty(HIGHLIGHT_DARKGRAY);
	public static final HighlightProperty LightGray = new HighlightProperty(HIGHLIGHT_LIGHTGRAY);

	/**
	 * Must list the instances in code order because create indexes it by value.
	 */
	private static final HighlightProperty[] _highlights = new HighlightProperty[] {
														None,Black,Blue,Cyan,Green,Magenta,Red,Yellow,White,
														DarkBlue,DarkCyan,DarkGreen,DarkMagenta,DarkRed,DarkYellow,DarkGray,LightGray
														};
																				
	/**
	 * Out-of-range codes return 0, the same as code 0; e.g. 17 or -1 gives 0.
	 */
	public static final int convertHighlightColor(int hlcolor) {
		if (hlcolor >= 0 && hlcolor < _colors.length)
			return _colors[hlcolor];
		return 0;
	}
	
	public static final ColorProperty convertHighlightToColorProperty(int hlcolor) {
		// Code 0, negatives and codes of 17 or more give ColorProperty.AUTOCOLOR; other codes get
		// a new ColorProperty on each call.
		if ((hlcolor < _colors.length) && (hlcolor > 0))
			return new ColorProperty(_colors[hlcolor]);
		else
			return ColorProperty.AUTOCOLOR;
	}
	
	public static final HighlightProperty create(int value)
	{
		// Throws AssertionError, an Error rather than an exception, for values outside 0 to 16.
		if (value < 0 || value >= _highlights.length)
			throw new AssertionError();
		return _highlights[value];
	}
	
	
	public static final HighlightProperty createByColor(int aRGBColor) {
		int index = 0;
		// Linear search for an exact match; an unmatched color falls back to index 0, so it yields
		// None.
		for (int i = 0, size = _colors.length; i < size; i++) {
			if (aRGBColor == _colors[i]) {
				index = i;
				break;
			}
		}
		return _highlights[index];
	}
	
	@Override
	public boolean equals(Property p)
	{
		// Equal only to another HighlightProperty with the same code.
		if ((p instanceof HighlightProperty) == false)
			return false;
		if (this.getValue() != ((HighlightProperty)p).getValue())
			return false;
		return true;
	}
	
	public int getHighlight()
	{
	    return super.getValue();
	}
	
	public int getHighlightColor() {
		// HIGHLIGHT_NONE has no color and throws AssertionError; other codes index _colors
		// directly.
		if (super.getValue() == HIGHLIGHT_NONE)
			throw new AssertionError();
		return _colors[getValue()];
	}
	
	@Override
	public String toString() {
		// Code 0 prints as none; others add the color in hex, e.g. code 6 prints
		// Highlight(6/ffff0000).
		if (super.getValue() <= HIGHLIGHT_NONE) 
			return "Highlight("+super.getValue()+"/ none )";
		else {
			return "Highlight("+super.getValue() +"/" +Integer.toHexString(getHighlightColor())+")";
		}
	}
}
