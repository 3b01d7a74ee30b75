/*
 * Holds drawable resource ids as int constants under package byte 0x7f and type byte 0x02. The 137
 * entries are listed in ascending order with no gaps, so an entry's index equals its position in
 * the list counting from 0. The listing order matches an ASCII sort of the names. Being
 * compile-time constants, the values are copied into each class that uses them.
 */
package com.quatevex.zhangtjybus;

public final class R$drawable {
		/**
		 * bg_item_single is entry 0, so its full id 0x7f020000 is 2130837504 in decimal; every
		 * later id adds its index to that.
		 */
		public static final int bg_item_single = 0x7f020000;
		/**
		 * Each bg_item_single variant keeps its plain, _normal and _press names adjacent, as
		 * bg_item_single_bottom at 0x01 followed by _normal at 0x02 and _press at 0x03.
		 */
		public static final int bg_item_single_bottom = 0x7f020001;
		public static final int bg_item_single_bottom_normal = 0x7f020002;
		public static final int bg_item_single_bottom_press = 0x7f020003;
		public static final int bg_item_single_normal = 0x7f020004;
		public static final int bg_item_single_press = 0x7f020005;
		public static final int bg_item_single_top = 0x7f020006;
		public static final int bg_item_single_top_normal = 0x7f020007;
		public static final int bg_item_single_top_press = 0x7f020008;
		public static final int bg_prompt = 0x7f020009;
		public static final int bg_reply = 0x7f02000a;
		public static final int bg_selector_dlg_left = 0x7f02000b;
		public static final int bg_selector_dlg_left_normal = 0x7f02000c;
		public static final int bg_selector_dlg_left_press = 0x7f02000d;
		public static final int bg_selector_dlg_right = 0x7f02000e;
		public static final int bg_selector_dlg_right_normal = 0x7f02000f;
		public static final int bg_selector_dlg_right_press = 0x7f020010;
		public static final int bg_use_flow = 0x7f020011;
		public static final int bkg_gray_gray_selector = 0x7f020012;
		public static final int bkg_tran_gray_selector = 0x7f020013;
		public static final int ble_connected = 0x7f020014;
		/**
		 * ble_search1 to ble_search3 take the consecutive indices 0x15, 0x16 and 0x17 in the order
		 * of their trailing digits.
		 */
		public static final int ble_search1 = 0x7f020015;
		public static final int ble_search2 = 0x7f020016;
		public static final int ble_search3 = 0x7f020017;
		public static final int ble_unconnected = 0x7f020018;
		public static final int btn_driver_normal = 0x7f020019;
		public static final int btn_driver_press = 0x7f02001a;
		public static final int btn_driver_selector = 0x7f02001b;
		public static final int btn_home_time = 0x7f02001c;
		public static final int btn_selector_update = 0x7f02001d;
		public static final int default_head_parent = 0x7f02001e;
		public static final int default_head_student = 0x7f02001f;
		public static final int default_pic = 0x7f020020;
		public static final int default_ptr_flip = 0x7f020021;
		public static final int default_ptr_rotate = 0x7f020022;
		public static final int driver_icon_password = 0x7f020023;
		public static final int driver_icon_user = 0x7f020024;
		public static final int driver_logo = 0x7f020025;
		public static final int driver_titlebar_icon_upload = 0x7f020026;
		/**
		 * fail at 0x27 and firstuse at 0x28 are neighbours, and the three firstuse names continue
		 * through 0x2a.
		 */
		public static final int fail = 0x7f020027;
		public static final int firstuse = 0x7f020028;
		public static final int firstuse_btn = 0x7f020029;
		public static final int firstuse_choose = 0x7f02002a;
		public static final int home_bottom_aboard = 0x7f02002b;
		public static final int home_bottom_again = 0x7f02002c;
		public static final int home_bottom_debus = 0x7f02002d;
		public static final int home_bottom_finish = 0x7f02002e;
		public static final int home_camera = 0x7f02002f;
		public static final int home_camera_finish = 0x7f020030;
		/**
		 * ic_launcher sits at position 49 in the list, and its index 0x31 is 49, matching the rule
		 * that index equals position.
		 */
		public static final int ic_launcher = 0x7f020031;
		public static final int ico_not_upload_record = 0x7f020032;
		public static final int icon_aboard = 0x7f020033;
		public static final int icon_about = 0x7f020034;
		public static final int icon_anew = 0x7f020035;
		public static final int icon_bigclose = 0x7f020036;
		public static final int icon_camera = 0x7f020037;
		public static final int icon_change = 0x7f020038;
		public static final int icon_clean_black = 0x7f020039;
		public static final int icon_close = 0x7f02003a;
		/**
		 * icon_debus at 0x3b shows the alphabetical placement within the icon_ group: it follows
		 * icon_close at 0x3a and precedes icon_dialog_reminder at 0x3c.
		 */
		public static final int icon_debus = 0x7f02003b;
		public static final int icon_dialog_reminder = 0x7f02003c;
		public static final int icon_dialog_selected = 0x7f02003d;
		public static final int icon_dialog_unselected = 0x7f02003e;
		public static final int icon_dialog_warning = 0x7f02003f;
		public static final int icon_enter = 0x7f020040;
		public static final int icon_finish = 0x7f020041;
		public static final int icon_flow = 0x7f020042;
		public static final int icon_full_screen = 0x7f020043;
		public static final int icon_hide = 0x7f020044;
		public static final int icon_password = 0x7f020045;
		public static final int icon_personal = 0x7f020046;
		public static final int icon_upload_failed = 0x7f020047;
		public static final int icon_upload_mode_set = 0x7f020048;
		public static final int icon_upload_wait = 0x7f020049;
		public static final int icon_warning = 0x7f02004a;
		public static final int img_face = 0x7f02004b;
		public static final int img_loading = 0x7f02004c;
		public static final int img_pwd = 0x7f02004d;
		public static final int indicator_arrow = 0x7f02004e;
		public static final int indicator_bg_bottom = 0x7f02004f;
		public static final int indicator_bg_top = 0x7f020050;
		/**
		 * logo, logo1, logo2 and logo_home take 0x51 to 0x54; the digit suffixes sort before the
		 * underscore because '1' and '2' have lower ASCII codes than '_'.
		 */
		public static final int logo = 0x7f020051;
		public static final int logo1 = 0x7f020052;
		public static final int logo2 = 0x7f020053;
		public static final int logo_home = 0x7f020054;
		public static final int masking = 0x7f020055;
		public static final int null1 = 0x7f020056;
		public static final int null2 = 0x7f020057;
		/**
		 * pic1first falls between pic1 and pic2 at 0x59, since a longer name with the same prefix
		 * sorts after the shorter one.
		 */
		public static final int pic1 = 0x7f020058;
		public static final int pic1first = 0x7f020059;
		public static final int pic2 = 0x7f02005a;
		public static final int pic2first = 0x7f02005b;
		public static final int pic3 = 0x7f02005c;
		public static final int progress_custom = 0x7f02005d;
		public static final int progressbar_rotate = 0x7f02005e;
		public static final int refresh_arrow_down = 0x7f02005f;
		public static final int refresh_arrow_up = 0x7f020060;
		public static final int school_logo_default = 0x7f020061;
		/**
		 * The selector_ group runs from 0x62 to 0x6b, ten consecutive entries.
		 */
		public static final int selector_btn_back = 0x7f020062;
		public static final int selector_btn_left = 0x7f020063;
		public static final int selector_btn_right = 0x7f020064;
		public static final int selector_checkbox_noremind = 0x7f020065;
		public static final int selector_color_3332white = 0x7f020066;
		public static final int selector_color_blue2blue = 0x7f020067;
		public static final int selector_color_defont2white = 0x7f020068;
		public static final int selector_progressbar_color = 0x7f020069;
		public static final int selector_warn_dialog_btn_left = 0x7f02006a;
		public static final int selector_warn_dialog_btn_right = 0x7f02006b;
		public static final int setting_item_bg_selector_driver = 0x7f02006c;
		/**
		 * shan at 0x6d has index 109, which again equals its list position.
		 */
		public static final int shan = 0x7f02006d;
		public static final int shape_bg_upload_warn_dialog = 0x7f02006e;
		public static final int shape_stroke_line = 0x7f02006f;
		public static final int single_rim = 0x7f020070;
		public static final int tablebkg = 0x7f020071;
		/**
		 * The titlbar_ entries at 0x72 to 0x75 come before the titlebar_ ones because 'b' sorts
		 * before 'e' at the fifth letter.
		 */
		public static final int titlbar_icon_backward_n = 0x7f020072;
		public static final int titlbar_icon_backward_p = 0x7f020073;
		public static final int titlbar_icon_forward_n = 0x7f020074;
		public static final int titlbar_icon_forward_p = 0x7f020075;
		public static final int titlebar_icon_back_n = 0x7f020076;
		public static final int titlebar_icon_back_p = 0x7f020077;
		public static final int titlebar_icon_bus = 0x7f020078;
		/**
		 * Where a titlebar icon has _n and _p variants they follow the plain name directly, as
		 * down at 0x79, down_n at 0x7a and down_p at 0x7b.
		 */
		public static final int titlebar_icon_down = 0x7f020079;
		public static final int titlebar_icon_down_n = 0x7f02007a;
		public static final int titlebar_icon_down_p = 0x7f02007b;
		public static final int titlebar_icon_record = 0x7f02007c;
		public static final int titlebar_icon_record_n = 0x7f02007d;
		public static final int titlebar_icon_record_p = 0x7f02007e;
		public static final int titlebar_icon_set = 0x7f02007f;
		public static final int titlebar_icon_set_n = 0x7f020080;
		public static final int titlebar_icon_set_p = 0x7f020081;
		public static final int titlebar_icon_up = 0x7f020082;
		public static final int titlebar_icon_up_n = 0x7f020083;
		public static final int titlebar_icon_up_p = 0x7f020084;
		/**
		 * upload_record_progress_bg at 0x85 follows all the titlebar_ entries, which end at 0x84
		 * with titlebar_icon_up_p.
		 */
		public static final int upload_record_progress_bg = 0x7f020085;
		public static final int welcome = 0x7f020086;
		public static final int wheel_bg = 0x7f020087;
		/**
		 * wheel_val is the last entry at 0x88, index 136, giving 137 drawables and a highest id of
		 * 0x7f020088, which is 2130837640.
		 */
		public static final int wheel_val = 0x7f020088;
	}
