/*
 * Level-by-level organization picker that fetches each tree level from the server. requestData
 * sends QUERY_ORGAN_TREE with the organId of the tapped node or title. onProcessSuccessResult
 * replaces the visible list with the returned children. The right title-bar button passes the
 * selected node to the listener only once something is selected; the left button just closes the
 * window.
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

import org.json.JSONException;
import org.json.JSONObject;

public class OrganizationWindow extends BaseLevelSelectorWindow {
	public OrganizationWindow(Context mContext) {
		super(mContext);

		// The spacer is sized to the status bar's height and the full window width.
		TextView space=(TextView) findViewById(R.id.space);
		LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) space.getLayoutParams();
		params.height= BarUtils.getStatusBarHeight();
		params.width=WindowDispaly.getWidth();
		space.setLayoutParams(params);

		// The bottom button row is hidden; confirming goes through the title bar's right button
		// instead.
		findViewById(R.id.button_ll).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title)).setText("选择机构");
		findViewById(R.id.LButton).setOnClickListener(this);
		Button mConfirmBtn = (Button) findViewById(R.id.RButton);
		mConfirmBtn.setVisibility(View.VISIBLE);
		mConfirmBtn.setOnClickListener(this);
		mConfirmBtn.setText(findString(R.string.confirm));
		backgroundAlignEnable(true);
		backgroundAlignGravity(Gravity.TOP);
	}

	@Override
	protected int bindAnimationOrRes() {
		return R.style.RightToLeftAnim;
	}

	@Override
	public void requestData(Object obj) {
		// The loading dialog cannot be cancelled, so no further taps happen until the reply
		// dismisses it.
		showLoadingDialog();
		setLoadingDialogCanelable(false);
		String organId = null;
		if (obj != null) {
			if (obj instanceof FileBean) {
				organId = ((FileBean) obj).id;
			} else if (obj instanceof TitleBean) {
				organId = ((TitleBean) obj).id;
			}
		}
		// Both null and "-1" mean the root. org.json removes a key that is put with a null value,
		// so root requests carry no organId at all.
		if ("-1".equals(organId)) {
			organId = null;
		}

		JSONObject jo = new JSONObject();
		try {
			jo.put("organId",organId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_ORGAN_TREE, jo);
	}

	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		dismissLoadingDialog();
		// On failure the list is left as it was and only the error text is shown; on success with
		// no children the list becomes empty.
		if (response.getResultCode() == 0) {
			if (request.getActionId() == TaskRequestSetting.QUERY_ORGAN_TREE) {
				mFileBeanList.clear();
				FileBean fileBean = (FileBean) response.getResultData();
				if (fileBean.childs != null && fileBean.childs.size() > 0) {
					mFileBeanList.addAll(fileBean.childs);
				}
			}
		}else {
			show(response.getResultDesc());
		}
		mFileAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.RButton) {
			if (mListener != null) {
				// With no selection, a message is shown and the window stays open. With no
				// listener set, the window closes without checking.
				if (mFileAdapter.getSelect() == null) {
					show("请选择组织机构");
					return;
				}
				mListener.onConfirm((FileBean) mFileAdapter.getSelect());
			}
			dismiss();
		}
		if(v.getId() == R.id.LButton) {
			dismiss();
		}
	}
}
