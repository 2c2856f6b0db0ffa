/*
 * Carries a list of token entries, each with a key, a token and a udpId, as strings.
 */
package com.branoro.msmartsdk.access.cloud.response;

import java.io.Serializable;
import java.util.List;

public class DevTokenListResult implements Serializable
{
    public class GetTokenResult implements Serializable
    {
        public String key;
        public String token;
        public String udpId;
    }

    public List<GetTokenResult> tokenlist;
}
