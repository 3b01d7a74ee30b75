package com.ui.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchRingRender {
	@Test
	public void render() throws Exception {
		int[] ps = {-1, -2, 5, 57, 100};
		Bitmap all = Bitmap.createBitmap(240 * ps.length, 240, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(all);
		c.drawColor(Color.WHITE);
		for (int i = 0; i < ps.length; i++) {
			CircleProgress ring = new CircleProgress(RuntimeEnvironment.getApplication());
			ring.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
			ring.layout(0, 0, 240, 240);
			ring.setProgress(ps[i]);
			c.save();
			c.translate(240 * i, 0);
			ring.draw(c);
			c.restore();
		}
		try (FileOutputStream out = new FileOutputStream("/tmp/ring2.png")) {
			all.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
