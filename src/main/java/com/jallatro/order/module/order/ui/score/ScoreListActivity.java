/*
 * Shows the score list passed in through the intent extras, split into a host section and a joint
 * section. initDatas reads an InitDataQ parcelable and an int status, and shows the empty layout
 * when there are no items. Otherwise it splits the review-user entries by dealClass: 1 goes to
 * host, any other value goes to joint. Each person becomes a block of flat ScoreListInfo rows: a
 * type 0 header, one type 1 row per score item, and a type 2 row with that person's total.
 * ScoreListAdapter renders those rows in a NoScrollListView. The back button only finishes the
 * activity, and no network result is handled.
 */
package com.jallatro.order.module.order.ui.score;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.template.model.init.InitDataQ;
import com.framework.template.model.score.ReviewUserScoreItem;
import com.framework.template.model.score.ScoreItem;
import com.framework.view.scroll.NoScrollListView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.order.R;
import com.jallatro.order.module.order.adapter.ScoreListAdapter;
import com.jallatro.order.module.order.model.ScoreListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：得分清单界面
 */
public class ScoreListActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Each list view gets its adapter in initDatas only when its section has at least one person;
     * otherwise it keeps no adapter.
     */
    private NoScrollListView mHostListView,mJointListView;
    private TextView mTotalScoreTv, mJointReviewScoreTv,mHosttReviewScoreTv;
    private LinearLayout mEmptyLl, mTotalLl;
    
    /**
     * Flat row lists, one per section, holding header, item and total rows in display order.
     */
    private List<ScoreListInfo> scoreHostListInfos,scoreJointListInfos;
    /**
     * mReviewScoreItems holds every reviewed person in received order, and the host and joint
     * lists split it by dealClass.
     */
    private List<ReviewUserScoreItem> mReviewScoreItems,mHostReviewScoreItems,mJointReviewScoreItems;
    private ScoreListAdapter mHostScoreListAdapter,mJointScoreListAdapter;
    private double mTotalScore;//总分
    /**
     * Set to 1 only when exactly one reviewed person is present; otherwise it stays 0, which the
     * host loop treats as the multi-person case.
     */
    private int mDealPersonNum;
    
    @Override
    protected int bindLayoutId()
    {
        return R.layout.order_score_list_activity;
    }
    
    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        ((TextView)findViewById(R.id.title)).setText(R.string.order_score_list);
        mHostListView = (NoScrollListView)findViewById(R.id.host_lv);
        mJointListView = (NoScrollListView)findViewById(R.id.joint_lv);

        mHostListView.setDivider(null);
        mJointListView.setDivider(null);
        
        mTotalScoreTv = (TextView)findViewById(R.id.total_score_tv);
        mJointReviewScoreTv = (TextView)findViewById(R.id.joint_review_score_tv);
        mHosttReviewScoreTv = (TextView)findViewById(R.id.host_review_score_tv);
        mEmptyLl = (LinearLayout)findViewById(R.id.list_empty);
        mTotalLl = (LinearLayout)findViewById(R.id.total_ll);

    }
    
    @Override
    protected void initEvents()
    {
        findViewById(R.id.LButton).setOnClickListener(this);
    }
    
    @Override
    protected void initDatas()
    {
        // Without extras nothing is built and every view keeps its layout default.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            scoreHostListInfos = new ArrayList<ScoreListInfo>();
            scoreJointListInfos = new ArrayList<ScoreListInfo>();
            mReviewScoreItems = new ArrayList<>();
            mHostReviewScoreItems = new ArrayList<>();
            mJointReviewScoreItems = new ArrayList<>();
            InitDataQ initDataQ = bundle.getParcelable("extra_data1");
            // status only picks each item row's status: 1 stays 1, and any other value, including
            // the 0 Bundle.getInt returns for a missing key, becomes 2.
            int status = bundle.getInt("extra_data2");
            // When initDataQ is null every list stays empty, so the host list gets no adapter and
            // the joint title is hidden further down.
            if(initDataQ != null)
            {
                // With zero items the empty layout replaces both section titles and the total bar,
                // and the method returns before any rows are built.
                if(initDataQ.totalItem==0){
                    mEmptyLl.setVisibility(View.VISIBLE);
                    mJointReviewScoreTv.setVisibility(View.GONE);
                    mHosttReviewScoreTv.setVisibility(View.GONE);
                    mTotalLl.setVisibility(View.GONE);
                    return;
                }
                if(initDataQ.reviewUserScoreItems!=null && initDataQ.reviewUserScoreItems.size()>0){
                    // With a single reviewed person the host section title is hidden, and the
                    // header row is built without a name.
                    if(initDataQ.reviewUserScoreItems.size()==1){
                        mDealPersonNum = 1;
                        mHosttReviewScoreTv.setVisibility(View.GONE);
                    }
                    mReviewScoreItems.addAll(initDataQ.reviewUserScoreItems);
                    // The displayed total comes straight from initDataQ.totalScore; it is not
                    // summed from the per-person totals.
                    mTotalScoreTv.setText(initDataQ.totalScore+" 分");
                }else{
                    mEmptyLl.setVisibility(View.VISIBLE);
                    mJointReviewScoreTv.setVisibility(View.GONE);
                    mHosttReviewScoreTv.setVisibility(View.GONE);
                    mTotalLl.setVisibility(View.GONE);
                    return;
                }
            }

            // Order within each section follows the received order; for example, dealClass values
            // 1, 2, 1 put the first and third persons in host and the second in joint.
            for(int i=0;i<mReviewScoreItems.size();i++){
                if(mReviewScoreItems.get(i).dealClass==1){
                    mHostReviewScoreItems.add(mReviewScoreItems.get(i));
                }else {
                    mJointReviewScoreItems.add(mReviewScoreItems.get(i));
                }
            }
            //主责人
            if(mHostReviewScoreItems.size()>0){
                for(int i=0;i<mHostReviewScoreItems.size();i++) {
                    ReviewUserScoreItem reviewScoreItem = mHostReviewScoreItems.get(i);
                    ScoreListInfo zhuzerenInfo = new ScoreListInfo();
                    // Example: one host person with two score items yields four rows: header,
                    // item, item, total.
                    if(mDealPersonNum==1){
                        zhuzerenInfo.type = 0;
                        zhuzerenInfo.dealPersonNum = 1;
                    }else {
                        zhuzerenInfo.dealPersonNum = 2;
                        zhuzerenInfo.type = 0;
                        zhuzerenInfo.userName = reviewScoreItem.userName;
                        zhuzerenInfo.dealClass = reviewScoreItem.dealClass;
                    }
                    scoreHostListInfos.add(zhuzerenInfo);

                    if(reviewScoreItem.scoreItems!=null && reviewScoreItem.scoreItems.size()>0){
                        for(int j=0;j<reviewScoreItem.scoreItems.size();j++){
                            ScoreItem scoreItem = reviewScoreItem.scoreItems.get(j);
                            ScoreListInfo scoreInfo = new ScoreListInfo();
                            // Every item row in both sections gets the same status value, since it
                            // comes from the single extra read above.
                            if(status == 1){
                                scoreInfo.status = 1;
                            }else {
                                scoreInfo.status = 2;
                            }
                            scoreInfo.type = 1;
                            scoreInfo.catalogName = scoreItem.remark;
                            scoreInfo.scoreNameDetail = scoreItem.catalogName+"-"+scoreItem.scoreName;//添加分类名
                            // Example: score 3 with unit "x" gives the label "3分/x", while
                            // applyScore keeps the raw score.
                            scoreInfo.unit = scoreItem.score+"分/"+scoreItem.unit;
                            scoreInfo.applyNumber = scoreItem.useCount;
                            scoreInfo.applyScore = scoreItem.score;
                            scoreInfo.reviewNumber = scoreItem.revUseCount;
                            scoreInfo.reviewScore = scoreItem.revScore;
                            scoreInfo.scoreType = scoreItem.scoreType;
                            scoreHostListInfos.add(scoreInfo);
                        }
                    }

                    // Each person's block closes with a type 2 row carrying that person's own
                    // totalScore.
                    ScoreListInfo zongfenInfo = new ScoreListInfo();
                    zongfenInfo.type = 2;
                    zongfenInfo.allScore = reviewScoreItem.totalScore;
                    scoreHostListInfos.add(zongfenInfo);
                }
                // A single adapter is created only after every host person's rows are in the list.
                mHostScoreListAdapter = new ScoreListAdapter(this,scoreHostListInfos);
                mHostListView.setAdapter(mHostScoreListAdapter);
            }
            //联责人
            if(mJointReviewScoreItems.size()>0){
                for(int i=0;i<mJointReviewScoreItems.size();i++) {
                    ReviewUserScoreItem reviewScoreItem = mJointReviewScoreItems.get(i);
                    // Joint headers always use dealPersonNum 2 and carry the person's name,
                    // whatever mDealPersonNum is.
                    ScoreListInfo zhuzerenInfo = new ScoreListInfo();
                        zhuzerenInfo.type = 0;
                        zhuzerenInfo.dealPersonNum = 2;
                    zhuzerenInfo.userName = reviewScoreItem.userName;
                    zhuzerenInfo.dealClass = reviewScoreItem.dealClass;
                    scoreJointListInfos.add(zhuzerenInfo);

                    if(reviewScoreItem.scoreItems!=null && reviewScoreItem.scoreItems.size()>0){
                        for(int j=0;j<reviewScoreItem.scoreItems.size();j++){
                            ScoreItem scoreItem = reviewScoreItem.scoreItems.get(j);
                            ScoreListInfo scoreInfo = new ScoreListInfo();
                            if(status == 1){
                                scoreInfo.status = 1;
                            }else {
                                scoreInfo.status = 2;
                            }
                            scoreInfo.type = 1;
                            scoreInfo.catalogName = scoreItem.remark;
                            scoreInfo.scoreNameDetail = scoreItem.catalogName+"-"+scoreItem.scoreName;//添加分类名
                            // Joint rows format the unit like host rows: score 5 with unit "x" gives
                            // "5分/x".
                            scoreInfo.unit = scoreItem.score+"分/"+scoreItem.unit;
                            scoreInfo.applyNumber = scoreItem.useCount;
                            scoreInfo.applyScore = scoreItem.score;
                            scoreInfo.reviewNumber = scoreItem.revUseCount;
                            scoreInfo.reviewScore = scoreItem.revScore;
                            scoreInfo.scoreType = scoreItem.scoreType;
                            scoreJointListInfos.add(scoreInfo);
                        }
                    }

                    ScoreListInfo zongfenInfo = new ScoreListInfo();
                    zongfenInfo.type = 2;
                    zongfenInfo.allScore = reviewScoreItem.totalScore;
                    scoreJointListInfos.add(zongfenInfo);
                }
                mJointScoreListAdapter = new ScoreListAdapter(this,scoreJointListInfos);
                mJointListView.setAdapter(mJointScoreListAdapter);
            }else{
                // With no joint persons only the joint title is hidden; the host section stays as
                // built.
                mJointReviewScoreTv.setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    public void onClick(View v)
    {
        // The back button is the only view registered with this listener.
        if(R.id.LButton == v.getId())
        {
            finish();
        }
    }
    
    /**
     * This screen issues no request; all of its data comes from the intent.
     */
    @Override
    public void onProcessSuccessResult(IRequest send, IResponse receiver)
    {

    }
}
