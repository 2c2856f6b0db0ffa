/*
 * Lists address-book contacts in a swipeable list with sticky letter headers and a section index.
 * generateView inflates a row and stores its ViewHolder in the view tag, and fillValues later
 * reads that tag and fills the row from getItem. Contacts sharing the first character of their
 * sort letters share a header. The optional checkbox is ticked when mUidList contains the contact,
 * and member-area clicks go to the GroupMemberClick listener.
 */
package com.branoro.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.branoro.model.ContactSortModel;
import com.branoro.model.SortModel;
import com.branoro.wrap.R;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ContactBookAdapter extends MdBaseSwipeAdapter<ContactSortModel> implements StickyListHeadersAdapter,
		SectionIndexer {

	private boolean isShowCheckBox;
	private List<ContactSortModel> mUidList;

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View convertView = LayoutInflater.from(parent.getContext()).inflate(com.solrorix.dc.R.layout.item_contact, parent, false);
		holder.tvName = (TextView) convertView.findViewById(R.id.name);
		holder.tvNumber = (TextView) convertView.findViewById(R.id.number);
		holder.tvFirstName = (TextView) convertView.findViewById(com.solrorix.dc.R.id.first_name);
		holder.checkBox = (CheckBox) convertView.findViewById(com.branoro.R.id.checkbox);
		holder.member_layout = convertView.findViewById(com.solrorix.dc.R.id.member_layout);
		// fillValues reads this tag back, so the holder must be attached before the view is
		// returned.
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public void fillValues(final int position, final View convertView) {
		ViewHolder holder = (ViewHolder) convertView.getTag();

		final ContactSortModel model = getItem(position);
		if (null != model) {
			String name = model.getSortModel().getName();
			// The avatar text is the name's first character, so "Alice" shows "A".
			String firstName = name.substring(0, 1);
			holder.tvName.setText(name);
			holder.tvFirstName.setText(firstName);
			holder.tvNumber.setText(model.getNumber());
			GradientDrawable mGrad = (GradientDrawable) holder.tvFirstName.getBackground();
			int num = model.getSortModel().getNum();
			// The tint scales with getNum: num 100 gives cNum 12 (25500 / 2000 with integer
			// division), so the colour is (60, 48, 36) at alpha 250.
			int cNum = (num * 255) / 2000;
			mGrad.setColor(Color.argb(250, 5 * cNum, 4 * cNum, 3 * cNum));
			holder.checkBox.setVisibility(isShowCheckBox ? View.VISIBLE : View.GONE);
			// Without a uid list the checkbox keeps whatever state its recycled view had.
			if (mUidList != null) {
				holder.checkBox.setChecked(mUidList.contains(model));
			}
		}

		// The listener is attached outside the null check, so a row whose model is null still
		// reports clicks, passing a null model.
		holder.member_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onMemberClick(convertView, position, model);
				}
			}
		});

	}

	static class ViewHolder {
		CheckBox checkBox;
		TextView tvFirstName;
		TextView tvName;
		TextView tvNumber;
		View member_layout;
	}

	// ======================HeaderView======================
	@Override
	public int getSectionForPosition(int position) {
		// getSections has one entry per row, so a row's section index is its own position.
		return position;
	}

	@Override
	public int getPositionForSection(int section) {
		// Turns a section index into that row's letters, then finds the first row with those
		// letters; section 7 with letters "C" returns the first "C" row.
		return getPositionForSection(getSectionLetters()[section]);
	}

	public int getPositionForSection(String selectLetter) {
		// "#" jumps to the top (0), and a letter found in no row gives -1.
		if (!"#".equals(selectLetter)) {
			for (int i = 0; i < getDatas().size(); i++) {
				SortModel sortModel = getDatas().get(i).getSortModel();
				if (sortModel.getLetters().equals(selectLetter)) {
					return i;
				}
			}
			return -1;
		}
		return 0;
	}

	private String[] getSectionLetters() {
		// Holds one entry per row rather than per distinct letter, so repeated letters repeat
		// here.
		String[] letters = new String[getDatas().size()];
		for (int i = 0; i < getDatas().size(); i++) {
			letters[i] = getItem(i).getSortModel().getLetters();
		}
		return letters;
	}

	@Override
	public Object[] getSections() {
		return getSectionLetters();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_group_member_list_item_header, parent, false);
			holder.index = (TextView) convertView.findViewById(R.id.index);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		ContactSortModel model = getItem(position);
		SortModel sortModel = model.getSortModel();
		holder.index.setText(sortModel.getLetters());
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The header id is the character code of the first letter, so "B" gives 66 and all "B"
		// rows group under one header.
		return getItem(position).getSortModel().getLetters().charAt(0);
	}

	static class HeaderViewHolder {
		TextView index;
	}

	public boolean isShowCheckBox() {
		return isShowCheckBox;
	}

	public void setShowCheckBox(boolean isShowCheckBox) {
		this.isShowCheckBox = isShowCheckBox;
	}

	public List<ContactSortModel> getUidList() {
		return mUidList;
	}

	public void setUidList(List<ContactSortModel> uidList) {
		this.mUidList = uidList;
	}

	private GroupMemberClick mListener;

	public void setOnMemberClickListener(GroupMemberClick l) {
		this.mListener = l;
	}

	public interface GroupMemberClick {
		public void onMemberClick(View v, int position, ContactSortModel model);
	}

}
