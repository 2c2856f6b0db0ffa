/*
 * Shows a list of order records in a RecyclerView, one inflated row per record, filling a title,
 * an optional timeout-level badge, a status, a remark, a contact, a location, a date line and an
 * area name. setDatas swaps the backing list and redraws every row. Tapping a row reports its
 * position and record to the registered ClickItemListener. Tapping the phone icon asks for the
 * call permission at runtime and then dials the record's contact number straight away, or shows a
 * toast if the number is empty or the permission is refused.
 */
package com.solrorix.dc.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.bean.ToastBean;
import com.branoro.commonui.AppManager;
import com.branoro.rest.bean.DcOrderResult;
import com.solrorix.dc.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskFragmentAdapter extends RecyclerView.Adapter<TaskFragmentAdapter.ViewHolder> {
    /**
     * The list starts empty so getItemCount works before any data arrives. setDatas may later
     * replace it with null, which getItemCount reports as zero rows.
     */
    private List<DcOrderResult>                 datas = new ArrayList<>();
    private TaskFragmentAdapter.ClickItemListener clickItemListener;

    /**
     * The caller's list is stored by reference, so later changes to it show up only after another
     * notify call.
     */
    public void setDatas(List<DcOrderResult> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.task_item_title_tv)
        TextView  taskItemTitleTv;
        @BindView(R.id.task_out_time_tv)
        TextView  taskOutTimeTv;
        @BindView(R.id.task_wait_tv)
        TextView  taskWaitTv;
        @BindView(R.id.task_content_tv)
        TextView  taskContentTv;
        @BindView(R.id.task_people_tv)
        TextView  taskPeopleTv;
        @BindView(R.id.task_phone_img)
        ImageView taskPhoneImg;
        @BindView(R.id.task_location_tv)
        TextView  taskLocationTv;
        @BindView(R.id.task_dep_tv)
        TextView  taskDepTv;
        @BindView(R.id.task_area_name_tv)
        TextView  taskAreaNameTv;

        public ViewHolder(View convertView) {
            super(convertView);
            // Fills the @BindView fields through the binding class generated for this holder,
            // which finds each id in convertView.
            ButterKnife.bind(this, convertView);
        }
    }

    public void onClickItemListener(ClickItemListener clickItemListener) {
        this.clickItemListener = clickItemListener;
    }

    public interface ClickItemListener {
        /**
         * pos is the adapter position captured when the row was bound.
         */
        void onClickItemListener(int pos, DcOrderResult dcOrderResult);
    }

    @Override
    public TaskFragmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_task_adapter_item, parent, false);
        return new TaskFragmentAdapter.ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(TaskFragmentAdapter.ViewHolder holder, final int position) {
        final DcOrderResult dcOrderResult = datas.get(position);
        holder.taskItemTitleTv.setText(dcOrderResult.getTemplateName());
        // Because rows are recycled, each case sets the badge's visibility explicitly, so a badge
        // from an earlier record never lingers. A supflag of "2" shows the second-level timeout
        // label, and any value other than "1" to "3" hides it. A null supflag throws here, as a
        // switch on a String does.
        switch (dcOrderResult.getSupflag()) {
            case "1":
                holder.taskOutTimeTv.setVisibility(View.VISIBLE);
                holder.taskOutTimeTv.setText("一级超时");
                break;
            case "2":
                holder.taskOutTimeTv.setVisibility(View.VISIBLE);
                holder.taskOutTimeTv.setText("二级超时");
                break;
            case "3":
                holder.taskOutTimeTv.setVisibility(View.VISIBLE);
                holder.taskOutTimeTv.setText("三级超时");
                break;
            default:
                holder.taskOutTimeTv.setVisibility(View.GONE);
                break;
        }
        holder.taskWaitTv.setText(dcOrderResult.getResultCodeName());
        // The remark line is hidden when the remark is null or empty, so rows without a remark do
        // not keep an empty gap.
        holder.taskContentTv.setVisibility(TextUtils.isEmpty(dcOrderResult.getRemark()) ? View.GONE : View.VISIBLE);

        holder.taskContentTv.setText(dcOrderResult.getRemark());
        holder.taskPeopleTv.setText(dcOrderResult.getContactName());
        holder.taskLocationTv.setText(dcOrderResult.getHouseInfo());

        if (dcOrderResult.getCreateTime() != null) {
            SimpleDateFormat df = new SimpleDateFormat("MM-dd");//设置日期格式
            // createTime must be a decimal string of epoch milliseconds, or parseLong throws. The
            // format gives a two-digit month and day in the device's default time zone.
            String time = df.format(new Date(Long.parseLong(dcOrderResult.getCreateTime())));
            holder.taskDepTv.setText("物业报单 " + time);
        } else {
            holder.taskDepTv.setText("物业报单");
        }

        holder.taskAreaNameTv.setText(dcOrderResult.getOrganName());
        // The listener keeps the position and record from bind time. A click before
        // onClickItemListener has been called would dereference a null listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickItemListener.onClickItemListener(position, dcOrderResult);
            }
        });
        holder.taskPhoneImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(dcOrderResult.getContactTel())) {
                    // The current activity from AppManager is passed because the permission
                    // request and the call intent both need an Activity.
                    call(dcOrderResult.getContactTel(), AppManager.getCurrentActivity());
                } else {
                    ToastBean.getInstance().showToast("电话号码为空");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Guards against a null list set through setDatas.
        return datas != null ? datas.size() : 0;
    }

    /**
     * 通过打电话的方法打电话
     *
     * @param phone
     */

    private void call(final String phone, final Activity context) {
        // The Consumer gets true only when every permission in the array has been granted.
        // ACTION_CALL then dials at once without a confirmation screen, which is why CALL_PHONE
        // must be granted first.
        new RxPermissions(context).request(permissions).subscribe(new Consumer<Boolean>() {
            @SuppressLint ("MissingPermission")
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    //打电话
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                    context.startActivity(intent);
                } else {
                    ToastBean.getInstance().showToast(R.string.permission_denied);
                }
            }
        });
    }

    /**
     * Shared by every call made from this adapter, and it currently holds only the CALL_PHONE
     * permission.
     */
    protected static final String[] permissions = {Manifest.permission.CALL_PHONE};
}
