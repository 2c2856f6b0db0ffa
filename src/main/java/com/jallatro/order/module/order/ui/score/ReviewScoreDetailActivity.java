/*
 * Edits one person's score items and sends them back to the screen that opened it. initDatas reads
 * the person from "extra_data1", the jump type from "extra_data2" and the partner flag from
 * "extra_data3", then copies the score items into mScoreItems and binds ReviewScoreDetailAdapter.
 * onClick handles the minus, plus, count and score views, taking the ScoreItem from the tapped
 * view's tag. Every change goes through editScoreChange, which recomputes the total and refreshes
 * the list. Submit returns the person in a one-element list under "extra_data2" when the jump type
 * is 0, and otherwise alone under "extra_data1".
 */
package com.jallatro.order.module.order.ui.score;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.KeyboardUtils;
import com.framework.lib.util.NumberOperUtils;
import com.framework.template.model.score.ReviewUserScoreItem;
import com.framework.template.model.score.ScoreItem;
import com.framework.view.scroll.NoScrollListView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.order.R;
import com.jallatro.order.module.order.adapter.ReviewScoreDetailAdapter;
import com.jallatro.order.module.order.view.window.EditNumberWindow;
import com.jallatro.order.module.order.view.window.EditScoreWindow;

import java.util.ArrayList;
import java.util.List;

public class ReviewScoreDetailActivity extends BaseActivity implements View.OnClickListener {

    private NoScrollListView mListView;
    private  TextView mNameTv;
    private TextView mTotalScoreTv;
    private TextView mSubmitTv;

    private ReviewScoreDetailAdapter mReviewScoreDetailAdapter;
    /**
     * A new list holding the same ScoreItem objects as the person's scoreItems, so edits to counts
     * and scores change those objects directly.
     */
    private List<ScoreItem> mScoreItems;
    private EditNumberWindow mEditNumberWindow;
    private EditScoreWindow mEditScoreWindow;
    private ReviewUserScoreItem mReviewUserScoreItem;

    /**
     * Bundle.getInt returns 0 when "extra_data2" is absent, which selects the list-shaped result
     * on submit. ReviewScoreActivity sends 2.
     */
    private int JUMP_TYPE = 0;

    @Override
    protected int bindLayoutId() {
        return R.layout.order_review_score_detail_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.title)).setText(R.string.order_review_score);
        mListView = (NoScrollListView) findViewById(R.id.score_lv);
        mListView.setDivider(null);
        mNameTv = (TextView) findViewById(R.id.name_tv);
        mTotalScoreTv = (TextView) findViewById(R.id.total_score_tv);
        mSubmitTv = (TextView) findViewById(R.id.submit_btn);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        mSubmitTv.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mScoreItems = new ArrayList<>();
            mReviewUserScoreItem = bundle.getParcelable("extra_data1");
            JUMP_TYPE = bundle.getInt("extra_data2");
            boolean isPartner = bundle.getBoolean("extra_data3");

            if (mReviewUserScoreItem != null) {
                if (mReviewUserScoreItem.dealClass == 1) {
                    mNameTv.setText(mReviewUserScoreItem.userName + " (主处理人) 分值");
                } else {
                    mNameTv.setText(mReviewUserScoreItem.userName + " (协同人) 分值");
                }
                // The name header is shown only when the caller reported partner items.
                if (isPartner) {
                    mNameTv.setVisibility(View.VISIBLE);
                } else {
                    mNameTv.setVisibility(View.GONE);
                }

                // Null or empty score items return before the adapter is created, so no rows exist
                // and editScoreChange is not reached.
                if (mReviewUserScoreItem.scoreItems != null && mReviewUserScoreItem.scoreItems.size() > 0) {
                    mScoreItems.addAll(mReviewUserScoreItem.scoreItems);
                } else {
                    return;
                }
            }
            mReviewScoreDetailAdapter = new ReviewScoreDetailAdapter(ReviewScoreDetailActivity.this, mScoreItems);
            mListView.setAdapter(mReviewScoreDetailAdapter);
            editScoreChange();
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

    }

    @Override
    public void onClick(View v) {
        if (R.id.LButton == v.getId()) {
            finish();
        } else if (R.id.minus_iv == v.getId()){
            KeyboardUtils.hideSoftInput(ReviewScoreDetailActivity.this);
            ScoreItem scoreItem = (ScoreItem) v.getTag();
            // A count is lowered only when it is above 0 and not above revUseCount. A count below
            // 1 drops straight to 0. Examples: 0.5 becomes 0, and 2.5 becomes 1.5 through
            // NumberOperUtils.sub.
            if (scoreItem.useCount > 0 && scoreItem.useCount <= scoreItem.revUseCount) {
                if (scoreItem.useCount < 1) { //如果数量小于1，直接减为0
                    scoreItem.useCount = 0;
                } else {
                    scoreItem.useCount = NumberOperUtils.sub(scoreItem.useCount, 1.0F);
                }
                editScoreChange();
            }
        }else if(R.id.plus_iv == v.getId()) {
            KeyboardUtils.hideSoftInput(ReviewScoreDetailActivity.this);
            ScoreItem scoreItem = (ScoreItem) v.getTag();
            // revUseCount is the upper bound. Example: with revUseCount 3, a count of 2 becomes 3,
            // but a count of 3 shows the limit tip and stays at 3.
            if (scoreItem.useCount + 1 > scoreItem.revUseCount) {
                show(R.string.order_cannot_exceed_max_tip);
            } else {
                scoreItem.useCount = scoreItem.useCount + 1;
                // Items tapped from the list are normally already present. contains relies on
                // ScoreItem equality, so only items that are not yet in the list get added.
                if (!mScoreItems.contains(scoreItem)) {
                    mScoreItems.add(scoreItem);
                }
                editScoreChange();
            }
        }
        else if (R.id.num_et == v.getId()) {
            // Each edit window is created once and reused. payScoreSetting binds it to the tapped
            // item each time, and its finish callback reruns editScoreChange so the total follows
            // the edit.
            if (mEditNumberWindow == null){
                mEditNumberWindow = new EditNumberWindow(ReviewScoreDetailActivity.this, new EditNumberWindow.FinishedEditListener() {
                    @Override
                    public void callbackFinishEdit() {
                        editScoreChange();
                    }
                });
            }
            mEditNumberWindow.payScoreSetting((ScoreItem)v.getTag());
            mEditNumberWindow.showWindow();
        } else if (R.id.pop_score_tv == v.getId()) {
            if (mEditScoreWindow == null) {
                mEditScoreWindow = new EditScoreWindow(ReviewScoreDetailActivity.this, new EditScoreWindow.FinishedEditListener() {
                    @Override
                    public void callbackFinishEdit() {
                        editScoreChange();
                    }
                });
            }
            mEditScoreWindow.payScoreSetting((ScoreItem)v.getTag());
            mEditScoreWindow.showWindow();
        } else if (R.id.submit_btn == v.getId()) {
            // In the single-item branch only scoreItems is replaced; ReviewScoreActivity
            // recomputes its own total from those items.
            if (mReviewUserScoreItem != null) {
                mReviewUserScoreItem.totalScore = calcTotalScore();
            }
            Intent intent = new Intent();
            if (JUMP_TYPE == 0) {
                List<ReviewUserScoreItem> reviewScoreItems = new ArrayList<>();
                if (mReviewUserScoreItem != null) {
                    mReviewUserScoreItem.scoreItems = mScoreItems;
                    mReviewUserScoreItem.totalItem = mScoreItems.size();
                    mReviewUserScoreItem.totalScore = calcTotalScore();
                    reviewScoreItems.add(mReviewUserScoreItem);
                }
                intent.putParcelableArrayListExtra("extra_data2", (ArrayList<? extends Parcelable>) reviewScoreItems);
            } else {
                mReviewUserScoreItem.scoreItems = mScoreItems;
                intent.putExtra("extra_data1", mReviewUserScoreItem);
            }

            setResult(RESULT_OK, intent);
            finish();
        }
    }
    /**
     * Dereferences the adapter whenever mScoreItems is non-null. initDatas calls it only after
     * binding the adapter.
     */
    public void editScoreChange() {
        if (mScoreItems != null) {
            updateTotalScore(calcTotalScore());
            mReviewScoreDetailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * An item with scoreType "1" (叠加项) adds score × useCount, and any other scoreType adds score
     * once. Example: (score 2, useCount 3, type "1") and (score 5, type "0") give 11.0.
     */
    private double calcTotalScore() {
        double totalScore = 0.0;
        for (ScoreItem scoreItem : mScoreItems) {
            if ("1".equals(scoreItem.scoreType)) { //叠加项
                totalScore += NumberOperUtils.mul(scoreItem.score, scoreItem.useCount);
            } else {
                totalScore += scoreItem.score;
            }
        }
        return totalScore;
    }


    private void updateTotalScore(double score) {
        // The format's trailing space plus " 分" gives two spaces, for example "11.0  分".
        mTotalScoreTv.setText(String.format("%.1f ", score) + " 分");
    }

}
