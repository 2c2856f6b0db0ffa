/*
 * Shows one meeting's details in a MeetingInfoFragment and offers a bubble menu for editing or
 * cancelling it. onCreate binds views, runs getExtras and then afterViews, which puts the fragment
 * in place. onResume then asks that fragment for data using the inherited item's calendar id. Edit
 * and cancel compare the logged-in user's uid with the item's userid: only the creator may open
 * MeetingEditActivity or trigger the fragment's delete, and anyone else gets a toast.
 */
package com.branoro.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.branoro.schedule.R;
import com.branoro.schedule.R2;
import com.branoro.schedule.fragment.MeetingInfoFragment;
import com.branoro.schedule.rest.result.CalendarInfoResult;
import com.branoro.schedule.util.FragmentUtil;

public class MeetingEditInfoActivity extends BaseEditInfoActivity {

    @BindView(R2.id.container_meeting_info)
    View container_meeting_info;
    @BindView(R2.id.container_meeting_edit)
    View container_meeting_edit;
    /**
     * Created in afterViews during onCreate, so it already exists when onResume and the menu
     * handlers use it.
     */
    private MeetingInfoFragment meetingInfoFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_edit_info);
        ButterKnife.bind(this);
        getExtras();
        afterViews();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.more, menu);
        return super.onCreateOptionsMenu(menu);
    }
    void afterViews() {
        getCustomActionBar().setTitle(getString(R.string.meeting_info));
        meetingInfoFragment = new MeetingInfoFragment();
        FragmentUtil.replaceFragment(getSupportFragmentManager(), meetingInfoFragment, R.id.container_meeting_info);
    }

    /**
     * Returns the inherited item, which is null when none was set, so callers must check the
     * result.
     */
    public CalendarInfoResult.DataBean.CalendarsBean.UnitsBean getFdID() {
        if (item != null){
            return item;
        }
        return null;
    }

    /**
     * Runs on first display and again on return from MeetingEditActivity, so changes made there
     * are fetched again by calendar id. It relies on item being set before the first resume.
     */
    @Override
    protected void onResume() {
        meetingInfoFragment.getData(item.getUcalendarid());
        super.onResume();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_more){
            BubbleLayout bubbleLayout = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.view_more_menu, null);
            bubbleLayout.findViewById(R.id.edit_meeting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The method parameter named item shadows the field, hence the qualified
                    // MeetingEditInfoActivity.this.item. The whole meeting object goes to the
                    // editor under the key fdid.
                    if(application.getMcUser().getUid().equals(MeetingEditInfoActivity.this.item.getUserid())){
                    Intent intent = new Intent(context, MeetingEditActivity.class);
                    intent.putExtra("fdid",MeetingEditInfoActivity.this.item);
                    startActivity(intent);
                    bubbleLayout.setVisibility(View.GONE);
                    }else{
                        Toast.makeText(context, "您不是该日程的创建者,无法修改!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            bubbleLayout.findViewById(R.id.cancle_meeting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same creator check as for editing; the deletion itself is left to the
                    // fragment.
                    if(application.getMcUser().getUid().equals(MeetingEditInfoActivity.this.item.getUserid())){
                    meetingInfoFragment.clickDelete();
                    }else{
                        Toast.makeText(context, "您不是该日程的创建者,无法修改!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The popup is anchored below the action_more icon, which is found through the decor
            // view.
            PopupWindow popupWindow = BubblePopupHelper.create(this, bubbleLayout);
            popupWindow.showAsDropDown(getWindow().getDecorView().findViewById(R.id.action_more));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
