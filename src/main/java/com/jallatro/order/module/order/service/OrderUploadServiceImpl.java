/*
 * Router-registered implementation of OrderUploadService that lets other modules ask whether
 * unsent order data exists and open the screen that uploads it; the check is positive only when
 * UploadDbAdapter resolves at least one order from its stored entries.
 */
package com.jallatro.order.module.order.service;

import android.app.Activity;
import android.content.Context;

import com.framework.router.facade.annotation.Route;
import com.jallatro.base.service.OrderUploadService;
import com.jallatro.order.module.order.model.OrderInfoV2;
import com.jallatro.order.module.order.provider.UploadDbAdapter;
import com.jallatro.order.module.order.ui.UploadDataActivity;

import java.util.List;

@Route(path = "/order/order/service/order_upload_service", name = "工单数据上传服务实现类")
public class OrderUploadServiceImpl implements OrderUploadService
{

    @Override
    public void init(Context context) {

    }

    @Override
    public boolean isExistPendingUploadData() {
        List<OrderInfoV2> result = UploadDbAdapter.getInstance().queryAllNeedUploadOrder();
        // The null test is needed because queryAllNeedUploadOrder returns null, not an empty list,
        // for an empty table.
        return result != null && !result.isEmpty();
    }

    @Override
    public void uploadPendingUploadData(Activity activity) {
        UploadDataActivity.goIntoUploadDataActivity(activity, true, true, true);
    }

}
