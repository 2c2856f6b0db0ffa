/*
 * Lists the users who have read a message, showing each user's avatar and organization name. Every
 * bind looks the user up in the organization user table by account and app key, and falls back to
 * the raw account when no record exists.
 */
package com.branoro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.model.OrganizationUser;
import com.solrorix.dc.R;

public class MessageReadedAdapter extends McBaseAdapter<UserIdentifierInfo> {

	// 上下文
	private Context context;

	public MessageReadedAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its views are stored in the tag; recycled rows reuse them.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.view_contact_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) view.findViewById(com.branoro.wrap.R.id.icon_iv);
			holder.nickname =  (TextView) view.findViewById(com.branoro.wrap.R.id.name_tv);
			holder.click = (ImageView) view.findViewById(R.id.click);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		UserIdentifierInfo uii = getItem(position);

		OrganizationUser user = OrganizationUserDao.getInstance().searchUserByUid(uii.getAccount(), uii.getAppKey());

		if(user != null) {
			holder.nickname.setText(user.getCn());
		}else{
			// 兼容 没有加载到组织架构情况下，直接展示uid
			holder.nickname.setText(uii.getAccount());
		}

		
		// The click indicator from the shared contact layout is hidden in this list.
		holder.click.setVisibility(View.GONE);
		
		//设置头像
		try {
			// Any exception while loading the avatar is only logged, so the row still shows its
			// name.
			GlideUtil.createContactHead(holder.icon,  uii.getAccount());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}



	class ViewHolder{
		ImageView icon;
		TextView nickname;
		ImageView click;
	}

}
