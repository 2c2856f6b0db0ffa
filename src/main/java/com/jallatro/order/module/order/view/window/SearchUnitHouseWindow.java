/*
 * Opens a top popup where the user types a search text that is matched against an in-memory list
 * of units and their houses. Each text change clears the result list and runs searchHouse, which
 * refills it. Tapping a result closes the window and passes that house's houseId to the
 * SelectHouseWindow callback. While the popup is open the status bar is white, and dismissing it
 * sets the status bar back to the theme color.
 */
package com.jallatro.order.module.order.view.window;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.immersionbar.ImmersionBar;
import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.divider.HorizontalDividerItemDecoration;
import com.framework.lib.popup.listener.OnDismissListener;
import com.framework.lib.util.BarUtils;
import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.base.module.owner.model.UnitHouseInfo;
import com.jallatro.base.utils.ImmersionBarUtils;
import com.jallatro.order.R;
import com.jallatro.order.module.order.adapter.SearchHouseAdapter;

import java.util.ArrayList;
import java.util.List;

class SearchUnitHouseWindow extends BasePopupWindowV2 implements View.OnClickListener {

    private EditText mSearchContentTv;
    private ImageView mDeleteIv;
    private TextView mCancelTv;
    private RecyclerView mResultRv;
    /**
     * Source data for matching. searchHouse writes the unit name into each house it visits, so
     * these beans are modified.
     */
    private List<UnitHouseInfo.UnitBean> mUnitHouseDatas;
    /**
     * Created once in initViews and then only cleared and refilled, never reassigned, so the
     * adapter always keeps the same list object.
     */
    private List<UnitHouseInfo.UnitBean.HouseBean> mResultDatas;
    private SearchHouseAdapter mSearchHouseAdapter;
    private final SelectHouseWindow.SelectedHouseCallBack mCallBack;

    public SearchUnitHouseWindow(Context context, List<UnitHouseInfo.UnitBean> houseDatas,
                                 SelectHouseWindow.SelectedHouseCallBack callBack) {
        super(context);
        mUnitHouseDatas = houseDatas;
        mCallBack = callBack;
        init();
    }

    @Override
    protected int bindAnimationOrRes() {
        return R.style.ZoomAnim;
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        gravity(Gravity.TOP);
        adjustInputMethod(false);
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.order_search_unit_house_window;
    }

    @Override
    protected void initViews() {
        // Sets the status bar white for the search screen. The dismiss listener in initEvents
        // restores the theme color.
        ImmersionBar.with(getContext()).statusBarColor(R.color.white).init();
        ImmersionBarUtils.setStatusBarColor(getContext(), R.color.white);
        View _spaceV = findViewById(R.id.space_view);
        LinearLayout.LayoutParams _params = (LinearLayout.LayoutParams) _spaceV.getLayoutParams();
        // Sizes the spacer to the status bar height so the search row starts below the status bar.
        _params.height = BarUtils.getStatusBarHeight();
        _spaceV.setLayoutParams(_params);

        mSearchContentTv = (EditText) findViewById(R.id.search_content_tv);
        mDeleteIv = (ImageView) findViewById(R.id.delete_iv);
        mCancelTv = (TextView) findViewById(R.id.cancel_tv);
        mResultRv = (RecyclerView) findViewById(R.id.result_rv);
        mSearchContentTv.setHint(R.string.order_search_unit_and_house);
        autoShowInputMethod(mSearchContentTv,true);
        mResultDatas = new ArrayList<>();
        mSearchHouseAdapter = new SearchHouseAdapter(mResultDatas);
    }

    @Override
    protected void initEvents() {
        mDeleteIv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
        onDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                ImmersionBar.with(getContext()).statusBarColor(R.color.theme).init();
            }
        });
        mSearchContentTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String _houseName = s.toString();
                // Results are rebuilt from scratch on every change, so old matches never remain
                // after the text changes.
                mResultDatas.clear();
                if (!TextUtils.isEmpty(_houseName)) {
                    mDeleteIv.setVisibility(View.VISIBLE);
                    searchHouse(_houseName);
                } else {
                    mDeleteIv.setVisibility(View.INVISIBLE);
                }
                mSearchHouseAdapter.notifyDataSetChanged();
            }
        });

        mSearchHouseAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter _adapter, View _view, int _position) {
                // Dismisses first, then reads the tapped item. The null check skips the callback
                // when the adapter returns no item for that position.
                dismiss();
                UnitHouseInfo.UnitBean.HouseBean _itemData = (UnitHouseInfo.UnitBean.HouseBean) mSearchHouseAdapter.getItem(
                        _position);
                if (_itemData != null && mCallBack != null) {
                    mCallBack.houseCallBack(_itemData.houseId);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (R.id.delete_iv == v.getId()) {
            // Setting empty text also fires afterTextChanged, which hides the delete icon.
            mSearchContentTv.setText("");
            mResultDatas.clear();
            mSearchHouseAdapter.notifyDataSetChanged();

        } else if (R.id.cancel_tv == v.getId()) {
            dismiss();
        }
    }

    @Override
    protected void initDatas() {
        // Attaches the adapter to the result list with a thin divider between rows. It depends on
        // the adapter that initViews creates.
        mSearchHouseAdapter.bindToRecyclerView(mResultRv,new HorizontalDividerItemDecoration
                .Builder(getContext())
                .sizeResId(R.dimen.x1)
                .colorResId(R.color.common_line2)
                .build());
    }

    /**
     * Each unit whose name contains the text adds all its houses. Otherwise only the houses whose
     * own name contains the text are added. With no source units, nothing is added, and
     * afterTextChanged handles the refresh.
     */
    private void searchHouse(String houseName) {
        if (TextUtils.isEmpty(houseName)) {
            mResultDatas.clear();
            mSearchHouseAdapter.notifyDataSetChanged();
        } else {
            if (mUnitHouseDatas != null && !mUnitHouseDatas.isEmpty()) {
                for (UnitHouseInfo.UnitBean _unitItem : mUnitHouseDatas) {
                    String _unitName = _unitItem.getUnitName();
                    // A matching unit name adds all houses of that unit
                    boolean _matchUnitAllHouse = _unitName.contains(houseName);
                    if (_unitItem.houseList != null && !_unitItem.houseList.isEmpty()) {
                        for (UnitHouseInfo.UnitBean.HouseBean _houseItem : _unitItem.houseList) {
                            // Copies the unit name onto every visited house, matched or not,
                            // before the match is checked.
                            _houseItem.unitName = _unitName;
                            if (_matchUnitAllHouse) {
                                mResultDatas.add(_houseItem);
                            } else {
                                if (_houseItem.houseName.contains(houseName)) {
                                    mResultDatas.add(_houseItem);
                                }
                            }
                        }
                    }
                }
                mSearchHouseAdapter.notifyDataSetChanged();
            }
        }
    }
}
