/*
 * Hosts a calendar either for the current user or for another user named by intent extras, and
 * keeps the action bar title in step with the dates the calendar posts. afterViews reads uid and
 * userName and places a NewCalendarFragment for that uid in its container. EventBus date events
 * rewrite the title. When no uid was passed, the add menu offers new items and meetings. The list
 * menu leads to shared users and to the user's own schedule list.
 */
package com.branoro.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.schedule.MdEvent;
import com.branoro.schedule.R;
import com.branoro.schedule.R2;
import com.branoro.schedule.fragment.NewCalendarFragment;
import com.branoro.schedule.util.FragmentUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScheduleActivity extends BaseActivity {

    @BindView(R2.id.checkBox)
    CheckBox checkBox;
    @BindView(R2.id.container_calendar)
    View container_calendar;
    @BindView(R2.id.container_list)
    View container_list;
    @BindView(R2.id.item_title)
    TextView item_title;
    /**
     * Empty or null for one's own calendar. It is set when viewing another user's calendar, which
     * also hides the add menu.
     */
    String uid;
    /**
     * Put in front of the month title when present.
     */
    String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        ButterKnife.bind(this);
        afterViews();
    }


    void afterViews() {
        uid = getIntent().getStringExtra("uid");
        userName = getIntent().getStringExtra("userName");
        FragmentUtil.replaceFragment(getSupportFragmentManager(), NewCalendarFragment.newInstance(uid), R.id.container_calender);
    }

    /**
     * EventBus calls this on the main thread, so the action bar can be changed directly. The
     * yyyy-MM-dd text is parsed and shown as year and month with 年 and 月, with no leading zero on
     * the month, so month 03 shows as 3月. When userName is set, the title becomes the name, a
     * space, then that text. A parse failure is caught and leaves the title as it was.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MdEvent.DateEvent event) {
        String title = "";
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年M月");
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
            Date date = simpleDateFormat2.parse(event.getDate());
            title = simpleDateFormat.format(date);
            if (!TextUtils.isEmpty(userName)) {
                title = TextUtils.concat(userName, " ", title).toString();
            }
            getCustomActionBar().setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the date string as given, with no parsing or name prefix.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MdEvent.DateEvent2 event) {
        getCustomActionBar().setTitle(event.getDate());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adding is offered only for one's own calendar.
        if (TextUtils.isEmpty(uid)) {
            getMenuInflater().inflate(R.menu.add, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            BubbleLayout bubbleLayout = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.view_add_menu, null);
            // Created before the listeners so each one can dismiss it before starting the next
            // screen.
            final PopupWindow popupWindow = BubblePopupHelper.create(this, bubbleLayout);
            bubbleLayout.findViewById(R.id.add_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    startActivity(new Intent(context, ScheduleAddActivity.class));
                }
            });
            bubbleLayout.findViewById(R.id.add_meeting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    startActivity(new Intent(context, MeetingAddActivity.class));
                }
            });
            popupWindow.showAsDropDown(getWindow().getDecorView().findViewById(R.id.action_add));
            return true;
        } else if (item.getItemId() == R.id.action_list) {
            BubbleLayout bubbleLayout = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.view_list_menu, null);
            final PopupWindow popupWindow = BubblePopupHelper.create(this, bubbleLayout);
            bubbleLayout.findViewById(R.id.look_other).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    Intent intent = new Intent(ScheduleActivity.this, ShareUserListActivity.class);
                    // ShareUserListActivity gets type 1 here and type 0 from share_me; the two
                    // entries differ only in that value.
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
            });
            bubbleLayout.findViewById(R.id.share_me).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    Intent intent = new Intent(ScheduleActivity.this, ShareUserListActivity.class);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                }
            });
            bubbleLayout.findViewById(R.id.create_me).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    Intent intent = new Intent(ScheduleActivity.this, ScheduleListActivity.class);
                    startActivity(intent);
                }
            });
            // Places the popup below the action_list icon. x is half the display width plus 30,
            // and y is the icon's top in the window plus its height. For a display 1080 wide and
            // an icon 112 high at y 60, that gives 570 and 172.
            int[] local = new int[2];
            View view = getWindow().getDecorView().findViewById(R.id.action_list);
            view.getLocationInWindow(local);
            WindowManager wm = this.getWindowManager();
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, wm.getDefaultDisplay().getWidth() / 2 + 30, view.getHeight() + local[1]);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds no cleanup beyond what the base class does.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
