/*
 * Gson model of one announcement, holding the image address from JSON key "img".
 */
package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * 遊戲公告
 */
public class AnnouncementItem {
    @SerializedName("img")
    private String announcementImg;

    public String getAnnouncementImg() {
        return announcementImg;
    }
}
