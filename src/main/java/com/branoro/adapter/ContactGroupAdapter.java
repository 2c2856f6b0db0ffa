/*
 * Drives a swipeable contact list grouped under sticky headers, and lets the list jump between
 * groups through SectionIndexer. setData stores the rows and, when there is data, rebuilds
 * sectionsGroup (distinct group names in first-seen order) and sectionIndices (the row where each
 * run of a group name starts). getSections, getPositionForSection and getSectionForPosition read
 * those arrays, so the index lookups need setData to have run with data first. generateView
 * inflates a row and its holder once, and fillValues binds it on each use: it fills name, subtitle
 * and avatar, opens VCardActivity on tap, and on delete closes the swipe and hands the item to the
 * OnContactDelListener.
 */
package com.branoro.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branoro.activity.VCardActivity;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.model.ContactGroupInfo;
import com.branoro.utils.OrgUtils;
import com.branoro.wrap.R;

import java.util.ArrayList;
import java.util.Collection;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ContactGroupAdapter extends MdBaseSwipeAdapter<ContactGroupInfo> implements StickyListHeadersAdapter,SectionIndexer {
	LayoutInflater inflater;
	Context context;
	/**
	 * Start row of each group run, e.g. {0, 2, 3} for names A, A, B, C; assigned only in setData
	 * when data is non-empty.
	 */
	Integer[] sectionIndices;
	/**
	 * Starts as an empty array so getSections has something to return before any data arrives.
	 */
	String[] sectionsGroup;
	SidManager sidManager;
	private OnContactDelListener listener;

	/**
	 * Left inset of the divider under each row, 65dp converted to pixels in the constructor.
	 */
	private int marginStart;

	public ContactGroupAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		sidManager = MIMClient.getManager(SidManager.class);
		sectionsGroup=new String[0];
		marginStart = ScreenUtil.dip2px(context,65.0F);
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		View v = inflater.inflate(com.solrorix.dc.R.layout.view_contact_group_item, parent, false);
		ViewHolder viewHolder = new ViewHolder(v);
		viewHolder.head = (ImageView) v.findViewById(R.id.icon_iv);
		viewHolder.title = (TextView) v.findViewById(R.id.name_tv);
		viewHolder.subtitle = (TextView)v.findViewById(com.solrorix.dc.R.id.subtitle_tv);
		viewHolder.container=v.findViewById(com.branoro.R.id.container);
		viewHolder.del=(TextView) v.findViewById(R.id.del_tv);
		viewHolder.line=v.findViewById(com.solrorix.dc.R.id.line);
		v.setTag(viewHolder);
		return v;
	}

	@Override
	public void fillValues(final int position, View convertView) {
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		 final ContactGroupInfo item = getItem(position);
		if(item !=null){
			if(item.getContactEntry() !=null ){
				// Rows with a contact entry are always restored to full size, undoing a collapse
				// left on a recycled row.
				holder.setVisibility(true);
				GlideUtil.loadContactHead(holder.head,item.getContactEntry(),null);
				String name = item.getContactEntry().getName();
				// When the access_show_en_name resource is true, the title comes from
				// OrgUtils.getShowName with cn and en instead of the entry's name.
				if(context.getResources().getBoolean(com.solrorix.dc.R.bool.access_show_en_name)){
					name = OrgUtils.getShowName(context.getApplicationContext(), item.getContactEntry().getCn(), item.getContactEntry().getEn());
				}
				holder.title.setText(name);
				if (showRemarks()) {
					if (!TextUtils.isEmpty(item.getContactEntry().getRemarks())) {
						holder.subtitle.setText(item.getContactEntry().getRemarks());
					} else {
						OrgUtils.setShowSubtitle(holder.subtitle, item.getContactEntry());
					}
				} else {
					OrgUtils.setShowSubtitle(holder.subtitle, item.getContactEntry());
				}
			}else if (item.getContactEntry() ==null ){
				if(item.getUid()!=null){
					holder.setVisibility(true);
					// Cancels any Glide load still pending on this recycled view so it cannot
					// replace the default head set next.
					Glide.with(holder.head).clear(holder.head);
					holder.head.setImageResource(com.solrorix.dc.R.drawable.mc_default_head);
					holder.title.setText(item.getUid());
					holder.subtitle.setText(com.solrorix.dc.R.string.mc_not_in_org);
				}
				else{
					holder.setVisibility(false);
				}
			}
			holder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, VCardActivity.class);
					intent.putExtra("uid", item.getUid());
					intent.putExtra("appkey", item.getAppkey());
					// contacts outside the organization have no entry
					intent.putExtra("departmentNumber", item.getContactEntry() != null ? item.getContactEntry().getDepartmentnumber() : null);
					// Starting an activity from a context that is not an Activity requires a new
					// task, and this adapter only holds a plain Context.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
			holder.del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The swipe is closed before the listener runs, so the row is back in place
					// whatever the listener then does.
					closeItem(position);
					if(listener !=null) {
						listener.delContact(item,position);
					}
				}
			});
			RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)holder.line.getLayoutParams();
			layoutParams.setMargins(marginStart,0,0,0);
			// The last row's divider spans the full width; every other row's divider starts at
			// marginStart.
			if(position==getCount()-1){
				layoutParams.setMargins(0,0,0,0);
			}else{
				layoutParams.setMargins(marginStart,0,0,0);
			}
			holder.line.setLayoutParams(layoutParams);
		}
	}

	private boolean showRemarks() {
		return false;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if(convertView ==null){
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(com.solrorix.dc.R.layout.view_contact_group_header, parent, false);
			holder.group_icon = (ImageView) convertView.findViewById(com.solrorix.dc.R.id.group_icon);
			holder.group_name = (TextView) convertView.findViewById(com.solrorix.dc.R.id.group_name);
			holder.group_online = (TextView) convertView.findViewById(com.solrorix.dc.R.id.group_online);
			convertView.setTag(holder);
		}else{
			holder = (HeaderViewHolder) convertView.getTag();
		}
		ContactGroupInfo item=getItem(position);
		if(item !=null){
			// A group stored under this fixed literal name is shown with the localized
			// mc_starred_contacts string; other names are shown as stored.
			if (!TextUtils.isEmpty(item.getGroupName()) && TextUtils.equals(item.getGroupName(),"星标联系人")) {
				holder.group_name.setText(context.getString(com.solrorix.dc.R.string.mc_starred_contacts));
			} else {
				holder.group_name.setText(item.getGroupName());
			}
			// Shows the group count in parentheses, e.g. 12 becomes "(12)".
			holder.group_online.setText("(" + String.valueOf(item.getGroupCount()) + ")");
			// Only rows without a contact entry switch the header icon to the expand-right
			// drawable.
			if(item.getContactEntry() ==null){
				holder.group_icon.setImageResource(com.solrorix.dc.R.drawable.mc_ic_expand_right);
			}
		}
		return convertView;
	}

	static class HeaderViewHolder {
		ImageView group_icon;
		TextView group_name;
		TextView group_online;
	}


	@Override
	public long getHeaderId(int position) {
		// Rows with equal group names get equal IDs, which is how StickyListHeaders places them
		// under one header.
		return getDatas().get(position).getGroupName().hashCode();
	}

	@Override
	public Object[] getSections() {
		return sectionsGroup;
	}

	@Override
	public int getPositionForSection(int section) {
		// With no sections this returns row 0. Otherwise the section is clamped into range, e.g.
		// with {0, 2, 3} section 7 gives row 3 and -1 gives row 0.
		if (sectionIndices.length==0) {
			return 0;
		}

		if (section >= sectionIndices.length) {
			section = sectionIndices.length - 1;
		} else if (section < 0) {
			section = 0;
		}
		return sectionIndices[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the section before the first start index past position, e.g. with {0, 2, 3}
		// position 1 gives 0, and position 5 passes every index and gives 2.
		for (int i = 0; i < sectionIndices.length; i++) {
			if (position < sectionIndices[i]) {
				return i - 1;
			}
		}
		return sectionIndices.length - 1;
	}

	@Override
	public void setData(Collection<ContactGroupInfo> datas) {
		super.setData(datas);
		// An empty collection leaves both section arrays as they were.
		if(getDatas().size()>0){
			sectionsGroup =getSectionsGroup();
			sectionIndices = getSectionIndices();
		}
	}

	private String[] getSectionsGroup() {
		ArrayList<String> groupNames = new ArrayList<String>();
		for (ContactGroupInfo item : getDatas()) {
			// contains keeps only the first occurrence of each name, so the order follows first
			// appearance.
			if (!groupNames.contains(item.getGroupName())) {
				groupNames.add(item.getGroupName());
			}
		}
		String[] temp = new String[groupNames.size()];
		temp = groupNames.toArray(temp);
		return temp;
	}

	/**
	 * A new entry is added each time the group name differs from the previous row, so each group
	 * must be contiguous. For names A, A, B, C the result is {0, 2, 3}.
	 */
	private Integer[] getSectionIndices() {
		ArrayList<Integer> groupIndex = new ArrayList<Integer>();
		int i = 0;
		// Requires a non-empty list; setData calls this only when the size is above zero.
		String lastFirst = getDatas().get(0).getGroupName();
		groupIndex.add(i);
		for (ContactGroupInfo item : getDatas()) {
			if (!item.getGroupName().equals(lastFirst)) {
				lastFirst = item.getGroupName();
				groupIndex.add(i);
			}
			i++;
		}
		Integer[] temp = new Integer[groupIndex.size()];
		temp = groupIndex.toArray(temp);
		return temp;
	}

	public class ViewHolder {
		ImageView head;
		TextView title;
		TextView subtitle;
		public View container;
		View line;
		TextView del;
		private View itemView;

		/**
		 * Either hides the row with GONE and shrinks it to 0 by 0, or restores WRAP_CONTENT height
		 * and MATCH_PARENT width. The cast requires the item view to already carry AbsListView
		 * layout params.
		 */
		public void setVisibility(final boolean isVisible) {
			AbsListView.LayoutParams param= (AbsListView.LayoutParams) itemView.getLayoutParams();
			if (isVisible) {
				param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				param.width = ViewGroup.LayoutParams.MATCH_PARENT;
				itemView.setVisibility(View.VISIBLE);
			} else {
				itemView.setVisibility(View.GONE);
				param.height = 0;
				param.width = 0;
			}
			itemView.setLayoutParams(param);
		}

		/**
		 * Keeps the row's root view so setVisibility can resize it.
		 */
		public ViewHolder(View itemView) {
			this.itemView=itemView;
		}
	}

	public void setOnContactDelListener(OnContactDelListener listener) {
		this.listener = listener;
	}

	/**
	 * Called after the delete button is tapped, with the bound item and its position.
	 */
	public interface OnContactDelListener{
		void delContact(ContactGroupInfo item,int position);
	}
}
