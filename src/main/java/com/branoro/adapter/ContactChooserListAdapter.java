/*
 * Binds contact rows for a chooser list, each with a display name, an OrgUtils subtitle, an avatar
 * loaded by the contact's uid, and an optional checkbox. The caller sets checkbox visibility with
 * setShowCheckBox and the selected identifiers with setUidList. getView reads both settings on
 * every bind and checks a row when an identifier built from that row's contact is in the set.
 * Because the settings are read only inside getView, a change shows up when rows are next bound.
 */
package com.branoro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.model.ContactGroupInfo;
import com.branoro.utils.OrgUtils;
import com.solrorix.dc.R;

import java.util.Set;

public class ContactChooserListAdapter extends McBaseAdapter<ContactGroupInfo> {

	private boolean isShowCheckBox;

	private Set<UserIdentifierInfo> uidList;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are inflated and looked up once, then the holder travels with the recycled view
		// through its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.view_contact_chooser_list_item, parent,false);
			holder.icon_iv = (ImageView) convertView
					.findViewById(com.branoro.wrap.R.id.icon_iv);
			holder.name_tv = (TextView) convertView
					.findViewById(com.branoro.wrap.R.id.name_tv);
			holder.subtitle_tv = (TextView) convertView.findViewById(R.id.subtitle_tv);
			holder.checkbox = (CheckBox) convertView.findViewById(com.branoro.R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ContactGroupInfo item = getItem(position);
		if(item== null || item.getContactEntry() ==null ){
			return convertView;
		}
		// Falls back to the uid when cn is null, so a contact without a cn still shows an
		// identifying label.
		holder.name_tv.setText((item.getContactEntry().getCn() != null) ? item.getContactEntry().getCn() : item.getContactEntry().getUid());
		OrgUtils.setShowSubtitle(holder.subtitle_tv, item.getContactEntry());
		GlideUtil.createContactHead(holder.icon_iv, item.getContactEntry().getUid());
		holder.checkbox.setVisibility(isShowCheckBox?View.VISIBLE:View.GONE);
		if(uidList!=null){
			// The identifier is built from the entry's uid, appkey and name and given mode 1
			// before the lookup, so a match depends on how the set compares these identifiers.
			final UserIdentifierInfo temp
					= UserIdentifierInfo.ConstantPool.obtain(item.getContactEntry().getUid(),item.getContactEntry().getAppkey(),item.getContactEntry().getName());
			temp.setMode(1);
			holder.checkbox.setChecked(uidList.contains(temp));
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView icon_iv;
		TextView name_tv;
		TextView subtitle_tv;
		CheckBox checkbox;
	}

	public boolean isShowCheckBox() {
		return isShowCheckBox;
	}

	public void setShowCheckBox(boolean showCheckBox) {
		isShowCheckBox = showCheckBox;
	}

	public Set<UserIdentifierInfo> getUidList() {
		return uidList;
	}

	public void setUidList(Set<UserIdentifierInfo> uidList) {
		this.uidList = uidList;
	}

}
