/*
 * Shows a full-screen pager of guide images and then routes the user onward. onCreate collects
 * drawables named g1 to g9 from the app package. If any exist, afterViews wires the pager,
 * indicator and buttons; if none do, handleRoute runs at once. handleRoute sends a launch whose
 * from extra is "splash" to login when the saved uid or password is empty, and to main otherwise;
 * for any other launch it just finishes. onCreate's body runs inside try/finally so
 * ThemeAspect.setActivityTheme gets the join point.
 */
package com.branoro.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.bean.ConfigBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.URL;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.type.MainFromType;
import com.branoro.wrap.R;
import com.solrorix.dc.aop.ThemeAspect;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能引导页
 */
public class GuidePageActivity extends McBaseActivity {
    @BindView(R.id.back_tv)
    TextView back_tv;
    @BindView(com.solrorix.dc.R.id.view_pager)
    ViewPager view_pager;
    @BindView(com.solrorix.dc.R.id.guide_button)
    Button guide_button;
    @BindView(com.solrorix.dc.R.id.guide_skip)
    TextView guide_skip;
    @BindView(com.solrorix.dc.R.id.pageIndicatorView)
    PageIndicatorView pageIndicatorView;
    /**
     * Guide pages in number order. It stays null if loading throws before the assignment. The
     * adapter, the indicator and the last-page check all read its length.
     */
    private Drawable[] guides;
    public static final String FROM_EXTRA = "from";
    private String from;
    /**
     * Derived from from before handleRoute can run on either path: in afterViews, or in onCreate's
     * no-pages branch.
     */
    private boolean isFromSplash = false;

    // Join point used by the theme aspect around onCreate
    private static final JoinPoint.StaticPart ON_CREATE_JOIN_POINT = createOnCreateJoinPoint();

    private static JoinPoint.StaticPart createOnCreateJoinPoint() {
        Factory factory = new Factory("GuidePageActivity.java", GuidePageActivity.class);
        return factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "com.branoro.activity.GuidePageActivity", "android.os.Bundle",
                        "savedInstanceState", "", "void"), 60);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        JoinPoint joinPoint = Factory.makeJP(ON_CREATE_JOIN_POINT, this, this, savedInstanceState);
        try {
            noActionBar = true;
            clearBackgroundWhenLoaded = false;
            // The fullscreen window flag is applied before super.onCreate and setContentView run.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            super.onCreate(savedInstanceState);
            setContentView(com.solrorix.dc.R.layout.activity_guide_page);
            ButterKnife.bind(this);

            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey(FROM_EXTRA)) {
                    from = bundle.getString(FROM_EXTRA);
                }
            }

            findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            try {
                List<Drawable> list = new ArrayList<>();
                // i runs from 1 to 9 (i < 10), so g10 and later are never looked up. getIdentifier
                // returns 0 for a missing name, which is skipped, so gaps are allowed; for
                // example, g1, g2 and g4 give three pages.
                final int MAX_GUIDE_PIC = 10;
                for (int i = 1; i < MAX_GUIDE_PIC; i++) {
                    String guideName = "g" + i;
                    int guideId = getResources().getIdentifier(guideName, "drawable", getPackageName());
                    if (guideId != 0) {
                        list.add(getResources().getDrawable(guideId));
                    }
                }
                guides = list.toArray(new Drawable[list.size()]);
            } catch (Exception e) {
                MLog.e(e);
            } finally {
                // The finally clause decides in every case, even after an exception. With at least
                // one page the guide is shown; with none the user is routed at once.
                if (null != guides && guides.length > 0) {
                    afterViews();
                } else {
                    isFromSplash = TextUtils.equals(from, "splash");
                    handleRoute();
                }
            }
        } finally {
            ThemeAspect.aspectOf().setActivityTheme(joinPoint);
        }
    }

    private void afterViews() {
        isFromSplash = TextUtils.equals(from, "splash");
        guide_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleRoute();
            }
        });
        // The indicator count comes from guides, the same source the adapter counts, so the two
        // stay equal.
        pageIndicatorView.setCount(guides.length);
        pageIndicatorView.setViewPager(view_pager);
        guide_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleRoute();
            }
        });

        // From splash the user can skip but not go back; otherwise only the back control is shown.
        if (isFromSplash) {
            back_tv.setVisibility(View.GONE);
            guide_skip.setVisibility(View.VISIBLE);
        } else {
            back_tv.setVisibility(View.VISIBLE);
            guide_skip.setVisibility(View.GONE);
        }
        view_pager.setAdapter(new GuidePageAdapter());
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // guide_button shows only on the last page, for example position 2 of three pages,
                // and is hidden whenever another page is selected.
                if (position == guides.length - 1) {
                    guide_button.setVisibility(View.VISIBLE);
                } else {
                    guide_button.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Stores URL.APP_BUILD under sys_version_code. This runs only when there are pages to
        // show.
        ConfigBean.getInstance().config("sys_version_code", URL.APP_BUILD);
    }

    private void handleRoute() {
        if (isFromSplash) {
            String currentUid = ConfigBean.getInstance().get("sys_last_login_uid");
            String password = ConfigBean.getInstance().get("user_password");
            // If either value is empty, the user goes to login; only when both are present does
            // the user go to main.
            if (TextUtils.isEmpty(currentUid) || TextUtils.isEmpty(password)) {
                gotoLogin();
            } else {
                gotoMain();
            }
        } else {
            finish();
        }
    }

    /**
     * Builds one full-size FIT_XY ImageView per guide on demand. groupView holds the views
     * currently attached to the pager.
     */
    private class GuidePageAdapter extends PagerAdapter {
        private List<View> groupView = new ArrayList<View>();

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            groupView.remove(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            ImageView imageView = new ImageView(getBaseContext());
            imageView.setImageDrawable(guides[position]);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(params);
            groupView.add(imageView);
            container.addView(imageView, 0);
            return imageView;
        }

        @Override
        public int getCount() {
            return guides.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is its own ImageView, so a view matches only itself.
            return view == o;
        }
    }

    /**
     * Only logs the LoginEvent; no state changes here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        MLog.d("event");
    }

    private void gotoMain() {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP plus the GUIDE from extra. The guide then finishes, so Back does not return to
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("from", MainFromType.GUIDE);
        startActivity(intent);
        finish();
    }

    private void gotoLogin() {
        LoginActivity.intent(this).start();
        finish();
    }

    //构造Intent
    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    /**
     * Wraps an explicit intent for this activity. from adds FROM_EXTRA, start launches the intent
     * from the given context, and get returns it without starting it.
     */
    public static class IntentBuilder {
        private Context context;
        private Intent intent;

        private IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, GuidePageActivity.class);
        }

        /**
         * Passing "splash" makes the guide route to login or main instead of just finishing.
         */
        public IntentBuilder from(String from) {
            this.intent.putExtra(FROM_EXTRA, from);
            return this;
        }

        public void start() {
            context.startActivity(intent);
        }

        public Intent get() {
            return this.intent;
        }
    }
}
