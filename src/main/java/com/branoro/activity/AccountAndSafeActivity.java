/*
 * Builds a settings screen of tappable option rows inside a vertical container; each row opens the
 * lock settings screen with a lock type extra. Rows are added in onCreate, and onResume refreshes
 * their status text by reading each row at its child index. The order of the addOption calls
 * therefore decides which row gets which status. Two specific package names get an extra face lock
 * row, and subclasses can append more rows through addCustomOption after the fixed ones.
 */
package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.R;
import com.branoro.bean.SettingBean;
import com.solrorix.dc.aop.ThemeAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class AccountAndSafeActivity extends McBaseActivity {

    @BindView(R.id.container)
    LinearLayout container;

    private static final int START_LIVEDETECT = 100;


    /**
     * These are the package names that get the face lock row; both initOption and onResume compare
     * against these two.
     */
    private static final String MEI_XIN_PACKAGE = "com.branoro.mission.test";
    private static final String MEI_XIN_RELEASE_PACKAGE = "com.branoro.connect";
    /**
     * Static join point for onCreate, built once in the static initializer and passed to the theme
     * aspect.
     */
    private static JoinPoint.StaticPart joinPointOnCreate = null;


    /** Factory method for Join Point creation. */
    private static void initJoinPoints() {
        Factory factory = new Factory("AccountAndSafeActivity.java", AccountAndSafeActivity.class);
        joinPointOnCreate = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onCreate", "com.branoro.activity.AccountAndSafeActivity", "android.os.Bundle", "savedInstanceState", "", "void"), 28);
    }

    static {
        initJoinPoints();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        JoinPoint point = Factory.makeJP(joinPointOnCreate, this, this, savedInstanceState);
        try {
            super.onCreate(savedInstanceState);
            setContentView(com.solrorix.dc.R.layout.activity_account_safe);
            ButterKnife.bind(this);
            getCustomActionBar().setTitle(getString(com.solrorix.dc.R.string.account_and_safe));
            getCustomActionBar().showBottomLine(true);
            initOption();
        } finally {
            // Runs in finally so the theme is applied even if the body of onCreate throws.
            ThemeAspect.aspectOf().setActivityTheme(point);
        }
    }

    /**
     * In both branches the first row added is the full lock row, and for the two packages the
     * second is the face lock row. onResume reads rows 0 and 1, so new fixed rows must go after
     * these or its indices must change.
     */
    void initOption() {

        if (getPackageName().equals(MEI_XIN_PACKAGE) || getPackageName().equals(MEI_XIN_RELEASE_PACKAGE)) {
            addOption(getString(com.solrorix.dc.R.string.setting_lock_all), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SettingLockActivity.class);
                    intent.putExtra("lockType", SettingLockActivity.TYPE_LOCK_ALL);
                    // CLEAR_TOP reuses a lock screen already in the task by clearing the
                    // activities above it, instead of stacking another one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                }
            });
            addOption(getString(com.solrorix.dc.R.string.setting_lock_face_set), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SettingLockActivity.class);
                    intent.putExtra("lockType", SettingLockActivity.TYPE_FACE);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        } else {
            addOption(getString(com.solrorix.dc.R.string.setting_lock_all), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SettingLockActivity.class);
                    intent.putExtra("lockType", SettingLockActivity.TYPE_LOCK_ALL);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                }
            });
        }
        addCustomOption();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so the status reflects changes made in the lock screen. With
        // no rows in the container, getChildAt returns null and setOptionStatus throws.
        setOptionStatus(container.getChildAt(0), SettingBean.getInstance().isLockPatternSet() ? getString(com.solrorix.dc.R.string.setting_set) : getString(com.solrorix.dc.R.string.setting_unset));

        // Both packages that add the face-lock row fill in its status at row 1.
        if (getPackageName().equals(MEI_XIN_PACKAGE) || getPackageName().equals(MEI_XIN_RELEASE_PACKAGE)) {
            setOptionStatus(container.getChildAt(1), SettingBean.getInstance().isLockFaceEnable() ? getString(com.solrorix.dc.R.string.setting_set) : getString(com.solrorix.dc.R.string.setting_unset));
        }
    }

    /**
     * Hook for subclasses to append rows; it runs after the fixed rows, so their child indices
     * stay 0 and 1.
     */
    protected void addCustomOption() {
    }

    protected void addFingerAndFaceOption() {
    }

    /**
     * Inflates the row without attaching it so it can be configured first, then adds it to the end
     * of the container and returns it.
     */
    public View addOption(String label, View.OnClickListener listener) {
        View view = getLayoutInflater().inflate(com.solrorix.dc.R.layout.item_setting_option, container, false);
        TextView label_textview = (TextView) view.findViewById(com.solrorix.dc.R.id.option_label);
        label_textview.setText(label);
        view.setOnClickListener(listener);
        container.addView(view);
        return view;
    }

    /**
     * Expects a row inflated by addOption; the status text view is looked up inside that row.
     */
    public void setOptionStatus(View view, String status) {
        TextView status_textview = (TextView) view.findViewById(com.solrorix.dc.R.id.option_status);
        status_textview.setText(status);
    }
}
