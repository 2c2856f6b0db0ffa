/*
 * Global search screen over organization contacts, departments, group chats, local chat records,
 * service accounts and an in-memory list of chat messages, picked by the bit flags in the launch
 * intent. Typed text is debounced for one second and passed to doSearch. doSearch resets the
 * shared paging state (mOffset, noMoreData) and starts one background query per requested
 * category. Each query hands its rows on the main thread to a refresh method that fills that
 * category's adapter inside mAdapter. An empty keyword shows blankAdapter (category header plus
 * saved history) instead; tapping a category or a "more" footer relaunches this activity for one
 * category in result mode, with results passed back through onActivityResult.
 */
package com.branoro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branoro.ConnectApplication;
import com.branoro.adapter.ChatRecordSearchAdapter;
import com.branoro.adapter.ChatRecordSearchGroupAdapter;
import com.branoro.adapter.FooterAdapter;
import com.branoro.adapter.GroupSearchAdapter;
import com.branoro.adapter.HeaderAdapter;
import com.branoro.adapter.OrganizationDepartSearchAdapter;
import com.branoro.adapter.OrganizationSearchAdapter;
import com.branoro.adapter.RemoteChatRecordSearchAdapter;
import com.branoro.adapter.SearchHistoryAdapter;
import com.branoro.adapter.ServiceSearchAdapter;
import com.branoro.adapter.holder.FooterHolder;
import com.branoro.bean.OrganizationBean;
import com.branoro.bean.PreferencesBean;
import com.branoro.bean.SessionBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.common.sdk.util.SystemUtil;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.adapter.MergeAdapter;
import com.branoro.core.impl.Organization;
import com.branoro.database.dao.OrganizationDepartDao;
import com.branoro.events.FinishEvent;
import com.branoro.events.HideSyncLoadingEvent;
import com.branoro.fragment.ChatRecordAllFragment;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.GroupDismissEvent;
import com.branoro.im.sdk.events.TeamQuitEvent;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.manager.SessionManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.im.sdk.type.SidType;
import com.branoro.model.IMMessageWithGroup;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationUser;
import com.branoro.model.SearchPage;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.result.OrgObserver;
import com.branoro.service.ConnectService;
import com.branoro.serviceno.ServiceDetailActivity;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.rest.ServiceSearchResult;
import com.branoro.widget.GroupDividerItemDecoration;
import com.branoro.widget.OrgSearchCategoryHeaderView;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements View.OnClickListener only for the back and cancel buttons; both end in onBackPressed,
 * and onClick shows how their result codes differ.
 */
public class SearchActivity
  extends McBaseActivity
  implements View.OnClickListener
{
  /**
   * FLAG_RESULT turns on result mode: one category, pages of 15 rows instead of 5, loading more on
   * scroll, a visible back button, and no "more" footers.
   */
  public static final int FLAG_RESULT = 1;
  /**
   * Each category flag is its own bit (0x10, 0x100, 0x1000, 0x10000, 0x100000), so callers OR
   * several together and the code tests each with (flag & X) == X.
   */
  public static final int FLAG_CONTACTS = 16;
  public static final int FLAG_GROUP = 256;
  public static final int FLAG_SUBSCRIPTIONS = 65536;
  public static final int FLAG_DEPARTMENT = 1048576;
  public static final int FLAG_CHAT_RECORD = 4096;
  /**
   * FLAG_MULTI is 11, binary 1011, so it includes the FLAG_RESULT bit; the check (flag &
   * FLAG_MULTI) == FLAG_MULTI in doSearch passes only when bits 1, 2 and 8 are all set, as they
   * are when the grouped chat-record click ORs FLAG_MULTI in, and that switches chat search from
   * grouped rows to single messages.
   */
  public static final int FLAG_MULTI = 11;
  /**
   * Combines the five local categories; it includes neither FLAG_RESULT nor the two remote chat
   * flags.
   */
  public static final int FLAG_ALL = FLAG_GROUP | FLAG_CONTACTS |
    FLAG_SUBSCRIPTIONS | FLAG_CHAT_RECORD | FLAG_DEPARTMENT;
  /**
   * These two flags search ChatRecordAllFragment.messages in memory instead of the database: text
   * covers common and rich-text messages, file covers file messages.
   */
  public static final int FLAG_REMOTE_CHAT_TEXT = 0x1000000;
  public static final int FLAG_REMOTE_CHAT_FILE = 0x10000000;
  
  /**
   * Request code for every nested search started from this screen; onActivityResult passes results
   * on only when they come back under this code.
   */
  public static final int REQUEST_GO_BACK = 10001;
  /**
   * When the caller's request code equals this, tapping a contact returns it under ORG_USER_EXTRA
   * instead of opening its card; REQUEST_ORG_DEPT_ITEM_CLICK does the same for departments.
   */
  public static final int REQUEST_ORG_USER_ITEM_CLICK = 10002;
  public static final int REQUEST_ORG_DEPT_ITEM_CLICK = 10003;
  /**
   * Item-count threshold that decides whether a "more" footer appears in the mixed, non-result
   * view.
   */
  public static final int GROUP_MAX_NUM = 5;

  public static final String SID_EXTRA = "sid";
  public static final String FLAG_EXTRA = "flag";
  public static final String ORG_USER_EXTRA = "user";
  public static final String ORG_DEPT_EXTRA = "department";
  public static final String REQUEST_CODE = "requestCode";
  public static final String RESULT_KEYWORD_EXTRA = "resultKeyword";
  public static final String RESULT_EXTRA = "result";

  /**
   * Conversation id that limits per-message chat record search to one session; null searches all
   * sessions.
   */
  private String sid;
  private String resultKeyword;
  /**
   * OR of FLAG_ constants from the intent; when the extra is missing it is 0 and no category is
   * set up or searched.
   */
  private int flag;
  /**
   * Stays Integer.MIN_VALUE when the screen was opened through start(), so it equals none of the
   * REQUEST_ constants.
   */
  private int mRequestCode;
  /**
   * Set in initAdapter from the FLAG_RESULT bit; the refresh methods read it to decide whether to
   * page and whether to show footers.
   */
  boolean fromResult;

  @BindView(com.branoro.wrap.R.id.actionbar_back_iv)
  ImageView backButton;

  @Override
  public boolean hasActionbar() {
    return false;
  }

  @BindView(com.branoro.R.id.search)
  EditText searchTxt;

  @BindView(com.branoro.wrap.R.id.btn_cancel)
  TextView cancelButton;

  @BindView(com.branoro.R.id.empty_layout)
  View emptyLayout;

  @BindView(com.branoro.R.id.empty_tv)
  TextView emptyTxt;

  @BindView(com.solrorix.dc.R.id.recyclerView)
  RecyclerView mRecyclerView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(com.solrorix.dc.R.layout.activity_chat_record_search);
    ButterKnife.bind(this);
    // Order matters: getExtra fills sid, flag and resultKeyword, which afterInject and afterViews
    // read.
    getExtra();
    afterInject();
    afterViews();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // isResume gates the ServiceSearchResult handler so a paused instance ignores service results.
    isResume = true;
  }

  @Override
  protected void onPause() {
    super.onPause();
    isResume = false;
  }

  private boolean isResume = false;
  /**
   * 进入全局搜索页
   * @param context 上下文
   * @param sid
   * @param flag        FLAG_
   * @param resultKeyword 默认搜索关键字
   */
  public static void start(
          Activity context,
          String sid,
          int flag,
          String resultKeyword) {
    // Starts without a request code, so mRequestCode in the new screen stays Integer.MIN_VALUE and
    // no result comes back.
    Intent intent = new Intent(context, SearchActivity.class);
    intent.putExtra(SID_EXTRA, sid);
    intent.putExtra(FLAG_EXTRA, flag);
    intent.putExtra(RESULT_KEYWORD_EXTRA, resultKeyword);
    context.startActivity(intent);
  }

  public static void startForResult(
          Activity context,
          int requestCode,
          String sid,
          int flag,
          String resultKeyword) {
    // The request code is also stored as an extra so the new instance can tell whether its caller
    // wants a user or department picked.
    Intent intent = new Intent(context, SearchActivity.class);
    intent.putExtra(REQUEST_CODE, requestCode);
    intent.putExtra(SID_EXTRA, sid);
    intent.putExtra(FLAG_EXTRA, flag);
    intent.putExtra(RESULT_KEYWORD_EXTRA, resultKeyword);
    context.startActivityForResult(intent, requestCode);
  }

  public static void startForResult(Fragment fragment,
                                    int requestCode,
                                    String sid,
                                    int flag,
                                    String resultKeyword) {
    // Fragment variant: the result goes to the fragment's onActivityResult instead of the
    // activity's.
    Intent intent = new Intent(fragment.getActivity(), SearchActivity.class);
    intent.putExtra(REQUEST_CODE, requestCode);
    intent.putExtra(SID_EXTRA, sid);
    intent.putExtra(FLAG_EXTRA, flag);
    intent.putExtra(RESULT_KEYWORD_EXTRA, resultKeyword);
    fragment.startActivityForResult(intent, requestCode);
  }

  void getExtra() {
    sid = getIntent().getStringExtra(SID_EXTRA);
    resultKeyword = getIntent().getStringExtra(RESULT_KEYWORD_EXTRA);
    flag = getIntent().getIntExtra(FLAG_EXTRA, 0);
    mRequestCode = getIntent().getIntExtra(REQUEST_CODE, Integer.MIN_VALUE);
  }

  void afterInject() {
    // A preset keyword starts a search right away, so the keyboard stays hidden; without one it
    // opens ready for typing.
    if (!TextUtils.isEmpty(resultKeyword)) {
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    } else {
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
  }

  void afterViews() {
    // The managers are fetched before the adapters are built, because
    // initChatRecordSearchGroupAdapter passes sidManager into its adapter and the search methods
    // use all three.
    sidManager = MIMClient.getManager(SidManager.class);
    mMessageManager = MIMClient.getManager(MessageManager.class);
    mGroupChatManager = MIMClient.getManager(GroupChatManager.class);

    emptyLayout.setVisibility(View.GONE);
    // The layout manager catches and logs any exception thrown while laying out children, so a
    // failure in that pass is logged rather than propagated.
    mRecyclerView.setLayoutManager(new LinearLayoutManager(SearchActivity.this) {
      @Override
      public void onLayoutChildren(RecyclerView.Recycler recycler,
                                   RecyclerView.State state) {
        try {
          super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
          MLog.e(e);
        }
      }
    });
    mRecyclerView.setHasFixedSize(true);

    mRecyclerView.addItemDecoration(new GroupDividerItemDecoration(ContextCompat.getDrawable(this, com.branoro.wrap.R.drawable.mc_search_divider),
            ContextCompat.getDrawable(this, com.branoro.R.drawable.selector_list_item)));
    // Item animations are turned off so each refresh swaps rows without fades or cross-fades.
    closeAnim(mRecyclerView);
    // initBlankAdapter must run before initAdapter, because initAdapter adds categories to the
    // categoryHeader view that is created here.
    initBlankAdapter();
    initAdapter();
    // fromResult is only known after initAdapter; in result mode the category header is hidden
    // because only one category is searched.
    mCategoryHeaderAdapter.setVisible(!fromResult);
    searchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The IME search action only hides the keyboard; queries come from the debounced text
        // stream below, so the search key does not start one itself.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          SystemUtil.hideSoftInput(SearchActivity.this);
          return true;
        }
        return false;
      }
    });

    // setText here runs before the text watcher below is registered, so the preset keyword is
    // searched once, through the direct doSearch call.
    if (!TextUtils.isEmpty(resultKeyword)) {
      mRecyclerView.setAdapter(mAdapter);
      searchTxt.setText(resultKeyword);
      searchTxt.setSelection(resultKeyword.length());
      doSearch(resultKeyword);
    } else {
      mRecyclerView.setAdapter(blankAdapter);
    }

    backButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);

    // Turns text changes into a stream: afterTextChanged emits the full text, and when the stream
    // is disposed at DESTROY the cancellable removes the watcher. debounce passes on only text
    // left unchanged for 1000 ms, so typing "a" then "ab" quickly searches once, for "ab".
    // debounce emits on RxJava's computation scheduler, so observeOn moves to the main thread
    // before handleDelay touches views.
    Observable.create(new ObservableOnSubscribe<String>() {
      @Override
      public void subscribe(final ObservableEmitter<String> e) throws Exception {
        final TextWatcher watcher = new TextWatcher() {

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {

          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {

          }

          @Override
          public void afterTextChanged(Editable s) {
            if (!e.isDisposed()) {
              e.onNext(s.toString());
            }
          }
        };
        e.setCancellable(new Cancellable() {
          @Override
          public void cancel() throws Exception {
            searchTxt.removeTextChangedListener(watcher);
          }
        });
        searchTxt.addTextChangedListener(watcher);
      }
    }).debounce(1000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(new Consumer<String>() {
              @Override
              public void accept(String s) throws Exception {
                handleDelay(s);
              }
            }, new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
              }
            });
  }

  private OrgSearchCategoryHeaderView categoryHeader;
  HeaderAdapter.HeaderViewAdapter mCategoryHeaderAdapter;

  MergeAdapter blankAdapter;
  void initBlankAdapter() {
    // The header is inflated with no parent, so its layout params are set here; refreshHistoryUI
    // and clearHistory later switch its height between full height and 120 dp.
    categoryHeader = (OrgSearchCategoryHeaderView) this.getLayoutInflater()
            .inflate(com.solrorix.dc.R.layout.view_adapter_search_category_header, null);
    RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.MATCH_PARENT
    );
    categoryHeader.setLayoutParams(layoutParams);
    // Tapping a category opens a nested result-mode search for that category alone, carrying over
    // the current text; a category appears only if initAdapter added it.
    categoryHeader.setOnItemClickListener(new OrgSearchCategoryHeaderView.OnItemClickListener() {
      @Override
      public void onItemClick(OrgSearchCategoryHeaderView.Category category) {
        switch (category) {
        case Contacts:
          SearchActivity.startForResult(SearchActivity.this,
                  REQUEST_GO_BACK, null, FLAG_CONTACTS | FLAG_RESULT, searchTxt.getText().toString());
          break;
        case Group:
          SearchActivity.startForResult(SearchActivity.this,
                  REQUEST_GO_BACK, null, FLAG_GROUP | FLAG_RESULT, searchTxt.getText().toString());
          break;
        case ChatRecord:
          SearchActivity.startForResult(SearchActivity.this,
                  REQUEST_GO_BACK, null, FLAG_CHAT_RECORD | FLAG_RESULT, searchTxt.getText().toString());
          break;
        case Subscriptions:
          SearchActivity.startForResult(SearchActivity.this,
                  REQUEST_GO_BACK, null, FLAG_SUBSCRIPTIONS | FLAG_RESULT, searchTxt.getText().toString());
          break;
        case Department:
          SearchActivity.startForResult(SearchActivity.this,
                  REQUEST_GO_BACK, null, FLAG_DEPARTMENT | FLAG_RESULT, searchTxt.getText().toString());
          break;
        case ChatText:
          SearchActivity.startForResult(SearchActivity.this,
                  REQUEST_GO_BACK, null, FLAG_REMOTE_CHAT_TEXT | FLAG_RESULT, searchTxt.getText().toString());
          break;
        case ChatFile:
          SearchActivity.startForResult(SearchActivity.this,
                  REQUEST_GO_BACK, null, FLAG_REMOTE_CHAT_FILE | FLAG_RESULT, searchTxt.getText().toString());
          break;
        }
      }
    });
    mCategoryHeaderAdapter = new HeaderAdapter.HeaderViewAdapter(categoryHeader);
    mSearchHistoryAdapter = new SearchHistoryAdapter();
    mSearchHistoryAdapter.setOnItemClickListener(new SearchHistoryAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(View view, String item) {
        // The history adapter passes its footer view to the click listener: a footer tap clears
        // the stored and shown history, any other tap puts the entry in the search field, which
        // starts the debounced search.
        if (view.getId() == com.solrorix.dc.R.id.footer) {
          SearchActivity.this.clearHistory();
          mSearchHistoryAdapter.clear();
        } else {
          searchTxt.setText(item);
          searchTxt.setSelection(item.length());
        }
      }
    });
    // blankAdapter holds the category header above the history list and is shown while the keyword
    // is empty.
    blankAdapter = new MergeAdapter(mCategoryHeaderAdapter, mSearchHistoryAdapter);
    // Loads history in the background; refreshHistoryUI then sets the header height and the list.
    getSearchHistory();
  }

  /*聊天记录搜索Adapter*/
  ChatRecordSearchAdapter mChatRecordSearchAdapter;

  void initChatRecordSearchAdapter() {
    mChatRecordSearchAdapter = new ChatRecordSearchAdapter(this);
    mChatRecordSearchAdapter.setOnItemClickListener(new ChatRecordSearchAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(IMMessageWithGroup msg) {
        // Every result tap calls addHistory, so the keyword that led to a result is remembered.
        addHistory();
        gotoChatActivity(msg);
      }
    });
  }

  void gotoChatActivity(IMMessageWithGroup msg) {
    // Opens the chat positioned at the matched message. When sender and receiver ids are equal,
    // the title is the my_computer string instead of the group name. CLEAR_TOP with SINGLE_TOP
    // reuses a chat screen already in the task instead of stacking a new one.
    ChatActivity.intent(SearchActivity.this)
            .sid(msg.getSId())
            .msgId(msg.getId())
            .msgTimestamp(msg.getTimestamp())
            .name(TextUtils.equals(msg.getFId(), msg.getToId()) ?
                    getString(com.solrorix.dc.R.string.my_computer) : msg.getGroupName())
            .uid(msg.getOtherId())
            .rollback(1)
            .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .start();
  }

  /*用户搜索*/
  OrganizationSearchAdapter mOrganizationSearchAdapter;

  void initUserSearchAdapter() {
    mOrganizationSearchAdapter = new OrganizationSearchAdapter(null);
    mOrganizationSearchAdapter.setOnItemClickListener(new OrganizationSearchAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(OrganizationUser user) {
        addHistory();
        // In a pick flow the tapped user goes back to the caller and this screen closes; otherwise
        // the user's card opens in a new task from uid, appkey and department number.
        if (mRequestCode == REQUEST_ORG_USER_ITEM_CLICK) {
          Intent intent = new Intent();
          intent.putExtra(ORG_USER_EXTRA, user);
          setResult(Activity.RESULT_OK, intent);
          finish();
        } else {
          Intent intent = new Intent(SearchActivity.this, VCardActivity.class);
          intent.putExtra("uid", user.getUid());
          intent.putExtra("appkey", user.getAppkey());
          intent.putExtra("departmentNumber", user.getDepartmentnumber());
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
        }
      }
    });
  }

  /*部门搜索*/
  OrganizationDepartSearchAdapter mOrganizationDepartSearchAdapter;

  void initDepartSearchAdapter() {
    mOrganizationDepartSearchAdapter = new OrganizationDepartSearchAdapter(this);
    mOrganizationDepartSearchAdapter.setOnItemClickListener(new OrganizationDepartSearchAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(OrganizationDepart depart) {
        addHistory();
        // In a pick flow the department goes back under ORG_DEPT_EXTRA; otherwise the organization
        // screen opens at that department number.
        if (mRequestCode == REQUEST_ORG_DEPT_ITEM_CLICK) {
          Intent data = new Intent();
          data.putExtra(ORG_DEPT_EXTRA, depart);
          setResult(Activity.RESULT_OK, data);
          finish();
        } else {
          startOrgActivity(depart);
        }
      }
    });
  }

  private void startOrgActivity(OrganizationDepart depart) {
    Intent intent = new Intent(SearchActivity.this, OrganizationActivity.class);
    intent.putExtra("departNumber", depart.getDepartmentNumber());
    startActivity(intent);
  }

  /*部门搜索尾部*/
  FooterAdapter.FooterViewAdapter mDepartFooterAdapter;

  void initDepartFooter() {
    // The footer text is set on each bind; the footer starts hidden and
    // refreshOrganizationDepartUI shows it when more than GROUP_MAX_NUM departments are listed.
    mDepartFooterAdapter = new FooterAdapter.FooterViewAdapter(com.solrorix.dc.R.layout.view_adapter_search_footer) {
      @Override
      public void onBindViewHolder(FooterHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ((TextView) holder.itemView).setText(com.solrorix.dc.R.string.search_more_record);
      }
    };
    mDepartFooterAdapter.setOnItemClickListener(new FooterAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(View view) {
        addHistory();
        // "More" opens a nested result-mode search for departments only, using the current text.
        SearchActivity.startForResult(SearchActivity.this,
                REQUEST_GO_BACK, null, FLAG_DEPARTMENT | FLAG_RESULT, searchTxt.getText().toString());
      }
    });
    mDepartFooterAdapter.setVisible(false);
  }

  /*无联系人*/
  FooterAdapter.FooterViewAdapter mNoUserTipsFooter;

  void initNoUserFooter() {
    // Shown when contact search finds nothing or fails; its button shows a progress dialog and
    // starts ConnectService, and onEvent(HideSyncLoadingEvent) reruns the current search.
    mNoUserTipsFooter = new FooterAdapter.FooterViewAdapter(com.solrorix.dc.R.layout.view_adapter_search_no_user) {
      @SuppressLint("WrongConstant")
      @Override
      public void onBindViewHolder(FooterHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ((TextView) holder.itemView.findViewById(com.solrorix.dc.R.id.header_tv)).setText(com.solrorix.dc.R.string.search_contact_label);
        holder.itemView.findViewById(com.solrorix.dc.R.id.action_synchronous).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // 触发Service进行一次同步
            OrganizationBean.getInstance().showProgressDialog(SearchActivity.this, false);
            Intent intent = new Intent(SearchActivity.this, ConnectService.class);
            intent.setFlags(8);
            startService(intent);
          }
        });
      }
    };
    mNoUserTipsFooter.setVisible(false);
  }

  /*搜索用户尾部*/
  FooterAdapter.FooterViewAdapter mUserFooterAdapter;

  void initUserFooter() {
    // Contact "more" footer, created only outside result mode; refreshOrganizationUI shows it when
    // more than GROUP_MAX_NUM users are in the adapter.
    mUserFooterAdapter = new FooterAdapter.FooterViewAdapter(com.solrorix.dc.R.layout.view_adapter_search_footer) {
      @Override
      public void onBindViewHolder(FooterHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ((TextView) holder.itemView).setText(com.solrorix.dc.R.string.search_more_record);
      }
    };
    mUserFooterAdapter.setOnItemClickListener(new FooterAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(View view) {
        addHistory();
        SearchActivity.startForResult(SearchActivity.this,
                REQUEST_GO_BACK, null, FLAG_CONTACTS | FLAG_RESULT, searchTxt.getText().toString());
      }
    });
    mUserFooterAdapter.setVisible(false);
  }

  GroupSearchAdapter mGroupSearchAdapter;
  FooterAdapter.FooterViewAdapter mGroupFooterAdapter;

  void initGroupSearchAdapter() {
    mGroupSearchAdapter = new GroupSearchAdapter(this);
    mGroupSearchAdapter.setOnItemClickListener(new GroupSearchAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(TeamInfo teamInfo) {
        addHistory();
        // A group tap opens its chat, using the team id for both sid and uid.
        ChatActivity.intent(SearchActivity.this)
                .sid(teamInfo.getTeam_id())
                .name(teamInfo.getName())
                .uid(teamInfo.getTeam_id())
                .rollback(1)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .start();
      }
    });
    // Group "more" footer; refreshGroupUI shows it once GROUP_MAX_NUM or more groups are listed.
    mGroupFooterAdapter = new FooterAdapter.FooterViewAdapter(com.solrorix.dc.R.layout.view_adapter_search_footer) {
      @Override
      public void onBindViewHolder(FooterHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ((TextView) holder.itemView).setText(com.solrorix.dc.R.string.search_more_record);
      }
    };
    mGroupFooterAdapter.setOnItemClickListener(new FooterAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(View view) {
        addHistory();
        SearchActivity.startForResult(SearchActivity.this,
                REQUEST_GO_BACK, null, FLAG_GROUP | FLAG_RESULT, searchTxt.getText().toString());
      }
    });
    mGroupFooterAdapter.setVisible(false);
  }

  /**
   * Assigned in afterViews before any adapter or search method uses them.
   */
  private SidManager sidManager;
  private MessageManager mMessageManager;
  private GroupChatManager mGroupChatManager;
  ChatRecordSearchGroupAdapter mChatRecordSearchGroupAdapter;

  void initChatRecordSearchGroupAdapter() {
    mChatRecordSearchGroupAdapter = new ChatRecordSearchGroupAdapter(this, sidManager);
    mChatRecordSearchGroupAdapter.setOnItemClickListener(new ChatRecordSearchGroupAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(IMMessageWithGroup msg) {
        addHistory();
        // A grouped row with a count above 1 stands for several matches in one conversation, so it
        // opens a nested per-message search limited to that sid; for example, count 3 opens the
        // list, while count 1 jumps straight to the message.
        if (msg.getCount() > 1) {
          SearchActivity.startForResult(SearchActivity.this,
                  REQUEST_GO_BACK, msg.getSId(), FLAG_CHAT_RECORD | FLAG_MULTI | FLAG_RESULT, searchTxt.getText().toString());
        } else {
          gotoChatActivity(msg);
        }
      }
    });
  }


  FooterAdapter.FooterViewAdapter mRecordGroupFooterAdapter;

  void initChatRecordSearchGroupFootAdapter() {
    // Chat-record "more" footer; refreshChatRecordByGroupUI shows it when more than GROUP_MAX_NUM
    // conversations match.
    mRecordGroupFooterAdapter = new FooterAdapter.FooterViewAdapter(com.solrorix.dc.R.layout.view_adapter_search_footer) {
      @Override
      public void onBindViewHolder(FooterHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ((TextView) holder.itemView).setText(com.solrorix.dc.R.string.search_more_record);
      }
    };
    mRecordGroupFooterAdapter.setOnItemClickListener(new FooterAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(View view) {
        addHistory();
        SearchActivity.startForResult(SearchActivity.this,
                REQUEST_GO_BACK, null, FLAG_CHAT_RECORD | FLAG_RESULT, searchTxt.getText().toString());
      }
    });
    mRecordGroupFooterAdapter.setVisible(false);
  }

  //公众号服务通知
  ServiceSearchAdapter mServiceSearchAdapter;

  void initServiceSearchAdapter() {
    mServiceSearchAdapter = new ServiceSearchAdapter();
    mServiceSearchAdapter.setOnItemClickListener(new ServiceSearchAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(ServiceInfo serviceInfo) {
        // Null service info is ignored, and nothing is added to history.
        if (serviceInfo != null) {
          addHistory();
          Intent intent = new Intent(SearchActivity.this, ServiceDetailActivity.class);
          intent.putExtra("sid", serviceInfo.getSid());
          intent.putExtra("serviceNo", serviceInfo);
          startActivity(intent);
        }
      }
    });
  }

  RemoteChatRecordSearchAdapter mRemoteChatRecordSearchAdapter;

  void initRemoteRecordSearchAdapter() {
    mRemoteChatRecordSearchAdapter = new RemoteChatRecordSearchAdapter();
    mRemoteChatRecordSearchAdapter.setOnItemClickListener(new RemoteChatRecordSearchAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(IMMessage msg) {
        addHistory();
        // The tapped message goes back as RESULT_EXTRA with RESULT_OK; each parent search that
        // opened this one with REQUEST_GO_BACK passes it upward through onActivityResult.
        Intent intent = new Intent();
        intent.putExtra(RESULT_EXTRA, msg);
        setResult(Activity.RESULT_OK, intent);
        SearchActivity.this.finish();
      }
    });
  }

  HeaderAdapter.HeaderViewAdapter mLoadingHeader;
  MergeAdapter mAdapter;

  void initAdapter() {
    // The loading header is the first part of mAdapter; doSearch shows it and every refresh path
    // hides it when its rows arrive.
    mLoadingHeader = new HeaderAdapter.HeaderViewAdapter(com.solrorix.dc.R.layout.view_search_loading);
    mLoadingHeader.setVisible(false);
    fromResult = (flag & FLAG_RESULT) == FLAG_RESULT;
    backButton.setVisibility(fromResult ? View.VISIBLE : View.GONE);

    // In result mode only the first matching category is set up
    int categoryFlag = flag;
    if ((categoryFlag & FLAG_CONTACTS) == FLAG_CONTACTS) {
      categoryHeader.addCategory(OrgSearchCategoryHeaderView.Category.Contacts);
      initUserSearchAdapter();
      initNoUserFooter();
      if (fromResult) {
        categoryFlag = 0;
        // In result mode rows come in pages: reaching the bottom fetches the next page from the
        // fields mLimit (15) and mOffset, unless the last refresh set noMoreData.
        mRecyclerView.addOnScrollListener(new OnVerticalScrollListener() {
          @Override
          public void onScrolledToBottom() {
            if (!noMoreData) {
              searchOrganization(searchTxt.getText().toString(), mLimit, mOffset);
            }
          }
        });
      } else {
        // Outside result mode, contacts get a "more" footer instead of paging.
        initUserFooter();
      }
    }

    if ((categoryFlag & FLAG_GROUP) == FLAG_GROUP) {
      categoryHeader.addCategory(OrgSearchCategoryHeaderView.Category.Group);
      initGroupSearchAdapter();
      if (fromResult) {
        categoryFlag = 0;
        mRecyclerView.addOnScrollListener(new OnVerticalScrollListener() {
          @Override
          public void onScrolledToBottom() {
            if (!noMoreData) {
              searchGroup(searchTxt.getText().toString(), true, mLimit, mOffset);
            }
          }
        });
      }
    }

    if ((categoryFlag & FLAG_DEPARTMENT) == FLAG_DEPARTMENT) {
      categoryHeader.addCategory(OrgSearchCategoryHeaderView.Category.Department);
      initDepartSearchAdapter();
      if (fromResult) {
        categoryFlag = 0;
        mRecyclerView.addOnScrollListener(new OnVerticalScrollListener() {
          @Override
          public void onScrolledToBottom() {
            if (!noMoreData) {
              searchOrganizationDepart(searchTxt.getText().toString(), true, mLimit, mOffset);
            }
          }
        });
      } else {
        initDepartFooter();
      }
    }

    if ((categoryFlag & FLAG_CHAT_RECORD) == FLAG_CHAT_RECORD) {
      categoryHeader.addCategory(OrgSearchCategoryHeaderView.Category.ChatRecord);
      // The grouped adapter is always created; result mode also creates the per-message adapter
      // that searchChatRecord and this scroll listener fill.
      initChatRecordSearchGroupAdapter();
      if (fromResult) {
        categoryFlag = 0;
        initChatRecordSearchAdapter();
        mRecyclerView.addOnScrollListener(new OnVerticalScrollListener() {
          @Override
          public void onScrolledToBottom() {
            if (!noMoreData) {
              searchChatRecord(searchTxt.getText().toString(), true);
            }
          }
        });
      } else {
        initChatRecordSearchGroupFootAdapter();
      }
    }
    // Subscriptions and the remote categories get no footer and no paging.
    if ((categoryFlag & FLAG_SUBSCRIPTIONS) == FLAG_SUBSCRIPTIONS) {
      categoryHeader.addCategory(OrgSearchCategoryHeaderView.Category.Subscriptions);
      initServiceSearchAdapter();
    }
    if ((categoryFlag & FLAG_REMOTE_CHAT_TEXT) == FLAG_REMOTE_CHAT_TEXT) {
      categoryHeader.addCategory(OrgSearchCategoryHeaderView.Category.ChatText);
    }
    if ((categoryFlag & FLAG_REMOTE_CHAT_FILE) == FLAG_REMOTE_CHAT_FILE) {
      categoryHeader.addCategory(OrgSearchCategoryHeaderView.Category.ChatFile);
    }
    if (((categoryFlag & FLAG_REMOTE_CHAT_TEXT) == FLAG_REMOTE_CHAT_TEXT) || ((categoryFlag & FLAG_REMOTE_CHAT_FILE) == FLAG_REMOTE_CHAT_FILE)) {
      initRemoteRecordSearchAdapter();
    }
    // The hint lists the range of categories added above, as reported by
    // categoryHeader.getSearchRange().
    searchTxt.setHint(getString(com.solrorix.dc.R.string.mc_search_header_hint_format, categoryHeader.getSearchRange()));
    // Merges the loading header with every category adapter and footer in the order listed;
    // adapters for categories not set up above are still null at this point.
    mAdapter = new MergeAdapter(mLoadingHeader,
            mOrganizationDepartSearchAdapter,
            mDepartFooterAdapter,
            mOrganizationSearchAdapter,
            mUserFooterAdapter,
            mNoUserTipsFooter,
            mGroupSearchAdapter,
            mGroupFooterAdapter,
            mChatRecordSearchGroupAdapter,
            mRecordGroupFooterAdapter,
            mChatRecordSearchAdapter,
            mServiceSearchAdapter,
            mRemoteChatRecordSearchAdapter
    );
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A nested search opened with REQUEST_GO_BACK that returned RESULT_OK closes this screen too.
    // With data, such as a remote message, the result keeps moving up the chain. The cancel button
    // returns OK with no data, which becomes RESULT_CANCELED here, so the closing stops at this
    // screen's caller.
    if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_GO_BACK) {
      setResult(data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
      onBackPressed();
    }
  }


  void handleDelay(String keyword) {
    emptyLayout.setVisibility(View.GONE);
    // Empty text clears the results, switches back to the blank adapter and reloads history.
    if (TextUtils.isEmpty(keyword)) {
      mAdapter.clear();
      mRecyclerView.setAdapter(blankAdapter);
      getSearchHistory();
    } else {
      // Only the first non-empty keyword after the blank view swaps adapters; later keywords reuse
      // mAdapter.
      if (mRecyclerView.getAdapter() != mAdapter) {
        mRecyclerView.setBackgroundResource(com.branoro.wrap.R.color.transparent);
        mRecyclerView.setAdapter(mAdapter);
      }
      doSearch(keyword);
    }
  }

  /**
   * Each search starts at offset 0 with paging re-enabled and old rows cleared; the page size is
   * 15 in result mode and 5 otherwise. Each category method queues its work and returns at once,
   * so results arrive later on the main thread.
   */
  synchronized private void doSearch(final String keyword) {
    mOffset = 0L;
    noMoreData = false;
    mAdapter.clear();
    mLoadingHeader.setVisible(true);
    long limit = fromResult ? 15L : 5L;
    if ((flag & FLAG_DEPARTMENT) == FLAG_DEPARTMENT) {
      searchOrganizationDepart(keyword, false, limit, 0L);
    }
    if ((flag & FLAG_CONTACTS) == FLAG_CONTACTS) {
      searchOrganization(keyword, limit, 0L);
    }
    if ((flag & FLAG_GROUP) == FLAG_GROUP) {
      searchGroup(keyword, false, limit, 0L);
    }
    if ((flag & FLAG_CHAT_RECORD) == FLAG_CHAT_RECORD) {
      // Only a flag built with FLAG_MULTI (bits 1, 2 and 8) gets per-message results; otherwise
      // matches are grouped by conversation.
      if ((flag & FLAG_MULTI) == FLAG_MULTI) {
        searchChatRecord(keyword, false);
      } else {
        searchChatRecordByGroup(keyword, false, limit, 0L);
      }
    }
    if ((flag & FLAG_SUBSCRIPTIONS) == FLAG_SUBSCRIPTIONS) {
      searchService(keyword);
    }
    // The keyword is lowercased because the remote filter compares it with lowercased id, name,
    // body and file name.
    boolean containFile = (flag & FLAG_REMOTE_CHAT_FILE) == FLAG_REMOTE_CHAT_FILE;
    boolean containText = (flag & FLAG_REMOTE_CHAT_TEXT) == FLAG_REMOTE_CHAT_TEXT;
    if (containText || containFile) {
      searchRemoteChatRecord(keyword.toLowerCase(), containText, containFile);
    }
  }

  long count;
  /**
   * Total match count from queryForKeywordCount, taken only for a first page and passed to the
   * adapter's setData.
   */
  long mSearchChatRecordCount;

  void searchChatRecord(final String keyword, final boolean loadMore) {
    // Runs on Schedulers.single(), one shared thread, so this query waits behind the other
    // searches that use it; the list is then delivered on the main thread.
    Flowable.create(new FlowableOnSubscribe<List<IMMessageWithGroup>>() {
      @Override
      public void subscribe(FlowableEmitter<List<IMMessageWithGroup>> e) throws Exception {
        String groupWhere;
        String[] args;
        // The sid clause and its argument are added only when a session is set; args must follow
        // the order of the ? placeholders: optional sid, two LIKE patterns, limit, offset, with
        // paging taken from the fields.
        if (TextUtils.isEmpty(sid)) {
          groupWhere = "";
          args = new String[]{
                  "%" + keyword + "%",
                  "%" + keyword + "%",
                  String.valueOf(mLimit),
                  String.valueOf(mOffset)
          };
        } else {
          groupWhere = " sId = ? AND ";
          args = new String[]{
                  sid,
                  "%" + keyword + "%",
                  "%" + keyword + "%",
                  String.valueOf(mLimit),
                  String.valueOf(mOffset)
          };
        }
        // The left join supplies group name and avatar; rows with no TeamInfo match get a null
        // name, so IFNULL falls back to the sender's fName. Newest messages come first.
        String sql = "SELECT Message.* "
                + ",IFNull(TeamInfo.name,Message.fName) as name"
                + ",TeamInfo.headinfo  FROM Message LEFT JOIN TeamInfo ON Message.sId = TeamInfo.team_id "
                + "WHERE " + groupWhere + " "
                + "((body LIKE ? OR fName LIKE ?) AND (subType = 1 OR subType = 11) AND Message.type = 1 AND Message.msgDeliveryState<>3) "
                + "ORDER BY timestamp DESC "
                + "LIMIT ? OFFSET ? ";

        // A first page also fetches the total count. For a load-more page, the query is skipped
        // when the offset is already past the rows shown; for example, mOffset 30 with 25 items
        // returns without emitting, so no refresh runs.
        if (!loadMore) {
          mSearchChatRecordCount = mMessageManager.queryForKeywordCount(sid, keyword, "body","fName");
        } else if (mOffset > mChatRecordSearchAdapter.getItemCount() - 1) {
          return;
        }
        Cursor cursor = mMessageManager.query(sql, args);
        List<IMMessageWithGroup> list = new ArrayList<>();
        if (cursor != null) {
          while (cursor.moveToNext()) {
            IMMessageWithGroup message = new IMMessageWithGroup();
            mMessageManager.parseCursor(cursor, message);
            message.setGroupName(cursor.getString(cursor.getColumnIndex("name")));
            message.setHeadinfo(cursor.getString(cursor.getColumnIndex("headinfo")));
            // In one-to-one sessions the title becomes the directory name of the other party: the
            // receiver if this user sent the message, otherwise the sender. An empty app_key
            // column means the client's own app key.
            if (sidManager.getType(message.getSId()) == SidType.CONTACT) {
              String toAppKey = cursor.getString(cursor.getColumnIndex("app_key"));
              final String appkey = TextUtils.isEmpty(toAppKey) ?
                      MIMClient.getAppKey() : toAppKey;
              String otherId = message.isSender() ? message.getToId() : message.getFId();
              OrganizationUser user = SessionBean.getInstance().getUser(otherId, appkey);
              if (user != null) {
                message.setGroupName(user.getCn());
              }
            }
            serialShortString(message);
            list.add(message);
          }
          cursor.close();
        }
        e.onNext(list);
      }
    }, BackpressureStrategy.LATEST)
            .subscribeOn(Schedulers.single())
            .compose(this.<List<IMMessageWithGroup>>bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<List<IMMessageWithGroup>>() {
              @Override
              public void accept(List<IMMessageWithGroup> list) throws Exception {
                refreshChatRecordResultUI(keyword, list, loadMore);
              }
            });
  }

  /**
   * Builds the preview after serial(): common messages use the body, and rich text joins element
   * texts with the image label in place of images; other subtypes get no short text here.
   */
  private void serialShortString(IMMessage message) {
    message.serial();
    MessageType.SubType subType = message.getMessageSubType();
    if (subType == MessageType.SubType.MESSAGE_CHAT_COMMON) {
      message.setShortText(message.getBody());
    } else if (subType == MessageType.SubType.MESSAGE_CHAT_RICHTEXT) {
      List<IMMessage.ElementRichText> contents = message.getElementContents();
      StringBuilder sb = new StringBuilder();
      for (IMMessage.ElementRichText content : contents) {
        if (TextUtils.equals(content.type, "image")) {
          sb.append(getString(com.solrorix.dc.R.string.message_session_type_image));
        } else {
          sb.append(content.text);
        }
      }
      message.setShortText(sb.toString());
    }
  }

  /**
   * Paging check with mLimit 15: a first page of 15 rows at offset 0 gives 15 - 0 == 15, so
   * mOffset moves to 15; a next page of 4 gives 19 - 15 = 4, which sets noMoreData and stops
   * further loads.
   */
  void refreshChatRecordResultUI(String keyword, List<IMMessageWithGroup> list, boolean loadMore) {
    mLoadingHeader.setVisible(false);
    if (list == null || list.isEmpty()) {
      noMoreData = true;
      handleNoData();
    } else {
      if (loadMore) {
        mChatRecordSearchAdapter.addData(list);
      } else {
        mChatRecordSearchAdapter.setData((int) mSearchChatRecordCount, keyword, list);
      }
      if (mChatRecordSearchAdapter.getCount() - mOffset != mLimit) {
        noMoreData = true;
      } else {
        mOffset += mLimit;
      }
    }
  }

  /**
   * The mLimit and mOffset parameters hide the fields, so the query uses the values passed in (5
   * or 15, offset 0 from doSearch), while refreshChatRecordByGroupUI advances the field mOffset.
   */
  void searchChatRecordByGroup(final String keyword, final boolean loadMore, final long mLimit, final long mOffset) {
    Flowable.create(new FlowableOnSubscribe<List<IMMessageWithGroup>>() {
      @Override
      public void subscribe(FlowableEmitter<List<IMMessageWithGroup>> e) throws Exception {
        // One row per conversation: COUNT(*) counts matches in that sId, and otherId is toId
        // unless toId equals the current uid, in which case it is fId; for example, lastUid "u1",
        // toId "u1", fId "u2" gives otherId "u2".
        String sql = "SELECT COUNT(*),Message.* "
                + ",TeamInfo.headinfo"
                + ",IFNull(TeamInfo.name,Message.fName) as name"
                + ",IFNull(NullIF(toId,?),fId) as otherId "
                + "FROM Message LEFT JOIN TeamInfo ON Message.sId = TeamInfo.team_id "
                + "WHERE ((body LIKE ? OR fName LIKE ?) AND (subType = 1 OR subType = 11) AND Message.type = 1 AND Message.msgDeliveryState<>3) "
                + "GROUP BY sId "
                + "ORDER BY timestamp DESC "
                + "LIMIT ? OFFSET ? ;";

        Cursor cursor = mMessageManager.query(sql,
          ConnectApplication.getInstance().getLastUid(),
          "%" + keyword + "%",
          "%" + keyword + "%",
          String.valueOf(mLimit),
          String.valueOf(mOffset));
        List<IMMessageWithGroup> list = new ArrayList<>();
        if (cursor != null) {
          while (cursor.moveToNext()) {
            IMMessageWithGroup message = new IMMessageWithGroup();
            mMessageManager.parseCursor(cursor, message);
            // The count is read by its literal column name "COUNT(*)".
            message.setCount(cursor.getInt(cursor.getColumnIndex("COUNT(*)")));
            message.setGroupName(cursor.getString(cursor.getColumnIndex("name")));
            message.setHeadinfo(cursor.getString(cursor.getColumnIndex("headinfo")));
            message.setOtherId(cursor.getString(cursor.getColumnIndex("otherId")));
            String toAppKey = cursor.getString(cursor.getColumnIndex("app_key"));
            final String appkey = TextUtils.isEmpty(toAppKey) ?
                    MIMClient.getAppKey() : toAppKey;
            if (sidManager.getType(message.getSId()) == SidType.CONTACT) {
              final OrganizationUser user = SessionBean.getInstance().getUser(message.getOtherId(), appkey);
              if (user != null) {
                message.setGroupName(user.getCn());
              }
            }
            serialShortString(message);
            list.add(message);
          }
          cursor.close();
        }
        e.onNext(list);
      }
    }, BackpressureStrategy.LATEST)
            .subscribeOn(Schedulers.single())
            .compose(this.<List<IMMessageWithGroup>>bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<List<IMMessageWithGroup>>() {
              @Override
              public void accept(List<IMMessageWithGroup> list) throws Exception {
                refreshChatRecordByGroupUI(keyword, list, loadMore);
              }
            }, new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
              }
            });
  }

  void refreshChatRecordByGroupUI(String keyword, List<IMMessageWithGroup> list, boolean loadMore) {
    mLoadingHeader.setVisible(false);
    if (list == null || list.isEmpty()) {
      noMoreData = true;
      handleNoData();
    } else {
      if (loadMore) {
        mChatRecordSearchGroupAdapter.addData(list);
      } else {
        mChatRecordSearchGroupAdapter.setData(keyword, list);
      }
      // Paging state moves only in result mode; the mixed view shows one fixed page.
      if (fromResult) {
        if (mChatRecordSearchGroupAdapter.getCount() - mOffset != mLimit) {
          noMoreData = true;
        } else {
          mOffset += mLimit;
        }
      }
    }
    // Outside result mode the footer appears when more than GROUP_MAX_NUM conversations are in the
    // adapter.
    if (!fromResult) {
      mRecordGroupFooterAdapter.setVisible(mChatRecordSearchGroupAdapter.getItemCount() > GROUP_MAX_NUM);
    }
  }

  void searchGroup(final String keyword, final boolean loadMore, final long mLimit, final long mOffset) {
    // subscribeOn covers just and map, so the query in map runs on the single scheduler; the limit
    // and offset parameters hide the fields, as in searchChatRecordByGroup.
    Flowable.just(keyword)
      .map(new Function<String, List<TeamInfo>>() {
        @Override
        public List<TeamInfo> apply(String keyword) throws Exception {
          List<TeamInfo> groups = new ArrayList<>();
          // Joins each valid group to a per-sId message timestamp to sort groups by latest
          // activity; groups with no messages get NULL, which SQLite sorts last under DESC.
          String sql = "SELECT * FROM TeamInfo LEFT JOIN (SELECT Message.sId,Message.timestamp " +
            "FROM Message GROUP BY Message.sId ORDER BY timestamp DESC )" +
            " AS TMP ON TMP.sId = TeamInfo.team_id WHERE TeamInfo.name like ?" +
            " AND TeamInfo.valid = 1 ORDER BY TMP.timestamp DESC LIMIT ? OFFSET ? ";
          Cursor cursor = mGroupChatManager.query(sql, "%" + keyword + "%",
                  String.valueOf(mLimit),
                  String.valueOf(mOffset));
          if (cursor != null) {
            while (cursor.moveToNext()) {
              TeamInfo teamInfo = new TeamInfo();
              mGroupChatManager.parseCursor(cursor, teamInfo);
              groups.add(teamInfo);
            }
            cursor.close();
          }
          return groups;
        }
      })
      .subscribeOn(Schedulers.single())
      .compose(this.<List<TeamInfo>>bindUntilEvent(ActivityEvent.DESTROY))
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Consumer<List<TeamInfo>>() {
        @Override
        public void accept(List<TeamInfo> groups) throws Exception {
          refreshGroupUI(keyword, groups, loadMore);
        }
      }, new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
          MLog.e(throwable);
        }
      });
  }

  void refreshGroupUI(String keyword, List<TeamInfo> list, boolean loadMore) {
    mLoadingHeader.setVisible(false);
    if (list == null || list.isEmpty()) {
      noMoreData = true;
      handleNoData();
    } else {
      if (loadMore) {
        mGroupSearchAdapter.addData(list);
      } else {
        mGroupSearchAdapter.setData(keyword, list);
      }
      if (fromResult) {
        if (mGroupSearchAdapter.getCount() - mOffset != mLimit) {
          noMoreData = true;
        } else {
          mOffset += mLimit;
        }
      }
    }
    if (!fromResult) {
      // The group footer appears at GROUP_MAX_NUM or more, so a full 5-row preview page shows it.
      mGroupFooterAdapter.setVisible(mGroupSearchAdapter.getItemCount() >= GROUP_MAX_NUM);
    }
  }

  void searchOrganizationDepart(final String keyword, final boolean loadMore, final long mLimit, final long mOffset) {
    // The DAO query runs on the single scheduler; the limit and offset parameters hide the paging
    // fields.
    Flowable.fromCallable(new Callable<List<OrganizationDepart>>() {
      @Override
      public List<OrganizationDepart> call() throws Exception {
        OrganizationDepartDao dao = OrganizationDepartDao.getInstance();
        List<OrganizationDepart> departs = dao.queryListByKeyword(keyword, mLimit, mOffset);
        MLog.d("keyword:%s limit:%d offset:%d", keyword, mLimit, mOffset);
        return departs;
      }
    })
            .subscribeOn(Schedulers.single())
            .compose(this.<List<OrganizationDepart>>bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<List<OrganizationDepart>>() {
              @Override
              public void accept(List<OrganizationDepart> list) throws Exception {
                refreshOrganizationDepartUI(keyword, list, loadMore);
              }
            }, new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
              }
            });
  }

  void refreshOrganizationDepartUI(String keyword, List<OrganizationDepart> list, boolean loadMore) {
    mLoadingHeader.setVisible(false);
    if (list == null || list.isEmpty()) {
      noMoreData = true;
      handleNoData();
    } else {
      if (loadMore) {
        mOrganizationDepartSearchAdapter.addList(list);
      } else {
        mOrganizationDepartSearchAdapter.setList(keyword, list);
      }
      if (fromResult) {
        if (mOrganizationDepartSearchAdapter.getCount() - mOffset != mLimit) {
          noMoreData = true;
        } else {
          mOffset += mLimit;
        }
      }
    }
    if (!fromResult) {
      // The department footer needs more than GROUP_MAX_NUM items in the adapter.
      mDepartFooterAdapter.setVisible(mOrganizationDepartSearchAdapter.getItemCount() > GROUP_MAX_NUM);
    }
  }

  void searchOrganization(final String keyword, final long mLimit, final long mOffset) {
    MLog.d("keyword:%s limit:%d offset:%d", keyword, mLimit, mOffset);
    // If reading the last uid throws SQLException, the value stays null and is still passed to the
    // search.
    String lastUidString = null;
    try {
      lastUidString = MIMClient.getManager(SessionManager.class).getLastUidString();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    Observable<SearchPage> pageObserable = getSearchPage(keyword, lastUidString, mLimit, mOffset);
    pageObserable.compose(this.<SearchPage>bindUntilEvent(ActivityEvent.DESTROY))
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new OrgObserver<SearchPage>(context) {
        @Override
        public void onSuccess(SearchPage searchPage) throws Exception {
          refreshOrganizationUI(keyword, searchPage, mLimit == 5L);
        }
        @Override
        public void onFailed(Throwable throwable) {
          // mNoUserTipsFooter exists only when the contacts category was set up, hence the null
          // checks before showing the tip on failure.
          if (mLoadingHeader != null) {
            mLoadingHeader.setVisible(false);
          }
          if (mNoUserTipsFooter != null) {
            mNoUserTipsFooter.setVisible(true);
          }
          MLog.e(throwable);
        }
      });
  }

  private Observable<SearchPage> getSearchPage(String keyword, String lastUidString, long mLimit, long mOffset) {
    // Builds the request header from the chained with... options and sends keyword, last uid and
    // paging to searchUserCursor, which returns the page as an Observable.
    return Organization.getInstance(this).searchUserCursor(
      OrgRequestHeaderBuilder.min()
        .withPositionName()
        .withPositionNameEn()
        .withTelNumber()
        .withPinyin()
        .withMobile()
        .withMail()
        .withContactExtras()
        .withDepartmentName()
        .withDepartmentNameEn(),
      keyword,
      lastUidString,
      mLimit,
      mOffset);
  }

  void refreshOrganizationUI(String keyword, SearchPage page, boolean limited) {
      mLoadingHeader.setVisible(false);
      mOrganizationSearchAdapter.setLimitCount(limited ? 5 : Integer.MAX_VALUE);
      // Paging stops when the page reports no next page, not by comparing row counts as the other
      // categories do.
      noMoreData = !page.isHasNextPage();
      if (page.getTotal() > 0) {
          mNoUserTipsFooter.setVisible(false);
          // When the org_only_net resource is true, a first page replaces the list and later pages
          // are appended; otherwise every page replaces the list.
          if (context.getResources().getBoolean(com.branoro.wrap.R.bool.org_only_net)) {
              if (page.isFirstPage()) {
                  mOrganizationSearchAdapter.setList(keyword, page.getCursor());
              } else {
                  mOrganizationSearchAdapter.addCursor(keyword, page.getCursor());
              }
          } else {
              mOrganizationSearchAdapter.setList(keyword, page.getCursor());
          }
          // The offset moves by 15 only in result mode while another page exists.
          if (fromResult && !noMoreData) {
              mOffset += mLimit;
          }
      } else {
          handleNoData();
      }
      if (!fromResult) {
          mUserFooterAdapter.setVisible(mOrganizationSearchAdapter.getItemCount() > GROUP_MAX_NUM);
      }
  }

  private void searchRemoteChatRecord(final String keyword, final boolean containText, final boolean containFile) {
    Observable.just(keyword)
            .map(new Function<String, List<IMMessage>>() {
              @Override
              public List<IMMessage> apply(String s) throws Exception {
                List<IMMessage> result = new ArrayList<>();
                // Reads the shared static list ChatRecordAllFragment.messages; if it is null the
                // result stays empty.
                List<IMMessage> messages = ChatRecordAllFragment.messages;
                if (messages != null) {
                  // Walks from the end of the list, so results come out in reverse list order.
                  for (int i = messages.size() - 1; i >= 0; i--) {
                    IMMessage message = messages.get(i);
                    // Keeps only chat messages that are not recalled and whose subtype matches the
                    // requested text or file kind.
                    if (message.getMessageType() == MessageType.MESSAGE_CHAT &&
                            message.getDeliveryStateType() != IMMessage.DeliveryState.MSG_RECALL &&
                            ((containText && (message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_COMMON
                                    || message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_RICHTEXT))
                            || (containFile && message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_FILE))
                            ) {
                      // The checks chain: an id hit makes nameContain true, and any hit makes
                      // bodyContain true. Tag 1 marks id or name hits; for example, keyword "rep"
                      // with fName "Report" gets tag 1.
                      boolean userIdContain = message.getFId().toLowerCase().contains(keyword);
                      boolean nameContain = userIdContain || message.getFName().toLowerCase().contains(keyword);
                      boolean bodyContain = nameContain || message.getBody().toLowerCase().contains(keyword);
                      if (userIdContain || nameContain || bodyContain) {
                        serialShortString(message);
                        message.setTag(com.solrorix.dc.R.id.sort, (userIdContain || nameContain) ? 1 : 0);
                        // A file message that matched neither id nor name is kept only if its file
                        // name also contains the keyword.
                        if (!nameContain && message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_FILE) {
                          if (message.getElementFile() != null && message.getElementFile().fName.toLowerCase().contains(keyword)) {
                            result.add(message);
                          }
                        } else {
                          result.add(message);
                        }
                      }
                    }
                  }
                }
                return result;
              }
            })
            .subscribeOn(Schedulers.io())
            .map(new Function<List<IMMessage>, List<IMMessage>>() {
              @Override
              public List<IMMessage> apply(List<IMMessage> messages) throws Exception {

                // Sorting by tag in descending order puts id and name hits (1) before body-only
                // hits (0); Collections.sort is stable, so each group keeps the reverse-list order
                // built above.
                Collections.sort(messages, new Comparator<IMMessage>() {
                  @Override
                  public int compare(IMMessage o1, IMMessage o2) {
                    return ((int) o2.getTag(com.solrorix.dc.R.id.sort)) - ((int) o1.getTag(com.solrorix.dc.R.id.sort));
                  }
                });
                return messages;
              }
            })
            .compose(this.<List<IMMessage>>bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<List<IMMessage>>() {
              @Override
              public void accept(List<IMMessage> messages) throws Exception {
                mLoadingHeader.setVisible(false);
                // File-only searches use the file label; any search that includes text uses the
                // chat label.
                if (containFile && !containText) {
                  mRemoteChatRecordSearchAdapter.setTipsFormat(com.solrorix.dc.R.string.chat_record_file_search_label);
                } else {
                  mRemoteChatRecordSearchAdapter.setTipsFormat(com.solrorix.dc.R.string.chat_record_search_label);
                }
                if (messages == null || messages.isEmpty()) {
                  noMoreData = true;
                  handleNoData();
                } else {
                  mRemoteChatRecordSearchAdapter.setData(messages.size(), keyword, messages);
                  if (mChatRecordSearchAdapter == null || mChatRecordSearchAdapter.getCount() - mOffset != mLimit) {
                    noMoreData = true;
                  } else {
                    mOffset += mLimit;
                  }
                }
              }
            });
  }

  /**
   * When a contact adapter exists and is empty, the sync tip is shown and the empty layout hidden;
   * otherwise the empty layout appears only if the whole merged adapter has no items.
   */
  void handleNoData() {
    if (mOrganizationSearchAdapter != null && mOrganizationSearchAdapter.getCount() == 0) {
      mNoUserTipsFooter.setVisible(true);
      emptyLayout.setVisibility(View.GONE);
    } else {
      emptyLayout.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
  }

  SearchHistoryAdapter mSearchHistoryAdapter;

  /**
   * mLimit is the fixed 15-row page for result-mode paging; mOffset and noMoreData are shared by
   * all categories and reset by doSearch.
   */
  final long mLimit = 15L;
  long mOffset = 0L;
  boolean noMoreData = false;


  /**
   * Newest first, at most 15 entries, saved per user as JSON under user_search_history.
   */
  List<String> mHistory = new ArrayList<>();

  void getSearchHistory() {

    // Preferences are read only when the in-memory list is empty: the boolean decides in doOnNext,
    // on the single scheduler, whether to parse the stored JSON, and refreshHistoryUI then runs on
    // the main thread.
    Flowable.just(mHistory == null || mHistory.isEmpty())
            .doOnNext(new Consumer<Boolean>() {
              @Override
              public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                  String historyJson = PreferencesBean.getInstance().getUserPreferences(ConnectApplication.getInstance().getLastUid()).getString("user_search_history", null);
                  if (!TextUtils.isEmpty(historyJson)) {
                    mHistory = new Gson().fromJson(historyJson, new TypeToken<ArrayList<String>>() {
                    }.getType());
                  }
                }
              }
            })
            .subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(new Consumer<Boolean>() {
              @Override
              public void accept(Boolean aBoolean) throws Exception {
                refreshHistoryUI();
              }
            }, new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
              }
            });
  }

  /**
   * With no history the header fills the screen; otherwise it shrinks to 120 dp so the history
   * list fits below it.
   */
  void refreshHistoryUI() {
    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) categoryHeader.getLayoutParams();
    if (mHistory.isEmpty()) {
      layoutParams.height = RecyclerView.LayoutParams.MATCH_PARENT;
      categoryHeader.setLayoutParams(layoutParams);
    } else {
      layoutParams.height = ScreenUtil.dip2px(this, 120f);
      categoryHeader.setLayoutParams(layoutParams);
    }
    mSearchHistoryAdapter.setHistory(mHistory);
  }

  /**
   * Example: with 15 entries, a new keyword goes to index 0, making 16, and index 15, the oldest,
   * is dropped before saving. A keyword already stored is neither moved nor saved again.
   */
  void addHistory() {
    String keyword = searchTxt.getText().toString();
    if (!mHistory.contains(keyword)) {
      mHistory.add(0, keyword);
      if (mHistory.size() > 15) {
        mHistory.remove(15);
      }
      PreferencesBean.getInstance().getUserPreferences(ConnectApplication.getInstance().getLastUid())
              .edit()
              .putString("user_search_history", new Gson().toJson(mHistory))
              .apply();
    }
  }

  /**
   * Stores an empty string, which getSearchHistory treats as nothing to parse.
   */
  void clearHistory() {
    mHistory.clear();
    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) categoryHeader.getLayoutParams();
    layoutParams.height = RecyclerView.LayoutParams.MATCH_PARENT;
    categoryHeader.setLayoutParams(layoutParams);
    PreferencesBean.getInstance().getUserPreferences(ConnectApplication.getInstance().getLastUid())
            .edit()
            .putString("user_search_history", "")
            .apply();
  }

  void searchService(final String keyword) {
    // Flowable.empty completes at once, so doOnComplete, placed after observeOn, runs the lookup
    // on the single scheduler; results return as a ServiceSearchResult event.
    Flowable.empty()
            .observeOn(Schedulers.single())
            .compose(this.<Object>bindUntilEvent(ActivityEvent.DESTROY))
            .doOnComplete(new Action() {
              @Override
              public void run() throws Exception {
                ServiceBean.getInstance().getServiceForName(keyword);
              }
            }).subscribe();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ServiceSearchResult result) {
    // Applied only while resumed. An empty result shows the empty layout only if the merged
    // adapter has no items; exceptions are logged.
    if (isResume) {
      try {
        List<ServiceInfo> services = result.getData();
        mLoadingHeader.setVisible(false);
        if (services == null || services.isEmpty()) {
          if (mAdapter.getItemCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
          }
        } else {
          emptyLayout.setVisibility(View.GONE);
          mServiceSearchAdapter.setData(services);
        }
      } catch (Exception e) {
        MLog.e(e);
      }
    }
  }

  @Override
  public void onClick(View v) {
    // Cancel returns RESULT_OK with no data, which a parent search turns into RESULT_CANCELED; the
    // back button leaves the result unset.
    if (v.getId() == com.branoro.wrap.R.id.btn_cancel) {
      setResult(Activity.RESULT_OK);
    }
    onBackPressed();
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Every touch hides the keyboard before normal dispatch.
    SystemUtil.hideSoftInput(this);
    return super.dispatchTouchEvent(ev);
  }

  /**
   * Zero durations and no change animations, so data swaps redraw rows at once.
   */
  private void closeAnim(RecyclerView rv) {
    RecyclerView.ItemAnimator animator = rv.getItemAnimator();
    animator.setAddDuration(0);
    animator.setChangeDuration(0);
    animator.setMoveDuration(0);
    animator.setRemoveDuration(0);
    if (animator instanceof SimpleItemAnimator) {
      ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
    }
  }

  abstract static class OnVerticalScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      // canScrollVertically(-1) false means the list is at the top; that check runs first, so a
      // list too short to scroll reports top, never bottom, and does not trigger a load-more.
      if (!recyclerView.canScrollVertically(-1)) {
        onScrolledToTop();
      } else if (!recyclerView.canScrollVertically(1)) {
        onScrolledToBottom();
      }

      // Direction callbacks forward to the no-argument hooks; the subclasses here override only
      // onScrolledToBottom.
      if (dy < 0) {
        onScrolledUp(dy);
      } else if (dy > 0) {
        onScrolledDown(dy);
      }
    }

    public void onScrolledUp(int dy) {
      onScrolledUp();
    }

    public void onScrolledDown(int dy) {
      onScrolledDown();
    }

    public void onScrolledUp() {
    }

    public void onScrolledDown() {
    }

    public void onScrolledToTop() {

    }

    public void onScrolledToBottom() {

    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(FinishEvent event) {
    // A FinishEvent closes this screen.
    finish();
  }

  public class FinishActivityEvent {
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(HideSyncLoadingEvent event) {
    // Reruns the search for the current text, so synced contacts appear; an empty field shows
    // history instead.
    handleDelay(searchTxt.getText().toString());
  }


  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(GroupDismissEvent event) {
    // A dismissed group leaves stale rows, so the current search is rerun.
    handleDelay(searchTxt.getText().toString());
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(TeamQuitEvent event) {
    try {
      // Refreshes only when the quitter is the current user, with both uids compared in lowercase;
      // any exception, such as a null sender, is logged.
      if (TextUtils.equals(event.getFrom().toLowerCase(), CommonApplication.getApp().getLastUid().toLowerCase())) {
        handleDelay(searchTxt.getText().toString());
      }
    } catch (Exception e) {
      MLog.e(e);
    }
  }
}
