package com.solrorix.dc.view;

import android.content.Context;

import com.branoro.rest.bean.DcOrgDept;
import com.branoro.rest.bean.DcOrgNode;

import java.util.List;

/**
 * The property org chart: the department path and the children of the current department.
 */
public interface DcPropertyView {

    void refreshTitle(List<DcOrgDept> titles);

    void refreshList(List<DcOrgNode> dcOrgNodes);

    Context getContext();
}
