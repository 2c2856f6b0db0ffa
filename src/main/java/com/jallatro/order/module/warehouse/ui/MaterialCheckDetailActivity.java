/*
 * Shows the paged list of goods counted for one store under one check plan. The user can search it
 * by name or code, filter it by category, save a single item's count and submit the whole plan.
 * initDatas reads the store and plan ids from the intent and sends the list and remaining-count
 * requests. Every reply arrives in onProcessSuccessResult, which branches on the action id.
 * mPageNo is the shared paging cursor: each new query resets it to 1, and it moves forward only
 * when a page returns rows. A successful save reloads page 1 and the remaining count, and a
 * successful submit closes the screen with RESULT_OK.
 */
package com.jallatro.order.module.warehouse.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.view.dialog.listener.OnDailogListener;
import com.framework.view.refresh.PullToRefreshBase;
import com.framework.view.refresh.PullToRefreshScrollView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.view.dialog.JallatroAlertDialog;
import com.jallatro.order.R;
import com.jallatro.order.module.warehouse.action.WarehouseSetting;
import com.jallatro.order.module.warehouse.adapter.MaterialCheckDetailAdapter;
import com.jallatro.order.module.warehouse.logic.WarehouseProcessor;
import com.jallatro.order.module.warehouse.model.MaterialCheckDetailInfo;
import com.jallatro.order.module.warehouse.view.MaterialCheckWindow;
import com.jallatro.order.module.warehouse.view.UnfinishedCheckDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialCheckDetailActivity extends BaseActivity {
    /**
     * Request code sent by startForResult, so a caller's onActivityResult can match the result
     * this screen sets after a successful submit.
     */
    public static final int REQUEST_CODE = 500;
    
	public static void startForResult(Activity context, String storeName, String storeId, String planId) {
		 Intent intent = new Intent(context, MaterialCheckDetailActivity.class);
		 intent.putExtra("storeName", storeName);
		 intent.putExtra("storeId", storeId);
		 intent.putExtra("planId", planId);
		 context.startActivityForResult(intent, REQUEST_CODE);
    }

	private TextView mTitleTv;
	private Button mBackBtn;
	private TextView mFilterBtn;
	private TextView mResidueTv;
	private TextView mSubmitTv;
	private LinearLayout mNameCodeLl;
	private TextView mCategoryTv;
	private EditText mSearchNameEt;
	private View mEmptyView;
	private ListView mListView;
	/**
	 * Page to ask for next, starting at 1. It is incremented only after a page comes back with
	 * rows, so after the first load it is 2.
	 */
	private int mPageNo = 1;//当前的页数
	private List<MaterialCheckDetailInfo.CheckMaterialInfo> mDatas = new ArrayList<>();
	private MaterialCheckDetailAdapter mAdapter;
	private PullToRefreshScrollView mPullToRefreshScrollView;
	private String mStoreId;
	private String mPlanId;
	/**
	 * Name and code filters start as null. Android's JSONObject.put drops a key whose value is
	 * null, so the first request omits both filters, and later requests send them as empty
	 * strings.
	 */
	private String mSearchGoodsCode;
	private String mSearchGoodsName;
	//一级品类 二级品类或三级品类
	private int mUpTypeId;
	private int mTypeLevel;
	private String mSearchGoodsTypeId;


	@Override
	protected int bindLayoutId() {
		return R.layout.material_check_detail_activity;
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
		// Pan mode moves the window instead of resizing it when the keyboard opens over the search
		// box.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		mTitleTv = (TextView) findViewById(R.id.title);
		mBackBtn = (Button) findViewById(R.id.LButton);
		mFilterBtn  = (TextView) findViewById(R.id.RButton);
		mResidueTv = (TextView) findViewById(R.id.residue_tv);
		mSubmitTv = (TextView) findViewById(R.id.submit_tv);
		mNameCodeLl = (LinearLayout) findViewById(R.id.name_code_ll);
		mCategoryTv = (TextView) findViewById(R.id.category_tv);
		mSearchNameEt = (EditText) findViewById(R.id.search_name_et);

		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.refresh_scrollview);
		ScrollView scrollView = mPullToRefreshScrollView.getRefreshableView();
		// 隐藏垂直滚动条
		scrollView.setVerticalScrollBarEnabled(false);
		// The list and empty view sit in a separate layout added as the only child of the
		// pull-to-refresh ScrollView, so both are looked up on that inflated view.
		View view = LayoutInflater.from(this).inflate(R.layout.material_check_detail_content_layout,null);
		scrollView.addView(view);

		mEmptyView = view.findViewById(R.id.empty_view);
		mListView = (ListView) view.findViewById(R.id.list_view);

		mFilterBtn.setVisibility(View.VISIBLE);
		mFilterBtn.setText(R.string.device_filter);
		//设置标题
		String storeName = getIntent().getStringExtra("storeName");
		mTitleTv.setText(storeName);

		createLoadingDialog(true, R.string.loading);

		mAdapter = new MaterialCheckDetailAdapter(this, mDatas, R.layout.material_check_detail_item);
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	protected void initEvents() {
		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull-down asks for page 1 again without the loading dialog. The old rows are
				// cleared only if that page returns rows.
				mPageNo = 1;
				requestCheckDetail(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull-up asks for mPageNo, which already points past the last page loaded.
				requestCheckDetail(true);
			}

		});

		mFilterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = mTitleTv.getText().toString().trim();
				// The current title, which is the store name, goes to the category screen together
				// with the current category selection.
				MaterialCategoryActivity.start(MaterialCheckDetailActivity.this, title, mUpTypeId, mTypeLevel, mSearchGoodsTypeId);
			}
		});

		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mNameCodeLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a new popup on each tap that lets the user choose whether the search box
				// matches names or codes. The choice lives only in the label text of mCategoryTv.
				View view = LayoutInflater.from(MaterialCheckDetailActivity.this).inflate(R.layout.material_search_category_window_layout, null);
				final PopupWindow popupWindow = new PopupWindow(view, findDimension(R.dimen.x218), findDimension(R.dimen.x222));

				TextView tvName = (TextView) view.findViewById(R.id.name_tv);
				TextView tvCode = (TextView) view.findViewById(R.id.code_tv);

				tvName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCategoryTv.setText(R.string.category_name);
						mSearchNameEt.setHint(R.string.input_material_name);
						popupWindow.dismiss();
					}
				});

				tvCode.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCategoryTv.setText(R.string.category_code);
						mSearchNameEt.setHint(R.string.input_material_code);
						popupWindow.dismiss();
					}
				});

				// A background drawable plus outside-touchable and focusable lets a tap outside
				// the popup close it.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setOutsideTouchable(true);
				popupWindow.setFocusable(true);
				if (!popupWindow.isShowing()) {
					//显示PopupWindow
					popupWindow.showAsDropDown(mNameCodeLl, findDimension(R.dimen.x_20), findDimension(R.dimen.x_24));
				}
			}
		});

		mSearchNameEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// The search mode is taken from the label text. Name mode sets the name and
					// clears the code, and code mode does the reverse. If the label matches
					// neither string, both filters stay as they were.
					if (findString(R.string.category_name).equals(mCategoryTv.getText().toString().trim())) {
						mSearchGoodsName = mSearchNameEt.getText().toString().trim();
						mSearchGoodsCode = "";
					} else if (findString(R.string.category_code).equals(mCategoryTv.getText().toString().trim())) {
						mSearchGoodsCode = mSearchNameEt.getText().toString().trim();
						mSearchGoodsName = "";
					}
					mDatas.clear();
					mAdapter.notifyDataSetChanged();
					mPageNo = 1;
					requestCheckDetail(true);
					return true;
				}

				return false;
			}
		});

		mSearchNameEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the box drops both text filters and reloads from page 1. Only the name
				// and code are cleared; the category filter stays.
				if (TextUtils.isEmpty(s.toString())) {
					mSearchGoodsCode = "";
					mSearchGoodsName = "";
					mDatas.clear();
					mAdapter.notifyDataSetChanged();
					mPageNo = 1;
					requestCheckDetail(true);
				}
			}
		});

		mSubmitTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                //先做判断 如果有没点击情况 弹框
				String residueCount = mResidueTv.getText().toString().trim();
				// The remaining-count label is filled from the reply to requestCheckResidueCount.
				// The confirmation dialog appears only when that text is exactly "0", and any
				// other text, including a label not yet updated, opens the unfinished dialog.
				if ("0".equals(residueCount)) {
					new JallatroAlertDialog.Builder(MaterialCheckDetailActivity.this)
							.content(R.string.finished_check_alert)
							.lbtn(R.string.verify)
							.rbtn(R.string.send_immediately)
							.listener(new OnDailogListener() {
								@Override
								public void onPositiveButton() {
									// Submits the whole plan for this store. The reply is handled
									// in the MATERIAL_CHECK_SUBMIT branch, which sets RESULT_OK
									// and finishes.
									setLoadingDialogMessage(R.string.submiting);
									showLoadingDialog();
									try{
										JSONObject jsonData = new JSONObject();
										jsonData.put("code", "createGoodsCheckPlanUseOrder");
										jsonData.put("planId", mPlanId);
										jsonData.put("userId", UserInfoPreferences.getInstance().getUserId());
										jsonData.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());
										jsonData.put("sysId", "4");
										jsonData.put("storeId", mStoreId);
										jsonData.put("goDesc", "");

										Map<String, String> param = new HashMap<String, String>();
										param.put("requestJson",jsonData.toString());
										processNetAction(WarehouseProcessor.getInstance(), WarehouseSetting.MATERIAL_CHECK_SUBMIT,  param);
									}catch (JSONException e){
										e.printStackTrace();
									}
								}

								@Override
								public void onNegativeButton() {

								}
							})
							.build()
							.show();
				} else {
					UnfinishedCheckDialog dialog = new UnfinishedCheckDialog(MaterialCheckDetailActivity.this);
					dialog.show();
				}

			}
		});
	}
	
	@Override
	protected void initDatas() {
		Intent intent = getIntent();
		mStoreId = intent.getStringExtra("storeId");
		mPlanId = intent.getStringExtra("planId");
		// The list request shows the loading dialog; the remaining-count request runs alongside it
		// without one.
		requestCheckDetail(true);
		requestCheckResidueCount();
	}

	/**
	 * isShowLoading only decides whether the dialog is shown. The filters and page used are
	 * whatever the fields hold when this is called, so callers set mPageNo and the filters first.
	 */
	private void requestCheckDetail(boolean isShowLoading) {
		if (isShowLoading) {
			showLoadingDialog();
		}

		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("code", "getGoodsCheckPlanDetailList");
			jsonData.put("storeId", mStoreId);
			jsonData.put("planId", mPlanId);
			jsonData.put("goodsCode", mSearchGoodsCode);
			jsonData.put("goodsInstName", mSearchGoodsName);
			jsonData.put("goodsTypeId", mSearchGoodsTypeId);//一级品类 二级品类或三级品类
			jsonData.put("pageNo", mPageNo);
			// Pages hold 10 rows. Page 3, for example, asks for the third group of 10 under the
			// current filters.
			jsonData.put("pageLength", 10);

			Map<String, String> param = new HashMap<String, String>();
			param.put("requestJson", jsonData.toString());

			processNetAction(WarehouseProcessor.getInstance(), WarehouseSetting.MATERIAL_CHECK_DETAIL, param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void requestCheckResidueCount() {
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("code", "getReCountGoodsCheckPlanDetail");
			jsonData.put("storeId", mStoreId);
			jsonData.put("planId", mPlanId);

			Map<String, String> param = new HashMap<>();
			param.put("requestJson", jsonData.toString());
			processNetAction(WarehouseProcessor.getInstance(), WarehouseSetting.MATERIAL_CHECK_RESIDUE_COUNT, param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onProcessSuccessResult(IRequest request, IResponse response) {
		// The dialog is dismissed for every reply, whichever request it belongs to.
		dismissLoadingDialog();
		// A nonzero result code shows the server's message and runs setShowContentView for any
		// action, so refresh spinners stop even on a failed save or submit.
		if (response.getResultCode() != 0) {
			show(response.getResultDesc());
			setShowContentView();
		} else {
			if (request.getActionId() == WarehouseSetting.MATERIAL_CHECK_DETAIL) {//盘库详情
				if (response.getResultData() != null) {
					MaterialCheckDetailInfo materialCheckDetailInfo = (MaterialCheckDetailInfo) response.getResultData();
					if (materialCheckDetailInfo.resultList != null && materialCheckDetailInfo.resultList.size() > 0) {
						// Rows are replaced only for page 1 and appended for later pages. A page
						// with no rows changes nothing, so mPageNo stays put and the next pull-up
						// asks for the same page.
						if (mPageNo == 1) {
							mDatas.clear();
						}
						mPageNo++;
						mDatas.addAll(materialCheckDetailInfo.resultList);
						mAdapter.notifyDataSetChanged();
					}
				}
				setShowContentView();
			} else if (request.getActionId() == WarehouseSetting.MATERIAL_CHECK_RESIDUE_COUNT) {//剩余点货
				if (response.getResultData() != null) {
					// The remaining count arrives as a String and is shown as is. That text is
					// what the submit button compares with "0".
					String residueCount = (String) response.getResultData();
					mResidueTv.setText(residueCount);
				}
			} else if(request.getActionId() == WarehouseSetting.SAVE_SINGLE_MATERIAL_CHECK_INFO){//保存
				show(findString(R.string.save_success));
				// After a saved item, page 1 and the remaining count are fetched again so the list
				// and count reflect the new value.
				mPageNo = 1;
				requestCheckDetail(false);
				requestCheckResidueCount();
			} else if (request.getActionId() == WarehouseSetting.MATERIAL_CHECK_SUBMIT) {//提交
				show(findString(R.string.send_submit_success));
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onProcessFailResult(IRequest request, IResponse response) {
		super.onProcessFailResult(request, response);
		// Only list replies need the refresh views reset here; the superclass call above handles
		// all failures first.
		if (request.getActionId() == WarehouseSetting.MATERIAL_CHECK_DETAIL) {//盘库详情
			setShowContentView();
		}
	}

	/**
	 * Opens the count window for one item. positon is passed through to the window unchanged.
	 */
	public void showCheckWindow(MaterialCheckDetailInfo.CheckMaterialInfo currentCheckMaterialInfo, final int positon){
		final  MaterialCheckWindow window = new MaterialCheckWindow(MaterialCheckDetailActivity.this,currentCheckMaterialInfo,positon);
		window.setOnSaveClickListener(new MaterialCheckWindow.OnSaveClickListener() {
			@Override
			public void saveClick(MaterialCheckDetailInfo.CheckMaterialInfo commitCheckMaterialInfo) {
				// Save sends one item's plan-detail id, storage id, goods id, counted quantity,
				// prices and supplier id, taken from the object the window returns.
				setLoadingDialogMessage(R.string.submiting);
				showLoadingDialog();
				//发请求回调保存状态
				try {
					JSONObject jsonData = new JSONObject();
					jsonData.put("code", "updateGoodsCheckPlanDetail");
					jsonData.put("planDetailId", commitCheckMaterialInfo.planDetailId);//计划明细id
					jsonData.put("sgRelId", commitCheckMaterialInfo.sgRelId);//商品存放id
					jsonData.put("goodsInstId", commitCheckMaterialInfo.goodsInstId);//商品实例id
					jsonData.put("realCount", commitCheckMaterialInfo.realCount);//实盘数量
					jsonData.put("price", commitCheckMaterialInfo.price);//价格
					jsonData.put("sellPrice", commitCheckMaterialInfo.sellPrice);//出售价
					jsonData.put("supplierId", commitCheckMaterialInfo.supplierId);//供应商id

					Map<String, String> param = new HashMap<String, String>();
					param.put("requestJson", jsonData.toString());

					processNetAction(WarehouseProcessor.getInstance(), WarehouseSetting.SAVE_SINGLE_MATERIAL_CHECK_INFO, param);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The window closes as soon as the request is sent. The outcome shows up as a
				// toast and a reload in onProcessSuccessResult.
				window.dismiss();
			}
		});

		window.showAtBottom();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with no data Intent or a code other than RESULT_OK are ignored.
		if (data != null) {
			if (resultCode == RESULT_OK) {
				if (requestCode == MaterialCategoryActivity.REQUEST_CODE) {
					mSearchGoodsTypeId = data.getStringExtra("goodsTypeId");
					// -1 is the default when the category screen leaves out an extra.
					mUpTypeId = data.getIntExtra("upTypeId", -1);
					mTypeLevel = data.getIntExtra("typeLevel", -1);
					mPageNo = 1;
					mSearchGoodsCode = "";
					mSearchGoodsName = "";
					mDatas.clear();
					mAdapter.notifyDataSetChanged();
					// Clearing the search box goes through the TextWatcher, whose empty-text
					// branch sends the page-1 request using the new category id.
					mSearchNameEt.setText("");
					mSearchNameEt.clearFocus();
				}
				if (requestCode == SupplierListActivity.REQUEST_CODE) {
					// The supplier screen returns the item being edited as a Serializable extra.
					// The count window reopens for it 100 ms later, posted on a Handler on the
					// main thread, with position 0.
					final MaterialCheckDetailInfo.CheckMaterialInfo currentCheckMaterialInfo = (MaterialCheckDetailInfo.CheckMaterialInfo) data.getSerializableExtra("currentCheckMaterialInfo");
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							showCheckWindow(currentCheckMaterialInfo, 0);
						}
					}, 100);
				}
			}
		}
	}

	/**
	 * Ends both pull states and hides the loading dialog, then bases the view on mDatas. With no
	 * rows the empty view shows and both pull directions are turned off, so only a search or
	 * category change can load data again.
	 */
	private void  setShowContentView(){
		mPullToRefreshScrollView.onPullUpRefreshComplete();
		mPullToRefreshScrollView.onPullDownRefreshComplete();
		dismissLoadingDialog();
		if (mDatas.size() == 0) {
			mEmptyView.setVisibility(View.VISIBLE);
			mPullToRefreshScrollView.setPullRefreshEnabled(false);
			mPullToRefreshScrollView.setPullLoadEnabled(false);
		} else {
			mEmptyView.setVisibility(View.INVISIBLE);
			mPullToRefreshScrollView.setPullRefreshEnabled(true);
			mPullToRefreshScrollView.setPullLoadEnabled(true);
		}
	}
}
