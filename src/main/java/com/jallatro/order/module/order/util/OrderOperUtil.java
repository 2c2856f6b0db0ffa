/*
 * Static helpers for the order module: they open the order detail screen or one of the
 * order-creation screens with the extras each one reads, restyle a filter tab for its selected and
 * screening states, and push the current pending-order count to registered listeners. The creation
 * helper picks a route by an integer type and carries selected values over from a caller's bundle.
 * The notifier reads the count from the backlog table before calling each registered
 * PendingOrderNumListener.
 */
package com.jallatro.order.module.order.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.router.facade.Postcard;
import com.framework.router.launcher.ARouter;
import com.jallatro.base.listener.BaseSegiListener;
import com.jallatro.base.listener.PendingOrderNumListener;
import com.jallatro.base.listener.SegiListenerManager;
import com.jallatro.order.R;
import com.jallatro.order.module.order.model.OrderInfoV2;
import com.jallatro.order.module.order.model.ServiceTemplateInfoV2;
import com.jallatro.order.module.order.provider.OrderBackLogDbAdapterV2;
import com.jallatro.order.module.order.ui.InsteadUserCreateOrderActivity;
import com.jallatro.order.module.order.ui.OrderInfoActivity;

import java.io.Serializable;
import java.util.List;

public class OrderOperUtil {

	/**
	 * Packs the order and two display ints as extras; a positive requestCode starts the detail
	 * screen for a result, while zero or a negative value starts it without one.
	 */
	public static void jumpIntoOrderInfoActivity(Activity fromAct, OrderInfoV2 orderInfoV2, int model, int type, int requestCode){
		Intent in = new Intent(fromAct,OrderInfoActivity.class);
		in.putExtra("orderInfo", orderInfoV2);
		in.putExtra("show_model",model);
		in.putExtra("entrance_type", type);
		if(requestCode>0) {
			fromAct.startActivityForResult(in, requestCode);
		}else{
			fromAct.startActivity(in);
		}
	}

	public static void jumpIntoCreateOrderActivity(Activity fromAct, ServiceTemplateInfoV2 item,Bundle oldBundle, int type) {

		// Type 0 routes to the creation screen, copying busi_type (default 1), other_extra and
		// organ_id from oldBundle; a null bundle gives busi_type 1. Type 1 opens
		// InsteadUserCreateOrderActivity, taking other_extra from the bundle's extra_data2 key.
		// Types 2 and 3 route with busi_type and request code 777 or 778. Any other type opens
		// nothing.
		if(0==type){
			Postcard postcard = ARouter.getInstance().build("/order/order/activity/create_order")
					.withParcelable("service_info",item);
				if (oldBundle!=null) {
					postcard.withInt("busi_type", oldBundle.getInt("busi_type",1));
					if (oldBundle.containsKey("other_extra")) {
						// other_extra is forwarded as Serializable when it is one, otherwise as
						// Parcelable; a null value or any other type is dropped.
						if(oldBundle.get("other_extra") !=null && oldBundle.get("other_extra") instanceof Serializable) {
							postcard.withSerializable("other_extra", oldBundle.getSerializable("other_extra"));
						} else if(oldBundle.get("other_extra") !=null && oldBundle.get("other_extra") instanceof Parcelable) {
							postcard.withParcelable("other_extra", oldBundle.getParcelable("other_extra"));
						}
					}

					if (oldBundle.containsKey("organ_id")) {
						postcard.withString("organ_id", oldBundle.getString("organ_id"));
					}
				}else {
					postcard.withInt("busi_type",1);
				}
				postcard.navigation(fromAct);
		}else if(1==type){
			Intent in = new Intent(fromAct, InsteadUserCreateOrderActivity.class);
			if (oldBundle!=null) {
				in.putExtra("other_extra",oldBundle.getSerializable("extra_data2"));
		    }
			in.putExtra("service_info",item);
			fromAct.startActivity(in);
		}else if(2==type || 3==type){
			Postcard postcard = ARouter.getInstance().build("/order/order/activity/create_order")
					.withParcelable("service_info",item);
			if (oldBundle!=null) {
				// Both values are cast to String here, so the bundle must hold Strings or nothing
				// under these keys.
				postcard.withString("other_extra",(String)oldBundle.get("other_extra"));
				postcard.withString("organ_id",(String)oldBundle.get("organ_id"));
			}
			if(2==type){
				postcard.withInt("busi_type", 777);
				postcard.navigation(fromAct,777);
			}else if(3==type){
				postcard.withInt("busi_type", 778);
				postcard.navigation(fromAct, 778);
			}
		}
	}

	public static void setTabStatus(Context context,boolean isSelected,boolean isSreening, ImageView iv, TextView tv){

		if(isSelected){
			if(isSreening){
				iv.setImageResource(R.drawable.icon_subnav_popup_g2);
			}else{
				iv.setImageResource(R.drawable.icon_subnav_popup_g1);
			}
			tv.setTextColor(context.getResources().getColor(R.color.order_title_select_color));
		}else{
			tv.setTextColor(context.getResources().getColor(R.color.order_title_nor_color));
			iv.setImageResource(R.drawable.icon_subnav_popup_black1);
		}
	}

	public static void setDealButtonTxt(TextView view){
	}

	/**
	 * 通知待处理工单数量
	 */
	public static void notifyPendingOrderNums(){
		// Counts every backlog row, with null selection and arguments, and returns early when no
		// listener is registered; each registered item is cast to PendingOrderNumListener.
		int pendingOrderNum = OrderBackLogDbAdapterV2.getInstance().getCount(null,null);
		List<BaseSegiListener> listeners = SegiListenerManager.get(PendingOrderNumListener.class);
		if (listeners == null || listeners.isEmpty()) {
			return;
		}
		for (BaseSegiListener item : listeners) {
			((PendingOrderNumListener) item).pendingOrderNumCallBack(pendingOrderNum);
		}
	}
}
