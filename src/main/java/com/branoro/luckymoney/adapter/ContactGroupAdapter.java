/*
 * Fills a grid of contacts to pick from: each cell shows a UserInfo's name, its head image and a
 * selection marker that is visible only while the inherited selects collection contains that user.
 * getView reuses cells through a ViewHolder kept in the view's tag.
 */
package com.branoro.luckymoney.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.model.UserInfo;
import com.branoro.luckymoney.R;

/**
 * 描述：选择联系人分组适配器
 *
 */
public class ContactGroupAdapter extends MdBaseAdapter<UserInfo>{
	CommonApplication application;
	Context context;
	LayoutInflater inflater;
	
	public ContactGroupAdapter(Context context) { 
		this.context = context.getApplicationContext();
		// The application object must be a CommonApplication, otherwise this cast throws
		// ClassCastException; it supplies the head-image loader used for every cell.
		this.application = (CommonApplication)context.getApplicationContext();
		this.inflater = LayoutInflater.from(this.context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView!=null){ 
			holder = (ViewHolder)convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.view_lm_choosecontacts_griditem, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		UserInfo userInfo = getItem(position);
		if(userInfo!=null){
			String name = userInfo.getCn();
			if(!TextUtils.isEmpty(name)){
				holder.lm_contacts_griditem_name.setText(name);
			} else {
				// The text is cleared here because convertView may be a recycled cell that still
				// shows another contact's name.
				holder.lm_contacts_griditem_name.setText("");
			}
			application.loadHeadImage(holder.lm_contacts_griditem_img,userInfo.getUid(),"");
			// contains relies on UserInfo equality, so the marker follows whatever equals treats
			// as the same user.
			holder.lm_contacts_griditem_select.setVisibility(selects.contains(userInfo) ? View.VISIBLE : View.GONE);
		}
		return convertView;
	}
	
	class ViewHolder{
		@BindView(R.id.lm_contacts_griditem_img) ImageView lm_contacts_griditem_img;
		@BindView(R.id.lm_contacts_griditem_name) TextView lm_contacts_griditem_name;
		@BindView(R.id.lm_contacts_griditem_select) ImageView lm_contacts_griditem_select;
		public ViewHolder(View view){
			ButterKnife.bind(this, view);
		}
	}
}
