/*
 * Popup that confirms a list of chosen materials before a refund, scrap or apply request is sent.
 * The constructor stores the list, the request type and whether a reason is required, then init
 * builds the views; initViews fills a list with a footer holding the reason box and the count and
 * money totals, and picks the title and hint from the type. Confirm passes the typed reason (or
 * null) to OnDailogListener and closes, cancel notifies and closes, and taps on the empty areas
 * above and below only close.
 */
package com.jallatro.order.module.warehouse.view;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.util.T;
import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.order.R;
import com.jallatro.order.module.utils.DecimalUtil;
import com.jallatro.order.module.warehouse.adapter.ApplyWindowAdapter;
import com.jallatro.order.module.warehouse.model.MaterielInfo;

import java.util.ArrayList;

public class ApplyListInputWindow extends BasePopupWindowV2
{

    private RecyclerView mRecyclerView;

    private TextView mCancelTv;
    private TextView mConfirmTv;
    private EditText mReason;
    private String mType;
    private boolean hasInput;
    private ApplyWindowAdapter mAdapter;
    private TextView mCountTv;
    private TextView mMoneyTv;
    private TextView mTitleTv;
    /**
     * Receives the cancel and confirm results; set it through setOnDailogListener before showing.
     */
    private OnDailogListener mListener;
    private View mTopEmptyView;
    private View mBottomEmptyView;
    private Activity mContext;
    /**
     * Materials shown in the list; also the source of the totals in setCountAndMoney.
     */
    private ArrayList<MaterielInfo> mChoosedList;

    public ApplyListInputWindow(Activity context, String type, ArrayList<MaterielInfo> choosedList, boolean needInput)
    {
        super(context);
        // Fields are assigned before init(); initViews reads mChoosedList, hasInput and mType, so
        // they must be in place when views are built.
        this.mContext = context;
        this.mChoosedList = choosedList;
        this.hasInput = needInput;
        this.mType = type;
        init();
    }

    @Override
    protected int bindAnimationOrRes()
    {
        return R.style.CustomDialog;
    }

    @Override
    protected void initSettings()
    {
        super.initSettings();
        // Width is the screen width less the x120 dimension; height is capped at half the screen.
        setWidth(getScreenWidth() - findDimension(R.dimen.x120));
        setMaxHeight((int) (getScreenHeight() * 0.5));
    }

    @Override
    protected int bindLayoutId()
    {
        return R.layout.refund_and_scrap_widow_layout;
    }

    @Override
    protected void initViews()
    {
        mRecyclerView = findViewById(R.id.recycler_view);
        mAdapter = new ApplyWindowAdapter(R.layout.apply_window_item, mChoosedList);
        View footerView = LayoutInflater.from(mContext).inflate(R.layout.window_recycler_footer_layout, null);
        // The footer scrolls with the items, so the reason box and totals sit after the last item
        // rather than fixed below the list.
        mAdapter.addFooterView(footerView);
        mRecyclerView.setAdapter(mAdapter);


        mCancelTv = findViewById(R.id.cancel_tv);
        mConfirmTv = findViewById(R.id.confirm_tv);
        mTitleTv = findViewById(R.id.title_tv);
        mTopEmptyView = findViewById(R.id.top_empty_view);
        mBottomEmptyView = findViewById(R.id.bottom_empty_view);

        // These three views live in the footer, so they are looked up there and not through the
        // popup's findViewById.
        mReason = footerView.findViewById(R.id.reason);
        mCountTv = footerView.findViewById(R.id.count_tv);
        mMoneyTv = footerView.findViewById(R.id.money_tv);
        // Totals are computed once here; later changes to the materials are not reflected.
        setCountAndMoney();
        if (hasInput)
        {
            mReason.setVisibility(View.VISIBLE);
        } else
        {
            mReason.setVisibility(View.GONE);
        }
        // mType must not be null. REFUND_ASSET, REFUND_NORMAL or REFUND_BROKEN, APPLY_MATERIEL and
        // APPLY_ASSET each get their own title and hint; any other type gets a plain OK title and
        // keeps the layout's hint.
        if (mType.equals("REFUND_ASSET"))
        {
            this.setTitle(findString(R.string.apply_verify_refund2));
            mReason.setHint(R.string.apply_refund_hint2);
        } else if (mType.equals("REFUND_NORMAL") || mType
                .equals("REFUND_BROKEN"))
        {
            this.setTitle(findString(R.string.apply_verify_refund));
            mReason.setHint(R.string.apply_refund_hint);
        } else if (mType.equals("APPLY_MATERIEL"))
        {
            this.setTitle(findString(R.string.apply_verify_apply));
            mReason.setHint(R.string.apply_refund_hint3);
        } else if (mType.equals("APPLY_ASSET"))
        {
            this.setTitle(findString(R.string.apply_verify_apply2));
            mReason.setHint(R.string.apply_refund_hint4);
        } else
        {
            this.setTitle(findString(R.string.ok));
        }
    }


    @Override
    protected void initEvents()
    {
        mCancelTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mListener != null)
                {
                    mListener.onNegativeButton();
                }
                ApplyListInputWindow.this.dismiss();
            }
        });
        mConfirmTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When a reason is required an empty box keeps the window open and shows the hint
                // as a toast, so the hint doubles as the error text.
                if (hasInput)
                {
                    String remark = mReason.getText().toString();
                    if (!TextUtils.isEmpty(remark))
                    {
                        if (mListener != null)
                        {
                            mListener.onPositiveButton(remark);
                        }
                        ApplyListInputWindow.this.dismiss();
                    } else
                    {
                        T.show(FrameworkInitializer.getContext(), mReason.getHint().toString());
                    }
                } else
                {
                    // Without required input the listener always receives null as the reason.
                    mListener.onPositiveButton(null);
                    ApplyListInputWindow.this.dismiss();
                }

            }
        });

        // Tapping the blank areas closes without telling the listener, unlike the cancel button.
        mTopEmptyView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ApplyListInputWindow.this.dismiss();
            }
        });

        mBottomEmptyView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ApplyListInputWindow.this.dismiss();
            }
        });
    }

    @Override
    protected void initDatas()
    {

    }

    /**
     * Count is the sum of chooseNums and money the sum of chooseNums times price divided by 100,
     * e.g. 2 of price 1500 plus 1 of price 500 gives count 3 and money 35.
     */
    private void setCountAndMoney()
    {
        double countD = 0, otherD = 0;
        for (MaterielInfo materielInfo : mChoosedList)
        {
            countD += materielInfo.chooseNums;
            otherD += materielInfo.chooseNums * materielInfo.price / 100;
        }
        mCountTv.setText(DecimalUtil.formatCount(countD));
        mMoneyTv.setText(DecimalUtil.formatMoney(otherD));
    }

    public void setTitle(String title)
    {
        // Does nothing if called before the views exist.
        if (mTitleTv != null)
        {
            mTitleTv.setText(title);
        }
    }

    public void showMiddle()
    {
        showWindow();
    }

    public void setOnDailogListener(OnDailogListener listener)
    {
        this.mListener = listener;
    }

    public interface OnDailogListener
    {
        void onNegativeButton();

        void onPositiveButton(String reason);
    }
}
