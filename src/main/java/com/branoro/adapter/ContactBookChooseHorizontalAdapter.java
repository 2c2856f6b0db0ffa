/*
 * Shows chosen contacts as a horizontal strip of chips, each with a name and a delete mark. The
 * data setters fill mList but never notify, so callers refresh the view themselves. Whether a
 * chip's delete mark shows depends on isPlugin, notDel, from, and whether the contact's number is
 * in originalUidList. Clicks report the view and its position to OnItemClickListener.
 */
package com.branoro.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.model.ContactSortModel;
import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContactBookChooseHorizontalAdapter extends RecyclerView.Adapter<ContactBookChooseHorizontalAdapter.ViewHolder> {

	private List<ContactSortModel> mList = new ArrayList<>();
	private List<String> originalUidList;
	String from;
	/**
	 * Copies the collection into the existing list; a null collection leaves it empty.
	 */
	public void setData(Collection<ContactSortModel> list) {
		mList.clear();
		if (list != null) {
			mList.addAll(list);
		}
	}

	public void clearData() {
		mList.clear();
	}

	/**
	 * Returns the live backing list, so changes made through it change what the adapter binds.
	 */
	public List<ContactSortModel> getList() {
		return mList;
	}

	public void setOriginalUidList(List<String> originalUidList) {
		this.originalUidList = originalUidList;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setPlugin(boolean plugin) {
		isPlugin = plugin;
	}

	boolean isPlugin = false;


	public void setNotDel(boolean notDel) {
		this.notDel = notDel;
	}

	boolean notDel = false;


	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_chooser_item, viewGroup, false);
		return new ViewHolder(convertView);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int i) {
		ContactSortModel item = mList.get(i);
		// A null entry returns early, so the recycled holder keeps its previous content.
		if (null == item)
			return;
		holder.name_tv.setText(item.getSortModel().getName());
		if (!isPlugin) {
			// Outside plugin mode, a contact already in the original list shows the delete mark
			// only when from is "invite_colleague"; newly picked contacts always show it.
			if (originalUidList != null && originalUidList.contains(item.getNumber())) {
				holder.del.setVisibility(View.GONE);
				if (TextUtils.isEmpty(from) || !from.equals("invite_colleague")) {
					holder.del.setVisibility(View.GONE);
				} else {
					holder.del.setVisibility(View.VISIBLE);
				}

			} else {
				holder.del.setVisibility(View.VISIBLE);
			}
		} else {
			// In plugin mode an original contact loses its delete mark only when notDel is set.
			if (notDel && originalUidList != null && originalUidList.contains(item.getNumber())) {
				holder.del.setVisibility(View.GONE);
			} else {
				holder.del.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		ImageView icon_iv;
		TextView name_tv;
		View del;

		public ViewHolder(View convertView) {
			super(convertView);
			icon_iv = (ImageView) convertView.findViewById(com.branoro.wrap.R.id.icon_iv);
			name_tv = (TextView) convertView.findViewById(com.branoro.wrap.R.id.name_tv);
			del = convertView.findViewById(R.id.del);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(v, getPosition());
					}
				}
			});
		}
	}

	private OnItemClickListener onItemClickListener;

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public interface OnItemClickListener {
		public void onItemClick(View v, int position);
	}
}
