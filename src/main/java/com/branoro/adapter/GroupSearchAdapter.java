/*
 * Lists the groups found by a keyword search, with a single header row above them when there is at
 * least one result. Row 0 is the header and row i shows mList[i - 1], whose name is highlighted
 * where it matches the keyword. The adapter notifies RecyclerView itself in setData, addData and
 * clear, and sets each row's divider type for GroupDividerItemDecoration.
 */
package com.branoro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.adapter.holder.GroupSearchHolder;
import com.branoro.adapter.holder.SearchResultHolder;
import com.branoro.commonui.adapter.MergeAdapter;
import com.branoro.commonui.util.StringUtil;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.widget.GroupDividerItemDecoration;
import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.List;

public class GroupSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MergeAdapter.Call {
    protected static final int VIEW_TYPE_CONTENT = 0;
    protected static final int VIEW_TYPE_HEADER = 1;

    private OnItemClickListener mOnItemClickListener;

    /**
     * Keyword highlighted in each group name, kept from the last setData call.
     */
    private String mKeyword = "";
    private List<TeamInfo> mList;

    Context mContext;

    public GroupSearchAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<TeamInfo>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        final View view;
        RecyclerView.ViewHolder holder;

        if (viewType == VIEW_TYPE_HEADER) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.view_adapter_search_result_header, parent, false);
            holder = new SearchResultHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.view_adapter_chat_record_search, parent, false);
            holder = new GroupSearchHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SearchResultHolder) {
            ((SearchResultHolder) holder).label.setText(mContext
                    .getString(R.string.search_group_label));
        } else {
            final GroupSearchHolder vh = (GroupSearchHolder) holder;

            // Subtracts one to allow for the header at row 0.
            final TeamInfo teamInfo = mList.get(position - 1);
            GlideUtil.loadGroupHead(vh.image,teamInfo,false);
            vh.name.setText(StringUtil.setKeywordColor(mContext, teamInfo.getName(),
                    mKeyword, R.color.chat_record_tab_indicator));
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mOnItemClickListener) {
                        mOnItemClickListener.onItemClick(teamInfo);
                    }
                }
            });

            // The last row gets a full-width divider and the others an inset one: three groups
            // make four rows, and only row 3 is FULL.
            vh.mType = position == getItemCount() - 1 ? GroupDividerItemDecoration.Type.FULL : GroupDividerItemDecoration.Type.BEGIN;
        }

    }

    @Override
    public int getItemCount() {
        // An empty result shows no header either; three groups give four rows.
        return mList.size() == 0 ? 0 : mList.size() + 1;
    }

    /**
     * Number of groups, without the header row.
     */
    public int getCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return VIEW_TYPE_HEADER;
        else
            return VIEW_TYPE_CONTENT;
    }

    /**
     * Replaces the keyword and the list; the list is kept by reference and later addData calls
     * append to it, so it must be non-null and accept additions.
     */
    public void setData(String keyword, List<TeamInfo> groups) {
        mKeyword = keyword;
        mList = groups;
        notifyDataSetChanged();
    }

    public void addData(List<TeamInfo> groups) {
        if (groups != null && !groups.isEmpty()) {
            int index = mList.size();
            mList.addAll(groups);
            // Row 0 is the header, which an empty list did not show.
            if (index == 0) {
                notifyDataSetChanged();
            } else {
                // The row that was last (at index, after the header) loses its closing divider.
                notifyItemChanged(index);
                // New rows start after the header and the old rows: with two groups already shown,
                // three added groups take rows 3 to 5.
                notifyItemRangeInserted(index + 1, groups.size());
            }
        }
    }

    /**
     * Clears the list in place; the header disappears too, because getItemCount then returns 0.
     */
    @Override
    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    //设置item点击事件
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Receives the TeamInfo of a tapped content row; taps on the header are not reported.
     */
    public interface OnItemClickListener {
        void onItemClick(TeamInfo teamInfo);
    }
}
