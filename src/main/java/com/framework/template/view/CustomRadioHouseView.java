/*
 * Shows the chosen house's summary with an arrow. When the field is writable, a click opens a
 * house list through the theme's GoPageInterface, passing the current house id and this view's
 * request code. The view registers with ActOperViewListenerManager, so the result comes back
 * through callBackFromActivityResult, which stores it as attrValue and refreshes the text. It
 * makes no network request and uploads no file.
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
import com.framework.template.model.value.AttrValueB;
import com.framework.template.model.value.ShowValue;
import com.framework.template.theme.TemplateTheme;

public class CustomRadioHouseView extends ChildLinearLayout implements BaseActOperViewListener {

	private TextView mChooseTv;

	public CustomRadioHouseView(Context context, TemplateTheme theme, TemplateViewInfo data) {
		super(context, theme, data);
	}

	@Override
	public void initView(Context context, TemplateTheme theme, TemplateViewInfo data) {
		createTitleTvDefault();
		mChooseTv = createContentTvDefault(data.attrValue != null && (data.attrValue instanceof ShowValue) ? ((ShowValue) data.attrValue)
				.showContent() : "", R.drawable.arrow_btn);
		if (isWritable()) {
			mChooseTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a theme or GoPageInterface the click does nothing; the context must
					// be an Activity for the cast below.
					if (getTheme() == null || getTheme().getGoPageInterface() == null) {
						return;
					}
					final String houseId = getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueB ? ((AttrValueB) getViewData().attrValue).id
							: "";
					getTheme().getGoPageInterface().goIntoHouseList((Activity) getContext(), houseId, getRequestCode());
				}
			});
			// Only writable views register, so read-only views never receive results.
			ActOperViewListenerManager.addListener(this);
		}
	}

	@Override
	protected String checkUserInputData(String input) {
		// Empty input on a required field becomes null after the toast; any other input, empty
		// included, is returned unchanged.
		if (TextUtils.isEmpty(input) && isRequired()) {
			T.show(getContext(), getMarkedWords());
			input = null;
		}
		return input;
	}

	@Override
	public String getInputDataForSave() {
		return getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueB ? ((AttrValueB) getViewData().attrValue)
				.toJsonStr() : "";
	}

	@Override
	public void callBackFromActivityResult(int requestCode, AttrValue localResult) {
		// Results are matched by request code, so callbacks for other views are ignored.
		// localResult must be a non-null ShowValue for the text update.
		if (getRequestCode() == requestCode) {
			getViewData().attrValue = localResult;
			mChooseTv.setText(((ShowValue) getViewData().attrValue).showContent());
		}
	}

	@Override
	public void callBackFromNetResponse(int requestCode, AttrValue netResult) {
	}

	@Override
	public String getRequestType() {
		return "radiohouse";
	}

	@Override
	public Object getRequestData() {
		return null;
	}

	@Override
	public boolean shouldUploadFile() {
		return false;
	}

	@Override
	public TemplateViewInfo getTemplateData() {
		return getViewData();
	}

}
