/*
 * Shows a bubble-shaped PopupWindow of ChatPopupMenuType items beside a long-pressed view, with a
 * small arrow pointing at the touch point. show checks its arguments and stores the click
 * listener, then showPopupWindow builds the window. It inflates the layout, fills a horizontal
 * RecyclerView through PopupListAdapter and sizes the window from the item count. It then places
 * the arrow and decides whether the bubble goes above or below the view from the space left under
 * the action bar. One shared instance holds the current window, context and listener; the dismiss
 * listener clears them, and hiddenPopupWindow, getPopupListWindow and isShowing all read that
 * window field.
 */
package com.branoro.serviceno.widget.chatpopup;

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
import com.branoro.serviceno.R;
import com.branoro.serviceno.type.ChatPopupMenuType;

import java.util.List;

/**
 * 聊天弹出菜单弹窗类
 *
 */

public class ChatPopupMenu {

    /**
     * volatile lets the double-checked getInstance publish a fully built object; the one instance
     * keeps the context and popup only while a popup is shown.
     */
    private static volatile ChatPopupMenu instance = null;

    /**
     * 菜单选项的宽、高
     */
    private static final int ITEM_VIEW_WIDTH = 50;
    /**
     * Added to ARROW_HEIGHT to give the window height, 47dp in all.
     */
    private static final int ITEM_VIEW_HEIGHT = 40;

    /**
     * 菜单选项之间的分割线
     */
    private static final int DIVIDER_SIZE = 1;
    private static final int DIVIDER_COLOR = 0xff444444;

    /**
     * 菜单小箭头尺寸
     */
    private static final int ARROW_WIDTH = 15;
    /**
     * Also the height of the arrow ImageView, which sits above or below the list row.
     */
    private static final int ARROW_HEIGHT = 7;

    /**
     * 菜单圆角半径
     */
    private static final int WINDOW_CORNERS_RADIUS = 5;
    /**
     * Set on each show; cleared when that popup is dismissed or when the Activity is already
     * finishing.
     */
    private Context mContext;

    private ChatPopupMenu() {

    }

    public static ChatPopupMenu getInstance() {
        // Double-checked locking: the unlocked test skips the lock once the instance exists, and
        // the locked test stops two threads from both creating one.
        if (instance == null) {
            synchronized (ChatPopupMenu.class) {
                if (instance == null) {
                    instance = new ChatPopupMenu();
                }
            }
        }

        return instance;
    }

    /**
     * Written by show just before showPopupWindow reads it and hands it to the adapter.
     */
    PopupListAdapter.OnPopupListClickListener onPopupListClickListener;

    /**
     * 显示菜单弹窗
     *
     * @param context
     * @param parent 要依附的菜单父容器
     * @param popupList 菜单项列表
     * @param x 手指点击位置在x轴的坐标
     * @param y 手指点击位置在y轴的坐标
     */
    private void showPopupWindow(Context context, View parent, List<ChatPopupMenuType> popupList, float x, float y) {
        mContext = context;

        // A finishing Activity cannot host a new window, so the state is cleared and nothing is
        // shown.
        if (mContext instanceof Activity) {
            if (((Activity)mContext).isFinishing()) {
                mContext = null;
                onPopupListClickListener = null;
                return;
            }
        }

        ViewGroup layoutView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.view_chat_popup_list, null);
        RecyclerView recyclerView = (RecyclerView) layoutView.findViewById(R.id.rv_popup);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        PopupListAdapter popupListAdapter = new PopupListAdapter(this, popupList);
        popupListAdapter.setContextView(parent);
        popupListAdapter.setOnPopupListClickListener(onPopupListClickListener);
        recyclerView.setAdapter(popupListAdapter);

        //添加分割线（水平方向）
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, 0));

        //菜单所在矩形的宽、高
        int PopupWindowWidth = recyclerView.getAdapter().getItemCount() * ScreenUtil.dip2px(mContext, ITEM_VIEW_WIDTH) + (recyclerView.getAdapter().getItemCount() - 1) * ScreenUtil.dip2px(mContext,DIVIDER_SIZE);
        // Width is items times 50dp plus one 1dp divider between each pair, e.g. two items at a
        // scale of 2 give 2*100 + 1*2 = 202px.
        int PopupWindowHeight = ScreenUtil.dip2px(mContext, ITEM_VIEW_HEIGHT + ARROW_HEIGHT);

        ImageView arrowView = new ImageView(mContext); //气泡框小尖角View

        //手指点击的位置距离屏幕左边缘的水平距离
        float leftEdgeOffset = x;
        //手指点击的位置距离屏幕右边缘的水平距离
        float rightEdgeOffset = ScreenUtil.getDisplayWidth(mContext) - x;

        //手指点击的位置距离屏幕左边缘小于弹窗宽度的1/2
        if (leftEdgeOffset < PopupWindowWidth / 2) {

            // A touch closer than half the arrow width (7.5dp) to the left edge pins the arrow
            // just inside the rounded corner. Otherwise the arrow centre lands on x, e.g. x 100px
            // at a scale of 2 gives a translation of 100 - 15 = 85.
            if (leftEdgeOffset < ScreenUtil.dip2px(mContext, (float)7.5)){
                arrowView.setTranslationX(ScreenUtil.dip2px(mContext, WINDOW_CORNERS_RADIUS));
            } else {
                //调整小尖角位置，以在手指点击的位置点出现
                arrowView.setTranslationX(leftEdgeOffset - ScreenUtil.dip2px(mContext, (float)7.5)); //(float)7.5为小尖角宽/2
            }
        } else
        {
            //手指点击的位置距离屏幕右边缘小于弹窗宽度的1/2
            if (rightEdgeOffset < PopupWindowWidth / 2) {

                // The right-edge mirror of the case above, measured back from the window's right
                // end; e.g. width 202, right offset 40, scale 2 gives 202 - 40 - 15 = 147.
                if (rightEdgeOffset < ScreenUtil.dip2px(mContext, (float)7.5)) {
                    arrowView.setTranslationX(PopupWindowWidth - ScreenUtil.dip2px(mContext, ARROW_WIDTH) - ScreenUtil.dip2px(mContext, WINDOW_CORNERS_RADIUS));
                } else {
                    arrowView.setTranslationX(PopupWindowWidth - rightEdgeOffset - ScreenUtil.dip2px(mContext, (float)7.5));
                }
            }
            else{
                //调整小尖角位置，以正中间出现
                arrowView.setTranslationX(PopupWindowWidth / 2 - ScreenUtil.dip2px(mContext, (float)7.5)); //(float)7.5为小尖角宽/2
            }
       }


        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.dip2px(mContext, ARROW_WIDTH),ScreenUtil.dip2px(mContext, ARROW_HEIGHT));

        Rect rect = new Rect();
        // The item's visible bounds in screen coordinates, used to test how much room lies above
        // it.
        parent.getGlobalVisibleRect(rect);

        boolean isDown = false;

        /*
         * 1.小箭头默认向下，只有气泡框位于点击的item下方时才设置为向上
         * 2.当item距离标题栏底部的距离小于气泡框的高度(差30)时，将气泡框置于点击的item的下面，否则置于点击的位置上面
         */
        if (rect.top - context.getResources().getDimension(R.dimen.actionbar_height) - ScreenUtil.getStatusBarHeight((Activity) context) < PopupWindowHeight - 30) {
            isDown = true;
            //重置点击的Y坐标为当前View的底部，这样弹窗就会出现在当前View的正下方
            y = rect.bottom;
            arrowView.setImageResource(R.drawable.mc_ic_chat_popup_arrow_up);
            // Index 0 places the arrow ahead of the list so it points up at the item; otherwise
            // index 1 places it after the list.
            layoutView.addView(arrowView, 0, layoutParams);
        } else {
            arrowView.setImageResource(R.drawable.mc_ic_chat_popup_arrow_down);
            layoutView.addView(arrowView, 1, layoutParams);
        }

        // Passing true makes the window focusable, so it takes touch and key input while open.
        popupListWindow = new PopupWindow(layoutView, PopupWindowWidth, PopupWindowHeight, true);
        // The captured window lets a late dismiss of an older popup leave a newer popup's state
        // untouched.
        final PopupWindow shownWindow = popupListWindow;
        popupListWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Drops the Activity-bound references once this popup closes.
                if (popupListWindow == shownWindow) {
                    popupListWindow = null;
                    mContext = null;
                    onPopupListClickListener = null;
                }
            }
        });

        //弹窗的何种事件可以被触发
        popupListWindow.setTouchable(true);

        //如果不设置PopupWindow的背景，有些版本就会出现一个问题：触摸其他地方无法dismiss PopupWindow。所以不要注释setBackgroundDrawable
        popupListWindow.setBackgroundDrawable(new BitmapDrawable());

        // Above the item, offsets are measured from the screen centre and half the popup height is
        // also subtracted so its bottom sits at y, e.g. screen 1920px, y 1000, height 94px: 1000 -
        // 960 - 47 = -7.
        if (isDown) {
            //气泡框下置，要使得气泡框的小尖角在点击处

            //依靠在当前View的底端，水平偏移从View的左边缘量起，使气泡框以点击位置为中心
            int[] anchorLocation = new int[2];
            parent.getLocationOnScreen(anchorLocation);
            // Centres the bubble on the touch point relative to the view's left edge, e.g. x 540,
            // width 202, anchor left 0 gives 540 - 101 - 0 = 439.
            int xoff = (int) x - PopupWindowWidth / 2 - anchorLocation[0];

            // The showAsDropDown overload that takes a gravity exists only from KitKat (API 19).
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                popupListWindow.showAsDropDown(parent, xoff, 0);
            }
            else {
                popupListWindow.showAsDropDown(parent, xoff, 0,  Gravity.CENTER);
            }
        }
        else {
            //气泡框上置，使得气泡框的小尖角显示在点击的位置
            popupListWindow.showAtLocation(parent, Gravity.CENTER, (int) x - ScreenUtil.getDisplayWidth(mContext) / 2, (int) y - ScreenUtil.getDisplayHeight(mContext) / 2 - PopupWindowHeight / 2);
        }
    }

    /**
     * 隐藏菜单弹窗
     */
    public void hiddenPopupWindow() {
        // Does nothing when no popup exists; dismiss runs the listener that clears the shared
        // state.
        if (popupListWindow != null) {
            popupListWindow.dismiss();
        }
    }

    /**
     * 获取菜单弹窗
     */
    public PopupWindow getPopupListWindow() {
        // Null before the first show and after the current popup is dismissed.
        return popupListWindow;
    }

    private PopupWindow popupListWindow;





    public void show(Context context, final View longClickView, List<ChatPopupMenuType> popupMenuItemList, PopupListAdapter.OnPopupListClickListener popupListOnClickListener,float x, float y) {
        // A null view or a null or empty item list shows nothing and leaves the stored listener
        // unchanged.
        if (longClickView == null || popupMenuItemList == null || (popupMenuItemList != null && popupMenuItemList.isEmpty())) {
            return;
        }

        this.onPopupListClickListener = popupListOnClickListener;

        showPopupWindow(context, longClickView, popupMenuItemList,  x, y);
    }

    public boolean isShowing(){
        // Reports false when no window exists.
        return popupListWindow != null ?popupListWindow.isShowing():false ;

    }
}
