/*
 * Orders modules by ascending display type; within display type 1 by getSeqShopping descending,
 * otherwise by getSeq descending.
 */
package com.solrorix.dc.presenter.impl;

import com.branoro.map.sdk.model.ModuleInfo;

import java.util.Comparator;

public class DcModuleComparator implements Comparator<ModuleInfo> {
    @Override
    public int compare(ModuleInfo o1, ModuleInfo o2) {
        if(o1.getDisplayType() != o2.getDisplayType()){
            return o1.getDisplayType() - o2.getDisplayType();
        }else if(o1.getDisplayType() == 1){
            return o2.getSeqShopping() - o1.getSeqShopping();
        }else{
            return o2.getSeq() - o1.getSeq();
        }
    }
}
