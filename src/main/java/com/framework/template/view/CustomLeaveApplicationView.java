/*
 * Leave-request row whose tap opens a LeaveApplicationWindow. The window reports back through
 * onChooseClick, which stores the result in attrValue and shows its summary. The saved form is the
 * JSON of an AttrValueA. This view does not register with ActOperViewListenerManager and has no
 * activity-result handling.
 */
package com.framework.template.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.util.T;
import com.framework.template.R;
import com.framework.template.base.ChildLinearLayout;
import com.framework.template.listener.OnChoosedListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.value.AttrValue;
import com.framework.template.model.value.AttrValueA;
import com.framework.template.model.value.ShowValue;
import com.framework.template.popup.LeaveApplicationWindow;
import com.framework.template.theme.TemplateTheme;

/** 请假 */
public class CustomLeaveApplicationView extends ChildLinearLayout implements OnChoosedListener {
	
	private TextView mChooseTv;
	
	public CustomLeaveApplicationView(Context context, TemplateTheme theme, TemplateViewInfo data) {
		super(context, theme, data);
	}
	
	@Override
	public void initView(Context context, TemplateTheme theme, final TemplateViewInfo data) {
		
		createTitleTvDefault();
		mChooseTv = createContentTvDefault(data.attrValue != null && data.attrValue instanceof ShowValue ? ((ShowValue)data.attrValue).showContent() : "", R.drawable.arrow_btn);
		// isWritable is not checked, so a new window is created on every tap.
		mChooseTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LeaveApplicationWindow window = new LeaveApplicationWindow(getContext(), CustomLeaveApplicationView.this, getViewData());
				window.showWindow();
			}
		});
	}
	
	@Override
	protected String checkUserInputData(String userInput) {
		// Empty input is rejected only when the field is required; optional empty input is
		// returned unchanged.
		if(TextUtils.isEmpty(userInput) && isRequired()){
			T.show(getContext(), getMarkedWords());
			userInput = null;
		}
		return userInput;
	}

	public String getInputDataForSave() {
		// Only an AttrValueA is saved; anything else gives "".
		return getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueA ? ((AttrValueA)getViewData().attrValue).toJsonStr() : "";
	}
	
	@Override
	public void onChooseClick(AttrValue chooseResult) {
		// The result is stored even when it is null or not a ShowValue; in that case the label is
		// cleared.
		getViewData().attrValue = chooseResult;
		if(getViewData().attrValue != null && getViewData().attrValue instanceof ShowValue){
			mChooseTv.setText(((ShowValue)getViewData().attrValue).showContent());
		} else {
			mChooseTv.setText("");
		}
	}
}
