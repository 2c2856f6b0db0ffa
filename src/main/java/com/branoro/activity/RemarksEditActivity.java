/*
 * Lets the user edit the remark for the contact identified by fUid. start() passes that id and the
 * current remark in the Intent, and onCreate reads both back. afterView then fills the input,
 * keeps a remaining-characters counter in sync with it and opens the keyboard. Choosing the send
 * menu item sends a non-empty remark through Organization on an IO thread. On a successful Result
 * it shows a toast, posts an EditRemarksEvent carrying the new text on the EventBus and closes;
 * otherwise it stays open with a failure toast.
 */
package com.branoro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.http.result.Result;
import com.branoro.ConnectApplication;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.util.SystemUtil;
import com.branoro.core.impl.Organization;
import com.branoro.events.ContactChangeEvent;
import com.solrorix.dc.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class RemarksEditActivity extends McBaseActivity {
    private static final String OLD_REMARKS = "oldRemarks";
    private static final String F_UID = "fUid";
    @BindView(R.id.input)
    EditText input;
    @BindView(R.id.word_number)
    TextView wordNumber;

    private String oldRemarks;
    private String fUid;

    /**
     * Entry point for callers. Both values travel as Intent extras under the OLD_REMARKS and F_UID
     * keys and are read back in onCreate, so the two places must use the same keys.
     */
    public static void start(Context cxt, String oldRemarks, String fUid) {
        Intent intent = new Intent(cxt, RemarksEditActivity.class);
        intent.putExtra(OLD_REMARKS, oldRemarks);
        intent.putExtra(F_UID, fUid);
        cxt.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remarks_edit);
        ButterKnife.bind(this);
        // A missing extra gives null here, and setText(null) in afterView then shows an empty
        // field.
        oldRemarks = getIntent().getStringExtra(OLD_REMARKS);
        fUid = getIntent().getStringExtra(F_UID);
        afterView();
    }

    private void afterView() {
        getCustomActionBar().setTitle(R.string.mc_order_detail_remark);
        getCustomActionBar().showBottomLine(true);
        input.setText(oldRemarks);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows characters left out of 20; for example 7 typed characters give
                // "13/20".
                wordNumber.setText(String.valueOf(20 - s.length()));
                wordNumber.append("/20");
            }
        });
        // The watcher fires only on later edits, so the counter is set once by hand for the
        // prefilled text. The cursor moves to the end so typing continues after the old remark.
        int textLength = input.getText().length();
        wordNumber.setText(String.valueOf(20 - textLength));
        wordNumber.append("/20");
        input.setSelection(textLength);

        // Shows the soft keyboard 200 ms after setup, through a Handler on the thread running
        // onCreate, the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemUtil.showSoftInput(RemarksEditActivity.this, input);
            }
        }, 200);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_remarks_ok, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == com.branoro.wrap.R.id.action_send) {
            final String remarks = input.getEditableText().toString();
            // An empty field sends nothing and keeps the screen open; the menu event still goes to
            // the superclass below.
            if (!TextUtils.isEmpty(remarks)) {
                updateRemarks(remarks);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateRemarks(final String remarks) {
        showLoading();
        // The request runs on an IO thread and its result is handled on the main thread, where
        // hideLoading, toasts and finish are called. The user id and app key come from
        // ConnectApplication, and fUid is the contact being edited.
        Organization.getInstance(this).updateRemarks(ConnectApplication.getInstance().getLastUid(), ConnectApplication.getInstance().getBaseAppKey(), fUid, remarks)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network and other errors end up here: the loading indicator is hidden
                        // and a generic failure toast shown, and the activity stays open so the
                        // user can retry.
                        hideLoading();
                        throwable.printStackTrace();
                        ToastBean.getInstance().showToast(R.string.vcard_remarks_edit_failed);
                    }
                })
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(Result result) throws Exception {
                        hideLoading();
                        if (result.isSuccess()) {
                            ToastBean.getInstance().showToast(R.string.vcard_remarks_edit_success);
                            EventBus.getDefault().post(new ContactChangeEvent.EditRemarksEvent(remarks));
                            finish();
                        } else {
                            // A server-side rejection appends the server message to the failure
                            // text, and the screen stays open.
                            ToastBean.getInstance().showToast(getString(R.string.vcard_remarks_edit_failed) + result.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // already handled in doOnError
                    }
                });
    }
}
