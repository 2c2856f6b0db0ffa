/*
 * Centered confirmation popup for sending the chosen materials as a refund or a scrap, where the
 * type string picks the title, labels and hints. The list shows each chosen item, with a header
 * for picking a store and a footer holding the total count, total amount and a reason field.
 * Picking a store goes out to the listener through clickChooseStore, and the owner must hand the
 * result back through setChoosedStoreInfo. Confirm reaches onPositiveButton only once a store is
 * set and the reason is non-blank.
 */
package com.jallatro.order.module.warehouse.view;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.order.R;
import com.jallatro.order.module.utils.DecimalUtil;
import com.jallatro.order.module.warehouse.adapter.ApplyWindowAdapter;
import com.jallatro.order.module.warehouse.model.MaterielInfo;
import com.jallatro.order.module.warehouse.model.StoreInfo;

import java.util.ArrayList;

public class RefundAndScrapWindow extends BasePopupWindowV2
{
    private TextView mCancelTv, mConfirmTv, mTitleTv, mSelectStoreTv, mStoreTypeTv, mCountTv, mMoneyTv;
    private ArrayList<MaterielInfo> mChoosedList;
    private OnWindowListener mListener;
    private EditText mReason;
    private StoreInfo mStoreInfo;
    private ApplyWindowAdapter mAdapter;
    private String mType;
    private RecyclerView mRecyclerView;
    private Activity mContext;
    private View mTopEmptyView, mBottomEmptyView;

    public RefundAndScrapWindow(Activity context, String type, ArrayList<MaterielInfo> choosedList)
    {
        super(context);
        mContext = context;
        mChoosedList = choosedList;
        mType = type;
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

        // Width is the screen width less the x120 dimension; height is half the screen, with the
        // fraction dropped by the cast.
        setWidth(getScreenWidth() - findDimension(R.dimen.x120));
        setHeight((int) (getScreenHeight() * 0.5));
    }

    @Override
    protected int bindLayoutId()
    {
        return R.layout.refund_and_scrap_widow_layout;
    }

    @Override
    protected void initViews()
    {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mAdapter = new ApplyWindowAdapter(R.layout.apply_window_item, mChoosedList);

        /**
         添加页脚开始
         */
        View footerView = LayoutInflater.from(mContext).inflate(R.layout.window_recycler_footer_layout, null);
        // The footer carries the reason field and totals and the header carries the store picker;
        // both are added before the adapter is attached to the RecyclerView.
        mAdapter.addFooterView(footerView);
        /**
         添加页脚结束
         */

        /**
         添加页头开始
         */
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.window_recycler_header_layout, null);
        mAdapter.addHeaderView(headerView);
        /**
         添加页头结束
         */

        mRecyclerView.setAdapter(mAdapter);

        // These views sit inside the inflated header and footer rather than the window layout, so
        // they are looked up from those views.
        mReason = (EditText) footerView.findViewById(R.id.reason);
        mCountTv = (TextView) footerView.findViewById(R.id.count_tv);
        mMoneyTv = (TextView) footerView.findViewById(R.id.money_tv);
        mSelectStoreTv = (TextView) headerView.findViewById(R.id.select_store_tv);
        mStoreTypeTv = (TextView) headerView.findViewById(R.id.store_type_tv);
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mCancelTv = (TextView) findViewById(R.id.cancel_tv);
        mConfirmTv = (TextView) findViewById(R.id.confirm_tv);

        mTopEmptyView = findViewById(R.id.top_empty_view);
        mBottomEmptyView = findViewById(R.id.bottom_empty_view);

        // Totals are filled once from the list as given here; later changes to that list are not
        // shown.
        setCountAndMoney();

        // mType must be non-null; only the exact string "type_refund" selects the refund texts,
        // and every other value gets the scrap texts.
        if(mType.equals("type_refund"))
        {
            setTitle(findString(R.string.material_refund_confirm));
            mStoreTypeTv.setText(findString(R.string.refund_store));
            mSelectStoreTv.setHint(findString(R.string.select_refund_store));
            mReason.setHint(R.string.apply_refund_hint);
        }
        else
        {
            setTitle(findString(R.string.material_scrap_confirm));
            mStoreTypeTv.setText(findString(R.string.scrap_store));
            mSelectStoreTv.setHint(findString(R.string.select_scrap_store));
            mReason.setHint(R.string.apply_refund_hint5);
        }
    }

    @Override
    protected void initEvents()
    {
        mCancelTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Cancel notifies the listener first and then closes, whether or not a listener is
                // set.
                if(mListener != null)
                {
                    mListener.onNegativeButton();
                }
                dismiss();
            }
        });

        mConfirmTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Store is checked before the reason, and each toast reuses the field's hint as
                // its message, so the wording matches the refund or scrap type.
                if(mStoreInfo == null)
                {
                    Toast.makeText(mContext, mSelectStoreTv.getHint().toString(), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Trimming makes a reason of only spaces count as empty.
                    String remark = mReason.getText().toString().trim();

                    if(TextUtils.isEmpty(remark))
                    {
                        Toast.makeText(mContext, mReason.getHint().toString(), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        if(mListener != null)
                        {
                            mListener.onPositiveButton(remark, mStoreInfo);
                        }
                        // The window closes only after both checks pass; a failed check leaves it
                        // open with the input intact.
                        dismiss();
                    }
                }
            }
        });

        // The store list is not shown here; the owner picks a store and returns it through
        // setChoosedStoreInfo.
        mSelectStoreTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(mListener != null)
                {
                    mListener.clickChooseStore();
                }
            }
        });

        // The empty areas above and below the content act as outside taps and close the window
        // without notifying the listener.
        mTopEmptyView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });

        mBottomEmptyView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });
    }

    @Override
    protected void initDatas()
    {

    }

    private void setCountAndMoney()
    {
        // Sums quantity and quantity times price over 100.0, e.g. items (2 at 150) and (1 at 300)
        // give count 3 and money 6.0.
        double count = 0;
        double money = 0;
        for(MaterielInfo info : mChoosedList)
        {
            count += info.chooseNums;
            money += info.chooseNums * info.price / 100.0;
        }

        mCountTv.setText(DecimalUtil.formatCount(count));
        mMoneyTv.setText(DecimalUtil.formatMoney( money));
    }

    public void setTitle(String title)
    {
        // The null check allows this to run before initViews has found the title view, in which
        // case the call does nothing.
        if(mTitleTv != null)
        {
            mTitleTv.setText(title);
        }
    }

    public void showMiddle()
    {
        showWindow();
    }

    public void setChoosedStoreInfo(StoreInfo storeInfo)
    {
        // storeInfo must be non-null since storeName is read from it; setting it is what lets
        // confirm pass its first check.
        mStoreInfo = storeInfo;
        mSelectStoreTv.setText(storeInfo.storeName);
    }

    public StoreInfo getChoosedStoreInfo()
    {
        return mStoreInfo;
    }

    public String getType()
    {
        // Returns the constructor's type string so the owner can tell whether this window is for
        // refund or scrap.
        return mType;
    }

    public void setOnWindowListener(OnWindowListener listener)
    {
        mListener = listener;
    }

    public interface OnWindowListener
    {
        void onNegativeButton();
        void onPositiveButton(String remark, StoreInfo storeInfo);
        void clickChooseStore();
    }
}
