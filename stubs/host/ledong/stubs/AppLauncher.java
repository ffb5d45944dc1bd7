/*
 * The app's start in its host: starts the cloud stand-in, turns the phone's Bluetooth on
 * (BandStandIn.installHost), launches the launcher activity
 * (WelcomeActivity) under Robolectric as a user's tap on the icon would, and prints what the
 * screen shows. Run by the README's start command.
 */
package ledong.stubs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import cn.selnorex.ledong.activity.WelcomeActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class AppLauncher {
	@Test
	public void launch() throws Exception {
		CloudServer cloud = new CloudServer();
		cloud.start();
		BandStandIn.installHost();
		try {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			Activity activity = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
			System.out.println(screen(activity));
			Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				System.out.println("-> goes on to " + next.getComponent().getShortClassName());
			}
		} finally {
			cloud.stop();
		}
	}

	/** The activity's name and the texts of its visible views, one a line. */
	public static String screen(Activity activity) {
		StringBuilder sb = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
		texts(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append("[").append(view.getClass().getSimpleName()).append("] ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
