package com.framework.view.dialog.listener;

/**
 * Where a picture (or file) is to come from.
 */
public interface OnSelectPicTypeListener {

    void camera();

    void album();

    void file();
}
