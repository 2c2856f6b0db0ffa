package com.branoro.im.sdk.database.dao;

import android.text.TextUtils;

import com.branoro.im.sdk.model.Member;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Team members (table Member). An empty app key matches any.
 */
public class GroupMemberDao extends BaseDaoImpl<Member, String> {
    /** The table's writes; DaoFactory makes a DAO per call, so the lock is the class's. */
    private static final Object WRITE = new Object();

    GroupMemberDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Member.class);
    }

    /**
     * Atomic: the member list (GroupChatManagerImpl) and member notices (ResponseHandler, on the
     * link's worker) may store the same member at once.
     */
    @Override
    public CreateOrUpdateStatus createOrUpdate(Member member) throws SQLException {
        synchronized (WRITE) {
            return super.createOrUpdate(member);
        }
    }

    public List<Member> queryForTeam(String teamId) throws SQLException {
        return queryBuilder().where().eq("team_id", teamId).query();
    }

    public Member query(String teamId, String account, String appkey) throws SQLException {
        Where<Member, String> where = queryBuilder().where().eq("team_id", teamId).and().eq("account", account);
        if (!TextUtils.isEmpty(appkey)) {
            where.and().eq("accountApp", appkey);
        }
        return where.queryForFirst();
    }

    public int updateRole(String teamId, String appkey, String account, String role) throws SQLException {
        UpdateBuilder<Member, String> update = updateBuilder();
        Where<Member, String> where = update.where().eq("team_id", teamId).and().eq("account", account);
        if (!TextUtils.isEmpty(appkey)) {
            where.and().eq("accountApp", appkey);
        }
        update.updateColumnValue("role", role);
        return update.update();
    }

    public int delete(String teamId, String account, String appkey) throws SQLException {
        Member member = query(teamId, account, appkey);
        return member == null ? 0 : delete(member);
    }

    public int deleteTeam(String teamId) throws SQLException {
        return delete(queryForTeam(teamId));
    }
}
