/*
 * Renders breadcrumb title items in a recycler list, each with a name, an optional count and an
 * arrow, and lets the caller edit the trail. setSelect writes the isSelect flag on each TitleInfo
 * and convert reads it, so colours and arrows follow the model after a refresh. The add and remove
 * methods change the backing list and send the matching insert or remove notification.
 */
package com.jallatro.order.module.warehouse.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.jallatro.base.R;
import com.jallatro.order.module.warehouse.model.TitleInfo;

import java.util.List;

/**
 *
 * 功能描述： 面包条 适配器
 */
public class TitleAdapter extends BaseQuickAdapter<TitleInfo, BaseViewHolder> {


    public TitleAdapter(int layoutResId, @Nullable List<TitleInfo> data) {
        super(layoutResId, data);
    }


    /**
     * The name is shown alone when count is empty; otherwise the count is appended in parentheses,
     * e.g. name "Docs" with count "3" gives "Docs(3)". A selected item is gray and keeps its arrow
     * only when indexOf finds it at position 0. An unselected item uses the theme colour and
     * always shows its arrow.
     */
    @Override
    public void convert(BaseViewHolder holder, TitleInfo titleBean) {

        TextView nameTxt = holder.getView(R.id.title_Name);
        ImageView arrowIv = holder.getView(R.id.dir_enter_image);

        //设置文字显示
        if (TextUtils.isEmpty(titleBean.count)) {
            nameTxt.setText(titleBean.name);
        } else {
            nameTxt.setText(titleBean.name + "(" + titleBean.count + ")");
        }

        if (titleBean.isSelect) {
            nameTxt.setTextColor(mContext.getResources().getColor(R.color.gray3));
            if (mData.indexOf(titleBean) == 0) {
                arrowIv.setVisibility(View.VISIBLE);
            } else {
                arrowIv.setVisibility(View.INVISIBLE);
            }
        } else {
            nameTxt.setTextColor(mContext.getResources().getColor(R.color.theme));
            arrowIv.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public TitleInfo getItem(int positon) {
        return mData.get(positon);
    }


    // ======================对外方法===========================


    /**
     * 设置当前选中项
     *
     * @param position
     */
    public void setSelect(int position) {

        // Marks only the item at position as selected; a position outside 0..size-1 leaves every
        // item unselected. A full refresh follows because any row's colour and arrow may change.
        if (mData != null) {
            for (int i = 0; i < mData.size(); i++) {
                if (i == position) {
                    mData.get(i).isSelect = true;
                } else {
                    mData.get(i).isSelect = false;
                }
            }

            notifyDataSetChanged();
        }

    }


    /**
     * 添加新的数据
     *
     * @param titleBean
     */
    public void addItem(TitleInfo titleBean) {
        mData.add(titleBean);
        notifyItemInserted(mData.size() - 1);
    }

    /**
     * 根据位置删除数据
     *
     * @param positon
     */
    public void removeItem(int positon) {
        mData.remove(positon);
        notifyItemRemoved(positon);
    }

    /**
     * 删除最后一项
     */
    public void removeLast() {
        if (mData != null) {
            // Expects at least one item, since the last index is taken from getItemCount().
            int lastPosition = getItemCount() - 1;
            mData.remove(lastPosition);
            notifyItemRemoved(lastPosition);
        }
    }

    /**
     * 删除所有项目
     */
    public void removeAll() {
        if (mData != null) {
            mData.clear();
            notifyDataSetChanged();
        }
    }


}
