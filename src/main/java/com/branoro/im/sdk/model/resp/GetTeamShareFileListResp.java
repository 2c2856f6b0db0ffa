/*
 * Response model for a team's shared-file page. The list and total fields are mapped by Gson from
 * the JSON keys "sharefilelist" and "totalcounts", while team_id maps by its field name.
 */
package com.branoro.im.sdk.model.resp;

import com.google.gson.annotations.SerializedName;
import com.branoro.im.sdk.model.ShareFileInfo;

import java.util.List;

public class GetTeamShareFileListResp {
    private String team_id;
    /**
     * The JSON key is all lowercase, so SerializedName is needed for the camel-case field to be
     * filled.
     */
    @SerializedName("sharefilelist")
    private List<ShareFileInfo> shareFileList;
    /**
     * Total count on the server side, kept separately from the size of the list; it stays 0 when
     * the key is absent.
     */
    @SerializedName("totalcounts")
    private int totalCount;

    public String getTeam_id() {
        return team_id;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public List<ShareFileInfo> getShareFileList() {
        return shareFileList;
    }

    public void setShareFileList(List<ShareFileInfo> shareFileList) {
        this.shareFileList = shareFileList;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
