package com.framework.lib.image;

public interface ImageLoaderFinishListener {
	
	/**
	 * Called after the bitmap is set on the ImageView, before the request is cleared.
	 */
	public void onFinish();
}
