/*
 * Shows the device's phone contacts in a list sorted by pinyin, with a side index of initial
 * letters and a slide-up dial pad. On creation the views are bound and listeners attached, then
 * handleData asks for the contacts permission, reads phone rows on an IO thread, sorts them and
 * passes them to refreshView, which fills the adapter and sizes the sidebar. Dial-pad keys edit
 * the number field at its cursor, and after one second without edits search filters the cached
 * list by number. Tapping a contact or the call key opens an action sheet that routes the call
 * through CallBean or AppUtil.
 */
package com.branoro.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.adapter.ContactBookAdapter;
import com.branoro.bean.CallBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.util.ScreenUtil;
import com.branoro.commonui.util.StringUtil;
import com.branoro.glide.GlideUtil;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.branoro.model.ContactSortModel;
import com.branoro.model.PinyinComparator;
import com.branoro.model.SortModel;
import com.branoro.utils.AppUtil;
import com.branoro.widget.ActionSheet;
import com.branoro.widget.Sidebar;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Implements View.OnClickListener so that a single onClick switch serves every dial-pad key, the
 * dialer show and hide buttons, the call and delete keys and the search bar.
 */
public class ContactBookActivity extends McBaseActivity implements View.OnClickListener{

    @BindView(com.solrorix.dc.R.id.dialer_keyboard)
    View dialer_keyboard;

    @BindView(com.branoro.wrap.R.id.dialog_tv)
    TextView dialog_tv;

    @BindView(com.solrorix.dc.R.id.lv_contacts)
    StickyListHeadersListView lv_contacts;

    @BindView(com.solrorix.dc.R.id.phone_num)
    EditText phone_num;

    @BindView(com.solrorix.dc.R.id.floating_button)
    ImageView floating_button;

    @BindView(com.solrorix.dc.R.id.access_layout)
    LinearLayout access_layout;

    @BindView(com.solrorix.dc.R.id.iv_hide_dialer)
    ImageView ivHideDialer;

    @BindView(com.solrorix.dc.R.id.iv_call_begin)
    ImageView ivCallBegin;

    @BindView(com.solrorix.dc.R.id.iv_delete)
    ImageView ivDelete;

    @BindView(com.solrorix.dc.R.id.call_frame)
    FrameLayout call_frame;

    @BindView(com.branoro.R.id.empty_layout)
    View empty_layout;

    @BindView(com.branoro.R.id.search)
    FrameLayout search;


    @BindView(com.branoro.wrap.R.id.sidebar)
    Sidebar sidebar;

    @BindView(com.solrorix.dc.R.id.dialNum0)
    LinearLayout dialNum0;

    @BindView(com.solrorix.dc.R.id.dialNum1)
    LinearLayout dialNum1;

    @BindView(com.solrorix.dc.R.id.dialNum2)
    LinearLayout dialNum2;

    @BindView(com.solrorix.dc.R.id.dialNum3)
    LinearLayout dialNum3;

    @BindView(com.solrorix.dc.R.id.dialNum4)
    LinearLayout dialNum4;

    @BindView(com.solrorix.dc.R.id.dialNum5)
    LinearLayout dialNum5;

    @BindView(com.solrorix.dc.R.id.dialNum6)
    LinearLayout dialNum6;

    @BindView(com.solrorix.dc.R.id.dialNum7)
    LinearLayout dialNum7;

    @BindView(com.solrorix.dc.R.id.dialNum8)
    LinearLayout dialNum8;

    @BindView(com.solrorix.dc.R.id.dialNum9)
    LinearLayout dialNum9;

    @BindView(com.solrorix.dc.R.id.dialx)
    LinearLayout dialx;

    @BindView(com.solrorix.dc.R.id.dialj)
    LinearLayout dialj;

    /**
     * Full contact cache. handleData replaces it as a whole on an IO thread, while search's IO
     * filter and the search button on the main thread read it. It is volatile so those threads see
     * the newest list reference, and it starts empty, so a search made before loading ends finds
     * nothing.
     */
    private volatile ArrayList<ContactSortModel> mAllContactsList;

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;

    /**
     * Created in afterViews and fed only through refreshView; its count drives the empty layout,
     * and its section lookup drives sidebar jumps.
     */
    private ContactBookAdapter mAdapter;

    /**
     * Convenience launcher; the caller's context starts the activity, so a non-activity context
     * would need its own task flags.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ContactBookActivity.class);
        context.startActivity(intent);
    }

    /**
     * ButterKnife.bind must follow setContentView so the annotated views exist, and afterViews
     * must follow bind because it uses every bound field at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.solrorix.dc.R.layout.activity_contact_book);
        ButterKnife.bind(this);
        afterViews();
    }

    /**
     * Wires the views in a fixed order: adapter before listeners and the text stream, and
     * handleData last, because its result is handed to refreshView, which needs the adapter and
     * sidebar ready.
     */
    @SuppressLint("InlinedApi")
    void afterViews() {
        // Keeps the system keyboard away from the number field, so only the custom dial pad writes
        // into it.
        hideSoftInputMethod(phone_num);
        getCustomActionBar().setTitle(com.solrorix.dc.R.string.title_address_book);
        mAllContactsList = new ArrayList<>();
        pinyinComparator = new PinyinComparator();
        mAdapter = new ContactBookAdapter();
        lv_contacts.setAdapter(mAdapter);
        lv_contacts.setVerticalScrollBarEnabled(false);
        // Jumps the list to the first row of the touched letter; getPositionForSection yields -1
        // when no contact falls under it, and the list is then left where it is.
        sidebar.setOnTouchingChangedListener(new Sidebar.OnTouchingChangedListener() {
            @Override
            public void onTouchingChanged(String s) {
                int position = mAdapter.getPositionForSection(s);
                if (position != -1) {
                    lv_contacts.setSelection(position);
                }
            }
        });
        // Pauses Glide image loading while the list moves and resumes it only once scrolling goes
        // idle, so flings do not start loads for rows that scroll past.
        lv_contacts.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    GlideUtil.resume();
                } else {
                    GlideUtil.pause();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // A null member is ignored; otherwise the tapped contact's number goes to the call-way
        // action sheet.
        mAdapter.setOnMemberClickListener(new ContactBookAdapter.GroupMemberClick() {
            @Override
            public void onMemberClick(View view, int viewType, ContactSortModel member) {
                if (member != null) {
                    selectCallWay(member);
                }
            }
        });
        sidebar.setDialog(dialog_tv);
        // Wraps the field's TextWatcher in an Observable. The cancellable removes the watcher when
        // the subscription held by addDisposable is disposed, so the field no longer calls into a
        // finished stream. Debounce then forwards only text that has stayed unchanged for 1000 ms.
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
                        // Guards against emitting after disposal, since the watcher may still fire
                        // before cancel runs.
                        if (!e.isDisposed()) {
                            e.onNext(s.toString());
                        }
                    }
                };
                e.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() throws Exception {
                        phone_num.removeTextChangedListener(watcher);
                    }
                });
                phone_num.addTextChangedListener(watcher);
            }
        }).debounce(1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // Runs on the main thread with the settled text; typing 1, 3, 8 quickly yields a
                // single search for "138".
                search(s);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
            }
        }));

        // Every listed view routes to this activity's onClick, which tells them apart by view id.
        dialNum0.setOnClickListener(this);
        dialNum1.setOnClickListener(this);
        dialNum2.setOnClickListener(this);
        dialNum3.setOnClickListener(this);
        dialNum4.setOnClickListener(this);
        dialNum5.setOnClickListener(this);
        dialNum6.setOnClickListener(this);
        dialNum7.setOnClickListener(this);
        dialNum8.setOnClickListener(this);
        dialNum9.setOnClickListener(this);
        dialj.setOnClickListener(this);
        dialx.setOnClickListener(this);
        floating_button.setOnClickListener(this);
        ivHideDialer.setOnClickListener(this);
        ivCallBegin.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        search.setOnClickListener(this);

        // Long press on delete clears the whole number; returning true consumes the event, so the
        // ordinary delete click does not also run.
        ivDelete.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                phone_num.setText("");
                return true;
            }
        });
        // Contact loading starts only after all views and listeners are set up.
        handleData();
    }

    /**
     * Hides the soft keyboard for the window and stops the field from opening it on focus, while
     * the field stays focusable with a movable cursor for input and delete.
     */
    public void hideSoftInputMethod(EditText ed) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        String methodName = null;
        // The method that turns off showing the keyboard on focus is looked up by name:
        // setShowSoftInputOnFocus from API 16 and setSoftInputShownOnFocus on API 14 and 15; below
        // 14 no name is set.
        if (Build.VERSION.SDK_INT >= 16) {
            methodName = "setShowSoftInputOnFocus";
        } else if (Build.VERSION.SDK_INT >= 14) {
            methodName = "setSoftInputShownOnFocus";
        }
        // With no usable method, TYPE_NULL input type is the fallback that keeps the keyboard from
        // appearing.
        if (methodName == null) {
            ed.setInputType(InputType.TYPE_NULL);
        } else {
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            try {
                setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(ed, false);
            } catch (NoSuchMethodException e) {
                ed.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Filters the cached contacts by number. Empty text shows the empty layout and hides the list,
     * so clearing the field never shows the whole book.
     */
    void search(String s) {
        if (TextUtils.isEmpty(s)) {
            empty_layout.setVisibility(View.VISIBLE);
            lv_contacts.setVisibility(View.GONE);
        } else {
            // Filtering runs on an IO thread, and the result is applied on the main thread.
            addDisposable(Flowable.just(s).subscribeOn(Schedulers.io()).map(new Function<String, Collection<ContactSortModel>>() {
                @Override
                public Collection<ContactSortModel> apply(String s) throws Exception {
                    List<ContactSortModel> temp = new ArrayList<>();
                    // Reads the volatile field once, so the whole pass uses one list even if
                    // handleData swaps in a new one meanwhile.
                    List<ContactSortModel> all = mAllContactsList;
                    if (all != null && !all.isEmpty()) {
                        for (ContactSortModel item : all) {
                            // Spaces are removed from the stored number before the substring test,
                            // so "138 1234 5678" matches a query of "1381". No other characters
                            // are removed.
                            if (item.getNumber().replace(" ", "").contains(s)) {
                                temp.add(item);
                            }
                        }
                    }
                    return temp;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Collection<ContactSortModel>>() {
                @Override
                public void accept(Collection<ContactSortModel> list) throws Exception {
                    // The list is made visible again here because an earlier empty query hid it;
                    // refreshView then decides whether the empty layout shows.
                    lv_contacts.setVisibility(View.VISIBLE);
                    refreshView(list);
                }
            }));
        }
    }

    /**
     * Accepts a number if either pattern matches the whole string.
     */
    public static boolean isMobileNO(String mobiles) {
        // First pattern: 11 digits starting with 13, 14, 15, 17 or 18, such as 13812345678.
        Pattern p = Pattern
                .compile("^((13[0-9])|(14[0-9])|(15[0-9])|(18[0-9])|(17[0-9]))\\d{8}$");
        Matcher m1 = p.matcher(mobiles);

        // Second pattern: two to five digits followed by seven or eight, which is any run of 9 to
        // 13 digits, such as 01012345678. A string containing * or # fails both, as does "12345".
        p = Pattern.compile("\\d{2,5}\\d{7,8}");
        Matcher m2 = p.matcher(mobiles);

        return m1.matches() || m2.matches();
    }

    /**
     * 第一步选择拨打的方式
     */

    void beginCallWay(final String tel) {
        // The sheet gets a single option label; index 0 calls CallBean.telCall with an empty
        // nickname, since a dialled number has no contact name.
        List<String> list = new ArrayList<>();
        list.add(0, getString(com.solrorix.dc.R.string.midea_phone));
        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem item) {
                // Any other index dials through AppUtil.doCallAction with this activity's context.
                if (index == 0) {
                    CallBean.getInstance().telCall(tel, "");
                } else {
                    AppUtil.doCallAction(tel, context);
                }
            }
        };
        // The sheet has a cancel button and can be closed by touching outside it; onDismiss does
        // nothing, so cancelling just closes the sheet.
        ActionSheet sheet = ActionSheet.createBuilder(context, getSupportFragmentManager()).setCancelButtonTitle(com.solrorix.dc.R.string.cancel).setOtherButtonTitles(list.toArray(new String[0])).setCancelableOnTouchOutside(true).setListener(listener).build();
        sheet.show();
    }

    /**
     * 第一步选择拨打的方式
     */

    void selectCallWay(ContactSortModel item) {
        // Same flow as beginCallWay, but for a contact from the list, so the contact's display
        // name is passed along with the number.
        final String tel = item.getNumber();
        // Taken from the SortModel that handleData filled from the contact's display name.
        final String nickName = item.getSortModel().getName();
        List<String> list = new ArrayList<>();
        list.add(getString(com.solrorix.dc.R.string.special_line));
        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem item) {
                // Index 0 passes the nickname to CallBean.telCall; other indices dial directly
                // through AppUtil.
                if (index == 0) {
                    CallBean.getInstance().telCall(tel, nickName);
                } else {
                    AppUtil.doCallAction(tel, context);
                }
            }
        };
        ActionSheet sheet = ActionSheet.createBuilder(context, getSupportFragmentManager()).setCancelButtonTitle(com.solrorix.dc.R.string.cancel).setOtherButtonTitles(list.toArray(new String[0])).setCancelableOnTouchOutside(true).setListener(listener).build();
        sheet.show();
    }


    /**
     * Inserts one character at the cursor. Setting the text resets the selection, so the cursor is
     * placed again one past the insert: text "138" with cursor 1 plus "5" gives "1538" with cursor
     * 2.
     */
    private void input(String num) {
        int c = phone_num.getSelectionStart();
        String p = phone_num.getText().toString();
        // New input is ignored once the text exceeds 12 characters, so the field holds at most 13.
        if (p.length() <= 12) {
            // The second getSelectionStart is read before setText, so it equals c and the text is
            // cut at the same point.
            phone_num.setText(p.substring(0, c) + num + p.substring(phone_num.getSelectionStart(), p.length()));
            phone_num.setSelection(c + 1, c + 1);
        }
    }

    @Override
    public void onClick(View v) {
        // View ids decide the action; ids not listed fall to the default branch and do nothing.
        switch (v.getId()) {
            case com.branoro.R.id.search:
                // Passes the current cache, which is still empty if loading has not finished.
                ContactBookSearchActivity.start(this, mAllContactsList);
                break;
            case com.solrorix.dc.R.id.dialNum0:
                input("0");
                break;
            case com.solrorix.dc.R.id.dialNum1:
                input("1");
                break;
            case com.solrorix.dc.R.id.dialNum2:
                input("2");
                break;
            case com.solrorix.dc.R.id.dialNum3:
                input("3");
                break;
            case com.solrorix.dc.R.id.dialNum4:
                input("4");
                break;
            case com.solrorix.dc.R.id.dialNum5:
                input("5");
                break;
            case com.solrorix.dc.R.id.dialNum6:
                input("6");
                break;
            case com.solrorix.dc.R.id.dialNum7:
                input("7");
                break;
            case com.solrorix.dc.R.id.dialNum8:
                input("8");
                break;
            case com.solrorix.dc.R.id.dialNum9:
                input("9");
                break;
            case com.solrorix.dc.R.id.dialx:
                input("*");
                break;
            case com.solrorix.dc.R.id.dialj:
                input("#");
                break;
            case com.solrorix.dc.R.id.floating_button:
                clickFloatButton();
                break;
            case com.solrorix.dc.R.id.iv_hide_dialer:
                clickHideDialer();
                break;
            case com.solrorix.dc.R.id.iv_call_begin:
                callBegin();
                break;
            case com.solrorix.dc.R.id.iv_delete:
                delete();
                break;
            default:
                break;
        }
    }

    /**
     * Removes the character before the cursor and moves the cursor back one: "1538" with cursor 2
     * becomes "138" with cursor 1. At cursor 0 nothing changes.
     */
    void delete() {
        int c = phone_num.getSelectionStart();
        if (c > 0) {
            String p = phone_num.getText().toString();
            phone_num.setText(p.substring(0, c - 1) + p.substring(phone_num.getSelectionStart(), p.length()));
            phone_num.setSelection(c - 1, c - 1);
        }
    }

    /**
     * An empty field and a number rejected by isMobileNO each show a toast; only a valid number
     * opens the call-way sheet.
     */
    void callBegin() {
        String telStr = phone_num.getText().toString();
        if (telStr.length() > 0) {
            if (isMobileNO(telStr)) {
                beginCallWay(telStr);
            } else {
                ToastBean.getInstance().showToast("号码不正确");
            }
        } else {
            ToastBean.getInstance().showToast("号码不能为空");
        }
    }

    /**
     * Shows the dial pad and hides the floating button.
     */
    void clickFloatButton() {
        // Calls the keyboard suppression again, because focus is requested right after and must
        // not bring up the system keyboard.
        hideSoftInputMethod(phone_num);
        // Focus gives the field a cursor, so getSelectionStart in input and delete points at a
        // real position.
        phone_num.setFocusable(true);
        phone_num.setFocusableInTouchMode(true);
        phone_num.requestFocus();
        // Slides the pad up from one full height below its spot to its place over 300 ms.
        TranslateAnimation mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(300);
        dialer_keyboard.startAnimation(mShowAction);
        dialer_keyboard.setVisibility(View.VISIBLE);
        floating_button.setVisibility(View.GONE);
    }

    void clickHideDialer() {
        // Mirror of clickFloatButton: slides the pad down by its own height over 300 ms and shows
        // the floating button again.
        TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        mHiddenAction.setDuration(300);
        dialer_keyboard.startAnimation(mHiddenAction);
        dialer_keyboard.setVisibility(View.GONE);
        floating_button.setVisibility(View.VISIBLE);
    }

    /**
     * Requests the contacts permission, loads and sorts phone rows off the main thread, then shows
     * the list or, if none are found, the access layout. The chain is bound to the activity's
     * DESTROY event, so a load still running when the screen closes is not delivered.
     */
    private void handleData() {
        RxPermissionsUtils.request(this, Manifest.permission.READ_CONTACTS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(@NonNull Boolean granted) throws Exception {
                        // A refusal shows a toast and returns false, which drops the emission, so
                        // nothing is loaded and the cache stays empty.
                        boolean filter = false;
                        if (granted) {
                            filter = true;
                        } else {
                            Toast.makeText(ContactBookActivity.this, com.branoro.wrap.R.string.permissions_contacts_failed, Toast.LENGTH_SHORT).show();
                        }
                        return filter;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Function<Boolean, ArrayList<ContactSortModel>>() {
                    @Override
                    public ArrayList<ContactSortModel> apply(@NonNull Boolean granted) throws Exception {
                        // Filled into a fresh list so that running the load again does not
                        // duplicate entries.
                        final ArrayList<ContactSortModel> loaded = new ArrayList<>();
                        // Loading is shown before the query; refreshView or the empty branch below
                        // hides it.
                        showLoading(false);
                        ContentResolver resolver = getApplicationContext().getContentResolver();
                        // Reads one row per phone number, not per contact, so a person with two
                        // numbers yields two entries. Rows come back ordered by the localized
                        // primary sort key.
                        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.SORT_KEY_PRIMARY}, null, null, Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC");
                        ArrayList<ContactSortModel> result = loaded;
                        try {
                        // With no cursor or no rows, the cache is left as it was and an empty list
                        // is returned.
                        if (phoneCursor != null && phoneCursor.getCount() != 0) {
                            int PHONES_NUMBER_INDEX = phoneCursor.getColumnIndex(Phone.NUMBER);
                            int PHONES_DISPLAY_NAME_INDEX = phoneCursor.getColumnIndex(Phone.DISPLAY_NAME);
                            int PHONES_SORT_KEY_INDEX = phoneCursor.getColumnIndex(Phone.SORT_KEY_PRIMARY);

                            if (phoneCursor.getCount() > 0) {
                                while (phoneCursor.moveToNext()) {
                                    String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                                    // Rows without a number are skipped, so every entry can be
                                    // searched and dialled.
                                    if (!TextUtils.isEmpty(phoneNumber)) {
                                        String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                                        ContactSortModel item = new ContactSortModel();
                                        SortModel sortModel = new SortModel();
                                        sortModel.setName(contactName);
                                        // The trimmed display name is turned into toneless pinyin
                                        // with no separator and upper-cased, for example a
                                        // two-syllable name becomes "ZHANGSAN".
                                        String pinyinName = PinyinHelper.convertToPinyinString(sortModel.getName().trim(), "", PinyinFormat.WITHOUT_TONE).toUpperCase();
                                        String letters = "";
                                        // The section letter is the first pinyin character, or
                                        // empty when the pinyin is empty.
                                        if (!TextUtils.isEmpty(pinyinName) && pinyinName.length() > 0) {
                                            letters = pinyinName.substring(0, 1);
                                        }
                                        sortModel.setPinyin(pinyinName);

                                        // Stores the byte sum of the pinyin as the model's num; it
                                        // is only logged here.
                                        int num = letterToNum(pinyinName);

                                        Log.i("lToNum",num+"");
                                        sortModel.setNum(num);
                                        sortModel.setLetters(letters);
                                        item.setSortModel(sortModel);
                                        item.setNumber(phoneNumber);
                                        loaded.add(item);
                                    }
                                }
                            }
                            // Closed before sorting; the finally block closes it again on every
                            // path, including failures inside the loop.
                            phoneCursor.close();
                            // The list is sorted again with PinyinComparator on the SortModels, so
                            // the final order follows pinyin rather than the provider's sort key.
                            Collections.sort(loaded, new Comparator<ContactSortModel>() {
                                @Override
                                public int compare(ContactSortModel lhs, ContactSortModel rhs) {
                                    return pinyinComparator.compare(lhs.getSortModel(), rhs.getSortModel());
                                }
                            });
                            // The cache is replaced only after sorting, so readers never see a
                            // half-filled or unsorted list.
                            mAllContactsList = loaded;
                            result = loaded;
                        }
                        } finally {
                            if (phoneCursor != null) {
                                phoneCursor.close();
                            }
                        }
                        // The fresh list, which is empty when nothing was read.
                        return result;
                    }
                })
                .compose(this.<ArrayList<ContactSortModel>>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<ContactSortModel>>() {
                    @Override
                    public void accept(@NonNull ArrayList<ContactSortModel> list) throws Exception {
                        // No contacts: the access layout is shown, and the call frame and floating
                        // button are hidden, so the dial pad cannot be reached. Otherwise the
                        // sorted list is displayed.
                        if (list.isEmpty()) {
                            hideLoading();
                            access_layout.setVisibility(View.VISIBLE);
                            call_frame.setVisibility(View.GONE);
                            floating_button.setVisibility(View.GONE);
                        } else {
                            refreshView(list);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // Errors from the query or permission request are only logged; the screen
                        // stays as it was.
                        MLog.e(throwable);
                    }
                });
    }


    /**
     * Sums the bytes of the string in the platform default charset. For upper-case ASCII pinyin,
     * "LI" gives 76 + 73 = 149.
     */
    public int letterToNum(String pinyinName) {
        int count = 0;
        byte[] byteArray = pinyinName.getBytes();
        // 将所有字符的ASCII码求和
        for (int i = 0; i < byteArray.length; ++i) {
            count += byteArray[i];
        }
        return count;
    }


    /**
     * Swaps the adapter data, toggles the empty layout by adapter count, then rebuilds the sidebar
     * from the letters present.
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
        // Letters are kept in first-seen order without repeats. Because the lists shown are sorted
        // by pinyin, the sidebar follows the list's order.
        List<String> letters = new ArrayList<>();
        for (ContactSortModel item : lists) {
            String letter = StringUtil.getLetter(item.getSortModel().getLetters());
            if (!letters.contains(letter)) {
                letters.add(letter);
            }
        }
        // The sidebar is 30dp wide and 20dp tall per letter, centred on the right edge: five
        // distinct letters give a 100dp tall bar, and an empty list gives a height of zero.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ScreenUtil.dip2px(getBaseContext(), 30), ScreenUtil.dip2px(getBaseContext(), 20) * letters.size());
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        sidebar.setLayoutParams(lp);
        sidebar.setLetter(letters.toArray(new String[0]));
    }
}
