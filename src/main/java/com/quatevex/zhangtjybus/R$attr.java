/*
 * Holds the Android resource ids of attributes, type byte 0x01, as int constants; since they are
 * compile-time constants, Java inlines them into any class that reads them, so a changed value
 * only reaches classes recompiled against it.
 */
package com.quatevex.zhangtjybus;

public final class R$attr {
		public static final int border_color = 0x7f010002;
		public static final int border_width = 0x7f010001;
		/**
		 * Entry indices here do not follow name order: corner_radius is entry 0 while border_width
		 * is 1 and border_color is 2.
		 */
		public static final int corner_radius = 0x7f010000;
		public static final int interceptAllMoveEvents = 0x7f010005;
		public static final int mutate_background = 0x7f010003;
		public static final int oval = 0x7f010004;
		public static final int ptrAdapterViewBackground = 0x7f010016;
		public static final int ptrAnimationStyle = 0x7f010012;
		public static final int ptrDrawable = 0x7f01000c;
		public static final int ptrDrawableBottom = 0x7f010018;
		public static final int ptrDrawableEnd = 0x7f01000e;
		public static final int ptrDrawableStart = 0x7f01000d;
		public static final int ptrDrawableTop = 0x7f010017;
		public static final int ptrHeaderBackground = 0x7f010007;
		public static final int ptrHeaderSubTextColor = 0x7f010009;
		public static final int ptrHeaderTextAppearance = 0x7f010010;
		public static final int ptrHeaderTextColor = 0x7f010008;
		public static final int ptrListViewExtrasEnabled = 0x7f010014;
		public static final int ptrMode = 0x7f01000a;
		public static final int ptrOverScroll = 0x7f01000f;
		public static final int ptrRefreshableViewBackground = 0x7f010006;
		public static final int ptrRotateDrawableWhilePulling = 0x7f010015;
		public static final int ptrScrollingWhileRefreshingEnabled = 0x7f010013;
		public static final int ptrShowIndicator = 0x7f01000b;
		/**
		 * The 25 entries fill indices 0x00 through 0x18 with no gap; ptrDrawableBottom at 0x18 is
		 * the last.
		 */
		public static final int ptrSubHeaderTextAppearance = 0x7f010011;
	}
