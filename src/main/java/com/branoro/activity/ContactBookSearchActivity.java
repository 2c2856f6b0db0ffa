/*
 * Searches a contact list handed in by the caller and offers two ways to call a chosen contact.
 * Text typed in the search box flows through a debounced stream to handleDelay, which either
 * clears the results or starts search. search filters the list on an io thread and passes the
 * matches to refreshView on the main thread. refreshView fills the sticky-header list, switches
 * between list and empty view, and rebuilds the letter sidebar from the letters present. Tapping a
 * result opens an action sheet, and the option chosen there places the call.
 */
package com.branoro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.adapter.ContactBookAdapter;
import com.branoro.bean.CallBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.util.ScreenUtil;
import com.branoro.commonui.util.StringUtil;
import com.branoro.model.ContactSortModel;
import com.branoro.utils.AppUtil;
import com.branoro.widget.ActionSheet;
import com.branoro.widget.Sidebar;
import com.solrorix.dc.R;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ContactBookSearchActivity extends McBaseActivity {

    /**
     * Intent key under which start passes the contact list as a Serializable ArrayList.
     */
    public static final String M_ADDRESS_BOOKS_EXTRA = "extra_address_books";

    @BindView(com.branoro.R.id.search)
    EditText searchView;

    @BindView(com.branoro.R.id.listview_layout)
    FrameLayout listViewLayout;

    @BindView(R.id.lv_contacts)
    StickyListHeadersListView lv_contacts;

    @BindView(com.branoro.wrap.R.id.sidebar)
    Sidebar sidebar;

    @BindView(com.branoro.wrap.R.id.dialog_tv)
    TextView dialog_tv;

    @BindView(com.branoro.R.id.empty_layout)
    View empty_layout;

    @BindView(com.branoro.wrap.R.id.btn_cancel)
    View cancel;

    private ContactBookAdapter mAdapter;
    /**
     * Full contact list taken from the intent; it is the source every search filters.
     */
    private ArrayList<ContactSortModel> mAddressBooks;

    /**
     * Entry point for this screen: the list must be an ArrayList so it can travel as a
     * serializable extra, and afterViews casts it back.
     */
    public static void start(Context context, ArrayList<ContactSortModel> addressBooks) {
        Intent intent = new Intent(context, ContactBookSearchActivity.class);
        intent.putExtra(M_ADDRESS_BOOKS_EXTRA, addressBooks);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_book_search);
        ButterKnife.bind(this);
        afterViews();
    }

    void afterViews() {
        // Read back with an unchecked cast, so the extra must have been written as an ArrayList of
        // ContactSortModel, as start does.
        mAddressBooks = (ArrayList<ContactSortModel>) getIntent().getSerializableExtra(M_ADDRESS_BOOKS_EXTRA);
        ContactSortModel s1 = mAddressBooks.get(0);
        searchView.requestFocus();
        mAdapter = new ContactBookAdapter();
        lv_contacts.setAdapter(mAdapter);
        lv_contacts.setVerticalScrollBarEnabled(false);
        sidebar.setOnTouchingChangedListener(new Sidebar.OnTouchingChangedListener() {
            @Override
            public void onTouchingChanged(String s) {
                // Jumps to the first row of the touched letter's section; -1 means the current
                // results have no such section, so the list stays where it is.
                int position = mAdapter.getPositionForSection(s);
                if (position != -1) {
                    lv_contacts.setSelection(position);
                }
            }
        });
        mAdapter.setOnMemberClickListener(new ContactBookAdapter.GroupMemberClick() {
            @Override
            public void onMemberClick(View view, int position, ContactSortModel m) {
                if(m != null){
                    selectCallWay(m);
                }
            }
        });
        sidebar.setDialog(dialog_tv);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Wraps the search box's TextWatcher as a stream: every text change is emitted, and
        // disposing the subscription runs the cancellable, which detaches the watcher from the
        // box.
        addDisposable(Observable.create(new ObservableOnSubscribe<String>() {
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
                        // Skips emitting once the stream is disposed, covering the moment between
                        // disposal and the watcher's removal.
                        if (!e.isDisposed()) {
                            e.onNext(s.toString());
                        }
                    }
                };
                e.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() throws Exception {
                        searchView.removeTextChangedListener(watcher);
                    }
                });
                searchView.addTextChangedListener(watcher);
            }
        }).debounce(1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // Debounce delivers a text only after 1000 ms with no further change; typing a, b
                // and c within a second gives one search for abc. Debounce emits on a timer
                // thread, hence the switch to the main thread before any view is touched.
                handleDelay(s);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
            }
        }));
    }

    /**
     * An emptied box clears the results at once; any other text runs a search. The empty branch
     * does not change which of the list and the empty view is shown.
     */
    void handleDelay(String s){
        if(TextUtils.isEmpty(s)){
            mAdapter.clearData();
            mAdapter.notifyDataSetChanged();
        }else{
            search(s);
        }
    }

    /**
     * Matching runs on an io thread. A contact matches when its name contains the query or its
     * number, with spaces removed, contains it: the number 138 0000 1111 becomes 13800001111, so
     * the queries 0000 and 80000 both match. contains makes the match case-sensitive.
     */
    void search(String s) {
        if (TextUtils.isEmpty(s)) {
            empty_layout.setVisibility(View.VISIBLE);
            lv_contacts.setVisibility(View.GONE);
        }else{
            addDisposable(Flowable.just(s).subscribeOn(Schedulers.io()).map(new Function<String, Collection<ContactSortModel>>() {
                @Override
                public Collection<ContactSortModel> apply(String s) throws Exception {
                    List<ContactSortModel> temp = new ArrayList<ContactSortModel>();
                    // A missing or empty source list yields an empty result, which refreshView
                    // shows as the empty layout.
                    if (mAddressBooks != null && !mAddressBooks.isEmpty()) {
                        for (ContactSortModel item : mAddressBooks) {
                            String nickNameStr = item.getSortModel().getName();
                            String number = item.getNumber().replace(" ", "");
                            if (nickNameStr.contains(s) || number.contains(s)) {
                                temp.add(item);
                            }
                        }
                    }
                    return temp;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Collection<ContactSortModel>>() {
                @Override
                public void accept(Collection<ContactSortModel> contactSortModels) throws Exception {
                    refreshView(contactSortModels);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    MLog.e(throwable);
                }
            }));
        }
    }

    /**
     * Runs on the main thread with the filtered matches, and also rebuilds the sidebar so it lists
     * only letters present in them.
     */
    void refreshView(Collection<ContactSortModel> lists){
        mAdapter.setData(lists);
        mAdapter.notifyDataSetChanged();
        if (mAdapter.getCount() <= 0) {
            empty_layout.setVisibility(View.VISIBLE);
            lv_contacts.setVisibility(View.GONE);
        } else {
            empty_layout.setVisibility(View.GONE);
            lv_contacts.setVisibility(View.VISIBLE);
        }
        List<String> temp = new ArrayList<>();
        // Collects each distinct index letter once, so the sidebar order follows the first
        // appearance of each letter among the matches.
        for (ContactSortModel sortModel : lists) {
            String a = StringUtil.getLetter(sortModel.getSortModel().getLetters());
            if (!temp.contains(a)) {
                temp.add(a);
            }
        }
        //显示A-Z
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ScreenUtil.dip2px(getBaseContext(), 30),
                ScreenUtil
                        .dip2px(getBaseContext(), 20) * temp.size());
        // The sidebar is 30 dp wide and 20 dp tall per letter, so 3 distinct letters give 60 dp;
        // it sits at the end edge, centered vertically.
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        sidebar.setLayoutParams(params);
        sidebar.setLetter(temp.toArray(new String[0]));
    }

    /**
     * Shows the call options in an action sheet; tel and nickName are final so the listener can
     * still read them when a button is pressed later.
     */
    void selectCallWay(ContactSortModel m) {
        final String tel = m.getNumber();
        final String nickName = m.getSortModel().getName();
        List<String> items = new ArrayList<String>();
        items.add(getString(R.string.special_line));
        ArrayList<Integer> icons = new ArrayList<>();
        icons.add(R.drawable.network_phone);
        icons.add(R.drawable.cell_phone);
        ActionSheet.ActionSheetListener l = new ActionSheet.ActionSheetListener() {

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem item) {
                // Index 0, the only listed option, places the call through CallBean with the
                // contact's name; any other index hands the number to AppUtil.doCallAction.
                if(index == 0){
                    CallBean.getInstance().telCall(tel,nickName);
                }else{
                    AppUtil.doCallAction(tel, context);
                }
            }

        };
        ActionSheet actionSheet = ActionSheet.createBuilder(context, getSupportFragmentManager())
                .setCancelButtonTitle(R.string.cancel).setOtherButtonTitles(items.toArray(new String[0]))
                .setCancelableOnTouchOutside(true).setListener(l).build();
        actionSheet.show();
    }

}
