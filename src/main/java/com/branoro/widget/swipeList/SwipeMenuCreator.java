/*
 * Callback that receives a SwipeMenu to fill and returns nothing.
 */
package com.branoro.widget.swipeList;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
