package apps.utils;

import android.content.Context;

import cn.peldadex.ledong.activity.R;

/** Values the screens share: the language, the band's binding, and the lists of the profile wheels. */
public class PublicData
{
	public static boolean BindingPedometer = false;
	public static Context appContext2;
	public static String currentLang = "en";

	public static final String[] english_monthL = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep",
			"Oct", "Nov", "Dec" };
	public static String[] arrgender = { "Male", "Female" };
	/** Heights in cm from 90, weights in kg from 30 and in lbs from 66, whole feet from 3. */
	public static String[] arrHeight_Int;
	public static String[] arrHeightFt_Int;
	public static String[] arrHeightUnit = { "ft in", "cm" };
	public static String[] arrWeight_Int;
	public static String[] arrWeightlbs_Int;
	public static String[] arrWeightUnit = { "lbs", "kg" };

	/** What the height and weight wheels chose: whole part, decimal part, unit (0 imperial, 1 metric). */
	public static int heightVal_int = 0;
	public static int heightVal_dec = 0;
	public static int heightVal_unit = 1;
	public static int weightVal_int = 0;
	public static int weightVal_dec = 0;
	public static int weightVal_unit = 1;

	public static void setCurrentLang(Context context)
	{
		// Only the language code is kept, e.g. "en", not the country.
		currentLang = context.getResources().getConfiguration().locale.getLanguage();
	}

	public static void InitDragListData(Context context)
	{
		// Replaces the English defaults with the localized strings. The number arrays stay null
		// until this runs.
		arrgender = new String[] { context.getString(R.string.male), context.getString(R.string.female) };
		arrHeightUnit = new String[] { context.getString(R.string.ft_in), context.getString(R.string.cm) };
		arrWeightUnit = new String[] { context.getString(R.string.lbs), context.getString(R.string.kg) };
		// Both ends are included: 90 to 250 cm is 161 entries, and wheel index i is 90 + i.
		arrHeight_Int = range(90, 250, "");
		// Five entries, 3' to 7'.
		arrHeightFt_Int = range(3, 7, "'");
		arrWeight_Int = range(30, 200, "");
		// Index i is 66 + i lbs, up to 440.
		arrWeightlbs_Int = range(66, 440, "");
	}

	private static String[] range(int from, int to, String suffix)
	{
		// Both ends are included, e.g. range(3, 7, "'") gives 3' 4' 5' 6' 7'.
		String[] values = new String[to - from + 1];
		for (int i = 0; i < values.length; i++)
		{
			values[i] = (from + i) + suffix;
		}
		return values;
	}

	public static boolean isBindingPedometer(Context context)
	{
		return isBindingPedometer(context, true);
	}

	/** A band is bound when its MAC and its 20-character serial are stored. */
	public static boolean isBindingPedometer(Context context, boolean showTip)
	{
		String mac = (String) ConfigHelper.getSharePref(context, "setting", "MAC_KEY", 1);
		String sn = ConfigHelper.GetBind_DN(context);
		// "" means no MAC is stored. The serial must be exactly 20 characters.
		boolean bound = !"".equals(mac) && sn != null && sn.length() == 20;
		if (!bound && showTip)
		{
			Logger.i("PublicData", "no band is bound");
		}
		return bound;
	}
}
