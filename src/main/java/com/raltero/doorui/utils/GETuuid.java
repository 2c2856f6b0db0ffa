/*
 * Returns a random UUID as 32 hex characters with its hyphens removed.
 */
package com.raltero.doorui.utils;

import java.util.UUID;

/**
 * 获取UUID
 */
public class GETuuid {
    public static String getId() {
        UUID id = UUID.randomUUID();

        String stringId = id.toString().replace("-", "");

        String uuid = stringId;


        return uuid;
    }
}
