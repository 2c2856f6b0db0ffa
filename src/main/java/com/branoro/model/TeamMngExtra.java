/*
 * String map of team-management parameters, built by chaining. The constructor puts the team id
 * under "teamId", and the chain methods put a type code as a decimal string, a type id or extra
 * text. Each put replaces the earlier value for its key, so new TeamMngExtra(id).task().share()
 * ends with type "3".
 */
package com.branoro.model;

import android.support.v4.util.ArrayMap;

public class TeamMngExtra extends ArrayMap<String, String> {

    public static final String KEY_TEAM_ID = "teamId";

    public static final String KEY_TYPE_ID = "typeId";

    public static final String KEY_TYPE = "type";

    public static final String KEY_EXTRA = "extra";

    /**
     * Type codes that team(), task(), share(), newTask() and newShare() write under KEY_TYPE, as
     * strings.
     */
    public static final int TYPE_TEAM = 1;

    public static final int TYPE_TASK = 2;

    public static final int TYPE_SHARE = 3;

    public static final int TYPE_NEW_TASK = 4;

    public static final int TYPE_NEW_SHARE = 5;


    public TeamMngExtra(String teammngId) {
        put(KEY_TEAM_ID, teammngId);
    }

    /**
     * Takes any string as the type and returns nothing, so unlike the other setters it cannot be
     * chained.
     */
    public void type(String type) {
        put(KEY_TYPE, type);
    }

    public TeamMngExtra team() {
        type(String.valueOf(TYPE_TEAM));
        return this;
    }

    public TeamMngExtra task() {
        type(String.valueOf(TYPE_TASK));
        return this;
    }

    public TeamMngExtra share() {
        type(String.valueOf(TYPE_SHARE));
        return this;
    }

    public TeamMngExtra newTask() {
        type(String.valueOf(TYPE_NEW_TASK));
        return this;
    }

    public TeamMngExtra newShare() {
        type(String.valueOf(TYPE_NEW_SHARE));
        return this;
    }

    public TeamMngExtra typeId(String id) {
        put(KEY_TYPE_ID, id);
        return this;
    }

    public TeamMngExtra extras(String extras) {
        put(KEY_EXTRA, extras);
        return this;
    }
}
