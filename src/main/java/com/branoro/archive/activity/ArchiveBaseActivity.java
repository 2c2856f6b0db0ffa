/*
 * Base activity for the archive screens, which always shows an action bar using the custom
 * action-bar layout and the title-background color for the status bar.
 */
package com.branoro.archive.activity;

import android.os.Bundle;

import com.branoro.commonui.activity.BaseActivity;
import com.solrorix.dc.R;

public class ArchiveBaseActivity extends BaseActivity {
    @Override
    public int getCustomActionBarLayout() {
        return R.layout.view_custom_actionbar;
    }

    @Override
    public int getStatusBarColor() {
        return com.branoro.wrap.R.color.mc_title_background;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean hasActionbar() {
        // Always true, so every subclass, FileActivity included, gets the custom action bar that
        // getCustomActionBar() returns.
        return true;
    }
}
