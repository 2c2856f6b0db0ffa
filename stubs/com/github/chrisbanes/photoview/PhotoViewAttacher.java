package com.github.chrisbanes.photoview;

/**
 * Stand-in for PhotoView's attacher, which holds the view's zoom state.
 */
public class PhotoViewAttacher {
    private final PhotoView view;

    PhotoViewAttacher(PhotoView view) {
        this.view = view;
    }

    public void setScale(float scale) {
        view.setScale(scale);
    }
}
