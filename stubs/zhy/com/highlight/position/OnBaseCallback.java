package zhy.com.highlight.position;

import android.graphics.RectF;

import zhy.com.highlight.HighLight;

/**
 * Stand-in for the HighLight library's position callback: places a tip from its target's
 * rectangle and the space right of and below it.
 */
public abstract class OnBaseCallback {
    public abstract void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo);
}
