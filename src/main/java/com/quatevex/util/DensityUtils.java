/*
 * Converts a dp length to whole pixels by the display density, rounding to the nearest pixel.
 */
package com.quatevex.util;

import android.content.Context;

public class DensityUtils {

	// dp转px, 四舍五入
	public static int dpToPx(Context context, float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
