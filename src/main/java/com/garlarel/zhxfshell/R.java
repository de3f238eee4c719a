package com.garlarel.zhxfshell;

public final class R {
    private R() {}
    public static final class drawable { public static int ty_sdk_default_logo = 0x7f0700e3; private drawable() {} }
    public static final class string {
        public static int app_name = 0x7f0c0031;
        public static int external_link_error = 0x7f0c006b;
        public static int network_error = 0x7f0c0078;
        private string() {}
    }
    public static final class style {
        public static int Theme_Zhxfshell = 0x7f0d0111;
        public static int Theme_Zhxfshell_UpdateDialog = 0x7f0d0112;
        private style() {}
    }
    public static final class xml {
        public static int backup_rules = 0x7f0f0000;
        public static int data_extraction_rules = 0x7f0f0001;
        public static int network_security_config = 0x7f0f0002;
        private xml() {}
    }
    public static final class color {
        public static int black = 0x7f050028;
        public static int purple_200 = 0x7f050060;
        public static int purple_500 = 0x7f050061;
        public static int purple_700 = 0x7f050062;
        public static int teal_200 = 0x7f0500cf;
        public static int teal_700 = 0x7f0500d0;
        public static int white = 0x7f0500e1;
        private color() {}
    }
    public static final class mipmap { public static int ic_launcher = 0x7f0b0000, ic_launcher_background = 0x7f0b0001, ic_launcher_foreground = 0x7f0b0002, ic_launcher_round = 0x7f0b0003, ic_launcher_round_background = 0x7f0b0004, ic_launcher_round_foreground = 0x7f0b0005; private mipmap() {} }
}
