package cn.selnorex.ledong.UI;

import android.app.Activity;
import android.view.View;

import apps.utils.PublicData;

import cn.peldadex.ledong.activity.R;

/**
 * The weight popup: whole values, tenths and the unit (lbs or kg), with Save (R.id.WeightWheelSave)
 * and Cancel. The wheels' choice is left in PublicData.weightVal_int/dec/unit.
 */
public class NewWeightPop extends NewHeightPop
{
	public NewWeightPop(Activity activity, String[] items, int current, String[] decItems, int currentDec,
			String[] unitItems, int unit, int visibleItems, View.OnClickListener listener)
	{
		// Same layout as the height popup; the WeightWheelSave id selects the weight lists.
		super(activity, items, current, currentDec, unit, visibleItems, listener, R.id.WeightWheelSave);
	}

	@Override
	protected void chosen()
	{
		// Returns while the unit wheel does not exist yet.
		if (getUnitWheel() == null)
		{
			return;
		}
		// An index, not a value: index 0 is 30 kg, or 66 lbs.
		PublicData.weightVal_int = mWheel.getCurrentItem();
		PublicData.weightVal_dec = getDecWheel().getCurrentItem();
		PublicData.weightVal_unit = getUnitWheel().getCurrentItem();
	}
}
