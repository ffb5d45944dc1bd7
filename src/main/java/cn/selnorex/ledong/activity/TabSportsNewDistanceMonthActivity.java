package cn.selnorex.ledong.activity;

/** The month chart of distance. */
public class TabSportsNewDistanceMonthActivity extends TabSportsNewPeriodActivity {
	/**
	 * Distance month chart, and its own code is "2203".
	 */
	public TabSportsNewDistanceMonthActivity() {
		super(DISTANCE, true);
	}
}
