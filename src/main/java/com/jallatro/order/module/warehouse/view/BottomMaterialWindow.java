/*
 * Bottom popup that lists the chosen materials like a cart, with a summary bar for item count and
 * total money. It keeps no selection logic itself: clear, submit and the per-item reduce, add and
 * count taps from BottomMaterialAdapter are forwarded to OnDelegateClickListener. The owner
 * changes the quantities and then calls notifyAdapter to redraw rows and setBottomView to drop
 * zero rows and refresh the bar. A tap on the content view or the back key closes it.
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

public class BottomMaterialWindow extends BasePopupWindowV2
{

    private RecyclerView mRecyclerView;
    private ConstraintLayout mBottmCl;
    private ImageView mShopIv;
    private TextView mNumTv;
    private TextView mTotalTv;
    private TextView mSubmitTv;
    private BottomMaterialAdapter mAdapter;
    /**
     * Shared with the adapter, so changes the owner makes to this list show after notifyAdapter.
     */
    private ArrayList<MaterielInfo> mChoosedList;
    private Context mContext;
    private TextView mTvClear;
    private OnDelegateClickListener mDelegateClickListener;
    /**
     * Passed to BottomMaterialAdapter, which decides how rows look for apply versus other flows.
     */
    private boolean isApply;

    public BottomMaterialWindow(Context context, ArrayList<MaterielInfo> choosedList, boolean isApply)
    {

        super(context);
        // Fields are set before init() so initViews can build the adapter from them.
        this.mChoosedList = choosedList;
        this.mContext = context;
        this.isApply = isApply;
        init();
    }

    @Override
    protected void initSettings()
    {
        super.initSettings();
        // The list may take at most 70% of the screen height.
        setMaxHeight((int) (getScreenHeight() * 0.7));
        adjustInputMethod(true);
    }

    @Override
    protected int bindLayoutId()
    {
        return R.layout.bottom_material_window_layout;
    }

    @Override
    protected void initViews()
    {
        mTvClear = findViewById(R.id.clear_tv);
        mRecyclerView = findViewById(R.id.recycler_view);
        mBottmCl = findViewById(R.id.bottom_cl);
        mShopIv = findViewById(R.id.shop_iv);
        mNumTv = findViewById(R.id.num_tv);
        mTotalTv = findViewById(R.id.total_tv);
        mSubmitTv = findViewById(R.id.submit_tv);
        mAdapter = new BottomMaterialAdapter(R.layout.bottom_material_dialog_view_item, mChoosedList, isApply);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initEvents()
    {
        // Any tap on the content view that a child does not consume closes the popup.
        getContentView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BottomMaterialWindow.this.dismiss();
            }
        });

        getContentView().setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent)
            {
                // Only the back key is consumed; every other key goes on to normal handling.
                if (i == KeyEvent.KEYCODE_BACK)
                {
                    BottomMaterialWindow.this.dismiss();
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
                // Clearing is left to the owner, which must then update the list and call
                // setBottomView.
                if (mDelegateClickListener != null)
                {
                    mDelegateClickListener.clearClick();
                }
            }
        });

        mSubmitTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The popup closes before the owner is told, so submitClick runs with the window
                // already dismissed.
                BottomMaterialWindow.this.dismiss();
                if (mDelegateClickListener != null)
                {
                    mDelegateClickListener.submitClick();
                }
            }
        });

        // Re-emits the adapter's row taps one to one; with no listener set the taps are ignored.
        mAdapter.setOnDelegateClickListener(new BottomMaterialAdapter.OnDelegateClickListener()
                                            {
                                                @Override
                                                public void ivReduceClick(MaterielInfo item)
                                                {
                                                    if (mDelegateClickListener != null)
                                                    {
                                                        mDelegateClickListener.ivReduceClick(item);
                                                    }
                                                }

                                                @Override
                                                public void ivAddClick(MaterielInfo item)
                                                {
                                                    if (mDelegateClickListener != null)
                                                    {
                                                        mDelegateClickListener.ivAddClick(item);
                                                    }
                                                }

                                                @Override
                                                public void tvCountClick(MaterielInfo item)
                                                {
                                                    if (mDelegateClickListener != null)
                                                    {
                                                        mDelegateClickListener.tvCountClick(item);
                                                    }
                                                }
                                            }
        );
    }

    @Override
    protected void initDatas()
    {

    }

    /**
     * Redraws rows from mChoosedList after the owner has changed quantities.
     */
    public void notifyAdapter()
    {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Removes every entry with chooseNums 0 from the list passed in, via the iterator so removal
     * is safe during the loop. The visible check uses that list, while the count and total are
     * read from mChoosedList.
     */
    public void setBottomView(@NonNull List<MaterielInfo> choosedList)
    {
        Iterator<MaterielInfo> iterator = choosedList.iterator();
        while (iterator.hasNext())
        {
            MaterielInfo materielInfo = iterator.next();
            if (materielInfo.chooseNums == 0)
            {
                iterator.remove();
            }
        }
        // With no entries left the whole bar is hidden.
        if (choosedList.size() != 0)
        {
            mBottmCl.setVisibility(View.VISIBLE);
            // Shows how many different materials are chosen, not the sum of quantities.
            mNumTv.setText(mChoosedList.size() + "");
            double total = 0;
            for (MaterielInfo choosed : mChoosedList)
            {
                // Each line adds chooseNums times price divided by 100, e.g. 2 at price 1500 adds
                // 30, then the yuan unit is appended.
                total += choosed.chooseNums * choosed.price / 100;
            }
            mTotalTv.setText(DecimalUtil.formatMoney(total) + findString(R.string.unit_yuan));
        } else
        {
            mBottmCl.setVisibility(View.GONE);
        }
    }

    public void showAtBottom()
    {
        showWindow();
    }

    public void setOnDelegateClickListener(OnDelegateClickListener clickListener)
    {
        this.mDelegateClickListener = clickListener;
    }

    public interface OnDelegateClickListener
    {
        void clearClick();

        void submitClick();

        void ivReduceClick(MaterielInfo item);

        void ivAddClick(MaterielInfo item);

        void tvCountClick(MaterielInfo item);
    }

}
