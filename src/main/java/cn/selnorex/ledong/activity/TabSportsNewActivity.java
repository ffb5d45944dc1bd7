package cn.selnorex.ledong.activity;

/**
 * The sports tab that MainActivity shows by default: the overview of TabSportsActivity2, with the
 * flags LoginActivity sets for it.
 */
public class TabSportsNewActivity extends TabSportsActivity2 {
	/** Cleared when the login goes on to binding a band rather than to the overview. */
	public static boolean firstEnter = true;
	/** Set once the login has fetched the month's sport hours from the cloud. */
	public static boolean getCurMothDataOK = false;
}
