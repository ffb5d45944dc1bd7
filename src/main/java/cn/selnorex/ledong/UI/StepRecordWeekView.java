/*
 * Draws a week of step counts as vertical bars with a date under each, plus a draggable vertical
 * line that selects a day whose count is written at the top. Callers must call setContentSize,
 * then setSpace (which derives bar width and offsets from that size), then setData2, because each
 * step reads the fields the previous one stored. onTouchEvent moves the line by the finger's
 * horizontal drag, turns its position into selectIndex and requests a redraw. onDraw colours each
 * bar by its count against a scale picked from the week's maximum.
 */
package cn.selnorex.ledong.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.selnorex.ledong.activity.TabSportsNewStepWeekActivity;
import cn.selnorex.ledong.model.AllRecordData;
import cn.peldadex.ledong.activity.R;

import java.util.List;

public class StepRecordWeekView extends View{
	
	private static final String TAG = "StepRecordWeekView";
	
	private int mContentWidth;
	private int mContentHeight;
	private int[] mData;
	/**
	 * Horizontal pixel position of the selection line; it starts at 0, which selects day 0, and
	 * only dragging changes it.
	 */
	private int mDrawOffset;
	private int mSpace;
	private int maxData;
	private int mWidth;
	private int mHeight;
	private int leftOffset;
	private int topOffset;
	/**
	 * Line position at finger-down; each move adds the total drag to this, so the line follows the
	 * displacement from the down point.
	 */
	private int mSaveOffset;
	private int moveX;
	private int moveY;
	private int downX;
	private int downY;
	private int distance;
	private int selectIndex;
	/**
	 * Per-day gap from the top of the chart to the bar's top, so a larger value means a shorter
	 * bar.
	 */
	private int[] stepHeight = new int[7];
	private int textOffsetY;
	private int average;
	private int rightOffset;
	private int lineSize;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String[] mColor = new String[] {
			"#A83632",
			"#2E68FF",
			"#1B7A43",
			"#242424",
			"#7C7D7E",
			"#B9BABB"
	};
	
	private List<AllRecordData> mList;
	private Object[] mObj;
	private Context context;

	public StepRecordWeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}

	public StepRecordWeekView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
	}

	public StepRecordWeekView(Context context) {
		super(context); 
		mPaint.setTextSize(12 * TabSportsNewStepWeekActivity.scale);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setStyle(Paint.Style.FILL);
		this.context=context;
	}
	
	public void setContentSize(int width, int height) {
		mContentWidth = width;
		mContentHeight = height;
		Log.d(TAG, "==mContentWidth:"+mContentWidth);
		Log.d(TAG, "==mContentHeight:"+mContentHeight);
	}
	
	public void setSpace(int space) {
		mSpace = space;
		// Eight bar widths plus seven gaps fill the width, e.g. width 800 and space 20 give (800 -
		// 140) / 8 = 82 per bar and a 102 pixel pitch.
		mWidth = (mContentWidth - mSpace*7)/8;
		mHeight = mContentHeight;
		leftOffset = mWidth / 2;
		// Largest allowed line position, e.g. 800 - 82 - 20 = 698.
		rightOffset = mContentWidth - mWidth - mSpace;
		topOffset = mHeight/10;
		textOffsetY = (int) (10 * TabSportsNewStepWeekActivity.scale);
		lineSize = (int) (1 * TabSportsNewStepWeekActivity.scale);
		
		Log.d(TAG, "==mSpace:"+mSpace);
		Log.d(TAG, "==textOffsetY:"+textOffsetY);
		Log.d(TAG, "==lineSize:"+lineSize);
		Log.d(TAG, "==mWidth:"+mWidth);
		Log.d(TAG, "==mHeight:"+mHeight);
		Log.d(TAG, "==leftOffset:"+leftOffset);
		Log.d(TAG, "==rightOffset:"+rightOffset);
		Log.d(TAG, "==topOffset:"+topOffset);
	}
	
	public void setData(int[] data) {
		mData = data;
		maxData = 0;
		int sum = 0;
		for (int i = 0; i < mData.length; i++) {
			if (mData[i] != 0) {
				Log.d(">>>", "==>>"+i+":"+mData[i]);
			}
			// maxData starts again at 0 for each data set, so a smaller week scales against its own
			// largest value.
			if (mData[i] > maxData) maxData = mData[i];
			sum += mData[i];
		}
		// Divides by 7 whatever the array length.
		average = sum / 7; 
		
		
		for (int i = 0; i < mData.length; i++) {
			float a = (maxData != 0) ? (float)((maxData - mData[i]))/maxData : 1;
			int height = (int) (( mHeight - topOffset - textOffsetY ) * a);
			stepHeight[i] = height;
		}
	}
	
	public void setData2(List<AllRecordData> list) {
		mObj = new Object[list.size()];
		for (int i = 0; i < list.size(); i++) {
			mObj[i] = list.get(i);
		}
		
		int sum = 0;
		maxData = 0;
		for (int i = 0; i < mObj.length; i++) {
			AllRecordData day = (AllRecordData) mObj[i];
			if (day.steps > maxData) maxData = day.steps;
			sum += day.steps;
		}
		average = sum / 7; 
		
		for (int i = 0; i < mObj.length; i++) {
			AllRecordData day = (AllRecordData) mObj[i];
			// Gap is the missing share of the usable height, e.g. height 300, topOffset 30,
			// textOffsetY 10 give 260; with max 8000 and 2000 steps, a = 0.75 and the gap is 195.
			float a = (maxData != 0) ? (float)((maxData - day.steps))/maxData : 1;
			int height = (int) (( mHeight - topOffset - textOffsetY ) * a);
			stepHeight[i] = height;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		for (int i = 0; i < 7; i++) {
			
			// Returns before drawing anything when no data was set as a list; a shorter list draws
			// only its own days.
			if (mObj.length == 0) return;
			if (i >= mObj.length) break;
			
			AllRecordData day = (AllRecordData) mObj[i];
			int cur = day.steps;
			// Scale is 1000 up to a maximum of 1000, 4000 for a maximum above 1000 and up to 4000,
			// otherwise the maximum itself.
			int mStandard = maxData > 1000 && maxData <= 4000 ? 4000 : maxData;
			mStandard = maxData <= 1000 ? 1000 : mStandard;
			// Thirds of the scale pick the colour, e.g. maximum 3000 gives scale 4000, so 1500
			// steps falls between 1333 and 2667 and uses mColor[1].
			if (cur <= mStandard * ((float)1/3)) {
				mPaint.setColor(Color.parseColor(mColor[0]));
			} else if (cur > mStandard * ((float)1/3) && cur <= ((float)2/3) * mStandard) {
				mPaint.setColor(Color.parseColor(mColor[1]));
			} else {
				mPaint.setColor(Color.parseColor(mColor[2]));
			}
			
			int left = i * (mWidth + mSpace);
			// Bars span from gap plus twice topOffset down to the bottom edge, at a left edge of i
			// times the pitch.
			canvas.drawRect(left, stepHeight[i]+topOffset*2, mWidth + left, mHeight, mPaint);
			
			mPaint.setColor(Color.parseColor(mColor[5]));
			canvas.drawRect(mDrawOffset,0, lineSize + mDrawOffset, mHeight, mPaint);
			
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setColor(Color.parseColor("#000000"));
			mPaint.setTextSize(10*TabSportsNewStepWeekActivity.scale);
			// Dates are centred under their bar, two text offsets below the chart's bottom.
			canvas.drawText(day.date, leftOffset + (mWidth) * i + mSpace*i, mHeight + textOffsetY * 2, mPaint);
		}
		int textX;
		// Days 0 to 3 put the count to the right of the line and later days to its left, keeping
		// the text inside the view.
		if (selectIndex < 4) {
			mPaint.setTextAlign(Paint.Align.LEFT);
			textX = leftOffset + mDrawOffset;
		} else {
			mPaint.setTextAlign(Paint.Align.RIGHT);
			textX = leftOffset + mDrawOffset - textOffsetY * 2;
		}
		AllRecordData day = (AllRecordData) mObj[selectIndex];
		if (day.steps != 0) {
			mPaint.setColor(Color.parseColor("#000000"));
			canvas.drawText(day.steps+" "+context.getString(R.string.steps), textX, textOffsetY * 2, mPaint);			
		}
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		System.out.println("event.getX()  "+event.getX()+"");
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) (event.getX());
			downY = (int) (event.getY());
			mSaveOffset = mDrawOffset;
			break;
		case MotionEvent.ACTION_UP:
			System.out.println("mDrawOffset--------------"+mDrawOffset);
			
			break;
		case MotionEvent.ACTION_MOVE:
			// drag the selection line horizontally and pick the day under it
			moveX = (int) event.getX();
			distance = moveX - downX;
			mDrawOffset = mSaveOffset + distance;
			
			System.out.println("mDrawOffset"+mDrawOffset+"");
			
			// Positions below half a bar width snap back to 0.
			if (mDrawOffset < leftOffset) mDrawOffset = 0;
			if (mDrawOffset > rightOffset) mDrawOffset = rightOffset;
			
			// Adding half a bar width rounds to the nearest bar, e.g. offset 120 gives (120 + 41)
			// / 102 = 1.
			selectIndex = (mDrawOffset + leftOffset) / (mWidth + mSpace);
			
			
			// Caps the index at the last listed day so mObj is not read past its end.
			if (selectIndex > Math.min(6, mObj.length - 1)) selectIndex = Math.min(6, mObj.length - 1);
			
			postInvalidate();
			
			break;
		}
		super.onTouchEvent(event);
		// Returning true keeps this view receiving the move events of the gesture.
		return true;
	}
}
