/*
 * Shows the link tab of chat records, which requests no data. The empty layout is made visible as
 * soon as the view is built, and edit mode only toggles the bottom action bar. The options menu
 * adds an edit item whose title follows the current mode.
 */
package com.branoro.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import com.solrorix.dc.R;

public class ChatRecordLinkFragment extends ChatRecordBaseFragment {

    @BindView(R.id.bottom_layout)
    View bottomLayout;
    @BindView(R.id.btn_transmit)
    Button btnTransmit;
    @BindView(R.id.btn_delete)
    Button btnDelete;
    @BindView(com.branoro.R.id.empty_layout)
    View emptyLayout;
    private int mLimit = 100;
    private int mOffset = 0;

    private boolean menuItemVisible = true;

    public static ChatRecordLinkFragment newInstance(String sid) {
        ChatRecordLinkFragment instance = new ChatRecordLinkFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sid", sid);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    protected void afterView() {
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat_record_link;
    }

    @Override
    protected void restoreActionBar() {
        super.restoreActionBar();
        bottomLayout.setVisibility(isEdit ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chat_record_edit, menu);
        MenuItem item = menu.findItem(R.id.action_edit);
        // While editing, the item reads cancel; otherwise it offers to start editing. Its
        // visibility follows menuItemVisible, which starts true.
        item.setTitle(isEdit ? R.string.cancel : R.string.chat_record_edit);
        item.setVisible(menuItemVisible);
        super.onCreateOptionsMenu(menu, inflater);
    }

}
