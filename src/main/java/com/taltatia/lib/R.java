package com.taltatia.lib;

public final class R {
    public static final class anim {
        public final static int bottom_left_enter = 2130837514;
        public final static int enter = 2130837522;
        public final static int exit = 2130837523;
        public final static int from_bottom_enter = 2130837524;
        public final static int from_bottom_exit = 2130837525;
        public final static int from_bottom_slide_in_left = 2130837526;
        public final static int from_bottom_slide_in_right = 2130837527;
        public final static int pop_enter = 2130837528;
        public final static int pop_exit = 2130837529;
        public final static int slide_in_left = 2130837530;
        public final static int slide_in_right = 2130837531;
        public final static int slide_in_top = 2130837532;
        public final static int slide_in_top_one = 2130837533;
        public final static int slide_out_bottom = 2130837534;
        public final static int slide_out_down = 2130837535;
        public final static int slide_out_left = 2130837536;
        public final static int slide_out_right = 2130837537;
        public final static int slide_out_top = 2130837538;
        public final static int slide_out_top_one = 2130837539;
        public final static int slide_up_dialog = 2130837540;
    }
    public static final class attr {
        public final static int xRadius = 2130772451;
        public final static int yRadius = 2130772452;
    }
    public static final class drawable {
        public final static int ic_launcher = 2131231342;
        public final static int loading_animation = 2131231393;
        public final static int notice_error_icon = 2131231439;
        public final static int rc_black = 2131231479;
        public final static int rc_blue = 2131231480;
        public final static int rc_white = 2131231484;
        public final static int roamlife_logo_1 = 2131231510;
        public final static int roamlife_logo_10 = 2131231511;
        public final static int roamlife_logo_2 = 2131231512;
        public final static int roamlife_logo_3 = 2131231513;
        public final static int roamlife_logo_4 = 2131231514;
        public final static int roamlife_logo_5 = 2131231515;
        public final static int roamlife_logo_6 = 2131231516;
        public final static int roamlife_logo_7 = 2131231517;
        public final static int roamlife_logo_8 = 2131231518;
        public final static int roamlife_logo_9 = 2131231519;
    }
    public static final class id {
        public final static int loadingRelativeLayout = 2131296838;
        public final static int loading_imageView = 2131296841;
        public final static int message_detailTextView = 2131296955;
        public final static int message_titleTextView = 2131296975;
        public final static int message_validation_detailTextView = 2131296977;
    }
    public static final class layout {
        public final static int loading_overlay = 2131427559;
        public final static int message_overlay = 2131427563;
        public final static int message_validation_overlay = 2131427564;
    }
    public static final class string {
        public final static int app_name = 2131689509;
    }
    public static final class style {

        public final static int AppBaseTheme = 2131755014;

        public final static int AppTheme = 2131755017;
    }
    public static final class styleable {
        /** Attributes that can be used with a RoundedCornerImageView.
           @see #RoundedCornerImageView_xRadius
           @see #RoundedCornerImageView_yRadius
         */
        public static final int[] RoundedCornerImageView = {
            2130772451, 2130772452
        };
        /** Offset of the xRadius attribute in {@link #RoundedCornerImageView}. */
        public static final int RoundedCornerImageView_xRadius = 0;
        /** Offset of the yRadius attribute in {@link #RoundedCornerImageView}. */
        public static final int RoundedCornerImageView_yRadius = 1;
    }
}
