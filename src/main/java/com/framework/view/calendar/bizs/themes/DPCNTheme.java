/*
 * Extends the base palette with two more colors, colorL and colorDeferred, which DPTheme does not
 * declare.
 */
package com.framework.view.calendar.bizs.themes;

public class DPCNTheme extends DPBaseTheme {

    public int colorL() {
        return 0xee888888;
    }

    public int colorDeferred() {
        return 0x50b48172;
    }

}
