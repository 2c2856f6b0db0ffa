/*
 * Callback interface with a single method for the first successful manual focus.
 */
package com.branoro.videorecord.camera;

public interface FirstFoucsLisenter {
    /**
     * 首次手动聚焦成功
     */
    void onFouce();
}
