package com.branoro.luckymoney.activity;

import android.os.Bundle;

import com.branoro.commonui.activity.BaseActivity;
import com.branoro.luckymoney.R;

/** Explains directional packets (from the lucky money home). */
public class IntroduceActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lm_introduce);
        getCustomActionBar().setTitle(R.string.lm_directional_introduction);
    }
}
