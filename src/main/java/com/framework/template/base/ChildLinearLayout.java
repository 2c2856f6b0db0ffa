package com.framework.template.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.lib.util.T;
import com.framework.template.R;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.theme.TemplateTheme;
import com.framework.view.other.ExpandableTextView;

/**
 * Base row for a template form. Each subclass builds its own widgets in initView and returns its
 * input from getInputDataForSave, while this class applies the row styling, offers accessors over
 * the row's TemplateViewInfo that tolerate null, and provides factories that create styled child
 * views and add them to a given box.
 */
public abstract class ChildLinearLayout extends LinearLayout {
	/**
	 * Row description passed at construction and possibly null, which is why every accessor below
	 * falls back to an empty string, 0 or false.
	 */
	private TemplateViewInfo mTemplateViewInfo;
	private TemplateTheme mTheme;

	public ChildLinearLayout(Context context, TemplateTheme theme, TemplateViewInfo data) {
		super(context);
		// Both fields are assigned before initViewFirst runs, so helpers reached through initView
		// can already read mTheme and mTemplateViewInfo.
		this.mTemplateViewInfo = data;
		this.mTheme = theme;
		initViewFirst(context, theme, data);
	}

	/**
	 * 初始化页面中，子LinearLayout的信息与样式
	 */
	public void initViewFirst(Context context, TemplateTheme theme, TemplateViewInfo data) {
		// When either data or theme is null, no styling is applied and initView is never called,
		// leaving an empty row.
		if (data != null && theme != null) {
			setBackgroundResource(theme.getChildBgColor());
			// Reads the field mTheme, which holds the same object as the theme argument because
			// the constructor assigned it just before.
			setMinimumHeight(mTheme.getMinimumHeight());
			// Horizontal padding uses the large margin and vertical padding the up-down margin,
			// both truncated from float to int.
			setPadding((int) mTheme.getLargeMarginSize(), (int) mTheme.getUpDownMarginSize(),
					(int) mTheme.getLargeMarginSize(), (int) mTheme.getUpDownMarginSize());
			// Subclass widgets are built only after background, minimum height and padding are in
			// place.
			initView(context, theme, data);
		}
	}

	/**
	 * 在各自类型的子模板中，初始化各自的控件
	 */
	public abstract void initView(Context context, TemplateTheme theme, TemplateViewInfo data);

	/**
	 * 获取对于某个子模板内部的用户输入数据
	 */
	public abstract String getInputDataForSave();

	/**
	 * 检查用户输入数据的合法性和一些其他条件
	 */
	public String getInputDataOfCheck() {
		// Feeds the subclass's save data into its own check; by the checkUserInputData contract an
		// empty result means the input passed, anything else is the message for the user.
		String message = checkUserInputData(getInputDataForSave());
		return message;
	}

	/**
	 * 返回该子模板中的用户输入信息有效性等结果。即：当满足相应条件时，返回空字符串；当不满足相应条件时，返回提示用户的字符串。
	 */
	protected abstract String checkUserInputData(String content);

	public TemplateViewInfo getViewData() {
		return mTemplateViewInfo;
	}

	public TemplateTheme getTheme() {
		return mTheme;
	}

	public String getAttrInstId() {
		return mTemplateViewInfo != null ? mTemplateViewInfo.attrInstId : "";
	}

	public String getAttrCode() {
		return mTemplateViewInfo != null ? mTemplateViewInfo.attrCode : "";
	}

	public int getContentLengthLimit() {
		// A value of 0 means no limit, because createInputEt installs a length filter only when
		// this is above 0.
		return mTemplateViewInfo != null ? mTemplateViewInfo.contentLengthLimit : 0;
	}

	public boolean isWritable() {
		// A missing row description counts as not writable, so no hints are shown on such a row.
		return mTemplateViewInfo != null ? mTemplateViewInfo.writable : false;
	}

	public boolean isReadable() {
		return mTemplateViewInfo != null ? mTemplateViewInfo.readable : false;
	}

	public boolean isRequired() {
		return mTemplateViewInfo != null ? mTemplateViewInfo.required : false;
	}

	public String getMarkedWords() {
		// When markedWords is empty the hint becomes "请填写" plus the title, so a row titled "姓名"
		// hints "请填写姓名"; with no row description the hint is empty.
		return mTemplateViewInfo != null ?
				(TextUtils.isEmpty(mTemplateViewInfo.markedWords) ?
						"请填写" + mTemplateViewInfo.title
						: mTemplateViewInfo.markedWords)
				: "";
	}

	public String getExpressCode() {
		return mTemplateViewInfo != null ? mTemplateViewInfo.expressCode : "";
	}

	public String getExpressErrorTip() {
		// Prefixes the title to a fixed format-error text; without a row description only the
		// fixed text is returned.
		return mTemplateViewInfo != null ? (mTemplateViewInfo.title + "输入格式不正确") : "输入格式不正确";
	}

	public void showInitDataEmptyTip() {
		// A toast appears only when the theme defines an init-data-empty text; with a row
		// description the title is put in front of it.
		if (mTheme != null && mTheme.getInitDataEmpty() != null) {
			if (mTemplateViewInfo != null) {
				T.show(getContext(), mTemplateViewInfo.title + mTheme.getInitDataEmpty());
			} else {
				T.show(getContext(), mTheme.getInitDataEmpty());
			}
		}
	}

	public String getTitle() {
		return mTemplateViewInfo != null ? mTemplateViewInfo.title : "";
	}

	public int getRequestCode() {
		// Without a row description the request code is the view's current vertical position
		// truncated to int, so it depends on layout at the time of the call.
		return mTemplateViewInfo != null ? mTemplateViewInfo.getRequestCode() : (int) getY();
	}

	public String getWidgetType() {
		return mTemplateViewInfo != null ? mTemplateViewInfo.widgetType : "";
	}

	/**
	 * 查找对应的id的字符串
	 */
	public String getString(int id) {
		return getContext().getResources().getString(id);
	}

	/**
	 * 找到对应的dimension的值
	 */
	public int findDimension(int id) {
		// Returns the dimension converted to whole pixels by getDimensionPixelSize.
		return getContext().getResources().getDimensionPixelSize(id);
	}

	/**
	 * 创建并且新一个RelativeLayout
	 */
	protected RelativeLayout createNewRelativeLayout(LinearLayout outSideBox, int gravity, int minHeight, int width, int height) {
		RelativeLayout box = new RelativeLayout(getContext());
		box.setGravity(gravity);
		box.setPadding(0, 0, 0, 0);
		// A width or height of 0 becomes WRAP_CONTENT, so callers pass 0 for wrap; LinearLayout
		// params are used because the box goes into a LinearLayout.
		width = width == 0 ? RelativeLayout.LayoutParams.WRAP_CONTENT : width;

		box.setLayoutParams(new LinearLayout.LayoutParams(width,
				height == 0 ? LayoutParams.WRAP_CONTENT : height));
		// A minHeight of 0 or below keeps the default minimum height.
		if (minHeight > 0) {
			box.setMinimumHeight(minHeight);
		}
		// The box is already attached to outSideBox when returned, so callers must not add it
		// again.
		outSideBox.addView(box);
		return box;
	}

	/**
	 * 创建并且新一个LinearLayout，若需要设置权重（当weight != 0时，才调用带weight的生成方式）
	 */
	protected LinearLayout createNewLinearLayout(LinearLayout outSideBox, int orientation,
												 int gravity, int minHeight, int width, int height, int weight) {
		LinearLayout box = new LinearLayout(getContext());
		box.setOrientation(orientation);
		box.setGravity(gravity);
		box.setPadding(0, 0, 0, 0);
		// Here width and height are used exactly as given; a weight of 0 picks the two-argument
		// params so no weight is set.
		if (weight != 0) {
			box.setLayoutParams(new LinearLayout.LayoutParams(width, height, weight));
		} else {
			box.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		}

		if (minHeight > 0) {
			box.setMinimumHeight(minHeight);
		}
		outSideBox.addView(box);
		return box;
	}

	/**
	 * 创建新的水平LinearLayout,高度使用默认的,即match_parent
	 */
	protected LinearLayout createNewLinearlayoutDefault(LinearLayout outSideBox, int width) {
		// Horizontal, theme gravity, no minimum height and no weight; the height fills the parent.
		return createNewLinearLayout(outSideBox, LinearLayout.HORIZONTAL,
				mTheme.getGravity(), 0, width, LayoutParams.MATCH_PARENT, 0);
	}

	/**
	 * 创建新的水平LinearLayout,宽度和高度使用默认的,即match_parent
	 */
	protected LinearLayout createNewLinearlayoutDefault(LinearLayout outSideBox) {
		return createNewLinearLayout(outSideBox, LinearLayout.HORIZONTAL,
				mTheme.getGravity(), 0, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0);
	}


	protected TextView createTitleTv(LinearLayout box, int width, float smallRight, String text) {
		TextView titleTv = new TextView(getContext());
		if (!TextUtils.isEmpty(text)) {
			titleTv.setText(text);
		}
		titleTv.setGravity(mTheme.getGravity());
		titleTv.setTextColor(mTheme.getTitleColor());
		// Sizes are applied in raw pixels, matching how the theme stores them.
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTheme.getTitleSize());
		// smallRight becomes right padding that separates the title from the content beside it; 0
		// or below adds none.
		if (smallRight > 0) {
			titleTv.setPadding(0, 0, (int) smallRight, 0);
		}
		// With a width of 0 or below no params are set here, so the box's default params apply
		// when the view is added.
		if (width > 0) {
			titleTv.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));
		}
		box.addView(titleTv);
		return titleTv;
	}

	protected TextView createTitleTvDefault(LinearLayout box, String title, int width) {
		return createTitleTv(box, width, mTheme.getSmallMarginSize(), title);
	}

	protected TextView createTitleTvDefault(LinearLayout box, String title) {
		return createTitleTv(box, mTheme.getLeftWidth(), mTheme.getSmallMarginSize(), title);
	}

	/**
	 * 创建默认的标题
	 */
	protected TextView createTitleTvDefault(LinearLayout box) {
		return createTitleTv(box, mTheme.getLeftWidth(), mTheme.getSmallMarginSize(), getTitle());
	}

	/**
	 * 创建默认的标题
	 */
	protected TextView createTitleTvDefault() {
		// Adds the title straight to this row, using the theme's left column width and the row's
		// own title.
		return createTitleTv(this, mTheme.getLeftWidth(), mTheme.getSmallMarginSize(), getTitle());
	}

	/**
	 * 为linearLayout创建内容TextView
	 */
	protected TextView createContentTv(LinearLayout box, int width, int weight, float rightMargin,
									   String markWords, String content, int resId, int textColor) {
		TextView contentTv = new TextView(getContext());
		// rightMargin is applied as right padding, not as a layout margin.
		if (rightMargin > 0) {
			contentTv.setPadding(0, 0, (int) rightMargin, 0);
		}
		// Height always fills the parent; with weight 0 the width stays fixed, otherwise the
		// weight shares remaining space in the box.
		if (weight != 0) {
			contentTv.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT, weight));
		} else {
			contentTv.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
		}

		// A positive resId places that drawable to the right of the text, bounded to its minimum
		// width and height, with the theme's large margin as the gap.
		if (resId > 0) {
			Drawable btnDrawable = ContextCompat.getDrawable(getContext(), resId);
			btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
			contentTv.setCompoundDrawables(null, null, btnDrawable, null);
			contentTv.setCompoundDrawablePadding((int) mTheme.getLargeMarginSize());
		}

		contentTv.setGravity(mTheme.getGravity());
		contentTv.setEnabled(true);

		// Hints appear only on writable rows, so a read-only row with no content shows nothing.
		if (isWritable()) {
			if (!TextUtils.isEmpty(markWords)) {
				contentTv.setHint(markWords);
				contentTv.setHintTextColor(mTheme.getHintContentColor());
			}
		}
		if (!TextUtils.isEmpty(content)) {
			contentTv.setText(content);
		}
		// A textColor of 0 selects the theme's content colour; any other value is used as a colour
		// int.
		if (textColor == 0) {
			contentTv.setTextColor(mTheme.getContentColor());
		} else {
			contentTv.setTextColor(textColor);
		}
		contentTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTheme.getContentSize());
		contentTv.setOnTouchListener(null);
		box.addView(contentTv);
		return contentTv;
	}

	/**
	 * 为linearLayout创建默认内容TextView
	 */
	protected TextView createContentTvDefault(LinearLayout box, String hintContent, String content, int resId) {
		// Uses the theme's right column width with no weight, no padding and the default text
		// colour.
		return createContentTv(box, mTheme.getRightWidth(), 0, 0,
				hintContent, content, resId, 0);
	}

	/**
	 * 为linearLayout创建默认内容TextView
	 */
	protected TextView createContentTvDefault(String content, int resId, int textColor) {
		return createContentTv(this, mTheme.getRightWidth(), 0, 0,
				getMarkedWords(), content, resId, textColor);
	}

	/**
	 * 为linearLayout创建默认内容TextView
	 */
	protected TextView createContentTvDefault(String content, int resId) {
		return createContentTv(this, mTheme.getRightWidth(), 0, 0,
				getMarkedWords(), content, resId, 0);
	}

	/**
	 * 为linearLayout创建默认内容TextView
	 */
	protected TextView createContentTvDefault(String content) {
		return createContentTv(this, mTheme.getRightWidth(), 0, 0,
				getMarkedWords(), content, 0, 0);
	}

	/**
	 * 为linearLayout创建输入文本的EditText
	 */
	protected EditText createInputEt(LinearLayout box, int width, int weight,
									 float rightMargin, String markWords, String content) {
		EditText contentEt = new EditText(getContext());
		contentEt.setGravity(mTheme.getGravity());
		contentEt.setPadding(0, 0, 0, 0);
		if (weight != 0) {
			contentEt.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT, weight));
		} else {
			contentEt.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));
		}
		// A transparent background replaces the EditText's default background drawing.
		contentEt.setBackgroundResource(android.R.color.transparent);
		//长度限制
		if (getContentLengthLimit() > 0) {
			// For a limit of 20, typing stops at 20 characters; setFilters replaces any filters
			// the EditText had before.
			contentEt.setFilters(new InputFilter[]{
					new InputFilter.LengthFilter(getContentLengthLimit())}); //最多字符长度
		}
		contentEt.setFocusable(true);

		if (isWritable()) {
			if (!TextUtils.isEmpty(markWords)) {
				contentEt.setHint(markWords);
				contentEt.setHintTextColor(mTheme.getHintContentColor());
			}
		}
		if (!TextUtils.isEmpty(content)) {
			contentEt.setText(content);
		}
		contentEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTheme.getContentSize());
		contentEt.setTextColor(mTheme.getContentColor());
		// Moves the cursor to the end of prefilled text, so content "abc" puts it at index 3.
		if (!TextUtils.isEmpty(content)) {
			contentEt.setSelection(contentEt.length());
		}
		box.addView(contentEt);
		return contentEt;
	}

	/**
	 * 为linearLayout创建默认输入文本的EditText
	 */
	protected EditText createInputEtDefault(LinearLayout box, String markWords, String content) {
		return createInputEt(box, mTheme.getRightWidth(), 0, 0,
				markWords, content);
	}

	/**
	 * 为linearLayout创建默认输入文本的EditText
	 */
	protected EditText createInputEtDefault(String content) {
		return createInputEt(this, mTheme.getRightWidth(), 0, 0,
				getMarkedWords(), content);
	}

	/**
	 * 为linearLayout创建内容ExpandableTextView
	 */
	protected ExpandableTextView createExpandableTv(LinearLayout box,
													float rightMargin, int width, String content) {
		// Inflated with this row as parent only to resolve layout attributes; attachToRoot is
		// false and the view is added to box below instead.
		ExpandableTextView contentTv = (ExpandableTextView)
				LayoutInflater.from(getContext()).inflate(R.layout.template_expandabletv, this, false);
		contentTv.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));
		contentTv.setPadding(0, 0, 0, 0);
		// The theme's content size is truncated to int before being passed on.
		contentTv.setTextSize((int) mTheme.getContentSize());
		contentTv.setTextColor(mTheme.getContentColor());
		contentTv.setText(content);
		box.addView(contentTv);
		return contentTv;
	}

	/**
	 * 为linearLayout创建默认内容ExpandableTextView
	 */
	protected ExpandableTextView createExpandableTv(String content) {
		return createExpandableTv(this, 0, mTheme.getRightWidth(), content);
	}

	protected ImageView addImageView(LinearLayout box, int res, int startMargin, int topMargin, int rightMargin, int bottomMargin) {
		ImageView img = new ImageView(getContext());
		// Margins are in pixels, and the image keeps its own size through WRAP_CONTENT.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = startMargin;
		params.topMargin = topMargin;
		params.rightMargin = rightMargin;
		params.bottomMargin = bottomMargin;
		img.setLayoutParams(params);
		img.setImageResource(res);
		box.addView(img);
		return img;
	}

	/**
	 * 创建水平线
	 */
	protected View createHorizontalLine(ViewGroup box, int startMargin, int topMargin, int rightMargin, int bottomMargin) {
		View line = new View(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) mTheme.getSplitLineHeightS());
		params.leftMargin = startMargin;
		params.topMargin = topMargin;
		params.rightMargin = rightMargin;
		params.bottomMargin = bottomMargin;
		line.setLayoutParams(params);
		// The theme's split line colour is taken as a resource id, not a colour int.
		line.setBackgroundResource(mTheme.getSplitLineColorS());
		box.addView(line);
		return line;
	}

	protected View createHorizontalLine(ViewGroup box) {
		return createHorizontalLine(box, 0, 0, 0, 0);
	}

	/**
	 * 创建竖直线
	 */
	protected View createVertialLine(ViewGroup box, int startMargin, int topMargin, int rightMargin, int bottomMargin) {
		View line = new View(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) mTheme.getSplitLineHeightS(), LayoutParams.MATCH_PARENT);
		params.leftMargin = startMargin;
		params.topMargin = topMargin;
		params.rightMargin = rightMargin;
		params.bottomMargin = bottomMargin;
		line.setLayoutParams(params);
		line.setBackgroundResource(mTheme.getSplitLineColorS());
		box.addView(line);
		return line;
	}

	protected View createVertialLine(ViewGroup box) {
		return createVertialLine(box, 0, 0, 0, 0);
	}
}
