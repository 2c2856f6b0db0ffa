package com.framework.immersionbar;

public final class R {
    public static final class id {
        public static final int immersion_action_bar_container = 0x7f10003f;
        public static final int immersion_fits_layout_overlap = 0x7f100040;
        public static final int immersion_navigation_bar_view = 0x7f100041;
        public static final int immersion_status_bar_view = 0x7f100042;
    }
}
