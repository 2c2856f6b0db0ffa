/*
 * Lists materials with a stepper for choosing how many of each to take. The add button raises
 * chooseNums by one but never past useCount, the reduce button lowers it and clears it at one or
 * below, and tapping the count asks the listener to prompt for input. Each change rebinds the
 * whole list through notifyDataSetChanged and then passes the changed item to the registered
 * OnMaterialChoosedListener. The chosen counts live on the MaterielInfo objects themselves, so the
 * caller's list is changed in place.
 */
package com.jallatro.order.module.warehouse.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.util.NumberOperUtils;
import com.jallatro.order.R;
import com.jallatro.order.module.warehouse.model.MaterielInfo;

import java.util.List;

public class MyMaterialAdapter extends CommonAdapter<MaterielInfo> {
    /**
     * This is the same list object handed to the superclass.
     */
    private List<MaterielInfo> mDatas;
    /**
     * The listener is optional: every call site checks it for null, so the adapter works with none
     * set.
     */
    private OnMaterialChoosedListener mListener;
    private Context mContext;

    public MyMaterialAdapter(Context context, List<MaterielInfo> mDatas, int layoutId) {
        super(context, mDatas, layoutId);
        mContext = context;
        this.mDatas = mDatas;
    }

    @Override
    public void convert(ViewHolder helper, final MaterielInfo item, int position) {
        TextView brand = (TextView) helper.getView(R.id.brand_tv);
        TextView model = (TextView) helper.getView(R.id.model_tv);
        TextView code = (TextView) helper.getView(R.id.code_tv);
        TextView unitTv = (TextView) helper.getView(R.id.unit_tv);
        TextView categoryTv = (TextView) helper.getView(R.id.category_tv);
        final LinearLayout topLl = (LinearLayout) helper.getView(R.id.top_ll);
        final TextView countTv = helper.getView(R.id.count_tv);
        final ImageView reduceIv = helper.getView(R.id.reduce_iv);
        final ImageView addIv = helper.getView(R.id.add_iv);

        helper.setText(R.id.name, item.goodsName + "");
        categoryTv.setText(findString(R.string.material_category) + item.goodsCategory);
        code.setText(findString(R.string.material_code) + item.goodsCode);
        brand.setText(item.goodsBrand + "");
        model.setText(findString(R.string.material_model) + item.goodsModel);
        helper.setText(R.id.price, String.format(findString(R.string.material_price), item.getPriceStr()));
        // Falls back to a fixed unit literal when the item's unit is null or empty.
        unitTv.setText(findString(R.string.material_unit) + (TextUtils.isEmpty(item.unit) ? "件" : item.unit)); // 单位
        helper.setText(R.id.tv, findString(R.string.material_store) + item.getUseCountStr());

        // Stepper visibility and count text are recomputed from chooseNums on each bind, so a
        // recycled row always reflects the item it now holds.
        if (item.chooseNums > 0) {
            reduceIv.setVisibility(View.VISIBLE);
            countTv.setVisibility(View.VISIBLE);
            countTv.setText(NumberOperUtils.formatDoubleNumber(item.chooseNums));
        } else {
            reduceIv.setVisibility(View.GONE);
            countTv.setVisibility(View.GONE);
        }

        addIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both views hidden means nothing is chosen yet. The first tap picks one, or the
                // whole useCount when less than one is available; for example, useCount 0.5 gives
                // chooseNums 0.5.
                if (reduceIv.getVisibility() == View.GONE && countTv.getVisibility() == View.GONE) {
                    reduceIv.setVisibility(View.VISIBLE);
                    countTv.setVisibility(View.VISIBLE);
                    if (item.useCount < 1) {
                        item.chooseNums = item.useCount;
                    } else {
                        item.chooseNums = 1;
                    }
                } else {
                    // An empty count text stops the tap with a toast, before any refresh or
                    // listener call.
                    String countStr = countTv.getText().toString().trim();
                    if (TextUtils.isEmpty(countStr)) {
                        Toast.makeText(mContext, R.string.count_not_null, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Near the limit the count snaps to useCount instead of passing it. For
                        // example, chooseNums 3 with useCount 3.5 becomes 3.5, and a further tap
                        // only shows the limit toast.
                        if ((item.chooseNums + 1) > item.useCount) { //比使用数量大
                            if (item.chooseNums < item.useCount) {
                                //没选中已使用数量
                                item.chooseNums = item.useCount;
                            } else {
                                //最大就是使用的数量
                                Toast.makeText(mContext, R.string.can_not_over_use_count, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            item.chooseNums += 1;
                        }
                    }
                }
                // Rebinding all rows re-derives visibility and text from the new chooseNums before
                // the listener sees the item.
                notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onMaterialChoosed(item);
                }
            }
        });
        reduceIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String countStr = countTv.getText().toString().trim();
                if (TextUtils.isEmpty(countStr)) {
                    Toast.makeText(mContext, R.string.count_not_null, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // A count of one or less clears the choice entirely; for example, a fractional
                    // 0.5 goes straight to 0 and the stepper hides.
                    if (item.chooseNums <= 1) {
                        reduceIv.setVisibility(View.GONE);
                        countTv.setVisibility(View.GONE);
                        item.chooseNums = 0;
                    } else {
                        item.chooseNums -= 1;
                    }
                }
                notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onMaterialChoosed(item);
                }
            }
        });

        countTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Typed counts are handled only by the listener; with none set, this tap does
                // nothing.
                if (mListener != null) {
                    mListener.popupInputCount(item);
                }
            }
        });
    }

    public void setOnMaterialChoosedListener(OnMaterialChoosedListener listener) {
        this.mListener = listener;
    }

    /**
     * onMaterialChoosed receives the item after each add or reduce tap, and popupInputCount
     * receives it when its count text is tapped.
     */
    public interface OnMaterialChoosedListener {
        void onMaterialChoosed(MaterielInfo info);

        void popupInputCount(MaterielInfo info);
    }
}
