package com.branoro.model;

import android.view.View;

/**
 * Click callback that receives the clicked item and the view that was tapped.
 */
public interface SelectAble<T> {

    /**
     * @param t 当前被点击的对象
     *
     * @param v 点击的view对象
     */
    void onSelect(T t, View v);
}
