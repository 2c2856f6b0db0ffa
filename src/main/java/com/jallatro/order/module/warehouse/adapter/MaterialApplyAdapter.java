/*
 * Lists materials that can be applied for, each row showing the item's details and a quantity
 * stepper. Add and reduce taps change item.chooseNums directly on the bound MaterielInfo and keep
 * it between 0 and the item's storeCount. After each change the list is redrawn and the item is
 * reported through OnMaterialChoosedListener.onMaterialChoosed. Tapping the count asks the
 * listener to pop up direct input instead.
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
import com.framework.lib.util.T;
import com.jallatro.order.R;
import com.jallatro.order.module.warehouse.model.MaterielInfo;

import java.util.List;

public class MaterialApplyAdapter extends CommonAdapter<MaterielInfo> {

    /**
     * Optional; when it is null, changes still apply to the items, but no one is told about them.
     */
    private OnMaterialChoosedListener mListener;

    public MaterialApplyAdapter(Context context, List<MaterielInfo> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, final MaterielInfo item, int position) {
        TextView nameTv = helper.getView(R.id.name_tv);
        TextView categoryTv = helper.getView(R.id.category_tv);
        TextView codeTv = helper.getView(R.id.code_tv);
        TextView brandTv = helper.getView(R.id.brand_tv);
        TextView modelTv = helper.getView(R.id.model_tv);
        TextView priceTv = helper.getView(R.id.price_tv);
        TextView unitTv = helper.getView(R.id.unit_tv);
        TextView storeTv = helper.getView(R.id.store_tv);
        final ImageView addIv = helper.getView(R.id.add_iv);
        final ImageView reduceIv = helper.getView(R.id.reduce_iv);
        final TextView countTv = helper.getView(R.id.count_tv);
        nameTv.setText("" + item.goodsName);
        categoryTv.setText(findString(R.string.material_category) + item.goodsCategory);
        codeTv.setText(findString(R.string.material_code) + item.goodsCode);
        brandTv.setText(findString(R.string.material_brand) + item.goodsBrand);
        modelTv.setText(findString(R.string.material_model) + item.goodsModel);
        priceTv.setText(String.format(findString(R.string.material_price), item.getPriceStr()));
        unitTv.setText(findString(R.string.material_unit) + item.unit);
        storeTv.setText(findString(R.string.material_store) + item.getStoreCountStr());
        // The stepper's minus button and count show only when chooseNums is above 0.
        if(item.chooseNums > 0){
            reduceIv.setVisibility(View.VISIBLE);
            countTv.setVisibility(View.VISIBLE);
            countTv.setText(NumberOperUtils.formatDoubleNumber(item.chooseNums));
        }else{
            reduceIv.setVisibility(View.GONE);
            countTv.setVisibility(View.GONE);
        }
        addIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An item whose stock is exactly 0.0 can never be added; the tap only passes the
                // exceed-reserve tip to T.show.
                if(item.storeCount == 0.0){
                    T.show(getContext(),R.string.order_cannot_exceed_reserve_tip);
                }else{
                    // Both controls hidden means nothing has been chosen yet. The first tap picks
                    // 1, or the whole stock when it is below 1; for example, storeCount 0.5 gives
                    // 0.5.
                    if(reduceIv.getVisibility() == View.GONE && countTv.getVisibility() == View.GONE){
                        reduceIv.setVisibility(View.VISIBLE);
                        countTv.setVisibility(View.VISIBLE);
                        if(item.storeCount<1){
                            item.chooseNums = item.storeCount;
                        }else{
                            item.chooseNums = 1;
                        }
                    }else{
                        String countStr;
                        countStr = countTv.getText().toString().trim();
                        // Empty count text returns early, with no redraw and no listener call.
                        if (TextUtils.isEmpty(countStr)){
                            Toast.makeText(getContext(), R.string.count_not_null,Toast.LENGTH_SHORT).show();
                            return;
                        } else if(item.chooseNums + 1 > item.storeCount ){
                            if(item.chooseNums<item.storeCount){
                                item.chooseNums = item.storeCount;
                            }else{
                                Toast.makeText(getContext(),R.string.order_cannot_exceed_reserve_tip, Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            item.chooseNums += 1;
                        }
                    }
                    // Redraw first so that convert re-applies visibility from the new chooseNums,
                    // then notify the listener.
                    notifyDataSetChanged();
                    selectCountChange(item);
                }
            }
        });
        reduceIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String countStr;
                countStr = countTv.getText().toString().trim();
                if (TextUtils.isEmpty(countStr)){
                    Toast.makeText(getContext(), R.string.count_not_null,Toast.LENGTH_SHORT).show();
                }else{
                    // At 1 or below, the count drops to 0 and the controls hide, so 0.5 becomes 0.
                    // Above 1 it steps down by 1, so 2.5 becomes 1.5.
                    if(item.chooseNums<=1){
                        reduceIv.setVisibility(View.GONE);
                        countTv.setVisibility(View.GONE);
                        item.chooseNums = 0;
                    }else{
                        item.chooseNums -= 1;
                    }
                    notifyDataSetChanged();
                    selectCountChange(item);
                }
            }
        });
        // Direct entry is left to the listener; nothing happens here if none is set.
        countTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener != null){
                    mListener.popupInputCount(item);
                }
            }
        });
    }
    //选择物料数量变化时通知监听
    private void selectCountChange(MaterielInfo item) {
        if(mListener != null){
            mListener.onMaterialChoosed(item);
        }
    }
    public void setOnMaterialChoosedListener( OnMaterialChoosedListener listener) {
        this.mListener = listener;
    }
    /**
     * onMaterialChoosed fires after each stepper change, and popupInputCount fires on a tap of the
     * count.
     */
    public interface OnMaterialChoosedListener{
        void onMaterialChoosed(MaterielInfo item);
        void popupInputCount(MaterielInfo item);
    }
}
