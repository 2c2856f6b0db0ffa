/*
 * Exposes the organization directory (departments, users, contact groups, search, sync, local
 * configuration and profile-photo rendering) through one process-wide object whose instance
 * methods forward to a single OrganizationCoreImpl. getInstance creates that object lazily from
 * the application context. The static render helpers call getInstance themselves, so they work
 * even before any other caller has created it. Network calls take an OrgRequestHeaderBuilder and
 * return RxJava Observables, while the tree, id-lookup and configuration methods return their
 * results directly. Extra OkHttp interceptors are registered statically through
 * addRestInterceptos.
 */
package com.branoro.core.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.drarezo.http.result.Result;
import com.branoro.core.OrganizationCore;
import com.branoro.core.OrganizationCoreCompat;
import com.branoro.model.ContactGroup;
import com.branoro.model.MultiOrgUser;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;
import com.branoro.model.SearchPage;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.OrgRestClient;
import com.branoro.rest.interceptor.OrgExtInterceptors;
import com.branoro.widget.OrgUserTextViewTarget;

import io.reactivex.Observable;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.Interceptor;

public final class Organization implements OrganizationCore, OrganizationCoreCompat {
	/**
	 * Volatile so that a thread seeing a non-null value in the unlocked check of getInstance also
	 * sees a fully constructed object.
	 */
	private volatile static Organization INSTANCE;
	/**
	 * Shared, publicly reassignable formatter for second-precision timestamps in the device's
	 * default locale.
	 */
	public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	/**
	 * Implementation that all instance methods delegate to; assigned once in the constructor.
	 */
	private OrganizationCoreImpl impl;

	/**
	 * Hands an extra OkHttp interceptor to OrgExtInterceptors; it is static and touches no
	 * instance, so it can run before getInstance.
	 */
	public static void addRestInterceptos(Interceptor interceptor) {
		OrgExtInterceptors.add(interceptor);
	}

	/**
	 * Double-checked locking: the first check skips the lock once the instance exists, and the
	 * second check inside the lock stops two threads that both saw null from building two
	 * instances. Only the application context is kept, so passing an Activity does not tie the
	 * singleton to that Activity.
	 */
	public static Organization getInstance(Context context) {
		if (INSTANCE == null) {
			synchronized (Organization.class) {
				if (INSTANCE == null) {
					INSTANCE = new Organization(context.getApplicationContext());
				}
			}
		}
		return INSTANCE;
	}

	/**
	 * Private so that getInstance is the only way to create an instance.
	 */
	private Organization(Context context) {
		impl = new OrganizationCoreImpl(context.getApplicationContext());
	}

	@Override
	public Observable<List<OrganizationDepart>> deptsInit(@NonNull OrgRequestHeaderBuilder builder, OrganizationUser selfInfo) {
		return impl.deptsInit(builder, selfInfo);
	}

	@Override
	public Observable<List<OrganizationDepart>> deptsAndEmpsInit(@NonNull OrgRequestHeaderBuilder builder, OrganizationUser selfInfo) {
		return impl.deptsAndEmpsInit(builder, selfInfo);
	}

	@Override
	public Observable<List<OrganizationDepart>> getDepartments(String departNumber) {
		return impl.getDepartments(departNumber);
	}

	@Override
	public Observable<List<OrganizationUser>> getUsersByDepart(@NonNull OrgRequestHeaderBuilder builder, String departNumber) {
		return impl.getUsersByDepart(builder, departNumber);
	}

	/**
	 * Same lookup without a department, so deptNumber is passed as null.
	 */
	@Override
	public Observable<OrganizationUser> getUser(@NonNull OrgRequestHeaderBuilder header, @NonNull String targetUid, String appkey) {
		return impl.getUser(header, targetUid, appkey, null);
	}

	@Override
	public Observable<OrganizationUser> getUser(@NonNull OrgRequestHeaderBuilder header, @NonNull String targetUid, String appkey, String deptNumber) {
		return impl.getUser(header, targetUid, appkey, deptNumber);
	}

	@Override
	public Observable<List<OrganizationUser>> getUsers(@NonNull OrgRequestHeaderBuilder header, @NonNull String[] targetUids) {
		return impl.getUsers(header, targetUids);
	}

	@Override
	public Observable<List<OrganizationUser>> getUsersNew(@NonNull OrgRequestHeaderBuilder header, @NonNull String[] targetUids) {
		return impl.getUsersNew(header, targetUids);
	}

	@Override
	public Observable<Cursor> getChildrenCursor(@NonNull OrgRequestHeaderBuilder builder, OrganizationDepart item) {
		return impl.getChildrenCursor(builder, item);
	}

	@Override
	public Observable<List<OrganizationNode>> getChildren(@NonNull OrgRequestHeaderBuilder builder, OrganizationDepart item) {
		return impl.getChildren(builder, item);
	}

	@Override
	public Observable<Cursor> getChildrenDeptCursor(OrganizationDepart depart) {
		return impl.getChildrenDeptCursor(depart);
	}

	@Override
	public Observable<List<OrganizationNode>> getChildrenDept(OrganizationDepart depart) {
		return impl.getChildrenDept(depart);
	}

	@Override
	public Observable<List<OrganizationUser>> searchUser(@NonNull OrgRequestHeaderBuilder builder, String keyword, String searchOuterStates, long beginTime, long endTime) {
		return impl.searchUser(builder,keyword, searchOuterStates, beginTime, endTime);
	}

	@Override
	public Observable<SearchPage> searchUserCursor(@NonNull OrgRequestHeaderBuilder builder, String keyword, String searchOuterStates, long beginTime, long endTime) {
		return impl.searchUserCursor(builder, keyword, searchOuterStates, beginTime, endTime);
	}

	@Override
	public Observable<List<ContactGroup>> getCustomContacts() {
		return impl.getCustomContacts();
	}

	@Override
	public Observable<List<OrganizationUser>> getGroupContactUsers(int groupId) {
		return impl.getGroupContactUsers(groupId);
	}

	@Override
	public Observable<Result<Integer>> userCount(String depts) {
		return impl.userCount(depts);
	}

	@Override
	public OrgRestClient getRestClient() {
		return impl.getRestClient();
	}

	@Override
	public void redirect() {
		impl.redirect();
	}

	@Override
	@WorkerThread
	public boolean accessFilter() throws SQLException {
		return impl.accessFilter();
	}

	@Override
	public void reset() {
		impl.reset();
	}

	@Override
	public OrganizationNode getRoot() {
		return impl.getRoot();
	}

	/**
	 * Synchronous overload of the Observable-returning getChildren above: it takes a node, needs
	 * no request header and can throw SQLException.
	 */
	@Override
	public List<OrganizationNode> getChildren(OrganizationNode parent) throws SQLException {
		return impl.getChildren(parent);
	}

	@Override
	public List<OrganizationNode> getChildrenDepart(OrganizationNode parent) throws SQLException {
		return impl.getChildrenDepart(parent);
	}

	@Override
	public Set<String> getParentIds() {
		return impl.getParentIds();
	}

	@Override
	public List<OrganizationNode> getCurUserDeptList(String uid, String appkey) {
		return impl.getCurUserDeptList(uid, appkey);
	}

	@Override
	public List<OrganizationUser> getUsersByIds(String... uids) {
		return impl.getUsersByIds(uids);
	}

	/**
	 * Delegates to the implementation's own one-argument overload rather than supplying a
	 * cancelable value here.
	 */
	@Override
	public void showProgressDialog(FragmentActivity activity) {
		impl.showProgressDialog(activity);
	}

	@Override
	public void showProgressDialog(FragmentActivity activity, boolean cancelable) {
		impl.showProgressDialog(activity, cancelable);
	}

	@Override
	public void syncOrganization(boolean fullRefresh) {
		impl.syncOrganization(fullRefresh);
	}

	@Override
	public SharedPreferences config() {
		return impl.config();
	}

	@Override
	public String getConfigContactAccess() {
		return impl.getConfigContactAccess();
	}

	@Override
	public boolean orgHasNew() {
		return impl.orgHasNew();
	}

	@Override
	public void unzipLocalOrgPackage() {
		impl.unzipLocalOrgPackage();
	}

	@Override
	public Observable<Result<List<ContactGroup>>> getListContactsGroup() {
		return impl.getListContactsGroup();
	}

	@Override
	public Observable<Result> updateRemarks(String uid, String appKey, String fUid, String remarks) {
		return impl.updateRemarks(uid, appKey, fUid, remarks);
	}

	@NonNull
	@Override
	public File getHeadImageCacheFolder() {
		return impl.getHeadImageCacheFolder();
	}

	/**
	 * Static helper that finds the singleton from the view's context, creating it on first use,
	 * and returns the implementation's Glide RequestBuilder for the user's photo.
	 */
	@NonNull
	public static RequestBuilder<Drawable> renderProfilePhoto(@NonNull ImageView imageView, @NonNull OrganizationUser user) {
		return getInstance(imageView.getContext()).impl.renderProfilePhoto(imageView, user);
	}

	/**
	 * Same singleton lookup as renderProfilePhoto, for a MultiOrgUser; isCompressed is passed
	 * through unchanged.
	 */
	@NonNull
	public static RequestBuilder<Drawable> renderMultiProfilePhoto(@NonNull ImageView imageView, @NonNull MultiOrgUser multiOrgUser, boolean isCompressed) {
		return getInstance(imageView.getContext()).impl.renderMultiProfilePhoto(imageView, multiOrgUser, isCompressed);
	}

	@Override
	public List<OrganizationNode> getDeptParents(String departId) {
		return impl.getDeptParents(departId);
	}

	/**
	 * Resolves the singleton from the target view's context; unlike the photo helpers, it returns
	 * nothing.
	 */
	public static void renderProfile(@NonNull OrgUserTextViewTarget target, @NonNull OrganizationUser user) {
		getInstance(target.getView().getContext()).impl.renderProfile(target, user);
	}

	/**
	 * The number returned comes from OrganizationCoreImpl, not from this class.
	 */
	@Override
	public int version() {
		return impl.version();
	}
}
