/*
 * Lists the leave types handed over by the caller and returns the tapped one. startForResult puts
 * the list into the intent as a Serializable extra, and initDatas copies it into the adapter's
 * backing list. A tap sends that item back under the "leaveType" key with RESULT_OK and closes the
 * screen. Rows show a check mark for items flagged isSelected and hide the divider on the first
 * row.
 */
package com.jallatro.order.module.apply.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.order.R;
import com.jallatro.order.module.apply.model.LeaveTypeInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LeaveTypeActivity extends BaseActivity {

    /**
     * Matched in LeaveApplyActivity.onActivityResult to tell this result apart from the attachment
     * view's results.
     */
    public static final int REQUEST_CODE = 100;

    private Button mBackBtn;
    private LeaveTypeAdapter mAdapter;
    /**
     * Backs the adapter and is filled once from the intent extra in initDatas.
     */
    private List<LeaveTypeInfo> mDatas = new ArrayList<>();

    public static void startForResult(Activity context, List<LeaveTypeInfo> leaveTypes) {
        Intent starter = new Intent(context, LeaveTypeActivity.class);
        // The cast requires the list object to be Serializable. LeaveApplyActivity passes the list
        // from its leave type reply.
        starter.putExtra("leaveTypes", (Serializable) leaveTypes);
        context.startActivityForResult(starter, REQUEST_CODE);
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.activity_leave_type;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mBackBtn = (Button) findViewById(R.id.LButton);
        TextView titleTv = (TextView) findViewById(R.id.title);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        titleTv.setText("请假类型");
        mAdapter = new LeaveTypeAdapter(mDatas);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initEvents() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                // The item goes back as a Serializable with its fields as received, including the
                // isSelected flag.
                intent.putExtra("leaveType", (Serializable) adapter.getItem(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void initDatas() {
        // Reads the list under the same key that startForResult wrote and hands it to the adapter.
        List<LeaveTypeInfo> leaveTypes = (List<LeaveTypeInfo>) getIntent().getSerializableExtra("leaveTypes");
        mDatas.addAll(leaveTypes);
        mAdapter.setNewData(mDatas);
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

    }

    class LeaveTypeAdapter extends BaseQuickAdapter<LeaveTypeInfo, BaseViewHolder> {

        public LeaveTypeAdapter(@Nullable List<LeaveTypeInfo> data) {
            super(R.layout.leave_type_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, LeaveTypeInfo item) {
            View divideView = helper.getView(R.id.divide_view);
            ImageView ivCheck = (ImageView) helper.getView(R.id.iv_check);
            helper.setText(R.id.type_tv, item.vacationTypeName);
            // The check mark follows isSelected, which LeaveApplyActivity sets only for the type
            // chosen earlier.
            if (item.isSelected) {
                ivCheck.setVisibility(View.VISIBLE);
            } else {
                ivCheck.setVisibility(View.GONE);
            }
            // Layout position 0 hides the divider, so no line sits above the first row.
            if (helper.getLayoutPosition() == 0) {
                divideView.setVisibility(View.GONE);
            } else {
                divideView.setVisibility(View.VISIBLE);
            }
        }
    }
}
