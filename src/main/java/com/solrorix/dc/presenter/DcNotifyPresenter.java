/*
 * Declares a presenter contract with one operation, loadSession, which takes no arguments.
 */
package com.solrorix.dc.presenter;

public interface DcNotifyPresenter {
    void loadSession();
}
