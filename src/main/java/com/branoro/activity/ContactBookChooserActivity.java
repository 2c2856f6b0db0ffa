/*
 * Lets the user pick up to eight phone contacts and returns them to the caller as a JSON string. A
 * single list, contactList, holds the picks, and both the horizontal strip adapter and the page in
 * the container are refreshed from it. addUid and removeUid change that list without touching the
 * screen, so refreshSelected must follow them to redraw the strip, refresh the current page and
 * enable OK only when something is picked. Pressing OK copies the list, turns it into JSON off the
 * main thread and ends the activity with RESULT_OK.
 */
package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.branoro.adapter.ContactBookChooseHorizontalAdapter;
import com.branoro.bean.ToastBean;
import com.branoro.commonui.actionbar.CustomActionBar;
import com.branoro.fragment.ContactBookFragment;
import com.branoro.fragment.McBaseChooserFragment;
import com.branoro.model.ContactSortModel;
import com.branoro.utils.FragmentUtil;
import com.solrorix.dc.R;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactBookChooserActivity extends McBaseActivity {

    @BindView(com.branoro.wrap.R.id.selected)
    RecyclerView selected;
    @BindView(R.id.ok)
    Button ok;

    private ContactBookChooseHorizontalAdapter mAdapter;
    /**
     * Selected contacts in the order they were picked; the strip adapter is fed from it and OK
     * serializes a copy of it.
     */
    private List<ContactSortModel> contactList;
    /**
     * Page currently shown in the container; refreshSelected notifies it so its own view can
     * reflect the selection.
     */
    private McBaseChooserFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_book_chooser);
        ButterKnife.bind(this);
        afterViews();
    }

    void afterViews() {
        getCustomActionBar().setTitle("手机通讯录");
        getCustomActionBar().setActionBarListener(new CustomActionBar.ActionBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }
        });
        contactList = new ArrayList<>();
        mAdapter = new ContactBookChooseHorizontalAdapter();
        mAdapter.setData(getUidList());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selected.setLayoutManager(linearLayoutManager);
        selected.setHasFixedSize(true);
        selected.setAdapter(mAdapter);
        // The selection is still empty here, so the count is 0 and OK starts disabled.
        setEnabled(mAdapter.getItemCount());
        mAdapter.setOnItemClickListener(new ContactBookChooseHorizontalAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Tapping a chip in the strip deselects that contact and redraws everything
                // through refreshSelected.
                ContactSortModel m = mAdapter.getList().get(position);
                contactList.remove(m);
                refreshSelected();
            }
        });
        currentFragment = ContactBookFragment.newInstance();
        FragmentUtil.replaceFragment(getSupportFragmentManager(), currentFragment, com.branoro.R.id.container);
        ok.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                getUserList();
            }
        });
    }

    void setEnabled(int size){
        if(size > 0){
            ok.setEnabled(true);
        }else{
            ok.setEnabled(false);
        }
    }

    /**
     * Swaps in another chooser page and puts it on the back stack. commitAllowingStateLoss lets
     * the swap go through even after the activity state was saved, at the cost of not restoring
     * it; currentFragment is updated so later refreshes reach the visible page.
     */
    public void changeFragment(McBaseChooserFragment f){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(com.branoro.R.id.container, f);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
        this.currentFragment = f;
    }

    /**
     * Creates the list on first use so callers never get null, and returns the list itself rather
     * than a copy.
     */
    public List<ContactSortModel> getUidList(){
        if (contactList == null) {
            contactList = new ArrayList<>();
        }
        return contactList;
    }

    /**
     * Must be called after any change to the selection: it resets the adapter data, scrolls the
     * strip to the newest chip, refreshes the current page and re-evaluates whether OK is enabled.
     */
    public void refreshSelected() {
        mAdapter.setData(getUidList());
        mAdapter.notifyDataSetChanged();
        if(mAdapter.getItemCount() > 0){
            selected.smoothScrollToPosition(mAdapter.getItemCount() - 1);
        }
        if(currentFragment != null){
            currentFragment.refresh();
        }
        setEnabled(mAdapter.getItemCount());
    }

    /**
     * Only edits the list; the caller must call refreshSelected to update the strip and the OK
     * button.
     */
    public void removeUid(ContactSortModel s) {
        if(contactList.contains(s)){
            contactList.remove(s);
        }
    }

    /**
     * Adds a contact unless eight are already picked or it is already present, and like removeUid
     * it does not redraw. Example: with 8 picks, 8 > 7, so a toast reports the limit of 8 and
     * nothing is added; with 7 picks the eighth is accepted. Duplicates are found with contains,
     * that is by the model's equals.
     */
    public void addUid(ContactSortModel s) {
        if(getUidList().size() > 7){
            ToastBean.getInstance().showToast(String.format(getString(R.string.tips_chooser_limit), 8));
            return;
        }
        if(!contactList.contains(s)){
            contactList.add(s);
        }
    }

    void getUserList(){
        // The copy is taken on the main thread so the io-thread work below never reads contactList
        // while it may be changing.
        final List<ContactSortModel> snapshot = new ArrayList<>(contactList);
        addDisposable(Flowable.just(new ArrayList<Map>()).subscribeOn(Schedulers.io()).doOnNext(new Consumer<List<Map>>() {
            @Override
            public void accept(List<Map> list) throws Exception {
                // A copy of contactList taken on the main thread is read here.
                for(ContactSortModel model:snapshot){
                    // Each contact becomes an object with mobile and name keys, so the result has
                    // the shape [{"mobile":...,"name":...}].
                    Map<String,String> map = new HashMap<>();
                    map.put("mobile",model.getNumber());
                    map.put("name",model.getSortModel().getName());
                    list.add(map);
                }
            }
        }).map(new Function<List<Map>, String>() {
            @Override
            public String apply(List<Map> list) throws Exception {
                return new Gson().toJson(list);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String json) throws Exception {
                // Serialization stays on the io thread; only delivery of the finished string
                // switches back to the main thread, where result can safely touch the activity.
                result(json);
            }
        }));
    }

    /**
     * Returns the JSON under EXTRA_CHOOSE_USER with RESULT_OK; an empty string still gives
     * RESULT_OK, but with no extra.
     */
    void result(String string){
        Intent intent = new Intent();
        if(!TextUtils.isEmpty(string)){
            intent.putExtra("EXTRA_CHOOSE_USER", string);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press closes the whole chooser directly, so pages pushed with
        // changeFragment are not popped one by one; repeated key events fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
