package com.branoro.type;

import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The entries of the chat's "+" panel, each with its name and icon.
 */
public enum ChatAddModelType {
    PHONE(R.string.chat_add_phone, R.drawable.mc_chat_add_phone),
    FILE(R.string.chat_add_file, R.drawable.mc_chat_add_file),
    LOCATION(R.string.chat_add_location, R.drawable.mc_chat_add_location),
    LUCY_MONEY(R.string.chat_add_lucky_money, R.drawable.mc_chat_add_lucky_money),
    VIDEO_CONFERENCE(R.string.chat_add_video_conference, R.drawable.mc_chat_add_video_conference),
    SMALL_VIDEO(R.string.chat_add_small_video, R.drawable.mc_chat_add_small_video),
    AV_CHAT(R.string.chat_add_av_chat, R.drawable.mc_chat_add_av_chat),
    TEAMNG_TASK(R.string.chat_add_team_task, R.drawable.mc_chat_add_team_task),
    TEAMNG_SHARE(R.string.chat_add_team_share, R.drawable.mc_chat_add_team_share),
    ORDER_SERVICE(R.string.chat_add_order_service, R.drawable.mc_chat_add_order_service);

    private final int nameRes;
    private final int imgRes;

    ChatAddModelType(int nameRes, int imgRes) {
        this.nameRes = nameRes;
        this.imgRes = imgRes;
    }

    public int getNameRes() {
        return nameRes;
    }

    public int getImgRes() {
        return imgRes;
    }

    /** All the entries, in a list the caller may change. */
    public static List<ChatAddModelType> getTypes() {
        return new ArrayList<>(Arrays.asList(values()));
    }
}
