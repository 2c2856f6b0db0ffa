/*
 * Screen for editing the user's personal signature, with a live count of how many of 30 characters
 * remain. onCreate binds the views, reads the previous text from the "oldSignature" extra and
 * calls afterViews to fill the box and counter. Choosing the send menu item calls updateSignature,
 * which posts the text to the server. When the server reports success, that method stores the text
 * in the local user table, broadcasts change events, returns the text to the caller and closes the
 * screen.
 */
package com.branoro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.branoro.bean.ContactBean;
import com.branoro.common.sdk.util.SystemUtil;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.events.ContactChangeEvent;
import com.branoro.events.RefreshExtInfoEvent;
import com.branoro.map.sdk.MapSDK;
import com.solrorix.dc.R;
import com.solrorix.dc.aop.ThemeAspect;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;

/**
 * Description : 个性签名--编辑界面
 */
public class SignatureActivity extends McBaseActivity     {
  /**
   * Key under which the saved text is returned to the caller; it differs from the "oldSignature"
   * key read on entry.
   */
  public final static String EXTRA_SIGNATURE = "signature";
  @BindView(R.id.input)
  EditText input;
  @BindView(R.id.word_number)
  TextView word_number;
  String oldSignature;
  /**
   * Holds the screen title, not the user's text; inside updateSignature the parameter of the same
   * name shadows it.
   */
  String signature;
  ContactBean contactBean;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_signature);
    ButterKnife.bind(this);
    // If the extra is absent this is null, and setText(null) leaves the box empty.
    oldSignature = getIntent().getStringExtra("oldSignature");
    signature = getString(R.string.signature);
    afterViews();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.send, menu);
    return super.onCreateOptionsMenu(menu);
  }

  void afterViews() {
    getCustomActionBar().setTitle(signature);
    getCustomActionBar().showBottomLine(true);
    contactBean = ContactBean.getInstance(context);
    input.setText(oldSignature);
    input.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Shows remaining characters, e.g. 12 typed gives "18/30".
        word_number.setText(String.valueOf(30 - s.length()));
        word_number.append("/30");
      }
    });
    /** 显示剩余可输入字数 */
    int len = input.getText().length();
    // The watcher was added after setText, so the prefilled text never triggered it; the counter
    // is set here once by hand.
    word_number.setText(String.valueOf(30 - len));
    word_number.append("/30");
    // Puts the cursor after the prefilled text.
    input.setSelection(len);
  }

  /**
   * The request body is read from the input box, while the parameter is what gets stored locally
   * and sent in the event.
   */
  void updateSignature(final String signature) {
    SystemUtil.hideSoftInput(this);
    // The first subscribeOn, to io, is the one that takes effect, so the request and the doOnNext
    // database write run off the main thread.
    contactBean.getRxRestClient().updatePersonalSign(MapSDK.getBaseAppKey(), MapSDK.getUid(),
        input.getText().toString()
    ).subscribeOn(Schedulers.io()).subscribeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(new Consumer<Disposable>() {
              @Override
              public void accept(Disposable disposable) throws Exception {
                showLoading();
              }
            }).doOnNext(new Consumer<Result>() {
      @Override
      public void accept(Result result) throws Exception {
        // Only a non-null successful result updates the local copy, with straight apostrophes
        // turned into curly quotes.
        if (result != null && result.isSuccess()) {
          String regexp = "'";
          String content = signature.replaceAll(regexp, "‘");
          OrgDaoFactory.getUserDao(context).updateUserSignature(
              MapSDK.getUid(),
              MapSDK.getBaseAppKey(), content);
        }
      }
    }).observeOn(AndroidSchedulers.mainThread()).doOnTerminate(new Action() {
      // Placed after observeOn to the main thread, so the loading view is hidden there on both
      // success and error.
      @Override
      public void run() throws Exception {
        hideLoading();
      }
    })
            .compose(this.<Result<String>>bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new McObserver<Result<String>>(getApplicationContext()) {
              @Override
              public void onSuccess(Result<String> result) throws Exception {
                // Listeners are told to reload extended info and given the new signature before
                // this screen closes.
                EventBus.getDefault().post(new RefreshExtInfoEvent());
                EventBus.getDefault().post(new ContactChangeEvent.SignatureEvent(signature));
                Intent intent = new Intent();
                intent.putExtra(EXTRA_SIGNATURE, input.getText().toString());
                setResult(Activity.RESULT_OK, intent);
                finish();
              }

              @Override
              public void onFailed(Throwable e) {

              }

              @Override
              public void report(Context context, Throwable e) {

              }

              @Override
              public boolean showToast(Throwable e) {
                return true;
              }
            });

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The send item comes from the menu inflated in onCreateOptionsMenu; super is called whether
    // or not it matched.
    if (item.getItemId() == com.branoro.wrap.R.id.action_send) {
      String signature = input.getEditableText().toString();
      if (signature != null) {
        updateSignature(signature);
      }
    }
    return super.onOptionsItemSelected(item);
  }




}
