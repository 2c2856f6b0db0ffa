package com.branoro.widget.watermark;

/**
 * The screens' watermark of a text (the user's name and number), drawn slanted over a view: the
 * common one of commonui.
 */
public class WaterMarkDrawable extends com.branoro.commonui.widget.watermark.WaterMarkDrawable {

    public WaterMarkDrawable(String text) {
        super(text);
    }
}
