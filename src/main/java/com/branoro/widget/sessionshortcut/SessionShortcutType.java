/*
 * Lists the session shortcut entries, each pairing a string resource for its label with a drawable
 * resource for its icon, read through getText and getIcon.
 */
package com.branoro.widget.sessionshortcut;

import com.solrorix.dc.R;

public enum SessionShortcutType {

    GROUP_CHAT(R.string.session_shortcut_new_groupchat, R.drawable.mc_ic_session_shortcut_new_groupchat),
    PRIVATE_GROUP(R.string.session_shortcut_new_private_group, R.drawable.mc_ic_session_shortcut_new_private_group),
    SCAN(R.string.session_shortcut_new_scan, R.drawable.mc_ic_session_shortcut_new_scan),
    VIDEO_AUDIO(R.string.session_shortcut_new_video_audio, R.drawable.mc_ic_session_shortcut_new_video_audio),
    FILE_TRAN(R.string.session_shortcut_new_file_tran, R.drawable.mc_ic_session_shortcut_new_file_tran);

    /**
     * Both fields hold resource ids rather than text or images, so callers resolve them through a
     * Context.
     */
    private int text;
    private int icon;

    SessionShortcutType(int text, int icon) {
        this.text = text;
        this.icon = icon;
    }

    public int getText() {
        return text;
    }

    public int getIcon() {
        return icon;
    }
}
