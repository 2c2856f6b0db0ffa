/*
 * Lists selected posts and staff in a bottom popup, grouped under header rows, and reports
 * deletions and a full clear through an optional listener. initDatas rebuilds the data as a post
 * header with its posts, then a staff header with its staff, and binds the result to
 * AdjustPostUserAdapter with dividers. Each delete removes one row by position, tells the
 * listener, and drops a header whose group has become empty. The listener comes from
 * setAdjustPostUserListener rather than from the context, so callbacks are skipped while it is
 * null.
 */
package com.jallatro.order.module.order.view.window;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.divider.HorizontalDividerItemDecoration;
import com.framework.template.model.value.AttrValueC;
import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.order.R;
import com.jallatro.order.module.order.adapter.AdjustPostUserAdapter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 描述：条目处理处的岗位和员工
 */
public class AdjustPostAndUserWindow extends BasePopupWindowV2 implements View.OnClickListener {
    /**
     * Starts as the caller's list; once initDatas has grouped non-empty input, it points at a new
     * list that contains the header rows.
     */
    private List<AttrValueC> mSelectedData;
    private RecyclerView mSelectedRv;
    private AdjustPostUserAdapter mSelectedAdapter;
    private AdjustPostUserListener mAdjustPostUserListener;

    /**
     * When false, the title is switched to the selected-staff heading instead of the layout's
     * default text.
     */
    private boolean mIsNeedPost;
    /**
     * Header rows are AttrValueC objects with only value set, so their type matches neither "1"
     * nor "3" and they are never counted as items.
     */
    private AttrValueC mUserTitle;
    private AttrValueC mPostTitle;

    public AdjustPostAndUserWindow(Context context, List<AttrValueC> data,boolean isNeedPost) {
        super(context);
        mSelectedData = data;
        mIsNeedPost = isNeedPost;

        init();
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.order_adjust_posts_users_ppw;
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        outSideTouchable(true);
        gravity(Gravity.BOTTOM);
        backgroundAlignEnable(true);
        backgroundAlignGravity(Gravity.BOTTOM);
        setMaxHeight((int) (getScreenHeight() * 0.7));
    }

    @Override
    protected void initViews() {
        mSelectedRv = (RecyclerView) findViewById(R.id.rv);
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        if(!mIsNeedPost){
            titleTv.setText(R.string.order_selected_user_title);
        }
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.title_tv).setOnClickListener(this);
        findViewById(R.id.clear_tv).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        if(mSelectedData != null && !mSelectedData.isEmpty()){
            List<AttrValueC> tmp = new ArrayList<>();
            List<AttrValueC> userDatas = new ArrayList<>();
            List<AttrValueC> postDatas = new ArrayList<>();

            // 类型 "1" 为员工，"3" 为岗位
            for (AttrValueC item : mSelectedData){
                if("1".equals(item.type)){
                    if(mUserTitle == null){
                        // Created only on the first staff item, so the staff group gets exactly
                        // one header.
                        mUserTitle = new AttrValueC();
                        mUserTitle.value = findString(R.string.order_selected_user_title);
                        userDatas.add(mUserTitle);
                    }

                    userDatas.add(item);
                }else if("3".equals(item.type)){
                    if(mPostTitle == null){
                        mPostTitle = new AttrValueC();
                        mPostTitle.value = findString(R.string.order_selected_post_title);
                        postDatas.add(mPostTitle);
                    }

                    postDatas.add(item);
                }
            }

            // Posts come first, then staff, and entries of any other type are dropped. For
            // example, [staff A, post B] becomes [post header, post B, staff header, staff A].
            tmp.addAll(postDatas);
            tmp.addAll(userDatas);

            mSelectedData = tmp;
        }

        mSelectedRv.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter also serves as the divider's visibility and margin provider, so it decides
        // which rows get a divider and how it is inset.
        mSelectedAdapter = new AdjustPostUserAdapter(getContext(), mSelectedData);
        mSelectedAdapter.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .sizeResId(R.dimen.x1)
                .visibilityProvider(mSelectedAdapter)
                .marginProvider(mSelectedAdapter)
                .build());
        mSelectedAdapter.bindToRecyclerView(mSelectedRv);
        mSelectedAdapter.setOnItemChildClickListener(mListener);

        // At start this removes nothing after grouping, because each header created above already
        // has at least one item.
        adjustPostUserData();
    }

    BaseQuickAdapter.OnItemChildClickListener mListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @SuppressLint("CheckResult")
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            if (R.id.delete_iv == view.getId()) {
                //删除数据
                AttrValueC data = mSelectedData.remove(position);

                if(mAdjustPostUserListener != null){
                    mAdjustPostUserListener.deleteItem(data);
                }

                // For example, deleting post B from [post header, post B, staff header, staff A]
                // leaves postNum at 0, so the post header goes too, giving [staff header, staff
                // A].
                adjustPostUserData();
                mSelectedAdapter.notifyDataSetChanged();

                // The window's update() is delayed 200 ms and delivered on the main thread, so it
                // runs after the data change rather than in the same pass.
                Observable.timer(200, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        update();
                    }
                });
            }


        }
    };

    /**
     * 调整岗位和员工的分区显示
     */
    private void adjustPostUserData(){
        if(mSelectedData != null && !mSelectedData.isEmpty()){
            int postNum = 0;
            int userNum = 0;
            for(AttrValueC item : mSelectedData){
                if("3".equals(item.type)){
                    postNum += 1;
                }else if("1".equals(item.type)){
                    userNum += 1;
                }
            }

            //若全部删掉则把标头也删掉
            if(postNum == 0 && mPostTitle != null){
                // Removal is by object rather than by index, because earlier deletions shift
                // positions.
                mSelectedData.remove(mPostTitle);
            }

            if(userNum == 0 && mUserTitle != null){
                mSelectedData.remove(mUserTitle);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.clear_tv == v.getId()) {
            if(mSelectedData != null) {
                // Empties the grouped list, headers included, before the listener hears of it. The
                // popup is dismissed even when the list is null.
                mSelectedData.clear();

                if(mAdjustPostUserListener != null){
                    mAdjustPostUserListener.clear();
                }

            }

            dismiss();
        }
    }


    public void setAdjustPostUserListener(AdjustPostUserListener listener){
        mAdjustPostUserListener = listener;
    }

    /**
     * clear() reports a full wipe; deleteItem() reports each single row the user removed.
     */
    public interface AdjustPostUserListener{
        void clear();
        void deleteItem(AttrValueC item);
    }


}
