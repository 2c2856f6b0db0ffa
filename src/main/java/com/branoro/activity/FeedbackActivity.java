/*
 * Lets a logged-in user send feedback text, either typed or taken from a server-supplied
 * quick-feedback template, and opens the dialog built by DeveloperBean.create when a special
 * command string is typed or the title is tapped ten times quickly. onCreate binds the views and
 * calls afterViews, which sets up the character limit and live remaining count, scroll-on-touch,
 * the commit button and the title tap counter, then requests the template list.
 * refreshCheckBoxView adds one checkbox per template, and checking one stores its summary in
 * content, which sendComment sends when the typed text is empty. Both network calls run only when
 * ConfigBean holds a last-login uid, show a loading indicator while running, and are disposed when
 * the activity is destroyed.
 */
package com.branoro.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.http.result.Result;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.DeveloperBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.fragment.McDialogFragment;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.model.Template;
import com.branoro.map.sdk.rest.error.MapRestErrorHandler;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.map.sdk.rest.result.Retry;
import com.solrorix.dc.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FeedbackActivity extends McBaseActivity {
    @BindView(R.id.selected_list)
    RadioGroup selected_list;
    @BindView(R.id.select_ll)
    LinearLayout select_ll;
    @BindView(R.id.word_count)
    TextView word_count;
    @BindView(R.id.input_feedback)
    EditText input_feedback;
    @BindView(R.id.commit)
    Button commit;
    @BindView(R.id.scroll_view)
    ScrollView scroll_view;
    LayoutInflater layoutInflater;
    String setting_about_feedback;
    MapRestErrorHandler mdRestErrorHandler;
    /**
     * Read and cleared by the click handler that addListener installs; while true, one click
     * leaves the radio button's state unchanged.
     */
    private boolean checkChange = false;
    /**
     * Maximum number of characters in the input, and also the starting value of the
     * remaining-count label.
     */
    private int limit = 200;
    /**
     * Every checkbox added by refreshCheckBoxView, in template order; each box's touch handler
     * scans this list to uncheck the others.
     */
    final List<CheckBox> boxes =  new ArrayList<>();
    /**
     * Template id of the most recently checked box; commit passes it to sendComment.
     */
    private String id;
    /**
     * Summary of the most recently checked template, used as the feedback text when the input is
     * empty; while it stays empty, submitting an empty input sends nothing.
     */
    String content = "";
    /**
     * Time of the previous title tap, with 0 meaning no tap sequence is in progress.
     */
    private long clickTimeMillis;
    /**
     * Title taps still needed before the special command fires; reset to 10 after it fires or
     * after a gap longer than 2000 ms.
     */
    private int times = 10;
    String base_appkey;
    /**
     * Most recent countdown toast, kept so it can be cancelled before a new one is shown or before
     * the dialog opens.
     */
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);
        // Used by refreshCheckBoxView to inflate one checkbox per template.
        layoutInflater = LayoutInflater.from(context);
        setting_about_feedback = this.getString(R.string.setting_about_feedback);
        base_appkey = "YOUR_APP_KEY";
        afterViews();
    }

    void afterViews() {
        mdRestErrorHandler = MapRestErrorHandler.getInstance(this);
        getCustomActionBar().setTitle(setting_about_feedback);
        getCustomActionBar().showBottomLine(true);
        // The input starts empty, so the label starts at the full limit.
        word_count.setText(String.valueOf(limit));
        // The length filter caps the text at limit characters, so limit minus the text length
        // never goes below zero.
        input_feedback.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});
        input_feedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit; only text exactly equal to the command string opens the
                // dialog.
                handleSpecialInstruction(s.toString());
                // Shows characters left, e.g. 37 typed characters leave 163 of 200.
                word_count.setText(String.valueOf(limit - s.length()));
            }
        });
        // On finger lift inside the input, schedules a scroll to the bottom; returning false lets
        // the EditText still handle the touch for focus and cursor placement.
        input_feedback.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (v.getId() == R.id.input_feedback) {
                            changeScrollView();
                        }
                        break;
                }
                return false;
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
        //根据接口获取快捷反馈单选项列表
        updateQuickFeedbackSelected();
        getCustomActionBar().getTitleView().setOnClickListener(new View.OnClickListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onClick(View v) {
                // Trace: tap 1 sets times to 9 and starts the clock; each tap within 2000 ms of
                // the previous one decrements again, taps 6 to 9 show the countdown for times 4
                // down to 1, and tap 10 reaches 0 and opens the dialog.
                times --;
                long now = System.currentTimeMillis();
                if(clickTimeMillis == 0) {
                    clickTimeMillis = now;
                } else if ((now - clickTimeMillis) <= 2000) {
                    clickTimeMillis = now;
                    if (times < 5 && times >0) {
                        if (toast != null) {
                            toast.cancel();
                        }
                        // The previous toast is cancelled first so the countdown messages replace
                        // each other instead of queuing.
                        toast = Toast.makeText(context, String.format("还有%d次开启特殊指令模式", times), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    if (times == 0) {
                        // Passes the command string itself so the title taps and typed input open
                        // the dialog through the same path.
                        handleSpecialInstruction("midea-command");
                        clickTimeMillis = 0;
                        times = 10;
                    }
                } else {
                    // A gap of more than 2000 ms restarts the sequence; this tap is not counted,
                    // so the next tap starts again from the clock reset branch.
                    clickTimeMillis = 0;
                    times = 10;
                }
            }
        });
    }

    /**
     * 处理输入的反馈内容是否是特殊指令
     */
    private void handleSpecialInstruction(String words) {
        // Matching is exact and case-sensitive on the whole string; any pending countdown toast is
        // cancelled so it does not overlap the dialog.
        if (!TextUtils.isEmpty(words) && TextUtils.equals(words,"midea-command")) {
            if (toast != null) {
                toast.cancel();
            }
            AlertDialog alertDialog = DeveloperBean.create(this);
            // When the dialog cannot be built, nothing is shown; otherwise it is wrapped in a
            // fragment that back presses and outside touches cannot dismiss.
            if (alertDialog != null) {
                McDialogFragment dialogFragment = McDialogFragment.newInstance(alertDialog);
                dialogFragment.setCancelable(false);
                dialogFragment.show(getSupportFragmentManager());
            }
        }
    }

    @Override
    public void onRightTextClick() {

    }

    void commit(){
            sendComment(id);

    }
    void sendComment(String id){
        // Without a stored login uid, the submit does nothing and shows no message.
        if (!TextUtils.isEmpty(ConfigBean.getInstance().get("sys_last_login_uid"))) {
            // Trimmed, so input made only of whitespace counts as empty.
            final String feedbackContent = input_feedback.getEditableText().toString().trim();
            Observable.just(feedbackContent)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .map(new Function<String, String>() {
                        @Override
                        public String apply(String s) throws Exception {
                            // Empty input falls back to the summary of the last checked template.
                            return TextUtils.isEmpty(s) ? content : s;
                        }
                    })
                    .filter(new Predicate<String>() {
                        @Override
                        public boolean test(String s) throws Exception {
                            // Non-empty text passes on; empty text shows a hint and is dropped, so
                            // the stream completes without a request.
                            boolean isEmpty = true;
                            if (TextUtils.isEmpty(s)) {
                                ToastBean.getInstance().showToast(R.string.tips_no_feedback);
                                isEmpty = false;
                            }
                            return isEmpty;
                        }
                    })
                    .observeOn(Schedulers.io())
                    .flatMap(new Function<String, ObservableSource<Result>>() {
                        @Override
                        public ObservableSource<Result> apply(String s) throws Exception {
                            // Runs on the io scheduler and issues the feedback request with the
                            // chosen text.
                            return MapSDK.provideMapRestClient(context).feedback(s);
                        }
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            showLoading();
                            commit.setEnabled(false);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(new Action() {
                        @Override
                        public void run() throws Exception {
                            hideLoading();
                            commit.setEnabled(true);
                        }
                    })
                    .compose(new Retry<Result>())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MapObserver<Result>() {
                        @Override
                        public void onSuccess(Result result) throws Exception {
                            // On success thanks the user and closes the screen.
                            ToastBean.getInstance().showToast(getString(com.branoro.wrap.R.string.thank_feedback));
                            finish();
                        }

                        @Override
                        public void onFailed(Throwable throwable) {
                            // Failures are only logged; the screen stays open with the typed text
                            // intact.
                            MLog.e(throwable);
                        }
                    });
        }
    }

    private void updateQuickFeedbackSelected() {
        if (!TextUtils.isEmpty(ConfigBean.getInstance().get("sys_last_login_uid"))) {
            // Requests the quick-feedback templates; a successful result is passed to
            // refreshCheckBoxView.
            MapSDK.provideMapRestClient(context).getFeedbackTemplate()
                    .subscribeOn(Schedulers.io())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            showLoading();
                        }
                    })
                    .compose(new Retry<Result<List<com.branoro.map.sdk.model.Template>>>())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(new Action() {
                        @Override
                        public void run() throws Exception {
                            hideLoading();
                        }
                    })
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MapObserver<Result<List<com.branoro.map.sdk.model.Template>>>() {
                        @Override
                        public void onSuccess(Result<List<com.branoro.map.sdk.model.Template>> result) throws Exception {
                            refreshCheckBoxView(result);
                        }

                        @Override
                        public void onFailed(Throwable throwable) {
                            MLog.e(throwable);
                        }
                    });
        }
    }

    /**
     * 动态添加CheckBox子视图
     * @param result
     */
    void refreshCheckBoxView(final Result<List<Template>> result){
        // Nothing is added when the list is null or empty; boxes are appended and never cleared,
        // so each call adds to the existing ones.
        if(null != result.getData() && result.getData().size() > 0) {
            for (int i = 0; i < result.getData().size(); i++) {
                final CheckBox child = (CheckBox) layoutInflater.inflate(R.layout.view_checkbox_button, null);
                // Each box spans the full width and is 50 dp tall, converted to pixels for this
                // screen.
                ViewGroup.LayoutParams param = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(this,50));
                child.setLayoutParams(param);
                child.setText(result.getData().get(i).getSummary());
                // The list index doubles as the view id, so the listeners below look up their
                // template with getId().
                child.setId(i);
                boxes.add(child);
                select_ll.addView(child);
                child.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Makes the boxes act as single choice: each box before the touched one is
                        // unchecked; if the touched box is checked the loop stops there, otherwise
                        // it and all later boxes are unchecked too. Example with boxes 0 to 2 and
                        // box 1 checked: touching box 1 unchecks box 0 and stops, then the click
                        // unchecks box 1.
                        for (CheckBox box : boxes){
                            if (child.getId() == box.getId()){
                                if (box.isChecked()) {
                                    break;
                                }
                            }
                            box.setChecked(false);
                        }
                        // Returning false lets the CheckBox still process the touch and toggle
                        // itself.
                        return false;
                    }
                });
                child.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only a change to checked records the template; unchecking keeps the last
                        // id and summary.
                        if (isChecked) {
                            id = result.getData().get(child.getId()).getId();
                            content = result.getData().get(child.getId()).getSummary();
                        }
                    }
                });
            }
        }
    }

    /**
     * On click, a checked button is unchecked unless checkChange is set, in which case the flag is
     * cleared and the state is left as it is.
     */
    void addListener(final RadioButton radioButton) {
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkChange) {
                    checkChange = false;
                } else {
                    if (radioButton.isChecked()) {
                        radioButton.setChecked(false);
                    }
                }
            }
        });
    }

    void changeScrollView() {
        // Waits 500 ms, then scrolls on the main thread toward the bottom of the scroll view; the
        // timer is registered through addDisposable.
        addDisposable(Flowable.timer(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        scroll_view.smoothScrollTo(0, scroll_view.getHeight());
                    }
                }));
    }
}
