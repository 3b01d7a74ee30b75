/*
 * Holds layout resource ids under type byte 0x03 as int constants. The 54 entries run in ascending
 * order with no gap from 0x00 to 0x35, so each index equals the entry's position in the list,
 * which follows an ASCII sort of the names. The values are inlined into every class that
 * references them.
 */
package com.quatevex.zhangtjybus;

public final class R$layout {
		/**
		 * activity_driver_login is entry 0, so its full value 0x7f030000 is 2130903040 in decimal.
		 */
		public static final int activity_driver_login = 0x7f030000;
		public static final int activity_driver_modify_pwd = 0x7f030001;
		public static final int activity_driver_person = 0x7f030002;
		public static final int activity_driver_retrieve_pwd = 0x7f030003;
		public static final int activity_driver_set = 0x7f030004;
		public static final int activity_driver_setting_pwd = 0x7f030005;
		public static final int activity_home = 0x7f030006;
		/**
		 * activity_home_land at 0x07 directly follows activity_home at 0x06, and camera_all_land
		 * at 0x0f follows camera_all at 0x0e in the same way.
		 */
		public static final int activity_home_land = 0x7f030007;
		public static final int activity_picture_scan = 0x7f030008;
		public static final int activity_record_upload = 0x7f030009;
		public static final int activity_upload_mode_set = 0x7f03000a;
		public static final int activity_use_flow = 0x7f03000b;
		public static final int activity_webview = 0x7f03000c;
		public static final int activity_welcome = 0x7f03000d;
		public static final int camera_all = 0x7f03000e;
		public static final int camera_all_land = 0x7f03000f;
		public static final int custom_toast = 0x7f030010;
		public static final int dialog_not_camera_permission = 0x7f030011;
		public static final int dialog_version_update = 0x7f030012;
		public static final int dlg_big_pic = 0x7f030013;
		public static final int dlg_choose_add_pic = 0x7f030014;
		public static final int dlg_common_progress = 0x7f030015;
		public static final int dlg_select_baby = 0x7f030016;
		public static final int dlg_single = 0x7f030017;
		public static final int draw_line = 0x7f030018;
		public static final int draw_line_fill = 0x7f030019;
		/**
		 * driver_buttom is entry 0x1a, position 26, consistent with index equal to position.
		 */
		public static final int driver_buttom = 0x7f03001a;
		public static final int driver_retrievepwd_step1 = 0x7f03001b;
		public static final int driver_retrievepwd_step2 = 0x7f03001c;
		public static final int historical_list = 0x7f03001d;
		public static final int home_list = 0x7f03001e;
		public static final int item_firstuse = 0x7f03001f;
		public static final int item_select_baby = 0x7f030020;
		public static final int item_upload_record_list = 0x7f030021;
		public static final int listview_item_schoolinfo = 0x7f030022;
		public static final int listview_item_schoolinfo_bus = 0x7f030023;
		public static final int nest_refresh_head = 0x7f030024;
		/**
		 * The horizontal and vertical pull_to_refresh header layouts are adjacent at 0x25 and
		 * 0x26.
		 */
		public static final int pull_to_refresh_header_horizontal = 0x7f030025;
		public static final int pull_to_refresh_header_vertical = 0x7f030026;
		public static final int refresh_top_item = 0x7f030027;
		public static final int sign_info = 0x7f030028;
		public static final int timepicker = 0x7f030029;
		public static final int timepicker_week = 0x7f03002a;
		public static final int top_historical = 0x7f03002b;
		public static final int top_home = 0x7f03002c;
		public static final int top_others = 0x7f03002d;
		public static final int view_schoolbus = 0x7f03002e;
		public static final int view_schoolbus_left_item = 0x7f03002f;
		public static final int view_schoolbus_right_item = 0x7f030030;
		/**
		 * The four warn_dialog_not_ layouts take 0x31 to 0x34, with the 30m entry ahead of 500m
		 * because '3' sorts before '5'.
		 */
		public static final int warn_dialog_not_30m = 0x7f030031;
		public static final int warn_dialog_not_500m = 0x7f030032;
		public static final int warn_dialog_not_network = 0x7f030033;
		public static final int warn_dialog_not_wifi = 0x7f030034;
		/**
		 * wheel_selected_item is the last entry at 0x35, index 53, for a highest value of
		 * 0x7f030035.
		 */
		public static final int wheel_selected_item = 0x7f030035;
	}
