/*
 * Binds organization-user search results for a chooser list, each row with a name, a subtitle, an
 * avatar loaded by uid and an optional checkbox. setShowCheckBox decides whether the checkbox is
 * shown, and setJids supplies the selected identifiers. getView reads both on each bind and checks
 * a row when an identifier built from its uid, appkey and name is in that set.
 */
package com.branoro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.model.OrganizationUser;
import com.branoro.utils.OrgUtils;
import com.solrorix.dc.R;

import java.util.Set;

public class ContactSearchChooseAdapter extends McBaseAdapter<OrganizationUser> {
	
	Context context;
	
	LayoutInflater inflater;

	private boolean isShowCheckBox;

	/**
	 * Selected identifiers; while null, getView leaves each checkbox's checked state as it is.
	 */
	private Set<UserIdentifierInfo> jids;

	
	public ContactSearchChooseAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// With a null parent, the layout_ attributes on the item layout's root are not applied
			// at inflation.
			convertView = inflater.inflate(R.layout.view_contact_chooser_list_item, null);
			holder.icon_iv = (ImageView) convertView
					.findViewById(com.branoro.wrap.R.id.icon_iv);
			holder.name_tv = (TextView) convertView
					.findViewById(com.branoro.wrap.R.id.name_tv);
			holder.subtitle_tv = (TextView) convertView.findViewById(R.id.subtitle_tv);
			holder.checkbox = (CheckBox) convertView.findViewById(com.branoro.R.id.checkbox);
			holder.position_name = (TextView) convertView.findViewById(R.id.position_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrganizationUser item = getItem(position);
		if(item==null){
			return convertView;
		}
		holder.name_tv.setText(item.getCn());
		OrgUtils.setShowSubtitle(holder.subtitle_tv, item);
		GlideUtil.createContactHead(holder.icon_iv, item.getUid());
		holder.checkbox.setVisibility(isShowCheckBox?View.VISIBLE:View.GONE);
		if(jids!=null){
			// Unlike ContactChooserListAdapter, no mode is set on this identifier before the
			// contains check.
			final UserIdentifierInfo temp = UserIdentifierInfo.ConstantPool.obtain(item.getUid(),item.getAppkey(),item.getName());
			holder.checkbox.setChecked(jids.contains(temp));
		}
		holder.position_name.setText(getDepartmentName(item.getDepartmentname()));
		return convertView;
	}

	private String getDepartmentName(String departmentName) {
		return "";
	}

	static class ViewHolder {
		ImageView icon_iv;
		TextView name_tv;
		TextView position_name;
		TextView subtitle_tv;
		CheckBox checkbox;
	}


	public boolean isShowCheckBox() {
		return isShowCheckBox;
	}

	public void setShowCheckBox(boolean showCheckBox) {
		isShowCheckBox = showCheckBox;
	}

	public Set<UserIdentifierInfo> getJids() {
		return jids;
	}

	public void setJids(Set<UserIdentifierInfo> jids) {
		this.jids = jids;
	}
}
