package androidx.core;

public final class R {

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131820824;
        public static final int TextAppearance_Compat_Notification_Info = 2131820825;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820827;
        public static final int TextAppearance_Compat_Notification_Time = 2131820830;
        public static final int TextAppearance_Compat_Notification_Title = 2131820832;
        public static final int Widget_Compat_NotificationActionContainer = 2131821001;
        public static final int Widget_Compat_NotificationActionText = 2131821002;

        private style() {
        }
    }

    public static final class styleable {
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        public static final int[] ColorStateListItem = {16843173, 16843551, 2130968615};
        public static final int[] FontFamily = {2130968806, 2130968807, 2130968808, 2130968809, 2130968810, 2130968811};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968804, 2130968812, 2130968813, 2130968814, 2130969133};
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] GradientColorItem = {16843173, 16844052};

        private styleable() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131755290;

        private string() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131492963;
        public static final int notification_action_tombstone = 2131492964;
        public static final int notification_template_custom_big = 2131492971;
        public static final int notification_template_icon_group = 2131492972;
        public static final int notification_template_part_chronometer = 2131492976;
        public static final int notification_template_part_time = 2131492977;

        private layout() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361807;

        private integer() {
        }
    }

    public static final class id {
        public static final int action_container = 2131296270;
        public static final int action_divider = 2131296272;
        public static final int action_image = 2131296275;
        public static final int action_text = 2131296283;
        public static final int actions = 2131296284;
        public static final int async = 2131296302;
        public static final int blocking = 2131296310;
        public static final int chronometer = 2131296327;
        public static final int forever = 2131296382;
        public static final int icon = 2131296398;
        public static final int icon_group = 2131296399;
        public static final int info = 2131296405;
        public static final int italic = 2131296407;
        public static final int line1 = 2131296418;
        public static final int line3 = 2131296419;
        public static final int normal = 2131296442;
        public static final int notification_background = 2131296443;
        public static final int notification_main_column = 2131296444;
        public static final int notification_main_column_container = 2131296445;
        public static final int right_icon = 2131296476;
        public static final int right_side = 2131296477;
        public static final int tag_transition_group = 2131296537;
        public static final int tag_unhandled_key_event_manager = 2131296538;
        public static final int tag_unhandled_key_listeners = 2131296539;
        public static final int text = 2131296544;
        public static final int text2 = 2131296545;
        public static final int time = 2131296556;
        public static final int title = 2131296559;

        private id() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131230901;
        public static final int notification_bg = 2131230902;
        public static final int notification_bg_low = 2131230903;
        public static final int notification_bg_low_normal = 2131230904;
        public static final int notification_bg_low_pressed = 2131230905;
        public static final int notification_bg_normal = 2131230906;
        public static final int notification_bg_normal_pressed = 2131230907;
        public static final int notification_icon_background = 2131230908;
        public static final int notification_template_icon_bg = 2131230909;
        public static final int notification_template_icon_low_bg = 2131230910;
        public static final int notification_tile_bg = 2131230911;
        public static final int notify_panel_notification_icon_bg = 2131230912;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165269;
        public static final int compat_button_inset_vertical_material = 2131165270;
        public static final int compat_button_padding_horizontal_material = 2131165271;
        public static final int compat_button_padding_vertical_material = 2131165272;
        public static final int compat_control_corner_material = 2131165273;
        public static final int compat_notification_large_icon_max_height = 2131165274;
        public static final int compat_notification_large_icon_max_width = 2131165275;
        public static final int notification_action_icon_size = 2131165395;
        public static final int notification_action_text_size = 2131165396;
        public static final int notification_big_circle_margin = 2131165397;
        public static final int notification_content_margin_start = 2131165398;
        public static final int notification_large_icon_height = 2131165399;
        public static final int notification_large_icon_width = 2131165400;
        public static final int notification_main_column_padding_top = 2131165401;
        public static final int notification_media_narrow_margin = 2131165402;
        public static final int notification_right_icon_size = 2131165403;
        public static final int notification_right_side_padding_top = 2131165404;
        public static final int notification_small_icon_background_padding = 2131165405;
        public static final int notification_small_icon_size_as_large = 2131165406;
        public static final int notification_subtext_size = 2131165407;
        public static final int notification_top_pad = 2131165408;
        public static final int notification_top_pad_large_text = 2131165409;

        private dimen() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099783;
        public static final int notification_icon_bg_color = 2131099784;
        public static final int ripple_material_light = 2131099804;
        public static final int secondary_text_default_material_light = 2131099807;

        private color() {
        }
    }

    public static final class attr {
        public static final int alpha = 2130968615;
        public static final int font = 2130968804;
        public static final int fontProviderAuthority = 2130968806;
        public static final int fontProviderCerts = 2130968807;
        public static final int fontProviderFetchStrategy = 2130968808;
        public static final int fontProviderFetchTimeout = 2130968809;
        public static final int fontProviderPackage = 2130968810;
        public static final int fontProviderQuery = 2130968811;
        public static final int fontStyle = 2130968812;
        public static final int fontVariationSettings = 2130968813;
        public static final int fontWeight = 2130968814;
        public static final int ttcIndex = 2130969133;

        private attr() {
        }
    }

    private R() {
    }
}
