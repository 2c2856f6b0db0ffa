package com.branoro.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.branoro.fragment.MeFragment2;
import com.branoro.fragment.mefragment.MeFragmentItem;

import java.util.List;

/**
 * The rows of the "me" page: each item brings its own layout (its item type), fills its row and
 * handles its click; rows whose item is not visible take no space.
 */
public class MeFragmentAdapter extends BaseQuickAdapter<MeFragmentItem, BaseViewHolder> {

    private final MeFragment2 fragment;

    public MeFragmentAdapter(@Nullable List<MeFragmentItem> data, MeFragment2 fragment) {
        super(data);
        this.fragment = fragment;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemType();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item type is the row's layout.
        mLayoutResId = viewType;
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    protected void convert(BaseViewHolder helper, final MeFragmentItem item) {
        boolean visible = item.visible();
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) helper.itemView.getLayoutParams();
        params.height = visible ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        helper.itemView.setLayoutParams(params);
        helper.itemView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            return;
        }
        item.render(helper, item);
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.onClick(v, item, fragment);
            }
        });
    }
}
