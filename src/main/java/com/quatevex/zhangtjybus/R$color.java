/*
 * Lists color resource ids under type byte 0x05; no two share a value, and since each of the other
 * classes here uses its own type byte, none clashes with an id from them.
 */
package com.quatevex.zhangtjybus;

public final class R$color {
		public static final int bg_c = 0x7f05000b;
		/**
		 * bg_d takes entry 0x0d and bg_e takes entry 0x0c, so the index order is not the
		 * alphabetical order of the names.
		 */
		public static final int bg_d = 0x7f05000d;
		public static final int bg_e = 0x7f05000c;
		public static final int bg_f0 = 0x7f050007;
		public static final int bg_f3 = 0x7f050008;
		public static final int bg_f5 = 0x7f050009;
		public static final int bg_f8 = 0x7f05000a;
		public static final int black = 0x7f050001;
		public static final int default_driver = 0x7f050002;
		public static final int font_3 = 0x7f050010;
		public static final int font_6 = 0x7f050011;
		public static final int font_9 = 0x7f050012;
		public static final int font_a = 0x7f050013;
		public static final int font_c = 0x7f050014;
		public static final int font_hint = 0x7f050017;
		public static final int font_pho = 0x7f050015;
		public static final int font_pho_normal = 0x7f050016;
		public static final int gray = 0x7f050006;
		public static final int haldf_transparent_background = 0x7f050004;
		public static final int line_de = 0x7f05000f;
		public static final int line_e7 = 0x7f05000e;
		public static final int thin_gray = 0x7f050005;
		public static final int transparent = 0x7f050003;
		/**
		 * white holds entry 0, the lowest of the 24 indices 0x00 to 0x17 used here.
		 */
		public static final int white = 0x7f050000;
	}
