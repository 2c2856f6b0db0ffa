/*
 * Shows read-only materiel lines for a detail view, each with a name, a remark, a quantity and a
 * line total. Items of type 1 use a summary or detail layout depending on dataType. Other types
 * always show brand, model and whether the item is verified. A total is charged only for type 1
 * items or for items with verificationType 2.
 */
package com.jallatro.order.module.order.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.util.NumberOperUtils;
import com.framework.template.model.other.MaterielItemV2;
import com.jallatro.order.R;

import java.util.List;

public class DetailMaterialAdapter extends CommonAdapter<MaterielItemV2> {

    public DetailMaterialAdapter(Context context, List<MaterielItemV2> mDatas) {
        super(context, mDatas, R.layout.order_pay_material_item);
    }

    @Override
    public void convert(ViewHolder h, MaterielItemV2 item, int position) {
        ConstraintLayout rootCL = h.getView(R.id.root_cl);
        TextView nameTv = h.getView(R.id.name_tv);
        TextView remarkTv = h.getView(R.id.remark_tv);
        TextView numTv = h.getView(R.id.num_tv);
        TextView totalPriceTv = h.getView(R.id.total_price_tv);

        if (1 == item.type) {
            // A dataType 1 summary hides the remark and clears the quantity text.
            if (1 == item.dataType) {
                rootCL.requestLayout();
                remarkTv.setVisibility(View.GONE);
                nameTv.setText(item.goodsName);
                remarkTv.setText("");
                numTv.setText("");

            } else {
                remarkTv.setVisibility(View.VISIBLE);
                // Falls back to goodsName when the detail name is empty.
                nameTv.setText(TextUtils.isEmpty(item.goodsNameDetail) ? item.goodsName : item.goodsNameDetail);
                remarkTv.setText(item.goodsModel);
                numTv.setText(String.format("数量：%s%s", NumberOperUtils.formatDoubleNumber(item.useCount), item.unit));
            }

        } else {
            remarkTv.setVisibility(View.VISIBLE);
            nameTv.setText(item.goodsName);
            // An empty brand or model shows a placeholder. verificationType 2 shows the yes label,
            // and any other value shows the no label.
            remarkTv.setText(String.format("品牌：%s\n型号：%s\n是否核销：%s",
                    TextUtils.isEmpty(item.goodsBrand) ? "无" : item.goodsBrand,
                    TextUtils.isEmpty(item.goodsModel) ? "无" : item.goodsModel,
                    2 == item.verificationType ? "是" : "否"));
            numTv.setText(String.format("数量：%s%s", NumberOperUtils.formatDoubleNumber(item.useCount), item.unit));
        }

        // For example, a type 2 item with verificationType 1, price 500 and useCount 2 shows 0,
        // while the same item with verificationType 2 shows 10.
        if (2 == item.verificationType || 1 == item.type) {
            totalPriceTv.setText(NumberOperUtils.formatDoubleNumber(NumberOperUtils.mul((double) item.price, (double) item.useCount) / 100.0));
        } else {
            totalPriceTv.setText("0");
        }
    }
}
