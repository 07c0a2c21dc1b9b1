package com.eltato.video.view.calendar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * One day cell of CalendarView. The colour of mPaint tells the kind of day: Color.GRAY for a
 * day of the previous month, Color.LTGRAY for the next month, any other for the shown month.
 */
public class Cell {
	protected Rect mBound;
	protected int mDayOfMonth;
	public Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Cell(int dayOfMonth, Rect bound, int color, float textSize) {
		mDayOfMonth = dayOfMonth;
		mBound = bound;
		mPaint.setColor(color);
		mPaint.setTextSize(textSize);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public int getDayOfMonth() {
		return mDayOfMonth;
	}

	public Rect getBound() {
		return mBound;
	}

	public boolean hitTest(int x, int y) {
		return mBound.contains(x, y);
	}

	public void draw(Canvas canvas) {
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float baseline = mBound.exactCenterY() - (fm.ascent + fm.descent) / 2f;
		canvas.drawText(String.valueOf(mDayOfMonth), mBound.exactCenterX(), baseline, mPaint);
	}
}
