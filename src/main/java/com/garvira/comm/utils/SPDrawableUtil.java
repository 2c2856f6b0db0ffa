/*
 * Builds simple drawables in code: a filled circle of a given diameter, and a level list that maps
 * level ranges to drawables.
 */
package com.garvira.comm.utils;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class SPDrawableUtil {
	public static Drawable ovalSolid(int fillColor, int width)
	{
		ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
		drawable.setIntrinsicHeight(width);
		drawable.setIntrinsicWidth(width);
		drawable.getPaint().setColor(fillColor);
		drawable.getPaint().setStyle(Paint.Style.FILL);
		
		return drawable;
	}

	public static Drawable levelList(Drawable[] drawables, int[] lows, int[] highs)
	{
		LevelListDrawable ldraw = new LevelListDrawable();
		
		int i;
		// The arrays are parallel; lows and highs must be at least as long as drawables or
		// indexing throws.
		for (i = 0; i < drawables.length; ++i)
		{
			ldraw.addLevel(lows[i], highs[i], drawables[i]);
		}
		
		return ldraw;
	}
}
