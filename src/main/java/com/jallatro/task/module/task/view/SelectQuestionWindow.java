/*
 * Drives a multi-level problem-type picker in one of two modes, chosen by whether a business type
 * has been set. Without one, each level is fetched over the network by its parent id. With one, a
 * single local query loads the whole tree, and deeper levels come from each node's cached child
 * list. In local mode mTitlesFiles keeps a root node with id "-1" plus every node passed to
 * refreshTitle, so a TitleBean request can restore the children of the node with that id. Confirm
 * passes the adapter's current selection to the listener.
 */
package com.jallatro.task.module.task.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.BarUtils;
import com.framework.lib.util.WindowDispaly;
import com.jallatro.base.common.view.levelselector.bean.FileBean;
import com.jallatro.base.common.view.levelselector.bean.TitleBean;
import com.jallatro.base.common.view.levelselector.popwindow.BaseLevelSelectorWindow;
import com.jallatro.task.R;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.logic.TaskProcessor;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectQuestionWindow extends BaseLevelSelectorWindow {

    private ArrayList<FileBean> mTitlesFiles;
    /**
     * Null selects network mode; requestDataByType sets it to switch to local mode.
     */
    private String mBussType;

    public SelectQuestionWindow(Context context) {
        super(context);
        TextView space = (TextView)getContentView().findViewById(R.id.space);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)space.getLayoutParams();
        params.height = BarUtils.getStatusBarHeight();
        params.width = WindowDispaly.getWidth();
        space.setLayoutParams(params);
        // The base window's button row is hidden, and the title bar's left and right buttons act
        // as close and confirm instead.
        getContentView().findViewById(R.id.button_ll).setVisibility(View.GONE);
        TextView titleTxt = (TextView)getContentView().findViewById(R.id.title);
        getContentView().findViewById(R.id.LButton).setOnClickListener(this);
        titleTxt.setText(findString(R.string.task_select_record_type));
        Button mConfirmBtn = (Button)getContentView().findViewById(R.id.RButton);
        mConfirmBtn.setVisibility(View.VISIBLE);
        mConfirmBtn.setOnClickListener(this);
        mConfirmBtn.setText(findString(R.string.confirm));
        createLoadingDialog(false, R.string.loading);
        backgroundAlignEnable(true);
        backgroundAlignGravity(Gravity.TOP);
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        dismissLoadingDialog();
        // A non-zero result code shows the response's description, and both outcomes still refresh
        // the adapter below.
        if (response.getResultCode() == 0) {
            if (request.getActionId() == TaskRequestSetting.QUERY_PROBLEM_TYPE ||
                    request.getActionId() == TaskRequestSetting.QUERY_PROBLEM_TYPE_LOCAL) {
                // The current level is replaced rather than appended to, so an empty or null
                // result leaves the list empty.
                mFileBeanList.clear();
                ArrayList<FileBean> fileBeanArrayList = (ArrayList<FileBean>) response.getResultData();
                if (fileBeanArrayList != null && fileBeanArrayList.size() > 0) {
                    mFileBeanList.addAll(fileBeanArrayList);
                    // In local mode each successful load rebuilds the title cache from a new root
                    // node with id "-1" whose children are the top level just received.
                    if (mBussType != null) {
                        mTitlesFiles = new ArrayList();
                        FileBean  bean = new FileBean();
                        bean.id = "-1";
                        bean.childs = fileBeanArrayList;
                        mTitlesFiles.add(bean);
                    }
                }
            }
        } else {
            dismissLoadingDialog();
            show(response.getResultDesc());
        }
        mFileAdapter.notifyDataSetChanged();
    }

    @Override
    public int bindAnimationOrRes() {
        return R.style.RightToLeftAnim;
    }

    @Override
    protected void refreshTitle(FileBean fileBean) {
        super.refreshTitle(fileBean);
        // Needs mTitlesFiles to be non-null in local mode. requestData creates it before the local
        // query starts, and each load replaces it with a fresh root-only list.
        if (mBussType != null) mTitlesFiles.add(fileBean);
    }

    @Override
    public void requestData(Object obj) {
        // A null argument, or one of another type, requests the top level under parent "-1".
        String parentRecordTypeId = "-1";
        JSONObject requestData = new JSONObject();
        if (obj != null) {
            if (obj instanceof FileBean) {
                parentRecordTypeId = ((FileBean)obj).id;
            } else if (obj instanceof TitleBean) {
                parentRecordTypeId = ((TitleBean)obj).id;
            }
        }
        if (mBussType != null) {
            // Once the tree is loaded, local mode navigates only from cached children. A FileBean
            // shows its own children, a TitleBean shows the children of the cached node with the
            // same id, and a null argument changes nothing.
            if (mFileBeanList != null && mFileBeanList.size() > 0) {
                if (obj instanceof FileBean) {
                    FileBean fileBean = (FileBean)obj;
                    mFileBeanList.clear();
                    mFileBeanList.addAll(fileBean.childs);
                    mFileAdapter.notifyDataSetChanged();
                } else if (obj instanceof TitleBean) {
                    for (FileBean fileBean : mTitlesFiles) {
                        if (((TitleBean)obj).id.equals(fileBean.id)) {
                            mFileBeanList.clear();
                            mFileBeanList.addAll(fileBean.childs);
                            mFileAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } else {
                // Creates the title cache if absent, then starts the one local query for the whole
                // tree; its result is handled in onProcessSuccessResult.
                if (mTitlesFiles == null) mTitlesFiles = new ArrayList<>();
                showLoadingDialog();
                processLocalAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_PROBLEM_TYPE_LOCAL, null);
            }
        } else {
            try {
                // Network mode sends a JSON body with the single key parentRecordTypeId for the
                // level being opened.
                requestData.put("parentRecordTypeId", parentRecordTypeId);
                showLoadingDialog();
                processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_PROBLEM_TYPE, requestData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.RButton) {
            if (mListener != null) {
                // With a listener set, an empty selection shows a prompt and returns before
                // dismiss, so the window stays open; with no listener, confirm just closes it.
                if (mFileAdapter.getSelect() == null) {
                    show("请选择问题分类");
                    return;
                }
                mListener.onConfirm((FileBean) mFileAdapter.getSelect());
            }
            dismiss();
        }
        if (v.getId() == R.id.LButton) {
            dismiss();
        }
    }

    public void requestDataByType(String bussType) {
        // Setting the type first makes requestData take the local branch and load from the root.
        mBussType = bussType;
        requestData(null);
    }
}
