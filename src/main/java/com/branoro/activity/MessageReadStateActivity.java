/*
 * Shows which recipients of one stored IM message have read it and which have not, as two grids
 * with counted headers. onCreate binds the views, reads the message ID from the intent, builds
 * both adapters and then calls afterViews, which wires the grids and starts loading only when an
 * ID was given. loadMessageState parses the message's JSON ID and app-key lists into a read list
 * and an unread list off the main thread, preloads the users for every account in both, then fills
 * each non-empty section and hides each empty one on the main thread. Tapping any entry opens that
 * user's card.
 */
package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.branoro.ConnectApplication;
import com.branoro.adapter.MessageReadedAdapter;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.widget.MideaGridView;
import com.solrorix.dc.R;
import com.solrorix.dc.aop.ThemeAspect;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MessageReadStateActivity extends McBaseActivity {

    /**
     * Intent extra key read by injectExtras; a caller must put the message ID under it, or
     * afterViews loads nothing.
     */
    public static final String MSG_ID_EXTRA = "msgId";
    /**
     * Describes the execution of onCreate for ThemeAspect; it is set once by the static block, and
     * each onCreate call turns it into a join point.
     */
    private static JoinPoint.StaticPart onCreateJoinPoint = null;
    @BindView(R.id.unread_grid)
    MideaGridView unReadGrid;
    @BindView(R.id.read_grid)
    MideaGridView readGrid;
    @BindView(R.id.unread_header)
    TextView unReadHeader;
    @BindView(R.id.readed_header)
    TextView readedHeader;

    /**
     * Stays null when the intent carried no ID, and then afterViews skips all wiring and loading.
     */
    private String msgId;

    /**
     * Assigned in afterViews only when msgId is non-null, before loadMessageState reads it on the
     * background thread.
     */
    private MessageManager messageManager;
    /**
     * Format strings from resources; showRead and showUnread fill them with their section's count.
     */
    private String readed;
    private String unread;

    /**
     * Both are created in onCreate before afterViews attaches them to the grids, and they get data
     * only through notifyAdapter.
     */
    private MessageReadedAdapter readAdapter;
    private MessageReadedAdapter unreadAdapter;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("MessageReadStateActivity.java", MessageReadStateActivity.class);
        onCreateJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "com.branoro.activity.MessageReadStateActivity",
                "android.os.Bundle", "savedInstanceState", "", "void"), 63);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built before the body runs so the finally block can hand it, with this activity and the
        // saved state, to the theme aspect.
        JoinPoint point = Factory.makeJP(onCreateJoinPoint, this, this, savedInstanceState);
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_message_state);
            // Must follow setContentView so the four grid and header fields are found; afterViews
            // and the subscriber dereference them.
            ButterKnife.bind(this);
            injectExtras();

            readed = getString(R.string.readed);
            unread = getString(R.string.unread);

            readAdapter = new MessageReadedAdapter(this);
            unreadAdapter = new MessageReadedAdapter(this);

            // Runs last because it needs the bound views, msgId and both adapters.
            afterViews();
        } finally {
            // Theme is applied once onCreate has run, even if it failed
            ThemeAspect.aspectOf().setActivityTheme(point);
        }
    }

    /**
     * Leaves msgId null when there are no extras or no such key; a key mapped to a non-string or
     * null value also leaves it null.
     */
    private void injectExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(MSG_ID_EXTRA)) {
                this.msgId = extras.getString(MSG_ID_EXTRA);
            }
        }
    }

    private void afterViews() {
        getCustomActionBar().setTitle(getString(R.string.messate_state));
        if (msgId != null) {
            messageManager = MIMClient.getManager(MessageManager.class);
            // The view is inflated with no parent, so its layout params are set here: full width
            // (-1 is MATCH_PARENT) and 100 dp converted to pixels. The same instance is then given
            // to both grids.
            View emptyView = getLayoutInflater().inflate(com.branoro.R.layout.view_common_listview_empty, null);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(-1, ScreenUtil.dip2px(context, 100.0F)));
            readGrid.setEmptyView(emptyView);
            unReadGrid.setEmptyView(emptyView);
            readGrid.setAdapter(readAdapter);
            unReadGrid.setAdapter(unreadAdapter);
            // Both grids handle taps alike: the item at the tapped position is cast to
            // UserIdentifierInfo and its account and app key go to toVCard; a null item is
            // ignored.
            readGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    UserIdentifierInfo target = (UserIdentifierInfo) parent.getItemAtPosition(position);
                    if (target != null) {
                        toVCard(target.getAccount(), target.getAppKey());
                    }
                }
            });
            unReadGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    UserIdentifierInfo target = (UserIdentifierInfo) parent.getItemAtPosition(position);
                    if (target != null) {
                        toVCard(target.getAccount(), target.getAppKey());
                    }
                }
            });
            loadMessageState();
        }
    }

    /**
     * VCardActivity receives the account under "uid" and the app key under "appkey".
     */
    void toVCard(String jid, String appkey) {
        Intent intent = new Intent(context, VCardActivity.class);
        intent.putExtra("uid", jid);
        intent.putExtra("appkey", appkey);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Order of the chain: map builds the two lists, concatMap waits for the user preload,
     * doOnTerminate hides the loading indicator on completion or error, and the subscriber fills
     * the sections on the main thread. addDisposable registers the subscription with the base
     * activity.
     */
    private void loadMessageState() {
        addDisposable(Observable.just(this.msgId)
                .map(new Function<String, List<UserIdentifierInfo>[]>() {
                    @Override
                    public List<UserIdentifierInfo>[] apply(String s) throws Exception {
                        List<UserIdentifierInfo> reads = new ArrayList<>();
                        List<UserIdentifierInfo> unReads = new ArrayList<>();
                        // A message not found gives two empty lists, so the subscriber hides both
                        // sections.
                        IMMessage message = messageManager.queryByMid(msgId);
                        if (message == null) {
                            return new List[]{reads, unReads};
                        }
                        Gson gson = new Gson();
                        // Each field holds a JSON array parsed as a raw List; an ID list and its
                        // app-key list are parallel, matched by index.
                        List<String> atIds = gson.fromJson(message.getAtIds(), List.class);
                        List<String> readIds = gson.fromJson(message.getReadIds(), List.class);
                        List<String> atAppkeys = gson.fromJson(message.getAtAppkeys(), List.class);
                        List<String> readAppkeys = gson.fromJson(message.getReadAppkeys(), List.class);
                        // Read entry i takes readAppkeys[i] when that list is long enough, else
                        // the client's own app key. Example: readIds [a, b] with readAppkeys [k1]
                        // gives (a, k1) and (b, client key).
                        if (readIds != null) {
                            int len = readIds.size();
                            for (int i = 0; i < len; i++) {
                                String appKey;
                                if (readAppkeys != null && readAppkeys.size() > i) {
                                    appKey = readAppkeys.get(i);
                                } else {
                                    appKey = MIMClient.getAppKey();
                                }
                                UserIdentifierInfo obtain = UserIdentifierInfo.ConstantPool.obtain(readIds.get(i), appKey);
                                reads.add(obtain);
                            }
                        }
                        // Each at-ID that matches no read entry becomes an unread entry, with its
                        // app key chosen by the same index-or-client-key rule as above.
                        if (atIds != null) {
                            for (int i = 0; i < atIds.size(); ++i) {
                                String atAppkey;
                                if (atAppkeys != null && atAppkeys.size() > i) {
                                    atAppkey = atAppkeys.get(i);
                                } else {
                                    atAppkey = MIMClient.getAppKey();
                                }
                                boolean isRead = false;
                                // A match needs equal accounts; the app keys count as equal when
                                // they are equal or when either one is empty. Example: at (u1, "")
                                // against read (u1, k2) is read, while at (u1, k1) against read
                                // (u1, k2) stays unread.
                                for (int j = 0; j < reads.size(); ++j) {
                                    boolean appkeyEquals = true;
                                    if ((TextUtils.isEmpty(atAppkey) || TextUtils.isEmpty(reads.get(j).getAppKey()) || TextUtils.equals(atAppkey, reads.get(j).getAppKey())) == false) {
                                        appkeyEquals = false;
                                    }
                                    if (TextUtils.equals(atIds.get(i), reads.get(j).getAccount()) && appkeyEquals) {
                                        isRead = true;
                                        break;
                                    }
                                }
                                if (!isRead) {
                                    UserIdentifierInfo obtain = UserIdentifierInfo.ConstantPool.obtain(atIds.get(i), atAppkey);
                                    unReads.add(obtain);
                                }
                            }
                        }
                        // Index 0 holds reads and index 1 unreads; concatMap and the subscriber
                        // both rely on this order.
                        List<UserIdentifierInfo>[] lists = new List[2];
                        lists[0] = reads;
                        lists[1] = unReads;
                        return lists;
                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                })
                .subscribeOn(Schedulers.io())
                .concatMap(new Function<List<UserIdentifierInfo>[], ObservableSource<List<UserIdentifierInfo>[]>>() {
                    @Override
                    public ObservableSource<List<UserIdentifierInfo>[]> apply(final List<UserIdentifierInfo>[] userIdentifierInfos) throws Exception {
                        List<String> uidList = new ArrayList<>();
                        for (List<UserIdentifierInfo> target : userIdentifierInfos) {
                            for (UserIdentifierInfo list : target) {
                                uidList.add(list.getAccount());
                            }
                        }
                        return ConnectApplication.getInstance()
                                .preLoadUsersWithHeader(OrgRequestHeaderBuilder.min(), uidList.toArray(new String[0]))
                                .map(new Function<List<OrganizationUser>, List<UserIdentifierInfo>[]>() {
                                    @Override
                                    public List<UserIdentifierInfo>[] apply(List<OrganizationUser> list1) throws Exception {
                                        return userIdentifierInfos;
                                    }
                                });
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<UserIdentifierInfo>[]>() {
                    @Override
                    public void accept(List<UserIdentifierInfo>[] lists) throws Exception {
                        // A non-empty list shows its header with the count and appends its entries
                        // to its adapter; an empty list hides header and grid together.
                        List<UserIdentifierInfo> reads = lists[0];
                        List<UserIdentifierInfo> unReads = lists[1];
                        if (unReads.size() > 0) {
                            showUnread(unReads);
                            notifyAdapter(unReads, unreadAdapter);
                        } else {
                            setUnreadVisibility(View.GONE);
                        }
                        if (reads.size() > 0) {
                            showRead(reads);
                            notifyAdapter(reads, readAdapter);
                        } else {
                            setReadVisibility(View.GONE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Loading is hidden by doOnTerminate; the sections stay as they are.
                    }
                }));
    }

    /**
     * Takes a View visibility value. showRead passes VISIBLE.
     */
    private void setReadVisibility(int visibility) {
        // Header and grid always share one visibility, so a section is shown or hidden as a whole.
        readedHeader.setVisibility(visibility);
        readGrid.setVisibility(visibility);
    }

    private void showRead(List<UserIdentifierInfo> reads) {
        setReadVisibility(View.VISIBLE);
        // The count is the size of the same list that notifyAdapter then adds, so the header and
        // the grid agree after one load.
        readedHeader.setText(String.format(readed, reads.size()));
    }


    /**
     * Takes a View visibility value. showUnread passes VISIBLE.
     */
    private void setUnreadVisibility(int visibility) {
        unReadHeader.setVisibility(visibility);
        unReadGrid.setVisibility(visibility);
    }

    private void showUnread(List<UserIdentifierInfo> unReads) {
        setUnreadVisibility(View.VISIBLE);
        unReadHeader.setText(String.format(unread, unReads.size()));
    }

    /**
     * addData receives the whole list and notifyDataSetChanged then redraws the grid; the
     * subscriber calls this at most once per section.
     */
    private void notifyAdapter(List<UserIdentifierInfo> list, MessageReadedAdapter messageReadedAdapter) {
        messageReadedAdapter.addData(list);
        messageReadedAdapter.notifyDataSetChanged();
    }
}
