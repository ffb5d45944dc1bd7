package cn.selnorex.ledong.activity;

/** The week chart of distance. */
public class TabSportsNewDistanceWeekActivity extends TabSportsNewPeriodActivity {
	/**
	 * Distance week chart, and its own code is "2202".
	 */
	public TabSportsNewDistanceWeekActivity() {
		super(DISTANCE, false);
	}
}
