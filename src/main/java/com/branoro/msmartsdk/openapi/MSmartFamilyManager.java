package com.branoro.msmartsdk.openapi;

import android.os.Bundle;

import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

import java.util.List;

/**
 * 家庭管理：家庭与成员
 */
public interface MSmartFamilyManager {

    void joinFamily(String familyID, MSmartCallback callback);

    void joinFamilyResponse(boolean isAccept, String familyID, String memberAccount, MSmartCallback callback);

    void quitFamily(String familyID, MSmartCallback callback);

    void deleteFamily(String familyID, MSmartCallback callback);

    void inviteFamilyMember(String familyID, String account, MSmartCallback callback);

    void inviteFamilyMemberResponse(String familyID, boolean isAccept, MSmartCallback callback);

    void deleteFamilyMember(String userID, String familyID, MSmartCallback callback);

    void createFamily(String familyName, String description, String address, String coordinate, MSmartDataCallback<Bundle> callback);

    void getFamilyByID(String familyID, MSmartDataCallback<Bundle> callback);

    void modifyFamilyInfo(String familyID, String familyName, String description, MSmartDataCallback<Bundle> callback);

    void setDefaultFamily(String familyID, MSmartDataCallback<Bundle> callback);

    void getFamilyList(MSmartDataCallback<List<Bundle>> callback);

    List<Bundle> getFamilyListFromLocal();

    void getFamilyMemberList(String familyID, MSmartDataCallback<List<Bundle>> callback);

    void searchFamilyByFamilyId(String familyID, MSmartDataCallback<Bundle> callback);
}
