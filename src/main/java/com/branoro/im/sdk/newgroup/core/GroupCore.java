/*
 * Group operations: creating a group from a string of user ids with an optional name, and
 * streaming local member info for a group page by page.
 */
package com.branoro.im.sdk.newgroup.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branoro.im.sdk.model.LocalGroupMemberInfo;

import io.reactivex.Observable;

public interface GroupCore {

    public void createGroupByDepart(@NonNull String userIds, @Nullable String name);

    /**
     * 获取群成员信息
     */
    public Observable<LocalGroupMemberInfo> getLocalGroupMemberInfo(@NonNull String groupId, int page);
}
