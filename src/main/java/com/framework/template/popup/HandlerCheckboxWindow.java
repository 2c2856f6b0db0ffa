/*
 * Shows a checkable list of handler objects built from the caller's init data merged with
 * previously chosen values, and returns the checked ones. The constructor keeps deep copies of the
 * init list and the chosen values. initDatas reconciles them into mListData, where
 * InitDataB.isDefault marks a checked row, sorts the rows by type and installs the adapter. Row
 * taps, the select-all box and updateSelectAllBtn keep the flags and the box in step. Submit wraps
 * checked rows into an AttrValueE for the listener, while the more button and look_user_tv are
 * forwarded to that listener as a click listener.
 */
package com.framework.template.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.template.R;
import com.framework.template.adapter.HandlerCheckboxAdapter;
import com.framework.template.listener.OnChoosedListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.init.InitDataB;
import com.framework.template.model.value.AttrValueC;
import com.framework.template.model.value.AttrValueE;
import com.framework.template.util.ObjectCopyUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 控件类型：处理对象
 */
public class HandlerCheckboxWindow extends BaseListViewPopupWindow<InitDataB> {

    private View.OnClickListener mBtnClickListener; //处理更多和查看对象的点击事件
    private CheckBox mSelectAllCb; //全选标签
    private ArrayList<AttrValueC> mHasSelectedIds; //已经选择的对象

    public HandlerCheckboxWindow(Context context, OnChoosedListener listener, TemplateViewInfo data,
                                 AttrValueE tmpValue) {
        super(context, listener, data.title, null);
        // The listener doubles as the click handler for the more button and look_user_tv, so it
        // must also implement View.OnClickListener or this cast throws ClassCastException.
        mBtnClickListener = (View.OnClickListener) listener;

        if (data.initData != null) {
            // A failed deepCopy is only printed; the window still opens with whatever mListData
            // already held.
            try {
                mListData = (ArrayList<InitDataB>) ObjectCopyUtils.deepCopy((ArrayList<InitDataB>) data.initData);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        try {
            // Saved values come first and the temporary values are appended, so the same id may
            // appear twice; initDatas tolerates that.
            if (data.attrValue != null && data.attrValue instanceof AttrValueE && ((AttrValueE) data.attrValue).values != null) {
                mHasSelectedIds = (ArrayList<AttrValueC>) ObjectCopyUtils.deepCopy(((AttrValueE) data.attrValue).values);
            }
            if (tmpValue != null && tmpValue.values != null && tmpValue.values.size() > 0) {
                if (mHasSelectedIds == null) {
                    mHasSelectedIds = new ArrayList<AttrValueC>();
                }
                mHasSelectedIds.addAll(ObjectCopyUtils.deepCopy(tmpValue.values));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        init();
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.template_view_handler_checkbox;
    }

    @Override
    protected void initViews() {
        super.initViews();
        Button rBtn = (Button) findViewById(R.id.RButton);
        rBtn.setText("更多");
        rBtn.setVisibility(View.VISIBLE);
        rBtn.setOnClickListener(this);

        findViewById(R.id.submit).setOnClickListener(this);

        mSelectAllCb = (CheckBox) findViewById(R.id.select_all_cb);
        mSelectAllCb.setOnClickListener(this);
    }

    @Override
    public void initDatas() {
        if (mListData != null && mListData.size() > 0) { //如果外界有传初始化数据过来，优先使用外界的
            if (mHasSelectedIds != null && mHasSelectedIds.size() > 0) {
                // All flags are cleared first so only ids in the selection end up checked; a
                // selected id missing from the init data is appended as a new row, and a repeated
                // id then finds the row added for its first copy.
                for (InitDataB bItem : mListData) {
                    bItem.isDefault = false;
                }

                for (AttrValueC cItem : mHasSelectedIds) {
                    boolean hasInInitData = false;
                    for (InitDataB bItem : mListData) {
                        if (bItem.id.equals(cItem.id)) {
                            hasInInitData = true;
                            bItem.isDefault = hasInInitData;
                            break;
                        }
                    }
                    if (!hasInInitData) {
                        mListData.add(new InitDataB(cItem));
                    }
                }
                updateSelectAllBtn();
            } else {
                // With init data but no selection, every row starts unchecked.
                for (InitDataB item : mListData) {
                    item.isDefault = false;
                }
            }
        } else {
            if (mHasSelectedIds != null && mHasSelectedIds.size() > 0) { //否则使用内部的
                // Without init data the rows come from the selection alone, skipping repeated ids,
                // and the select-all box is checked.
                mListData = new ArrayList<InitDataB>();
                for (AttrValueC cItem : mHasSelectedIds) {
                    boolean hasAdded = false;
                    for (InitDataB bItem : mListData) {
                        if (TextUtils.equals(bItem.id, cItem.id)) {
                            hasAdded = true;
                            break;
                        }
                    }
                    if (!hasAdded) {
                        mListData.add(new InitDataB(cItem));
                    }
                }
                mSelectAllCb.setChecked(true);
            } else {
                setEmptyView();
            }
        }
        //按type类型排序
        if (mListData != null) {
            // Rows are ordered ascending by type parsed as an integer; a type that is not a number
            // makes Integer.valueOf throw NumberFormatException. Collections.sort is stable, so
            // rows of equal type keep their order.
            Collections.sort(mListData, new Comparator<InitDataB>() {
                @Override
                public int compare(InitDataB o1, InitDataB o2) {
                    int type1 = Integer.valueOf(o1.type);
                    int type2 = Integer.valueOf(o2.type);
                    return type1 - type2;
                }
            });
        }
        // The adapter is built even when mListData is still null because there was neither init
        // data nor a selection; setEmptyView has already handled the display then.
        HandlerCheckboxAdapter adapter = new HandlerCheckboxAdapter(getContext(), mListData, this);
        setAdapter(adapter);
        dismissLoadingDialog();
    }

    @Override
    public boolean setEmptyView() {
        // The bottom_ll area is hidden only when the base class reports that the empty view was
        // shown.
        boolean flag = super.setEmptyView();
        if (flag) {
            findViewById(R.id.bottom_ll).setVisibility(View.GONE);
        }
        return flag;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListData != null && mListData.size() > position) {
            InitDataB item = mListData.get(position);
            item.isDefault = !item.isDefault;
            ((CommonAdapter<InitDataB>) mListView.getAdapter()).notifyDataSetChanged();
            // Unchecking any row clears select-all at once; checking one rescans all rows, since
            // it may have been the last unchecked one.
            if (!item.isDefault) {
                mSelectAllCb.setChecked(false);
            } else {
                updateSelectAllBtn();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            if (mListener != null) {
                // eValue stays null when no row is checked, and the listener is then called with
                // null; the window is dismissed either way.
                AttrValueE eValue = null;
                for (InitDataB item : mListData) {
                    if (item.isDefault) {
                        if (eValue == null) {
                            eValue = new AttrValueE();
                            eValue.values = new ArrayList<AttrValueC>();
                        }
                        eValue.values.add(new AttrValueC(item));
                    }
                }
                mListener.onChooseClick(eValue);
            }
            this.dismiss();
        } else if (v.getId() == R.id.RButton) {
            // Ids of the checked rows travel to mBtnClickListener as the view's tag. The tag is
            // null when no row is checked.
            ArrayList<String> ids = null;
            if (mListData != null && mListData.size() > 0) {
                for (InitDataB item : mListData) {
                    if (item.isDefault) {
                        if (ids == null) {
                            ids = new ArrayList<String>();
                        }
                        ids.add(item.id);
                    }
                }
            }
            if (mBtnClickListener != null) {
                v.setTag(ids);
                mBtnClickListener.onClick(v);
            }
        } else if (v.getId() == R.id.select_all_cb) {
            if (mListData != null && mListData.size() > 0) {
                // Every row takes the box's new state, so one tap checks or unchecks all rows.
                boolean isChecked = mSelectAllCb.isChecked();
                for (InitDataB item : mListData) {
                    item.isDefault = isChecked;
                }
                ((CommonAdapter<InitDataB>) mListView.getAdapter()).notifyDataSetChanged();
            }
        } else if (v.getId() == R.id.look_user_tv) {
            if (mBtnClickListener != null) {
                mBtnClickListener.onClick(v);
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * 更新全选的状态
     */
    public void updateSelectAllBtn() {
        // The box ends up checked only if every row is checked; an empty list counts as all
        // checked.
        boolean hasAllSelected = true;
        for (InitDataB item : mListData) {
            if (!item.isDefault) {
                hasAllSelected = false;
            }
        }
        mSelectAllCb.setChecked(hasAllSelected);
    }
}
