/*
 * Draws a one-line agenda header: a date string, then an upper-cased day label with an optional
 * week number, then up to two trailing icons. Everything shares one baseline near the bottom of
 * the view, and the row runs from the start edge in either layout direction. init builds separate
 * paints for normal and today text. setText picks the paint, measures the date and invalidates,
 * and onDraw uses that stored width to place the day label and icons. setUseForPrinting switches
 * the paints to print colours and larger tablet sizes.
 */
package com.welmerel.bizcal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.util.LunarDateTimeUtil;
import com.welmerel.bizcal.util.Util;

import java.util.Locale;

public class DateDayText extends View {

	private Context mContext;
	private TextPaint mDateTextPaint;
	private Paint mDayTextPaint;
	/**
	 * Holds the date text bounds from the last setText; onDraw reads its height to centre the
	 * icons vertically.
	 */
	private Rect mRect;
	private String mDateText;
	private String mDayText;
	private String mWeeknumberText;
	private float mDateTextDescent;
	private float mDateTextMargin;
	private float mDateTextWidth;
	private boolean mIsToday;
	private boolean mIsRtl;
	private int mColorDateToday;
	private int mColorDayToday;
	private Paint mTodayDateTextPaint;
	private Paint mTodayDayTextPaint;
	private Drawable mTrailingIcon;
	private Drawable mSecondTrailingIcon;
	private float mTrailingIconSize;
	private boolean mGrayOutPastDays = false;
	private int mColorDisabled;
	private boolean mUseForPrinting = false;
	private int mColorNormal;
	private boolean mIsPastDay;

	public DateDayText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;

		mRect = new Rect();
		mIsRtl = Util.isRightToLeft(mContext);

		// Date
		TypedValue typedValue = new TypedValue();

		mDateTextPaint = new TextPaint();
		mDateTextPaint.setAntiAlias(true);
		mDateTextPaint.setTextSize(getDateTextFontSize(mContext));

		context.getTheme().resolveAttribute(R.attr.agenda_header_text_date, typedValue, true);
		if (!mUseForPrinting) {
			mColorNormal = ContextCompat.getColor(mContext, typedValue.resourceId);

			context.getTheme().resolveAttribute(R.attr.agenda_header_text_date_today, typedValue, true);
			mColorDateToday = ContextCompat.getColor(mContext, typedValue.resourceId);

			context.getTheme().resolveAttribute(R.attr.agenda_header_text_day_today, typedValue, true);
			mColorDayToday = ContextCompat.getColor(mContext, typedValue.resourceId);
		} else {
			mColorNormal = ContextCompat.getColor(mContext, R.color.print_week_time_and_days);
			mColorDateToday = ContextCompat.getColor(mContext, R.color.print_week_time_and_days);
			mColorDayToday = ContextCompat.getColor(mContext, R.color.print_week_time_and_days);
		}

		mDateTextPaint.setColor(mColorNormal);
		mDateTextPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

		mTodayDateTextPaint = new Paint(mDateTextPaint);
		mTodayDateTextPaint.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
		mTodayDateTextPaint.setColor(mColorDateToday);

		// Day
		mDayTextPaint = new Paint();
		mDayTextPaint.setAntiAlias(true);
		mDayTextPaint.setTextSize(getDayTextFontSize(mContext));


		mTodayDayTextPaint = new Paint();
		mTodayDayTextPaint.setAntiAlias(true);
		mTodayDayTextPaint.setTextSize(getDayTextFontSize(mContext));

		if (!mUseForPrinting) {
			context.getTheme().resolveAttribute(R.attr.agenda_header_text_day, typedValue, true);
			mDayTextPaint.setColor(ContextCompat.getColor(mContext, typedValue.resourceId));
			mTodayDayTextPaint.setColor(mColorDayToday);
		} else {
			mDayTextPaint.setColor(ContextCompat.getColor(mContext, R.color.print_day_number_present));
			mTodayDayTextPaint.setColor(ContextCompat.getColor(mContext, R.color.print_day_number_present));
		}

		mDayTextPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
		mTodayDayTextPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));

		// Both
		mDateTextMargin = getResources().getDimensionPixelSize(R.dimen.agenda_header_text_margin);
		// Taken once from the initial date paint; onDraw subtracts it from the view height to get
		// the shared baseline, so descenders stay inside the view.
		mDateTextDescent = mDateTextPaint.getFontMetrics().descent;

		// Moon icons
		mTrailingIconSize = getResources().getDimension(R.dimen.moon_phase_agenda_size);

	}

	public void setText(String dateText, String dayText, boolean isToday) {
		setText(dateText, dayText, isToday, false);
	}

	public void setText(String dateText, String dayText, boolean isToday, boolean isPastDay) {

		mDateText = dateText;
		mDayText = dayText.toUpperCase(Locale.getDefault());
		// Printing mode never shows today or past-day styling, whatever the caller passes.
		mIsToday = isToday && !mUseForPrinting;
		mIsPastDay = isPastDay && !mUseForPrinting;

		// Calculate text width
		if (mIsToday) {
			mTodayDateTextPaint.getTextBounds(mDateText, 0, mDateText.length(), mRect);
		} else {
			mDateTextPaint.getTextBounds(mDateText, 0, mDateText.length(), mRect);
		}

		// An empty day label also clears any stored week number, so no stray ", n" is drawn after
		// it.
		if (mDayText.length() == 0) mWeeknumberText = "";

		mDateTextWidth = mRect.width();

		invalidate();
	}

	public void setText(String dateText, String dayText, String weeknumberText, boolean isToday, boolean isPastDay) {
		setText(dateText, dayText, isToday, isPastDay);

		// Stored after the delegate call, so this value replaces the one the four-argument setText
		// may have cleared.
		mWeeknumberText = weeknumberText;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mDayText == null || mDateText == null)
			return;

		float canvasHeight = getHeight() - mDateTextDescent;
		float used = getPaddingStart();
		// Only the non-today date paint changes colour; a past day uses the disabled colour and
		// any other day gets the normal colour back.
		if (mGrayOutPastDays) mDateTextPaint.setColor(mIsPastDay ? mColorDisabled : mColorNormal);

		if (mIsRtl) {
			// Start at the right side of the canvas
			used = getWidth() - used;

			mDateTextPaint.setTextAlign(Paint.Align.RIGHT);
			mTodayDateTextPaint.setTextAlign(Paint.Align.RIGHT);
		}

		// Date
		canvas.drawText(mDateText, used, canvasHeight, mIsToday ? mTodayDateTextPaint : mDateTextPaint);

		// Calculate "used" location used to draw the day name
		if (mIsRtl) {
			mDayTextPaint.setTextAlign(Paint.Align.RIGHT);
			mTodayDayTextPaint.setTextAlign(Paint.Align.RIGHT);

			// The day label starts one date width plus one margin from the date's anchor, on the
			// side the text flows toward.
			used -= mDateTextWidth;
			used -= mDateTextMargin;
		} else {
			// LTR
			used += mDateTextWidth;
			used += mDateTextMargin;
		}

		// Day
		final String dayWithWeekNumber = TextUtils.isEmpty(mWeeknumberText) ? mDayText : mDayText + ",  " + mWeeknumberText;
		canvas.drawText(dayWithWeekNumber, used, canvasHeight, mIsToday ? mTodayDayTextPaint : mDayTextPaint);

		if (mTrailingIcon != null || mSecondTrailingIcon != null) {
			final Paint textPaint = mIsToday ? mTodayDayTextPaint : mDayTextPaint;
			final float dayWidth = textPaint.measureText(dayWithWeekNumber);
			// The icon is capped at the view height. Its top centres it on the date text's middle,
			// e.g. baseline 40, date height 20, size 16 gives top 40 - 10 - 8 = 22.
			final int iconSize = (int) Math.min(mTrailingIconSize, getHeight());
			final int iconTop = Math.round(canvasHeight - (mRect.height() / 2.0f) - (iconSize / 2.0f));

			// The first icon sits one margin past the day label; its returned offset places the
			// second icon.
			final float secondIconOffset = drawTrailingIcon(canvas, mTrailingIcon, used, dayWidth + mDateTextMargin, iconTop, iconSize);

			drawTrailingIcon(canvas, mSecondTrailingIcon, used, secondIconOffset, iconTop, iconSize);
		}
	}

	/**
	 * Places an icon at inlineOffset from start, on the right in LTR and on the left in RTL. It
	 * returns the offset for the next icon. A null icon returns the offset unchanged, so a lone
	 * second icon takes the first slot. For example, start 100, offset 58, size 16, margin 8 gives
	 * left 158 and returns 90.
	 */
	private float drawTrailingIcon(Canvas canvas, Drawable icon, float start, float inlineOffset, int top, int size) {
		if (icon == null) return inlineOffset;

		final int left = (int) (mIsRtl ? start - inlineOffset - size : start + inlineOffset);
		icon.setBounds(left, top, left + size, top + size);
		icon.draw(canvas);

		return inlineOffset + size + mDateTextMargin;
	}

	public void setTrailingIcon(Drawable icon) {
		setTrailingIcons(icon, null);
	}

	public void setTrailingIcons(Drawable icon, Drawable secondIcon) {
		// Compared by reference, so setting the same drawables again skips a redraw.
		if (mTrailingIcon != icon || mSecondTrailingIcon != secondIcon) {
			this.mTrailingIcon = icon;
			this.mSecondTrailingIcon = secondIcon;
			invalidate();
		}
	}

	/**
	 * Gray out dates of past days. Date must be set after enabling this.
	 * @param gray true if the dates past present should be grayed out
	 */
	public void setGrayOutPastDays(boolean gray, int disabledColor) {
		// Takes effect at the next onDraw, which reads the past-day flag set by setText.
		mGrayOutPastDays = gray;
		mColorDisabled = disabledColor;
	}

	public void setUseForPrinting(boolean useForPrinting) {
		mUseForPrinting = useForPrinting;

		mColorNormal = ContextCompat.getColor(mContext, R.color.print_week_time_and_days);
		mDateTextPaint.setColor(mColorNormal);

		mDayTextPaint.setColor(ContextCompat.getColor(mContext, R.color.print_day_number_present));

		// Change layout for tablets
		final int smallestWidth = mContext.getResources().getConfiguration().smallestScreenWidthDp;
		// Only tablets (smallest width of at least 720dp) get larger print text: a factor of 1.1,
		// or 1.2 from 920dp.
		if (smallestWidth >= 720 && mUseForPrinting) {
			// Make text bigger for printing on tablets
			float tabletTextSizeFactor = 1.1f;

			if (smallestWidth >= 920) tabletTextSizeFactor = 1.2f;

			// Change text size if it's a tablet
			mDateTextPaint.setTextSize(getDateTextFontSize(mContext) * tabletTextSizeFactor);
			mDayTextPaint.setTextSize(getDayTextFontSize(mContext) * tabletTextSizeFactor);
			mDateTextMargin *= tabletTextSizeFactor;
			// Scales the width already measured instead of measuring again, so the day label moves
			// out with the larger date until setText measures it afresh.
			mDateTextWidth *= tabletTextSizeFactor;

		}

		// Clears any today or past-day state so the next draw uses the normal print paints.
		mIsToday = false;
		mIsPastDay = false;
	}

	public String getDateText() {
		return mDateText;
	}

	private float getDateTextFontSize(Context context) {
		// Lunar mode uses the fractional dimension, otherwise whole pixels; the user's header
		// percentage then scales it, e.g. 20px at 90% gives 18.
		final float fontSize = LunarDateTimeUtil.showLunarCalendar(context) ? getResources().getDimension(R.dimen.agenda_header_text_date_lunar) : getResources().getDimensionPixelSize(R.dimen.agenda_header_text_date);
		return (fontSize * Settings.UiFontsize.getFontAgendaHeader(context)) / 100f;
	}

	private float getDayTextFontSize(Context context) {
		final int percent = Settings.UiFontsize.getFontAgendaHeader(context);
		// Integer arithmetic with the percentage floored at 70, so day text never goes below 70%
		// of its dimension; e.g. 14px at 50% gives 14 * 70 / 100 = 9.
		return percent >= 70 ? (getResources().getDimensionPixelSize(R.dimen.agenda_header_text_day) * percent)/100 : (getResources().getDimensionPixelSize(R.dimen.agenda_header_text_day) * 70)/100;
	}
}
