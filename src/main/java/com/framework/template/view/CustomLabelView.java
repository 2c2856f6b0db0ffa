/*
 * Read-only label row: a title plus expandable text taken from attrValue when it is a String or a
 * ShowValue. It contributes nothing to validation or saving.
 */
package com.framework.template.view;

import android.content.Context;

import com.framework.template.base.ChildLinearLayout;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.value.ShowValue;
import com.framework.template.theme.TemplateTheme;

/** 标签view **/
public class CustomLabelView extends ChildLinearLayout {

	public CustomLabelView(Context context, TemplateTheme theme, TemplateViewInfo data) {
		super(context, theme, data);
	}

	@Override
	public void initView(Context context, TemplateTheme theme, TemplateViewInfo data) {
		
		createTitleTvDefault();
		if(data.attrValue != null){
			// An attrValue of any other type creates no content text at all; a null value gets
			// empty text.
			if(data.attrValue instanceof String){
				createExpandableTv((String)data.attrValue);
			} else if(data.attrValue instanceof ShowValue){
				createExpandableTv(((ShowValue)data.attrValue).showContent());
			}
		} else {
			createExpandableTv("");
		}
	}
	

	@Override
	protected String checkUserInputData(String userInput) {
		// Always returns "" and never null, whatever the input.
		return "";
	}
	

	@Override
	public String getInputDataForSave() {
		// Always saves "".
		return "";
	}
}
