/*
 * Shows a bottom popup with one titled grid of options per filter group and passes the chosen
 * option ids back on confirm. Each TaskFilterInfo gets its own ItemAdapter. The outer
 * FilterAdapter binds each row's grid to that adapter and tags the grid with the group position so
 * that onItemClick can find the group. Clicks flip isChecked directly on the shared IdValueInfo
 * objects. Confirm builds one comma-joined id string per group, in group order, for the listener
 * and then closes the popup.
 */
package com.jallatro.task.module.task.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.task.R;
import com.jallatro.task.module.task.model.IdValueInfo;
import com.jallatro.task.module.task.model.TaskFilterInfo;

import java.util.ArrayList;
import java.util.List;

public class TaskFilterWindowV1 extends BasePopupWindowV2 implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private ListView mRv;
    private ArrayList<TaskFilterInfo> mDatas;
    /**
     * Parallel to mDatas: entry i is the adapter for group i. It stays null when there are no
     * groups, which the click handlers check.
     */
    private ArrayList<ItemAdapter> mAdapters;
    private OnConfirmListener mListener;
    /**
     * Multi mode lets several options per group be checked; single mode keeps exactly one checked.
     */
    private boolean mIsMulti;

    public TaskFilterWindowV1(Context context, ArrayList<TaskFilterInfo> tableTypes,OnConfirmListener listener)
    {
        // Defaults to multi-select.
        this(context,tableTypes,true,listener);
    }

    public TaskFilterWindowV1(Context context, ArrayList<TaskFilterInfo> tableTypes, boolean isMulti, OnConfirmListener listener)
    {
        super(context);
        this.mListener=listener;
        this.mDatas=tableTypes;
        this.mIsMulti=isMulti;
        init();
    }

    @Override
    protected void initSettings()
    {
        super.initSettings();
        gravity(Gravity.BOTTOM);
        backgroundAlignEnable(true);
        backgroundAlignGravity(Gravity.TOP);
    }

    @Override
    protected int bindAnimationOrRes()
    {
        return 0;
    }

    @Override
    protected int bindLayoutId()
    {
        return R.layout.view_task_filter_window_v1;
    }

    @Override
    protected void initViews()
    {
        mRv=(ListView)findViewById(R.id.filter_layout);
        findViewById(R.id.reset).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
    }

    @Override
    protected void initEvents()
    {
        // The adapters must exist before the list adapter is set, because FilterAdapter.convert
        // reads mAdapters by row position.
        if(mDatas!=null && mDatas.size()>0)
        {
            mAdapters=new ArrayList<>();
            for(TaskFilterInfo info:mDatas)
            {
                mAdapters.add(new ItemAdapter(getContext(),info.filters));
            }
            FilterAdapter filterAdapter=new FilterAdapter(getContext(),mDatas);
            mRv.setAdapter(filterAdapter);
        }
    }

    @Override
    protected void initDatas()
    {
    }

    @Override
    public void onClick(View v)
    {
        int viewId=v.getId();
        if(viewId==R.id.reset)
        {
            if(mAdapters!=null && mAdapters.size()>0)
            {
                for(int i=0;i<mAdapters.size();i++)
                {
                    // The group whose title is "执行结果" resets to the options with ids "1" and "6";
                    // every other group resets to its first option only.
                    if("执行结果".equals(mDatas.get(i).titleName))
                    {
                        mAdapters.get(i).resetTaskFilter();
                    }
                    else
                    {
                        mAdapters.get(i).reset();
                    }
                }
            }
        }
        else if(viewId==R.id.confirm)
        {
            if(mAdapters!=null && mAdapters.size()>0)
            {
                ArrayList<String> ids=new ArrayList<>();
                for(ItemAdapter adapter:mAdapters)
                {
                    // One string per group, empty when nothing in that group is checked.
                    ids.add(adapter.getSelected());
                }
                if(mListener!=null)
                {
                    mListener.onConfirm(ids);
                }
            }
            // Closes the popup even when there were no groups to report.
            dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The tag set in FilterAdapter.convert gives the group index of the clicked grid.
        int pos=(Integer)parent.getTag();
        TaskFilterInfo info=mDatas.get(pos);
        // Clicking the first option resets the group so that only that option is checked.
        if(position==0){
            mAdapters.get(pos).reset();
        }
        else
        {
            if(mIsMulti)
            {
                // The first option is unchecked before toggling, so it never stays checked
                // alongside another; toggling can leave the group with nothing checked.
                info.filters.get(0).isChecked=false;
                IdValueInfo vi=info.filters.get(position);
                vi.isChecked=!vi.isChecked;
                mAdapters.get(pos).notifyDataSetChanged();
            }
            else
            {
                // Clears the whole group, then checks only the clicked option.
                for(IdValueInfo iv:info.filters)
                {
                    iv.isChecked=false;
                }
                info.filters.get(position).isChecked=true;
                mAdapters.get(pos).notifyDataSetChanged();
            }
        }
    }




    class FilterAdapter extends CommonAdapter<TaskFilterInfo>
    {
        public FilterAdapter(Context context, @Nullable List<TaskFilterInfo> data)
        {
            super(context, data, R.layout.view_task_filter_item);
        }

        @Override
        protected void convert(ViewHolder helper, TaskFilterInfo item, int position)
        {
            helper.setText(R.id.title,item.titleName);
            GridView gv=helper.getView(R.id.gridview);
            gv.setAdapter(mAdapters.get(position));
            gv.setOnItemClickListener(TaskFilterWindowV1.this);
            gv.setTag(position);
            // The divider is hidden under the last group.
            helper.getView(R.id.line).setVisibility(position==mDatas.size()-1?View.GONE:View.VISIBLE);

        }
    }






    class ItemAdapter extends CommonAdapter<IdValueInfo>
    {
        public ItemAdapter(Context context, List<IdValueInfo> mDatas)
        {
            super(context, mDatas, R.layout.view_task_type_item);
        }

        @Override
        public void convert(ViewHolder helper, IdValueInfo item, int position)
        {
            TextView name=helper.getView(R.id.name);
            name.setText(item.name);
            name.setTextColor(item.isChecked?findColor(R.color.theme):findColor(R.color.gray1));
            name.setBackgroundDrawable(item.isChecked?findDrawable(R.drawable.b1_stroke_c4_oval):findDrawable(R.drawable.bg3_fill_c4_oval));
        }

        public String getSelected()
        {
            StringBuilder stb=new StringBuilder();
            for(IdValueInfo info:getDatas())
            {
                if(info.isChecked)
                {
                    stb.append(info.id).append(",");
                }
            }
            // The trailing comma is dropped, e.g. checked ids 2 and 5 give "2,5"; with nothing
            // checked the result is "".
            return stb.length()>0?stb.substring(0,stb.length()-1):"";
        }

        public void reset()
        {
            for(int i=0;i<getDatas().size();i++)
            {
                // Checks only index 0.
                getDatas().get(i).isChecked=i==0;
            }
            notifyDataSetChanged();
        }

        public void resetTaskFilter()
        {
            for(int i=0;i<getDatas().size();i++)
            {
                IdValueInfo info=getDatas().get(i);
                info.isChecked=(info.id.equals("1") || info.id.equals("6"))?true:false;
            }
            notifyDataSetChanged();
        }
    }

    public void reset()
    {
        // Goes through the reset button's click path so that the per-group reset rules in onClick
        // apply.
        findViewById(R.id.reset).performClick();
    }

    public interface OnConfirmListener
    {
        public void onConfirm(ArrayList<String> ids);
    }
}
