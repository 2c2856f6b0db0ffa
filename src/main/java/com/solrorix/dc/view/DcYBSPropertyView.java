package com.solrorix.dc.view;

import android.content.Context;

import com.branoro.rest.bean.DcYBSOrgDept;
import com.branoro.rest.bean.DcYBSOrgNode;

import java.util.List;

/**
 * The supplier org chart: the department path and the children of the current department.
 */
public interface DcYBSPropertyView {

    void refreshTitle(List<DcYBSOrgDept> titles);

    void refreshList(List<DcYBSOrgNode> dcYBSOrgNodes);

    Context getContext();
}
