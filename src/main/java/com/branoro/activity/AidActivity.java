/*
 * Shows the assistant session list for one assistant type, read from the launching intent's "type"
 * extra. Type 1 puts a SessionTeamFragment under the group-aid title, type 2 a SessionFragment
 * under the other title, and any other value shows no fragment. On opening and again on finish,
 * the unread list for that type is cleared and a SessionChangeEvent is posted. The type is saved
 * and restored with instance state, and an AidSessionRemoveEvent for the same type closes the
 * screen.
 */
package com.branoro.activity;

import android.os.Bundle;

import butterknife.ButterKnife;

import com.branoro.bean.SessionBean;
import com.branoro.events.AidSessionRemoveEvent;
import com.branoro.events.SessionChangeEvent;
import com.branoro.fragment.SessionFragment;
import com.branoro.fragment.SessionTeamFragment;
import com.branoro.utils.FragmentUtil;
import com.solrorix.dc.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 企业助手界面
 *
 */
public class AidActivity extends McBaseActivity {

  public static final String EXTRA_TYPE = "type";

  /**
   * Assistant type from the intent extra, 0 when the extra is absent; it picks the fragment, keys
   * the unread clearing and is matched against removal events.
   */
  private Integer aidType;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_aid);
    ButterKnife.bind(this);
    // fillExtras must run before afterView, because afterView clears unread messages and picks the
    // fragment by aidType.
    fillExtras();
    afterView();
  }

  private void fillExtras() {
    if (getIntent() != null) {
      aidType = getIntent().getIntExtra(EXTRA_TYPE, 0);
    }
  }

  private void afterView() {
    //清空所有该类型的企业助手未读消息保存
    Observable.empty()
        .subscribeOn(Schedulers.io())
        .compose(this.<Object>bindUntilEvent(ActivityEvent.DESTROY))
        .doOnTerminate(new Action() {
          @Override
          public void run() throws Exception {
            SessionBean.getInstance().clearAidUnReadList(aidType);
            EventBus.getDefault().post(new SessionChangeEvent(null));
          }
        }).subscribe();
    SessionFragment targetFragment = null;

    switch (aidType) {
      case 1:
        getCustomActionBar().setTitle(R.string.session_group_aid); //设置Title
        targetFragment = new SessionTeamFragment();
        break;
      case 2:
        getCustomActionBar().setTitle(R.string.session_sn_aid);
        targetFragment = new SessionFragment();
        break;
      default:
        break;
    }

    if (targetFragment != null) {
      // The fragment gets the type under the argument key "aid_type", which differs from the
      // intent extra key "type".
      Bundle bundle = new Bundle();
      bundle.putInt("aid_type", aidType);
      targetFragment.setArguments(bundle);
      //将新建的fragment放置到container_session中
      FragmentUtil.replaceFragment(getSupportFragmentManager(), targetFragment, R.id.container_session);
    }

  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Stored under the same key as the intent extra, so onRestoreInstanceState reads it back with
    // the same default of 0.
    outState.putInt(EXTRA_TYPE, aidType);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      aidType = savedInstanceState.getInt(EXTRA_TYPE, 0);
    }
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(AidSessionRemoveEvent event) {
    // Only a removal of this screen's own assistant type closes it; events for other types are
    // ignored.
    if (event.getAidType() == aidType) {
      finish();
    }
  }

  @Override
  public void finish() {
    //清空该会话类型的未读消息
    Observable.empty()
        .subscribeOn(Schedulers.io())
        .doOnTerminate(new Action() {
          @Override
          public void run() throws Exception {
            SessionBean.getInstance().clearAidUnReadList(aidType);
            SessionChangeEvent event = new SessionChangeEvent(null);
            event.setOnlyMain(true);
            EventBus.getDefault().post(event);
          }
        }).subscribe();
    super.finish();
  }
}
