/*
 * Gives dimension resource ids under type byte 0x06 as int constants; because they are constant
 * expressions they can serve as switch case labels, and the 36 entries cover indices 0x00 through
 * 0x23 without a gap.
 */
package com.quatevex.zhangtjybus;

public final class R$dimen {
		/**
		 * activity_horizontal_margin and activity_vertical_margin hold the two highest indices,
		 * 0x22 and 0x23, though they sort first by name.
		 */
		public static final int activity_horizontal_margin = 0x7f060022;
		public static final int activity_vertical_margin = 0x7f060023;
		public static final int app_fine_line = 0x7f060000;
		/**
		 * The ten font_ entries take the consecutive indices 0x13 to 0x1c in the same order as the
		 * numbers in their names.
		 */
		public static final int font_10 = 0x7f060013;
		public static final int font_20 = 0x7f060014;
		public static final int font_24 = 0x7f060015;
		public static final int font_26 = 0x7f060016;
		public static final int font_28 = 0x7f060017;
		public static final int font_30 = 0x7f060018;
		public static final int font_32 = 0x7f060019;
		public static final int font_34 = 0x7f06001a;
		public static final int font_36 = 0x7f06001b;
		public static final int font_48 = 0x7f06001c;
		public static final int header_footer_left_right_padding = 0x7f060020;
		public static final int header_footer_top_bottom_padding = 0x7f060021;
		public static final int indicator_corner_radius = 0x7f06001e;
		public static final int indicator_internal_padding = 0x7f06001f;
		public static final int indicator_right_padding = 0x7f06001d;
		/**
		 * The margin_ entries run in reverse of the number in their names: margin_10 is entry 0x12
		 * and margin_150 is entry 0x01, with margin_144 at 0x02 and so on in between.
		 */
		public static final int margin_10 = 0x7f060012;
		public static final int margin_104 = 0x7f060005;
		public static final int margin_124 = 0x7f060004;
		public static final int margin_134 = 0x7f060003;
		public static final int margin_144 = 0x7f060002;
		public static final int margin_150 = 0x7f060001;
		public static final int margin_16 = 0x7f060011;
		public static final int margin_20 = 0x7f060010;
		public static final int margin_30 = 0x7f06000f;
		public static final int margin_40 = 0x7f06000e;
		public static final int margin_46 = 0x7f06000d;
		public static final int margin_50 = 0x7f06000c;
		public static final int margin_64 = 0x7f06000b;
		public static final int margin_70 = 0x7f06000a;
		public static final int margin_80 = 0x7f060009;
		public static final int margin_84 = 0x7f060008;
		public static final int margin_88 = 0x7f060007;
		public static final int margin_98 = 0x7f060006;
	}
