/*
 * Runs a search screen over the user's own plans or tasks. initViews reads the launching intent's
 * extras to set the title, settle a numeric source code and a category, and pick a hint and a list
 * fragment by source, then puts that fragment into the container. Tapping the search button hides
 * the keyboard and hands the typed text to the fragment chosen earlier. The source and fragment
 * fields link setup to search, so search relies on initViews having run first.
 */
package com.jallatro.task.module.task.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.jallatro.base.base.BaseFragmentActivity;
import com.jallatro.task.R;
import com.jallatro.task.module.task.fragment.PlanListFragment;
import com.jallatro.task.module.task.fragment.QueryTaskFragment;
import com.jallatro.task.module.task.fragment.RelateFragment;
import com.jallatro.task.module.task.model.TaskInfo;
import com.jallatro.task.module.task.model.TaskConstUtil.TaskSource;

/**
 * @description 搜索我的任务页面和搜索我的计划页面-具体搜索
 *
 */
@Route(path = "/task/task/activity/search_mine",
        name = "搜索我的计划/我的任务")
public class SearchMineActivity extends BaseFragmentActivity implements View.OnClickListener{
    private ImageView mSearchBtn;
    private EditText mSearchEt;
    /**
     * Code that decides both which fragment initViews creates and which cast and call search
     * makes.
     */
    private int source;
    /**
     * Taken from extra_data2 and passed along with plan and task searches, but not with relate
     * searches.
     */
    private int category;
    /**
     * The fragment shown in R.id.contain; search casts it back to the type that source selected.
     */
    Fragment fragment;
    /**
     * Menu url, left as "" unless a menu name was supplied, so the equals checks below never meet
     * null.
     */
    private String mType = "";

    @Override
    protected int bindLayoutId() {
        // The layout must supply the title, search_et, search_btn, LButton and contain ids that
        // are looked up below.
        return R.layout.task_search_mine;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        String extraName = (String) getIntent().getExtras().get("extra_menu_name");
        if (!TextUtils.isEmpty(extraName)) {
            ((TextView) findViewById(R.id.title)).setText(extraName);
            // Read only when a menu name is present, so a url without a title is ignored.
            mType = getIntent().getExtras().getString("extra_menu_url", "");
        } else {
            ((TextView) findViewById(R.id.title)).setText(R.string.search);
        }
        //同一个页面下，更多搜索需要source和category进行判断
        if(mType.equals("/task/task/activity/search_mine_plan")){
            // A matching menu url fixes source whatever extra_data1 holds: PLAN_SEARCH picks the plan list
            // and TASK_SEARCH the task list.
            source = TaskSource.PLAN_SEARCH;
        }else if(mType.equals("/task/task/activity/search_mine")) {
            source = TaskSource.TASK_SEARCH;
        }else{
            // getInt gives 0 when extra_data1 is missing, and 0 then acts as an unlisted source.
            source = bundle.getInt("extra_data1");
        }
        // Read for every source, defaulting to 0 when absent.
        category = bundle.getInt("extra_data2");

        //source不同加载不同的fragment
        mSearchEt = (EditText)findViewById(R.id.search_et);
        mSearchBtn = (ImageView) findViewById(R.id.search_btn);
        // PLAN_SEARCH_MINE and PLAN_SEARCH share the plan list. Every unlisted source, TASK_SEARCH_MINE included, falls through to
        // QueryTaskFragment.
        if(TaskSource.PLAN_SEARCH == source || TaskSource.PLAN_SEARCH_MINE == source){
            mSearchEt.setHint(R.string.task_search_my_plan);
            fragment = PlanListFragment.newInstance(source);
        }else{
            if(TaskSource.TASK_SEARCH == source){
                mSearchEt.setHint(R.string.task_search_my_task);
                fragment = QueryTaskFragment.newInstance(source);
            }else if(TaskSource.RELATE_PLAN == source){
                mSearchEt.setHint(R.string.task_search_my_plan);
                TaskInfo taskInfo = (TaskInfo) bundle.get("extra_data2");
                fragment = RelateFragment.newInstance(taskInfo);
            }else{
                mSearchEt.setHint(R.string.task_search_my_task);
                fragment = QueryTaskFragment.newInstance(source);
            }
        }

        // replace removes whatever fragment already sits in R.id.contain before adding the new
        // one; commit schedules the change rather than running it at once.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.contain, fragment);
        transaction.commit();

    }

    @Override
    protected void initEvents() {
        // LButton acts as the back control and only finishes the activity.
        findViewById(R.id.LButton).setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.LButton) {
            finish();
        } else if (id == R.id.search_btn) {
            search();
        }
    }

    private void search(){
        InputMethodManager imm = (InputMethodManager)mSearchEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
        imm.hideSoftInputFromWindow(SearchMineActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        // The text is passed on as typed, even when it is empty; no trimming or check is done
        // here.
        String searchKeyWord = mSearchEt.getText().toString();
        // The casts use the same source codes as initViews, so both checks must stay in step or a
        // ClassCastException is thrown. Sources other than PLAN_SEARCH_MINE, PLAN_SEARCH, RELATE_PLAN, TASK_SEARCH_MINE and TASK_SEARCH get a
        // QueryTaskFragment, but searching then does nothing.
        if(TaskSource.PLAN_SEARCH == source || TaskSource.PLAN_SEARCH_MINE == source){
            ((PlanListFragment)fragment).searchPlan(searchKeyWord,category);
        }else if(TaskSource.TASK_SEARCH == source || TaskSource.TASK_SEARCH_MINE == source){
            ((QueryTaskFragment)fragment).searchTask(searchKeyWord,category);
        }else if(TaskSource.RELATE_PLAN == source){
            ((RelateFragment)fragment).searchPlan(searchKeyWord);
        }
    }


    /**
     * Left empty, so any request result sent here is ignored and the fragments do the loading.
     */
    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

    }

}
