/*
 * Lists business sub-templates by name and shows the status icon only on the row whose busiTypeId
 * equals the id given at construction.
 */
package com.jallatro.order.module.order.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.order.R;
import com.jallatro.order.module.order.model.ServiceSubTemplateInfoV2;

import java.util.List;

public class BusiTypeAdapter extends CommonAdapter<ServiceSubTemplateInfoV2> {

    private String mSelectedId;

    public BusiTypeAdapter(Context context, List<ServiceSubTemplateInfoV2> mDatas, String selectedId) {
        super(context, mDatas, R.layout.order_input_sub_item);
        mSelectedId = selectedId;
    }

    @Override
    public void convert(ViewHolder helper, ServiceSubTemplateInfoV2 item, int position) {
        helper.setText(R.id.service_name, item.busiName);
        ImageView ivStatus = (ImageView) helper.getView(R.id.status);
        // INVISIBLE keeps the icon's space, so every row has the same width. equals is called on
        // busiTypeId, so that field must be non-null, while a null selected id marks no row.
        ivStatus.setVisibility(item.busiTypeId.equals(mSelectedId) ? View.VISIBLE : View.INVISIBLE);
    }
}
