/*
 * Binds each FileBean as a list row showing its name, a bracketed child count, a radio-style
 * selection icon and an arrow that marks rows which can be entered. Selection is single-choice:
 * setSelect sets the flag on one row and clears it on the rest, and getSelect returns the first
 * row that is flagged. A tap on a row's left area is passed to ArrowOnClickListener with the row's
 * current index in the list.
 */
package com.jallatro.base.common.view.levelselector.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.jallatro.base.R;
import com.jallatro.base.common.view.levelselector.bean.FileBean;

import java.util.List;

public class FileAdapter extends BaseQuickAdapter<FileBean, BaseViewHolder> {
    /**
     * Set through setArrowOnClicklistener; while it is null, taps on the left area do nothing.
     */
    private ArrowOnClickListener mArrowOnClickListener;

    public FileAdapter(List<FileBean> data, int layoutId) {
        super(layoutId, data);
    }

    @Override
    public void convert(BaseViewHolder holder, final FileBean fileBean) {
        TextView nameTxt = holder.getView(R.id.fileName);
        TextView childTxt = holder.getView(R.id.childCount_tv);
        ImageView arrowIv = holder.getView(R.id.dir_enter_image);
        ImageView selectIconIv = holder.getView(R.id.fileIcon);
        LinearLayout leftLl = holder.getView(R.id.left_ll);
        nameTxt.setText(fileBean.name);
        // The "all" entry never shows a count; other rows show a childCount of "12" as "(12)", and
        // a null or empty count as blank text.
        if (fileBean.isAll) {
            childTxt.setText("");
        } else {
            if (!TextUtils.isEmpty(fileBean.childCount)) {
                childTxt.setText("(" + fileBean.childCount + ")");
            } else {
                childTxt.setText("");
            }
        }

        // The arrow marks rows that can be entered, so it is hidden for file rows and for the
        // "all" entry, which are end choices.
        if (FileBean.FILE_TYPE_FILE == fileBean.fileType || fileBean.isAll) {
            arrowIv.setVisibility(View.GONE);
        } else {
            arrowIv.setVisibility(View.VISIBLE);
        }

        if (fileBean.isSelect) {
            selectIconIv.setBackgroundResource(R.drawable.btn_list_radio_pre);
        } else {
            selectIconIv.setBackgroundResource(R.drawable.btn_list_radio_nor);
        }

        // Only directory rows can hide the selection icon; a file row shows it even when
        // isNotShowIcon is set.
        if (fileBean.isNotShowIcon && fileBean.fileType == FileBean.FILE_TYPE_DIC) {
            selectIconIv.setVisibility(View.GONE);
        } else {
            selectIconIv.setVisibility(View.VISIBLE);
        }
        // The index is looked up with indexOf when the tap happens, not at bind time, so it still
        // follows the bean if rows have moved since. FileBean does not override equals, so the
        // lookup matches this exact instance.
        leftLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mArrowOnClickListener != null) {
                    mArrowOnClickListener.onClick(mData.indexOf(fileBean));
                }
            }
        });
    }

    /**
     * The view type is the raw fileType (1 or 2), so RecyclerView keeps directory rows and file
     * rows apart when it recycles views.
     */
    @Override
    public int getItemViewType(int position) {
        return mData.get(position).fileType;
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    public void setArrowOnClicklistener(ArrowOnClickListener arrowOnClicklistener) {
        mArrowOnClickListener = arrowOnClicklistener;
    }

    public interface ArrowOnClickListener {
        void onClick(int position);
    }

    /**
     * Afterwards at most one row is selected; a position outside the list, such as -1, clears
     * every row.
     */
    public void setSelect(int position) {
        if (mData != null) {
            for (int i = 0; i < mData.size(); i++) {
                mData.get(i).isSelect = (i == position);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Scans in list order and returns the first selected row, or null if the list is null, empty
     * or has no selected row; callers must cast the result to FileBean.
     */
    public Object getSelect() {
        if (mData != null && mData.size() > 0) {
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).isSelect) {
                    return mData.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Replaces the list reference instead of copying into it, so later changes to the old list no
     * longer reach this adapter.
     */
    public void refresh(List<FileBean> list) {
        mData = list;
        notifyDataSetChanged();
    }
}
