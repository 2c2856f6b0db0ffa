package com.branoro.core;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import com.branoro.model.ContactGroup;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;
import com.branoro.model.SearchPage;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.OrgRestClient;
import com.drarezo.http.result.Result;
import io.reactivex.Observable;
import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * The org directory: the user's local copy (synced from the packs, filtered by his access rules)
 * and the server's look-ups, searches, counts, contact groups and head pictures.
 */
public interface OrganizationCore {

    boolean accessFilter() throws SQLException;
    SharedPreferences config();
    Observable<List<OrganizationDepart>> deptsAndEmpsInit(OrgRequestHeaderBuilder builder, OrganizationUser selfInfo);
    Observable<List<OrganizationDepart>> deptsInit(OrgRequestHeaderBuilder builder, OrganizationUser selfInfo);
    Observable<List<OrganizationNode>> getChildren(OrgRequestHeaderBuilder builder, OrganizationDepart item);
    List<OrganizationNode> getChildren(OrganizationNode parent) throws SQLException;
    Observable<Cursor> getChildrenCursor(OrgRequestHeaderBuilder builder, OrganizationDepart item);
    List<OrganizationNode> getChildrenDepart(OrganizationNode parent) throws SQLException;
    Observable<List<OrganizationNode>> getChildrenDept(OrganizationDepart depart);
    Observable<Cursor> getChildrenDeptCursor(OrganizationDepart depart);
    String getConfigContactAccess();
    List<OrganizationNode> getCurUserDeptList(String uid, String appkey);
    Observable<List<ContactGroup>> getCustomContacts();
    Observable<List<OrganizationDepart>> getDepartments(String departNumber);
    List<OrganizationNode> getDeptParents(String departId);
    Observable<List<OrganizationUser>> getGroupContactUsers(int groupId);
    File getHeadImageCacheFolder();
    Observable<Result<List<ContactGroup>>> getListContactsGroup();
    Set<String> getParentIds();
    OrgRestClient getRestClient();
    OrganizationNode getRoot();
    Observable<OrganizationUser> getUser(OrgRequestHeaderBuilder header, String targetUid, String appkey);
    Observable<OrganizationUser> getUser(OrgRequestHeaderBuilder header, String targetUid, String appkey, String deptNumber);
    Observable<List<OrganizationUser>> getUsers(OrgRequestHeaderBuilder header, String[] targetUids);
    Observable<List<OrganizationUser>> getUsersByDepart(OrgRequestHeaderBuilder builder, String departNumber);
    List<OrganizationUser> getUsersByIds(String... uids);
    Observable<List<OrganizationUser>> getUsersNew(OrgRequestHeaderBuilder header, String[] targetUids);
    boolean orgHasNew();
    void redirect();
    void reset();
    Observable<List<OrganizationUser>> searchUser(OrgRequestHeaderBuilder builder, String keyword, String searchOuterStates, long beginTime, long endTime);
    Observable<SearchPage> searchUserCursor(OrgRequestHeaderBuilder builder, String keyword, String searchOuterStates, long beginTime, long endTime);
    void showProgressDialog(FragmentActivity activity);
    void showProgressDialog(FragmentActivity activity, boolean cancelable);
    void syncOrganization(boolean fullRefresh);
    void unzipLocalOrgPackage();
    Observable<Result> updateRemarks(String uid, String appKey, String fUid, String remarks);
    Observable<Result<Integer>> userCount(String depts);
    int version();
}
