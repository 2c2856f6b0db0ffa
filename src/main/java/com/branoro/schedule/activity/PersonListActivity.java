/*
 * Lists a schedule's participants from the user ids passed in the intent under jids. onCreate
 * reads the ids before afterViews because initData walks them. Each id is looked up through the
 * application, ids with no matching user are dropped, and the rest become PersonResult rows handed
 * to the adapter.
 */
package com.branoro.schedule.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.model.UserInfo;
import com.branoro.schedule.R;
import com.branoro.schedule.R2;
import com.branoro.schedule.adapter.PersonAdapter;
import com.branoro.schedule.rest.result.PersonResult;

import java.util.ArrayList;

public class PersonListActivity extends MdBaseActivity {

    PersonAdapter adapter;
    CommonApplication application;
    @BindView(R2.id.listView)
    ListView listView;
    /**
     * This is null when the intent has no jids extra, and that case switches the screen to the
     * empty view.
     */
    ArrayList<String> jids;
    ArrayList<String> iconList;
    ArrayList<String> nameList;
    @BindView(R2.id.empty_tv)
    View empty_tv;

    void afterViews() {
        application = (CommonApplication) getApplication();
        adapter = new PersonAdapter(context);
        getCustomActionBar().setTitle("参与人");
        listView.setAdapter(adapter);
        initData();
    }

    void initData() {
        showLoading();
        final ArrayList<PersonResult> personResultList = new ArrayList<>();
        if (jids != null) {
            for (String uid : jids) {
                UserInfo userInfo = application.getUserByUid(uid);
                if (userInfo != null) {
                    PersonResult personResult = new PersonResult();
                    // The icon field is filled with the uid itself, not with an image address.
                    personResult.setIcon(userInfo.getUid());
                    personResult.setName(userInfo.getCn());
                    personResult.setPositionName(userInfo.getPositionName());
                    personResultList.add(personResult);
                }
            }
            // An empty list still reaches the adapter and the list stays visible. For ids a and b
            // where only a resolves, one row shows.
            showUi(personResultList);
        } else {
            hideLoading();
            empty_tv.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    void showUi(ArrayList<PersonResult> personResultList) {
        //设置查询结果
        hideLoading();
        adapter.setData(personResultList);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_list);
        ButterKnife.bind(this);
        jids = getIntent().getStringArrayListExtra("jids");
        afterViews();
    }
}
