package com.branoro.bean;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.model.GroupMemberSortModel;
import com.branoro.model.OrganizationUser;
import com.branoro.model.PinyinComparator;
import com.branoro.model.SortModel;
import com.branoro.utils.GroupUtil;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Makes a group chat of the chosen people and the user (named after them); the IM answers with
 * TeamCreatedEvent. Lists a group's members in the order of their names' pinyin.
 */
public class GroupBean {

    private static GroupBean instance;

    private final Context context;

    private GroupBean(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GroupBean getInstance(Context context) {
        if (instance == null) {
            synchronized (GroupBean.class) {
                if (instance == null) {
                    instance = new GroupBean(context);
                }
            }
        }
        return instance;
    }

    public void createGroup(List<UserIdentifierInfo> members, String from, String fromName) {
        StringBuilder name = new StringBuilder(fromName == null ? "" : fromName);
        for (UserIdentifierInfo member : members) {
            if (name.length() > 15) {
                break;
            }
            if (member.getName() != null && !member.getName().isEmpty()) {
                name.append(name.length() > 0 ? "," : "").append(member.getName());
            }
        }
        MIMClient.getManager(GroupChatManager.class).createGroup(members, GroupUtil.randomHeadPic(), from, name.toString());
    }

    /**
     * The members as rows: the name in the group (else the directory's, else the account), its
     * pinyin and first letter ("#" for no letter) and the position, sorted by pinyin.
     */
    public List<GroupMemberSortModel> listGroupMember(List<Member> members) {
        List<GroupMemberSortModel> rows = new ArrayList<>();
        if (members == null) {
            return rows;
        }
        for (Member member : members) {
            OrganizationUser user = OrganizationUserDao.getInstance().queryForId(member.getAccount(), member.getAccountApp());
            String name = !TextUtils.isEmpty(member.getNick_in_team()) ? member.getNick_in_team()
                    : user != null && !TextUtils.isEmpty(user.getName()) ? user.getName() : member.getAccount();
            SortModel sort = new SortModel();
            sort.setName(name);
            sort.setPinyin(user != null && !TextUtils.isEmpty(user.getPy()) ? user.getPy() : pinyin(name));
            String first = sort.getPinyin().isEmpty() ? "#" : sort.getPinyin().substring(0, 1).toUpperCase(Locale.US);
            sort.setLetters(first.matches("[A-Z]") ? first : "#");
            sort.setPositionName(user != null ? user.getPositionname() : null);
            GroupMemberSortModel row = new GroupMemberSortModel();
            row.setMember(member);
            row.setSortModel(sort);
            rows.add(row);
        }
        final PinyinComparator comparator = new PinyinComparator();
        Collections.sort(rows, new Comparator<GroupMemberSortModel>() {
            @Override
            public int compare(GroupMemberSortModel a, GroupMemberSortModel b) {
                return comparator.compare(a.getSortModel(), b.getSortModel());
            }
        });
        return rows;
    }

    /** The pinyin of a name (its other characters kept), lower case. */
    private static String pinyin(String name) {
        StringBuilder out = new StringBuilder();
        for (char c : name.toCharArray()) {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c);
            if (readings != null && readings.length > 0) {
                out.append(readings[0].replaceAll("[0-9]", ""));
            } else {
                out.append(c);
            }
        }
        return out.toString().toLowerCase(Locale.US);
    }
}
