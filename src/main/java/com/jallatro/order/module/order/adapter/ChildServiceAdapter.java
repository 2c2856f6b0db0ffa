/*
 * Renders a service row in one of two layouts set by the type passed at construction. Type 1 is a
 * compact form with the line total and one-line texts, and other values show the unit price per
 * unit with the model underneath. The item's dataType then chooses between a quantity stepper (0)
 * and a clear button with the remark hidden (any other value). The four clickable views share the
 * hosting context as listener, and each carries the bound item as its tag so the listener can find
 * the target item.
 */
package com.jallatro.order.module.order.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.util.NumberOperUtils;
import com.framework.template.model.other.ServiceItemV2;
import com.jallatro.order.R;

import java.util.List;

public class ChildServiceAdapter extends CommonAdapter<ServiceItemV2> {

    /**
     * Cast from the constructor's context; a context that does not implement View.OnClickListener
     * makes construction throw ClassCastException.
     */
    private View.OnClickListener mListener;
    private String mUnitDesc = "元/";
    private String mUnitDesc2 = "元";
    /**
     * Never changes after construction, so the compact-mode line limits and margins are always
     * applied in mode 1 and never in the other, and recycled views need no reset.
     */
    private int mType;

    public ChildServiceAdapter(Context context, List<ServiceItemV2> mDatas, int type) {
        super(context, mDatas, R.layout.order_select_pay_service_item2);
        mListener = (View.OnClickListener) context;
        mType = type;
    }

    @Override
    public void convert(ViewHolder h, ServiceItemV2 item, int position) {
        ConstraintLayout rootCL = h.getView(R.id.root_cl);
        TextView nameTv = h.getView(R.id.name_tv);
        TextView remarkTv = h.getView(R.id.remark_tv);
        RelativeLayout threeRL = h.getView(R.id.three_rl);
        TextView subTotalTv = h.getView(R.id.sub_total_tv);
        TextView priceTv = h.getView(R.id.price_tv);
        TextView unitTv = h.getView(R.id.unit_tv);
        TextView numEt = h.getView(R.id.num_et);
        ImageView minusIv = h.getView(R.id.minus_iv);
        ImageView plusIv = h.getView(R.id.plus_iv);
        TextView clearOtherTv = h.getView(R.id.clear_other_tv);

        // Tags are reset on each bind because a recycled row would otherwise still refer to its
        // earlier item.
        clearOtherTv.setTag(item);
        numEt.setTag(item);
        minusIv.setTag(item);
        plusIv.setTag(item);

        minusIv.setOnClickListener(mListener);
        plusIv.setOnClickListener(mListener);
        clearOtherTv.setOnClickListener(mListener);
        numEt.setOnClickListener(mListener);

        // At 9999 or more the disabled plus drawable is shown, but the click listener stays
        // attached.
        if (item.useCount >= 9999) plusIv.setImageResource(R.drawable.btn_canteen_add_dis);
        else plusIv.setImageResource(R.drawable.btn_canteen_add);

        int dataType = item.dataType;
        if (1 == mType) {
            subTotalTv.setVisibility(View.VISIBLE);
            nameTv.setLines(1);
            nameTv.setEllipsize(TextUtils.TruncateAt.END);
            remarkTv.setLines(1);
            remarkTv.setEllipsize(TextUtils.TruncateAt.END);

            // Line total for display: price 1200 and useCount 3 give 3600, shown as 36 after the
            // division by 100.
            double totalPrice = NumberOperUtils.mul((double) item.price, (double) item.useCount);
            priceTv.setText(String.format("%s ", NumberOperUtils.formatDoubleNumber(totalPrice / 100)));
            unitTv.setText(mUnitDesc2);

            // A dataType 1 row uses the short name with no remark. Other rows use the detail name
            // and the model.
            if (1 == dataType) {
                nameTv.setText(item.serviceName);
                remarkTv.setText("");
            } else {
                nameTv.setText(item.serviceNameDetail);
                remarkTv.setText(item.model);
            }

            // These margins are adjusted only in compact mode; the other mode keeps the layout's
            // own values.
            ConstraintLayout.LayoutParams nameParams = (ConstraintLayout.LayoutParams) nameTv.getLayoutParams();
            nameParams.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.x24);
            nameTv.setLayoutParams(nameParams);

            ConstraintLayout.LayoutParams remarkParams = (ConstraintLayout.LayoutParams) remarkTv.getLayoutParams();
            remarkParams.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.x6);
            remarkTv.setLayoutParams(remarkParams);

            ConstraintLayout.LayoutParams priceParams = (ConstraintLayout.LayoutParams) threeRL.getLayoutParams();
            priceParams.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.x20);
            threeRL.setLayoutParams(priceParams);

        } else {
            subTotalTv.setVisibility(View.GONE);
            // Per-unit price; for example, price 450 shows 4.5, followed by the per-unit suffix
            // and the item's unit.
            priceTv.setText(String.format("%s ", NumberOperUtils.formatDoubleNumber(item.price / 100.0)));
            unitTv.setText(mUnitDesc + item.unit);
            nameTv.setText(item.serviceName);
            remarkTv.setText(item.model);
        }

        if (0 == dataType) {
            remarkTv.setVisibility(View.VISIBLE);
            // With useCount 0 only plus is shown. Once the count is above 0, minus and the
            // formatted count appear too.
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
    }
}
