/*
 * Gson model of the announcement list from JSON key "data".
 */
package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 遊戲公告列表的回應
 */
public class AnnouncementResponse extends CommonResponse {
    /**
     * Stays null when the response has no "data" key.
     */
    @SerializedName("data")
    private List<AnnouncementItem> announcementItemList;

    public List<AnnouncementItem> getAnnouncementItemList() {
        return announcementItemList;
    }
}
