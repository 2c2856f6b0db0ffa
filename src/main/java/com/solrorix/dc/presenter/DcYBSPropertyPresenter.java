/*
 * Matches DcPropertyPresenter but takes DcYBSOrgDept, and showNode also takes a String value.
 */
package com.solrorix.dc.presenter;

import com.branoro.rest.bean.DcYBSOrgDept;

public interface DcYBSPropertyPresenter {
    void setCurTitle(DcYBSOrgDept orgDept);
    void showNode(DcYBSOrgDept orgDept,String value);
}
