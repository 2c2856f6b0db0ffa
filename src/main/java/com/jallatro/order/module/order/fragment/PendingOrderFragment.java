/*
 * Shows the pending work-order screen. A title bar holds a left button, a menu button and an edit
 * bar, and a content area holds a PendingOrderChildFragment. When the is_load_from_activity
 * argument is true, the left button finishes the host activity; otherwise it opens the message
 * center. The first menu click sends a local GET_MENU_BY_URL_DB request for mMenuUrl.
 * onProcessSuccessResult then either builds and shows the popup, or turns on a second tab backed
 * by a routed lease fragment. The child fragment reports edit-mode changes and selection changes
 * through handleFragmentMessage. The edit bar shows the running count and toggles select-all.
 */
package com.jallatro.order.module.order.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.lib.fragment.FragmentMessageListener;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.FragmentUtils;
import com.framework.lib.util.KeyboardUtils;
import com.framework.router.facade.annotation.Route;
import com.framework.router.launcher.ARouter;
import com.jallatro.base.base.BaseFragment;
import com.jallatro.base.module.home.model.MenuInfo;
import com.jallatro.base.module.owner.action.UserRequestSetting;
import com.jallatro.base.module.owner.logic.UserProcessor;
import com.jallatro.base.module.owner.ui.MessageCenterActivity;
import com.jallatro.base.utils.ImmersionBarUtils;
import com.jallatro.base.view.popup.MenuPopupWindow;
import com.jallatro.order.R;

/**
 * 工单待办列表
 */
@Route(name = "工单待办列表", path = "/order/order/fragment/pending_order")
public class PendingOrderFragment extends BaseFragment implements View.OnClickListener, FragmentMessageListener {

    /**
     * These are the only two `what` codes handleFragmentMessage acts on, whatever their names say:
     * 0x001 switches edit mode on or off, and 0x002 raises or lowers the selected count.
     */
    private static final int REFRESH_MESSAGE_REDPOINT = 0x001;
    private static final int REFRESH_ORDER_REDPOINT = 0x002;
    public final static int SYNCHRONIZE_REQUEST_CODE = 0x001;
    public final static int ORDER_NUM_REQUEST_CODE = 0x002;
    /**
     * The first tab. It is added to content_fl in initViews and receives the cancel-edit and
     * select-all calls from this fragment.
     */
    private PendingOrderChildFragment orderFragment;
    /**
     * Null until a menu reply for the lease main URL arrives. The same branch that assigns it is
     * where the two tab titles get their click listeners.
     */
    private BaseFragment mLeaseFragment;
    /**
     * Read from the extra_menu_url argument. It is both the payload of the menu request and the
     * URL that a reply is matched against.
     */
    private String mMenuUrl;
    /**
     * Built on the first reply whose URL matches mMenuUrl and that has children; later clicks
     * reuse it. If that reply never comes or has no children, it stays null and each click sends
     * the request again.
     */
    private MenuPopupWindow mMenuPopupWindow;
    private ImageView msgDotIv,orderDotIv, mLeaseUnderLineIv, mOrderUnderLineIv;
    private RelativeLayout editLayout;
    private Button btnEditRight;
    /**
     * The count shown in the edit title. handEditStatu and selecteAll reset it, and the child's
     * 0x002 messages move it up or down by one.
     */
    protected int selectedNum = 0;
    protected TextView editTitle,mOrderTitleTv,mLeaseTitleTv;
    /**
     * Also stored as the LButton tag, which is where onClick reads it back from.
     */
    private boolean isLoadFromAct;

    /**
     * 绑定layout
     *
     * @return 返回layout文件的id
     */
    @Override
    protected int bindLayoutId() {
        return R.layout.order_pending;
    }

    @Override
    protected void initViews(Bundle paramBundle) {
        ImmersionBarUtils.initSystemBarStyleForFragment(this);
        msgDotIv = (ImageView) findViewById(R.id.msg_dot_iv);
        editLayout = (RelativeLayout) findViewById(R.id.layout_edit);
        btnEditRight = (Button) findViewById(R.id.edit_btn_right);
        editTitle = (TextView) findViewById(R.id.edit_title);
        mOrderTitleTv = (TextView) findViewById(R.id.order_title_tv);
        orderDotIv = (ImageView) findViewById(R.id.order_dot_iv);
        mLeaseTitleTv = (TextView) findViewById(R.id.lease_title_tv);
        mOrderUnderLineIv = (ImageView) findViewById(R.id.order_under_tv);
        mLeaseUnderLineIv = (ImageView) findViewById(R.id.lease_under_tv);

        // Defaults to false when the fragment has no arguments or the key is absent.
        isLoadFromAct = false;
        if (getArguments() != null) {
            isLoadFromAct = getArguments().getBoolean("is_load_from_activity", false);
        }
        Button lBtn = (Button) findViewById(R.id.LButton);
        // The Boolean tag lets onClick choose between finishing and opening the message center.
        // The cast there depends on this tag being set.
        lBtn.setTag(isLoadFromAct);
        if (isLoadFromAct) {
            // The icon matches what a click does: a back arrow when hosted by an activity that a
            // click will finish, and a mail icon when a click opens the message center.
            lBtn.setCompoundDrawables(findDrawableWithSet(R.drawable.btn_back_selector), null, null, null);
        } else {
            lBtn.setCompoundDrawables(findDrawableWithSet(R.drawable.btn_mail_selector), null, null, null);
        }

        lBtn.setOnClickListener(this);
        // A new child instance is created and added to content_fl each time initViews runs.
        orderFragment = new PendingOrderChildFragment();
        FragmentUtils.add(getChildFragmentManager(),orderFragment,R.id.content_fl);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.edit_btn_left).setOnClickListener(this);
        btnEditRight.setOnClickListener(this);
        findViewById(R.id.RButton).setOnClickListener(this);

    }

    @Override
    protected void initDatas() {
        // With no arguments the title stays null, and the TextView then shows empty text. This
        // uses mOrderTitleTv, so it needs the binding done in initViews.
        String title = null;
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            mMenuUrl = bundle.getString("extra_menu_url");
            title = bundle.getString("extra_menu_name");
        }
        mOrderTitleTv.setText(title);

    }

    @Override
    protected void visibleToRefreshData() {

    }

    /**
     * <p>点击事件处理方法</p>
     * @param v 点击的控件
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.LButton) {
            // The cast relies on the Boolean tag put on LButton in initViews.
            boolean isLoadFromAct = (boolean) v.getTag();
            if(isLoadFromAct){
                getActivity().finish();
            }else {
                startActivity(MessageCenterActivity.class);
                // Opening the message center clears the unread dot straight away.
                if (msgDotIv != null && msgDotIv.getVisibility() == View.VISIBLE) {
                    msgDotIv.setVisibility(View.GONE);
                }
            }
        } else if (id == R.id.RButton) {
            if (mMenuPopupWindow == null) {
                // Sends only the request here. The popup is created and shown in
                // onProcessSuccessResult when the reply arrives.
                processLocalAction(UserProcessor.getInstance(), UserRequestSetting.GET_MENU_BY_URL_DB, mMenuUrl);
            } else {
                mMenuPopupWindow.showViewBottom(findViewById(R.id.RButton));
            }
        } else if (id == R.id.edit_btn_left) {
            // Leaves edit mode here, which resets the count and the select-all tag, then tells the
            // child to clear its own selection.
            handEditStatu(false);
            if (orderFragment != null) {//取消子界面的选中状态,调用第一个tab的方法，false则是状态改变（编辑-》不编辑）
                orderFragment.notifyCancelEdit();
            }
        } else if (id == R.id.edit_btn_right) {
            selecteAll();
        } else if (id == R.id.order_title_tv) {
            // Only reachable once the lease reply has set listeners on the two tab titles.
            changeTab(true);
        } else if (id == R.id.lease_title_tv) {
            changeTab(false);
        }
    }

    /**
     * <p>change tab,and show the child fragment</p>
     * @param toMaintain , need to change to tab1 is true, ,otherwise false.
     */
    private void changeTab(boolean toMaintain) {
        //0.判断当前状态
        boolean isMaintain = mOrderUnderLineIv.getVisibility() == View.VISIBLE ;
        //1.避免重复点击
        if(isMaintain == toMaintain){
            // The current tab is read from the order underline's visibility. A click on the tab
            // that is already active does nothing, so nothing is re-added or toggled again.
            return ;
        }
        // Two dimension resources in pixels: the active title gets x30 and the inactive one x28,
        // applied with COMPLEX_UNIT_PX below.
        int smallWidth = getResources().getDimensionPixelSize(R.dimen.x28) ;
        int bigWidth = getResources().getDimensionPixelSize(R.dimen.x30) ;
        //2.设置加粗
        mOrderTitleTv.getPaint().setFakeBoldText(toMaintain);
        mLeaseTitleTv.getPaint().setFakeBoldText(!toMaintain);
        //3.设置底部下划线状态
        mOrderUnderLineIv.setVisibility(toMaintain ? View.VISIBLE : View.GONE);
        mLeaseUnderLineIv.setVisibility(toMaintain ? View.GONE : View.VISIBLE);
        //4.设置大小变化
        mOrderTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,toMaintain ? bigWidth :smallWidth );
        mLeaseTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,toMaintain ? smallWidth :bigWidth );
        //5.设置新工单右下角红点状态
        if(toMaintain) orderDotIv.setVisibility(View.GONE);
        KeyboardUtils.hideSoftInput(getActivity());
        //6.切换fragment
        if (FragmentUtils.findFragment(getChildFragmentManager(), mLeaseFragment.getClass()) == null) {
            // The lease fragment is added only when no fragment of its class is in the child
            // manager yet, so every later switch just shows and hides.
            FragmentUtils.add(getChildFragmentManager(),mLeaseFragment,R.id.content_fl,true);
        }
        // Shows the chosen tab's fragment and hides the other one.
        FragmentUtils.showHide(toMaintain ? orderFragment : mLeaseFragment,toMaintain ? mLeaseFragment: orderFragment);

    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // Acts only on replies with result code 0 to the menu lookup; every other action or code
        // is ignored.
        if (response.getResultCode() == 0 && UserRequestSetting.GET_MENU_BY_URL_DB == request.getActionId()) {
            Object object = response.getResultData();
            if (object != null && object instanceof MenuInfo) {
                MenuInfo menuInfo = (MenuInfo) object;
                if (menuInfo != null) {
                    // The request data is the URL passed to processLocalAction, so it is compared
                    // with mMenuUrl and with the fixed lease URL.
                    String requestUrl = (String) request.getRequestData();
                    if (!TextUtils.isEmpty(requestUrl)) {
                        //供维菜单过滤
                        if(requestUrl.equals(mMenuUrl) && menuInfo.childrens != null && !menuInfo.childrens.isEmpty()){
                            // Building the popup and showing it under RButton completes the first
                            // menu click.
                            mMenuPopupWindow = new MenuPopupWindow(getContext(), menuInfo.childrens);
                            mMenuPopupWindow.showViewBottom(findViewById(R.id.RButton));
                        }else if(requestUrl.equals("/lease/base/activity/lease_main")){
                            //新房地产租赁工单
                            mOrderTitleTv.getPaint().setFakeBoldText(true);
                            // The lease branch is taken only when the first condition fails. It
                            // marks the order tab active, makes the lease title visible, wires
                            // both titles to changeTab through onClick, and fetches the lease
                            // fragment.
                            mOrderUnderLineIv.setVisibility(View.VISIBLE);
                            mOrderTitleTv.setOnClickListener(this);
                            mLeaseTitleTv.setVisibility(View.VISIBLE);
                            mLeaseTitleTv.setOnClickListener(this);
                            //获取地产的child Fragment
                            getLeaseFragment();
                        }
                    }
                }
            }
        }
    }

    /**
     * <p>获取地产的子fragment</p>
     */
    private void getLeaseFragment() {
        // The router builds the fragment for a fixed path, and the result is cast to BaseFragment.
        mLeaseFragment = (BaseFragment) ARouter.getInstance().build("/lease/task/fragment/my_pending_task").navigation();
    }

    @Override
    public void handleFragmentMessage(String tag, int what, Object obj) {
        // Only messages tagged with the child fragment's class name are handled.
        if(PendingOrderChildFragment.class.getName().equals(tag)){
            switch (what) {
                case REFRESH_MESSAGE_REDPOINT: {//控制编辑状态，在actioninterface中回调
                    // A true obj enters edit mode; false leaves it.
                    handEditStatu((boolean)obj);
                }
                break;
                case REFRESH_ORDER_REDPOINT: {//选中某一条记录时，在actioninterface中回调
                    // A null obj is ignored. true adds one to selectedNum and false subtracts one,
                    // and the title is then redrawn.
                    if (obj != null) {
                        boolean isAdd = (boolean) obj;
                        if (isAdd) {
                            selectedNum++;
                        } else {
                            selectedNum--;
                        }
                        updateEditTitle();
                    }
                }
                break;
            }
        }
    }


    /**
     * 处理编辑状态,第一项维护的fragment回调用
     *
     * @param editState 编辑状态。
     */
    private void handEditStatu(boolean editState) {
        // Clearing the tag makes the next select-all click select everything, because selecteAll
        // treats a null tag as true.
        btnEditRight.setTag(null);
        selectedNum = 0;
        editLayout.setVisibility(editState ? View.VISIBLE : View.GONE);
        // The edit bar and the normal title bar replace each other.
        findViewById(R.id.title_bar).setVisibility(editState ? View.GONE : View.VISIBLE);
        if (editState) {
            // Entering edit mode starts the count at 1, not 0.
            selectedNum = 1;
            updateEditTitle();
            btnEditRight.setText(getString(R.string.select_all));
        }
    }

    /**
     * 选择全部或者取消按钮的点击事件
     */
    private void selecteAll() {
        selectedNum = 0;
        boolean isAll = true;
        // Worked through: the first click sees a null tag, so isAll is true. The child selects all
        // and returns the count, the button shows select_no, and the tag becomes false. The second
        // click then deselects all and sets the tag back to true.
        if (btnEditRight.getTag() == null || (boolean) btnEditRight.getTag()) {
            isAll = true;
        } else {
            isAll = false;
        }
        if (orderFragment != null) {
            // The count is whatever the child returns, and it stays 0 when there is no child.
            selectedNum = orderFragment.notifySelectAll(isAll);
        }
        btnEditRight.setText(isAll ? R.string.select_no : R.string.select_all);
        btnEditRight.setTag(isAll ? false : true);
        updateEditTitle();
    }

    private void updateEditTitle() {
        // Fills the select_num format string with the count passed as a string.
        editTitle.setText(String.format(getResources().getString(R.string.select_num), Integer.toString(selectedNum)));
    }

}
