/*
 * Paints a LinearLayout's background as a top-to-bottom gradient of one base color with rising
 * alpha, and reports the top stop to an optional listener. onPageScrolled takes a color from
 * colorList by scroll fraction when that list holds enough entries, otherwise it keeps the current
 * color, and it always ends in setBg. setBaseColor sets the color and repaints at offset zero. The
 * setCurBg methods paint a gradient directly, without touching the listener or the startColor
 * field.
 */
package com.branoro.msmartsdk.h5;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面滑动View
 */
public class CustomBgView extends LinearLayout {

	private List<Integer> colorList;
	private int colors;
	private int color = 0x1697E6;
	private static final int COLOR_SPLIT = 50;
	private float lastValue = 0.0f;
	private boolean isLeft = true;
	private boolean lastLeft = false;
	private int size = 0;
	public int startColor = 0;

	public CustomBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	/**
	 * 初始化当前的背景颜色
	 * 
	 * @param textColor
	 */
	public void setBaseColor(int textColor) {
		// The color is split into float channels and rebuilt with Color.rgb, which drops the alpha
		// byte and makes the stored color opaque.
		colors = textColor;
		float[] f = getRGBColorComponents(colors, null);
		color = Color.rgb((int) (f[0] * 255), (int) (f[1] * 255), (int) (f[2] * 255));
		// With a zero pixel offset the direction state is reset and the new color is painted at
		// once.
		onPageScrolled(0, 0.0f, 0);
	}

	public CustomBgView(Context context) {
		super(context);

	}

	
	/**
	 * 滑动后进行设置背景颜色
	 * 
	 * @param position
	 * @param offset
	 *            0-1
	 * @param offsetPixels
	 */
	public void onPageScrolled(int position, float offset, int offsetPixels) {
		// A zero pixel offset resets the direction tracking to its starting values.
		if (offsetPixels == 0) {
			lastValue = 0.0f;
			isLeft = true;
			lastLeft = false;
		}
		// Direction comes from comparing with the previous pixel offset: a larger offset sets
		// isLeft true, a smaller one sets it false, and an equal one leaves it as it was.
		if (lastValue > offsetPixels) {
			// 向右滑动
			isLeft = false;
		} else if (lastValue < offsetPixels) {
			// 向左滑动
			isLeft = true;
		} else if (lastValue == offsetPixels) {
		}

		lastValue = offsetPixels;
		// The fraction 0 to 1 becomes an index 0 to 50 by truncation. Example: 0.37 gives 18.5, so
		// index 18, which is used only if colorList holds more than 18 entries; otherwise the
		// previous color stays.
		int c = (int) (Math.abs(offset) * COLOR_SPLIT);
		if (Math.abs(offset) != 0) {
			if ((Math.abs(offset)) < 0.5) {
				if (colorList != null && colorList.size() > c) {
					color = colorList.get(c);
				}
			} else {
				if (colorList != null && colorList.size()>c) {
					color = colorList.get(c);
				}
			}
		}

		setBg(color);

	}

	public void setBg(int color) {
		
		// Alpha rises 170, 180, 250 from top to bottom over the same RGB. The top stop is saved in
		// the startColor field and sent to the listener before the drawable is set.
		int startColor = Color.argb(170, Color.red(color), Color.green(color), Color.blue(color));
		int centerColor = Color.argb(180, Color.red(color), Color.green(color), Color.blue(color));

		int endColor = Color.argb(250, Color.red(color), Color.green(color), Color.blue(color));
		
		this.startColor = startColor;
		
		if(backgroundListener != null){
			backgroundListener.onBackgroundChange(startColor);
		}

		GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { startColor, centerColor, endColor });
        setBackgroundDrawable(gradientDrawable);
	}
	
	/**
	 * 说明：计算两种颜色 之间，得到过渡的颜色集合
	 * 
	 * @param Scolor 起始颜色
	 * @param Dcolor 结束颜色
	 * @param size 过渡颜色数量
	 */
	private List<Integer> addTwoColor(int Scolor, int Dcolor, int size) {
		List<Integer> list = new ArrayList<Integer>();
		float[] begin = getRGBColorComponents(Scolor, null);
		float[] end = getRGBColorComponents(Dcolor, null);
		for (int j = 0; j < size; j++) {
			float[] f = new float[3];
			for (int i = 0; i < 3; i++) {
				// Each channel moves in a straight line from begin toward end, and j stops at size
				// minus 1, so the end color is never included. Example: size 2 with red going from
				// 1.0 to 0.0 gives 1.0 and then 0.5; a size of 0 gives an empty list.
				f[i] = begin[i] - ((begin[i] - end[i]) * j / size);
			}
			int betColor = Color.rgb((int) (f[0] * 255), (int) (f[1] * 255), (int) (f[2] * 255));
			list.add(betColor);
		}
		return list;
	}
		

	/**
	 * 获取颜色的RGB值
	 * 
	 *            Color
	 */
	public float[] getRGBColorComponents(int color, float[] compArray) {

		// A given compArray is reused and needs at least three slots; each channel is stored as a
		// fraction from 0 to 1.
		float[] f = compArray != null ? compArray : new float[3];
		
		f[0]=Color.red(color)/255f;
		f[1]=Color.green(color)/255f;
		f[2]=Color.blue(color)/255f;
		
		return f;
	}
	
	/**
	 * Null until setOnBackgroundChange is called; while it is null, setBg just paints.
	 */
	ViewPagerBackgroundListener backgroundListener = null;
	
	public void setOnBackgroundChange(ViewPagerBackgroundListener backgroundListener){
		this.backgroundListener = backgroundListener;
	}
	
	public interface ViewPagerBackgroundListener{
		 public  void onBackgroundChange(int startColor);
	}
	
	/**
	 * 设置当前界面的背景色
	 * @param startColor
	 */
	public void setCurBg(int startColor){
		// Alpha is 120 on top and 250 at the bottom over the same color.
		int centerColor = Color.argb(120, Color.red(startColor), Color.green(startColor), Color.blue(startColor));

		int endColor = Color.argb(250, Color.red(startColor), Color.green(startColor), Color.blue(startColor));

		GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { centerColor, endColor });
        setBackgroundDrawable(gradientDrawable);
	}
	
	/**
	 * 设置当前界面的背景色
	 * @param startColor
	 */
	public void setCurBg(int startColor,int endSatrtColor){
		// The top uses the first color at alpha 200 and the bottom uses the second at alpha 250,
		// which gives a fade between two colors.
		int centerColor = Color.argb(200, Color.red(startColor), Color.green(startColor), Color.blue(startColor));

		int endColor = Color.argb(250, Color.red(endSatrtColor), Color.green(endSatrtColor), Color.blue(endSatrtColor));

		GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { centerColor,endColor});
        setBackgroundDrawable(gradientDrawable);
	}




}
