/*
 * Level-by-level selector for a classification tree tied to one task and instance state, which it
 * passes to its listener on confirm. Online, requestData sends proId, taskId and instState and
 * picks one of two query actions by instState. The reply replaces the visible list with the node's
 * children, after an entry added through addAllItem for the parent. Offline, nothing is fetched:
 * mTitlesFiles records each visited level through refreshTitle, so tapping a node shows its cached
 * children and tapping a title restores that level. setRequestParam must be called before any
 * online request.
 */
package com.jallatro.task.module.task.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.common.view.levelselector.bean.FileBean;
import com.jallatro.base.common.view.levelselector.bean.TitleBean;
import com.jallatro.base.common.view.levelselector.popwindow.BaseLevelSelectorWindow;
import com.jallatro.task.R;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.logic.TaskProcessor;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexFilterWindow extends BaseLevelSelectorWindow {

	private String mTaskId;
	private String mInstState;

	private ArrayList<FileBean> mTitlesFiles;
	private boolean mIsOffLine;

	/**
	 * mIsOffLine is assigned only after the delegated constructor returns, so anything the base
	 * constructor runs sees it as false.
	 */
	public IndexFilterWindow(Context mContext, boolean isOffLine) {
		this(mContext);
		mIsOffLine = isOffLine;
	}


	public IndexFilterWindow(Context mContext) {
		super(mContext);

		// Hides the title bar, aligns the background to the top, and routes the reset and confirm
		// buttons to onClick.
		backgroundAlignEnable(true);
		backgroundAlignGravity(Gravity.TOP);
		findViewById(R.id.title_bar).setVisibility(View.GONE);
		LinearLayout rootLL = (LinearLayout) findViewById(R.id.root_ll);
		rootLL.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		findViewById(R.id.reset).setOnClickListener(this);
		findViewById(R.id.confirm).setOnClickListener(this);
	}

	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		dismissLoadingDialog();
		if (response.getResultCode() == 0) {
			// Only the two classification queries update the list; a successful reply to any other
			// action still refreshes the adapter without changing it.
			if (request.getActionId() == TaskRequestSetting.QUERY_NO_ASSESED_CLASSIFICS || request.getActionId() == TaskRequestSetting.QUERY_ASSESED_CLASSIFICS) {
				mFileBeanList.clear();
				FileBean fileBean = (FileBean) response.getResultData();
				// The list is cleared before the children are checked, so a node without children
				// shows an empty list. addAllItem receives the proId that was sent, so the added
				// entry belongs to the queried parent.
				if (fileBean.childs != null && fileBean.childs.size() > 0) {
					JSONObject object = (JSONObject) request.getRequestData();
					try {
						addAllItem(object.getString("proId"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mFileBeanList.addAll(fileBean.childs);
				}
			}
		}else {
			dismissLoadingDialog();
			show(response.getResultDesc());
		}
		mFileAdapter.notifyDataSetChanged();
	}

	@Override
	public int bindAnimationOrRes() {
		return 0;
	}

	public void setRequestParam(String taskId, String instState) {
		mTaskId = taskId;
		mInstState = instState;
	}

	@Override
	public void requestData(Object obj) {
		// A null argument means the root, sent as "-1". An object that is neither bean leaves
		// organId empty, so proId is left out of the request.
		String organId = "";
		JSONObject object = new JSONObject();
		if (obj != null) {
			if (obj instanceof FileBean) {
				organId = ((FileBean) obj).id;
			} else if (obj instanceof TitleBean) {
				organId = ((TitleBean) obj).id;
			}
		} else {
			organId = "-1";
		}
		if (mIsOffLine) {
			if (obj instanceof FileBean) {
				FileBean fileBean = (FileBean) obj;
				// With only one recorded level, that level's cached children are replaced by the
				// tapped node's children.
				if (mTitlesFiles.size() == 1) {
					mTitlesFiles.get(0).childs = fileBean.childs;
				}

				// Selection flags are cleared so the newly shown level starts with nothing
				// selected.
				fileBean.isSelect = false;
				mFileBeanList.clear();
				addAllItem(fileBean.id);
				if (fileBean.childs != null) {
					for (FileBean child : fileBean.childs) {
						child.isSelect = false;
					}
					mFileBeanList.addAll(fileBean.childs);
					mFileAdapter.notifyDataSetChanged();
				}
			}else if (obj instanceof TitleBean) {
				// Clears the selection on the current list, then finds the recorded level with the
				// tapped title's id and shows its cached children.
				for (int i = 0; i < mFileBeanList.size(); i++) {
					mFileBeanList.get(i).isSelect = false;
				}
				for (FileBean fileBean : mTitlesFiles) {
					if (((TitleBean)obj).id.equals(fileBean.id)){
						mFileBeanList.clear();
						addAllItem(fileBean.id);
						if (fileBean.childs != null) {
							mFileBeanList.addAll(fileBean.childs);
						}
						mFileAdapter.notifyDataSetChanged();
					}
				}
			}
		}else {
			try {
				if (!TextUtils.isEmpty(organId)) {
					object.put("proId", organId);
				}
				object.put("taskId", mTaskId);
				object.put("instState", mInstState);
				// An instState other than "1" or "2" sends no request, so the list keeps its
				// current contents.
				if ("1".equals(mInstState)) {
					processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_NO_ASSESED_CLASSIFICS, object);
				} else if ("2".equals(mInstState)){
					processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_ASSESED_CLASSIFICS, object);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Records each level once, by id, in first-visit order; offline title taps and reset depend on
	 * this record.
	 */
	@Override
	protected void refreshTitle(FileBean fileBean) {
		super.refreshTitle(fileBean);
		if (mTitlesFiles == null) {
			mTitlesFiles = new ArrayList<>();
		}
		for (FileBean bean : mTitlesFiles) {
			if (bean.id.equals(fileBean.id)){
				return;
			}
		}
		mTitlesFiles.add(fileBean);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// The confirmed node goes to the listener, and the window closes whether or not a listener
		// is set.
		if (v.getId() == R.id.confirm) {
			if (mListener != null) {
				mListener.onConfirm((FileBean) mFileAdapter.getSelect());
			}
			dismiss();
		}

		if (v.getId() == R.id.reset) {
			reset();
		}
	}

	/**
	 * Clears the titles and reloads the root. Offline, the first recorded level stands in for the
	 * root; online, null becomes proId "-1". mTitlesFiles itself is kept, so the recorded levels
	 * stay available.
	 */
	private void reset() {
		mTitleAdapter.removeAll();
		initDatas();
		if (mIsOffLine) {
			requestData(mTitlesFiles.get(0));
		}else {
			requestData(null);
		}
	}
}
