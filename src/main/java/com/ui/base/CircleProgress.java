/*
 * Draws a circular progress ring with text in its centre: a grey track circle, an arc swept
 * clockwise from twelve o'clock in proportion to progress, and either a two-digit number or two
 * lines of status text. setProgress stores the value and invalidates, and each onDraw rebuilds the
 * text box and then picks a font size. computeTextSize depends on contentRect and lineSpacing,
 * which onDraw sets just before calling it. It also leaves textWidth and textHeight behind, and
 * the drawText calls use those to centre the text. A negative progress selects status text instead
 * of a number.
 */
package com.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import com.quatevex.bussystem.R;

public class CircleProgress extends View {
	private Context context = null;

	/**
	 * Read from the view on the first onDraw where viewWidth is still 0; once nonzero they are
	 * kept, so later size changes are not picked up.
	 */
	private int viewWidth = 0;
	private int viewHeight = 0;

	/**
	 * Starts at -1, so until setProgress is called the view shows the -1 status text pair.
	 */
	private int progress = -1;// 进度数，0-100为进度，小于0时显示状态文字

	private int ringWidth = 10;// 进度条的环宽

	private Rect contentRect = null;// 文字框的矩形范围

	private int lineSpacing = 0;// 文字上下间距

	/**
	 * Side outputs of computeTextSize, read by onDraw to centre the text; they describe the
	 * measured sample string, not the text actually drawn.
	 */
	private int textWidth = 0;
	private int textHeight = 0;

	private int trackColor = 0x88cccccc;// 进度条底色
	private int progressColor = 0xcc00ff00;// 进度条进度色

	public CircleProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public CircleProgress(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 自动计算文字尺寸
	 */
	private int computeTextSize(int progress) {
		// Tries sizes 0 to 99 in order and keeps the last one whose text is narrower than the box
		// and shorter than the height limit. It stops at the first size that fails, and returns 0
		// if even size 0 does not fit.
		int result = 0;
		String text = String.valueOf(progress);
		int ww = contentRect.width();
		int hh = contentRect.height();

		if (progress < 0) {
			// Status text is two stacked lines, so each may use only half the box minus the gap; a
			// box 126 high with lineSpacing 20 gives a limit of 43.
			hh = contentRect.height() / 2 - lineSpacing;
			text = context.getString(R.string.circle_stop);// 取最长字符串测量
		} else if (progress < 10) {
			// Single digits are drawn padded as "0"+digit, so "10" is measured to give them the
			// same two-digit width.
			text = String.valueOf(10);// 取最长字符串测量
		}
		Paint paint = new Paint();
		for (int i = 0; i < 100; i++) {
			paint.setTextSize(i);
			int w = (int) (paint.measureText(text));

			Paint.FontMetrics fm = paint.getFontMetrics();
			int h = (int) Math.ceil(fm.descent - fm.ascent);

			if (w < ww) {
				if (h < hh) {
					textWidth = w;
					textHeight = h;
					result = i;
				} else {
					break;
				}
			} else {
				break;
			}
		}
		return result;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (viewWidth == 0) {
			viewWidth = this.getWidth();
			viewHeight = this.getHeight();
			// For example, a 200-pixel-wide view gets a 20-pixel gap between status lines.
			lineSpacing = viewWidth / 10;
		}

		// 初始化文字框
		int halfSide = (int) ((viewWidth / 2 - ringWidth) / (Math.sqrt(2)));
		// Square inscribed in the ring's inner circle, with half-side (radius - ringWidth)/√2;
		// width 200 and ringWidth 10 give (100-10)/1.414 = 63, so the box spans 37 to 163 about
		// the centre.
		contentRect = new Rect(viewWidth / 2 - halfSide, viewHeight / 2 - halfSide,
				viewWidth / 2 + halfSide, viewHeight / 2 + halfSide);

		// 绘制进度环底
		Paint cpaint = new Paint();
		cpaint.setColor(trackColor);
		cpaint.setStyle(Paint.Style.STROKE);
		cpaint.setStrokeWidth(ringWidth);// 圆环的宽度
		cpaint.setAntiAlias(true);
		canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2
				- ringWidth, cpaint);

		// 绘制进度环进度
		RectF oval = new RectF(ringWidth, ringWidth, viewWidth - ringWidth,
				viewHeight - ringWidth);// 范围
		cpaint.setColor(progressColor);
		// Start angle -90 is twelve o'clock; the sweep uses integer math, so progress 25 gives
		// 25*360/100 = 90 degrees.
		canvas.drawArc(oval, -90, progress * 360 / 100, false, cpaint);

		// 绘制中心文字
		int fontSize = computeTextSize(progress);

		Paint tpaint = new Paint();
		tpaint.setColor(progressColor);
		tpaint.setTextSize(fontSize);
		tpaint.setAntiAlias(true);
		Log.d("home", "mProgress:" + progress);

		// Codes -1, -2, -3 and -5 each choose a header and footer string pair; any other negative
		// value leaves both strings empty.
		if (progress < 0) {
			String text = "";
			String text2 = "";

			if (-1 == progress) {
				text = context.getString(R.string.waiting_header);
				text2 = context.getString(R.string.waiting_footer);
			} else if (-2 == progress) {
				text = context.getString(R.string.stopped_header);
				text2 = context.getString(R.string.stopped_footer);
			} else if (-3 == progress) {
				text = context.getString(R.string.pause_header);
				text2 = context.getString(R.string.stopped_footer);
			} else if (-5 == progress) {
				text = context.getString(R.string.stopped_footer);
				text2 = context.getString(R.string.caching_footer);
			}
			// The baseline of the first line is top + textHeight + half the leftover height, where
			// leftover = box height - two lines - gap, which centres the pair vertically.
			canvas.drawText(
					text,
					contentRect.left + (contentRect.width() - textWidth) / 2,
					contentRect.top
							+ textHeight
							+ (contentRect.height() - textHeight * 2 - lineSpacing)
							/ 2, tpaint);
			// The second baseline sits one more textHeight plus the gap below the first.
			canvas.drawText(
					text2,
					contentRect.left + (contentRect.width() - textWidth) / 2,
					contentRect.top
							+ textHeight
							* 2
							+ (contentRect.height() - textHeight * 2 - lineSpacing)
							/ 2 + lineSpacing, tpaint);
		} else if (progress >= 10) {
			// The baseline is chosen so that the single line's height is centred in the box.
			canvas.drawText(
					String.valueOf(progress),
					contentRect.left + (contentRect.width() - textWidth) / 2,
					contentRect.top + textHeight
							+ (contentRect.height() - textHeight) / 2, tpaint);
		} else {
			canvas.drawText(
					"0" + progress,
					contentRect.left + (contentRect.width() - textWidth) / 2,
					contentRect.top + textHeight
							+ (contentRect.height() - textHeight) / 2, tpaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

}
