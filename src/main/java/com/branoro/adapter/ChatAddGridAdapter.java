/*
 * Fills a grid from a list of ChatAddModelType values, each giving its own label and icon
 * resources. setData swaps the list by reference and redraws it, and a tap reports the value and
 * its current adapter position to the listener.
 */
package com.branoro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.adapter.holder.ChadAddGridHolder;
import com.branoro.type.ChatAddModelType;
import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.List;

public class ChatAddGridAdapter extends RecyclerView.Adapter<ChadAddGridHolder> {
	private Context context;
	List<ChatAddModelType> types;
	OnItemClickListener listener;

	public ChatAddGridAdapter(Context context) {
		this.context = context;
		types = new ArrayList<ChatAddModelType>();
	}

	@Override
	public ChadAddGridHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// Inflates with the context given to the constructor, not the parent's.
		return new ChadAddGridHolder(LayoutInflater.from(context).inflate(R.layout.chat_add_grid_item, viewGroup, false));
	}

	@Override
	public void onBindViewHolder(final ChadAddGridHolder holder, int position) {
		final ChatAddModelType type = types.get(position);
		holder.addItem.setText(type.getNameRes());
		holder.icon.setImageResource(type.getImgRes());
		holder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != listener) {
					// getAdapterPosition gives the position at tap time, which can be
					// RecyclerView.NO_POSITION if the row is no longer in the data.
					listener.onItemClickListener(type, holder.getAdapterPosition());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return types.size();
	}

	public void setData(List<ChatAddModelType> types) {
		// The list is kept by reference and must not be null, since getItemCount reads its size.
		this.types = types;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public interface OnItemClickListener {
		void onItemClickListener(ChatAddModelType type, int position);
	}

}
