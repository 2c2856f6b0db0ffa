package com.framework.lib.image;

public interface ImageLoaderFinishListener {
	
	/**
	 * Called after the bitmap is set on the ImageView.
	 */
	public void onFinish();
}
