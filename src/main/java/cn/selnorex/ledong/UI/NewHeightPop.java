/*
 * Extends the one-wheel popup with a second wheel for the part after the whole value and a third
 * for the unit, side by side in the first child of mContent. The same class serves weight: saveId
 * picks which PublicData arrays fill the wheels, and NewWeightPop passes R.id.WeightWheelSave and
 * overrides chosen. Each finished scroll calls chosen, and a turn of the unit wheel first refills
 * the other two wheels.
 */
package cn.selnorex.ledong.UI;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import apps.utils.PublicData;

import cn.peldadex.ledong.activity.R;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

/**
 * The height popup: a wheel of whole values, one of the part after them, one of the unit, and Save
 * (R.id.HeightWheelSave) and Cancel buttons handed to the caller's listener. In feet the parts are
 * 0 to 11 inches, in cm tenths. The wheels' choice is left in PublicData.heightVal_int/dec/unit.
 */
public class NewHeightPop extends SelectWheelPopupWindow
{
	private WheelView mDecWheel;
	private WheelView mUnitWheel;

	public NewHeightPop(Activity activity, String[] items, int current, String[] decItems, int currentDec,
			String[] unitItems, int unit, int visibleItems, View.OnClickListener listener)
	{
		// items, decItems and unitItems are not passed on, because the wheels are filled from
		// PublicData by unit and saveId instead.
		this(activity, items, current, currentDec, unit, visibleItems, listener, R.id.HeightWheelSave);
	}

	protected NewHeightPop(Activity activity, String[] items, int current, int currentDec, int unit, int visibleItems,
			View.OnClickListener listener, int saveId)
	{
		// The superclass builds mWheel with the whole values and no listener, so its scrolling is
		// handled by the listener added below.
		super(activity, unitValues(unit, saveId), visibleItems, current, null);
		LinearLayout wheels = (LinearLayout) mContent.getChildAt(0);
		mDecWheel = addWheel(wheels, decValues(unit, saveId), visibleItems, currentDec, null);
		// The wheels are added left to right: whole value, part after it, unit.
		mUnitWheel = addWheel(wheels, unitNames(saveId), visibleItems, unit, null);
		OnWheelScrollListener choose = new OnWheelScrollListener()
		{
			public void onScrollingStarted(WheelView wheel)
			{
			}

			public void onScrollingFinished(WheelView wheel)
			{
				chosen();
			}
		};
		mWheel.addScrollingListener(choose);
		mDecWheel.addScrollingListener(choose);
		mUnitWheel.addScrollingListener(new OnWheelScrollListener()
		{
			public void onScrollingStarted(WheelView wheel)
			{
			}

			public void onScrollingFinished(WheelView wheel)
			{
				// mSaveId is read only when a scroll finishes, after the constructor has set it;
				// the constructor's own steps before that assignment pass saveId directly.
				int unit = wheel.getCurrentItem();
				mWheel.setItems(unitValues(unit, mSaveId));
				mDecWheel.setItems(decValues(unit, mSaveId));
				chosen();
			}
		});
		mSaveId = saveId;
		// The superclass's OK button at index 1 becomes Save. Its id changes so the listener can
		// tell Save from Cancel, and the caller's listener replaces its dismiss handler, so the
		// popup closes only if that listener dismisses it.
		Button save = (Button) mContent.getChildAt(1);
		save.setId(saveId);
		save.setText(R.string.save);
		save.setOnClickListener(listener);
		Button cancel = new Button(activity);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(listener);
		mContent.addView(cancel);
		// Records the starting values, so the caller reads the given selection even when no wheel
		// is moved.
		chosen();
	}

	private int mSaveId;

	private static String[] unitValues(int unit, int saveId)
	{
		if (saveId == R.id.HeightWheelSave)
		{
			return unit == 0 ? PublicData.arrHeightFt_Int : PublicData.arrHeight_Int;
		}
		return unit == 0 ? PublicData.arrWeightlbs_Int : PublicData.arrWeight_Int;
	}

	private static String[] decValues(int unit, int saveId)
	{
		// Feet take 12 inch values, 0 to 11, while cm, lbs and kg take 10 tenths, 0 to 9.
		int n = saveId == R.id.HeightWheelSave && unit == 0 ? 12 : 10;
		String[] values = new String[n];
		for (int i = 0; i < n; i++)
		{
			values[i] = String.valueOf(i);
		}
		return values;
	}

	private static String[] unitNames(int saveId)
	{
		return saveId == R.id.HeightWheelSave ? PublicData.arrHeightUnit : PublicData.arrWeightUnit;
	}

	/** Leaves the wheels' values where the caller reads them. */
	protected void chosen()
	{
		PublicData.heightVal_int = mWheel.getCurrentItem();
		PublicData.heightVal_dec = mDecWheel.getCurrentItem();
		PublicData.heightVal_unit = mUnitWheel.getCurrentItem();
	}

	protected WheelView getDecWheel()
	{
		return mDecWheel;
	}

	protected WheelView getUnitWheel()
	{
		return mUnitWheel;
	}
}
