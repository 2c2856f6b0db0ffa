package com.branoro.schedule.activity;

import android.os.Bundle;

import com.branoro.schedule.R;
import com.branoro.schedule.fragment.ListFragment;
import com.branoro.schedule.util.FragmentUtil;

/** The entries I made, as a list (ListFragment). */
public class ScheduleListActivity extends MdBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_list);
        getCustomActionBar().setTitle(R.string.schedule_create_me);
        ListFragment fragment = new ListFragment();
        Bundle args = new Bundle();
        args.putString("uid", application.getMcUser().getUid());
        fragment.setArguments(args);
        FragmentUtil.replaceFragment(getSupportFragmentManager(), fragment, R.id.container_list);
    }
}
