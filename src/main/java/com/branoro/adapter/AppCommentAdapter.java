/*
 * Lists app comments beneath a single header row that shows the total comment count. Row 0 is the
 * header and row n binds comment n-1, so every content position is shifted by one. An empty list
 * shows no rows at all, header included. setList replaces the data, setTotal sets the header
 * count, and addList appends while reporting exactly the rows it inserted.
 */
package com.branoro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.branoro.adapter.holder.AppCommentHolder;
import com.branoro.adapter.holder.SearchResultHolder;
import com.branoro.glide.GlideUtil;
import com.branoro.map.sdk.rest.result.Comment;
import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.List;

public class AppCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    protected static final int VIEW_TYPE_HEADER = 0;
    protected static final int VIEW_TYPE_CONTENT = 1;

    private List<Comment>mCommentList = new ArrayList<>();
    private int total;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  viewType == VIEW_TYPE_HEADER ? new
                SearchResultHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_search_result_header,parent,
                        false)) :new AppCommentHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_adapter_app_comment, parent, false));

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof SearchResultHolder){
            ((SearchResultHolder) holder).label.setText(holder.itemView.getContext().getString(R.string.comment_count_format,total));
        }else{
            AppCommentHolder myHolder = (AppCommentHolder) holder;
            // Shifts past the header; for example, row 1 binds comment 0.
            Comment comment = mCommentList.get(position - 1);
            myHolder.name.setText(comment.getModifiedUserName());
            myHolder.comment.setText(comment.getComment());
            myHolder.time.setText(comment.getModifiedTime());
            GlideUtil.createContactHead(myHolder.headimage, comment.getModifiedUser());
        }
    }
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        // With 3 comments this returns 4 (header plus 3 rows); with none it returns 0, so the
        // header only appears alongside content.
        return mCommentList.size() == 0 ? 0 : mCommentList.size()+1;
    }

    /**
     * Only stores the count; the header text picks it up the next time it is bound.
     */
    public void setTotal(int total) {
        this.total = total;
    }

    public void setList(List<Comment> list) {
        // Keeps a reference to the caller's list, so later addList calls append into that same
        // list.
        mCommentList = list;
        notifyDataSetChanged();
    }

    public void addList(List<Comment> list) {
        int pos=mCommentList.size();
        mCommentList.addAll(list);
        // When the list was empty, the header appears too, so the insert starts at 0 and covers
        // list.size()+1 rows; for example, adding 5 to an empty list inserts 6 rows from 0.
        // Otherwise, with 3 existing comments (4 rows), adding 2 inserts 2 rows from position 4.
        notifyItemRangeInserted(pos == 0 ? 0 : pos + 1,
                pos == 0 && !list.isEmpty() ? list.size() + 1 : list.size());
    }
}
