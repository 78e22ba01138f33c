package com.sonyericsson.extras.liveware.extension.call;

public final class R {
    public static final class attr {
        public static final int gravity = 0x7f010000;
        public static final int timeOffset = 0x7f010001;
        public static final int textSize = 0x7f010002;
        public static final int textArray = 0x7f010003;
        public static final int timeType = 0x7f010004;
        public static final int template = 0x7f010005;
        public static final int fontPath = 0x7f010006;
    }
    public static final class color {
        /**
         * Smart Watch:
         */
        public static final int smart_watch_text_color_grey = 0x7f070000;
        public static final int smart_watch_text_color_orange = 0x7f070001;
        public static final int smart_watch_text_color_white = 0x7f070002;
        /**
         * Smart Watch 2:
         */
        public static final int smart_watch_2_text_color_grey = 0x7f070003;
        public static final int smart_watch_2_text_color_orange = 0x7f070004;
        public static final int smart_watch_2_text_color_white = 0x7f070005;
        /**
         * Generic colors:
         */
        public static final int message_color = 0x7f070006;
        public static final int selected = 0x7f070007;
        public static final int button_normal = 0x7f070008;
        public static final int divider_black = 0x7f070009;
        public static final int divider_gray = 0x7f07000a;
        public static final int white = 0x7f07000b;
        public static final int black = 0x7f07000c;
        public static final int transparent = 0x7f07000d;
        public static final int darkest_gray = 0x7f07000e;
        public static final int gray = 0x7f07000f;
        public static final int darker_gray = 0x7f070010;
        public static final int lighter_gray = 0x7f070011;
        public static final int list_bkg_normal = 0x7f070012;
        public static final int list_bkg_press = 0x7f070013;
        public static final int list_bkg_long_press = 0x7f070014;
        public static final int font_white = 0x7f070015;
        public static final int font_dark = 0x7f070016;
        public static final int list_divider_dark = 0x7f070017;
        public static final int list_divider_light = 0x7f070018;
        public static final int button_divider_dark = 0x7f070019;
        public static final int button_divider_light = 0x7f07001a;
        public static final int button_black_pressed = 0x7f07001b;
        public static final int button_black = 0x7f07001c;
        public static final int top_bar_gray = 0x7f07001d;
        public static final int volume_bar_on = 0x7f07001e;
        public static final int volume_bar_off = 0x7f07001f;
        public static final int red = 0x7f070020;
        public static final int green = 0x7f070021;
        public static final int dialer_button_colour = 0x7f070022;
    }
    public static final class dimen {
        /**
         * Smart Watch:
         */
        public static final int smart_watch_control_width = 0x7f060003;
        public static final int smart_watch_control_height = 0x7f060004;
        public static final int smart_watch_widget_width_outer = 0x7f060005;
        public static final int smart_watch_widget_height_outer = 0x7f060006;
        public static final int smart_watch_widget_width_inner = 0x7f060007;
        public static final int smart_watch_widget_height_inner = 0x7f060008;
        public static final int smart_watch_widget_text_background_width = 0x7f060009;
        public static final int smart_watch_widget_text_background_height = 0x7f06000a;
        public static final int smart_watch_text_size_normal = 0x7f06000b;
        public static final int smart_watch_text_size_small = 0x7f06000c;
        public static final int smart_watch_text_size_widget_name = 0x7f06000d;
        public static final int smart_watch_text_size_widget_time = 0x7f06000e;
        public static final int smart_watch_text_size_widget_text = 0x7f06000f;
        public static final int smart_watch_text_size_widget_badge = 0x7f060010;
        /**
         * Smart Watch 2:
         */
        public static final int smart_watch_2_widget_width = 0x7f060014;
        public static final int smart_watch_2_widget_height = 0x7f060015;
        public static final int smart_watch_2_widget_cell_width = 0x7f060016;
        public static final int smart_watch_2_widget_cell_height = 0x7f060017;
        public static final int smart_watch_2_text_size_large = 0x7f060018;
        public static final int smart_watch_2_text_size_medium = 0x7f060019;
        public static final int smart_watch_2_text_size_small = 0x7f06001a;
        public static final int smart_watch_2_control_width = 0x7f060011;
        public static final int smart_watch_2_control_height = 0x7f060012;
        public static final int smart_watch_2_statusbar_height = 0x7f060013;
        /**
         * SmartEyeglass:
         */
        public static final int smarteyeglass_control_height = 0x7f06001b;
        public static final int smarteyeglass_control_width = 0x7f06001c;
        public static final int gallery_height = 0x7f06001d;
        public static final int button_width_109 = 0x7f06001e;
        public static final int button_width_110 = 0x7f06001f;
        public static final int button_height_48 = 0x7f060020;
        public static final int button_height_43 = 0x7f060021;
        public static final int divider_width = 0x7f060022;
        public static final int text_frame_height = 0x7f060023;
        public static final int text_frame_width = 0x7f060024;
        public static final int text_selected_frame_height = 0x7f060025;
        public static final int text_selected_frame_width = 0x7f060026;
        public static final int emoticon_frame_size = 0x7f060027;
        public static final int emoticon_selected_frame_size = 0x7f060028;
        public static final int emoticon_gallery_frame_size = 0x7f060029;
        public static final int emoticon_size = 0x7f06002a;
        public static final int image_width = 0x7f06002b;
        public static final int image_height = 0x7f06002c;
        public static final int smart_watch_2_top_bar_heigh = 0x7f06002d;
        public static final int favourites_image_size = 0x7f06002f;
        public static final int favourites_list_item_height = 0x7f06002e;
        public static final int default_margin = 0x7f060031;
        public static final int default_margin_half = 0x7f060033;
        public static final int default_margin_double = 0x7f060032;
        public static final int call_button_height = 0x7f060030;
        public static final int volume_top_bar_height = 0x7f060034;
        public static final int text_size_small_reject_header = 0x7f060035;
        public static final int headset_pro_text_size = 0x7f060000;
        public static final int headset_pro_control_width = 0x7f060001;
        public static final int headset_pro_control_height = 0x7f060002;
    }
    public static final class drawable {
        public static final int dimmer_bg = 0x7f020046;
        public static final int default_userpic_bg = 0x7f020041;
        public static final int default_userpic_bg_costanza_large = 0x7f020043;
        public static final int default_userpic_bg_costanza = 0x7f020042;
        public static final int bkg_list = 0x7f020015;
        public static final int bkg_button = 0x7f020014;
        public static final int add_template = 0x7f02000d;
        public static final int delete_template = 0x7f020044;
        public static final int emoticons_normal = 0x7f020047;
        public static final int emoticons_selected = 0x7f020048;
        public static final int favorite = 0x7f020049;
        public static final int gen_background_dark = 0x7f02004a;
        public static final int gen_background_light = 0x7f02004c;
        public static final int gen_background_dark_transparent = 0x7f02004b;
        public static final int gen_cancel_icon_2 = 0x7f02004d;
        public static final int gen_message_send_2 = 0x7f02004e;
        public static final int gen_ok_icon = 0x7f02004f;
        public static final int gen_vol_down = 0x7f020050;
        public static final int gen_vol_up = 0x7f020051;
        public static final int mute = 0x7f020056;
        public static final int mute_pressed = 0x7f020059;
        public static final int mute_icon = 0x7f020057;
        public static final int mute_icon_transparent = 0x7f020058;
        public static final int muted = 0x7f02005a;
        public static final int on_hook = 0x7f020066;
        public static final int on_hook_pressed = 0x7f020067;
        public static final int off_hook = 0x7f020064;
        public static final int off_hook_pressed = 0x7f020065;
        public static final int phonebook = 0x7f020068;
        public static final int dialer = 0x7f020045;
        public static final int no_ongoing_call_bg = 0x7f020063;
        public static final int black_bg = 0x7f020016;
        public static final int btn_volume_up = 0x7f020018;
        public static final int btn_volume_down = 0x7f020017;
        public static final int text_bg = 0x7f02006d;
        public static final int text_message_selected = 0x7f02006f;
        public static final int text_message_normal = 0x7f02006e;
        public static final int badge_counter = 0x7f020013;
        public static final int call_dialer_icon = 0x7f02001d;
        public static final int call_phonebook_icon = 0x7f020026;
        public static final int call_phonebook_icon_inactive = 0x7f020027;
        public static final int call_call_log_icon = 0x7f02001c;
        public static final int call_erase_icon = 0x7f02001e;
        public static final int call_hangup_icon = 0x7f020020;
        public static final int call_answer_icon = 0x7f020019;
        public static final int call_application_icon = 0x7f02001a;
        public static final int call_application_icon_36 = 0x7f02001b;
        public static final int call_launcher_icon_mdpi = 0x7f020022;
        public static final int call_missedcall_icon = 0x7f020023;
        public static final int call_outgoingcall_icon = 0x7f020024;
        public static final int call_incomingcall_icon = 0x7f020021;
        public static final int call_phone_icon = 0x7f020025;
        public static final int call_handling = 0x7f02001f;
        public static final int conv_smiley_angry = 0x7f020028;
        public static final int conv_smiley_crying_face = 0x7f020029;
        public static final int conv_smiley_devious = 0x7f02002a;
        public static final int conv_smiley_drunk = 0x7f02002b;
        public static final int conv_smiley_embarassed = 0x7f02002c;
        public static final int conv_smiley_foot_in_mouth = 0x7f02002d;
        public static final int conv_smiley_happy = 0x7f02002e;
        public static final int conv_smiley_indifferent = 0x7f02002f;
        public static final int conv_smiley_innocent = 0x7f020030;
        public static final int conv_smiley_kiss = 0x7f020031;
        public static final int conv_smiley_love = 0x7f020032;
        public static final int conv_smiley_mohawk = 0x7f020033;
        public static final int conv_smiley_nerd = 0x7f020034;
        public static final int conv_smiley_rose = 0x7f020035;
        public static final int conv_smiley_sad = 0x7f020036;
        public static final int conv_smiley_secret = 0x7f020037;
        public static final int conv_smiley_skeptical = 0x7f020038;
        public static final int conv_smiley_squiggle_mouth = 0x7f020039;
        public static final int conv_smiley_sunglasses = 0x7f02003a;
        public static final int conv_smiley_surprise = 0x7f02003b;
        public static final int conv_smiley_tougue_out = 0x7f02003c;
        public static final int conv_smiley_very_happy = 0x7f02003d;
        public static final int conv_smiley_wink = 0x7f02003e;
        public static final int conv_smiley_wtf = 0x7f02003f;
        public static final int conv_smiley_yelling = 0x7f020040;
        public static final int widget_frame = 0x7f020070;
        public static final int actions_message = 0x7f020005;
        public static final int actions_message_inactive = 0x7f020006;
        public static final int actions_call_icon = 0x7f020001;
        public static final int actions_call_inactiveicon = 0x7f020002;
        public static final int actions_call_log = 0x7f020003;
        public static final int actions_call_log_inactive = 0x7f020004;
        public static final int actions_twitter_star_icon = 0x7f020009;
        public static final int actions_twitter_star_icon_inactive = 0x7f02000a;
        public static final int actions_view_in_phone_icon = 0x7f02000b;
        public static final int actions_view_in_phone_icon_inactive = 0x7f02000c;
        public static final int actions_missed_call = 0x7f020007;
        public static final int actions_missed_call_inactive = 0x7f020008;
        public static final int actions_artist_icon_inactive = 0x7f020000;
        public static final int phonebook_call_icon_inactive = 0x7f02006a;
        public static final int phonebook_call_icon = 0x7f020069;
        public static final int phonebook_message_icon = 0x7f02006b;
        public static final int newman_music_volme_minus_icn = 0x7f02005c;
        public static final int newman_music_volme_plus_icn = 0x7f02005e;
        public static final int newman_music_volme_minus_pressed_icn = 0x7f02005d;
        public static final int newman_music_volme_plus_pressed_icn = 0x7f02005f;
        public static final int newman_music_volume_on_icn = 0x7f020061;
        public static final int newman_music_volume_off_icn = 0x7f020060;
        public static final int newman_rejected_call_icn = 0x7f020062;
        public static final int newman_call_log_applevel_icn = 0x7f02005b;
        public static final int headset_pro_cancel_icn = 0x7f020052;
        public static final int headset_pro_ok_icn = 0x7f020054;
        public static final int animation_progress_1 = 0x7f02000e;
        public static final int animation_progress_2 = 0x7f02000f;
        public static final int animation_progress_3 = 0x7f020010;
        public static final int animation_progress_4 = 0x7f020011;
        public static final int animation_progress_5 = 0x7f020012;
        public static final int right_arrow_large_icn = 0x7f02006c;
        public static final int left_arrow_large_icn = 0x7f020055;
        public static final int headset_pro_focus_xs_icn = 0x7f020053;
    }
    public static final class id {
        public static final int top = 0x7f0a0006;
        public static final int bottom = 0x7f0a0000;
        public static final int center = 0x7f0a0001;
        public static final int center_horizontal = 0x7f0a0002;
        public static final int center_vertical = 0x7f0a0003;
        public static final int left = 0x7f0a0004;
        public static final int right = 0x7f0a0005;
        public static final int match_parent = 0x7f0a0007;
        public static final int constant = 0x7f0a0009;
        public static final int days_of_month = 0x7f0a000a;
        public static final int days_of_month_digit1 = 0x7f0a000b;
        public static final int days_of_month_digit2 = 0x7f0a000c;
        public static final int days_of_week = 0x7f0a000d;
        public static final int days_of_year = 0x7f0a000e;
        public static final int days_of_year_digit1 = 0x7f0a000f;
        public static final int days_of_year_digit2 = 0x7f0a0010;
        public static final int days_of_year_digit3 = 0x7f0a0011;
        public static final int hours = 0x7f0a0012;
        public static final int hours_digit1 = 0x7f0a0013;
        public static final int hours_digit2 = 0x7f0a0014;
        public static final int hours_fine = 0x7f0a0015;
        public static final int minutes = 0x7f0a0016;
        public static final int minutes_digit1 = 0x7f0a0017;
        public static final int minutes_digit2 = 0x7f0a0018;
        public static final int months = 0x7f0a0019;
        public static final int months_digit1 = 0x7f0a001a;
        public static final int months_digit2 = 0x7f0a001b;
        public static final int seconds = 0x7f0a001c;
        public static final int seconds_digit1 = 0x7f0a001d;
        public static final int seconds_digit2 = 0x7f0a001e;
        public static final int years_digit1 = 0x7f0a001f;
        public static final int years_digit2 = 0x7f0a0020;
        public static final int years_digit3 = 0x7f0a0021;
        public static final int years_digit4 = 0x7f0a0022;
        public static final int am_pm = 0x7f0a0008;
        /**
         * Layout
         */
        public static final int select_item_num = 0x7f0a0023;
        public static final int checkbox_with_description_scrollview = 0x7f0a0024;
        public static final int checkbox_with_description_RelativeLayout = 0x7f0a0025;
        public static final int checkbox_with_description = 0x7f0a0027;
        public static final int content_description = 0x7f0a0026;
        public static final int toggle_button_text = 0x7f0a002a;
        public static final int toggle_button_emoticon = 0x7f0a002b;
        public static final int gallery_emoticon = 0x7f0a0028;
        public static final int emoticon_gallery = 0x7f0a0029;
        public static final int rel2 = 0x7f0a002f;
        public static final int header = 0x7f0a002c;
        public static final int contact_name = 0x7f0a002d;
        public static final int header_text = 0x7f0a0039;
        public static final int divider = 0x7f0a002e;
        public static final int contact_icon = 0x7f0a0030;
        public static final int call_type_icon = 0x7f0a0031;
        public static final int contact_time = 0x7f0a0032;
        public static final int contact_date = 0x7f0a0033;
        public static final int contact_number_label = 0x7f0a0034;
        public static final int contact_number = 0x7f0a0035;
        public static final int gallery_message = 0x7f0a0036;
        public static final int gallery_text_empty = 0x7f0a0038;
        public static final int text_gallery = 0x7f0a0037;
        public static final int emergency_checkbutton = 0x7f0a004a;
        public static final int infotext = 0x7f0a0049;
        public static final int empty_text = 0x7f0a004c;
        public static final int rel = 0x7f0a004b;
        public static final int rel3 = 0x7f0a0056;
        public static final int reject_with_message = 0x7f0a0059;
        public static final int call_duration = 0x7f0a0058;
        public static final int btn_answer = 0x7f0a005b;
        public static final int btn_mute = 0x7f0a005c;
        public static final int gallery = 0x7f0a005d;
        public static final int listView = 0x7f0a005e;
        public static final int ll_buttons = 0x7f0a005a;
        public static final int btn_hang_up = 0x7f0a0057;
        public static final int btn_message = 0x7f0a0076;
        public static final int btn_del = 0x7f0a003d;
        public static final int btn_1 = 0x7f0a003a;
        public static final int btn_2 = 0x7f0a003b;
        public static final int btn_3 = 0x7f0a003c;
        public static final int btn_4 = 0x7f0a003e;
        public static final int btn_5 = 0x7f0a003f;
        public static final int btn_6 = 0x7f0a0040;
        public static final int btn_0 = 0x7f0a0041;
        public static final int btn_call = 0x7f0a0045;
        public static final int btn_7 = 0x7f0a0042;
        public static final int btn_8 = 0x7f0a0043;
        public static final int btn_9 = 0x7f0a0044;
        public static final int btn_call_extra = 0x7f0a0048;
        public static final int btn_del_extra = 0x7f0a0046;
        public static final int btn_0_extra = 0x7f0a0047;
        public static final int transparent_overlay = 0x7f0a0051;
        public static final int volume_bar_layout = 0x7f0a0052;
        public static final int volume_bar = 0x7f0a0055;
        public static final int btn_vol_up = 0x7f0a0054;
        public static final int btn_vol_down = 0x7f0a0053;
        public static final int btn_phonebook = 0x7f0a004f;
        public static final int btn_dialer = 0x7f0a0050;
        public static final int btn_call_log = 0x7f0a004e;
        public static final int btn_favourites = 0x7f0a004d;
        public static final int btn_quickselect_1 = 0x7f0a005f;
        public static final int btn_quickselect_2 = 0x7f0a0060;
        public static final int btn_quickselect_3 = 0x7f0a0061;
        public static final int btn_quickselect_4 = 0x7f0a0062;
        public static final int btn_quickselect_5 = 0x7f0a0063;
        public static final int btn_quickselect_6 = 0x7f0a0064;
        public static final int btn_quickselect_7 = 0x7f0a0065;
        public static final int btn_quickselect_8 = 0x7f0a0066;
        public static final int btn_quickselect_9 = 0x7f0a0067;
        public static final int contentContainer = 0x7f0a006a;
        public static final int notificationIcon = 0x7f0a006b;
        public static final int row1 = 0x7f0a006c;
        public static final int contact_layout_1 = 0x7f0a006d;
        public static final int contact_layout_2 = 0x7f0a006e;
        public static final int contact_layout_3 = 0x7f0a0071;
        public static final int contact_icon_2 = 0x7f0a006f;
        public static final int contact_name_2 = 0x7f0a0070;
        public static final int contact_continued = 0x7f0a0079;
        public static final int contact_icon_3 = 0x7f0a0072;
        public static final int contact_name_3 = 0x7f0a0073;
        public static final int content_container = 0x7f0a0074;
        public static final int image_phone = 0x7f0a0075;
        public static final int phone_number_type = 0x7f0a0077;
        public static final int phone_number_number = 0x7f0a0078;
        public static final int message_template_container = 0x7f0a007a;
        public static final int settings_detail_container = 0x7f0a007b;
        public static final int message_template_content = 0x7f0a007c;
        public static final int message_template_list_checkable_item_checkbox = 0x7f0a007d;
        public static final int message_template_input_edit_string = 0x7f0a007e;
        public static final int message_template_cancel_button = 0x7f0a007f;
        public static final int message_template_done_button = 0x7f0a0080;
        public static final int message_template_list = 0x7f0a0081;
        public static final int message_template_empty_text = 0x7f0a0082;
        public static final int button_cancel = 0x7f0a0084;
        public static final int send_emoticon = 0x7f0a0083;
        public static final int button_send = 0x7f0a0085;
        public static final int send_text = 0x7f0a0086;
        public static final int animated_image = 0x7f0a0087;
        public static final int smart_watch_notification_widget_background = 0x7f0a0088;
        public static final int smart_watch_notification_widget_text_background = 0x7f0a0089;
        public static final int smart_watch_notification_widget_text_time = 0x7f0a008a;
        public static final int smart_watch_notification_widget_text_title = 0x7f0a008b;
        public static final int smart_watch_notification_widget_text_name = 0x7f0a008c;
        public static final int smart_watch_widget_custom_image = 0x7f0a008d;
        public static final int smart_watch_widget_custom_text_view = 0x7f0a008e;
        public static final int smart_watch_widget_icon = 0x7f0a008f;
        public static final int smart_watch_widget_event_counter_badge = 0x7f0a0090;
        public static final int smart_watch_widget_event_counter_text = 0x7f0a0091;
        public static final int menu_new_message_template = 0x7f0a0092;
        public static final int menu_delete_message_templates = 0x7f0a0093;
        public static final int action_select_all = 0x7f0a0094;
        public static final int action_deselect_all = 0x7f0a0095;
        public static final int menu_delete = 0x7f0a0096;
        public static final int oss_license_menu = 0x7f0a0097;
        public static final int dialog_root = 0x7f0a0068;
        public static final int dialog_text = 0x7f0a0069;
    }
    public static final class layout {
        public static final int action_mode_selection = 0x7f030000;
        public static final int dialog = 0x7f030001;
        public static final int dialog_checkbox = 0x7f030002;
        public static final int gallery_emoticon_item = 0x7f030003;
        public static final int gallery_emoticon_screen = 0x7f030004;
        public static final int gallery_item_log_details = 0x7f030005;
        public static final int gallery_text_item = 0x7f030006;
        public static final int gallery_text_screen = 0x7f030007;
        public static final int layout_dialer = 0x7f030008;
        public static final int layout_emergency = 0x7f030009;
        public static final int layout_empty = 0x7f03000a;
        public static final int layout_hub = 0x7f03000b;
        public static final int layout_in_call = 0x7f03000c;
        public static final int layout_in_call_no_answer = 0x7f03000d;
        public static final int layout_in_call_no_hangup = 0x7f03000e;
        public static final int layout_in_call_standby = 0x7f03000f;
        public static final int layout_incoming_call = 0x7f030010;
        public static final int layout_incoming_call_no_answer = 0x7f030011;
        public static final int layout_incoming_call_no_answer_no_hangup = 0x7f030012;
        public static final int layout_log_details = 0x7f030013;
        public static final int layout_log_list = 0x7f030014;
        public static final int layout_phonebook_details = 0x7f030015;
        public static final int layout_phonebook_favourites = 0x7f030016;
        public static final int layout_phonebook_list = 0x7f030017;
        public static final int layout_phonebook_quickselect = 0x7f030018;
        public static final int licenses_dialog = 0x7f030019;
        public static final int list_item = 0x7f03001a;
        public static final int list_item_favourites = 0x7f03001b;
        public static final int list_item_new = 0x7f03001c;
        public static final int list_item_phonebook_details = 0x7f03001d;
        public static final int list_item_phonebook_list = 0x7f03001e;
        public static final int message_template = 0x7f03001f;
        public static final int message_template_setting_item = 0x7f030020;
        public static final int message_template_setting_item_edit = 0x7f030021;
        public static final int message_template_setting_list = 0x7f030022;
        public static final int no_ongoing_call = 0x7f030023;
        public static final int send_emoticon_screen = 0x7f030024;
        public static final int send_text_screen = 0x7f030025;
        public static final int sending_screen = 0x7f030026;
        public static final int smart_watch_notification_widget = 0x7f030027;
        public static final int smart_watch_widget = 0x7f030028;
    }
    public static final class menu {
        public static final int message_template_setting_list_options_menu = 0x7f090000;
        public static final int multi_select_custom_menu = 0x7f090001;
        public static final int multi_select_options_menu = 0x7f090002;
        public static final int preferences_menu = 0x7f090003;
    }
    public static final class string {
        /**
         * Buttons:
         */
        public static final int preferences_dialog_ok = 0x7f050000;
        public static final int preferences_dialog_cancel = 0x7f050001;
        /**
         * Others:
         */
        public static final int empty_message = 0x7f050002;
        /**
         * GUI:
         */
        public static final int preference_edit_messages = 0x7f050003;
        public static final int preference_new_message_title = 0x7f050004;
        public static final int preference_edit_message_title = 0x7f050005;
        public static final int preference_delete_message_title = 0x7f050006;
        public static final int confirm_message_template_delete = 0x7f050007;
        public static final int confirm_message_template_delete_several = 0x7f050008;
        public static final int settings_no_message_template = 0x7f050009;
        public static final int settings_message_template_deleted = 0x7f05000a;
        public static final int settings_cannot_empty_message_template = 0x7f05000b;
        public static final int settings_message_template_not_added = 0x7f05000c;
        public static final int settings_message_selected_for_delete = 0x7f05000d;
        public static final int gui_mark_all_txt = 0x7f05000e;
        public static final int gui_unmark_all_txt = 0x7f05000f;
        public static final int gui_delete_txt = 0x7f050010;
        public static final int event_error_title = 0x7f050011;
        public static final int call_error_message = 0x7f050012;
        /**
         * Licenses
         */
        public static final int menu_option_show_licese = 0x7f050013;
        public static final int attributions_item = 0x7f050052;
        public static final int app_name = 0x7f050014;
        public static final int extra_extension_shared_user_label = 0x7f050016;
        public static final int shared_user_label = 0x7f050015;
        public static final int outgoing_message_1 = 0x7f050017;
        public static final int outgoing_message_2 = 0x7f050018;
        public static final int outgoing_message_3 = 0x7f050019;
        public static final int outgoing_message_4 = 0x7f05001a;
        public static final int outgoing_message_5 = 0x7f05001b;
        public static final int outgoing_message_6 = 0x7f05001c;
        public static final int outgoing_message_7 = 0x7f05001d;
        public static final int outgoing_message_8 = 0x7f05001e;
        public static final int outgoing_message_9 = 0x7f05001f;
        public static final int outgoing_message_10 = 0x7f050020;
        public static final int outgoing_message_11 = 0x7f050021;
        public static final int outgoing_message_12 = 0x7f050022;
        public static final int outgoing_message_13 = 0x7f050023;
        public static final int outgoing_message_14 = 0x7f050024;
        public static final int sending = 0x7f050025;
        public static final int no_message_template = 0x7f050026;
        public static final int key_show_incoming = 0x7f050027;
        public static final int preference_key_message_templates = 0x7f050028;
        public static final int dialer_btn_1 = 0x7f050029;
        public static final int dialer_btn_2 = 0x7f05002a;
        public static final int dialer_btn_3 = 0x7f05002b;
        public static final int dialer_btn_4 = 0x7f05002c;
        public static final int dialer_btn_5 = 0x7f05002d;
        public static final int dialer_btn_6 = 0x7f05002e;
        public static final int dialer_btn_7 = 0x7f05002f;
        public static final int dialer_btn_8 = 0x7f050030;
        public static final int dialer_btn_9 = 0x7f050031;
        public static final int dialer_btn_0 = 0x7f050032;
        public static final int dialer_btn_asterisk = 0x7f050033;
        public static final int dialer_btn_plus = 0x7f050034;
        public static final int dialer_btn_hash = 0x7f050035;
        public static final int permission_notices_extension = 0x7f050036;
        public static final int preference_activity_title = 0x7f050037;
        public static final int extension_name = 0x7f050038;
        public static final int configuration_text = 0x7f050039;
        public static final int callerinfo_unknown = 0x7f05003a;
        public static final int no_ongoing_call = 0x7f05003b;
        public static final int microphone_muted = 0x7f05003c;
        public static final int title_show_incoming = 0x7f05003d;
        public static final int summary_show_incoming = 0x7f05003e;
        public static final int call_log_is_empty = 0x7f05003f;
        public static final int call_log = 0x7f050040;
        public static final int call_log_missed_calls = 0x7f050041;
        public static final int reject_call_with_message = 0x7f050042;
        public static final int preference_edit_reject_messages = 0x7f050043;
        public static final int top_bar_phonebook = 0x7f050044;
        public static final int top_bar_favorites = 0x7f050045;
        public static final int no_favorites = 0x7f050046;
        public static final int no_contacts = 0x7f050047;
        public static final int call_emergency_popup = 0x7f050048;
        /**
         * Dialer lables
         */
        public static final int alphabet_shortcut_1 = 0x7f050049;
        public static final int alphabet_shortcut_2 = 0x7f05004a;
        public static final int alphabet_shortcut_3 = 0x7f05004b;
        public static final int alphabet_shortcut_4 = 0x7f05004c;
        public static final int alphabet_shortcut_5 = 0x7f05004d;
        public static final int alphabet_shortcut_6 = 0x7f05004e;
        public static final int alphabet_shortcut_7 = 0x7f05004f;
        public static final int alphabet_shortcut_8 = 0x7f050050;
        public static final int alphabet_shortcut_9 = 0x7f050051;
    }
    public static final class style {
        public static final int text = 0x7f080000;
        public static final int text_list_large = 0x7f080001;
        public static final int text_list_large_white = 0x7f080002;
        public static final int text_list_normal = 0x7f080003;
        public static final int text_list_normal_bold = 0x7f080004;
        public static final int text_list_normal_white = 0x7f080005;
        public static final int text_list_small = 0x7f080006;
        public static final int text_top_bar = 0x7f080007;
        public static final int text_top_bar_small = 0x7f080008;
        public static final int button_dialer = 0x7f080009;
        public static final int button_quick_select = 0x7f08000a;
        public static final int button = 0x7f08000b;
        public static final int ExtensionLightTheme = 0x7f08000c;
    }
    public static final class xml {
        public static final int preferences = 0x7f040000;
    }
    public static final class styleable {
        public static final int[] TimeLayout = { 0x7f010000, 0x7f010001 };
        /**
         * <p>This symbol is the offset where the {@link com.sonyericsson.extras.liveware.extension.call.R.attr#gravity}
         * attribute's value can be found in the {@link #TimeLayout} array.
         */
        public static final int TimeLayout_gravity = 0;
        /**
         * <p>This symbol is the offset where the {@link com.sonyericsson.extras.liveware.extension.call.R.attr#timeOffset}
         * attribute's value can be found in the {@link #TimeLayout} array.
         */
        public static final int TimeLayout_timeOffset = 1;
        public static final int[] TimeView = { 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006 };
        /**
         * <p>This symbol is the offset where the {@link com.sonyericsson.extras.liveware.extension.call.R.attr#textSize}
         * attribute's value can be found in the {@link #TimeView} array.
         */
        public static final int TimeView_textSize = 0;
        /**
         * <p>This symbol is the offset where the {@link com.sonyericsson.extras.liveware.extension.call.R.attr#textArray}
         * attribute's value can be found in the {@link #TimeView} array.
         */
        public static final int TimeView_textArray = 1;
        /**
         * <p>This symbol is the offset where the {@link com.sonyericsson.extras.liveware.extension.call.R.attr#timeType}
         * attribute's value can be found in the {@link #TimeView} array.
         */
        public static final int TimeView_timeType = 2;
        /**
         * <p>This symbol is the offset where the {@link com.sonyericsson.extras.liveware.extension.call.R.attr#template}
         * attribute's value can be found in the {@link #TimeView} array.
         */
        public static final int TimeView_template = 3;
        /**
         * <p>This symbol is the offset where the {@link com.sonyericsson.extras.liveware.extension.call.R.attr#fontPath}
         * attribute's value can be found in the {@link #TimeView} array.
         */
        public static final int TimeView_fontPath = 4;
    }
}
