package com.fenlalix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.fenlalix.R;

import java.text.DecimalFormat;

/**
 * The Class AccelerometrView is Custom View to display real time data from
 * accelerometer
 * 
 */
public class AccelerometrView extends View {
	private final String TAG = "VIEW";
	/**
	 * Default of 1 with 2 sections, used when no attributes are read.
	 */
	private Range mRange = new Range(1, 2);
	private double mValueAccelerometrX;
	private double mValueAccelerometrY;
	private int mWidthCenterRect;
	private float mInnerPadding;
	private float mWorkRadius;
	private float mGeneralRadius;
	private int mCenterX;
	private int mCenterY;
	private Rect mCenterRect;
	private Paint mPaint;
	private int mStrokeWidth = 5;
	private float mTextPadding;
	private int mColorDrawInnerCircle = COLORINNERCIRCLE;
	private int mColorDrawOuterCircle = COLOROUTERCIRCLE;
	private int mColorDrawSections = COLORSECTIONS;
	private int mColorText = COLORTEXT;
	private int mColorValue = COLORVALUE;
	private float mWidthOuterCircle;
	private float mSizeText;
	private float mStrokeText;

	private static final int COLORSECTIONS = Color.WHITE;
	private static final int COLOROUTERCIRCLE = Color.WHITE;
	private static final int COLORINNERCIRCLE = Color.GRAY;
	private static final int COLORTEXT = Color.WHITE;
	private static final int COLORVALUE = Color.RED;

	private int mLastPointDistance;

	/**
	 * Built without attributes, padding, centre square, text size and ring width stay 0; only the
	 * initialised fields have values.
	 */
	public AccelerometrView(Context context) {
		super(context);
		initPaint();
	}

	public AccelerometrView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes must be read before initPaint, because the shared paint takes its colour,
		// stroke width and text size from them.
		initCustomAttributes(attrs, context);
		initPaint();
	}

	public AccelerometrView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initCustomAttributes(attrs, context);
		initPaint();
	}

	/**
	 * Inits the attributes.
	 * 
	 * @param attrs
	 *            the attrs
	 * @param c
	 *            the c
	 */
	private void initCustomAttributes(AttributeSet attrs, Context c) {
		TypedArray typedArray = c.getTheme().obtainStyledAttributes(attrs,
				R.styleable.AccelerometrView, 0, 0);

		try {
			double _range = typedArray.getFloat(
					R.styleable.AccelerometrView_max_accelerometr_value, 1);
			int _sections = typedArray.getInteger(
					R.styleable.AccelerometrView_sections_count, 2);
			mRange = new Range(_range, _sections);

			mColorText = typedArray.getColor(
					R.styleable.AccelerometrView_text_color, COLORTEXT);
			mColorDrawSections = typedArray.getColor(
					R.styleable.AccelerometrView_sections_color, COLORSECTIONS);
			mColorDrawOuterCircle = typedArray.getColor(
					R.styleable.AccelerometrView_circle_border_color,
					COLOROUTERCIRCLE);
			mColorDrawInnerCircle = typedArray.getColor(
					R.styleable.AccelerometrView_inner_equal_pixels,
					COLORINNERCIRCLE);
			mColorValue = typedArray.getColor(
					R.styleable.AccelerometrView_color_value, COLORVALUE);

			mInnerPadding = typedArray.getDimension(
					R.styleable.AccelerometrView_padding, 24F);
			// Read as a plain integer in pixels, not as a scaled dimension; the same holds for
			// stroke_width.
			mWidthCenterRect = typedArray.getInt(
					R.styleable.AccelerometrView_zero_square_size, 20);
			mWidthOuterCircle = typedArray.getDimension(
					R.styleable.AccelerometrView_outer_circle_width, 24F);
			mSizeText = typedArray.getDimension(
					R.styleable.AccelerometrView_text_size, TypedValue
							.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, typedArray
									.getResources().getDisplayMetrics()));
			mTextPadding = typedArray.getDimension(
					R.styleable.AccelerometrView_text_padding, 4F);
			mStrokeText = typedArray.getFloat(
					R.styleable.AccelerometrView_text_stroke_width, 1F);

			mStrokeWidth = typedArray.getInt(
					R.styleable.AccelerometrView_stroke_width, 5);
		} finally {
			// The recycle is in finally so the TypedArray is released even if a lookup throws.
			typedArray.recycle();
		}
	}

	/**
	 * Inits the paint.
	 */
	private void initPaint() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(mColorDrawSections);
		mPaint.setStyle(Style.STROKE);
		mPaint.setStrokeWidth(mStrokeWidth);
		mPaint.setTextSize(mSizeText);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Centre in the view's own coordinates. mCenterRect stays null until the first layout, so
		// onDraw relies on layout having run.
		mCenterX = (right - left) / 2;
		mCenterY = (bottom - top) / 2;
		mCenterRect = centerRect();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Example: 400x300 with padding 24 gives general radius (300-24)/2 = 138 and, with stroke
		// 5, work radius 123.
		mGeneralRadius = (Math.min(w, h) - mInnerPadding) / 2;
		mWorkRadius = mGeneralRadius - mStrokeWidth * 3;
		// Distance from centre to where an arm's edge meets the outer ring: sqrt(138*138 - 10*10)
		// gives 137 for a 20 px square.
		mLastPointDistance = (int) Math.sqrt(mGeneralRadius * mGeneralRadius
				- mWidthCenterRect / 2 * mWidthCenterRect / 2);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Bars are drawn first so the section outlines and rings lie on top of them.
		drawValue(canvas);
		canvas.drawRect(mCenterRect, mPaint);

		drawSectionsLeft(canvas, mCenterRect);
		drawSectionsRight(canvas, mCenterRect);
		drawSectionsTop(canvas, mCenterRect);
		drawSectionsBottom(canvas, mCenterRect);

		drawCircle(canvas);

		float _tsize = mSizeText;
		// Offsets of half the text size put "G" roughly in the centre square.
		drawText(canvas, "G", mCenterX - _tsize / 2 + 2,
				mCenterY + _tsize / 2 - 2, _tsize);
	}

	/**
	 * Set the Range to display
	 * 
	 * @param range
	 *            the range of accelerometr value
	 * @param sections
	 *            count sections
	 */
	public void setRange(double range, int sections) {
		// No invalidate here, unlike setRange(Range); the new range shows on the next redraw.
		mRange = new Range(range, sections);
	}

	/**
	 * Get the maximum value of the displayed range
	 * 
	 * @return range
	 */
	public double getRange() {
		return mRange.getValue();
	}

	/**
	 * Draw the values of accelerometr
	 * 
	 * @param c
	 *            the c
	 */
	private void drawValue(Canvas c) {
		Paint p = new Paint();
		p.setColor(mColorValue);
		p.setStyle(Style.FILL);
		p.setStrokeWidth(mStrokeWidth);
		Rect rX = computeGraphValueX();
		Rect rY = computeGraphValueY();
		c.drawRect(rX, p);
		c.drawRect(rY, p);
	}

	/**
	 * Compute value of horizontal axis
	 * 
	 * @return
	 */
	private Rect computeGraphValueX() {
		Rect r = new Rect();
		double maxRange = mRange.getValue();
		// A value beyond the range pins the bar to the full arm, out to where the arm meets the
		// outer ring.
		if (maxRange < Math.abs(mValueAccelerometrX)) {
			if (mValueAccelerometrX < 0) {
				r.left = mCenterX - mLastPointDistance;
				r.top = mCenterRect.top + mStrokeWidth;
				r.right = mCenterRect.left;
				r.bottom = mCenterRect.bottom - mStrokeWidth;

			} else {
				r.left = mCenterRect.right;
				r.top = mCenterRect.top + mStrokeWidth;
				r.right = mCenterX + mLastPointDistance;
				r.bottom = mCenterRect.bottom - mStrokeWidth;
			}
		} else {
			int cnt = mRange.getCountSection();
			// Sections span cnt of cnt+1 equal steps of the work radius. With radius 123 and 2
			// sections: step 41, size 82, and 0.5 of range 1 gives a 41 px bar.
			int stepX = (int) (mWorkRadius / (cnt + 1));
			int size = stepX * cnt;
			double correlation = Math.abs(mValueAccelerometrX / maxRange);
			if (mValueAccelerometrX < 0) {
				r.left = mCenterRect.left - (int) (size * correlation);
				// The bar is inset by one stroke width from the square's edges so it sits inside
				// the arm outline.
				r.top = mCenterRect.top + mStrokeWidth;
				r.right = mCenterRect.left;
				r.bottom = mCenterRect.bottom - mStrokeWidth;
			} else {
				r.left = mCenterRect.right;
				r.top = mCenterRect.top + mStrokeWidth;
				r.right = mCenterRect.right + (int) (size * correlation);
				r.bottom = mCenterRect.bottom - mStrokeWidth;
			}
		}
		return r;
	}

	/**
	 * Compute value of vertical axis
	 * 
	 * @return
	 */
	private Rect computeGraphValueY() {
		Rect r = new Rect();
		double maxRange = mRange.getValue();
		// Screen y grows downward, so positive Y extends upward and negative Y downward.
		if (maxRange < Math.abs(mValueAccelerometrY)) {
			if (mValueAccelerometrY < 0) {
				r.left = mCenterRect.left + mStrokeWidth;
				r.right = mCenterRect.right - mStrokeWidth;
				r.top = mCenterRect.bottom;
				r.bottom = mCenterY + mLastPointDistance;

			} else {
				r.left = mCenterRect.left + mStrokeWidth;
				r.right = mCenterRect.right - mStrokeWidth;
				r.top = mCenterY - mLastPointDistance;
				r.bottom = mCenterRect.top;
			}
		} else {
			int cnt = mRange.getCountSection();
			int stepX = (int) (mWorkRadius / (cnt + 1));
			int size = stepX * cnt;
			double correlation = Math.abs(mValueAccelerometrY / maxRange);
			if (mValueAccelerometrY < 0) {

				r.left = mCenterRect.left + mStrokeWidth;
				r.right = mCenterRect.right - mStrokeWidth;
				r.top = mCenterRect.bottom;
				r.bottom = mCenterRect.bottom + (int) (size * correlation);
			} else {
				r.left = mCenterRect.left + mStrokeWidth;
				r.right = mCenterRect.right - mStrokeWidth;
				r.top = mCenterRect.top - (int) (size * correlation);
				r.bottom = mCenterRect.top;
			}
		}

		return r;
	}

	/**
	 * Draw text.
	 * 
	 * @param c
	 *            the c
	 * @param str
	 *            the text
	 * @param x
	 *            the text x of left
	 * @param y
	 *            the text y of bottom
	 */
	private void drawText(Canvas c, String str, float x, float y) {
		drawText(c, str, x, y, mSizeText);
	}

	/**
	 * Draw text
	 * 
	 * @param c
	 *            the c
	 * @param str
	 *            the string
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 * @param textsize
	 *            the textsize
	 */
	private void drawText(Canvas c, String str, float x, float y, float textsize) {
		TextPaint p = new TextPaint();
		p.setAntiAlias(true);
		p.setColor(mColorText);
		p.setTextSize(textsize);
		p.setFakeBoldText(true);
		c.drawText(str, x, y, p);
	}

	/**
	 * Draw two circles. General and inner
	 * 
	 * @param c
	 *            the c
	 */
	private void drawCircle(Canvas c) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(mColorDrawOuterCircle);
		p.setStyle(Style.STROKE);
		p.setStrokeWidth(mWidthOuterCircle);
		c.drawCircle(mCenterX, mCenterY, mGeneralRadius, p);

		p.setColor(mColorDrawInnerCircle);
		p.setStrokeWidth(mWidthOuterCircle - mStrokeWidth * 2);
		// Ring radius mWorkRadius + 3 strokes equals mGeneralRadius, so both rings share a centre
		// line and differ only in width.
		c.drawCircle(mCenterX, mCenterY, mWorkRadius + mStrokeWidth * 3, p);
	}

	/**
	 * Get the center rectangle.
	 * 
	 * @return the rect
	 */
	private Rect centerRect() {
		int w = mWidthCenterRect / 2;
		return new Rect(mCenterX - w, mCenterY - w, mCenterX + w, mCenterY
				+ w);
	}

	/**
	 * Draw sections on left side
	 * 
	 * @param canvas
	 *            the canvas
	 * @param center
	 *            rectangle
	 */
	private void drawSectionsLeft(Canvas canvas, Rect center) {
		int cnt = mRange.getCountSection();
		// The last step is left unsectioned; lines fill the arm from there out to
		// mLastPointDistance.
		int stepX = (int) (mWorkRadius / (cnt + 1));
		int _right = 0;
		int _left = 0;
		int _top = center.top;
		int _bottom = center.bottom;

		for (int i = 0; i < cnt; i++) {
			_right = center.left - stepX * i;
			_left = center.left - (i + 1) * stepX;
			Rect r = new Rect(_left, _top, _right, _bottom);
			canvas.drawRect(r, mPaint);
			// Section i+1 is labelled with its upper bound, maxValue*(i+1)/count.
			String s = mRange.getSectionRange(i + 1);
			// align text to right
			Rect _tbounds = new Rect();
			// Measured with mPaint, which shares the text size mSizeText used by drawText.
			mPaint.getTextBounds(s, 0, s.length(), _tbounds);
			// The label is centred on the section's outer edge and raised by mTextPadding above
			// the arm.
			int _rl = _left - _tbounds.width() / 2;

			if (!TextUtils.isEmpty(s)) {
				drawText(canvas, s, _rl, _top - mTextPadding);
			}
		}
		_right = center.left - stepX * cnt;
		_left = mCenterX - mLastPointDistance;
		canvas.drawLine(_left, _top, _right, _top, mPaint);
		canvas.drawLine(_left, _bottom, _right, _bottom, mPaint);
	}

	/**
	 * Draw sections on right side
	 * 
	 * @param c
	 *            the c
	 * @param center
	 *            the center
	 */

	private void drawSectionsRight(Canvas c, Rect center) {
		int cnt = mRange.getCountSection();
		int stepX = (int) (mWorkRadius / (cnt + 1));
		int left = 0;
		int right = 0;
		int top = center.top;
		int bottom = center.bottom;

		for (int i = 0; i < cnt; i++) {
			left = center.right + stepX * i;
			right = center.right + (i + 1) * stepX;
			Rect r = new Rect(left, top, right, bottom);
			c.drawRect(r, mPaint);
			String s = mRange.getSectionRange(i + 1);
			// allign text
			Rect _tbounds = new Rect();
			mPaint.getTextBounds(s, 0, s.length(), _tbounds);
			int _rx = right - _tbounds.width() / 2;

			if (!TextUtils.isEmpty(s)) {
				drawText(c, s, _rx, top - mTextPadding);
			}
		}
		left = center.right + stepX * cnt;
		right = mCenterX + mLastPointDistance;

		c.drawLine(left, top, right, top, mPaint);
		c.drawLine(left, bottom, right, bottom, mPaint);
	}

	/**
	 * Draw sections on top side
	 * 
	 * @param c
	 *            the c
	 * @param center
	 *            the center
	 */
	private void drawSectionsTop(Canvas c, Rect center) {
		int cnt = mRange.getCountSection();
		int stepY = (int) (mWorkRadius / (cnt + 1));
		int left = center.left;
		int right = center.right;
		int bottom = 0;
		int top = 0;

		for (int i = 0; i < cnt; i++) {
			bottom = center.top - stepY * i;
			top = center.top - (i + 1) * stepY;
			Rect r = new Rect(left, top, right, bottom);
			c.drawRect(r, mPaint);
			String s = mRange.getSectionRange(i + 1);

			// allign text
			Rect _tbounds = new Rect();
			mPaint.getTextBounds(s, 0, s.length(), _tbounds);
			// On vertical arms the label sits right of the arm and is vertically centred on the
			// section's outer edge.
			int _ty = top + _tbounds.height() / 2;

			if (!TextUtils.isEmpty(s)) {
				drawText(c, s, right + mTextPadding, _ty);
			}
		}
		bottom = center.top - stepY * cnt;
		top = mCenterY - mLastPointDistance;

		c.drawLine(left, top, left, bottom, mPaint);
		c.drawLine(right, top, right, bottom, mPaint);
	}

	/**
	 * Draw sections on bottom side
	 * 
	 * @param c
	 *            the c
	 * @param center
	 *            the center
	 */
	private void drawSectionsBottom(Canvas c, Rect center) {
		int cnt = mRange.getCountSection();
		int stepY = (int) (mWorkRadius / (cnt + 1));
		int left = center.left;
		int right = center.right;
		int bottom = 0;
		int top = 0;
		int by = 0;

		for (int i = 0; i < cnt; i++) {
			top = center.bottom + stepY * i;
			bottom = center.bottom + (i + 1) * stepY;
			Rect r = new Rect(left, top, right, bottom);
			c.drawRect(r, mPaint);
			String s = mRange.getSectionRange(i + 1);

			// allign text
			Rect _tbounds = new Rect();
			mPaint.getTextBounds(s, 0, s.length(), _tbounds);
			by = bottom + _tbounds.height() / 2;
			if (!TextUtils.isEmpty(s)) {
				drawText(c, s, right + mTextPadding, by);
			}
		}
		top = center.bottom + stepY * cnt;
		bottom = mCenterY + mLastPointDistance;
		c.drawLine(left, top, left, bottom, mPaint);
		c.drawLine(right, top, right, bottom, mPaint);
	}

	/**
	 * Sets the value of accelerometr at the X axis
	 * 
	 * @param x
	 *            the accelerometr value of X axis
	 */
	public void setValueAccelerometrX(double x) {
		Log.d("VALUE", " x= " + x);
		mValueAccelerometrX = x;
		invalidate();
	}

	/**
	 * Sets the value of accelerometr at the Y axis
	 * 
	 * @param y
	 *            the accelerometr value of Y axis
	 */
	public void setValueAccelerometrY(double y) {
		Log.d("VALUE", " y= " + y);
		mValueAccelerometrY = y;
		invalidate();
	}

	/**
	 * Sets the values of accelerometr by the X and Y axis
	 */
	public void setValueAccelerometr(float x, float y) {
		mValueAccelerometrX = x;
		mValueAccelerometrY = y;
		invalidate();
	}

	/**
	 * Sets the range.
	 * 
	 * @param r
	 *            the new range
	 */
	public void setRange(Range r) {
		mRange = r;
		invalidate();
	}

	/**
	 * Sets the outer circle color.
	 * 
	 * @param color
	 *            the new outer circle color
	 */
	public void setOuterCircleColor(int color) {
		// The check skips a redraw when the colour does not change.
		if (mColorDrawOuterCircle != color) {
			mColorDrawOuterCircle = color;
			invalidate();
		}
	}

	/**
	 * Sets the inner circle color.
	 * 
	 * @param color
	 *            the new inner circle color
	 */
	public void setInnerCircleColor(int color) {
		if (mColorDrawInnerCircle != color) {
			mColorDrawInnerCircle = color;
			invalidate();
		}
	}

	/**
	 * Sets the sections color.
	 * 
	 * @param color
	 *            the new sections color
	 */
	public void setSectionsColor(int color) {
		if (mColorDrawSections != color) {
			mColorDrawSections = color;
			// Sections use the shared mPaint, so it must change too; the rings and text build
			// their paints from the fields on every draw.
			mPaint.setColor(color);
			invalidate();
		}
	}

	/**
	 * Sets the text color.
	 * 
	 * @param color
	 *            the new text color
	 */
	public void setTextColor(int color) {
		if (mColorText != color) {
			mColorText = color;
			invalidate();
		}
	}

	/**
	 * Represent the range of accelerometer
	 * 
	 * 
	 */
	public static class Range {
		private double mMaxValue;
		private int mCountSection;

		/**
		 * 
		 * @param maxValue
		 *            the max value to compute the range in all sections
		 * @param sectionsCount
		 *            the count of sections
		 */
		public Range(double maxValue, int sectionsCount) {
			mCountSection = sectionsCount;
			mMaxValue = maxValue;
		}

		/**
		 * @return the count sections
		 */
		public int getCountSection() {
			return mCountSection;
		}

		/**
		 * Get the maximum value for sections
		 * 
		 * @return the value
		 */
		public double getValue() {
			return mMaxValue;
		}

		/**
		 * Get the string representation of range of particular section. Range
		 * is computed from the maximum value
		 * 
		 * @param section
		 *            the section
		 * @return the range of section in string type with two symbols after
		 *         comma
		 */
		public String getSectionRange(int section) {
			DecimalFormat _df = new DecimalFormat("0.00");
			// Example: max 1, 2 sections, section 1 gives 0.5, formatted as "0.50". DecimalFormat
			// uses the default locale, so the separator may be a comma.
			double _value = mMaxValue * section / mCountSection;
			return _df.format(_value);
		}
	}
}
