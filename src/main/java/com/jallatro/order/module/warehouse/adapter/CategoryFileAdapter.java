/*
 * Shows one level of a category tree as rows with a radio icon, plus an arrow for rows whose
 * fileType is not 0. Taps on either the arrow or the radio icon report the item's index in the
 * data list to one ArrowOnClickListener, and the host decides whether to drill in or call
 * setSelect. Selection lives in each item's isSelect flag: setSelect leaves at most one item
 * flagged, getSelect returns the first flagged item, and refresh swaps the whole list.
 */
package com.jallatro.order.module.warehouse.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.jallatro.base.R;
import com.jallatro.order.module.warehouse.model.CategoryFileInfo;

import java.util.List;

public class CategoryFileAdapter extends BaseQuickAdapter<CategoryFileInfo,BaseViewHolder> {
    private ArrowOnClickListener mArrowOnClickListener;

    public CategoryFileAdapter(int layoutResId, @Nullable List<CategoryFileInfo> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(BaseViewHolder holder, final CategoryFileInfo fileBean) {
        TextView nameTxt = holder.getView(R.id.fileName);
        TextView view = holder.getView(R.id.childCount_tv);
        ImageView arrowIv = holder.getView(R.id.dir_enter_image);
        ImageView selectIconIv = holder.getView(R.id.fileIcon);
        nameTxt.setText(fileBean.name);
        // A fileType of 0 marks a leaf with no arrow; any other value shows the arrow.
        if (fileBean.fileType == 0) {
            arrowIv.setVisibility(View.GONE);
        } else {
            arrowIv.setVisibility(View.VISIBLE);
        }
        if(fileBean.isSelect){
            selectIconIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.btn_list_radio_pre));
        }else {
            selectIconIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.btn_list_radio_nor));

        }
        arrowIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mArrowOnClickListener!=null){
                    // indexOf searches by equals, so the reported index is the first equal item in
                    // the data, not the layout position.
                    mArrowOnClickListener.onClick(mData.indexOf(fileBean));
                }
            }
        });
        // The radio icon reports through the same listener, so the host cannot tell which of the
        // two controls was tapped.
        selectIconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mArrowOnClickListener!=null){
                    mArrowOnClickListener.onClick(mData.indexOf(fileBean));
                }
            }
        });
    }
    @Override
    public int getItemViewType(int position) {
        // fileType doubles as the view type, so leaves and branches are recycled separately.
        return mData.get(position).fileType;
    }

    @Override
    public int getItemCount() {
        return mData!=null?mData.size():0;
    }

    public void setArrowOnClicklistener(ArrowOnClickListener arrowOnClicklistener) {
        this.mArrowOnClickListener = arrowOnClicklistener;
    }


    public interface ArrowOnClickListener {
        void onClick(int position);
    }

    /**
     * Sets isSelect true only at position and false everywhere else. A position outside the list,
     * such as -1, clears every selection.
     */
    public void setSelect(int position){
        if(mData!=null){
            for(int i=0;i<mData.size();i++){
                mData.get(i).isSelect = (i==position);
            }
            notifyDataSetChanged();
        }
    }
    /**
     * Returns the first item flagged as selected, typed as Object, or null when the list is null
     * or empty or nothing is selected.
     */
    public Object getSelect(){
        if(mData!=null&&mData.size()>0){
            for(int i=0;i<mData.size();i++){
                if(mData.get(i).isSelect){
                    return mData.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Replaces the list reference itself, so the caller's list becomes the adapter's data.
     */
    public void refresh(List<CategoryFileInfo> list){
        mData = list;
        notifyDataSetChanged();
    }
}
