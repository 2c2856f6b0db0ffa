/*
 * Shows a title over a list of inspection items taken from the view data's initData. Each row can
 * be switched between normal and abnormal, and has a record field for notes on abnormal items. The
 * adapter writes switch changes and typed text directly into the same InitDataV objects held in
 * mDataTs, so validation and saving read exactly what the rows edited. checkUserInputData blocks
 * submission when a required view has an abnormal item without a message, and getInputDataForSave
 * turns every item into one JSON array entry. initViewFirst styles the container and then calls
 * initView, which is what fills mDataTs.
 */
package com.framework.template.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.lib.util.T;
import com.framework.template.R;
import com.framework.template.base.ChildLinearLayout;
import com.framework.template.listener.oper.BaseActOperViewListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.init.InitDataV;
import com.framework.template.model.value.AttrValue;
import com.framework.template.theme.TemplateTheme;
import com.framework.view.other.ExpandableTextView;
import com.framework.view.scroll.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomPatrolItemsView extends ChildLinearLayout implements
		BaseActOperViewListener {

	private NoScrollListView mListview;
	private PatrolItemsAdapter mAdapter;
	/**
	 * Same list object the adapter holds, so row edits show up here. It stays null when setup is
	 * skipped or initData is not an ArrayList.
	 */
	private ArrayList<InitDataV> mDataTs;

	public CustomPatrolItemsView(Context context, TemplateTheme initTheme,
			TemplateViewInfo data) {
		super(context, initTheme, data);
	}

	@Override
	public void initViewFirst(Context context, TemplateTheme initTheme,
			TemplateViewInfo data) {
		// When either argument is null nothing is built, mDataTs stays null, and validation and
		// saving then see no items.
		if (data == null || initTheme == null) {
			return;
		}
		setBackgroundResource(initTheme.getChildBgColor());
		setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.x88));
		setPadding(0, 0, 0, 0);
		initView(context, initTheme, data);
	}

	@Override
	public void initView(Context context, TemplateTheme initTheme,
			TemplateViewInfo data) {
		setOrientation(LinearLayout.VERTICAL);

		TextView title = createTitleTvDefault();
		mListview = new NoScrollListView(context);
		mListview.setVerticalScrollBarEnabled(false);
		title.setPadding(getResources().getDimensionPixelOffset(R.dimen.x30),
				getResources().getDimensionPixelOffset(R.dimen.x22), 0,
				getResources().getDimensionPixelOffset(R.dimen.x22));
		// The divider is added for any ArrayList, but the list and adapter only when it has items,
		// so an empty list shows the title and divider alone.
		if (data.initData != null && data.initData instanceof ArrayList) {

			// 隔断线
			View divider = new View(context);
			divider.setBackgroundColor(context.getResources().getColor(
					R.color.common_line));
			LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(
					LinearLayoutCompat.LayoutParams.MATCH_PARENT, 1);
			divider.setLayoutParams(params);
			addView(divider);
			// 初始化的数据
			mDataTs = (ArrayList<InitDataV>) data.initData;
			if (mDataTs.size() > 0) {
				mAdapter = new PatrolItemsAdapter(context, mDataTs);
				mListview.setDivider(getResources().getDrawable(
						R.color.common_line));
				mListview.setDividerHeight(1);
				mListview.setPadding(
						context.getResources().getDimensionPixelOffset(
								R.dimen.x30), 0, context.getResources()
								.getDimensionPixelOffset(R.dimen.x30), 0);
				mListview.setAdapter(mAdapter);
				addView(mListview);
			}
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
		// Runs only for required views, and stops at the first abnormal item with an empty
		// message. For example, items [normal, abnormal with ""] show a toast naming the second
		// item and return null. Otherwise the input is returned unchanged.
		if (isRequired() && mDataTs != null) {
			for (InitDataV t : mDataTs) {
				if (!t.statusNormal) {
					if (TextUtils.isEmpty(t.message)) {
						T.show(getContext(), "请输入问题记录" + t.spotDetailName);
						userInputData = null;
						break;
					}
				}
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
		// A null or empty list yields "[]". An abnormal item gives
		// {"spotDetailId":…,"status":"1","message":…}, while a normal one omits message even if
		// text was typed.
		JSONArray partsArr = new JSONArray();

		if (mDataTs != null && mDataTs.size() > 0) {
			for (int i = 0; i < mDataTs.size(); i++) {
				InitDataV d = mDataTs.get(i);
				JSONObject detail = new JSONObject();
				try {
					detail.put("spotDetailId", d.spotDetailId);
					// 0正常
					detail.put("status", d.statusNormal ? "0" : "1");
					if (!d.statusNormal)
						detail.put("message", d.message);
					partsArr.put(detail);
				} catch (JSONException e) {
					// A failed put drops only that item from the array; the loop goes on.
					e.printStackTrace();
				}
			}
		}
		return partsArr.toString();

	}

	@Override
	public void callBackFromActivityResult(int requestCode, AttrValue result) {
		// A result is stored only when it answers this view's own request code.
		if (requestCode == getRequestCode()) {
			getViewData().attrValue = result;
		}
	}

	@Override
	public void callBackFromNetResponse(int requestCode, AttrValue result) {

	}

	/**
	 * 请求的参数类型
	 * 
	 * @return <p style="color:red">若无需请求数据，则返回空
	 */
	@Override
	public String getRequestType() {
		return "reviewScoreService";
	}

	/**
	 * 请求的数据
	 * 
	 * @return <p style="color:red">若无需请求数据，则返回空
	 */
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

	class PatrolItemsAdapter extends BaseAdapter implements View.OnClickListener {
		protected Context mContext;
		protected List<InitDataV> mDatas;
		/**
		 * One instance shared by all rows and passed with the position to each ExpandableTextView,
		 * so whatever it records per position outlives the row views, which are rebuilt on every
		 * getView.
		 */
		protected SparseBooleanArray flagArray;

		public PatrolItemsAdapter(Context context, List<InitDataV> datas) {
			this.mContext = context;
			mDatas = datas;
			flagArray = new SparseBooleanArray();
		}

		@Override
		public int getCount() {
			return mDatas == null ? 0 : mDatas.size();
		}

		@Override
		public InitDataV getItem(int position) {
			return mDatas == null ? null : mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on each call instead of reusing convertView, so each EditText
			// gets exactly one TextWatcher and never keeps one bound to an earlier position.
			View root = View.inflate(mContext, R.layout.template_view_check_item,
					null);

			final InitDataV data = getItem(position);
			TextView name = (TextView) root.findViewById(R.id.name);
			name.setText(data.spotDetailName);
			ExpandableTextView et = (ExpandableTextView) root
					.findViewById(R.id.expand_tv);
			et.setText(data.inspectCriteria, flagArray, position);
			ImageView switchBtn = (ImageView) root
					.findViewById(R.id.switch_btn);
			TextView status_tv = (TextView) root.findViewById(R.id.status_tv);
			// The tag carries the item itself, so onClick can flip its status without looking up a
			// position.
			switchBtn.setTag(data);
			switchBtn.setImageResource(data.statusNormal ? R.drawable.btn_xungeng_nor
					: R.drawable.btn_xungeng_abnor);

			final EditText et_record = (EditText) root
					.findViewById(R.id.record);
		   // In writable mode the record field shows only for abnormal items. The read-only branch
		   // below sets visibility again based on whether a message exists.
		   et_record.setVisibility(data.statusNormal ? View.GONE
						: View.VISIBLE);
			// Writable rows get a clickable switch; read-only rows replace it with a colored
			// "正常"/"异常" label.
			if (isWritable()) {
				switchBtn.setOnClickListener(this);
				switchBtn.setVisibility(View.VISIBLE);
				status_tv.setVisibility(View.GONE);
				status_tv.setText("");
				et_record.setEnabled(true);
				
			} else {
				switchBtn.setVisibility(View.GONE);
				status_tv.setVisibility(View.VISIBLE);
				status_tv.setText(data.statusNormal ? "正常" : "异常");
				status_tv.setTextColor(data.statusNormal ? mContext
						.getResources().getColor(R.color.theme) : mContext
						.getResources().getColor(R.color.red));

				et_record.setEnabled(false);
				// 只读时有记录才显示
				et_record.setVisibility(TextUtils.isEmpty(data.message) ? View.GONE
						: View.VISIBLE);
				et_record.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.img_tipbg_o));
				// In read-only mode the record field is placed below the criteria text with a
				// bottom margin, and the criteria text's own bottom margin is shrunk to x8.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				et_record.setPadding(
						getResources().getDimensionPixelOffset(R.dimen.x30),
						getResources().getDimensionPixelOffset(R.dimen.x30),
						getResources().getDimensionPixelOffset(R.dimen.x30),
						getResources().getDimensionPixelOffset(R.dimen.x24));
				params.addRule(RelativeLayout.BELOW, R.id.expand_tv);
				params.bottomMargin=getResources().getDimensionPixelOffset(R.dimen.x30);
				RelativeLayout.LayoutParams tp=(RelativeLayout.LayoutParams) et.getLayoutParams();
				tp.bottomMargin=getResources().getDimensionPixelOffset(R.dimen.x8);
				et_record.setLayoutParams(params);
			}
			et_record.setTag(data);
			// The text is set before the watcher is added, so loading the saved message does not
			// write back into the item.
			et_record.setText(data.message);

			et_record.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Every keystroke copies the whole current text into the shared item, so no
					// save step is needed before validation.
					mDataTs.get(position).message = s + "";

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

			

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			return root;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.switch_btn) {
				InitDataV data = (InitDataV) v.getTag();
				// Flipping to abnormal reveals the record field after the redraw. Flipping back
				// hides it but keeps the message; the message is then left out of the save because
				// the item is normal.
				data.statusNormal = !data.statusNormal;
				notifyDataSetChanged();
			}
		}

	}

}
