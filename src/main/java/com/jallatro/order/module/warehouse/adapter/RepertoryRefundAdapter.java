/*
 * Uses the same add/reduce stepper as material picking, but for items being returned, and shows
 * each item's use count and use time. After every add or reduce it updates choosedList, the items
 * with a positive chooseNums matched by ugRelId, and hands the whole list to the listener.
 * choosedList is private and changed only by selectCountChange, which only the two buttons call.
 * As a result, counts typed through popupInputCount do not reach it here.
 */
package com.jallatro.order.module.warehouse.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.util.NumberOperUtils;
import com.jallatro.order.R;
import com.jallatro.order.module.warehouse.model.MaterielInfo;

import java.util.ArrayList;
import java.util.List;

public class RepertoryRefundAdapter extends CommonAdapter<MaterielInfo> {
    private OnMaterialChoosedListener mListener;
    /**
     * The same list object is passed to the listener on every callback.
     */
    private ArrayList<MaterielInfo> choosedList = new ArrayList<>();

    public RepertoryRefundAdapter(Context context, List<MaterielInfo> mDatas, int layoutId) {
        super(context, mDatas, layoutId);
    }

    @Override
    public void convert(ViewHolder helper, final MaterielInfo item, int position) {
        TextView nameTv = (TextView) helper.getView(R.id.name_tv);
        TextView categoryTv = helper.getView(R.id.category_tv);
        TextView codeTv = helper.getView(R.id.code_tv);
        TextView brandTv = helper.getView(R.id.brand_tv);
        TextView modelTv = helper.getView(R.id.model_tv);
        TextView priceTv = helper.getView(R.id.price_tv);
        TextView useCountTv = helper.getView(R.id.tv_use_count);
        TextView useTimeTv = helper.getView(R.id.use_time);

        final ImageView addIv = helper.getView(R.id.add_iv);
        final ImageView reduceIv = helper.getView(R.id.reduce_iv);
        final TextView countTv = helper.getView(R.id.count_tv);

        nameTv.setText(item.goodsName + "");
        categoryTv.setText(findString(R.string.material_category) + item.goodsCategory);
        codeTv.setText(findString(R.string.material_code) + item.goodsCode);
        brandTv.setText(findString(R.string.material_brand) + item.goodsBrand);
        modelTv.setText(findString(R.string.material_model) + item.goodsModel);
        priceTv.setText(String.format(findString(R.string.material_price), item.getPriceStr()));
        useCountTv.setText(findString(R.string.use_count) + item.getUseCountStr());
        useTimeTv.setText(findString(R.string.use_time) + item.useTime);

        // Stepper state is rebuilt from chooseNums on each bind, so recycled rows show the current
        // item's count.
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
                // Hidden views mean no choice yet. The first tap picks one, or the full useCount
                // when that is below one; for example, useCount 0.3 gives chooseNums 0.3.
                if (reduceIv.getVisibility() == View.GONE && countTv.getVisibility() == View.GONE) {
                    reduceIv.setVisibility(View.VISIBLE);
                    countTv.setVisibility(View.VISIBLE);
                    if (item.useCount < 1) {
                        item.chooseNums = item.useCount;
                    } else {
                        item.chooseNums = 1;
                    }

                } else {
                    // An empty count text ends the tap with a toast, leaving both the list and
                    // choosedList untouched.
                    String countStr = countTv.getText().toString().trim();
                    if (TextUtils.isEmpty(countStr)) {
                        Toast.makeText(getContext(), R.string.count_not_null, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // The count never passes useCount. For example, chooseNums 2 with useCount
                        // 2.5 snaps to 2.5, and the next tap only shows the limit toast.
                        if ((item.chooseNums + 1) > item.useCount) { //比使用数量大
                            if (item.chooseNums < item.useCount) {
                                //没选中已使用数量
                                item.chooseNums = item.useCount;
                            } else {
                                //最大就是使用的数量
                                Toast.makeText(getContext(), R.string.can_not_over_use_count, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            item.chooseNums += 1;
                        }
                    }
                }
                // The rows are refreshed first, then the chosen list is updated and reported.
                notifyDataSetChanged();
                selectCountChange(item);
            }
        });
        reduceIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String countStr = countTv.getText().toString().trim();
                if (TextUtils.isEmpty(countStr)) {
                    Toast.makeText(getContext(), R.string.count_not_null, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Counts of one or less drop straight to zero, which hides the stepper and
                    // makes selectCountChange drop the item.
                    if (item.chooseNums <= 1) {
                        reduceIv.setVisibility(View.GONE);
                        countTv.setVisibility(View.GONE);
                        item.chooseNums = 0;
                    } else {
                        item.chooseNums -= 1;
                    }
                }
                notifyDataSetChanged();
                selectCountChange(item);
            }
        });

        countTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.popupInputCount(item);
                }
            }
        });
    }


    /**
     * Scans choosedList for an entry with the same ugRelId. If the item's count is positive it is
     * appended when not yet listed; if the count is zero it is removed when listed. For example,
     * three add taps on ugRelId 7 leave a single entry, and reducing it to zero takes it out. The
     * callback fires in every case, even when the list did not change.
     */
    private void selectCountChange(MaterielInfo item) {
        boolean hasContains = false;
        for (MaterielInfo choosedMateral : choosedList) {
            if (item.ugRelId == choosedMateral.ugRelId) {
                hasContains = true;
                break;
            }
        }
        if (item.chooseNums > 0) {
            if (!hasContains) {
                choosedList.add(item);
            }
        } else {
            if (hasContains) {
                choosedList.remove(item);
            }
        }

        // The listener gets the whole current selection, not just the changed item.
        if (mListener != null) {
            mListener.onMaterialChoosed(choosedList);
        }
    }

    public void setOnMaterialChoosedListener(OnMaterialChoosedListener listener) {
        this.mListener = listener;
    }

    /**
     * onMaterialChoosed receives the full chosen list after each add or reduce tap, and
     * popupInputCount receives the single item whose count text was tapped.
     */
    public interface OnMaterialChoosedListener {
        void onMaterialChoosed(ArrayList<MaterielInfo> list);

        void popupInputCount(MaterielInfo info);
    }
}
