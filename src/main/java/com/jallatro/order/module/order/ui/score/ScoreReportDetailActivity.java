/*
 * Shows a per-node score breakdown for one service order as a table whose columns are separate
 * NoScrollListViews that must line up row by row. initDatas sends the order id and the current
 * user id as JSON through OrderProcessorV2. onProcessSuccessResult then fills the columns from the
 * returned ScoreOrderReportDetailInfo. Per-item columns use ScoreReportSmallAdapter with one
 * measured height per score item, while per-node columns use ScoreReportBigAdapter with one summed
 * height per node, so each node cell spans its items. Two horizontal scroll views are kept in step
 * through a flag that records which one was touched last, and the right button toggles the screen
 * orientation.
 */
package com.jallatro.order.module.order.ui.score;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.view.scroll.NoScrollListView;
import com.framework.view.scroll.ObservableHorizontalScrollView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.order.R;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.adapter.ScoreReportBigAdapter;
import com.jallatro.order.module.order.adapter.ScoreReportSmallAdapter;
import com.jallatro.order.module.order.logic.OrderProcessorV2;
import com.jallatro.order.module.order.model.ScoreOrderReportDetailInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 描述：订单结算详情
 */
public class ScoreReportDetailActivity extends BaseActivity implements View.OnClickListener
{
    private TextView mOrderIdTv, mOrderTypeTv,mSatisfactionCoefficientTv,mValidTotalScoreValueTv,mStatusTv;
    /**
     * Track, on-time coefficient and valid score columns hold one row per node; the other six
     * columns hold one row per score item.
     */
    private NoScrollListView mTrackLv, mScoreItemsLv, mStandardUnitScoreLv, mApplyNumLv, mApplySocreLv, mReviewNumLv, mReviewScoreLv,
            mOntimeCoefficientLv, mValidScoreValueLv;

    //顶部与底部的横向滑动布局
    private ObservableHorizontalScrollView mTopHsc,mBottomHsc;

    //标识当前是否由顶部布局触发滑动
    private boolean mIsTouchedTopHsc;

    @Override
    protected int bindLayoutId()
    {
        return R.layout.order_score_report_detail;
    }
    
    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        ((TextView) findViewById(R.id.title)).setText(R.string.order_score_report_detail_title);

        //切换
        Drawable mBtnDrawable = ContextCompat.getDrawable(this, R.drawable.img_cutover);//右侧按钮图标
        // setCompoundDrawables draws nothing for a drawable without bounds, so they are set here
        // to the drawable's minimum size.
        mBtnDrawable.setBounds(0, 0, mBtnDrawable.getMinimumWidth(), mBtnDrawable.getMinimumHeight());
        Button mRBtn = (Button) findViewById(R.id.RButton);
        mRBtn.setVisibility(View.VISIBLE);
        mRBtn.setText(R.string.cutover);
        mRBtn.setCompoundDrawables(null, null, mBtnDrawable, null);
        mRBtn.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.x12));
        mRBtn.setOnClickListener(this);

        mOrderIdTv = (TextView)findViewById(R.id.order_id_tv);
        mOrderTypeTv = (TextView)findViewById(R.id.order_type_tv);
        mTrackLv = (NoScrollListView)findViewById(R.id.track_lv);
        mScoreItemsLv = (NoScrollListView)findViewById(R.id.score_items_lv);
        mStandardUnitScoreLv = (NoScrollListView)findViewById(R.id.standard_unit_score_lv);
        mApplyNumLv = (NoScrollListView)findViewById(R.id.apply_num_lv);
        mApplySocreLv = (NoScrollListView)findViewById(R.id.apply_socre_lv);
        mReviewNumLv = (NoScrollListView)findViewById(R.id.review_num_lv);
        mReviewScoreLv = (NoScrollListView)findViewById(R.id.review_score_lv);
        mOntimeCoefficientLv = (NoScrollListView)findViewById(R.id.ontime_coefficient_lv);
        mSatisfactionCoefficientTv = (TextView)findViewById(R.id.satisfaction_coefficient_tv);
        mValidScoreValueLv = (NoScrollListView)findViewById(R.id.valid_score_value_lv);
        mValidTotalScoreValueTv = (TextView)findViewById(R.id.valid_total_score_value_tv);
        mStatusTv = (TextView)findViewById(R.id.status_tv);
        mTopHsc=(ObservableHorizontalScrollView)findViewById(R.id.top_hsc);
        mBottomHsc=(ObservableHorizontalScrollView)findViewById(R.id.bottom_hsc);

        // The dialog is only created here; initDatas shows it just before the request, and the
        // result callback dismisses it.
        createLoadingDialog(true, R.string.loading);
    }
    
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initEvents()
    {
        findViewById(R.id.LButton).setOnClickListener(this);

        //顶部与底部横向滑动联动
        mTopHsc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the top view makes it the scroll driver; returning false still lets the
                // scroll view handle the gesture.
                mIsTouchedTopHsc = true;
                return false;
            }
        });

        mBottomHsc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mIsTouchedTopHsc = false;
                return false;
            }
        });

        mTopHsc.setOnScrollListener(new ObservableHorizontalScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(int scrollX, int l, int t, int oldl, int oldt) {
                // Only the view touched last pushes its offset to the other one. Without this
                // check the other view's own listener would echo the scroll back. Example:
                // dragging the top view to x=200 moves the bottom view to 200, and the bottom
                // listener ignores it because the flag is true.
                if (mIsTouchedTopHsc) {
                    mBottomHsc.smoothScrollTo(scrollX, mBottomHsc.getScrollY());
                }
            }
        });

        mBottomHsc.setOnScrollListener(new ObservableHorizontalScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(int scrollX, int l, int t, int oldl, int oldt) {
                // This mirrors the top listener; the flag is false once the bottom view has been
                // touched.
                if (!mIsTouchedTopHsc) {
                    mTopHsc.smoothScrollTo(scrollX, mTopHsc.getScrollY());
                }
            }
        });
    }
    
    @Override
    protected void initDatas()
    {
        Bundle bundle = getIntent().getExtras();
        // Without extra_data1 no request is sent and the loading dialog never appears.
        if(bundle != null && bundle.containsKey("extra_data1"))
        {
            String orderId = bundle.getString("extra_data1");
            String orderStr = bundle.getString("extra_data2");
            mOrderIdTv.setText(String.format(getString(R.string.order_id_format), orderId));
            mOrderTypeTv.setText(String.format(getString(R.string.order_service_type_format), orderStr));
            showLoadingDialog();
            // The request body is a JSON object with serviceOrderId and userId, both strings.
            HashMap<String, String> data = new HashMap<>();
            data.put("serviceOrderId", orderId);
            data.put("userId", UserInfoPreferences.getInstance().getUserId());
            JSONObject json = new JSONObject(data);
            processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_USER_SCORE_ORDER_DETAIL, json.toString());
        }
    }
    
    @Override
    public void onClick(View v)
    {
        if(R.id.LButton == v.getId())
        {
            finish();
        }
        else if(R.id.RButton == v.getId())//切换
        {
            // Landscape switches to portrait, and any other current orientation switches to
            // landscape.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }
    
    @Override
    public void onProcessSuccessResult(IRequest send, IResponse receiver)
    {
        dismissLoadingDialog();
        // A result code of 0 counts as success; any other code shows the returned description as a
        // message.
        if(receiver.getResultCode() == 0)
        {
            ScoreOrderReportDetailInfo mRequestInfo = (ScoreOrderReportDetailInfo)receiver.getResultData();
            // Null data leaves the header texts and every column empty.
            if(mRequestInfo != null)
            {
                mSatisfactionCoefficientTv.setText(mRequestInfo.evalueRatio);//满意系数
                mValidTotalScoreValueTv.setText(mRequestInfo.reviewScoreTotal);//有效总分数值
                mStatusTv.setText(mRequestInfo.resultCodeName);//状态名

                if(mRequestInfo.nodeInstList!=null&&!mRequestInfo.nodeInstList.isEmpty())
                {
                    // bigHeight holds one entry per kept node and smallHeight one per score item.
                    // They stay index-aligned with the per-node and per-item data lists, which the
                    // adapters rely on.
                    List<Integer> bigHeight = new ArrayList<Integer>();
                    List<Integer> smallHeight = new ArrayList<Integer>();

                    List<String> trackData = new ArrayList<String>();
                    List<String> scoreItemsData = new ArrayList<String>();
                    //上面布局
                    List<String> standardUnitScoreData = new ArrayList<String>();
                    List<String> applyNumData = new ArrayList<String>();
                    List<String> applySocreData = new ArrayList<String>();

                    //下面布局
                    List<String> reviewNumData = new ArrayList<String>();
                    List<String> reviewScoreData = new ArrayList<String>();
                    List<String> ontimeCoefficientData = new ArrayList<String>();
                    List<String> validScoreValueData = new ArrayList<String>();

                    //用于测量每行高度
                    View view = LayoutInflater.from(this).inflate(R.layout.order_score_report_small_item, mScoreItemsLv, false);
                    TextView tempTv = (TextView) view.findViewById(R.id.value_tv);
                    // setWidth fixes both the minimum and maximum width, so long names wrap and
                    // the measured height counts every wrapped line.
                    tempTv.setWidth(getResources().getDimensionPixelSize(R.dimen.x540));

                    ScoreOrderReportDetailInfo.NodeInstInfo nodeInstInfo = null;
                    ScoreOrderReportDetailInfo.NodeInstInfo.ScoreDetailInfo scoreDetailInfo =null;
                    String value = "";
                    // This gap is added between item rows inside a node but not after the last
                    // one.
                    int padHeight = getResources().getDimensionPixelSize(R.dimen.x1);

                    //遍历节点数据
                    for(int i = 0; i< mRequestInfo.nodeInstList.size(); i++)
                    {
                        nodeInstInfo = mRequestInfo.nodeInstList.get(i);
                        // Nodes without score details are skipped entirely, so no per-node column
                        // gains a row that has no item rows beside it.
                        if(nodeInstInfo.scoreDetailList!=null && !nodeInstInfo.scoreDetailList.isEmpty())
                        {
                            trackData.add(nodeInstInfo.nodeInstName);//添加轨迹值
                            ontimeCoefficientData.add(nodeInstInfo.supflagRatio);//添加及时系数
                            validScoreValueData.add(nodeInstInfo.statScore);//添加有效分数

                            int groupHeight = 0;//节点高度
                            int scorelength = nodeInstInfo.scoreDetailList.size();//分类分数长度
                            //分类分数数据
                            for(int j = 0; j< nodeInstInfo.scoreDetailList.size(); j++)
                            {
                                scoreDetailInfo = nodeInstInfo.scoreDetailList.get(j);

                                //分数名
                                value = scoreDetailInfo.catalogName+"-"+ scoreDetailInfo.scoreName;
                                tempTv.setText(value);
                                // A spec of 0 equals MeasureSpec.UNSPECIFIED, so the height grows
                                // to fit the wrapped text at the fixed width.
                                view.measure(0, 0);//计算大小
                                //单位高度
                                int templeCHeight  = view.getMeasuredHeight();
                                // Example: three items measured at 40, 60 and 40 with padHeight 1
                                // give 40+1+60+1+40 = 142 for the node cell.
                                groupHeight =  groupHeight + templeCHeight + (j<scorelength-1? padHeight:0);
                                smallHeight.add(templeCHeight);

                                scoreItemsData.add(value);//添加分数名
                                standardUnitScoreData.add(scoreDetailInfo.score);//添加标准值
                                applyNumData.add(scoreDetailInfo.useCount);//申请次数
                                applySocreData.add(scoreDetailInfo.applyScore);//申请分数

                                reviewNumData.add(scoreDetailInfo.reviewUseCount);//审核次数
                                reviewScoreData.add(scoreDetailInfo.reviewScore);//审核分数

                            }
                            //当前分类的高度
                            bigHeight.add(groupHeight);
                        }
                    }
                    // All adapters are built after the loop, so every column receives its complete
                    // list at once.
                    mTrackLv.setAdapter(new ScoreReportBigAdapter(this, trackData, bigHeight));
                    mScoreItemsLv.setAdapter(new ScoreReportSmallAdapter(this, scoreItemsData, smallHeight));
                    mStandardUnitScoreLv.setAdapter(new ScoreReportSmallAdapter(this, standardUnitScoreData, smallHeight));
                    mApplyNumLv.setAdapter(new ScoreReportSmallAdapter(this, applyNumData, smallHeight));
                    mApplySocreLv.setAdapter(new ScoreReportSmallAdapter(this, applySocreData, smallHeight));

                    // The bottom review columns share smallHeight with the top columns, so rows
                    // stay aligned across the two scroll views.
                    mReviewNumLv.setAdapter(new ScoreReportSmallAdapter(this, reviewNumData, smallHeight));
                    mReviewScoreLv.setAdapter(new ScoreReportSmallAdapter(this, reviewScoreData, smallHeight));

                    mOntimeCoefficientLv.setAdapter(new ScoreReportBigAdapter(this, ontimeCoefficientData, bigHeight));
                    mValidScoreValueLv.setAdapter(new ScoreReportBigAdapter(this, validScoreValueData, bigHeight));
                }
            }
        }
        else
        {
            dismissLoadingDialog();
            show(receiver.getResultDesc());
        }
    }
}
