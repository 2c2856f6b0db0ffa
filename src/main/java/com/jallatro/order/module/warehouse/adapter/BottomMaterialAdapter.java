/*
 * Binds the bottom list of picked materials, each row showing a description line and plus/minus
 * quantity controls. The adapter never changes quantities itself: add, reduce and count taps are
 * forwarded to an OnDelegateClickListener, which owns the counting. The host updates
 * MaterielInfo.chooseNums and rebinds. The isApply flag set at construction picks, for every row,
 * between a stock-oriented description and a usage-oriented one.
 */
package com.jallatro.order.module.warehouse.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.framework.lib.util.NumberOperUtils;
import com.jallatro.order.R;
import com.jallatro.order.module.warehouse.model.MaterielInfo;

import java.util.List;

/**
 * 底部已选物料列表adapter
 */
public class BottomMaterialAdapter extends BaseQuickAdapter<MaterielInfo, BaseViewHolder> {

    /**
     * The same list reference passed to the base adapter; it is used only to find the last row.
     */
    private List<MaterielInfo> mDatas;
    /**
     * May be null, in which case taps on the controls do nothing beyond the empty-count toast.
     */
    private OnDelegateClickListener mOnDelegateClickListener;
    /**
     * True in the apply flow, where rows show unit and stock; false shows use count and use time
     * instead.
     */
    private boolean isApply;
    public BottomMaterialAdapter(int layoutResId, @Nullable List<MaterielInfo> data, boolean isApply) {
        super(layoutResId, data);
        this.mDatas = data;
        this.isApply=isApply;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder helper, MaterielInfo item) {
        // The spacer shows only under the last row; with five items, only layout position 4 gets
        // it.
        View viewSpace = helper.getView(R.id.view_space);
        if(helper.getLayoutPosition() == mDatas.size()-1){
            viewSpace.setVisibility(View.VISIBLE);
        }else{
            viewSpace.setVisibility(View.GONE);
        }
        TextView nameTv = helper.getView(R.id.name_tv);
        TextView descTv = helper.getView(R.id.desc_tv);
        ImageView addIv = helper.getView(R.id.add_iv);
        ImageView reduceIv = helper.getView(R.id.reduce_iv);
        TextView countTv = helper.getView(R.id.count_tv);
        // 申领时展示单位和库存，否则展示使用数量和使用时间
        if (isApply) {
            // Both branches join labelled fields with a full-width semicolon. The price goes
            // through String.format because the material_price string holds a format placeholder.
            StringBuilder sb = new StringBuilder();
            nameTv.setText(item.goodsName);
            sb.append(mContext.getString(R.string.material_category) + item.goodsCategory+ "；");
            sb.append(mContext.getString(R.string.material_code) + item.goodsCode+ "；");
            sb.append(mContext.getString(R.string.material_brand) + item.goodsBrand+ "；");
            sb.append(mContext.getString(R.string.material_model) + item.goodsModel+ "；");
            sb.append(String.format(mContext.getString(R.string.material_price), item.getPriceStr())+ "；");
            sb.append(mContext.getString(R.string.material_unit) + item.unit+ "；");
            sb.append(mContext.getString(R.string.material_store) + item.getStoreCountStr());
            descTv.setText(sb);
        }else {
            StringBuilder sb = new StringBuilder();
            nameTv.setText(item.goodsName);
            sb.append(mContext.getString(R.string.material_category) + item.goodsCategory+ "；");
            sb.append(mContext.getString(R.string.material_code) + item.goodsCode+ "；");
            sb.append(mContext.getString(R.string.material_brand) + item.goodsBrand+ "；");
            sb.append(mContext.getString(R.string.material_model) + item.goodsModel+ "；");
            sb.append(String.format(mContext.getString(R.string.material_price), item.getPriceStr())+ "；");
            sb.append(mContext.getString(R.string.use_count) + item.getUseCountStr()+ "；");
            sb.append(mContext.getString(R.string.use_time) + item.useTime);
            descTv.setText(sb);
        }
        // The minus button and count appear only when something is chosen; a count of 0 hides
        // both.
        if(item.chooseNums > 0){
            reduceIv.setVisibility(View.VISIBLE);
            countTv.setVisibility(View.VISIBLE);
            countTv.setText(NumberOperUtils.formatDoubleNumber(item.chooseNums));
        }else{
            reduceIv.setVisibility(View.GONE);
            countTv.setVisibility(View.GONE);
        }

        // Listeners are reattached on every bind, so each one closes over the item currently bound
        // to this recycled holder.
        addIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String countStr;
                countStr = countTv.getText().toString().trim();
                // An empty count text blocks the tap with a toast; otherwise the change is left
                // entirely to the delegate.
                if (TextUtils.isEmpty(countStr)){
                    Toast.makeText(mContext, R.string.count_not_null,Toast.LENGTH_SHORT).show();
                } else if (mOnDelegateClickListener != null) {
                    mOnDelegateClickListener.ivAddClick(item);
                }
            }
        });

        reduceIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String countStr;
                countStr = countTv.getText().toString().trim();
                if (TextUtils.isEmpty(countStr)){
                    Toast.makeText(mContext, R.string.count_not_null,Toast.LENGTH_SHORT).show();
                }else if(mOnDelegateClickListener != null){
                    mOnDelegateClickListener.ivReduceClick(item);
                }
            }
        });

        // Tapping the count skips the empty-text check and always goes to the delegate when one is
        // set.
        countTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnDelegateClickListener != null){
                    mOnDelegateClickListener.tvCountClick(item);
                }
            }
        });
    }

    public void setOnDelegateClickListener( OnDelegateClickListener clickListener){
        this.mOnDelegateClickListener = clickListener;
    }

    /**
     * Callbacks receive the bound MaterielInfo itself, so the host can change chooseNums on it
     * directly.
     */
    public interface OnDelegateClickListener{
        void ivAddClick(MaterielInfo materiel);
        void ivReduceClick(MaterielInfo materiel);
        void tvCountClick(MaterielInfo materiel);
    }
}
