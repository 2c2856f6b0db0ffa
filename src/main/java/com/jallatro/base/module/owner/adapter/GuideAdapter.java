/*
 * Shows guide pages, each painted from a drawable resource id, and reveals the start button only
 * on the last page.
 */
package com.jallatro.base.module.owner.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.jallatro.base.R;

import java.util.List;

/**
 * Description：引导页Adapter
 */
public class GuideAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public GuideAdapter(@Nullable List<Integer> data) {
        super(R.layout.guide_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        Button startBtn = helper.getView(R.id.start_btn);
        ImageView imageView = helper.getView(R.id.guide_iv);
        imageView.setBackgroundResource(item);
        // Only the final position shows the start button; with three pages that is position 2.
        if (helper.getLayoutPosition() == mData.size() - 1) {
            startBtn.setVisibility(View.VISIBLE);
        } else {
            startBtn.setVisibility(View.GONE);
        }
        // Registers the start button so that taps reach the adapter's child-click listener.
        helper.addOnClickListener(R.id.start_btn);
    }
}
