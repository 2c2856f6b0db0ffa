/*
 * Lets the user pick a reminder offset and returns it to the caller. The incoming value, read from
 * the int extra fdid, only pre-checks the matching checkbox. The actual choice comes from tapping
 * one of the tv_ rows, and that click returns the mapped value under remind with RESULT_OK and
 * closes the screen. The ids pair 1h with 60 and 1d with 1440, so the values count minutes, and -1
 * means no reminder.
 */
package com.branoro.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.CommonApplication;
import com.branoro.schedule.R;
import com.branoro.schedule.R2;

public class RemindActivity extends MdBaseActivity implements View.OnClickListener {


    CommonApplication application;
    @BindView(R2.id.checkBox)
    CheckBox checkBox;
    @BindView(R2.id.checkBox0)
    CheckBox checkBox0;
    @BindView(R2.id.checkBox5)
    CheckBox checkBox5;
    @BindView(R2.id.checkBox15)
    CheckBox checkBox15;
    @BindView(R2.id.checkBox30)
    CheckBox checkBox30;
    @BindView(R2.id.checkBox1h)
    CheckBox checkBox1h;
    @BindView(R2.id.checkBox2h)
    CheckBox checkBox2h;
    @BindView(R2.id.checkBox12h)
    CheckBox checkBox12h;
    @BindView(R2.id.checkBox1d)
    CheckBox checkBox1d;
    @BindView(R2.id.checkBox2d)
    CheckBox checkBox2d;
    /**
     * Defaults to 0 when the extra is missing, so a call without it shows the 0 row checked.
     */
    int remind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind);
        ButterKnife.bind(this);
        remind = getIntent().getIntExtra("fdid", 0);
        // Every row shares this activity as its listener, and onClick tells them apart by view id.
        findViewById(R.id.tv_no).setOnClickListener(this);
        findViewById(R.id.tv_0).setOnClickListener(this);
        findViewById(R.id.tv_5).setOnClickListener(this);
        findViewById(R.id.tv_15).setOnClickListener(this);
        findViewById(R.id.tv_30).setOnClickListener(this);
        findViewById(R.id.tv_1h).setOnClickListener(this);
        findViewById(R.id.tv_2h).setOnClickListener(this);
        findViewById(R.id.tv_12h).setOnClickListener(this);
        findViewById(R.id.tv_1d).setOnClickListener(this);
        findViewById(R.id.tv_2d).setOnClickListener(this);
        afterViews();
    }

    void afterViews() {
        application = (CommonApplication) getApplication();
        getCustomActionBar().setTitle("添加提醒");
        // Only the ten listed values check a box. Any other number, such as 10, leaves all of them
        // unchecked.
        switch (remind) {
            case -1:
                checkBox.setChecked(true);
                break;
            case 0:
                checkBox0.setChecked(true);
                break;
            case 5:
                checkBox5.setChecked(true);
                break;
            case 15:
                checkBox15.setChecked(true);
                break;
            case 30:
                checkBox30.setChecked(true);
                break;
            case 60:
                checkBox1h.setChecked(true);
                break;
            case 120:
                checkBox2h.setChecked(true);
                break;
            case 720:
                checkBox12h.setChecked(true);
                break;
            case 1440:
                checkBox1d.setChecked(true);
                break;
            case 2880:
                checkBox2d.setChecked(true);
                break;
            default:break;
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        // This local shadows the field, so the preset value never carries into the result. A click
        // from a view not listed below returns 0.
        int remind = 0;
        if (view.getId() == R.id.tv_no){
            remind = -1;
        }else if (view.getId() == R.id.tv_0){
            remind = 0;
        }else if (view.getId() == R.id.tv_5){
            remind = 5;
        }else if (view.getId() == R.id.tv_15){
            remind = 15;
        }else if (view.getId() == R.id.tv_30){
            remind = 30;
        }else if (view.getId() == R.id.tv_1h){
            remind = 60;
        }else if (view.getId() == R.id.tv_2h){
            remind = 120;
        }else if (view.getId() == R.id.tv_12h){
            remind = 720;
        }else if (view.getId() == R.id.tv_1d){
            remind = 1440;
        }else if (view.getId() == R.id.tv_2d){
            remind = 2880;
        }
        // For example, tapping tv_2h sends remind 120 and tv_no sends -1.
        intent.putExtra("remind",remind);
        setResult(RESULT_OK,intent);
        finish();
    }
}
