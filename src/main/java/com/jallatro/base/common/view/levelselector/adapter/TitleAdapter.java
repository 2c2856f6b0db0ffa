/*
 * Renders the breadcrumb of visited levels, one TitleBean per level. The selected entry is the
 * current level and is drawn in gray3, and the others are drawn in the theme color. The list is
 * used like a stack: addItem pushes a level, removeLast pops the deepest one, and setSelect marks
 * the current one.
 */
package com.jallatro.base.common.view.levelselector.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.jallatro.base.R;
import com.jallatro.base.common.view.levelselector.bean.TitleBean;

import java.util.List;

public class TitleAdapter extends BaseQuickAdapter<TitleBean, BaseViewHolder> {

    public TitleAdapter(List<TitleBean> data, int layoutId) {
        super(layoutId, data);
    }

    @Override
    public void convert(BaseViewHolder holder, final TitleBean titleBean) {
        TextView nameTxt = holder.getView(R.id.title_Name);
        ImageView arrowIv = holder.getView(R.id.dir_enter_image);
        // A name of "Books" with count "5" shows as "Books(5)"; a null or empty count shows the
        // name alone.
        if (TextUtils.isEmpty(titleBean.count)) {
            nameTxt.setText(titleBean.name);
        } else {
            nameTxt.setText(titleBean.name + "(" + titleBean.count + ")");
        }

        if (titleBean.isSelect) {
            nameTxt.setTextColor(mContext.getResources().getColor(R.color.gray3));
            // The selected level hides its arrow unless it is at position 0, so a breadcrumb that
            // holds only the root entry still shows an arrow.
            if (mData.indexOf(titleBean) != 0) {
                arrowIv.setVisibility(View.INVISIBLE);
            } else {
                arrowIv.setVisibility(View.VISIBLE);
            }
        } else {
            nameTxt.setTextColor(mContext.getResources().getColor(R.color.theme));
            arrowIv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * No bounds check: an index outside the list throws, just as List.get does.
     */
    public TitleBean getItem(int positon) {
        return mData.get(positon);
    }


    public void setSelect(int position) {
        if (mData != null) {
            for (int i = 0; i < mData.size(); i++) {
                mData.get(i).isSelect = (i == position);
            }
            notifyDataSetChanged();
        }
    }

    public void addItem(TitleBean titleBean) {
        mData.add(titleBean);
        // The new entry is at the last index, so that is the position the adapter is told about.
        notifyItemChanged(mData.size() - 1);
    }

    public void removeItem(int positon){
        mData.remove(positon);
        notifyItemRemoved(positon);
    }

    /**
     * Pops the deepest level. The title click handler calls it once for each level it drops.
     */
    public void removeLast() {
        if(mData != null){
            int lastPosition = getItemCount() - 1;
            mData.remove(lastPosition);
            notifyItemRemoved(lastPosition);
        }
    }

    public void removeAll() {
        if (mData != null) {
            mData.clear();
            notifyDataSetChanged();
        }
    }

}
