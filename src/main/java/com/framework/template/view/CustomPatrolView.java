/*
 * Shows a title and an arrow row whose text is the AttrValueH title. Tapping the row asks the
 * theme's page interface to open the patrol screen for that item's id, passing whether the view is
 * writable. In writable mode it registers with ActOperViewListenerManager and keeps the check
 * progress in the row's tag. Network responses update that tag, and validation and
 * shouldUploadFile read it. Saving returns the AttrValueH as JSON, or "" when there is none.
 */
package com.framework.template.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.util.T;
import com.framework.template.R;
import com.framework.template.base.ChildLinearLayout;
import com.framework.template.listener.oper.ActOperViewListenerManager;
import com.framework.template.listener.oper.BaseActOperViewListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.value.AttrValue;
import com.framework.template.model.value.AttrValueH;
import com.framework.template.theme.TemplateTheme;

public class CustomPatrolView extends ChildLinearLayout implements
		BaseActOperViewListener {
	private TextView mPatrolView;
	private final int NOT_CHECK = 0;// 没有检查项
	private final int CHECKED_FINISH = 1;// 已经检查过，并且有结果
	private final int CHECKED_NOT_FINISH = 2;// 已经检查过，但还有项目没结果

	public CustomPatrolView(Context context, TemplateTheme initTheme,
			TemplateViewInfo data) {
		super(context, initTheme, data);
	}

	
	@Override
	public void initView(Context context, TemplateTheme initTheme,
			TemplateViewInfo data) {
		createTitleTvDefault();

		mPatrolView = createContentTvDefault(
				data.attrValue != null
						&& data.attrValue instanceof AttrValueH ? ((AttrValueH) data.attrValue).title
						: "", R.drawable.arrow_btn);
		mPatrolView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getTheme() != null
						&& getTheme().getGoPageInterface() != null) {
					if (getViewData().attrValue != null
							&& getViewData().attrValue instanceof AttrValueH)
						getTheme()
								.getGoPageInterface()
								.goIntoPatrolActivity(
										(Activity) getContext(),
										((AttrValueH) getViewData().attrValue).id,
										isWritable());
				}

			}
		});
		if (isWritable()) {
			// The progress tag is set only in writable mode, starting at NOT_CHECK until a network
			// response changes it.
			mPatrolView.setTag(NOT_CHECK);
			// 添加监听
			ActOperViewListenerManager.addListener(this);
		}

	}

	/**
	 * 
	 * @param userInputData
	 *            :控件上显示的数据内容
	 * @return checkResult
	 */
	@Override
	protected String checkUserInputData(String userInputData) {
		// Input fails, and null is returned, only when it is empty, the state is no longer
		// NOT_CHECK, and the view is required; the toast shows the marked words.
		if (TextUtils.isEmpty(userInputData)
				&& (Integer) mPatrolView.getTag() != NOT_CHECK) {
			if (isRequired()) {
				T.show(getContext(), getMarkedWords());
				userInputData = null;
			}
		}

		// 返回结果
		return userInputData;
	}

	/**
	 * SUBMIT保存数据的时候调用
	 * 
	 * @return : 后台保存的json字符串
	 */
	@Override
	public String getInputDataForSave() {
		return getViewData().attrValue != null
				&& getViewData().attrValue instanceof AttrValueH ? ((AttrValue) getViewData().attrValue)
				.toJsonStr() : "";

	}

	@Override
	public void callBackFromActivityResult(int requestCode, AttrValue result) {
	}

	@Override
	public boolean shouldUploadFile() {
		// True only for required views whose state is NOT_CHECK or CHECKED_NOT_FINISH. For
		// example, a required view that got code 1 with canAbort false is CHECKED_NOT_FINISH, so
		// this returns true.
		return isRequired() ? ((mPatrolView.getTag() != null && (((Integer) mPatrolView
				.getTag() == NOT_CHECK || CHECKED_NOT_FINISH == (Integer) mPatrolView
					.getTag()))))
				: false;
	}

	@Override
	public void callBackFromNetResponse(int requestCode, AttrValue result) {
		if (requestCode == getRequestCode() && result != null
				&& result instanceof AttrValueH) {
			// Code 1 becomes CHECKED_FINISH when canAbort is true and CHECKED_NOT_FINISH
			// otherwise. Any other code except -1 becomes CHECKED_FINISH. For -1 the method
			// returns, leaving both the tag and the stored value unchanged.
			int code = ((AttrValueH) result).code;
			if (CHECKED_FINISH == code) {
				if (((AttrValueH) result).canAbort) {
					mPatrolView.setTag(CHECKED_FINISH);
				} else {
					mPatrolView.setTag(CHECKED_NOT_FINISH);
				}
			} else if (-1 != code) {
				mPatrolView.setTag(CHECKED_FINISH);
			} else if (-1 == code) {
				return;
			}
			// The code and message are copied into the view's own AttrValueH so a later save
			// includes them.
			if (getViewData().attrValue != null) {
				((AttrValueH) getViewData().attrValue).code = code;
				((AttrValueH) getViewData().attrValue).message = ((AttrValueH) result).message;
			}

		}
	}

	/**
	 * 请求的参数类型
	 * 
	 * @return <p style="color:red">若无需请求数据，则返回空
	 */
	@Override
	public String getRequestType() {
		return "patrolInstId";
	}

	/**
	 * 请求的数据
	 * 
	 * @return <p style="color:red">若无需请求数据，则返回空
	 */
	@Override
	public Object getRequestData() {
		// Sends the item's id under the "patrolInstId" request type, or "" when there is no
		// AttrValueH.
		return getViewData() != null && getViewData().attrValue != null
				&& getViewData().attrValue instanceof AttrValueH ? ((AttrValueH) getViewData().attrValue).id
				: "";
	}

	@Override
	public TemplateViewInfo getTemplateData() {
		return getViewData();
	}

}
