/*
 * Shows a group's members in a swipeable list with sticky letter headers and a section index. Each
 * row shows the avatar, name, position and a role badge. The swipe actions offered depend on the
 * viewer's `role` compared with the member's role. Tapping set/remove admin sends a group-manager
 * request on the app thread pool and does not touch the list. Removing a member first asks for
 * confirmation, calls the server off the main thread, and then drops the matching rows on the main
 * thread. Sections are built one per row from each row's sort letters, and header ids come from
 * the first character of those letters.
 */
package com.branoro.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.branoro.common.sdk.log.MLog;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.map.sdk.MapSDK;
import com.branoro.model.GroupMemberSortModel;
import com.branoro.model.SortModel;
import com.branoro.utils.AppUtil;
import com.branoro.utils.OrgUtils;
import com.solrorix.dc.R;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class GroupMemberAdapter extends MdBaseSwipeAdapter<GroupMemberSortModel> implements StickyListHeadersAdapter, SectionIndexer {
    private Context context;
    /**
     * Identifiers to render as checked in checkbox mode; null leaves every checkbox's checked and
     * enabled state untouched.
     */
    private List<UserIdentifierInfo> selects;
    /**
     * When true, checkboxes show and swiping is turned off, so the swipe actions cannot be reached
     * while selecting.
     */
    private boolean isShowCheckBox;
    private List<UserIdentifierInfo> uidList;
    /**
     * The viewing user's role in the group: "1" gets delete plus set/remove admin, "2" gets delete
     * on plain members only, and anything else, including null or empty, gets no actions.
     */
    private String role;
    private GroupMemberClick mListener;
    private boolean dragAble = false;
    /**
     * Label texts resolved once in the constructor so binding and header drawing do not look them
     * up for every row.
     */
    String member_type_owner, member_type_admin, set_admin, remove_admin;
    /**
     * Fetched once from the IM client and shared by the three request methods below.
     */
    GroupChatManager groupChatManager;

    public boolean isDragAble() {
        return dragAble;
    }

    public void setDragAble(boolean dragAble) {
        this.dragAble = dragAble;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public GroupMemberAdapter(Context context) {
        this.context = context;
        member_type_owner = context.getString(R.string.member_type_owner);
        member_type_admin = context.getString(R.string.member_type_admin);
        set_admin = context.getString(R.string.set_admin);
        remove_admin = context.getString(R.string.remove_admin);
        groupChatManager = MIMClient.getManager(GroupChatManager.class);
    }


    @Override
    public int getSwipeLayoutResourceId(int i) {
        return com.branoro.wrap.R.id.swipe;
    }

    @Override
    public View generateView(int i, ViewGroup viewGroup) {
        ViewHolder holder = new ViewHolder();
        View convertView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_group_member_item, viewGroup, false);
        holder.name_tv = (TextView) convertView.findViewById(com.branoro.wrap.R.id.name_tv);
        holder.subtitle_tv = (TextView) convertView.findViewById(R.id.subtitle_tv);
        holder.icon_iv = (ImageView) convertView.findViewById(com.branoro.wrap.R.id.icon_iv);
        holder.checkbox = (CheckBox) convertView.findViewById(com.branoro.R.id.checkbox);
        holder.note_tv = (TextView) convertView.findViewById(R.id.note_tv);
        holder.right_ll = convertView.findViewById(R.id.item_right_ll);
        holder.delete_member = convertView.findViewById(R.id.delete_member);
        holder.set_admin = convertView.findViewById(R.id.set_admin);
        holder.member_layout = convertView.findViewById(R.id.member_layout);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public void fillValues(final int position, final View convertView) {
        ((SwipeLayout) convertView).setSwipeEnabled(!isShowCheckBox);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        final GroupMemberSortModel model = getItem(position);
        if (model != null) {
            final Member member = model.getMember();
            final SortModel sortModel = model.getSortModel();

            if (member != null) {
                GlideUtil.createContactHead(holder.icon_iv, member.getAccount());

                // The name and subtitle come from the sort model, while the avatar is keyed by the
                // member's account.
                holder.name_tv.setText(sortModel.getName());
                OrgUtils.setShowSubtitle(holder.subtitle_tv, sortModel.getPositionName());
                holder.subtitle_tv.setText(sortModel.getPositionName());
                holder.checkbox.setVisibility(isShowCheckBox ? View.VISIBLE : View.GONE);

                // role "1" is the owner, "2" an admin, "3" a plain member
                if (TextUtils.equals(member.getRole(), "1")) {
                    holder.note_tv.setBackgroundResource(R.drawable.shape_orange_round);
                    holder.note_tv.setText(R.string.member_type_owner);
                    holder.note_tv.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals(member.getRole(), "2")) {
                    holder.note_tv.setBackgroundResource(R.drawable.shape_green_round);
                    holder.note_tv.setText(R.string.member_type_admin);
                    holder.note_tv.setVisibility(View.VISIBLE);
                } else {
                    holder.note_tv.setVisibility(View.GONE);
                }

                // Example: a viewer with role "1" looking at an admin row (role "2") sees delete
                // and a button labelled remove_admin. A viewer with role "2" on that same row sees
                // neither, and sees only delete on a row whose role is "3".
                if (!TextUtils.isEmpty(role)) {

                    if (TextUtils.equals(role, "1")) {

                        if (member.getRole().equals("1")) {
                            holder.delete_member.setVisibility(View.GONE);
                            holder.set_admin.setVisibility(View.GONE);
                        } else if (member.getRole().equals("2")) {
                            holder.delete_member.setVisibility(View.VISIBLE);
                            holder.set_admin.setVisibility(View.VISIBLE);
                            holder.set_admin.setText(remove_admin);
                        } else {
                            holder.delete_member.setVisibility(View.VISIBLE);
                            holder.set_admin.setVisibility(View.VISIBLE);
                            holder.set_admin.setText(set_admin);
                        }
                    } else if (TextUtils.equals(role, "2")) {
                        holder.set_admin.setVisibility(View.GONE);


                        if (member.getRole().equals("1")) {
                            holder.delete_member.setVisibility(View.GONE);
                        } else if (member.getRole().equals("2")) {
                            holder.delete_member.setVisibility(View.GONE);
                        } else {
                            holder.delete_member.setVisibility(View.VISIBLE);
                        }
                    }else {
                        holder.delete_member.setVisibility(View.GONE);
                        holder.set_admin.setVisibility(View.GONE);
                    }
                }else {
                    holder.delete_member.setVisibility(View.GONE);
                    holder.set_admin.setVisibility(View.GONE);
                }

                // Checked rows that the identifier marks as not deletable get a disabled checkbox,
                // so they cannot be unchecked. Unselected rows are always unchecked and enabled
                // again, which clears any state left on a recycled row.
                if (selects != null) {
                    if (selects.contains(model.getMember().getIdentifier())) {
                        if (!model.getMember().getIdentifier().isCanDelete()) {
                            holder.checkbox.setEnabled(false);
                        } else {
                            holder.checkbox.setEnabled(true);
                            holder.checkbox.setChecked(true);
                        }
                    } else {
                        holder.checkbox.setChecked(false);
                        holder.checkbox.setEnabled(true);
                    }
                }


                // Listeners are replaced on every bind because rows are recycled, and each one
                // captures this bind's position, model and member.
                holder.member_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onMemberClick(convertView, position, model);
                        }
                    }
                });
                // Role "3" is promoted and any other role is demoted. The request names the member
                // by a pooled identifier built from account and app, with the current user's uid
                // as the sender.
                holder.set_admin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeAllItems();
                        if (member.getRole().equals("3")) {
                            ArrayList<UserIdentifierInfo> userIdentifierInfos = new ArrayList<>(1);
                            UserIdentifierInfo userIdentifierInfo = UserIdentifierInfo.ConstantPool.obtain(member.getAccount(), member.getAccountApp());
                            userIdentifierInfos.add(userIdentifierInfo);
                            addTeamManager(member.getTeam_id(), MapSDK.getUid(), userIdentifierInfos);

                        } else {
                            ArrayList<UserIdentifierInfo> userIdentifierInfos = new ArrayList<>(1);
                            UserIdentifierInfo userIdentifierInfo = UserIdentifierInfo.ConstantPool.obtain(member.getAccount(), member.getAccountApp());
                            userIdentifierInfos.add(userIdentifierInfo);
                            removeTeamManager(member.getTeam_id(), MapSDK.getUid(), userIdentifierInfos);
                        }
                    }
                });
                holder.delete_member.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeAllItems();
                        // The prompt is formatted with the member's display name. Only the
                        // positive button sends the removal, and cancel just dismisses.
                        new AlertDialog.Builder(context).setMessage(String.format(context.getString(R.string.confirm_remove_member), sortModel.getName())).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ArrayList<UserIdentifierInfo> userIdentifierInfos = new ArrayList<>(1);
                                UserIdentifierInfo userIdentifierInfo = UserIdentifierInfo.ConstantPool.obtain(member.getAccount(), member.getAccountApp());
                                userIdentifierInfos.add(userIdentifierInfo);
                                removeTeamMember(member.getTeam_id(), MapSDK.getUid(), userIdentifierInfos);
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
                    }
                });


            }


        }
    }

    /**
     * Observable.empty() completes as soon as it is subscribed on the app pool, so doOnTerminate
     * runs the manager call on that pool thread. No subscriber handles a result or refreshes a
     * row.
     */
    void addTeamManager(final String teamId, final String from, final List<UserIdentifierInfo> uids) {
        Observable.empty().subscribeOn(AppUtil.appPool()).doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                groupChatManager.addTeamManager(teamId, from, uids);
            }
        }).subscribe();
    }

    /**
     * Uses the same empty-Observable trick as addTeamManager, so the demotion runs on the app pool
     * and nothing updates the list afterwards.
     */
    void removeTeamManager(final String teamId, final String from, final List<UserIdentifierInfo> uids) {
        Observable.empty().subscribeOn(AppUtil.appPool()).doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                groupChatManager.removeTeamManager(teamId, from, uids);
            }
        }).subscribe();
    }

    /**
     * Off the caller's thread as addTeamManager, but the server tells only the members removed: once
     * it has answered, the list drops them itself (a refusal leaves them listed).
     */
    void removeTeamMember(final String teamId, final String from, final List<UserIdentifierInfo> uids) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                groupChatManager.removeTeamMembers(teamId, from, uids);
            }
        }).subscribeOn(AppUtil.appPool()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
            @Override
            public void run() throws Exception {
                // Removes through the Iterator so rows can be dropped while iterating the list
                // getDatas returns. Matching uses UserIdentifierInfo equality against each
                // member's identifier.
                Iterator<GroupMemberSortModel> rows = getDatas().iterator();
                while (rows.hasNext()) {
                    if (uids.contains(rows.next().getMember().getIdentifier())) {
                        rows.remove();
                    }
                }
                // Runs only after the removal loop, so the view redraws from the shortened data.
                notifyDataSetChanged();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A failed removal is only logged, and the rows stay in the list.
                MLog.e(throwable);
            }
        });
    }


    /**
     * Holds the row's views found in generateView so fillValues avoids findViewById on every bind.
     */
    static class ViewHolder {
        TextView name_tv, subtitle_tv, note_tv, delete_member, set_admin;
        ImageView icon_iv;
        CheckBox checkbox;
        LinearLayout right_ll;
        View member_layout;
    }

    static class HeaderViewHolder {
        TextView index;
    }

    @Override
    public int getSectionForPosition(int position) {
        // getSections has one entry per row, so a row's section index is its own position.
        return position;
    }

    @Override
    public int getPositionForSection(int selectLetter) {
        String letter = getSectionLetters()[selectLetter];
        // "#" always maps to the top row, where the owner and admin rows sit under that header.
        if (!"#".equals(letter)) {
            for (int i = 0; i < getDatas().size(); i++) {
                SortModel sortModel = getDatas().get(i)
                        .getSortModel();
                if (sortModel.getLetters().equals(letter)) {
                    return i;
                }
            }
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Takes a letter directly. With letters [#, #, A, A, B], "B" returns 4, "Z" returns -1 because
     * no row matches, and "#" returns 0 without searching.
     */
    public int getPositionForSection(String selectLetter) {
        if (!"#".equals(selectLetter)) {
            for (int i = 0; i < getDatas().size(); i++) {
                SortModel sortModel = getDatas().get(i)
                        .getSortModel();
                if (sortModel.getLetters().equals(selectLetter)) {
                    return i;
                }
            }
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Rebuilt from the current data on every call, so it always matches the list length; each call
     * costs one pass over the rows.
     */
    private String[] getSectionLetters() {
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
        // Inflates a header only when none is recycled, and otherwise reuses the holder from the
        // tag.
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(com.branoro.wrap.R.layout.view_group_member_list_item_header, parent, false);
            holder.index = (TextView) convertView.findViewById(com.branoro.wrap.R.id.index);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        GroupMemberSortModel model = getItem(position);
        SortModel sortModel = model.getSortModel();
        // the "#" section holds the owner and the admins
        if (sortModel.getLetters().equals("#")) {
            // Joins the owner and admin labels with an ideographic comma as one header.
            holder.index.setText(member_type_owner + "、" + member_type_admin);
        } else {
            holder.index.setText(sortModel.getLetters());
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows whose letters share a first character share one sticky header; "A" gives id 65. The
        // letters must be non-empty, or charAt(0) throws.
        return getItem(position).getSortModel().getLetters().charAt(0);
    }

    public List<UserIdentifierInfo> getSelects() {
        return selects;
    }

    public void setSelects(List<UserIdentifierInfo> selects) {
        this.selects = selects;
    }

    public boolean isShowCheckBox() {
        return isShowCheckBox;
    }

    public void setShowCheckBox(boolean isShowCheckBox) {
        this.isShowCheckBox = isShowCheckBox;
    }

    public List<UserIdentifierInfo> getUidList() {
        return uidList;
    }

    public void setUidList(List<UserIdentifierInfo> uidList) {
        this.uidList = uidList;
    }

    /**
     * The listener is read at click time, so it can be set or replaced after rows are bound.
     */
    public void setOnMemberClickListener(GroupMemberClick listener) {
        mListener = listener;
    }

    public interface GroupMemberClick {
        public void onMemberClick(View view, int position, GroupMemberSortModel model);
    }

}
