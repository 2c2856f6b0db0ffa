/*
 * Contract for showing a watermark drawable supplied by the caller.
 */
package com.branoro;

import com.branoro.view.WaterMarkDrawable;

public interface ICommon {

    void showWaterMark(WaterMarkDrawable waterMarkDrawable);
}
