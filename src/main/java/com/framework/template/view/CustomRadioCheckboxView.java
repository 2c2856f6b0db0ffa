/*
 * Builds a vertical list of single-choice rows from the view data's initData. Each row shows a
 * radio image and the item text. Items that carry sub-options also get an arrow and a summary of
 * the chosen sub-options. Tapping a row makes it the only selected item and stores a fresh
 * AttrValueK for it. If the item has options, the tap also opens a RadioCheckBoxWindow that
 * reports back through onChooseClick. The isDefault flag on each InitDataN is the selection state
 * shared by the row builder and both update methods.
 */
package com.framework.template.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.util.T;
import com.framework.template.R;
import com.framework.template.base.ChildLinearLayout;
import com.framework.template.listener.OnChoosedListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.init.InitDataN;
import com.framework.template.model.value.AttrValue;
import com.framework.template.model.value.AttrValueK;
import com.framework.template.model.value.ShowValue;
import com.framework.template.popup.RadioCheckBoxWindow;
import com.framework.template.theme.TemplateTheme;

import java.util.ArrayList;

/**
 * 复选框单选
 */
public class CustomRadioCheckboxView extends ChildLinearLayout implements OnChoosedListener {

	/**
	 * Holds one horizontal row per non-null InitDataN, with separators between rows; the update
	 * methods walk its children to find the rows.
	 */
	private LinearLayout mContentLayout;

	public CustomRadioCheckboxView(Context context, TemplateTheme theme, TemplateViewInfo data) {
		super(context, theme, data);
		// Zeroes this view's padding once the parent constructor returns; spacing instead comes
		// from the title padding and row margins.
		setPadding(0, 0, 0, 0);
	}

	@Override
	public void initView(Context context, TemplateTheme theme, TemplateViewInfo data) {
		setOrientation(LinearLayout.VERTICAL);
		final int largeMarginSize = (int) getTheme().getLargeMarginSize();
		int upDownMarginSize = (int) getTheme().getUpDownMarginSize();
		final TextView titleView = createTitleTvDefault();
		titleView.setMinHeight(theme.getMinimumHeight());
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setPadding(largeMarginSize, 0, 0, 0);
		createHorizontalLine(this);
		mContentLayout = createNewLinearLayout(this, LinearLayout.VERTICAL, getTheme().getGravity(), 0,
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0);

		if (data.initData != null && data.initData instanceof ArrayList<?>) {
			final ArrayList<InitDataN> datas = (ArrayList<InitDataN>) data.initData;
			for (int i = 0; i < datas.size(); i++) {
				// isLast is judged by list position, so for three items a separator follows rows 0
				// and 1 only.
				final boolean isLast = i == datas.size() - 1;
				addRadioBtn(datas.get(i), largeMarginSize, upDownMarginSize, isLast);
			}
		}
	}

	/**
	 * Builds one row with the radio image at child 0, the item text at 1 and the sub-option
	 * summary at 2. updateStatus and updateContentStr read children 0 and 2 by position, so this
	 * order must be kept.
	 */
	private void addRadioBtn(final InitDataN nData, final int largeMarginSize, final int upDownMarginSize, final boolean isLast) {
		if (nData == null) {
			return;
		}
		final LinearLayout childLayout = createNewLinearLayout(mContentLayout, LinearLayout.HORIZONTAL, Gravity.CENTER_VERTICAL,
				getTheme().getMinimumHeight(), ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		// The row's InitDataN is kept as its tag, and the click handler and both update methods
		// read selection state back from it.
		childLayout.setTag(nData);
		childLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final InitDataN data = (InitDataN) v.getTag();
				updateStatus(data);
				// For a newly selected item, the window gets the AttrValueK just built by
				// updateStatus, whose option ids and names are null. Re-tapping the selected item
				// passes the existing value with its earlier choices.
				if (data.options != null && data.options.size() > 0) {
					final RadioCheckBoxWindow window = new RadioCheckBoxWindow(getContext(), CustomRadioCheckboxView.this, getTitle(),
							data.options, (AttrValueK) getViewData().attrValue);
					window.showWindow();
				}
			}
		});
		final ImageView img = new ImageView(getContext());
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgParams.rightMargin = largeMarginSize;
		imgParams.leftMargin = largeMarginSize;
		img.setLayoutParams(imgParams);
		img.setImageResource(nData.isDefault ? R.drawable.btn_list_radio_tp_pre : R.drawable.btn_list_radio_nor);
		childLayout.addView(img);
		final TextView titleTv = createContentTv(childLayout, LinearLayout.LayoutParams.WRAP_CONTENT, 0, largeMarginSize, "", nData.value, 0,
				0);
		LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleTv.getLayoutParams();
		titleParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		titleTv.setLayoutParams(titleParams);

		final TextView contentTv = createContentTv(childLayout, LinearLayout.LayoutParams.MATCH_PARENT, 0, 0, "", "",
				nData.options == null || nData.options.size() == 0 ? 0 : R.drawable.arrow_btn, 0);
		LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) contentTv.getLayoutParams();
		contentParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		contentParams.rightMargin = largeMarginSize;
		contentParams.topMargin = upDownMarginSize;
		contentParams.bottomMargin = upDownMarginSize;
		contentTv.setLayoutParams(contentParams);
		// Only the initially selected row with sub-options shows the saved summary; every other
		// row starts blank.
		if (nData.isDefault && getViewData().attrValue != null && nData.options != null && nData.options.size() > 0) {
			contentTv.setText(((ShowValue) getViewData().attrValue).showContent());
		} else {
			contentTv.setText("");
		}

		if (!isLast) {
			createHorizontalLine(mContentLayout, largeMarginSize, 0, 0, 0);
		}
	}

	/**
	 * Selects chooseData by comparing ids with every row's InitDataN. Example: with rows A, B, C
	 * and B selected, tapping C leaves A untouched, clears B's summary and image, then marks C and
	 * stores a new AttrValueK. Tapping B again stops the loop at B, so attrValue and the shown
	 * choices stay as they were.
	 */
	@SuppressWarnings("rawtypes")
	private void updateStatus(InitDataN chooseData) {
		if (chooseData == null || mContentLayout == null) {
			return;
		}
		final int optionSize = mContentLayout.getChildCount();
		InitDataN childData;
		boolean oldStatus;
		for (int i = 0; i < optionSize; i++) {
			if (!(mContentLayout.getChildAt(i) instanceof LinearLayout)) {
				continue;
			}
			final LinearLayout childLayout = (LinearLayout) mContentLayout.getChildAt(i);
			final ImageView childImg = (ImageView) childLayout.getChildAt(0);
			final TextView childContent = (TextView) childLayout.getChildAt(2);
			childData = (InitDataN) childLayout.getTag();
			if (childData == null) {
				continue;
			}
			oldStatus = childData.isDefault;

			childData.isDefault = chooseData.id.equals(childData.id);
			if (oldStatus && childData.isDefault) {// 点击了同一选项，不需要更新
				break;
			}
			if (childData.isDefault) {
				AttrValueK tmp = new AttrValueK();
				tmp.id = childData.id;
				tmp.name = childData.value;
				tmp.optionIds = null;
				tmp.optionNames = null;
				// Option ids and names start null until onChooseClick fills them; mustChooseChild
				// records whether this item has sub-options to pick.
				tmp.mustChooseChild = (childData.options != null && childData.options.size() > 0);
				getViewData().attrValue = tmp;
				childImg.setImageResource(R.drawable.btn_list_radio_tp_pre);
			} else if (oldStatus) {
				childContent.setText("");
				childImg.setImageResource(R.drawable.btn_list_radio_nor);
			}
		}
	}

	private void updateContentStr(String optionNames) {
		final int optionSize = mContentLayout.getChildCount();
		InitDataN childData;
		for (int i = 0; i < optionSize; i++) {
			if (!(mContentLayout.getChildAt(i) instanceof LinearLayout)) {
				continue;
			}
			final LinearLayout childLayout = (LinearLayout) mContentLayout.getChildAt(i);
			childData = (InitDataN) childLayout.getTag();
			if (childData == null || !childData.isDefault) {
				continue;
			}
			final TextView childContent = (TextView) childLayout.getChildAt(2);
			childContent.setText(optionNames);
		}
	}

	/**
	 * Empty input becomes null after the marked-words toast when the field is required, and an
	 * empty string otherwise. Non-empty input is returned unchanged.
	 */
	@Override
	protected String checkUserInputData(String input) {
		if (TextUtils.isEmpty(input)) {
			if (isRequired()) {
				T.show(getContext(), getMarkedWords());
				input = null;
			} else {
				input = "";
			}
		}
		return input;
	}

	/**
	 * Saves the JSON form of attrValue when it is an AttrValue, and an empty string when nothing
	 * is selected.
	 */
	@Override
	public String getInputDataForSave() {
		return getViewData().attrValue != null && getViewData().attrValue instanceof AttrValue ? ((AttrValue) getViewData().attrValue)
				.toJsonStr() : "";
	}

	@Override
	public void onChooseClick(AttrValue value) {
		// Values that are not AttrValueK are ignored. Only option ids and names are copied, so the
		// id, name and mustChooseChild set by updateStatus stay.
		if (value == null || !(value instanceof AttrValueK)) {
			return;
		}
		if (getViewData().attrValue == null) {
			getViewData().attrValue = new AttrValueK();
		}
		((AttrValueK) getViewData().attrValue).optionIds = ((AttrValueK) value).optionIds;
		((AttrValueK) getViewData().attrValue).optionNames = ((AttrValueK) value).optionNames;
		// value must also implement ShowValue; the summary goes to whichever row is currently
		// selected.
		updateContentStr(((ShowValue) value).showContent());
	}
}
