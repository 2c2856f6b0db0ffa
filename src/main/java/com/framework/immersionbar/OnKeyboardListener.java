package com.framework.immersionbar;

/**
 * Reports soft keyboard pop-up or close along with its height.
 */
public interface OnKeyboardListener {

    /**
     * Soft keyboard callback listening
     *
     * @param isPopup       true  The keyboard pops up
     *                      false The keyboard is closed
     * @param keyboardHeight The height of the soft keyboard
     */
    void onKeyboardChange(boolean isPopup, int keyboardHeight);

}
