package com.branoro.luckymoney.model;

import java.util.List;

/** A page of packets of the sent or received history. */
public class LMPage {
    private boolean hasNextPage;
    private List<LMData> list;

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public List<LMData> getList() {
        return list;
    }
}
