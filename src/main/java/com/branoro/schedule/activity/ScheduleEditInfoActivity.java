package com.branoro.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.branoro.schedule.R;
import com.branoro.schedule.fragment.ScheduleInfoFragment;
import com.branoro.schedule.rest.result.CalendarInfoResult;
import com.branoro.schedule.util.FragmentUtil;
import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;

/**
 * Detail screen for one schedule entry ("fdid"). The More menu lets only the entry's creator edit
 * it (ScheduleAddActivity with the entry) or delete it.
 */
public class ScheduleEditInfoActivity extends BaseEditInfoActivity {
    private ScheduleInfoFragment scheduleInfoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_edit_info);
        getExtras();
        getCustomActionBar().setTitle(getString(R.string.schedule_info));
        scheduleInfoFragment = new ScheduleInfoFragment();
        FragmentUtil.replaceFragment(getSupportFragmentManager(), scheduleInfoFragment, R.id.container_schedule_info);
    }

    public CalendarInfoResult.DataBean.CalendarsBean.UnitsBean getFdID() {
        return item;
    }

    private boolean mine() {
        return application.getMcUser().getUid().equals(item.getUserid());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.more, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_more) {
            final BubbleLayout bubbleLayout = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.view_more_menu, null);
            final PopupWindow popupWindow = BubblePopupHelper.create(this, bubbleLayout);
            bubbleLayout.findViewById(R.id.edit_meeting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    if (mine()) {
                        startActivity(new Intent(ScheduleEditInfoActivity.this, ScheduleAddActivity.class).putExtra("fdid", item));
                    } else {
                        Toast.makeText(ScheduleEditInfoActivity.this, R.string.schedule_not_creator, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            bubbleLayout.findViewById(R.id.cancle_meeting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    if (mine()) {
                        scheduleInfoFragment.clickDelete();
                    } else {
                        Toast.makeText(ScheduleEditInfoActivity.this, R.string.schedule_not_creator, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            popupWindow.showAsDropDown(getWindow().getDecorView().findViewById(R.id.action_more));
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /** Back from editing, the entry is read again. */
    @Override
    protected void onRestart() {
        super.onRestart();
        scheduleInfoFragment.getData(item.getUcalendarid());
    }
}
