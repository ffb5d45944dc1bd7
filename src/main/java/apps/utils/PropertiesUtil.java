/*
 * Loads key=value pairs from a raw resource into one Properties object, which getPropsObj returns.
 * A failed load is only logged, so getProperty returns null for any key that was not read.
 */
package apps.utils;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/** Loads a properties file from res/raw, such as R.raw.server. */
public class PropertiesUtil
{
	private Properties props = new Properties();

	public void initResRawPropFile(Context context, int resId)
	{
		try
		{
			InputStream in = context.getResources().openRawResource(resId);
			try
			{
				props.load(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			Logger.e("PropertiesUtil", "cannot read properties: " + e);
		}
	}

	public Properties getPropsObj()
	{
		return props;
	}
}
