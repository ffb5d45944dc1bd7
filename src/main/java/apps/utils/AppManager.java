package apps.utils;

import android.app.Activity;

import java.util.Stack;

/** The activities that are open, so that leaving the app can close them all. */
public class AppManager
{
	public static Stack<Activity> activityStack = new Stack<Activity>();

	public static void finishAllActivity()
	{
		// Loops over a copy, so the stack may change while its activities finish.
		for (Activity activity : activityStack.toArray(new Activity[0]))
		{
			if (activity != null)
			{
				activity.finish();
			}
		}
		activityStack.clear();
	}
}
