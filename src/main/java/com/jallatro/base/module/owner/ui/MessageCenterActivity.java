/*
 * Shows the message list with pull-down refresh, deletion of several messages at once and red dots
 * for unread entries. On start it loads the locally stored list, then fetches from the server
 * through UserProcessor. Every result arrives in onProcessSuccessResult and is handled by its
 * action id: the local load replaces the list, server rows are put at its head, and a finished
 * deletion reloads the local list. The edit flag is shared with the inner adapter, which shows row
 * checkboxes while it is set and writes each box's state into its MessageInfo. Red-dot updates
 * from RedDotManager start a new server fetch while the activity is registered.
 */
package com.jallatro.base.module.owner.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.framework.router.launcher.ARouter;
import com.framework.view.refresh.PullToRefreshBase;
import com.framework.view.refresh.PullToRefreshListView;
import com.jallatro.base.R;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.common.ui.WebHtmlActivity;
import com.jallatro.base.config.FusionConfig;
import com.jallatro.base.module.owner.action.UserRequestSetting;
import com.jallatro.base.module.owner.logic.UserProcessor;
import com.jallatro.base.module.owner.model.MessageInfo;
import com.jallatro.base.thridparty.notice.reddot.NotiyUiInfo;
import com.jallatro.base.thridparty.notice.reddot.RedDotManager;
import com.jallatro.base.thridparty.notice.reddot.RedDotObserver;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/base/owner/activity/message_center", name = "消息中心")
public class MessageCenterActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RedDotObserver {

    /**
     * PULL刷新列表框
     */
    private PullToRefreshListView mPullToRefreshListView;

    /**
     * 消息列表
     */
    private ArrayList<MessageInfo> mMessageDatas;

    /**
     * Edit mode flag, flipped by the right title button and read by MessageAdapter.convert to show
     * or hide the row checkboxes.
     */
    private boolean mIsEdit = false;

    private ListView mListView;
    private Button mRbtn;

    private MessageAdapter mMessageAdapter;


    @Override
    protected int bindLayoutId() {
        return R.layout.common_page_with_refresh_lv;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mPullToRefreshListView = findViewById(R.id.refresh_listview);
        // Only pull-down refresh is enabled, which is why the pull-up callback below has no body.
        mPullToRefreshListView.setPullLoadEnabled(false);
        mPullToRefreshListView.setPullRefreshEnabled(true);
        // The settings below go to the inner ListView that the refresh wrapper hosts, not to the
        // wrapper itself.
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setSelector(R.drawable.listview_selector);
        mListView.setDivider(findDrawable(R.color.common_line));
        mListView.setDividerHeight(1);
        mListView.setOnItemClickListener(this);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setCacheColorHint(findColor(R.color.transparent));
        // The right button starts visible with the edit label; the result handlers hide it while
        // the list is empty.
        mRbtn = findViewById(R.id.RButton);
        mRbtn.setVisibility(View.VISIBLE);
        mRbtn.setText(R.string.edit);

    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        mRbtn.setOnClickListener(this);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getRequest();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        // Registers for red-dot updates so that onUpdate can refetch; onDestroy removes this
        // registration so the manager stops calling into the finished activity.
        RedDotManager.addObserver(this);
    }

    @Override
    protected void initDatas() {
        String name="";
        // The title comes from extra_menu_name whenever the intent carries any extras, otherwise
        // from the default title resource.
        if (getIntent().getExtras() != null) {
            name = getIntent().getExtras().getString("extra_menu_name");
            ((TextView)findViewById(R.id.title)).setText(name);
        } else {
            ((TextView)findViewById(R.id.title)).setText(R.string.message_center_title);
        }

        // The adapter holds this same list instance, so the later clear and addAll calls on
        // mMessageDatas only need notifyDataSetChanged to redraw.
        mMessageDatas = new ArrayList<>();
        mMessageAdapter = new MessageAdapter(this, mMessageDatas);
        mListView.setAdapter(mMessageAdapter);

        // Loads the stored list with no payload; its result goes to the MESSAGE_CENTER_DB branch
        // of onProcessSuccessResult.
        processLocalAction(UserProcessor.getInstance(), UserRequestSetting.MESSAGE_CENTER_DB,
                null);
        //开始刷新列表
        mPullToRefreshListView.doPullRefreshing(true, 300);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws the rows on return from a detail screen, so a message marked read in onItemClick
        // loses its red dot.
        mMessageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RedDotManager.removeObserver(this);
    }

    /**
     * Server fetch whose result is handled by the MESSAGE_CENTER branch of onProcessSuccessResult;
     * both pull-down refresh and red-dot updates call it.
     */
    private void getRequest() {
        processNetAction(UserProcessor.getInstance(), UserRequestSetting.MESSAGE_CENTER, null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.LButton) {
            finish();
        } else if (id == R.id.RButton) {
            // Each press toggles the mode: entering edit shows the checkboxes, and leaving edit
            // deletes whatever rows were checked.
            mIsEdit = !mIsEdit;
            if (mIsEdit) {
                mRbtn.setText(R.string.delete);
                if (mMessageDatas != null && mMessageDatas.size() > 0) {
                    mMessageAdapter.notifyDataSetChanged();
                }
            } else {
                mRbtn.setText(R.string.edit);
                if (mMessageDatas != null && mMessageDatas.size() > 0) {
                    // Collects the checked rows. For example, with three messages and only the
                    // second checked, a one-item delData goes to MESSAGE_DEL; with none checked
                    // the list is only redrawn to hide the checkboxes.
                    ArrayList<MessageInfo> delData = new ArrayList<>();
                    for (MessageInfo item : mMessageDatas) {
                        if (item.isChecked) {
                            delData.add(item);
                        }
                    }
                    if (delData.size() > 0) {
                        // The loading dialog stays up until the MESSAGE_DEL result dismisses it,
                        // whether that result succeeds or fails.
                        createLoadingDialog(true, R.string.deleting);
                        showLoadingDialog();
                        processLocalAction(UserProcessor.getInstance(), UserRequestSetting.MESSAGE_DEL,
                                delData);
                    } else {
                        mMessageAdapter.notifyDataSetChanged();
                    }
                } else {
                    mMessageAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mMessageDatas directly; the size check skips clicks past its end.
        if (mMessageDatas != null && mMessageDatas.size() > position) {
            MessageInfo item = mMessageDatas.get(position);
            // Marks the message read in memory and saves that through MESSAGE_UPDATE_STATUS before
            // navigating; the row is redrawn in onRestart.
            item.messageStatus = 1;
            item.isAddRedPoint = false;
            processLocalAction(UserProcessor.getInstance(), UserRequestSetting.MESSAGE_UPDATE_STATUS, item);
            if ("100100".equals(item.type)) {//新闻资讯
                // Opens the H5 detail page built from the server base URL, with the message's
                // objectId passed as infoId.
                WebHtmlActivity.navigation(this, findString(R.string.news_information), FusionConfig.C_SERVER_URL + "h5/community-news-h5/?#/news/newsDetail?isHideHeader=1&infoId=" + item.objectId);
            } else if ("100700".equals(item.type)) {
                // Passes objectId, communityId and the fixed int 2 to the routed page under
                // extra_data1 to extra_data3.
                Bundle bundle = new Bundle();
                bundle.putString("extra_data1", item.objectId);
                bundle.putString("extra_data2", item.communityId);
                bundle.putInt("extra_data3", 2);
                ARouter.getInstance().build("/order/order/activity/order_info").with(bundle).navigation(MessageCenterActivity.this);
            } else {
                // Any other message type only shows a toast.
                show("无法打开该功能");
            }
        }

    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // A non-zero result code shows the response description and, for a deletion, also closes
        // its loading dialog.
        if (response.getResultCode() == 0) {
            if (UserRequestSetting.MESSAGE_CENTER_DB == request.getActionId()) {
                // The local load replaces the whole list, and the edit button is shown only when
                // that list is non-empty.
                ArrayList<MessageInfo> tmp = (ArrayList<MessageInfo>) response.getResultData();
                mMessageDatas.clear();
                if (tmp != null && tmp.size() > 0) {
                    mMessageDatas.addAll(tmp);
                    mRbtn.setVisibility(View.VISIBLE);
                } else {
                    mRbtn.setVisibility(View.GONE);
                }
                initReadStatus();
                mMessageAdapter.notifyDataSetChanged();
            } else if (UserRequestSetting.MESSAGE_CENTER == request.getActionId()) {
                if (response.getResultData() != null) {
                    ArrayList<MessageInfo> tmp = (ArrayList<MessageInfo>) response.getResultData();
                    if (tmp.size() > 0) {
                        // Server rows go in at index 0, above the existing ones, and nothing is
                        // cleared. For example, 2 new rows over 5 stored give 7 rows with the new
                        // ones first.
                        mMessageDatas.addAll(0, tmp);
                        initReadStatus();
                        mMessageAdapter.notifyDataSetChanged();
                        mRbtn.setVisibility(View.VISIBLE);
                    } else {
                        // An empty server result leaves the list as it is and hides the edit
                        // button only if the list is already empty.
                        mRbtn.setVisibility(mMessageDatas.isEmpty() ? View.GONE : View.VISIBLE);
                    }
                } else {
                    mRbtn.setVisibility(mMessageDatas.isEmpty() ? View.GONE : View.VISIBLE);
                }
            } else if (UserRequestSetting.MESSAGE_DEL == request.getActionId()) {
                // After a deletion the list is reloaded from local storage rather than pruned
                // here, so the display matches what storage holds.
                dismissLoadingDialog();
                mMessageAdapter.notifyDataSetChanged();
                processLocalAction(UserProcessor.getInstance(), UserRequestSetting.MESSAGE_CENTER_DB, null);
            }
        } else {
            if (UserRequestSetting.MESSAGE_DEL == request.getActionId()) {
                dismissLoadingDialog();
            }
            show(response.getResultDesc());
        }
        // This runs for every action, so the refresh header closes whichever request finished.
        mPullToRefreshListView.onPullDownRefreshComplete();

        // The empty placeholder is attached only after the first result, so it does not appear
        // while the first load is still pending.
        if (mListView.getEmptyView() == null) {
            mListView.setEmptyView(findViewById(R.id.normal_empty));
        }
    }

    /**
     * 根据消息状态标记未读红点
     */
    private void initReadStatus() {
        for (MessageInfo info : mMessageDatas) {
            // isAddRedPoint becomes true exactly when messageStatus is 0, the same test the
            // adapter uses for the red dot.
            info.isAddRedPoint = info.messageStatus == 0;
        }
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        super.onProcessFailResult(request, response);
        mPullToRefreshListView.onPullDownRefreshComplete();
        if (mListView.getEmptyView() == null) {
            mListView.setEmptyView(findViewById(R.id.normal_empty));
        }
    }

    @Override
    public void onUpdate(NotiyUiInfo info) {
        getRequest();
    }


    /**
     * Binds MessageInfo rows and serves as the listener for every row checkbox; it finds a box's
     * row item through the box's tag.
     */
    class MessageAdapter extends CommonAdapter<MessageInfo> implements CompoundButton.OnCheckedChangeListener{

        public MessageAdapter(Context c, List<MessageInfo> datas) {
            super(c, datas, R.layout.owner_message_item);
        }

        @Override
        public void convert(ViewHolder helper, MessageInfo item, int position) {
            helper.setText(R.id.title, item.title);
            // Shows characters 2 to 10 of updateTime, nine characters in all, so updateTime needs
            // at least 11 characters.
            helper.setText(R.id.date, item.updateTime.substring(2, 11));
            CheckBox checked = (CheckBox) helper.getView(R.id.checked);
            if (mIsEdit) {
                checked.setVisibility(View.VISIBLE);
                // The listener and tag are set before setChecked because a recycled checkbox can
                // fire onCheckedChanged during setChecked; with the tag already updated, that
                // write lands on this row's item and not on the previous row's.
                checked.setOnCheckedChangeListener(this);
                checked.setTag(item);
                checked.setChecked(item.isChecked);
            } else {
                checked.setVisibility(View.GONE);
            }
            //未读消息显示提醒红点
            helper.getView(R.id.red_dotImage).setVisibility(item.messageStatus == 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            MessageInfo item = (MessageInfo) buttonView.getTag();
            item.isChecked = isChecked;
        }
    }
}
