/*
 * A single-choice field that shows the current attrValue summary with an arrow. On a click while
 * writable, it opens a RadioWindow over the view data with this view as its listener.
 * onChooseClick stores the picked value as attrValue and shows its summary. Saving emits JSON only
 * when attrValue is an AttrValueA.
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
import com.framework.template.popup.RadioWindow;
import com.framework.template.theme.TemplateTheme;

public class CustomRadioView extends ChildLinearLayout implements OnChoosedListener {

	private TextView mChooseTv;

	public CustomRadioView(Context context, TemplateTheme theme, TemplateViewInfo data) {
		super(context, theme, data);
	}

	@Override
	public void initView(Context context, TemplateTheme theme, TemplateViewInfo data) {
		createTitleTvDefault();
		mChooseTv = createContentTvDefault(
				data.attrValue != null && (data.attrValue instanceof ShowValue) ? ((ShowValue) data.attrValue).showContent() : "",
				R.drawable.arrow_btn);
		// The picker opens on a click only when isWritable returns true.
		mChooseTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isWritable()) {
					return;
				}
				final RadioWindow window = new RadioWindow(getContext(), CustomRadioView.this, getViewData());
				window.showWindow();
			}
		});
	}

	@Override
	protected String checkUserInputData(String input) {
		// Empty input on a required field becomes null after the marked-words toast; otherwise the
		// input is returned unchanged.
		if (TextUtils.isEmpty(input) && isRequired()) {
			T.show(getContext(), getMarkedWords());
			input = null;
		}
		return input;
	}

	@Override
	public String getInputDataForSave() {
		return getViewData().attrValue != null && getViewData().attrValue instanceof AttrValueA ? ((AttrValueA) getViewData().attrValue)
				.toJsonStr() : "";
	}

	@Override
	public void onChooseClick(AttrValue value) {
		// The picked value replaces attrValue whole and must implement ShowValue. A value that is
		// not an AttrValueA saves as an empty string.
		getViewData().attrValue = value;
		mChooseTv.setText(((ShowValue) getViewData().attrValue).showContent());
	}
}
