package com.tallavia.rhlibs;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int rhbg_allow_solid = 0x7f070083;
    }

    public static final class id {
        private id() {}

        public static final int line_hor = 0x7f08007c;
        public static final int line_ver = 0x7f08007d;
        public static final int ll_extra = 0x7f080080;
        public static final int ll_main = 0x7f080081;
        public static final int rl_btn = 0x7f080098;
        public static final int scroll_content = 0x7f08009d;
        public static final int sv_content = 0x7f0800ba;
        public static final int sv_msg = 0x7f0800bb;
        public static final int tv_agree = 0x7f0800d4;
        public static final int tv_cancel = 0x7f0800d5;
        public static final int tv_close = 0x7f0800d6;
        public static final int tv_extra_msg = 0x7f0800d7;
        public static final int tv_msg = 0x7f0800d8;
        public static final int tv_msg_extr = 0x7f0800d9;
        public static final int tv_permission_description = 0x7f0800da;
        public static final int tv_permission_title = 0x7f0800db;
        public static final int tv_title = 0x7f0800dc;
        public static final int webview = 0x7f0800e6;
    }

    public static final class layout {
        private layout() {}

        public static final int rh_dialog = 0x7f0b0032;
        public static final int rh_panel = 0x7f0b0033;
        public static final int rh_permission_item = 0x7f0b0034;
        public static final int rh_privacy = 0x7f0b0035;
        public static final int rh_web = 0x7f0b0036;
    }
}
