/*
 * Model for one share item: its channel, icon and label.
 */
package com.jallatro.base.view.popup.share;

import android.graphics.drawable.Drawable;

public class ShareItemEntity {
    public ShareChanel shareChanel;
    public Drawable icon;
    public String name;
}
