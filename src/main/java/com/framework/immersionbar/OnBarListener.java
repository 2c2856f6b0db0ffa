package com.framework.immersionbar;

/**
 * Implemented by callers to receive the current bar properties on change.
 */
public interface OnBarListener {
    /**
     * Status bar callback listening
     *
     * @param barProperties the current bar properties
     */
    void onBarChange(BarProperties barProperties);
}
