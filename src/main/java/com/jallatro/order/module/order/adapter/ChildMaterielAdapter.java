/*
 * Renders a materiel row in one of two layouts chosen by the type given at construction. Type 1 is
 * a compact form showing the line total, and other values show the unit price per unit. Each row
 * also switches between a quantity stepper and a single clear button, depending on whether the
 * item has a sgRelId. Items of type 2 with a nonzero use count also show a verification toggle.
 * All clickable views share one listener, the hosting context, and carry the bound item as their
 * tag, so the listener can tell which item was touched.
 */
package com.jallatro.order.module.order.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.util.NumberOperUtils;
import com.framework.template.model.other.MaterielItemV2;
import com.jallatro.order.R;

import java.util.List;

public class ChildMaterielAdapter extends CommonAdapter<MaterielItemV2> {

    /**
     * Taken from the constructor's context, which must implement View.OnClickListener or
     * construction throws ClassCastException.
     */
    private View.OnClickListener mListener;
    private String mUnitDesc = "元/";
    private String mUnitDesc2 = "元";
    /**
     * Fixed for the adapter's lifetime, so the single-line, ellipsis and margin settings applied
     * in mode 1 never need undoing on recycled views.
     */
    private int mType;

    public ChildMaterielAdapter(Context context, List<MaterielItemV2> mDatas, int type) {
        super(context, mDatas, R.layout.order_select_pay_materiel_item2);
        mListener = (View.OnClickListener) context;
        mType = type;
    }

    @Override
    public void convert(ViewHolder h, MaterielItemV2 item, int position) {
        ConstraintLayout rootCL = h.getView(R.id.root_cl);
        TextView nameTv = h.getView(R.id.name_tv);
        TextView remarkTv = h.getView(R.id.remark_tv);
        TextView subTotalTv = h.getView(R.id.sub_total_tv);
        TextView priceTv = h.getView(R.id.price_tv);
        TextView unitTv = h.getView(R.id.unit_tv);
        TextView numEt = h.getView(R.id.num_et);
        RelativeLayout threeRL = h.getView(R.id.three_rl);
        ImageView minusIv = h.getView(R.id.minus_iv);
        ImageView plusIv = h.getView(R.id.plus_iv);
        TextView clearOtherTv = h.getView(R.id.clear_other_tv);
        LinearLayout verificationTypeLL = h.getView(R.id.verification_type_ll);
        ImageView verificationTypeIv = h.getView(R.id.verification_type_iv);

        // Tags are rewritten on every bind because views are recycled and would otherwise point at
        // an earlier item.
        clearOtherTv.setTag(item);
        numEt.setTag(item);
        minusIv.setTag(item);
        plusIv.setTag(item);
        verificationTypeIv.setTag(item);

        minusIv.setOnClickListener(mListener);
        plusIv.setOnClickListener(mListener);
        clearOtherTv.setOnClickListener(mListener);
        numEt.setOnClickListener(mListener);
        verificationTypeIv.setOnClickListener(mListener);

        // An empty or null sgRelId gives dataType 1 (a clear-button row). Any other value gives 0
        // (a stepper row).
        int dataType = TextUtils.isEmpty(item.sgRelId) ? 1 : 0;
        if (1 == mType) {
            subTotalTv.setVisibility(View.VISIBLE);
            nameTv.setLines(1);
            nameTv.setEllipsize(TextUtils.TruncateAt.END);
            remarkTv.setLines(1);
            remarkTv.setEllipsize(TextUtils.TruncateAt.END);

            // Prices are divided by 100 for display. For example, price 1250 and useCount 2 give
            // 2500, shown as 25.
            double totalPrice = NumberOperUtils.mul((double) item.price, (double) item.useCount);
            priceTv.setText(String.format("%s ", NumberOperUtils.formatDoubleNumber(totalPrice / 100)));
            unitTv.setText(mUnitDesc2);

            // Type 2 items list brand, model and stock on one line here. An empty brand or model
            // gets a placeholder, and an empty unit gets a default unit.
            if (2 == item.type) {
                nameTv.setText(item.goodsName);
                remarkTv.setText(String.format("品牌：%s；型号：%s；库存：%s%s",
                        TextUtils.isEmpty(item.goodsBrand) ? "无" : item.goodsBrand,
                        TextUtils.isEmpty(item.goodsModel) ? "无" : item.goodsModel,
                        NumberOperUtils.formatFloatNumber(item.count),
                        TextUtils.isEmpty(item.unit) ? "件" : item.unit));
            } else {
                // For other types, a dataType 1 row shows the short name and blanks the remark,
                // while stepper rows use the detail name and model.
                if (1 == dataType) {
                    nameTv.setText(item.goodsName);
                    remarkTv.setText("");
                } else {
                    nameTv.setText(item.goodsNameDetail);
                    remarkTv.setText(item.goodsModel);
                }
            }

            // These margins are set only in compact mode; the other mode keeps the layout's own
            // spacing.
            ConstraintLayout.LayoutParams nameParams = (ConstraintLayout.LayoutParams) nameTv.getLayoutParams();
            nameParams.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.x24);
            nameTv.setLayoutParams(nameParams);

            ConstraintLayout.LayoutParams remarkParams = (ConstraintLayout.LayoutParams) remarkTv.getLayoutParams();
            remarkParams.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.x6);
            remarkTv.setLayoutParams(remarkParams);

            ConstraintLayout.LayoutParams threeRLeParams = (ConstraintLayout.LayoutParams) threeRL.getLayoutParams();
            threeRLeParams.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.x20);
            threeRL.setLayoutParams(threeRLeParams);

        } else {
            subTotalTv.setVisibility(View.GONE);
            // The same three fields as the compact branch, but each on its own line, whereas the
            // compact branch joins them and limits the remark to one line.
            if (2 == item.type) {
                remarkTv.setText(String.format("品牌：%s\n型号：%s\n库存：%s%s",
                        TextUtils.isEmpty(item.goodsBrand) ? "无" : item.goodsBrand,
                        TextUtils.isEmpty(item.goodsModel) ? "无" : item.goodsModel,
                        NumberOperUtils.formatFloatNumber(item.count),
                        TextUtils.isEmpty(item.unit) ? "件" : item.unit));
            } else {
                remarkTv.setText(item.goodsModel);
            }
            // Unit price only; for example, price 350 shows 3.5, followed by the per-unit suffix
            // and the unit.
            priceTv.setText(String.format("%s ", NumberOperUtils.formatDoubleNumber(item.price / 100.0)));
            unitTv.setText(mUnitDesc + (TextUtils.isEmpty(item.unit) ? "件" : item.unit));
            nameTv.setText(item.goodsName);
        }

        if (0 == dataType) {
            remarkTv.setVisibility(View.VISIBLE);
            // A zero count hides minus and the number, so useCount 0 leaves just plus, while 2
            // shows minus, the count and plus.
            numEt.setText(NumberOperUtils.formatFloatNumber(item.useCount));
            minusIv.setVisibility(item.useCount > 0 ? View.VISIBLE : View.GONE);
            numEt.setVisibility(item.useCount > 0 ? View.VISIBLE : View.GONE);
            plusIv.setVisibility(View.VISIBLE);
            clearOtherTv.setVisibility(View.GONE);

        } else {
            rootCL.requestLayout();
            remarkTv.setVisibility(View.GONE);
            minusIv.setVisibility(View.GONE);
            plusIv.setVisibility(View.GONE);
            numEt.setVisibility(View.GONE);
            clearOtherTv.setVisibility(View.VISIBLE);
        }

        // The toggle image shows open for verificationType 2 and closed for any other value. Its
        // clicks reach the shared listener through verificationTypeIv.
        if (2 == item.type && item.useCount > 0) {
            verificationTypeLL.setVisibility(View.VISIBLE);
            verificationTypeIv.setImageResource(2 == item.verificationType ? R.drawable.btn_handle_open : R.drawable.btn_handle_close);

        } else {
            verificationTypeLL.setVisibility(View.GONE);
        }
    }
}
