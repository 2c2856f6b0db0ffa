/*
 * Builds the HTTP requests for the cloud's home-group operations: searching groups by ID, name or
 * number, listing groups and their members, setting the default group, creating, editing and
 * deleting groups, and inviting, joining, answering, removing and quitting members. Each operation
 * has a request method that starts from getBaseLoginedRequest with the operation's path and adds
 * its parameters. All but the role-list operation also have a ReqContext method that wraps that
 * request in a RequestContext, with a JsonResolver for the expected result type and the
 * HTTP_METHOD transport code. Wrapping must come last, because the RequestContext constructor
 * computes the sign over the parameters present at that moment.
 */
package com.branoro.msmartsdk.access.cloud.request;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.cloud.JsonResolver;
import com.branoro.msmartsdk.access.cloud.ServerApiUrls;
import com.branoro.msmartsdk.access.cloud.response.family.AddFamilyResult;
import com.branoro.msmartsdk.access.cloud.response.family.FamilyListResult;
import com.branoro.msmartsdk.access.cloud.response.family.FamilyMemberListResult;
import com.branoro.msmartsdk.access.cloud.response.family.SearchFamilyResult;
import com.branoro.msmartsdk.common.network.http.HttpRequest;
import com.branoro.msmartsdk.common.network.http.HttpResultResolver;

public class FamilyRequest extends BaseRequest implements ServerApiUrls.FamilyApiUrls {


    /**
     * Wire values for the accept parameter: ACCEPT is sent when isAccept is true, NOT_ACCEPT
     * otherwise, in both the invite response and the join response.
     */
    private static final String ACCEPT = "1";

    private static final String NOT_ACCEPT = "0";

    /**
     * 通过{@link #getSearchFamilyByIDReqContext(String)} 构建请求，获取
     * {@link SearchFamilyResult}.
     */
    public HttpRequest getSearchFamilyByIDRequest(String familyID) {
        // No sign parameter is added here; the RequestContext constructor adds it, so every
        // parameter must be set on this request before it is wrapped or it will be left out of the
        // sign.
        HttpRequest request = getBaseLoginedRequest("homegroup/id/search");

        request.addRequestParam("homegroupId", familyID);

        return request;
    }


    /**
     * The request is fully built first and only then passed to the RequestContext constructor,
     * which signs whatever parameters it holds at that moment.
     */
    public RequestContext<SearchFamilyResult> getSearchFamilyByIDReqContext(String familyID) {
        HttpRequest request = getSearchFamilyByIDRequest(familyID);

        HttpResultResolver<SearchFamilyResult> httpResultResolver = new JsonResolver<>(SearchFamilyResult.class);
        return new RequestContext<>(request, httpResultResolver, HTTP_METHOD);
    }


    /**
     * Same shape as the ID search, but the term goes under homegroupName; the ID, name and number
     * searches all resolve to SearchFamilyResult, so the result type alone does not show which
     * search produced it.
     */
    public HttpRequest getSearchFamilyByNameRequest(String familyName) {
        HttpRequest request = getBaseLoginedRequest("homegroup/name/search");

        request.addRequestParam("homegroupName", familyName);

        return request;

    }

    public RequestContext<SearchFamilyResult> getSearchFamilyByNameReqContext(String familyName) {
        HttpRequest request = getSearchFamilyByNameRequest(familyName);

        HttpResultResolver<SearchFamilyResult> httpResultResolver = new JsonResolver<>(SearchFamilyResult.class);
        return new RequestContext<>(request, httpResultResolver, HTTP_METHOD);

    }


    /**
     * Number search; the term goes under homegroupNumber and the path differs from the ID and name
     * searches only in its middle segment.
     */
    public HttpRequest getSearchFamilyByNumberRequest(String familyNumber) {
        HttpRequest request = getBaseLoginedRequest("homegroup/number/search");

        request.addRequestParam("homegroupNumber", familyNumber);

        return request;

    }


    public RequestContext<SearchFamilyResult> getSearchFamilyByNumberReqContext(String familyNumber) {
        HttpRequest request = getSearchFamilyByNumberRequest(familyNumber);

        HttpResultResolver<SearchFamilyResult> httpResultResolver = new JsonResolver<>(SearchFamilyResult.class);
        return new RequestContext<>(request, httpResultResolver, HTTP_METHOD);

    }


    public HttpRequest getFamilyMemberListRequest(String familyID) {
        HttpRequest request = getBaseLoginedRequest("homegroup/member/get");

        request.addRequestParam("homegroupId", familyID);

        return request;

    }

    public RequestContext<FamilyMemberListResult> getFamilyMemberListReqContext(String familyID) {
        HttpRequest request = getFamilyMemberListRequest(familyID);

        HttpResultResolver<FamilyMemberListResult> httpResultResolver = new JsonResolver<>(
                FamilyMemberListResult.class);
        return new RequestContext<>(request, httpResultResolver, HTTP_METHOD);

    }


    /**
     * No parameters are added beyond what getBaseLoginedRequest supplies, so the sign in
     * getFamilyListReqContext covers only those and the path.
     */
    public HttpRequest getFamilyListRequest() {
        HttpRequest request = getBaseLoginedRequest("homegroup/list/get");


        return request;

    }

    public RequestContext<FamilyListResult> getFamilyListReqContext() {
        HttpResultResolver<FamilyListResult> httpResultResolver = new JsonResolver<>(FamilyListResult.class);
        // getFamilyListRequest is called inline as a constructor argument; Java evaluates
        // arguments first, so the request is complete before the constructor signs it.
        return new RequestContext<>(getFamilyListRequest(), httpResultResolver, HTTP_METHOD);

    }


    public HttpRequest getSetDefaultFamilyRequest(String familyID) {
        HttpRequest request = getBaseLoginedRequest("homegroup/default/set");

        request.addRequestParam("homegroupId", familyID);

        return request;

    }

    public RequestContext<Void> getSetDefaultFamilyReqContext(String familyID) {
        // The resolver is typed Void, the same as every state-changing operation in this class
        // except adding a group, which resolves to AddFamilyResult.
        HttpResultResolver<Void> httpResultResolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(getSetDefaultFamilyRequest(familyID), httpResultResolver, HTTP_METHOD);

    }


    public HttpRequest getModifyFamilyRequest(String familyID, String name, String des) {
        HttpRequest request = getBaseLoginedRequest("homegroup/info/modify");

        request.addRequestParam("homegroupId", familyID);

        request.addRequestParam("name", name);
        // TextUtils.isEmpty is true for both null and "", so either leaves des off the request and
        // out of the sign; name is added unconditionally.
        if (!TextUtils.isEmpty(des)){
            request.addRequestParam("des", des);
        }

        return request;

    }

    public RequestContext<Void> getModifyFamilyReqContext(String familyID, String name, String des) {
        HttpResultResolver<Void> httpResultResolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(getModifyFamilyRequest(familyID, name, des), httpResultResolver, HTTP_METHOD);

    }


    /**
     * 添加一个家庭组
     *
     * @param name       家庭名
     * @param des        家庭的描述 可选
     * @param address    地址 可选
     * @param coordinate 坐标 可选
     */
    public HttpRequest getAddFamilyRequest(String name, String des, String address, String coordinate) {
        // Only name is added unconditionally; des, address and coordinate are each skipped when
        // null or empty. For example, name "Home", des "", address null and coordinate "1,2" send
        // name and coordinate only.
        HttpRequest request = getBaseLoginedRequest("homegroup/add");

        request.addRequestParam("name", name);
        if (!TextUtils.isEmpty(des)){
            request.addRequestParam("des", des);
        }

        if (!TextUtils.isEmpty(address)){
            request.addRequestParam("address", address);
        }

        if (!TextUtils.isEmpty(coordinate)) {
            request.addRequestParam("coordinate", coordinate);
        }
        return request;

    }


    public RequestContext<AddFamilyResult> getAddFamilyReqContext(String name, String des, String address, String coordinate) {
        // Unlike the other state-changing operations here, this one resolves to AddFamilyResult
        // instead of Void.
        HttpResultResolver<AddFamilyResult> httpResultResolver = new JsonResolver<>(AddFamilyResult.class);
        return new RequestContext<>(getAddFamilyRequest(name, des, address, coordinate), httpResultResolver, HTTP_METHOD);

    }


    public HttpRequest getDelFamilyByIDRequest(String familyID) {
        HttpRequest request = getBaseLoginedRequest("homegroup/delete");

        request.addRequestParam("homegroupId", familyID);

        return request;

    }

    public RequestContext<Void> getDelFamilyByIDReqContext(String familyID) {
        HttpResultResolver<Void> httpResultResolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(getDelFamilyByIDRequest(familyID), httpResultResolver, HTTP_METHOD);

    }


    /**
     * 修改家庭昵称
     */
    public HttpRequest getModifyFamilyNickNameRequest(String familyId, String familyNickName) {
        HttpRequest request = getBaseLoginedRequest("homegroup/nickname/modify");

        request.addRequestParam("homegroupId", familyId);

        // homegroupNickName is added even when empty, unlike des in the modify and add calls.
        request.addRequestParam("homegroupNickName", familyNickName);

        return request;
    }


    public RequestContext<Void> getModifyFamilyNickNameReqContext(String familyId, String familyNickName) {
        HttpResultResolver<Void> httpResultResolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(getModifyFamilyNickNameRequest(familyId, familyNickName), httpResultResolver, HTTP_METHOD);

    }

    /**
     * 邀请加入家庭组
     */
    public HttpRequest getInviteFamilyMemberRequest(String familyID, String loginAccount) {
        // Pairs by path with homegroup/member/add/response below, which answers with the accept
        // flag; here the target is named by loginAccount, not by userId.
        HttpRequest request = getBaseLoginedRequest("homegroup/member/add/send");

        request.addRequestParam("homegroupId", familyID);

        request.addRequestParam("loginAccount", loginAccount);

        return request;

    }

    public RequestContext<Void> getInviteFamilyMemberReqContext(String familyID, String loginAccount) {
        HttpResultResolver<Void> httpResultResolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(getInviteFamilyMemberRequest(familyID, loginAccount), httpResultResolver, HTTP_METHOD);

    }


    /**
     * 响应加入家庭组邀请
     */
    public HttpRequest getResponseFamilyInviteRequest(String familyID, boolean isAccept) {
        HttpRequest request = getBaseLoginedRequest("homegroup/member/add/response");

        request.addRequestParam("homegroupId", familyID);

        // isAccept true sends "1", false sends "0".
        request.addRequestParam("accept", isAccept ? ACCEPT : NOT_ACCEPT);

        return request;

    }

    public RequestContext<Void> getResponseFamilyMemberInviteReqContext(String familyID, boolean isAccept) {
        HttpResultResolver<Void> httpResultResolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(getResponseFamilyInviteRequest(familyID, isAccept), httpResultResolver, HTTP_METHOD);

    }

    /**
     * 删除家庭组成员
     *
     * @param familyID
     * @param userID   删除家庭成员 ，userId就是具体要被删除的userID
     */
    public HttpRequest getDelFamilyMemberRequest(String familyID, String userID) {
        HttpRequest request = getBaseLoginedRequest("homegroup/member/delete");

        request.addRequestParam("homegroupId", familyID);

        // userId names the member being removed; homegroupId names the group it is removed from.
        request.addRequestParam("userId", userID);

        return request;

    }

    public RequestContext<Void> getDelFamilyMemberReqContext(String familyID, String userID) {
        HttpResultResolver<Void> httpResultResolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(getDelFamilyMemberRequest(familyID, userID), httpResultResolver, HTTP_METHOD);

    }

    /**
     * 申请加入家庭组
     *
     * @param familyID 申请加入的家庭组id
     */
    public HttpRequest getJoinFamilyRequest(String familyID) {
        // Only the group ID is sent; unlike the join response below, no userId is added here.
        HttpRequest request = getBaseLoginedRequest("homegroup/member/join/send");

        request.addRequestParam("homegroupId", familyID);

        return request;

    }

    public RequestContext<Void> getJoinFamilyReqContext(String familyID) {
        HttpResultResolver<Void> httpResultResolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(getJoinFamilyRequest(familyID), httpResultResolver, HTTP_METHOD);

    }


    /**
     * 响应加入家庭组申请
     */
    public HttpRequest getResponseJoinFamilyRequest(String familyID, String userID, boolean isAccept) {
        HttpRequest request = getBaseLoginedRequest("homegroup/member/join/response");

        request.addRequestParam("homegroupId", familyID);

        request.addRequestParam("userId", userID);

        // userId names the applicant being answered; accept uses the same "1"/"0" mapping as the
        // invite response.
        request.addRequestParam("accept", isAccept ? ACCEPT : NOT_ACCEPT);

        return request;

    }

    public RequestContext<Void> getResponseJoinFamilyReqContext(String familyID, String userID, boolean isAccept) {
        HttpResultResolver<Void> httpResultResolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(getResponseJoinFamilyRequest(familyID, userID, isAccept), httpResultResolver, HTTP_METHOD);

    }


    /**
     * 退出某个家庭
     */
    public HttpRequest getQuitFamilyRequest(String familyID) {
        HttpRequest request = getBaseLoginedRequest("homegroup/member/quit");

        request.addRequestParam("homegroupId", familyID);


        return request;

    }

    public RequestContext<Void> getQuitFamilyReqContext(String familyID) {
        HttpResultResolver<Void> httpResultResolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(getQuitFamilyRequest(familyID), httpResultResolver, HTTP_METHOD);

    }


    /**
     * 获取家庭组的角色列表
     */
    public HttpRequest getFamilyRoleListRequest(String familyID) {
        // Returned as a bare HttpRequest; the sign parameter is added when a caller wraps it in a
        // RequestContext after all parameters are set.
        HttpRequest request = getBaseLoginedRequest("homegroup/role/get");

        request.addRequestParam("homegroupId", familyID);


        return request;

    }


}
