/*
 * Shows a list dialog whose items are IdStringInfo records and lets the user check one or several
 * of them. Selection is kept in each item's isChecked flag inside the adapter's own data, so the
 * caller's list is changed in place, and the right button reads it back. In single mode a tap
 * clears every other item; with no buttons at all, the tap reports the id to an
 * OnListSingleChooseListener and closes at once. The right button reports the checked ids
 * according to whether the listener is the single or the multi kind; the left button only closes.
 */
package com.framework.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.dialog.BaseFrameworkDialog;
import com.framework.lib.util.WindowDispaly;
import com.framework.view.R;
import com.framework.view.dialog.listener.OnChooseListener;
import com.framework.view.dialog.listener.OnListMultChooseListener;
import com.framework.view.dialog.listener.OnListSingleChooseListener;
import com.framework.view.dialog.model.IdStringInfo;
import com.framework.view.dialog.model.SelectTypeEnum;
import com.framework.view.scroll.DynamicHeightListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 带列表选择功能的对话框
 *
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class CustomAlterListDialog extends BaseFrameworkDialog implements View.OnClickListener {
    // Title text; the resource-id constructors resolve it once, at construction.
    private String mTitle;
    private CommonAdapter mAdapter;//数据源
    private OnChooseListener mListener;//选择监听
    private String mLBtnName;//左按钮
    private String mRBtnName;//右按钮
    // SIGNLE selects single mode; any other value toggles items independently.
    private SelectTypeEnum mType;//是否是单选模式
    private boolean isCancelable;


    /**
     * <p>
     * list列表单选、多选的Dialog<br>
     * </p>
     *
     * @param context      上下文
     * @param listener     回调,列表弹框选择类型为单选是调用:OnListSingleChooseListener，多选则调用
     *                     OnListMultChooseListener<br>
     * @param adapter      适配器,adapter的实体类必须继承IdStringInfo,<br>
     *                     为了能够知道用户选中的是哪条数据信息,选中信息的实体类都必须有唯一id<br>
     * @param title        标题
     * @param lbtnName     左边按钮名称
     * @param rbtnName     右边按钮名称
     * @param type         设置该弹出框是单选弹出框或者多选弹出框
     * @param isCancelable 是否可取消
     */
    public CustomAlterListDialog(Context context, OnChooseListener listener, CommonAdapter adapter, String title,
                                 String lbtnName, String rbtnName, SelectTypeEnum type, boolean isCancelable) {
        // A null or empty title or button name hides the matching view in initViews.
        super(context, R.style.CustomDialog);
        mListener = listener;
        mAdapter = adapter;
        this.mTitle = title;
        this.mLBtnName = lbtnName;
        this.mRBtnName = rbtnName;
        mType = type;
        this.isCancelable = isCancelable;
    }

    public CustomAlterListDialog(Context context, OnChooseListener listener, CommonAdapter adapter, int title,
                                 int lbtnName, int rbtnName, SelectTypeEnum type, boolean isCancelable) {
        super(context, R.style.CustomDialog);
        mListener = listener;
        mAdapter = adapter;
        this.mTitle = findString(title);
        this.mLBtnName = findString(lbtnName);
        this.mRBtnName = findString(rbtnName);
        mType = type;
        this.isCancelable = isCancelable;
    }

    public CustomAlterListDialog(Context context, OnChooseListener listener, CommonAdapter adapter, String title,
                                 String lbtnName, String rbtnName,SelectTypeEnum type) {
        // The shorter overloads fill in cancelable true and, when no type is given,
        // SelectTypeEnum.SIGNLE.
        this(context, listener, adapter, title, lbtnName, rbtnName, type, true);
    }
    public CustomAlterListDialog(Context context, OnChooseListener listener, CommonAdapter adapter, String title,
                                 String lbtnName, String rbtnName) {
        this(context, listener, adapter, title, lbtnName, rbtnName, SelectTypeEnum.SIGNLE);
    }

    public CustomAlterListDialog(Context context, OnChooseListener listener, CommonAdapter adapter, String title,
                                 String lbtnName, String rbtnName,boolean isCancelable) {
        this(context, listener, adapter, title, lbtnName, rbtnName, SelectTypeEnum.SIGNLE, isCancelable);
    }

    public CustomAlterListDialog(Context context, OnChooseListener listener, CommonAdapter adapter, int title,
                                 int lbtnName, int rbtnName,SelectTypeEnum type) {
        this(context, listener, adapter, title, lbtnName, rbtnName, type, true);
    }
    public CustomAlterListDialog(Context context, OnChooseListener listener, CommonAdapter adapter, int title,
                                 int lbtnName, int rbtnName) {
        this(context, listener, adapter, title, lbtnName, rbtnName, SelectTypeEnum.SIGNLE);
    }

    public CustomAlterListDialog(Context context, OnChooseListener listener, CommonAdapter adapter, int title,
                                 int lbtnName, int rbtnName,boolean isCancelable) {
        this(context, listener, adapter, title, lbtnName, rbtnName, SelectTypeEnum.SIGNLE, isCancelable);
    }
    public CustomAlterListDialog(Context context, OnChooseListener listener, CommonAdapter adapter) {
        // With no title or buttons, a tap on an item reports it and closes, and the list may take
        // two thirds of the screen.
        this(context, listener, adapter, null, null, null);
    }


    @Override
    protected int bindLayoutId() {
        return R.layout.v_alert_list_dialog;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        if (TextUtils.isEmpty(mTitle)) {
            findViewById(R.id.title_tv).setVisibility(View.GONE);
        } else {
            TextView titleTv = (TextView) findViewById(R.id.title_tv);
            titleTv.setText(mTitle);
        }
        if (TextUtils.isEmpty(mLBtnName)) {
            findViewById(R.id.lbtn_tv).setVisibility(View.GONE);
        } else {
            TextView lbtnTv = (TextView) findViewById(R.id.lbtn_tv);
            lbtnTv.setText(mLBtnName);
            // Both buttons route to this dialog's onClick, which tells them apart by view id.
            lbtnTv.setOnClickListener(this);
        }

        if (TextUtils.isEmpty(mRBtnName)) {
            findViewById(R.id.rbtn_tv).setVisibility(View.GONE);
        } else {
            TextView rbtnTv = (TextView) findViewById(R.id.rbtn_tv);
            rbtnTv.setText(mRBtnName);
            rbtnTv.setOnClickListener(this);
        }
        //当左侧和右侧按钮都为空时，表示该弹出框是不需要底部按钮的
        if (TextUtils.isEmpty(mLBtnName) && TextUtils.isEmpty(mRBtnName)) {
            // With neither button, both the divider and the bar are removed.
            findViewById(R.id.bottom_line_view).setVisibility(View.GONE);
            findViewById(R.id.bottom_ll).setVisibility(View.GONE);
        }
        DynamicHeightListView contentLv = (DynamicHeightListView) findViewById(R.id.content_lv);
        // Without buttons the list may be taller. Multiplying before dividing keeps integer
        // precision, e.g. a screen height of 1920 gives 1280 without buttons and 640 with them.
        if (TextUtils.isEmpty(mLBtnName) && TextUtils.isEmpty(mRBtnName)) {
            //三分之二屏幕高度
            contentLv.setMaxHeight(WindowDispaly.getHeight() * 2 / 3);
        } else {
            contentLv.setMaxHeight(WindowDispaly.getHeight() * 1 / 3);
        }
        // A null adapter leaves the list empty and unclickable, and onClick then treats the data
        // as missing.
        if (mAdapter != null) {
            contentLv.setAdapter(mAdapter);
            contentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Object obj = mAdapter.getItem(position);
                    // A tapped item that is not an IdStringInfo closes the dialog without any
                    // callback.
                    if (obj instanceof IdStringInfo) {
                        String infoId = ((IdStringInfo) obj).id;
                        //如果是单选的弹出框
                        if (SelectTypeEnum.SIGNLE == mType) {
                            // Items are matched by id, not by position, so every item sharing the
                            // tapped id becomes checked and all others are cleared.
                            List<? extends IdStringInfo> list = mAdapter.getDatas();
                            for (IdStringInfo idStringInfo : list) {
                                if (idStringInfo.id.equals(infoId)) {
                                    idStringInfo.isChecked = true;
                                } else {
                                    idStringInfo.isChecked = false;
                                }
                            }
                            //如果底部按钮拦都没有，选中立刻关闭
                            if (TextUtils.isEmpty(mLBtnName) && TextUtils.isEmpty(mRBtnName)) {
                                // Only an OnListSingleChooseListener is told here; any other
                                // listener gets nothing before the dialog closes.
                                if (mListener != null && mListener instanceof OnListSingleChooseListener) {
                                    ((OnListSingleChooseListener) mListener).chooseListItem(infoId);
                                }
                                dismiss();
                                return;
                            }
                        } else {
                            ((IdStringInfo) obj).isChecked = !((IdStringInfo) obj).isChecked;
                        }
                        // Redraws the rows so they show the new checked flags; the auto-close path
                        // returns before this.
                        mAdapter.notifyDataSetChanged();
                    } else {
                        dismiss();
                        return;
                    }
                }
            });
        }
        setCancelable(isCancelable);
    }

    // Nothing to do here; click handling is wired in initViews.
    @Override
    protected void initEvents() {

    }

    @Override
    protected void initDatas() {

    }


    @Override
    public void onClick(View v) {
        // The left button closes without calling the listener and leaves the checked flags as they
        // are.
        if (R.id.lbtn_tv == v.getId()) {
            dismiss();
        } else if (R.id.rbtn_tv == v.getId()) {
            // A null adapter or an empty list does nothing, and the dialog stays open.
            List<? extends IdStringInfo> list = mAdapter == null ? null : mAdapter.getDatas();
            if (list != null && list.size() > 0) {
                ArrayList<String> infoIds = null;
                for (IdStringInfo idStringInfo : list) {
                    if (idStringInfo.isChecked) {
                        // A single-choice listener gets the first checked id in list order, and
                        // the dialog closes at once. With any other listener, every checked id is
                        // collected.
                        if (mListener != null && mListener instanceof OnListSingleChooseListener) {
                            ((OnListSingleChooseListener) mListener).chooseListItem(idStringInfo.id);
                            dismiss();
                            return;
                        } else {
                            if (infoIds == null) {
                                infoIds = new ArrayList<String>();
                            }
                            infoIds.add(idStringInfo.id);
                        }

                    }
                }
                // When nothing is checked, infoIds is still null, and that null is what the
                // multi-choice listener receives.
                if (mListener != null && mListener instanceof OnListMultChooseListener) {
                    ((OnListMultChooseListener) mListener).chooseListItems(infoIds);
                }
                // Closes even when no callback ran, e.g. a single-choice listener with nothing
                // checked.
                dismiss();
            }
        }
    }


}
