/*
 * Fetches access entries for a community and customer, and frequently used door IDs for a customer
 * and garden.
 */
package com.raltero.open.door.interfaces;

import android.content.Context;

import com.raltero.open.door.beans.AccessInfo;

import java.util.List;

public interface DoorManager {

    /***
     * 获取门禁
     */
    List<AccessInfo> getDoorList(Context context,String communityId, String custId);


    List<String> getFrequentlyUsedDoorId(Context context,String custId, String gardenId);


}
