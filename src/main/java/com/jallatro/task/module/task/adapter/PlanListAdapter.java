/*
 * Binds plan summaries to list rows: title, publisher, responsible person, task count and a
 * completion rate built by PlanInfo from the completed count. The source given at construction
 * decides whether the publisher or the responsible line is hidden. exePre selects an optional
 * repeat-cycle tag, statusCd selects the status label and its oval background, and closed or
 * deleted plans have all row text dimmed to gray3. A '#' business-type tag appears only for types
 * "4" and "6".
 */
package com.jallatro.task.module.task.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.task.R;
import com.jallatro.task.module.task.model.PlanInfo;

import java.util.List;
import com.jallatro.task.module.task.model.TaskConstUtil.TaskSource;

public class PlanListAdapter extends CommonAdapter<PlanInfo> {

    /**
     * Which list this adapter serves, compared against TaskConstUtil.TaskSource values; set once
     * in the constructor.
     */
    private int mPlanSource;

    public PlanListAdapter(Context context, List<PlanInfo> mDatas,int source) {
        super(context, mDatas, R.layout.view_plan_list_item);
        this.mPlanSource = source ;
    }

    @Override
    public void convert(ViewHolder helper, PlanInfo item, int position) {

        TextView name = helper.getView(R.id.name);
        TextView exePre = helper.getView(R.id.exePre);
        TextView create = helper.getView(R.id.create);
        TextView charge = helper.getView(R.id.charge);
        TextView count = helper.getView(R.id.count);
        TextView rate = helper.getView(R.id.rate);

        name.setText(item.planTitle);
        create.setText("发布人："+item.createBy);
        // An empty or null person name falls back to the post name, so the label always shows some
        // responsible party field.
        if(!TextUtils.isEmpty(item.chargePersonName)){
            charge.setText("责任人："+item.chargePersonName);
        }else{
            charge.setText("责任人："+item.chargePostName);
        }
        count.setText("任务数："+item.totalTaskCount);
        // Only the completed count is passed; the formatting of the rate text is left to PlanInfo.
        rate.setText(item.getStatisticRate(item.completeTaskCount));

        // Any source other than PLAN_CREATE or PLAN_CHARGE shows both the publisher and the responsible-person
        // line.
        if(mPlanSource == TaskSource.PLAN_CREATE){
            helper.getView(R.id.create).setVisibility(View.GONE);
        }else if(mPlanSource == TaskSource.PLAN_CHARGE){
            helper.getView(R.id.charge).setVisibility(View.GONE);
        }

        //设置计划周期
        switch (item.exePre) {
            //年重复
            case -4:
                exePre.setText("#每年");
                exePre.setVisibility(View.VISIBLE);
                break;
            //半年重复
            case -3:
                exePre.setText("#每半年");
                exePre.setVisibility(View.VISIBLE);
                break;
            //季度重复
            case -2:
                exePre.setText("#每季度");
                exePre.setVisibility(View.VISIBLE);
                break;
            //按月重复
            case -1:
                exePre.setText("#每月");
                exePre.setVisibility(View.VISIBLE);
                break;
            // Any exePre outside -1 to -4 has no repeat tag, so the view is hidden; e.g. 0 or a
            // positive value shows nothing.
            default:
                exePre.setVisibility(View.GONE);
                break;
        }

        TextView status = helper.getView(R.id.status);
        // Reset to VISIBLE before the switch because the default branch sets INVISIBLE, and a
        // reused row would otherwise keep the status hidden.
        status.setVisibility(View.VISIBLE);
        switch (item.statusCd) {
            case "0":
                status.setText(R.string.task_plan_status_deleted);
                // Deleted and closed states clear the background, which is why their text later
                // turns gray3 instead of white.
                status.setBackgroundDrawable(null);
                break;
            case "1":
                status.setText(R.string.task_plan_status_start);
                status.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.b2_fill_c4_oval));
                break;
            case "2":
                status.setText(R.string.task_plan_status_approve);
                status.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.b2_fill_c4_oval));
                break;
            case "3":
                status.setText(R.string.task_plan_status_going);
                status.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.b1_fill_c4_oval));
                break;
            case "4":
                status.setText(R.string.task_plan_status_check);
                status.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.b3_fill_c4_oval));
                break;
            case "5":
                status.setText(R.string.task_plan_status_closed);
                status.setBackgroundDrawable(null);
                break;
            default:
                // An unknown code hides the label with INVISIBLE, keeping its space so the row
                // layout does not shift.
                status.setVisibility(View.INVISIBLE);
                break;
        }

        // Codes 1 to 4 and unknown codes get white status text for the coloured oval plus normal
        // text colours; "5" and "0" dim all six texts to gray3.
        if (!item.statusCd.equals("5") && !item.statusCd.equals("0")) {
            status.setTextColor(getContext().getResources().getColor(R.color.white));
            name.setTextColor(getContext().getResources().getColor(R.color.gray1));
            create.setTextColor(getContext().getResources().getColor(R.color.gray2));
            charge.setTextColor(getContext().getResources().getColor(R.color.gray2));
            count.setTextColor(getContext().getResources().getColor(R.color.gray2));
            rate.setTextColor(getContext().getResources().getColor(R.color.theme));
        } else {
            status.setTextColor(getContext().getResources().getColor(R.color.gray3));
            name.setTextColor(getContext().getResources().getColor(R.color.gray3));
            create.setTextColor(getContext().getResources().getColor(R.color.gray3));
            charge.setTextColor(getContext().getResources().getColor(R.color.gray3));
            count.setTextColor(getContext().getResources().getColor(R.color.gray3));
            rate.setTextColor(getContext().getResources().getColor(R.color.gray3));
        }

        //设置计划业务类型
        if(!TextUtils.isEmpty(item.bussTypeName)
                && ("4".equals(item.bussType)
                ||"6".equals(item.bussType))){
            // The tag needs both a name and type "4" or "6"; bussType "5" with a name still ends
            // up INVISIBLE, keeping its space.
            helper.setText(R.id.buss_type,"#"+item.bussTypeName);
            helper.getView(R.id.buss_type).setVisibility(View.VISIBLE);
        }else {
            helper.getView(R.id.buss_type).setVisibility(View.INVISIBLE);
        }
    }
}
