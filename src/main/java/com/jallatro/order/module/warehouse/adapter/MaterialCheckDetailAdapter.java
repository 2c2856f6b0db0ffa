/*
 * Binds each stock-check material row. The row shows its descriptive fields, the purchase price,
 * sale price and supplier (with a prompt when any of these is blank), the book stock, the counted
 * quantity and the signed difference between the two counts. Rows whose sgRelId is empty get
 * tappable price and supplier areas in blue with icons; other rows have those listeners cleared
 * and are shown in grey. Price and count taps hand the hosting MaterialCheckDetailActivity a
 * Gson-made copy of the item plus a mode number, while a supplier tap opens SupplierListActivity
 * with the item itself.
 */
package com.jallatro.order.module.warehouse.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.google.gson.Gson;
import com.jallatro.order.R;
import com.jallatro.order.module.utils.DecimalUtil;
import com.jallatro.order.module.warehouse.model.MaterialCheckDetailInfo;
import com.jallatro.order.module.warehouse.ui.MaterialCheckDetailActivity;
import com.jallatro.order.module.warehouse.ui.SupplierListActivity;

import java.util.List;

public class MaterialCheckDetailAdapter extends CommonAdapter<MaterialCheckDetailInfo.CheckMaterialInfo> {
    /**
     * Kept as the concrete activity type rather than a plain Context, because the click handlers
     * call its showCheckWindow method.
     */
    private MaterialCheckDetailActivity mActivity;

    public MaterialCheckDetailAdapter(MaterialCheckDetailActivity mActivity, List<MaterialCheckDetailInfo.CheckMaterialInfo> datas, int layoutId) {
        super(mActivity, datas, layoutId);
        this.mActivity = mActivity;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void convert(ViewHolder helper, final MaterialCheckDetailInfo.CheckMaterialInfo item, int position) {
        TextView nameTv = helper.getView(R.id.name_tv);
        TextView categoryTv = helper.getView(R.id.category_tv);
        TextView codeTv = helper.getView(R.id.code_tv);
        TextView brandTv = helper.getView(R.id.brand_tv);
        TextView modelTv = helper.getView(R.id.model_tv);
        TextView unitTv = helper.getView(R.id.unit_tv);
        TextView inputPriceTv = helper.getView(R.id.input_price_tv);
        TextView outputPriceTv = helper.getView(R.id.output_price_tv);
        TextView supplierTv = helper.getView(R.id.supplier_tv);
        TextView storeTv = helper.getView(R.id.store_tv);
        TextView realCountTv = helper.getView(R.id.real_count_tv);
        TextView adjustTv = helper.getView(R.id.adjust_tv);
        ImageView inputIv = helper.getView(R.id.input_iv);
        ImageView outputIv = helper.getView(R.id.output_iv);
        ImageView supplierIv = helper.getView(R.id.supplier_iv);
        ImageView realCountIv = helper.getView(R.id.real_count_iv);
        LinearLayout inputPriceLl = helper.getView(R.id.input_price_ll);
        LinearLayout outputPriceLl = helper.getView(R.id.output_price_ll);
        LinearLayout supplierLl = helper.getView(R.id.supplier_ll);
        LinearLayout realCountLl = helper.getView(R.id.real_count_ll);

        nameTv.setText(item.goodsInstName + "");
        categoryTv.setText(findString(R.string.material_category) + item.goodsTypeNames);
        codeTv.setText(findString(R.string.material_code) + item.goodsCode);
        brandTv.setText(findString(R.string.material_brand) + item.goodsInstBrand);
        modelTv.setText(findString(R.string.material_model) + item.goodsInstModel);
        unitTv.setText(findString(R.string.material_unit) + item.unitName);
        // Each of these three falls back to a prompt string resource when the model value is null
        // or empty, so a missing price or supplier reads as a request to fill it in.
        setText(inputPriceTv, item.price, R.string.write_price);
        setText(outputPriceTv, item.sellPrice, R.string.write_price);
        setText(supplierTv, item.supplierName, R.string.select_provider);

        storeTv.setText(findString(R.string.store_count) + item.storeCount);
        // An empty realCount means the item has not been counted yet. When it is not empty, both
        // realCount and storeCount are parsed as doubles, so both must hold numeric text here.
        if (!TextUtils.isEmpty(item.realCount)) {
            realCountTv.setText(item.realCount);
            // The difference is counted minus book stock. For example, realCount "12" with
            // storeCount "10" gives 2 in green, "8" gives -2 in red, and equal values give 0 in
            // grey.
            double adjuctCount = Double.parseDouble(item.realCount) - Double.parseDouble(item.storeCount);
            adjustTv.setText(DecimalUtil.formatCount(adjuctCount));
            if (adjuctCount > 0) {
                adjustTv.setTextColor(findColor(R.color.green));
            } else if (adjuctCount < 0) {
                adjustTv.setTextColor(findColor(R.color.red));
            } else {
                adjustTv.setTextColor(findColor(R.color.gray3));
            }
        } else {
            // Uncounted rows show the input prompt and a fixed zero difference in the neutral
            // colour.
            realCountTv.setText(R.string.input_check_count);
            adjustTv.setText("0.00");
            adjustTv.setTextColor(findColor(R.color.gray3));
        }


        //控制价格采购价和出售价是否可调整及供货商选中后显示
        if (TextUtils.isEmpty(item.sgRelId)) {
            // The mode number is the only difference between the three showCheckWindow calls: 0
            // for the purchase-price area, 1 for the sale price and 2 for the counted quantity.
            inputPriceLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.showCheckWindow(cloneCurrentCheckMateralInfo(item), 0);
                }
            });

            outputPriceLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.showCheckWindow(cloneCurrentCheckMateralInfo(item), 1);
                }
            });

            supplierLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The supplier list receives the live list item, not a copy.
                    SupplierListActivity.start(mActivity, item);
                }
            });

            inputPriceTv.setTextColor(findColor(R.color.blue));
            outputPriceTv.setTextColor(findColor(R.color.blue));
            supplierTv.setTextColor(findColor(R.color.blue));

            inputIv.setVisibility(View.VISIBLE);
            outputIv.setVisibility(View.VISIBLE);
            supplierIv.setVisibility(View.VISIBLE);
        } else {
            // Listeners, colours and icons must be reset explicitly in this branch, because a
            // recycled row view may still carry what was set for an editable item.
            inputPriceLl.setOnClickListener(null);
            outputPriceLl.setOnClickListener(null);
            supplierLl.setOnClickListener(null);
            inputPriceTv.setTextColor(findColor(R.color.gray2));
            outputPriceTv.setTextColor(findColor(R.color.gray2));
            supplierTv.setTextColor(findColor(R.color.gray2));

            inputIv.setVisibility(View.GONE);
            outputIv.setVisibility(View.GONE);
            supplierIv.setVisibility(View.GONE);
        }

        //控制实盘
        realCountLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener is set on every bind whatever sgRelId holds, so counting stays
                // available even when prices and supplier are locked.
                mActivity.showCheckWindow(cloneCurrentCheckMateralInfo(item), 2);
            }
        });
    }

    /**
     * Shows text when it is non-empty, otherwise the string resource textId; a null text also
     * takes the fallback.
     */
    private void setText(TextView tv, String text, int textId) {
        if (!TextUtils.isEmpty(text)) {
            tv.setText(text);
        } else {
            tv.setText(textId);
        }
    }


    /**
     * Copies the item by serialising it to JSON and parsing it back into a new object, so changes
     * made to the copy do not alter the list's item. Fields Gson skips, such as transient ones,
     * come back at their default values.
     */
    private MaterialCheckDetailInfo.CheckMaterialInfo cloneCurrentCheckMateralInfo(MaterialCheckDetailInfo.CheckMaterialInfo info) {
        Gson gson = new Gson();
        String json = gson.toJson(info);
        MaterialCheckDetailInfo.CheckMaterialInfo currentCheckMaterialInfo = gson.fromJson(json, MaterialCheckDetailInfo.CheckMaterialInfo.class);
        return currentCheckMaterialInfo;
    }
}
