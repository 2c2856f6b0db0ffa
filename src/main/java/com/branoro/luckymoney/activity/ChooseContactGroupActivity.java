/*
 * Lets the user choose exactly a requested number of members of one group and returns their uids
 * to the caller. Members load off the main thread and fill a grid. Tapping a member toggles it in
 * the grid adapter's selection list, which the horizontal avatar strip shares and redraws. Text in
 * the search field filters the loaded members by uid or cn, and the confirm button is enabled only
 * when the selection count matches the requested quantity. Confirming finishes with RESULT_OK and
 * the extras jid and jids.
 */
package com.branoro.luckymoney.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.event.GetUserListEvent;
import com.branoro.commonui.model.UserInfo;
import com.branoro.commonui.util.StatusBarUtil;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.R2;
import com.branoro.luckymoney.adapter.ContactGroupAdapter;
import com.branoro.luckymoney.type.LMType;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChooseContactGroupActivity extends BaseActivity {

    public static final int FLAG_CONTACT = 1003;

    /**
     * Selection rules depend on these launch extras: type (Direct forbids picking yourself), jid
     * (the group; if empty, the screen closes) and quantity (the exact number to pick, 0 if
     * absent).
     */
    LMType type;
    String jid;
    int quantity;
    @BindView(R2.id.ll_selecteds)
    RecyclerView ll_selecteds;
    /**
     * Owns the selection list, and selectAdapter is given the same list, so both views show one
     * set of choices.
     */
    ContactGroupAdapter adapter;
    private SelectAdapter selectAdapter;
    String[] unSelect;
    @BindView(R2.id.gv_members)
    PullToRefreshGridView gv_members;

    @BindView(R2.id.btn_sure)
    Button btn_sure;
    @BindView(R2.id.empty_layout)
    View empty_layout;

    private CommonApplication application;

    @BindView(R2.id.search_tv)
    EditText search_tv;
    /**
     * Holds the last non-empty member list loaded; searches filter it, and an empty query restores
     * it.
     */
    private ArrayList<UserInfo> allUsers;
    private String keyWords;
    private ArrayList<UserInfo> searchResult;
    /**
     * Starts at 0 and is only decremented or reset to 0 in this class, so the check in handleDelay
     * always passes.
     */
    private int count;
    @BindString(R2.string.lm_contact_choose)
    String lm_contact_choose;
    @BindString(R2.string.lm_tips_choose_ok)
    String lm_tips_choose_ok;
    @BindString(R2.string.lm_tips_choose_limit)
    String lm_tips_choose_limit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lm_choose_contacts_group);
        ButterKnife.bind(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.lm_redee), 0);
        type = (LMType) getIntent().getSerializableExtra("type");
        jid = getIntent().getStringExtra("jid");
        quantity = getIntent().getIntExtra("quantity", 0);
        unSelect = getIntent().getStringArrayExtra("unSelect");
        application = (CommonApplication) getApplicationContext();
        // afterViews needs the extras and the application read above.
        afterViews();
    }

    void afterViews() {
        getCustomActionBar().setTitle(lm_contact_choose);
        getCustomActionBar().showBottomLine(true);
        // Without a group id there is nothing to load, so the screen closes before any adapter is
        // created.
        if (TextUtils.isEmpty(jid)) {
            finish();
            return;
        }
        adapter = new ContactGroupAdapter(this);
        gv_members.setAdapter(adapter);
        gv_members.setPullToRefreshEnabled(false);
        searchResult = new ArrayList<>();

        gv_members.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserInfo item = (UserInfo) parent.getItemAtPosition(position);
                // Tapping toggles membership in the shared selection list; adding is refused for
                // your own uid in Direct mode and once the list already holds quantity items.
                if (!adapter.getSelects().contains(item)) {
                    if (type == LMType.Direct && application.getMcUser().getUid().equals(item.getUid())) {
                        Toast.makeText(ChooseContactGroupActivity.this, getString(R.string.lm_tips_cannot_myself), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Example: with quantity 3 and three members selected, a fourth tap shows the
                    // limit toast and changes nothing.
                    if (adapter.getSelects().size() >= quantity) {
                        Toast.makeText(ChooseContactGroupActivity.this, String.format(lm_tips_choose_limit, quantity), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    adapter.getSelects().add(item);
                } else {
                    adapter.getSelects().remove(item);
                }
                // After any change the grid, the avatar strip and the confirm button are all
                // refreshed so they agree.
                adapter.notifyDataSetChanged();
                selectAdapter.setItems(adapter.getSelects());
                refreshBtnSure();
            }
        });
        gv_members.setPullToRefreshOverScrollEnabled(false);
        gv_members.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                handleData();
            }
        });
        gv_members.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Image loading keeps running while the list is idle or being dragged, and pauses
                // for any other scroll state, such as a fling.
                switch (i) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        application.glideResume();
                        break;
                    default:
                        application.glidePause();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ll_selecteds.setLayoutManager(linearLayoutManager);
        // Passing adapter.getSelects() shares the list itself, so changes made in the click
        // handler show up after a notify.
        selectAdapter = new SelectAdapter(this, adapter.getSelects());
        ll_selecteds.setAdapter(selectAdapter);

        // Nothing is selected at first, so the button shows the 0-of-quantity prompt and stays
        // disabled unless quantity is 0.
        refreshBtnSure();
        handleData();

    }

    /**
     * Confirm is enabled only when the selection size equals quantity exactly; for example, with 2
     * of 3 picked, lm_tips_choose_ok is formatted with (2, 3) and the button stays disabled.
     */
    private void refreshBtnSure() {
        btn_sure = (Button) findViewById(R.id.btn_sure);
        if (quantity == adapter.getSelects().size()) {
            btn_sure.setText(R.string.send);
            btn_sure.setEnabled(true);
        } else {
            btn_sure.setText(String.format(lm_tips_choose_ok, adapter.getSelects().size(), quantity));
            btn_sure.setEnabled(false);
        }
    }

    void handleData() {
        // Members come from application.getMembersById on an io thread and are delivered on the
        // main thread; a null or empty result leaves the current grid untouched.
        showLoading();
        Observable.fromCallable(new Callable<List<UserInfo>>() {
            @Override
            public List<UserInfo> call() throws Exception {
                return application.getMembersById(jid);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<UserInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<UserInfo> value) {
                if (value != null && value.size() > 0) {
                    // The cast requires the returned list to be an ArrayList.
                    allUsers = (ArrayList<UserInfo>) value;
                    refreshView(value);
                }
                hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                // On failure the grid keeps whatever it showed, and the empty view appears only if
                // the grid has no items.
                hideLoading();
                gv_members.onRefreshComplete();
                empty_layout.setVisibility(adapter.getCount() <= 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onComplete() {

            }
        });

        // Each edit trims the query and runs the filtering again through handleDelay.
        search_tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                keyWords = s.toString().trim();
                handleDelay();
            }
        });
    }

    void handleDelay() {
        count--;
        if (count <= 0) {
            // An empty query restores the full list if one was loaded; otherwise the results are
            // rebuilt from scratch.
            if (TextUtils.isEmpty(keyWords)) {
                if (allUsers != null && allUsers.size() > 0) {
                    refreshView(allUsers);
                }
            } else {
                // Clearing first keeps matches from an earlier query out of the new results.
                searchResult.clear();
                getMatchList();
                count = 0;
            }
        }
    }

    void getMatchList() {
        if (allUsers != null && allUsers.size() > 0) {
            Pattern isDigit = Pattern.compile("[0-9]*");
            Pattern isLetter = Pattern.compile("[a-zA-Z]");
            Pattern isChina = Pattern.compile("[\u4e00-\u9fa5]");
            for (int i = 0; i < allUsers.size(); i++) {
                // Matching is a case-sensitive substring search on uid or, when present, cn; for
                // example, the query "an" matches uid "zhang" but not "ZHANG".
                if (allUsers.get(i).getUid().contains(keyWords) || (allUsers.get(i).getCn() != null && allUsers.get(i).getCn().contains(keyWords))) {
                    searchResult.add(allUsers.get(i));
                }
            }
        }
        // Runs even with no matches, so an empty result shows the empty layout.
        refreshView(searchResult);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetUserListEvent event) {
        hideLoading();
        if (event.getUsers() != null && event.getUsers().size() > 0) {
            allUsers = (ArrayList<UserInfo>) event.getUsers();
            refreshView(event.getUsers());
        }

    }

    @Override
    public void showLoading(boolean outside) {
        // The loading indicator is shown only before the grid has data, so later reloads do not
        // cover visible members.
        if (adapter == null || adapter.isEmpty()) {
            super.showLoading(outside);
        }
    }

    /**
     * Replaces the grid contents, ends any pull-to-refresh state and shows or hides the empty view
     * by item count.
     */
    void refreshView(List<UserInfo> lists) {
        adapter.setData(lists);
        adapter.notifyDataSetChanged();
        gv_members.onRefreshComplete();
        if (adapter.getCount() <= 0) {
            empty_layout.setVisibility(View.VISIBLE);
        } else {
            empty_layout.setVisibility(View.GONE);
        }
    }

    @OnClick(R2.id.btn_sure)
    public void sure() {
        List<UserInfo> infos = adapter.getSelects();
        String[] jids = new String[infos.size()];
        for (int i = 0; i < infos.size(); i++) {
            jids[i] = infos.get(i).getUid();
        }
        setResult(RESULT_OK, new Intent().putExtra("jid", jid).putExtra("jids", jids));
        finish();
    }

    /**
     * Shows a horizontal strip of avatars for the selected members, backed by the same list as the
     * grid's selection.
     */
    class SelectAdapter extends RecyclerView.Adapter<MyViewHolder> {

        private LayoutInflater mInflater;
        private List<UserInfo> mDatas;

        public SelectAdapter(Context context, List<UserInfo> datats) {
            mInflater = LayoutInflater.from(context);
            mDatas = datats;
        }

        /**
         * Replaces the backing list; the click handler passes the same list again, so this mainly
         * forces a redraw.
         */
        public void setItems(List<UserInfo> datats) {
            mDatas = datats;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = mInflater.inflate(R.layout.view_lm_choosecontacts_item, null);
            MyViewHolder viewHolder = new MyViewHolder(view);
            viewHolder.mImg = (ImageView) view.findViewById(R.id.lm_contacts_griditem_img);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder viewHolder, int i) {
            // Avatars are loaded by uid through the application helper.
            application.loadHeadImage(viewHolder.mImg, mDatas.get(i).getUid(), "");
        }
    }

    /**
     * Holds the avatar ImageView, which onCreateViewHolder fills in.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;

        public MyViewHolder(View arg0) {
            super(arg0);
        }
    }
}
