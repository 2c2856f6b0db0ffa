/*
 * Adapts organization nodes for a ListView, showing department rows with a name and checkbox and
 * rendering user rows as an empty view. The subclass decides through isChoose which departments
 * are already chosen. A chosen department's name is disabled and has no arrow. An unchosen one
 * shows a right arrow and stays tappable only if its id is in the set given to setParentDepartIds.
 * Taps on the name and on the checkbox both reach the OnClickRightOrLeft listener, told apart by
 * the isRight flag. The constructor registers with EventBus so a GroupDeleteEvent redraws the
 * list, and destroy unregisters it.
 */
package com.branoro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.events.ConnectEvent;
import com.branoro.model.OrganizationNode;
import com.solrorix.dc.R;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("FieldCanBeLocal")
public abstract class OrganizationGroupsAdapter extends McBaseAdapter<OrganizationNode> {
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_USER = 1;

    /**
     * The setter stores the caller's set itself rather than a copy, so later changes to that set
     * show on the next redraw.
     */
    private Set<String> parentDepartIds = new HashSet<>();       //存放了哪些可以点击的部门节点id
    private OnClickRightOrLeft mOnClickRightOrLeft;

    public OrganizationGroupsAdapter() {
        // Registration lasts until destroy is called, and until then the default bus keeps a
        // reference to this adapter.
        EventBus.getDefault().register(this);
    }

    public void destroy() {
        EventBus.getDefault().unregister(this);
    }

    public void setParentDepartIds(Set<String> parentDepartIds) {
        this.parentDepartIds = parentDepartIds;
    }

    public void setOnClickRightOrLeft(OnClickRightOrLeft listener) {
        this.mOnClickRightOrLeft = listener;
    }

    @Override
    public int getItemViewType(int position) {
        OrganizationNode.NodeType nodeType = getItem(position).getType();
        // Every type other than USER, including DEPART, maps to the group layout.
        return nodeType == OrganizationNode.NodeType.USER ? TYPE_USER : TYPE_GROUP;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two view types, so ListView keeps a separate recycling pool for each and
        // never hands a user row's view to a group row.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int viewType = getItemViewType(position);
        ViewHolder holder;

        if (convertView == null) {
            // A holder is tagged even for user rows, where its fields stay null; only the group
            // branch below reads them.
            holder = new ViewHolder();
            switch (viewType) {
                case TYPE_GROUP:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_organization_groups_item, parent, false);
                    holder.name_tv = (TextView) convertView.findViewById(com.branoro.wrap.R.id.name_tv);
                    holder.checkbox = (CheckBox) convertView.findViewById(com.branoro.R.id.checkbox);
                    break;
                case TYPE_USER:
                    // User rows get a bare View with no content, so they take up no visible space.
                    convertView = new View(parent.getContext());
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final OrganizationNode info = getItem(position);
        if (info != null) {
            switch (viewType) {
                case TYPE_GROUP:
                    // Only DEPART nodes are bound here; any other node of the group type leaves
                    // the recycled views as they were.
                    if (info.getType() == OrganizationNode.NodeType.DEPART) {
                        String id = info.getId();
                        holder.name_tv.setText(info.getName());
                        // A new listener is set on each bind so it captures this position's node
                        // rather than the one the recycled view held before.
                        holder.name_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mOnClickRightOrLeft != null) {
                                    mOnClickRightOrLeft.onClick(info, v, false);
                                }
                            }
                        });
                        // The subclass's answer decides both the checkbox state and whether the
                        // name can be tapped.
                        boolean isCheck = isChoose(info);
                        holder.checkbox.setChecked(isCheck);
                        if (isCheck) {
                            //是已选
                            holder.name_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            holder.name_tv.setEnabled(false);
                        } else {
                            // For example, an unchosen department whose id is in parentDepartIds
                            // gets the arrow and an enabled name, while one outside the set gets
                            // an unchecked box, no arrow and a disabled name.
                            if (parentDepartIds.contains(info.getId())) {
                                //是可点击的
                                holder.name_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.branoro.R.drawable.mc_ic_right_arrow, 0);
                                holder.name_tv.setEnabled(true);
                            } else {
                                //是非点击
                                holder.name_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                holder.name_tv.setEnabled(false);
                            }
                        }
                        // Passes true so the listener can tell a checkbox tap from a name tap,
                        // which passes false.
                        holder.checkbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mOnClickRightOrLeft != null) {
                                    mOnClickRightOrLeft.onClick(info, v, true);
                                }
                            }
                        });
                    }
                    break;


            }
        }
        return convertView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConnectEvent.GroupDeleteEvent e) {
        notifyDataSetChanged();
    }

    /**
     * Called for each DEPART row on every bind; returning true marks the department as already
     * chosen.
     */
    public abstract boolean isChoose(OrganizationNode organizationNode);

    class ViewHolder {
        CheckBox checkbox;
        TextView name_tv;
    }

    //回调接口
    public interface OnClickRightOrLeft {
        void onClick(OrganizationNode node, View view, boolean isRight);
    }

    private View.OnClickListener clickListener;

    public void setOnRightClick(View.OnClickListener listener) {
        this.clickListener = listener;
    }

}
