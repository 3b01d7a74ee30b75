/*
 * Holds view and item id resources under type byte 0x07 as int constants. The names are listed in
 * ASCII order while the entry indices follow a different order, so adjacent lines can be far apart
 * in value. The lowest index is 0x00 (id_tag) and the highest 0xbf (wheelcity_country_name). Java
 * inlines each value into the classes that read it.
 */
package com.quatevex.zhangtjybus;

public final class R$id {
		/**
		 * aboard is entry 0x6e and debus entry 0x6f, adjacent in index though far apart in the
		 * list; line at 0x70 and ll_sign at 0x71 follow them.
		 */
		public static final int aboard = 0x7f07006e;
		public static final int act_modify_pwd = 0x7f07001f;
		public static final int act_person = 0x7f07001e;
		public static final int act_web_view_tv_prompt = 0x7f070050;
		/**
		 * authCode at 0x0c sits between userpho at 0x0b and login_error at 0x0d in index order.
		 */
		public static final int authCode = 0x7f07000c;
		/**
		 * both, disabled and manualOnly take entries 0x01 to 0x03, and pullDownFromTop,
		 * pullFromEnd, pullFromStart and pullUpFromBottom take 0x04 to 0x07, so with id_tag at
		 * 0x00 these eight ids hold the lowest indices.
		 */
		public static final int both = 0x7f070001;
		public static final int btn = 0x7f07007e;
		/**
		 * btn_camera 0x60, btn_album 0x61 and btn_cancel 0x62 run in the index order camera,
		 * album, cancel, which is not their name order.
		 */
		public static final int btn_album = 0x7f070061;
		public static final int btn_bottom = 0x7f070068;
		public static final int btn_camera = 0x7f070060;
		public static final int btn_cancel = 0x7f070062;
		public static final int btn_change = 0x7f070056;
		public static final int btn_hint = 0x7f070055;
		public static final int btn_later = 0x7f07005d;
		public static final int btn_resent = 0x7f07006b;
		public static final int btn_select_baby = 0x7f070083;
		public static final int btn_small = 0x7f070054;
		/**
		 * btn_update and btn_update_cancel are consecutive at 0x5e and 0x5f, preceded by btn_later
		 * at 0x5d.
		 */
		public static final int btn_update = 0x7f07005e;
		public static final int btn_update_cancel = 0x7f07005f;
		public static final int busnolist = 0x7f070092;
		public static final int camera_all_small = 0x7f070033;
		public static final int cancel = 0x7f07009f;
		public static final int cb_remind = 0x7f0700be;
		public static final int day = 0x7f0700a3;
		public static final int debus = 0x7f07006f;
		public static final int disabled = 0x7f070002;
		public static final int driver_name = 0x7f070018;
		public static final int driver_pho = 0x7f07001a;
		public static final int driver_sex = 0x7f070019;
		public static final int enter_icon = 0x7f070016;
		public static final int et_code = 0x7f07006a;
		/**
		 * et_old_pwd at 0x11 comes before et_new_pwd1 and et_new_pwd2 at 0x12 and 0x13, the
		 * reverse of their name order.
		 */
		public static final int et_new_pwd1 = 0x7f070012;
		public static final int et_new_pwd2 = 0x7f070013;
		public static final int et_old_pwd = 0x7f070011;
		public static final int et_pho = 0x7f070069;
		public static final int et_pwd1 = 0x7f07006c;
		public static final int et_pwd2 = 0x7f07006d;
		public static final int findpwd = 0x7f07000f;
		public static final int fl_inner = 0x7f07009a;
		/**
		 * flip at 0x08 and rotate at 0x09 directly follow the pull ids in index, even though they
		 * sit far from them in the list.
		 */
		public static final int flip = 0x7f070008;
		/**
		 * id_tag holds entry 0, so its full value 0x7f070000 is 2131165184 in decimal.
		 */
		public static final int id_tag = 0x7f070000;
		public static final int image = 0x7f07007d;
		public static final int imageView1 = 0x7f070052;
		public static final int img_choose = 0x7f070080;
		public static final int iv = 0x7f0700b7;
		public static final int iv_baby_header = 0x7f070082;
		public static final int iv_back = 0x7f0700a5;
		public static final int iv_big = 0x7f070038;
		public static final int iv_check_always = 0x7f070042;
		public static final int iv_check_wifi = 0x7f070044;
		public static final int iv_dismiss_currentbus = 0x7f07002b;
		public static final int iv_error = 0x7f0700b2;
		public static final int iv_fail = 0x7f070077;
		public static final int iv_head = 0x7f070017;
		public static final int iv_hint = 0x7f070031;
		public static final int iv_left = 0x7f0700a7;
		public static final int iv_logo = 0x7f070051;
		public static final int iv_pic = 0x7f070087;
		public static final int iv_record = 0x7f070078;
		public static final int iv_return = 0x7f070039;
		public static final int iv_right = 0x7f0700a9;
		public static final int iv_search_ble = 0x7f070036;
		public static final int iv_set = 0x7f0700b1;
		public static final int iv_tag = 0x7f070091;
		public static final int iv_titlebar = 0x7f0700b0;
		public static final int iv_upload = 0x7f07003b;
		public static final int iv_upload_wait = 0x7f07008b;
		public static final int layout = 0x7f0700b4;
		public static final int layout_always = 0x7f070041;
		public static final int layout_bottom = 0x7f07007f;
		public static final int layout_only_wifi = 0x7f070043;
		public static final int line = 0x7f070070;
		public static final int line_bottom = 0x7f0700b9;
		public static final int line_right = 0x7f0700ba;
		public static final int list = 0x7f07002c;
		public static final int list_left = 0x7f0700b5;
		public static final int list_right = 0x7f0700b6;
		public static final int list_select_baby = 0x7f070064;
		public static final int llToast = 0x7f070057;
		public static final int ll_content = 0x7f07000a;
		public static final int ll_fail = 0x7f07002f;
		public static final int ll_list = 0x7f07002d;
		public static final int ll_middle = 0x7f0700a6;
		public static final int ll_modify = 0x7f070010;
		public static final int ll_retrieve = 0x7f07001b;
		public static final int ll_school = 0x7f0700ae;
		public static final int ll_sign = 0x7f070071;
		/**
		 * ll_surfaceview 0x37, iv_big 0x38, iv_return 0x39, tv_title 0x3a and iv_upload 0x3b form
		 * one consecutive run of indices.
		 */
		public static final int ll_surfaceview = 0x7f070037;
		public static final int ll_time = 0x7f0700aa;
		public static final int login = 0x7f07000e;
		public static final int login_error = 0x7f07000d;
		public static final int manualOnly = 0x7f070003;
		/**
		 * year 0xa1, month 0xa2, day 0xa3 and week 0xa4 run in that index order, unlike their
		 * scattered positions by name; cancel 0x9f and submit 0xa0 sit just before them.
		 */
		public static final int month = 0x7f0700a2;
		public static final int my_progress = 0x7f07005a;
		public static final int num_cleanspace = 0x7f070021;
		public static final int num_useflow = 0x7f070023;
		public static final int par_nr = 0x7f07007b;
		public static final int par_pho = 0x7f07007c;
		public static final int par_pic = 0x7f070079;
		public static final int progressbar = 0x7f07008e;
		public static final int pullDownFromTop = 0x7f070004;
		public static final int pullFromEnd = 0x7f070005;
		public static final int pullFromStart = 0x7f070006;
		public static final int pullUpFromBottom = 0x7f070007;
		/**
		 * pull_to_refresh_image 0x9b and pull_to_refresh_progress 0x9c precede
		 * pull_to_refresh_text 0x9d and pull_to_refresh_sub_text 0x9e, so text is one below
		 * sub_text in index though it is listed after it.
		 */
		public static final int pull_to_refresh_image = 0x7f07009b;
		public static final int pull_to_refresh_progress = 0x7f07009c;
		public static final int pull_to_refresh_sub_text = 0x7f07009e;
		public static final int pull_to_refresh_text = 0x7f07009d;
		public static final int rb = 0x7f070094;
		/**
		 * The refresh_head_ ids take 0x95 to 0x99, with refresh_time_layout at 0x98 between
		 * refresh_head_tv_tips at 0x97 and refresh_head_tv_time at 0x99.
		 */
		public static final int refresh_head_indicator = 0x7f070095;
		public static final int refresh_head_progress = 0x7f070096;
		public static final int refresh_head_tv_time = 0x7f070099;
		public static final int refresh_head_tv_tips = 0x7f070097;
		public static final int refresh_root = 0x7f070014;
		public static final int refresh_time_layout = 0x7f070098;
		public static final int rl_all = 0x7f070053;
		public static final int rl_head = 0x7f070015;
		public static final int rl_hint = 0x7f070032;
		public static final int rl_hint_first = 0x7f070030;
		public static final int rl_hometop = 0x7f0700ad;
		public static final int rl_null = 0x7f070034;
		public static final int rl_success = 0x7f070028;
		public static final int root = 0x7f070040;
		public static final int rotate = 0x7f070009;
		public static final int school_listview_item = 0x7f070090;
		public static final int schoolview = 0x7f07002e;
		public static final int scrollView = 0x7f07001d;
		public static final int setting_about_us = 0x7f070024;
		public static final int setting_cleanspace = 0x7f070020;
		public static final int setting_upload_mode = 0x7f070026;
		public static final int setting_useflow = 0x7f070022;
		public static final int statusTv = 0x7f0700b3;
		public static final int stroke_line = 0x7f0700bb;
		/**
		 * stu_pic 0x72, stu_name 0x73, tv_time 0x74, stu_gc 0x75 and stu_schoolname 0x76 form one
		 * run of indices that mixes stu_ and tv_ names.
		 */
		public static final int stu_gc = 0x7f070075;
		public static final int stu_name = 0x7f070073;
		public static final int stu_pic = 0x7f070072;
		public static final int stu_schoolname = 0x7f070076;
		public static final int submit = 0x7f0700a0;
		public static final int sv_info = 0x7f07005b;
		public static final int text_info = 0x7f07005c;
		public static final int topbarTv = 0x7f0700a8;
		public static final int tv = 0x7f0700b8;
		/**
		 * llToast 0x57, tvImageToast 0x58 and tvTextToast 0x59 are consecutive; the two tv ones
		 * sort before tv_baby_class because uppercase letters precede '_' in ASCII.
		 */
		public static final int tvImageToast = 0x7f070058;
		public static final int tvTextToast = 0x7f070059;
		public static final int tv_baby_class = 0x7f070085;
		public static final int tv_baby_name = 0x7f070084;
		public static final int tv_baby_school = 0x7f070086;
		public static final int tv_busno = 0x7f070093;
		public static final int tv_cancel = 0x7f070066;
		public static final int tv_class = 0x7f070089;
		public static final int tv_currentbus = 0x7f07002a;
		public static final int tv_day = 0x7f0700ab;
		public static final int tv_exit = 0x7f070027;
		public static final int tv_gg = 0x7f070047;
		public static final int tv_gg_type = 0x7f070048;
		public static final int tv_jsr = 0x7f07007a;
		public static final int tv_line = 0x7f07008f;
		public static final int tv_name = 0x7f070088;
		public static final int tv_null = 0x7f070035;
		public static final int tv_ok = 0x7f070067;
		public static final int tv_progress = 0x7f07008a;
		public static final int tv_school = 0x7f0700af;
		public static final int tv_select_tips = 0x7f070063;
		public static final int tv_text = 0x7f07004b;
		public static final int tv_time = 0x7f070074;
		public static final int tv_tips = 0x7f070065;
		public static final int tv_title = 0x7f07003a;
		public static final int tv_total = 0x7f070049;
		public static final int tv_total_type = 0x7f07004a;
		/**
		 * tv_upload_only_record 0x8c and tv_upload_success 0x8d follow iv_upload_wait at 0x8b and
		 * come just before progressbar at 0x8e.
		 */
		public static final int tv_upload_only_record = 0x7f07008c;
		public static final int tv_upload_success = 0x7f07008d;
		public static final int tv_week = 0x7f0700ac;
		public static final int tv_wifi = 0x7f070045;
		public static final int tv_wifi_type = 0x7f070046;
		public static final int tv_work_number = 0x7f07003d;
		public static final int txt_fwtk = 0x7f070081;
		public static final int userpho = 0x7f07000b;
		public static final int ver_name = 0x7f070025;
		public static final int viewFlipper = 0x7f07001c;
		public static final int view_currentbus = 0x7f070029;
		public static final int view_has_upload = 0x7f07003c;
		public static final int view_upload_finish = 0x7f07003e;
		public static final int view_upload_loading = 0x7f07003f;
		/**
		 * warn_dialog_btn_left 0xbc and warn_dialog_btn_right 0xbd come right after stroke_line at
		 * 0xbb, and cb_remind at 0xbe follows them.
		 */
		public static final int warn_dialog_btn_left = 0x7f0700bc;
		public static final int warn_dialog_btn_right = 0x7f0700bd;
		public static final int web_view_fl = 0x7f07004c;
		public static final int web_view_fl_prompt = 0x7f07004f;
		public static final int web_view_pb = 0x7f07004e;
		public static final int web_view_wb = 0x7f07004d;
		public static final int week = 0x7f0700a4;
		/**
		 * wheelcity_country_name holds 0xbf, the highest index here, giving a top value of
		 * 0x7f0700bf, which is 2131165375.
		 */
		public static final int wheelcity_country_name = 0x7f0700bf;
		public static final int year = 0x7f0700a1;
	}
