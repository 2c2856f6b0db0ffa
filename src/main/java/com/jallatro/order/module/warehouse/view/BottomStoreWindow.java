/*
 * Bottom popup that lists stores for picking one in a refund or scrap flow. initViews builds a
 * SelectStoreAdapter over the given StoreInfo list, tries to scroll to any store marked isCheck,
 * and titles the panel from the type. It handles no taps itself; callers get the adapter from
 * getAdapter to react to choices, then open it with showBottom.
 */
package com.jallatro.order.module.warehouse.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.order.R;
import com.jallatro.order.module.warehouse.adapter.SelectStoreAdapter;
import com.jallatro.order.module.warehouse.model.StoreInfo;

import java.util.ArrayList;

public class BottomStoreWindow extends BasePopupWindowV2
{


    private TextView mStoreNameTv;
    private SelectStoreAdapter mAdapter;
    private ArrayList<StoreInfo> mStoreList;
    /**
     * Only "type_refund" is recognised; any other value, including null, gives the scrap title.
     */
    private String mType;

    public BottomStoreWindow(Context context, ArrayList<StoreInfo> storeList, String type)
    {
        super(context);
        this.mStoreList = storeList;
        this.mType = type;
        init();
    }

    @Override
    protected void initSettings()
    {
        super.initSettings();
        // The panel takes at most 70% of the screen height.
        setMaxHeight((int) (getScreenHeight() * 0.7));
    }

    @Override
    protected int bindLayoutId()
    {
        return R.layout.store_bottom_dialog_layout;
    }

    @Override
    protected void initViews()
    {
        mStoreNameTv = findViewById(R.id.store_name_tv);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);

        final LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        mAdapter = new SelectStoreAdapter(R.layout.select_check_store_item, mStoreList);
        // moveToPosition is called for each store with isCheck set.
        for (int i = 0; i < mStoreList.size(); i++)
        {
            if (mStoreList.get(i).isCheck)
            {
                moveToPosition(manager, recyclerView, i);
            }
        }
        recyclerView.setAdapter(mAdapter);

        if ("type_refund".equals(mType))
        {
            mStoreNameTv.setText(R.string.refund_store);
        } else
        {
            mStoreNameTv.setText(R.string.scrap_store);
        }
    }

    @Override
    protected void initEvents()
    {
    }

    @Override
    protected void initDatas()
    {

    }

    /**
     * Lets the caller attach item listeners and read the selection.
     */
    public SelectStoreAdapter getAdapter()
    {
        return mAdapter;
    }

    public void showBottom()
    {
        showWindow();
    }

    // Scrolls so that item n ends up at the top when it is already visible
    private void moveToPosition(LinearLayoutManager manager, RecyclerView mRecyclerView, int n)
    {
        int firstItem = manager.findFirstVisibleItemPosition();
        int lastItem = manager.findLastVisibleItemPosition();
        // n above the first visible item, or below the last, is brought into view with
        // scrollToPosition.
        if (n <= firstItem)
        {
            mRecyclerView.scrollToPosition(n);
        } else if (n <= lastItem)
        {
            // For a visible item the child index is n minus the first visible position, e.g. first
            // 2 and n 4 uses child 2, and scrolling by its top moves it to the top.
            int top = mRecyclerView.getChildAt(n - firstItem).getTop();
            mRecyclerView.scrollBy(0, top);
        } else
        {
            mRecyclerView.scrollToPosition(n);
        }
    }
}
