/*
 * Lets the user set a lock pattern by drawing it twice. The listener in afterViews handles each
 * drawing of at least three cells. The first drawing is shown in the non-touchable preview and
 * saved, and the second must match it. On a match, the MD5 of the pattern sequence and the enabled
 * flags are stored through SettingBean, and lockSuccess closes the screen after 500 ms. mTime
 * tracks which drawing is expected, and clearClick resets it so the user can start over.
 */
package com.branoro.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.bean.SettingBean;
import com.branoro.bean.ToastBean;
import com.branoro.commonui.util.MD5Util;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.widget.lock.LockPatternUtils;
import com.branoro.widget.lock.LockPatternView;
import com.solrorix.dc.R;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 手势锁 设置 界面及交互
 */
public class SetLockActivity extends McBaseActivity implements View.OnClickListener {

    @BindView(R.id.lock_set_skip)
    TextView mSkipTV; // 跳过 点击事件
    @BindView(R.id.lock_view)
    LockPatternView mLockView; // 密码键盘 输入
    @BindView(R.id.lock_preview)
    LockPatternView mLockPreView; // 预览 第一次输入的手势
    @BindView(R.id.lock_clear_pattern)
    TextView mClearTV; // 重置 点击事件
    @BindView(R.id.lock_set_tips)
    TextView mTipsTV; // 提示 文字

    /**
     * Index 0 holds the sequence of the first drawing and index 1 the confirmation.
     */
    private String[] mPatterns; // 两次输入的密码值 存在数组
    /**
     * Moves from 0 to 1 only on a valid first drawing. A mismatched confirmation leaves it at 1,
     * so only clearClick returns it to 0.
     */
    private int mTime = 0; // 输入次数 记录 0 和 1 表示第一和 第二次输入
    String from;
    boolean isFromLogin; //是否是登陆流程

    @BindView(R.id.tv_cancel)
    View tv_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        noActionBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_lock);
        ButterKnife.bind(this);
        from = getIntent().getStringExtra("from");
        isFromLogin = getIntent().getBooleanExtra("isFromLogin", false);

        afterViews();

        mSkipTV.setOnClickListener(this);
        mClearTV.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    void clickCancel() {
      finish();
    }

    /**
     * 跳过 设置逻辑
     */
    void skipClick() {
        // Skipping only records the flag; no pattern is stored.
        SettingBean.getInstance().setSkipLockPattern(true);
        finish();
    }

    /**
     * 重置所有 密码数据 重新设置
     */
    void clearClick() {
        // Returning to 0 makes the next valid drawing the first one again, overwriting the stored
        // first sequence.
        mTime = 0;
        mTipsTV.setText(com.branoro.wrap.R.string.lock_set_clear_unlock_pic);
        mClearTV.setVisibility(View.INVISIBLE);
        mLockPreView.clearPattern();
    }

    protected void afterViews() {
        // 屏蔽 预览键盘 触屏事件
        mLockPreView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // 两次输入的密码 存在 数组
        mPatterns = new String[2];
        // 密码键盘 绑定 手势监听
        mLockView.setTactileFeedbackEnabled(false);
        mLockView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                // 密码键盘 显示正确 颜色
                mLockView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            }

            @Override
            public void onPatternCleared() {

            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                // A drawing of fewer than three cells, for example two, is rejected with a toast,
                // shown in the wrong style and cleared after a delay. mTime does not change.
                if (pattern == null || pattern.size() < 3) {
                    ToastBean.getInstance().showToast(com.branoro.wrap.R.string.lock_set_pwd_error);
                    mLockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    clearPattern(mLockView);
                    return;
                }

                mClearTV.setVisibility(View.VISIBLE);
                // The two drawings are compared by this sequence string, and it is what gets
                // hashed.
                String patternStr = LockPatternUtils.convertToSequence(pattern);
                // 第一次输入的 走 这里
                if (mTime == 0) {
                    mLockPreView.setPattern(LockPatternView.DisplayMode.Correct, pattern);
                    mPatterns[0] = patternStr;
                    mTipsTV.setText(com.branoro.wrap.R.string.lock_set_confirm_lock_pwd);
                    clearPattern(mLockView);
                    mTime++;
                } else if (mTime == 1) {
                    // 第二次输入的 走 这里
                    mPatterns[1] = patternStr;
                    // 两次的密码要相等 否则 出 toast 提示
                    if (mPatterns[0].equals(mPatterns[1])) {
                        // Only the MD5 digest of the sequence is saved, not the sequence itself.
                        String securityPattern = MD5Util.getMd5(patternStr);
                        SettingBean.getInstance().setLockPattern(securityPattern);
                        SettingBean.getInstance().setLockPatternSet(true);
                        SettingBean.getInstance().setLockPatternEnable(true);
                        lockSuccess();
                    } else {
                        ToastBean.getInstance().showToast(com.branoro.wrap.R.string.lock_set_confirm_not_matter);
                        mLockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        clearPattern(mLockView);
                    }
                }
            }
        });

        // from 为空时 跳过 按钮 不显示
        mSkipTV.setVisibility(TextUtils.isEmpty(from) ? View.GONE : View.VISIBLE);

        if (!isFromLogin) {
        }
    }

    // 清除 样式
    void clearPattern(final LockPatternView lockView) {
        // 延时 500ms 后清除
        addDisposable(Flowable.timer(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        lockView.clearPattern();
                    }
                }));
    }

    // 设置密码手势 成功
    void lockSuccess() {
        // Runs after the same 500 ms delay. On the login path the flags are written again;
        // otherwise a GestureTrainEvent with Success is posted. Both paths close the screen.
        addDisposable(Flowable.timer(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (isFromLogin) {
                            SettingBean.getInstance().setLockPatternSet(true);
                            SettingBean.getInstance().setLockPatternEnable(true);
                        } else {
                            EventBus.getDefault().post(new MdEvent.GestureTrainEvent(MdEvent.Status.Success));
                        }
                        finish();
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        // Routes clicks from the three views registered in onCreate by their id.
        switch (v.getId()) {
            case R.id.tv_cancel:
                clickCancel();
                break;
            case R.id.lock_set_skip:
                // 跳过 按钮 监听
                skipClick();
                break;
            case R.id.lock_clear_pattern:
                // 重置 按钮 监听
                clearClick();
                break;
            default:
                break;
        }

    }
}
