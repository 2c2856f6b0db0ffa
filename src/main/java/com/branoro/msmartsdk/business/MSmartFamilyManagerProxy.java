/*
 * Guards every family operation and moves it onto the main thread before handing it to
 * MSmartFamilyManagerImpl. Each public method first validates its arguments and throws
 * IllegalArgumentException on the caller's thread. It then asks checkLogin whether the SDK session
 * is logged in. If not, the callback receives an error and nothing is forwarded. If so, the call
 * goes to the single implementation instance, directly when Utils.isMainThread is true and
 * otherwise posted through a Handler bound to the main looper, so this proxy only calls the
 * implementation from the main thread.
 */
package com.branoro.msmartsdk.business;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.business.impl.MSmartFamilyManagerImpl;
import com.branoro.msmartsdk.openapi.MSmartFamilyManager;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.util.List;

/**
 * Smart Family Management Proxy
 */
public class MSmartFamilyManagerProxy implements MSmartFamilyManager {
    /**
     * Bound to the main looper, so every Runnable posted here runs on the main thread in posting
     * order; both forwarded calls and not-logged-in errors travel through it.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created once per proxy and receives every forwarded call, always from the main thread.
     */
    private final MSmartFamilyManager mFamilyManager = new MSmartFamilyManagerImpl();

    /**
     * Join a Family
     *
     * @param familyID Family ID
     * @param callback 成功失败的回调
     */
    @Override
    public void joinFamily(final String familyID, final MSmartCallback callback) {
        // Validation runs before the login check, so bad arguments throw synchronously even when
        // logged out; an empty string is rejected just like null.
        if (TextUtils.isEmpty(familyID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        // When logged out, checkLogin returns false and has already routed the error to callback,
        // so the method simply ends without forwarding.
        if (checkLogin(callback)) {
            // On the main thread the call is made inline, right after the login state was read on
            // this same thread.
            if (Utils.isMainThread()) {
                mFamilyManager.joinFamily(familyID, callback);
            } else {
                // Off the main thread the call is deferred to the main looper and this method
                // returns at once; login was checked here on the caller's thread and is not
                // checked again when the Runnable runs, which uses the captured final arguments.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mFamilyManager.joinFamily(familyID, callback);
                    }
                });
            }
        }
    }

    /**
     * Response the family member invitation
     *
     * @param isAccept      Whether accept the invitation or not.
     * @param familyID      Family ID
     * @param memberAccount Member Account
     * @param callback      成功失败的回调
     */
    @Override
    public void joinFamilyResponse(final boolean isAccept, final String familyID, final String memberAccount, final MSmartCallback callback) {
        // familyID, memberAccount and callback are all required; isAccept is a primitive and needs
        // no check.
        if (TextUtils.isEmpty(familyID) || TextUtils.isEmpty(memberAccount) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (checkLogin(callback)) {
            if (Utils.isMainThread()) {
                mFamilyManager.joinFamilyResponse(isAccept, familyID, memberAccount, callback);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mFamilyManager.joinFamilyResponse(isAccept, familyID, memberAccount, callback);
                    }
                });
            }
        }
    }

    /**
     * Quit a Family
     *
     * @param familyID Family ID
     * @param callback 成功失败的回调
     */
    @Override
    public void quitFamily(final String familyID, final MSmartCallback callback) {
        // Requires a non-empty familyID and a callback, then follows the same login check and
        // main-thread dispatch as joinFamily.
        if (TextUtils.isEmpty(familyID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (checkLogin(callback)) {
            if (Utils.isMainThread()) {
                mFamilyManager.quitFamily(familyID, callback);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mFamilyManager.quitFamily(familyID, callback);
                    }
                });
            }
        }
    }

    /**
     * Delete the family
     *
     * @param familyID Family ID
     * @param callback 成功失败的回调
     */
    @Override
    public void deleteFamily(final String familyID, final MSmartCallback callback) {
        // Nothing reaches the implementation unless familyID is non-empty, a callback is given and
        // the user is logged in.
        if (TextUtils.isEmpty(familyID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (checkLogin(callback)) {
            if (Utils.isMainThread()) {
                mFamilyManager.deleteFamily(familyID, callback);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mFamilyManager.deleteFamily(familyID, callback);
                    }
                });
            }
        }
    }

    /**
     * Invite a member to this family
     *
     * @param familyID 家庭ID
     * @param account  被邀请成员的account
     * @param callback 成功失败的回调
     */
    @Override
    public void inviteFamilyMember(final String familyID, final String account, final MSmartCallback callback) {
        // Both the family and the invited account must be non-empty; the callback only reports
        // success or failure.
        if (TextUtils.isEmpty(familyID) || TextUtils.isEmpty(account) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (checkLogin(callback)) {
            if (Utils.isMainThread()) {
                mFamilyManager.inviteFamilyMember(familyID, account, callback);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mFamilyManager.inviteFamilyMember(familyID, account, callback);
                    }
                });
            }
        }
    }

    /**
     * 响应家庭成员邀请
     *
     * @param familyID 家庭ID
     * @param isAccept 是否接受邀请
     * @param callback 成功失败的回调
     */
    @Override
    public void inviteFamilyMemberResponse(final String familyID, final boolean isAccept, final MSmartCallback callback) {
        // No member account is passed here, unlike joinFamilyResponse, so only familyID and
        // callback are checked.
        if (TextUtils.isEmpty(familyID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (checkLogin(callback)) {
            if (Utils.isMainThread()) {
                mFamilyManager.inviteFamilyMemberResponse(familyID, isAccept, callback);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mFamilyManager.inviteFamilyMemberResponse(familyID, isAccept, callback);
                    }
                });
            }
        }
    }

    /**
     * Delete a family memeber
     *
     * @param userID   User ID of need delete family member
     * @param familyID Family ID
     * @param callback 成功失败的回调
     */
    @Override
    public void deleteFamilyMember(final String userID, final String familyID, final MSmartCallback callback) {
        // Both userID and familyID are required, and they are forwarded in the same parameter
        // order.
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(familyID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (checkLogin(callback)) {
            if (Utils.isMainThread()) {
                mFamilyManager.deleteFamilyMember(userID, familyID, callback);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mFamilyManager.deleteFamilyMember(userID, familyID, callback);
                    }
                });
            }
        }
    }


    /**
     * 创建一个家庭
     *
     * @param familyName  家庭名称
     * @param description 家庭描述
     * @param address     地址
     * @param coordinate  坐标
     * @param callback    包含了家庭信息的回调
     */
    @Override
    public void createFamily(final String familyName, final String description, final String address, final String coordinate, final MSmartDataCallback<Bundle> callback) {
        // Only familyName and callback are mandatory; description, address and coordinate may be
        // null or empty and pass through unchanged, e.g. createFamily("Home", null, null, null,
        // cb) reaches the implementation exactly as given.
        if (TextUtils.isEmpty(familyName) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (checkLogin(callback)) {
            if (Utils.isMainThread()) {
                mFamilyManager.createFamily(familyName, description, address, coordinate, callback);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mFamilyManager.createFamily(familyName, description, address, coordinate, callback);
                    }
                });
            }
        }
    }

    /**
     * 根据家庭ID查询某个家庭信息
     *
     * @param familyID 家庭ID
     * @param callback 包含了对应家庭信息的回调
     */
    @Override
    public void getFamilyByID(final String familyID, final MSmartDataCallback<Bundle> callback) {
        // The family arrives as a Bundle through the data callback, which also receives the
        // not-logged-in error, since MSmartDataCallback is accepted by checkLogin as an error
        // callback.
        if (TextUtils.isEmpty(familyID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (checkLogin(callback)) {
            if (Utils.isMainThread()) {
                mFamilyManager.getFamilyByID(familyID, callback);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mFamilyManager.getFamilyByID(familyID, callback);
                    }
                });
            }
        }
    }

    /**
     * Modify family info
     *
     * @param familyID    Family ID
     * @param familyName  Family Name
     * @param description Family Description
     * @param callback    包含家庭信息的回调
     */
    @Override
    public void modifyFamilyInfo(final String familyID, final String familyName, final String description, final MSmartDataCallback<Bundle> callback) {
        // familyID and familyName must be non-empty, while description may be empty or null.
        if (TextUtils.isEmpty(familyID) || TextUtils.isEmpty(familyName) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (checkLogin(callback)) {
            if (Utils.isMainThread()) {
                mFamilyManager.modifyFamilyInfo(familyID, familyName, description, callback);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mFamilyManager.modifyFamilyInfo(familyID, familyName, description, callback);
                    }
                });
            }
        }
    }

    /**
     * Set familyid to default family
     *
     * @param familyID Family ID to be modified as default family
     * @param callback 包含了当前默认家庭信息的回调
     */
    @Override
    public void setDefaultFamily(final String familyID, final MSmartDataCallback<Bundle> callback) {
        // Only familyID is checked here; callback may be null, in which case checkLogin reports
        // nothing when logged out and the null is forwarded to the implementation as is.
        if (TextUtils.isEmpty(familyID)) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (checkLogin(callback)) {
            if (Utils.isMainThread()) {
                mFamilyManager.setDefaultFamily(familyID, callback);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mFamilyManager.setDefaultFamily(familyID, callback);
                    }
                });
            }
        }
    }

    /**
     * 查询用户的家庭列表
     *
     * @param callback 包含用户家庭列表的回调
     */
    @Override
    public void getFamilyList(final MSmartDataCallback<List<Bundle>> callback) {
        // With no other input, the callback is the only argument to validate.
        if (null == callback) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (checkLogin(callback)) {
            if (Utils.isMainThread()) {
                mFamilyManager.getFamilyList(callback);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mFamilyManager.getFamilyList(callback);
                    }
                });
            }
        }
    }

    /**
     * 从本地获取用户家庭列表
     *
     * @return List, or null if the user is not logged in
     */
    @Override
    public List<Bundle> getFamilyListFromLocal() {
        // Synchronous read with no callback: passing null to checkLogin suppresses the error
        // report, so a logged-out caller just gets null. It runs on the caller's thread, because a
        // return value cannot be handed back through a posted Runnable.
        return checkLogin(null) ? mFamilyManager.getFamilyListFromLocal() : null;
    }

    /**
     * 根据家庭ID查询某个家庭的成员列表
     *
     * @param familyID 家庭ID
     * @param callback 包含某个家庭的成员列表的回调
     */
    @Override
    public void getFamilyMemberList(final String familyID, final MSmartDataCallback<List<Bundle>> callback) {
        // Requires a non-empty familyID and a callback to receive the List<Bundle> result.
        if (TextUtils.isEmpty(familyID) || null == callback) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (checkLogin(callback)) {
            if (Utils.isMainThread()) {
                mFamilyManager.getFamilyMemberList(familyID, callback);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mFamilyManager.getFamilyMemberList(familyID, callback);
                    }
                });
            }
        }
    }

    /**
     * Search family with FamilyID
     *
     * @param familyID Family ID
     * @param callback 包含家庭信息的回调
     */
    @Override
    public void searchFamilyByFamilyId(final String familyID, final MSmartDataCallback<Bundle> callback) {
        // Same guard as getFamilyByID, but it forwards to searchFamilyByFamilyId, a separate
        // method of the implementation.
        if (TextUtils.isEmpty(familyID) || null == callback) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (checkLogin(callback)) {
            if (Utils.isMainThread()) {
                mFamilyManager.searchFamilyByFamilyId(familyID, callback);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mFamilyManager.searchFamilyByFamilyId(familyID, callback);
                    }
                });
            }
        }
    }

    /**
     * Returns true only when SDKContext reports a logged-in user. Otherwise it sends error code
     * 5889 with a fixed message to callback, if one is given, on the main thread, and returns
     * false. Because the error may be posted, it can arrive after the calling public method has
     * already returned.
     */
    private boolean checkLogin(final MSmartErrorCallback callback) {
        boolean result = true;

        //校验用户是否已经登录
        if (!SDKContext.getInstance().isLogined()) {
            // A null callback, as passed by getFamilyListFromLocal, means the caller only wants
            // the boolean.
            if (null != callback) {
                // Already on the main thread, so the error is delivered before checkLogin returns.
                if (Utils.isMainThread()) {
                    callback.onError(new MSmartErrorMessage(5889, "User not login, please login first!", null));
                } else {
                    // From any other thread the error is queued on the main looper, and the false
                    // result below is returned immediately without waiting for delivery.
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            callback.onError(new MSmartErrorMessage(5889, "User not login, please login first!", null));
                        }
                    });
                }
            }

            // result becomes false whether or not an error could be reported.
            result = false;
        }

        // Callers use this flag alone to decide whether to forward; checkLogin itself never
        // forwards anything.
        return result;
    }
}
