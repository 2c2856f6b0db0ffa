/*
 * Lists department search results under a single header row, highlighting the keyword in each name
 * and showing the last segment of its parent name. Position 0 is the header whenever there are
 * results, and content rows map to list index position - 1; an empty list shows nothing, not even
 * the header. setList replaces the list and keyword, addList appends with per-range notifications,
 * clear empties it, and a row tap hands the department to the listener.
 */
package com.branoro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.adapter.holder.OrganizationDepartSearchHolder;
import com.branoro.adapter.holder.SearchResultHolder;
import com.branoro.commonui.adapter.MergeAdapter;
import com.branoro.commonui.util.StringUtil;
import com.branoro.model.OrganizationDepart;
import com.branoro.widget.GroupDividerItemDecoration;
import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.List;

public class OrganizationDepartSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements MergeAdapter.Call {

  protected static final int VIEW_TYPE_HEADER = 0;
  protected static final int VIEW_TYPE_CONTENT = 1;

  private Context mContext;

  /**
   * setList keeps the given list by reference, so addList and clear later modify the caller's
   * list.
   */
  private List<OrganizationDepart> mUserList;

  private String mKeyword = "";

  public OrganizationDepartSearchAdapter(Context context) {
    mContext = context;
    mUserList = new ArrayList<>();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == VIEW_TYPE_HEADER) {
      return new SearchResultHolder(
          LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_search_result_header,
              parent, false));
    }
    return new OrganizationDepartSearchHolder(
        LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_org_depart_search,
            parent, false));
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    if (viewHolder instanceof SearchResultHolder) {
      ((SearchResultHolder) viewHolder).label.setText(R.string.search_depart_label);
    } else {
      final OrganizationDepartSearchHolder holder =
          (OrganizationDepartSearchHolder) viewHolder;
      // Subtracts one for the header row.
      final OrganizationDepart depart = mUserList.get(position - 1);
      holder.departName.setText(StringUtil.setKeywordColor(mContext, depart.getDisplayName(),
          mKeyword, R.color.chat_record_tab_indicator));
      String parentName = getParentName(depart);
      holder.parentDepartName.setText(parentName);

      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(depart);
          }
        }
      });
      // 分隔线
      if (position == mUserList.size()) {
        holder.dividerType = GroupDividerItemDecoration.Type.FULL;
      } else {
        holder.dividerType = GroupDividerItemDecoration.Type.BEGIN;
      }
    }
  }

  /**
   * Keeps the text after the last underscore, e.g. "A_B_C" gives "C"; a name with no underscore or
   * a trailing one is kept whole, and a null or empty name gives "".
   */
  private String getParentName(OrganizationDepart depart) {
    String parentName;
    if (TextUtils.isEmpty(depart.getParentName())) {
      parentName = "";
    } else {
      int i = depart.getParentName().lastIndexOf("_");
      if (i == -1 || i == depart.getParentName()
          .length() - 1) {
        parentName = depart.getParentName();
      } else {
        parentName = depart.getParentName()
            .substring(i + 1);
      }
    }
    return parentName;
  }

  @Override
  public int getItemCount() {
    // The header is counted only when there is at least one result.
    if (mUserList.size() == 0) return 0;
    return mUserList.size() + 1;
  }

  @Override
  public int getItemViewType(int position) {
    return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
  }

  /**
   * Number of departments, without the header.
   */
  public int getCount() {
    return mUserList.size();
  }

  public void setList(String keyword, List<OrganizationDepart> list) {
    mKeyword = keyword;
    mUserList = list;
    notifyDataSetChanged();
  }

  public void addList(List<OrganizationDepart> list) {
    // Null or empty input changes nothing and sends no notification.
    if (list == null || list.isEmpty()) {
      return;
    }
    int index = mUserList.size();
    mUserList.addAll(list);
    if (index > 0) {
      // The row that was last (at index, after the header) loses its closing divider.
      notifyItemChanged(index);
    }
    // Inserted range starts after the header, e.g. 3 existing items plus 2 new gives positions
    // 4–5. An empty list had no header, so it is inserted too, starting at 0.
    notifyItemRangeInserted(index == 0 ? 0 : index + 1, index == 0 ? list.size() + 1 : list.size());
  }

  /**
   * Required by MergeAdapter.Call; it empties the list in place and refreshes all rows.
   */
  @Override
  public void clear() {
    mUserList.clear();
    notifyDataSetChanged();
  }

  public interface OnItemClickListener {
    void onItemClick(OrganizationDepart depart);
  }

  private OnItemClickListener mOnItemClickListener;

  public void setOnItemClickListener(OnItemClickListener listener) {
    mOnItemClickListener = listener;
  }
}
