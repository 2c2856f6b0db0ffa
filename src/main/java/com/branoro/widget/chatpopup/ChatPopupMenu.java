/*
 * Shows a horizontal popup menu of chat actions next to a tapped view, with a small arrow image
 * pointing at the tap's x position. One shared instance keeps the current window, its context and
 * the click listener. show checks the input and stores the listener. showPopupWindow then builds
 * the list, sizes the window from the item count, places the arrow, and opens the window above the
 * view, or below it when the space above is too small. The dismiss listener clears the shared
 * fields.
 */
package com.branoro.widget.chatpopup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.branoro.commonui.util.ScreenUtil;
import com.branoro.type.ChatPopupMenuType;
import com.branoro.wrap.R;

import java.util.List;

public class ChatPopupMenu {

    /**
     * All sizes here are dp converted with ScreenUtil.dip2px. Item width and divider size set the
     * window width, and item height plus arrow height set its height.
     */
    private static final int ITEM_VIEW_WIDTH = 50;

    private static final int ITEM_VIEW_HEIGHT = 40;

    private static final int DIVIDER_SIZE = 1;

    private static final int DIVIDER_COLOR = 0xff444444;

    private static final int ARROW_HEIGHT = 7;

    private static final int ARROW_WIDTH = 15;

    private static final int WINDOW_CORNERS_RADIUS = 5;

    private static volatile ChatPopupMenu instance;

    private Context mContext;

    private PopupWindow popupListWindow;

    /**
     * Package-private; set by show, passed to each new adapter, and cleared when the current
     * window is dismissed.
     */
    PopupListAdapter.OnPopupListClickListener onPopupListClickListener;

    public static ChatPopupMenu getInstance() {

        if (null == instance) {

            synchronized (ChatPopupMenu.class) {
                if (null == instance) {
                    instance = new ChatPopupMenu();
                }
            }

        }

        return instance;
    }

  private ChatPopupMenu() {}

    /**
     * popupElementX is a screen x in pixels. popupElementY is used only when the popup opens
     * above, and is replaced by the anchor's bottom when it opens below. The context must be an
     * Activity, since it is cast for the status bar height.
     */
    private void showPopupWindow(Context context, View view, int position, List<ChatPopupMenuType> popupMenuItemList, float popupElementX, float popupElementY) {

        this.mContext = context;

        // Returns before inflating anything, so no window is created for an activity that is
        // finishing.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }

        ViewGroup popupRootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.view_chat_popup_list, null);

        RecyclerView rvPopup = (RecyclerView) popupRootView.findViewById(R.id.rv_popup);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);

        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        rvPopup.setLayoutManager(linearLayoutManager);

        final PopupListAdapter popupListAdapter = new PopupListAdapter(this, popupMenuItemList);

        popupListAdapter.setContextView(view);

        popupListAdapter.setContextPosition(position);

        popupListAdapter.setOnPopupListClickListener(onPopupListClickListener);

        rvPopup.setAdapter(popupListAdapter);

        rvPopup.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.HORIZONTAL));

        // The width is n items plus n - 1 dividers, so 3 items give 3 × 50 + 2 × 1 = 152 dp in
        // pixels. show rejects empty lists, so n is at least 1.
        int PopupWindowWidth = rvPopup.getAdapter().getItemCount() * ScreenUtil.dip2px(mContext, ITEM_VIEW_WIDTH) + (rvPopup.getAdapter().getItemCount() - 1) * ScreenUtil.dip2px(mContext, DIVIDER_SIZE);

        int PopupWindowHeight = ScreenUtil.dip2px(mContext, ITEM_VIEW_HEIGHT + ARROW_HEIGHT);

        ImageView iv = new ImageView(mContext);

        float arrowLastMarginLeft = popupElementX;

        float arrowLastMarginRight = ScreenUtil.getDisplayWidth(mContext) - popupElementX;

        // Near the left edge the arrow offset is the tap's distance from the screen's left edge.
        // With a 152 dp window and a tap 40 dp from the left, 40 < 76, so the arrow moves 40 - 7.5
        // = 32.5 dp.
        if(arrowLastMarginLeft < PopupWindowWidth / 2){

            // A tap closer to the edge than half the arrow width would push the arrow past the
            // window edge, so the arrow is held at the corner-radius inset instead.
            if (arrowLastMarginLeft < ScreenUtil.dip2px(mContext, ARROW_WIDTH / 2f)) {
                iv.setTranslationX(ScreenUtil.dip2px(mContext, WINDOW_CORNERS_RADIUS));
            } else{
                iv.setTranslationX(arrowLastMarginLeft - ScreenUtil.dip2px(mContext, ARROW_WIDTH / 2f));
            }

        } else if(arrowLastMarginRight < PopupWindowWidth / 2){

            // This mirrors the left case, measured back from the window's right edge: a tap 40 dp
            // from the right of a 152 dp window puts the arrow at 152 - 40 - 7.5 = 104.5 dp.
            if (arrowLastMarginRight < ScreenUtil.dip2px(mContext, ARROW_WIDTH / 2f)) {
                iv.setTranslationX(PopupWindowWidth - ScreenUtil.dip2px(mContext, ARROW_WIDTH) - ScreenUtil.dip2px(mContext, WINDOW_CORNERS_RADIUS));
            } else {
                iv.setTranslationX(PopupWindowWidth - arrowLastMarginRight - ScreenUtil.dip2px(mContext, ARROW_WIDTH / 2f));
            }

        } else{
            // 这里的目的是为了将箭头位置调整在PopupWindow中间
            iv.setTranslationX(PopupWindowWidth/2 - ScreenUtil.dip2px(mContext, ARROW_WIDTH / 2f));
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.dip2px(mContext, ARROW_WIDTH),ScreenUtil.dip2px(mContext,ARROW_HEIGHT));

        Rect rect = new Rect();

        view.getGlobalVisibleRect(rect);

        boolean isDown = false;

        float viewTop = rect.top;

        // 上方空间不足时，弹窗显示在控件下方
        if (viewTop - context.getResources().getDimension(com.branoro.R.dimen.actionbar_height) - ScreenUtil.getStatusBarHeight((Activity)context) < (PopupWindowHeight - 30)) {

            // The space above is the anchor's top minus the action bar and status bar heights.
            // When it is less than the window height minus 30 pixels, the popup opens below and
            // the up-arrow goes at index 0, ahead of the list.
            isDown = true;

            popupElementY = rect.bottom;

            iv.setImageResource(R.drawable.mc_ic_chat_popup_arrow_up);

            popupRootView.addView(iv, 0, layoutParams);

        } else{

            iv.setImageResource(R.drawable.mc_ic_chat_popup_arrow_down);

            popupRootView.addView(iv, 1, layoutParams);
        }

        popupListWindow = new PopupWindow(popupRootView, PopupWindowWidth, PopupWindowHeight, true);

        popupListWindow.setTouchable(true);

        // Captured so the dismiss listener can tell whether this window is still the current one.
        // If show ran again meanwhile, dismissing the older window must not clear the newer
        // window, context and listener.
        final PopupWindow shownWindow = popupListWindow;
        popupListWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Drop the references to the activity once this window is gone.
                if (popupListWindow == shownWindow) {
                    popupListWindow = null;
                    mContext = null;
                    onPopupListClickListener = null;
                }
            }
        });

        popupListWindow.setBackgroundDrawable(new BitmapDrawable());

        if (!isDown) {

            // Gravity.CENTER offsets are relative to the screen centre, so half the screen size is
            // subtracted, plus half the window height so the window's bottom sits at
            // popupElementY. On a 1080 × 1920 screen, a tap at (540, 1000) with a 141 px window
            // gives offsets 0 and 1000 - 960 - 70 = -30.
            popupListWindow.showAtLocation(view, Gravity.CENTER,
                    (int) popupElementX - ScreenUtil.getDisplayWidth(mContext) / 2,
                    (int) popupElementY - ScreenUtil.getDisplayHeight(mContext) / 2 - PopupWindowHeight/2);

        } else {

            int[] anchorLocation = new int[2];
            view.getLocationOnScreen(anchorLocation);

            // The offset is measured from the anchor's left edge; centre the popup on popupElementX.
            int xoff = (int) popupElementX - PopupWindowWidth / 2 - anchorLocation[0];

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                popupListWindow.showAsDropDown(view, xoff, 0, Gravity.CENTER);
            } else {
                popupListWindow.showAsDropDown(view, xoff, 0);
            }
        }
    }

    /**
     * 隐藏PopupWindow弹窗
     *
     * */
    public void hiddenPopupWindow(){

        // Also dismissed while the owning activity is finishing, so the window does not outlive it.
        if (popupListWindow != null) {
            popupListWindow.dismiss();
        }
    }

    public PopupWindow getPopupListWindow() {
        return popupListWindow;
    }

    /**
     * 在给定的位置弹出列表
     *
     * @param context         上下文
     * @param view            资源对话框控件
     * @param position        资源对话框所在listview的位置
     * @param popupElementX  资源对话框x
     * @param popupElementY  资源对话框y
     */
    public void show(Context context,
                     View view,
                     int position,
                     List<ChatPopupMenuType> popupMenuItemList,
                     PopupListAdapter.OnPopupListClickListener popupListOnClickListener,
                     float popupElementX,
                     float popupElementY) {

        // Nothing is shown for a missing view or an empty list. The width formula in
        // showPopupWindow relies on at least one item.
        if (view == null || null == popupMenuItemList || popupMenuItemList.isEmpty()) {
            return;
        }

        this.onPopupListClickListener = popupListOnClickListener;

        showPopupWindow(context, view, position, popupMenuItemList, popupElementX, popupElementY);
    }

    public boolean isShowing() {
        return popupListWindow != null ? popupListWindow.isShowing() : false;
    }
}
