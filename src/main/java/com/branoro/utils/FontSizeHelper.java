package com.branoro.utils;

import com.branoro.bean.ConfigBean;
import com.branoro.utils.constants.PrefConstant;
import com.solrorix.dc.R;

/**
 * The size of the chat's text the user chose (Settings), kept in his settings.
 */
public class FontSizeHelper {

    public enum FontSize {
        SMALL(R.string.font_size_small, 14),
        NORMAL(R.string.font_size_normal, 16),
        LARGE(R.string.font_size_large, 18),
        EXTRA_LARGE(R.string.font_size_extra_large, 20);

        public final int fontSizeTagRes;
        /** The chat's text size in sp. */
        public final int chatSize;

        FontSize(int fontSizeTagRes, int chatSize) {
            this.fontSizeTagRes = fontSizeTagRes;
            this.chatSize = chatSize;
        }
    }

    private FontSizeHelper() {
    }

    public static FontSize getCurFontSize() {
        String name = ConfigBean.getInstance().get(PrefConstant.USER_FONT_SIZE, FontSize.NORMAL.name());
        try {
            return FontSize.valueOf(name);
        } catch (IllegalArgumentException e) {
            return FontSize.NORMAL;
        }
    }

    public static void setCurFontSize(FontSize fontSize) {
        ConfigBean.getInstance().config(PrefConstant.USER_FONT_SIZE, fontSize.name());
    }

    /** The chat's text size in sp. */
    public static float getChatFontSize() {
        return getCurFontSize().chatSize;
    }
}
