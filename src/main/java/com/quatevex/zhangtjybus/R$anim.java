/*
 * Maps animation resource names to Android resource ids, each a compile-time int constant of the
 * form 0xPPTTEEEE: package byte 0x7f, type byte 0x04 for every entry here, then a 16-bit entry
 * index.
 */
package com.quatevex.zhangtjybus;

public final class R$anim {
		public static final int anim_dialog_in = 0x7f040000;
		public static final int anim_dialog_out = 0x7f040001;
		public static final int anim_enter = 0x7f040002;
		public static final int anim_exit = 0x7f040003;
		public static final int back_enter = 0x7f040004;
		public static final int back_exit = 0x7f040005;
		public static final int cycle_7 = 0x7f040006;
		public static final int push_down_out = 0x7f040007;
		public static final int push_up_in = 0x7f040008;
		public static final int rotate_0to90 = 0x7f040009;
		public static final int shake = 0x7f04000a;
		public static final int slide_in_from_bottom = 0x7f04000b;
		public static final int slide_in_from_left = 0x7f04000c;
		public static final int slide_in_from_right = 0x7f04000d;
		public static final int slide_in_from_top = 0x7f04000e;
		public static final int slide_out_to_bottom = 0x7f04000f;
		public static final int slide_out_to_left = 0x7f040010;
		public static final int slide_out_to_right = 0x7f040011;
		/**
		 * Entry indices run from 0 at anim_dialog_in up to 0x12 here, so the 19 constants are
		 * consecutive; 0x7f040012 is 2130968594 in decimal.
		 */
		public static final int slide_out_to_top = 0x7f040012;
	}
