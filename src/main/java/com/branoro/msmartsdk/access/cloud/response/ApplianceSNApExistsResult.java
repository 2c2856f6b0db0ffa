/*
 * Receives a list of wrapped SN strings and exposes them only as a plain list of SNs decoded with
 * Utils.decodeAES128.
 */
package com.branoro.msmartsdk.access.cloud.response;

import com.branoro.msmartsdk.access.common.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApplianceSNApExistsResult implements Serializable
{
    public class Container
    {
        private String sn;

        public String getSn()
        {
            return Utils.decodeAES128(sn);
        }
    }

    private List<Container> list;

    /**
     * Builds a fresh list on each call, decoding the entries in their original order; list must
     * already be non-null, as it is iterated directly.
     */
    public List<String> getList()
    {
        List<String> snList = new ArrayList<String>();
        for (Container container : list)
        {
            snList.add(container.getSn());
        }
        return snList;
    }
}
