package cn.selnorex.ledong.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar chart of the 24 hours of a day (steps here; distance and calories in the subclasses), with
 * each bar's value above it and an optional goal line. The week and month charts extend it with
 * their own labels. Dragging a chart to the right asks its LoadCallBack for earlier days.
 */
public class StepRecordView extends View
{
	protected int mContentWidth;
	protected int mContentHeight;
	protected int mSpace;
	protected float mStandard;
	protected float[] mValues = new float[0];
	protected String[] mLabels = new String[0];
	protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface LoadCallBack
	{
		void load();
	}

	private LoadCallBack mLoadCallBack;
	private float mDownX;

	public StepRecordView(Context context)
	{
		super(context);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// 10 dp; display density, not the font scale.
		mPaint.setTextSize(10 * context.getResources().getDisplayMetrics().density);
	}

	public void setLoadCallBack(LoadCallBack callBack)
	{
		mLoadCallBack = callBack;
	}

	public void setContentSize(int width, int height)
	{
		mContentWidth = width;
		mContentHeight = height;
	}

	public void setSpace(int space)
	{
		mSpace = space;
	}

	/** The goal drawn as a line across the bars. */
	public void setStandard(float standard)
	{
		mStandard = standard;
		invalidate();
	}

	public void setData(int[] data)
	{
		float[] values = new float[data.length];
		for (int i = 0; i < data.length; i++)
		{
			values[i] = data[i];
		}
		setData(values, hourLabels(data.length));
	}

	protected static String[] hourLabels(int n)
	{
		String[] labels = new String[n];
		for (int i = 0; i < n; i++)
		{
			// A label on every sixth bar: 0, 6, 12 and 18 for 24 hours.
			labels[i] = i % 6 == 0 ? String.valueOf(i) : "";
		}
		return labels;
	}

	/** Bars with their labels. */
	public void setData(float[] values, String[] labels)
	{
		// Kept as given, not copied. labels must be at least as long as values.
		mValues = values;
		mLabels = labels;
		invalidate();
	}

	/** The values as drawn, for the chart's own reading. */
	public float[] getValues()
	{
		// The array itself, not a copy.
		return mValues;
	}

	protected String format(float value)
	{
		// Whole values show no decimals, e.g. 1200. Others show two, e.g. 1.50, with the locale's
		// decimal separator.
		return value == (int) value ? String.valueOf((int) value) : String.format("%.2f", value);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int n = mValues.length;
		if (n == 0)
		{
			return;
		}
		// The scale starts at the goal, so the goal line stays inside the chart even when every
		// bar is below it.
		float max = mStandard;
		for (float v : mValues)
		{
			max = Math.max(max, v);
		}
		float text = mPaint.getTextSize();
		// Two text heights above for the values, one and a half below for the labels.
		float top = text * 2;
		float bottom = mContentHeight - text * 1.5f;
		// For example, width 300, space 2 and 24 bars give (300 - 50) / 24 ≈ 10.4 px, never under
		// 1.
		float barWidth = Math.max(1, (mContentWidth - mSpace * (n + 1)) / (float) n);
		for (int i = 0; i < n; i++)
		{
			float left = mSpace + i * (barWidth + mSpace);
			// With all values zero and no goal, max is 0 and the bars are flat.
			float height = max > 0 ? (bottom - top) * mValues[i] / max : 0;
			mPaint.setColor(Color.parseColor("#2E68FF"));
			canvas.drawRect(left, bottom - height, left + barWidth, bottom, mPaint);
			mPaint.setColor(Color.BLACK);
			if (mValues[i] > 0)
			{
				canvas.drawText(format(mValues[i]), left + barWidth / 2, bottom - height - 2, mPaint);
			}
			canvas.drawText(mLabels[i], left + barWidth / 2, mContentHeight - 2, mPaint);
		}
		if (mStandard > 0 && max > 0)
		{
			float y = bottom - (bottom - top) * mStandard / max;
			mPaint.setColor(Color.parseColor("#A83632"));
			canvas.drawLine(0, y, mContentWidth, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			mDownX = event.getX();
		}
		else if (event.getAction() == MotionEvent.ACTION_UP && event.getX() - mDownX > mContentWidth / 4f
				&& mLoadCallBack != null)
		{
			mLoadCallBack.load();
		}
		// Taking every event keeps the move and up events coming after the press.
		return true;
	}
}
