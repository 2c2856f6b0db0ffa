/*
 * Shows the reviewers' scores for an order in two lists, with a grand total. Items whose dealClass
 * is 1 (主处理人) go in one list and all others (协同人) in the other. initDatas reads an InitDataQ from
 * "extra_data1", splits its reviewUserScoreItems into the host and joint lists, and builds one
 * adapter for each list that is not empty. Tapping a row that has score items opens
 * ReviewScoreDetailActivity, and the item it sends back updates the entries with the same userId.
 * Confirm returns RESULT_OK with TYPE_REVIEW_SCORE and all host items followed by all joint items
 * under "extra_data2".
 */
package com.jallatro.order.module.order.ui.score;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.NumberOperUtils;
import com.framework.template.model.init.InitDataQ;
import com.framework.template.model.score.ReviewUserScoreItem;
import com.framework.template.model.score.ScoreItem;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.order.R;

import java.util.ArrayList;
import java.util.List;

public class ReviewScoreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult; onActivityResult applies a returned item only
     * when the result carries this code.
     */
    private static final int REFRESH_SCORE = 0x6666;

    /**
     * 点击评分跳转打开评分界面
     */
    public static final int TYPE_REVIEW_SCORE = 2;

    private List<ReviewUserScoreItem> mReviewScoreItems;
    /**
     * Filled only when confirm is pressed, with host entries first and joint entries after, and
     * then sent back as the result list.
     */
    private List<ReviewUserScoreItem> mSubmitReviewScoreItems;
    private List<ReviewUserScoreItem> mHostReviewScoreItems;
    private List<ReviewUserScoreItem> mJointReviewScoreItems;

    private TextView mHostNameTv;
    private TextView mJointNameTv;
    private ListView mHostListView;
    private ListView mJointListView;

    private ReviewScoreAdapter mReviewAdapter;
    private ReviewScoreAdapter mHostReviewAdapter;

    private TextView mConfirmTv;

    private LinearLayout mEmptyLl;
    private TextView mAllScoreTv;
    /**
     * Becomes true as soon as any item has a dealClass other than 1. It is passed to the detail
     * screen as "extra_data3", where it decides whether the person's name line is shown.
     */
    private boolean mIspartner = false;

    @Override
    protected int bindLayoutId() {
        return R.layout.order_review_score_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.title)).setText(R.string.order_review_score);
        mHostListView = (ListView) findViewById(R.id.host_lv);
        mJointListView = (ListView) findViewById(R.id.jonit_lv);
        mHostNameTv = (TextView) findViewById(R.id.host_review_person_name_tv);
        mJointNameTv = (TextView) findViewById(R.id.joint_person_name_tv);
        mConfirmTv = (TextView) findViewById(R.id.confirm_tv);
        mEmptyLl = (LinearLayout) findViewById(R.id.list_empty);
        mAllScoreTv = (TextView) findViewById(R.id.allscore_tv);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        mConfirmTv.setOnClickListener(this);

        mHostListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index the same list the host adapter shows. Rows with null scoreItems
                // have their arrow hidden and do nothing when tapped.
                if (mHostReviewScoreItems.get(position).scoreItems != null) {
                    jumpReviewScoreDetailAct(mHostReviewScoreItems.get(position));
                }

            }
        });

        mJointListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mJointReviewScoreItems.get(position).scoreItems != null) {
                    jumpReviewScoreDetailAct(mJointReviewScoreItems.get(position));
                }
            }
        });
    }

    /**
     * The detail screen receives the person under "extra_data1" and TYPE_REVIEW_SCORE under
     * "extra_data2". That type makes it return the single edited item under "extra_data1" instead
     * of a list.
     */
    private void jumpReviewScoreDetailAct(ReviewUserScoreItem reviewScoreItem) {
        Intent intent = new Intent(this, ReviewScoreDetailActivity.class);
        intent.putExtra("extra_data1", reviewScoreItem);
        intent.putExtra("extra_data2", TYPE_REVIEW_SCORE);
        intent.putExtra("extra_data3", mIspartner);
        startActivityForResult(intent, REFRESH_SCORE);
    }

    @Override
    protected void initDatas() {
        Bundle bundle = getIntent().getExtras();

        // With no extras the four lists stay null and no adapter is set, so only the empty view is
        // shown.
        if (bundle == null) {
            mEmptyLl.setVisibility(View.VISIBLE);
        } else {
            mReviewScoreItems = new ArrayList<>();
            mSubmitReviewScoreItems = new ArrayList<>();
            mHostReviewScoreItems = new ArrayList<>();
            mJointReviewScoreItems = new ArrayList<>();

            InitDataQ reviewScoreDatas = bundle.getParcelable("extra_data1");
            // If the parcel is missing, mReviewScoreItems stays empty. Both sections are then
            // hidden and the total reads "0.0 分", while the empty view stays hidden.
            if (reviewScoreDatas != null) {
                // A null or empty list hides both headers, the confirm button and the bottom bar,
                // and returns before any total is written.
                if (reviewScoreDatas.reviewUserScoreItems == null || reviewScoreDatas.reviewUserScoreItems.size() <= 0) {
                    mEmptyLl.setVisibility(View.VISIBLE);
                    mHostNameTv.setVisibility(View.GONE);
                    mJointNameTv.setVisibility(View.GONE);
                    mConfirmTv.setVisibility(View.GONE);
                    findViewById(R.id.bottom_ll).setVisibility(View.GONE);
                    return;
                } else {
                    mReviewScoreItems.addAll(reviewScoreDatas.reviewUserScoreItems);
                }
            }

            // Example: dealClass values [1, 2, 1] put the first and third items in the host list
            // and the second in the joint list, and set mIspartner to true.
            for(int i = 0; i < mReviewScoreItems.size(); i++) {
                if (mReviewScoreItems.get(i).dealClass == 1) {
                    mHostReviewScoreItems.add(mReviewScoreItems.get(i));
                } else {
                    mIspartner = true;
                    mJointReviewScoreItems.add(mReviewScoreItems.get(i));
                }
            }

            // An adapter is created only for a non-empty list, so the other adapter field stays
            // null. onActivityResult calls notifyDataSetChanged only on a matching entry, which
            // cannot exist in an empty list.
            if (mHostReviewScoreItems.size() > 0) {
                mHostReviewAdapter = new ReviewScoreAdapter(ReviewScoreActivity.this, mHostReviewScoreItems);
                mHostListView.setAdapter(mHostReviewAdapter);
            } else {
                mHostNameTv.setVisibility(View.GONE);
                mHostListView.setVisibility(View.GONE);
            }

            if (mJointReviewScoreItems.size() > 0) {
                mReviewAdapter = new ReviewScoreAdapter(ReviewScoreActivity.this, mJointReviewScoreItems);
                mJointListView.setAdapter(mReviewAdapter);
            } else {
                mJointNameTv.setVisibility(View.GONE);
                mJointListView.setVisibility(View.GONE);
            }

            // Example: host totals 12.0 and joint total 3.5 give "15.5 分".
            mAllScoreTv.setText(String.format("%.1f", calcAllScore()) + " 分");
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

    }

    @Override
    public void onClick(View v) {
        if (R.id.LButton == v.getId()) {
            finish();
        } else if (R.id.confirm_tv == v.getId()) {
            // Does nothing when isDoubleRequest() returns true.
            if (isDoubleRequest()) {
                return;
            }

            Intent resultIntent = new Intent();
            resultIntent.putExtra("extra_data1", TYPE_REVIEW_SCORE);

            if (mHostReviewScoreItems != null && mHostReviewScoreItems.size() > 0) {
                mSubmitReviewScoreItems.addAll(mHostReviewScoreItems);
            }

            if (mJointReviewScoreItems != null && mJointReviewScoreItems.size() > 0) {
                mSubmitReviewScoreItems.addAll(mJointReviewScoreItems);
            }
            // The cast holds because initDatas creates this field as an ArrayList.
            resultIntent.putParcelableArrayListExtra("extra_data2", (ArrayList<? extends Parcelable>) mSubmitReviewScoreItems);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and other request codes are ignored. The returned item's own dealClass
        // decides which list is searched.
        if (RESULT_OK == resultCode) {
            if (REFRESH_SCORE == requestCode) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    ReviewUserScoreItem reviewScoreItem = bundle.getParcelable("extra_data1");

                    // A returned item with null or empty scoreItems changes no entry, but the
                    // total below is still rewritten.
                    if (reviewScoreItem != null && reviewScoreItem.scoreItems != null && reviewScoreItem.scoreItems.size() > 0) {
                        if (reviewScoreItem.dealClass == 1) {
                            for (ReviewUserScoreItem userScoreItem : mHostReviewScoreItems) {
                                if (userScoreItem.userId.equals(reviewScoreItem.userId)) {
                                    // The total is recomputed from the returned scoreItems by
                                    // caclTotalScore rather than copied from the returned
                                    // totalScore. The loop does not stop at the first match, so
                                    // every entry with this userId is updated.
                                    userScoreItem.totalScore = caclTotalScore(reviewScoreItem.scoreItems);
                                    userScoreItem.totalItem = reviewScoreItem.scoreItems.size();
                                    userScoreItem.scoreItems = reviewScoreItem.scoreItems;
                                    mHostReviewAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            for (ReviewUserScoreItem userScoreItem : mJointReviewScoreItems) {
                                if (userScoreItem.userId.equals(reviewScoreItem.userId)) {
                                    userScoreItem.totalScore = caclTotalScore(reviewScoreItem.scoreItems);
                                    userScoreItem.totalItem = reviewScoreItem.scoreItems.size();
                                    userScoreItem.scoreItems = reviewScoreItem.scoreItems;
                                    mReviewAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                    mAllScoreTv.setText(String.format("%.1f", calcAllScore()) + " 分");
                }
            }
        }
    }

    /**
     * Adds totalScore across both lists, for example 12.0 + 3.5 = 15.5. It needs both lists to be
     * non-null, which initDatas ensures whenever it reaches the call.
     */
    private double calcAllScore(){
        double allScore = 0.0;

        for (ReviewUserScoreItem userScoreItem : mHostReviewScoreItems) {
            allScore += userScoreItem.totalScore;
        }
        for (ReviewUserScoreItem userScoreItem : mJointReviewScoreItems) {
            allScore += userScoreItem.totalScore;
        }
        return allScore;
    }

    /**
     * An item with dataType 0 adds score × useCount through NumberOperUtils.mul, and any other
     * dataType adds score once. Example: (score 2, useCount 3, dataType 0) and (score 5, dataType
     * 1) give 6 + 5 = 11. An empty list gives 0.0.
     */
    private double caclTotalScore(List<ScoreItem> scoreItems) {
        double totalScore = 0.0;

        for (ScoreItem scoreItem : scoreItems) {
            if (scoreItem.dataType == 0) {
                totalScore += NumberOperUtils.mul(scoreItem.score, scoreItem.useCount);
            } else {
                totalScore += scoreItem.score;
            }
        }
        return totalScore;
    }

    /**
     * Row adapter shared by both lists; each row shows the name, the total, the role label and a
     * drill-in arrow.
     */
    class ReviewScoreAdapter extends CommonAdapter<ReviewUserScoreItem> {

        public ReviewScoreAdapter(Context context, List<ReviewUserScoreItem> mDatas){
            super(context, mDatas, R.layout.order_review_score_item);
        }

        @Override
        public void convert(ViewHolder helper, ReviewUserScoreItem item, int position) {
            helper.setText(R.id.review_person_name_tv, item.userName);
            // Uses the plain double text, for example "11.0 分", while the grand total is formatted
            // to one decimal.
            helper.setText(R.id.review_score_tv, item.totalScore + " " + "分");
            ImageView arrowIv = helper.getView(R.id.arrow_iv);
            if (item.dealClass == 1) {
                helper.setText(R.id.review_person_level_tv, "(主处理人)");
            } else {
                helper.setText(R.id.review_person_level_tv, "(协同人)");
            }

            // The arrow appears exactly when a tap opens the detail screen, that is, when
            // scoreItems is non-null, even if it is empty.
            if (item.scoreItems == null) {
                arrowIv.setVisibility(View.GONE);
            } else {
                arrowIv.setVisibility(View.VISIBLE);
            }
        }
    }
}
