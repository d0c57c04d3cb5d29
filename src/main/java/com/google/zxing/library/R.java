package com.google.zxing.library;

public final class R {

    public static final class color {
        public static final int possible_result_points = 2131165184;
        public static final int result_points = 2131165185;
        public static final int result_view = 2131165186;
        public static final int viewfinder_frame = 2131165187;
        public static final int viewfinder_laser = 2131165188;
        public static final int viewfinder_mask = 2131165189;
    }

    public static final class id {
        public static final int auto_focus = 2131230720;
        public static final int decode = 2131230721;
        public static final int decode_failed = 2131230722;
        public static final int decode_succeeded = 2131230723;
        public static final int encode_failed = 2131230724;
        public static final int encode_succeeded = 2131230725;
        public static final int launch_product_query = 2131230726;
        public static final int preview_view = 2131230780;
        public static final int quit = 2131230727;
        public static final int restart_preview = 2131230728;
        public static final int return_scan_result = 2131230729;
        public static final int search_book_contents_failed = 2131230730;
        public static final int search_book_contents_succeeded = 2131230731;
        public static final int txtResult = 2131230782;
        public static final int txthint = 2131230783;
        public static final int viewfinder_view = 2131230781;
    }

    public static final class layout {
        public static final int capture_main = 2130903047;
    }

    public static final class raw {
        public static final int beep = 2131099648;
    }
}
