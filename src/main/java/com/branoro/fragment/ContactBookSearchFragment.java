/*
 * Searches a contact list handed in by ContactBookFragment and shows the matches with the same
 * checkbox rows and letter sidebar. afterViews turns the search field's text changes into a
 * debounced stream. Each settled text either clears the results or runs search, which filters on
 * an io thread by name or by number with spaces stripped, then passes the matches to refreshView
 * on the main thread. Checking rows updates the selection held by ContactBookChooserActivity, so
 * the selection carries over when the cancel button rebuilds ContactBookFragment from the same
 * list.
 */
package com.branoro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.activity.ContactBookChooserActivity;
import com.branoro.adapter.ContactBookAdapter;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.util.ScreenUtil;
import com.branoro.commonui.util.StringUtil;
import com.branoro.commonui.util.SystemUtil;
import com.branoro.model.ContactSortModel;
import com.branoro.widget.Sidebar;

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

public class ContactBookSearchFragment extends McBaseChooserFragment {

    @BindView(com.solrorix.dc.R.id.lv_contacts)
    StickyListHeadersListView lv_contacts;
    @BindView(com.branoro.R.id.search)
    EditText searchView;
    @BindView(com.branoro.wrap.R.id.btn_cancel)
    TextView cancel;
    @BindView(com.branoro.wrap.R.id.sidebar)
    Sidebar sidebar;
    @BindView(com.branoro.wrap.R.id.dialog_tv)
    TextView dialog_tv;
    @BindView(com.branoro.R.id.empty_layout)
    View empty_layout;

    private ContactBookAdapter mAdapter;
    /**
     * This is the list that every search filters. It is passed back unchanged on cancel, so the
     * full-list screen shows it without querying the provider again.
     */
    List<ContactSortModel> mAddressBooks;

    /**
     * The list is kept by reference, and this class only reads it.
     */
    public static ContactBookSearchFragment newInstance(List<ContactSortModel> contactsList) {
        ContactBookSearchFragment fragment = new ContactBookSearchFragment();
        fragment.mAddressBooks = contactsList;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.solrorix.dc.R.layout.fragment_address_book_search, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        afterViews();

        view.findViewById(com.branoro.wrap.R.id.btn_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel returns to the full list built from mAddressBooks, which takes
                        // ContactBookFragment's handed-in-list path.
                        if (getActivity() instanceof ContactBookChooserActivity) {
                            ((ContactBookChooserActivity) getActivity()).changeFragment(ContactBookFragment.newInstance(mAddressBooks));
                        }
                    }
                });
    }

    /**
     * The host must be a ContactBookChooserActivity, because the cast is unchecked. Rows start
     * checked according to the activity's current selection, and the search stream is attached to
     * the field before the keyboard is shown.
     */
    void afterViews() {
        mAdapter = new ContactBookAdapter();
        searchView.requestFocus();
        mAdapter.setUidList(((ContactBookChooserActivity) getActivity()).getUidList());
        mAdapter.setShowCheckBox(true);
        lv_contacts.setAdapter(mAdapter);
        lv_contacts.setVerticalScrollBarEnabled(false);
        sidebar.setOnTouchingChangedListener(new Sidebar.OnTouchingChangedListener() {
            @Override
            public void onTouchingChanged(String s) {
                // A sidebar letter scrolls to the first row of its section, and -1 means the
                // current results have no row in that section.
                int position = mAdapter.getPositionForSection(s);
                if (position != -1) {
                    lv_contacts.setSelection(position);
                }

            }
        });
        lv_contacts.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mAdapter.setOnMemberClickListener(new ContactBookAdapter.GroupMemberClick() {
            @Override
            public void onMemberClick(View view, int position, ContactSortModel item) {
                if (item != null) {
                    onSelect(item, view);
                }
            }
        });
        sidebar.setDialog(dialog_tv);
        // This bridges the EditText into an Observable by emitting the whole text after each edit.
        // setCancellable removes the watcher when the subscription is disposed, so the field stops
        // feeding the stream. The isDisposed check drops edits that arrive after disposal.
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
        })
                .debounce(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // Only text that stayed unchanged for 1000 ms gets here. For example,
                        // typing "li" and then "lin" within one second gives a single call with
                        // "lin". debounce emits on RxJava's computation scheduler, so the
                        // observeOn above is what puts this call on the main thread, where views
                        // can be touched.
                        handleDelay(s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                }));
        // The field gets focus and the soft keyboard opens, so typing can start at once.
        searchView.setFocusableInTouchMode(true);
        searchView.requestFocus();
        searchView.performClick();
        SystemUtil.showSoftInput(getActivity(), searchView);
    }

    /**
     * Empty text calls clearData and redraws instead of searching, so search only receives
     * non-empty keys from here.
     */
    void handleDelay(String content) {
        if (TextUtils.isEmpty(content)) {

            mAdapter.clearData();
            mAdapter.notifyDataSetChanged();
        } else {
            search(content);
        }
    }

    /**
     * Filtering runs on an io thread and the matches arrive on the main thread. A match is a
     * case-sensitive contains on the display name, or on the number with spaces removed. For
     * example, key "1380" matches number "138 0012", because that number becomes "1380012". An
     * empty match list makes refreshView show empty_layout.
     */
    void search(String key) {
        if (TextUtils.isEmpty(key)) {
            empty_layout.setVisibility(View.VISIBLE);
            lv_contacts.setVisibility(View.GONE);
        } else {
            addDisposable(Flowable.just(key)
                    .subscribeOn(Schedulers.io())
                    .map(new Function<String, Collection<ContactSortModel>>() {
                        @Override
                        public Collection<ContactSortModel> apply(String key) throws Exception {
                            List<ContactSortModel> temp = new ArrayList<>();
                            // A null or empty source list yields no matches.
                            if (mAddressBooks != null && !mAddressBooks.isEmpty()) {
                                for (ContactSortModel item : mAddressBooks) {
                                    String nickNameStr = item.getSortModel().getName();
                                    String number = item.getNumber().replace(" ", "");
                                    if (nickNameStr.contains(key) || number.contains(key)) {
                                        temp.add(item);
                                    }
                                }
                            }
                            return temp;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Collection<ContactSortModel>>() {
                        @Override
                        public void accept(Collection<ContactSortModel> temp) throws Exception {
                            refreshView(temp);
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
     * The row's checkbox is toggled first, and its new state picks between add and remove, so the
     * activity's selection follows what the checkbox shows.
     */
    public void onSelect(ContactSortModel item, View view) {
        if (item != null) {
            CheckBox cb = view.findViewById(com.branoro.R.id.checkbox);
            cb.toggle();
            if (cb.isChecked()) {
                addUid(item);
            } else {
                removeUid(item);
            }
            refreshSelected();
        }
    }

    private void refreshSelected() {
        if (getActivity() instanceof ContactBookChooserActivity) {
            ((ContactBookChooserActivity) getActivity()).refreshSelected();
        }
    }

    private void addUid(ContactSortModel uid) {
        if (getActivity() instanceof ContactBookChooserActivity) {
            ((ContactBookChooserActivity) getActivity()).addUid(uid);
        }
    }

    private void removeUid(ContactSortModel uid) {
        if (getActivity() instanceof ContactBookChooserActivity) {
            ((ContactBookChooserActivity) getActivity()).removeUid(uid);
        }
    }

    /**
     * Unlike ContactBookFragment.refreshView, this hides no loading indicator. The sidebar letters
     * come only from the matches, in list order. The bar is 20dp per letter, so matches under two
     * letters give a 40dp bar.
     */
    void refreshView(Collection<ContactSortModel> list) {
        mAdapter.setData(list);
        mAdapter.notifyDataSetChanged();

        if (mAdapter.getCount() <= 0) {
            empty_layout.setVisibility(View.VISIBLE);
        } else {
            empty_layout.setVisibility(View.GONE);
        }

        List<String> letterList = new ArrayList<>();

        for (ContactSortModel info : list) {
            String mSectionLetter = StringUtil.getLetter(info.getSortModel().getLetters());
            if (!letterList.contains(mSectionLetter)) {
                letterList.add(mSectionLetter);
            }
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ScreenUtil.dip2px(getActivity().getBaseContext(), 30),
                ScreenUtil.dip2px(getActivity().getBaseContext(), 20) * letterList.size());
        layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        sidebar.setLayoutParams(layoutParams);
        sidebar.setLetter(letterList.toArray(new String[letterList.size()]));
    }


    /**
     * This re-syncs the row checkboxes with the activity's current selection by reloading
     * getUidList and redrawing.
     */
    @Override
    public void refresh() {
        List<ContactSortModel> mUids = ((ContactBookChooserActivity) getActivity()).getUidList();
        mAdapter.setUidList(mUids);
        mAdapter.notifyDataSetChanged();
    }

}
