/*
 * Shows the phone's contacts as a pinyin-sorted, letter-sectioned list with checkboxes, for
 * picking contacts inside ContactBookChooserActivity. On view creation afterViews wires the
 * adapter and sidebar, then loads data in one of two ways. If no list was handed in through
 * newInstance, handleData reads phone numbers from the Contacts provider on an io thread. If a
 * list was handed in, resumeHandleData only sorts that list. Both paths end in refreshView, which
 * fills the adapter and sizes the sidebar to the distinct section letters. Checking a row changes
 * the selection held by the host activity, which also supplies the checked set back through
 * getUidList, and the search button hands the full list to ContactBookSearchFragment.
 */
package com.branoro.fragment;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.activity.ContactBookChooserActivity;
import com.branoro.adapter.ContactBookAdapter;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.util.ScreenUtil;
import com.branoro.commonui.util.StringUtil;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.branoro.model.ContactSortModel;
import com.branoro.model.PinyinComparator;
import com.branoro.model.SortModel;
import com.branoro.widget.Sidebar;
import com.solrorix.dc.R;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.reactivestreams.Subscription;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Des：通讯录
 */
public class ContactBookFragment extends McBaseChooserFragment {

    /**
     * These views are bound by ButterKnife.bind in onCreateView and stay null before that call.
     */
    @BindView(R.id.lv_contacts)
    StickyListHeadersListView lv_contacts;
    @BindView(com.branoro.wrap.R.id.sidebar)
    Sidebar sidebar;
    @BindView(com.branoro.wrap.R.id.dialog_tv)
    TextView dialog_tv;
    @BindView(com.branoro.R.id.empty_layout)
    View empty_layout;
    @BindView(R.id.access_layout)
    LinearLayout access_layout;
    @BindView(R.id.call_frame)
    FrameLayout call_frame;

    /**
     * This is the list handed in by newInstance(List). When it is non-null, afterViews shows it
     * after sorting it in place and does not query the provider.
     */
    List<ContactSortModel> mAddressBooks;

    private ContactBookAdapter mAdapter;
    /**
     * This is the complete contact list once loading has set it. It is the list given to the
     * search screen, so a search filters the same contacts this screen shows.
     */
    private List<ContactSortModel> mAllContactsList;
    private PinyinComparator pinyinComparator;

    public static ContactBookFragment newInstance() {
        return new ContactBookFragment();
    }

    /**
     * The given list is kept by reference, so the later in-place sort in resumeHandleData also
     * reorders the caller's list.
     */
    public static ContactBookFragment newInstance(List<ContactSortModel> addressBooks) {
        ContactBookFragment fragment = new ContactBookFragment();
        fragment.mAddressBooks = addressBooks;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_book, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // This runs after onCreateView has bound the views, because afterViews uses them right
        // away and starts loading.
        afterViews();

        view.findViewById(com.branoro.R.id.search)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The instanceof check skips the screen switch when the fragment is hosted
                        // by any other activity.
                        if (getActivity() instanceof ContactBookChooserActivity) {
                            ((ContactBookChooserActivity) getActivity()).changeFragment(ContactBookSearchFragment.newInstance(mAllContactsList));
                        }
                    }
                });
    }

    /**
     * The host must be a ContactBookChooserActivity, because the cast below is unchecked. The
     * adapter starts with the activity's current selection so rows already picked show as checked,
     * and the data source is chosen last.
     */
    void afterViews() {

        pinyinComparator = new PinyinComparator();
        List<ContactSortModel> mUids = ((ContactBookChooserActivity) getActivity()).getUidList();
        mAdapter = new ContactBookAdapter();
        mAdapter.setUidList(mUids);
        mAdapter.setShowCheckBox(true);
        lv_contacts.setAdapter(mAdapter);
        lv_contacts.setVerticalScrollBarEnabled(false);
        sidebar.setOnTouchingChangedListener(new Sidebar.OnTouchingChangedListener() {
            @Override
            public void onTouchingChanged(String s) {
                // This maps a sidebar letter to the first adapter row of that section. A result of
                // -1 means no row has that section, so the list is left where it is.
                int position = mAdapter.getPositionForSection(s);
                if (position != -1) {
                    lv_contacts.setSelection(position);
                }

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
        // A handed-in list is used as it is, with no provider read. Without one, the contacts are
        // read from the device.
        if (mAddressBooks != null) {
            mAllContactsList = new ArrayList<>();
            mAllContactsList = mAddressBooks;
            resumeHandleData();
        } else {
            handleData();
        }
    }


    /**
     * The row's checkbox is toggled first, and its new state decides the action. For example, an
     * unchecked row becomes checked and the contact is added through the host activity, while a
     * checked row becomes unchecked and the contact is removed. refreshSelected then notifies the
     * activity.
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
     * Every phone row is read from the Contacts provider on an io thread, in primary-sort-key
     * order, and each row with a number becomes one ContactSortModel. The models are sorted with
     * PinyinComparator and the list is delivered on the main thread. The query runs over phone
     * rows, so a contact with two numbers yields two entries. An empty result and an error both
     * show access_layout and hide call_frame.
     */
    void handleData() {
        addDisposable(Flowable.create(new FlowableOnSubscribe<List<ContactSortModel>>() {
            @Override
            public void subscribe(FlowableEmitter<List<ContactSortModel>> e) throws Exception {
                mAllContactsList = new ArrayList<>();

                // If the query throws, the error consumer logs it and shows access_layout, and
                // doOnTerminate still hides loading.
                ContentResolver resolver = getActivity().getApplicationContext().getContentResolver();
                Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, new String[]{Phone.DISPLAY_NAME,
                        Phone.NUMBER, Phone.SORT_KEY_PRIMARY}, null, null, Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC");
                try {
                // A null cursor or a cursor with zero rows leaves the list empty, and the
                // subscriber treats that the same way as a failed read.
                if (phoneCursor != null && phoneCursor.getCount() > 0) {
                    final int PHONES_NUMBER_INDEX = phoneCursor
                            .getColumnIndex(Phone.NUMBER);
                    final int PHONES_DISPLAY_NAME_INDEX = phoneCursor
                            .getColumnIndex(Phone.DISPLAY_NAME);
                    final int PHONES_SORT_KEY_INDEX = phoneCursor
                            .getColumnIndex(Phone.SORT_KEY_PRIMARY);
                    if (phoneCursor.getCount() > 0) {
                        while (phoneCursor.moveToNext()) {
                            String phoneNumber = phoneCursor
                                    .getString(PHONES_NUMBER_INDEX);

                            // Rows with an empty number are skipped, so every entry carries a
                            // number that search can match.
                            if ((!TextUtils.isEmpty(phoneNumber))) {
                                String contactName = phoneCursor
                                        .getString(PHONES_DISPLAY_NAME_INDEX);
                                ContactSortModel bean = new ContactSortModel();
                                SortModel sortModel = new SortModel();
                                sortModel.setName(contactName);
                                // The name is converted to toneless pinyin with no separator and
                                // upper-cased. For example, 张三 gives "ZHANGSAN", and firstLetter
                                // becomes "Z".
                                String pinyin = PinyinHelper.convertToPinyinString(sortModel.getName().trim(), "", PinyinFormat.WITHOUT_TONE).toUpperCase();
                                String firstLetter = "";
                                // If the pinyin is empty, firstLetter stays empty, and that empty
                                // value is what refreshView later passes to StringUtil.getLetter.
                                if (!TextUtils.isEmpty(pinyin) && pinyin.length() > 0) {
                                    firstLetter = pinyin.substring(0, 1);
                                }
                                sortModel.setPinyin(pinyin);
                                // This stores the byte sum of the whole pinyin string, as computed
                                // by letterToNum, on the model next to the letters.
                                int num = letterToNum(pinyin);
                                Log.i("lToNum", num + "");
                                sortModel.setNum(num);
                                sortModel.setLetters(firstLetter);
                                bean.setSortModel(sortModel);
                                bean.setNumber(phoneNumber);
                                mAllContactsList.add(bean);
                            }
                        }
                    }
                    phoneCursor.close();
                    // The list is re-sorted by PinyinComparator on each SortModel, so the final
                    // order follows the computed pinyin and not the provider's sort key.
                    Collections.sort(mAllContactsList, new Comparator<ContactSortModel>() {
                        @Override
                        public int compare(ContactSortModel lhs, ContactSortModel rhs) {
                            return pinyinComparator.compare(lhs.getSortModel(), rhs.getSortModel());
                        }
                    });
                }
                } finally {
                    if (phoneCursor != null) {
                        phoneCursor.close();
                    }
                }
                // The subscriber gets a single emission followed by completion. The same list
                // reference stays in mAllContactsList for the search screen.
                e.onNext(mAllContactsList);
                e.onComplete();
            }
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        // The loading indicator appears when the subscription starts.
                        // doOnTerminate below hides it on both completion and error.
                        showLoading(false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ContactSortModel>>() {
                    @Override
                    public void accept(List<ContactSortModel> list) throws Exception {
                        // An empty list hides the loading indicator and swaps call_frame for
                        // access_layout, which is the same screen the error path shows.
                        if (list.isEmpty()) {
                            hideLoading();
                            access_layout.setVisibility(View.VISIBLE);
                            call_frame.setVisibility(View.GONE);
                        } else {
                            refreshView(list);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                        access_layout.setVisibility(View.VISIBLE);
                        call_frame.setVisibility(View.GONE);
                    }
                }));
    }

    /**
     * This adds the signed byte values of letters in the platform default charset. For example,
     * "AB" gives 65 + 66 = 131, and an empty string gives 0.
     */
    public int letterToNum(String letters) {
        // Sum of the string's byte values
        byte[] bytes = letters.getBytes();
        int total = 0;
        for (byte mByte : bytes) {
            total = total + mByte;
        }
        return total;
    }

    /**
     * Flowable.empty completes at once, and observeOn moves that completion to an io thread, where
     * mAddressBooks is sorted in place. The second observeOn moves termination to the main thread,
     * where refreshView shows the sorted list. This order of observeOn calls keeps the sort off
     * the main thread and the view update on it.
     */
    void resumeHandleData() {
        addDisposable(Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        showLoading();
                    }
                })
                .observeOn(Schedulers.io())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        Collections.sort(mAddressBooks, new Comparator<ContactSortModel>() {
                            @Override
                            public int compare(ContactSortModel lhs, ContactSortModel rhs) {
                                return pinyinComparator.compare(lhs.getSortModel(), rhs.getSortModel());
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        refreshView(mAddressBooks);
                    }
                })
                .subscribe());
    }

    /**
     * This is the shared end of both load paths. It hides the loading indicator and replaces the
     * adapter data. It then shows empty_layout only when the adapter has no rows, and rebuilds the
     * sidebar.
     */
    void refreshView(Collection<ContactSortModel> lists) {
        hideLoading();
        mAdapter.setData(lists);
        mAdapter.notifyDataSetChanged();

        if (mAdapter.getCount() <= 0) {
            empty_layout.setVisibility(View.VISIBLE);
        } else {
            empty_layout.setVisibility(View.GONE);
        }
        // The section letters are collected without duplicates, in order of first appearance.
        // Because the list is sorted, contacts under A, A, B, D give [A, B, D].
        List<String> letterList = new ArrayList<>();

        for (ContactSortModel item : lists) {
            String mSectionLetter = StringUtil.getLetter(item.getSortModel().getLetters());
            if (!letterList.contains(mSectionLetter)) {
                letterList.add(mSectionLetter);
            }
        }
        // The sidebar is 30dp wide and 20dp tall per letter, so three letters give a 60dp bar
        // centered on the right edge.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ScreenUtil.dip2px(getActivity().getBaseContext(), 30),
                ScreenUtil.dip2px(getActivity().getBaseContext(), 20) * letterList.size());
        layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        sidebar.setLayoutParams(layoutParams);
        sidebar.setLetter(letterList.toArray(new String[letterList.size()]));
    }

    /**
     * This re-reads the activity's checked set and redraws the rows so their checkboxes match it.
     */
    @Override
    public void refresh() {
        List<ContactSortModel> mUids = ((ContactBookChooserActivity) getActivity()).getUidList();
        mAdapter.setUidList(mUids);
        mAdapter.notifyDataSetChanged();
    }


}
