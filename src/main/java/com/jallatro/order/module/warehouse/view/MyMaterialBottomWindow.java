/*
 * Shows a bottom popup listing the chosen materials, with a summary bar giving how many entries
 * remain and their total price. Every tap is passed on to a single OnDelegateClickListener, so the
 * owner changes the quantities itself. That covers clear, refund and scrap, plus the per-item
 * reduce, add and count taps coming from BottomMaterialAdapter. The owner then calls setBottomView
 * to drop zero-quantity entries and refresh the summary, and notifyAdapter to redraw the rows. The
 * adapter and the summary figures both read the list given to the constructor, so edits show up
 * only if made to that list.
 */
package com.jallatro.order.module.warehouse.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.order.R;
import com.jallatro.order.module.utils.DecimalUtil;
import com.jallatro.order.module.warehouse.adapter.BottomMaterialAdapter;
import com.jallatro.order.module.warehouse.model.MaterielInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyMaterialBottomWindow extends BasePopupWindowV2
{
    private TextView mTvClear, mRefundTv, mScrapTv, mNumTv, mTotalTv;
    private ConstraintLayout mBottmCl;
    private ArrayList<MaterielInfo> mChoosedList;
    private RecyclerView mRecyclerView;
    private BottomMaterialAdapter mAdapter;
    private ImageView mShopIv;
    private Context mContext;
    private OnDelegateClickListener mDelegateClickListener;
    private boolean mIsApply;

    /**
     * The fields are assigned before init() is called, so the list and the apply flag are already
     * in place for whatever setup init() runs.
     */
    public MyMaterialBottomWindow(Context context, ArrayList<MaterielInfo> choosedList, boolean isApply)
    {
        super(context);
        mChoosedList = choosedList;
        mContext = context;
        mIsApply = isApply;
        init();
    }

    @Override
    protected void initSettings()
    {
        super.initSettings();

        // Caps the popup at 70% of the screen height, e.g. 1330 px on a 1900 px screen; the cast
        // drops any fraction.
        setMaxHeight((int) (getScreenHeight() * 0.7));
        adjustInputMethod(true);
    }

    @Override
    protected int bindLayoutId()
    {
        return R.layout.my_material_bottom_dialog_layout;
    }

    @Override
    protected void initViews()
    {
        mTvClear = (TextView) findViewById(R.id.clear_tv);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mBottmCl = (ConstraintLayout) findViewById(R.id.bottom_cl);
        mShopIv = (ImageView) findViewById(R.id.shop_iv);
        mNumTv = (TextView) findViewById(R.id.num_tv);
        mTotalTv = (TextView) findViewById(R.id.total_tv);
        mRefundTv = (TextView) findViewById(R.id.refund_tv);
        mScrapTv = (TextView) findViewById(R.id.scrap_tv);

        mAdapter = new BottomMaterialAdapter(R.layout.bottom_material_dialog_view_item, mChoosedList, mIsApply);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initEvents()
    {
        // A tap on the content view itself, rather than on a child that handles its own click,
        // closes the window.
        getContentView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        getContentView().setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Back closes the window and is consumed by returning true; every other key is
                // left to default handling.
                if(keyCode == KeyEvent.KEYCODE_BACK)
                {
                    dismiss();
                    return true;
                }

                return false;
            }
        });

        mTvClear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Clear does not dismiss, so the window stays open and the owner can refresh it
                // after emptying the list.
                if(mDelegateClickListener != null)
                {
                    mDelegateClickListener.clearClick();
                }
            }
        });

        mRefundTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The window is closed before the listener runs, so anything the listener opens
                // next is not shown over this popup.
                dismiss();
                if(mDelegateClickListener != null)
                {
                    mDelegateClickListener.refundClick();
                }
            }
        });

        mScrapTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
                if(mDelegateClickListener != null)
                {
                    mDelegateClickListener.scrapClick();
                }
            }
        });

        // Row taps are forwarded unchanged with the tapped item; with no listener set they are
        // simply ignored.
        mAdapter.setOnDelegateClickListener(new BottomMaterialAdapter.OnDelegateClickListener()
        {
            @Override
            public void ivReduceClick(MaterielInfo info)
            {
                if(mDelegateClickListener != null)
                {
                    mDelegateClickListener.ivReduceClick(info);
                }
            }

            @Override
            public void ivAddClick(MaterielInfo info)
            {
                if(mDelegateClickListener != null)
                {
                    mDelegateClickListener.ivAddClick(info);
                }
            }

            @Override
            public void tvCountClick(MaterielInfo info)
            {
                if(mDelegateClickListener != null)
                {
                    mDelegateClickListener.tvCountClick(info);
                }
            }
        });
    }

    @Override
    protected void initDatas()
    {

    }

    /**
     * Redraws every row after the owner has changed quantities in the shared list.
     */
    public void notifyAdapter()
    {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 设置底部视图
     */
    public void setBottomView(@NonNull List<MaterielInfo> choosedList)
    {
        // Removing through the iterator avoids a ConcurrentModificationException and prunes the
        // caller's list in place.
        Iterator<MaterielInfo> iter = choosedList.iterator();
        while (iter.hasNext())
        {
            MaterielInfo info = iter.next();

            if(info.chooseNums == 0)
            {
                iter.remove();
            }
        }

        // Visibility depends on the argument list after pruning, while the count and total below
        // are read from the list held since construction.
        if(choosedList.size() != 0)
        {
            mBottmCl.setVisibility(View.VISIBLE);
            mNumTv.setText(mChoosedList.size() + "");

            double totalMaoney = 0;
            for(MaterielInfo info : mChoosedList)
            {
                // Price is divided by 100.0 before summing, e.g. chooseNums 3 at price 250 adds
                // 7.5; the formatted total then gets the unit_yuan string appended.
                totalMaoney += info.chooseNums * info.price / 100.0;
            }
            mTotalTv.setText(DecimalUtil.formatMoney(totalMaoney) + findString(R.string.unit_yuan));
        }
        else
        {
            mBottmCl.setVisibility(View.GONE);
        }
    }

    public void showAtBottom()
    {
        showWindow();
    }

    /**
     * Passing null detaches the listener, after which every tap in the window only dismisses or
     * does nothing.
     */
    public void setOnDelegateClickListener(OnDelegateClickListener clickListener)
    {
        mDelegateClickListener = clickListener;
    }

    public interface OnDelegateClickListener
    {
        void clearClick();
        void refundClick();
        void scrapClick();
        void ivReduceClick(MaterielInfo info);
        void ivAddClick(MaterielInfo info);
        void tvCountClick(MaterielInfo info);
    }
}
