package apps.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings in a SharedPreferences file. The type asked for on reading:
 * 1 String ("" when missing), 2 Integer (-1), 3 Long (0), 4 Boolean (false).
 */
public class ConfigHelper
{
	public static Object getSharePref(Context context, String fileName, String key, int type)
	{
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// Any type other than 1 to 4 gives null.
		switch (type)
		{
		case 1:
			return sp.getString(key, "");
		case 2:
			return sp.getInt(key, -1);
		case 3:
			return sp.getLong(key, 0L);
		case 4:
			return sp.getBoolean(key, false);
		default:
			return null;
		}
	}

	public static void setSharePref(Context context, String fileName, String key, Object value)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		// The value's runtime type picks the put. A long must be passed as a Long (e.g. 5L): an
		// int boxes to Integer and is stored as an int, and a later type 3 read of it throws
		// ClassCastException.
		if (value instanceof Integer)
		{
			editor.putInt(key, (Integer) value);
		}
		else if (value instanceof Long)
		{
			editor.putLong(key, (Long) value);
		}
		else if (value instanceof Boolean)
		{
			editor.putBoolean(key, (Boolean) value);
		}
		else if (value instanceof Float)
		{
			editor.putFloat(key, (Float) value);
		}
		else
		{
			// Any other value is stored through toString, and null is stored as "".
			editor.putString(key, value == null ? "" : value.toString());
		}
		// commit writes at once and blocks until the file is written.
		editor.commit();
	}

	/** The serial of the bound band, "" when none is bound. */
	public static String GetBind_DN(Context context)
	{
		return (String) getSharePref(context, "setting", "CURRENT_BIND_ID_ITEM", 1);
	}
}
