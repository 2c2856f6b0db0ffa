/*
 * Lets the user score each handler attached to an order. The InitDataR passed under "extra_data1"
 * supplies UserScoreItems, which initDatas splits by dealClass into a host list (dealClass 1) and
 * a joint list (every other value), each shown in its own ListView through AssignScoreAdapter.
 * Tapping a row opens SelectScoreActivity for that item, and onActivityResult copies the returned
 * ScoreItems into the matching items and recomputes their totals and the overall total. Confirm
 * merges both lists, hosts first, and returns them to the caller. The click listeners, the result
 * handler and the totals all share the two lists, so initDatas must have filled them first.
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
import com.framework.template.model.init.InitDataR;
import com.framework.template.model.score.ScoreItem;
import com.framework.template.model.score.UserScoreItem;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.order.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理人评分
 */
public class AssignScoreActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for SelectScoreActivity; onActivityResult applies a result only when it carries
     * this code together with RESULT_OK.
     */
    private static final int REFRESH_SCORE = 0x06666;
    private ListView mHostListView;
    private ListView mJointListView;
    private TextView mHostNameTv;  //主处理人姓名
    private TextView mJointNameTv; //协同人姓名
    private TextView mConfirmTv;
    private LinearLayout mEmptyLl;
    private TextView mAllScoreTv;
    private AssignScoreAdapter mReviewAdapter;
    private AssignScoreAdapter mHostReviewAdapter;
    private List<UserScoreItem> mHostUserScoreItems;//主处理人
    private List<UserScoreItem> mJointUserScoreItems;//协同处理人
    private List<UserScoreItem> mSubmitUserScoreItems;//需要提交的评审
    private List<UserScoreItem> mUserScoreItems;//全部的评审

    @Override
    protected int bindLayoutId() {
        return R.layout.order_review_score_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TextView mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(R.string.order_assign_score);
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

        // Host rows open the scoring screen whatever their dealFlag.
        mHostListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //主评审人跳转答题界面
                jumpSelectScoreAct(mHostUserScoreItems.get(position));
            }});

        mJointListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Joint rows with dealFlag -1 or lower, which the code marks as already reviewed,
                // do not open the scoring screen.
                if (mJointUserScoreItems.get(position).dealFlag > -1) {//-1为评审过
                    //协同人答题
                    jumpSelectScoreAct(mJointUserScoreItems.get(position));

                }
            }
        });
    }
    /**
     * 跳转答题界面
     */
    private void jumpSelectScoreAct(UserScoreItem u) {
        Intent intent = new Intent(this, SelectScoreActivity.class);
        // The item goes out under "extra_data2"; onActivityResult expects that user's item back
        // under "extra_data1" and the ScoreItem list under "extra_data2".
        intent.putExtra("extra_data2", u);
        startActivityForResult(intent, REFRESH_SCORE);
    }

    @Override
    protected void initDatas() {
        Bundle bundle = getIntent().getExtras();
        // With no extras only the empty view is shown; the four lists stay null and no total is
        // computed.
        if (bundle == null) {
            mEmptyLl.setVisibility(View.VISIBLE);
        } else {
            mUserScoreItems = new ArrayList<>();
            mSubmitUserScoreItems = new ArrayList<>();
            mHostUserScoreItems = new ArrayList<>();
            mJointUserScoreItems = new ArrayList<>();

            InitDataR initDataR = bundle.getParcelable("extra_data1");
            // Without braces, this check guards only the emptiness test below. A null InitDataR
            // falls through with empty lists, so both sections are hidden and the total reads "0.0
            // 分".
            if (initDataR != null)
                if (initDataR.userScoreItems == null || initDataR.userScoreItems.size() <= 0) {
                    mEmptyLl.setVisibility(View.VISIBLE);
                    mHostNameTv.setVisibility(View.GONE);
                    mJointNameTv.setVisibility(View.GONE);
                    mConfirmTv.setVisibility(View.GONE);
                    findViewById(R.id.bottom_ll).setVisibility(View.GONE);
                    return;
                } else {
                    mUserScoreItems.addAll(initDataR.userScoreItems);
                }
            //分理主从人
            for (int i = 0; i < mUserScoreItems.size(); i++) {
                if (mUserScoreItems.get(i).dealClass == 1) {
                    mHostUserScoreItems.add(mUserScoreItems.get(i));
                } else {
                    mJointUserScoreItems.add(mUserScoreItems.get(i));
                }
            }

            // An adapter is created only for a non-empty list, so mHostReviewAdapter or
            // mReviewAdapter stays null while its section is hidden.
            if (mHostUserScoreItems.size() > 0) {
                mHostReviewAdapter = new AssignScoreAdapter(AssignScoreActivity.this, mHostUserScoreItems);
                mHostListView.setAdapter(mHostReviewAdapter);
            } else {
                mHostNameTv.setVisibility(View.GONE);
                mHostListView.setVisibility(View.GONE);
            }

            if (mJointUserScoreItems.size() > 0) {
                mReviewAdapter = new AssignScoreAdapter(AssignScoreActivity.this, mJointUserScoreItems);
                mJointListView.setAdapter(mReviewAdapter);
            } else {
                mJointNameTv.setVisibility(View.GONE);
                mJointListView.setVisibility(View.GONE);
            }

            // Sum of all stored totalScore values with one decimal; for example, totals 3 and 4.5
            // give "7.5 分".
            mAllScoreTv.setText(String.format("%.1f", calcAllScore()) + " 分");
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.LButton == v.getId()) {
            this.finish();
        } else if (R.id.confirm_tv == v.getId()) {
            if (this.isDoubleRequest()) return;
            Intent in = new Intent();
            // The caller receives 1 under "extra_data1" and, when any items exist, the merged list
            // under "extra_data2", with hosts before joint items.
            in.putExtra("extra_data1", 1);
            if (mHostUserScoreItems != null && mHostUserScoreItems.size() > 0) {
                mSubmitUserScoreItems.addAll(mHostUserScoreItems);
            }
            if (mJointUserScoreItems != null && mJointUserScoreItems.size() > 0) {
                for (UserScoreItem userScoreItem : mJointUserScoreItems) {
                    mSubmitUserScoreItems.add(userScoreItem);
                }
            }
            // The list extra is left out when both lists are empty or were never created, so the
            // caller gets no "extra_data2" in that case.
            if (mSubmitUserScoreItems != null && mSubmitUserScoreItems.size() > 0) {
                in.putParcelableArrayListExtra("extra_data2", (ArrayList<? extends Parcelable>) mSubmitUserScoreItems);
            }
            this.setResult(RESULT_OK, in);
            this.finish();
        }
    }

    /**
     * 跳转答题界面返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode && REFRESH_SCORE == requestCode) {
            // If the item or the ScoreItem list is missing, the rows stay as they are, but the
            // overall total below is still recalculated.
            if (data == null) return;
            UserScoreItem fromActUserScoreItem = data.getParcelableExtra("extra_data1");
            ArrayList<ScoreItem> scoreItems = data.getParcelableArrayListExtra("extra_data2");
            if (scoreItems != null && fromActUserScoreItem != null) {
                // The returned item's dealClass picks the list to search. Each row with the same
                // userId gets the new answers, their count and a fresh total, and then that list's
                // adapter redraws.
                if (fromActUserScoreItem.dealClass == 1) {
                    for (UserScoreItem userScoreItem : mHostUserScoreItems) {
                        if (userScoreItem.userId.equals(fromActUserScoreItem.userId)) {//主处理人提交答题
                            userScoreItem.scoreItems = scoreItems;
                            userScoreItem.totalItem = scoreItems.size();
                            userScoreItem.totalScore = caclTotalScore(scoreItems);
                            mHostReviewAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    for (UserScoreItem userScoreItem : mJointUserScoreItems) {
                        if (userScoreItem.userId.equals(fromActUserScoreItem.userId)) {//协同人提交答题
                            userScoreItem.scoreItems = scoreItems;
                            userScoreItem.totalItem = scoreItems.size();
                            userScoreItem.totalScore = caclTotalScore(scoreItems);
                            mReviewAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            mAllScoreTv.setText(String.format("%.1f", calcAllScore()) + " 分");//重新计算所有处理人总分值
        }
    }

    //计算答题的总分值
    private double caclTotalScore(List<ScoreItem> items) {//计算答题的总分值
        // Adds each answer's contribution. For dataType 0 this is the value NumberOperUtils.mul
        // gives for score and useCount; otherwise it is score alone. For example, two answers of
        // another dataType scoring 2 and 3 give 5.0, and an empty list gives 0.
        double score = 0;
        for (ScoreItem scoreItem : items) {
            if (scoreItem.dataType == 0) {
                score += NumberOperUtils.mul(scoreItem.score, scoreItem.useCount);
            } else {
                score += scoreItem.score;
            }
        }
        return score;
    }

    /**
     * 重新计算所有处理人总分
     */
    private double calcAllScore() {//重新计算处理人总分
        // Sums totalScore over hosts and joint items. Both lists must be non-null, which initDatas
        // ensures whenever the launching Intent had extras.
        double score = 0;
        for (UserScoreItem userScoreItem : mHostUserScoreItems) {//主处理人的分值
            score += userScoreItem.totalScore;
        }

        for (UserScoreItem userScoreItem : mJointUserScoreItems) {//协同人分值
            score += userScoreItem.totalScore;
        }
        return score;
    }


    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
    }


    /**
     * Binds one UserScoreItem per row: the name, a role label from dealClass, and a score or a
     * prompt, with or without the arrow.
     */
    class AssignScoreAdapter extends CommonAdapter<UserScoreItem> {

        private Context context;

        public AssignScoreAdapter(Context context, List<UserScoreItem> mDatas) {
            super(context, mDatas, R.layout.order_review_score_item);
            this.context = context;
        }

        @Override
        public void convert(ViewHolder helper, UserScoreItem item, int position) {
            helper.setText(R.id.review_person_name_tv, item.userName);//处理人
            TextView scoreTv = ((TextView) helper.getView(R.id.review_score_tv));
            ImageView arrowIv = ((ImageView) helper.getView(R.id.arrow_iv));
            //dealFlag  -1为评审过
            if ((item.dealFlag > -1) && (item.dealClass == 2) || (item.dealClass == 1)) {//未评审或主处理人评审
                arrowIv.setVisibility(View.VISIBLE);
                // An editable item shows its total in red once it has answers, and otherwise a
                // gray "选择分值" prompt.
                if (item.scoreItems != null && item.scoreItems.size() > 0) {
                    scoreTv.setTextColor(context.getResources().getColor(R.color.red));
                    scoreTv.setText(item.totalScore + " 分");
                } else {
                    scoreTv.setText("选择分值");
                    scoreTv.setTextColor(context.getResources().getColor(R.color.gray4));
                }
            } else {//已评审
                scoreTv.setText(item.totalScore + " 分");
                scoreTv.setTextColor(context.getResources().getColor(R.color.red));
                arrowIv.setVisibility(View.GONE);
            }

            // Role label: dealClass 1 is 主处理人 and every other value is 协同人, the same split
            // initDatas uses for the two lists.
            if (item.dealClass == 1) {
                helper.setText(R.id.review_person_level_tv, "(主处理人)");
            } else {
                helper.setText(R.id.review_person_level_tv, "(协同人)");
            }
        }
    }
}
