/*
 * Extends the base view contract with a callback that tells the photo view which photos to delete.
 */
package com.framework.template.listener.oper;

import com.framework.template.model.value.AttrValue;

/**
 * 照片view专用监听
 */
public interface PhotoViewListener extends BaseActOperViewListener {
    void deletePhotos(int requestCode, AttrValue attrValue);
}
