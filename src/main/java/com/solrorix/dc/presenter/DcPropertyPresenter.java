/*
 * Declares a presenter contract that sets the current title and shows a node, each from a
 * DcOrgDept.
 */
package com.solrorix.dc.presenter;

import com.branoro.rest.bean.DcOrgDept;

public interface DcPropertyPresenter {
    void setCurTitle(DcOrgDept orgDept);
    void showNode(DcOrgDept orgDept);
}
