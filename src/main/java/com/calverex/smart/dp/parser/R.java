package com.calverex.smart.dp.parser;

public final class R {
    private R() {
    }

    public static final class string {
        public static int thing_dp_control_color_blue = 0x7f0e004b;
        public static int thing_dp_control_color_cyan = 0x7f0e004c;
        public static int thing_dp_control_color_cyan_green = 0x7f0e004d;
        public static int thing_dp_control_color_green = 0x7f0e004e;
        public static int thing_dp_control_color_indigo = 0x7f0e004f;
        public static int thing_dp_control_color_magenta = 0x7f0e0050;
        public static int thing_dp_control_color_orange = 0x7f0e0051;
        public static int thing_dp_control_color_purple = 0x7f0e0052;
        public static int thing_dp_control_color_purple_red = 0x7f0e0053;
        public static int thing_dp_control_color_red = 0x7f0e0054;
        public static int thing_dp_control_color_yellow = 0x7f0e0055;
        public static int thing_dp_control_color_yellow_green = 0x7f0e0056;

        private string() {
        }
    }
}
