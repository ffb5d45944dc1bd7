package cn.selnorex.ledong.activity;

/** The week chart of calories. */
public class TabSportsNewCaloriesWeekActivity extends TabSportsNewPeriodActivity {
	/**
	 * Calories week chart, and its own code is "3302".
	 */
	public TabSportsNewCaloriesWeekActivity() {
		super(CALORIES, false);
	}
}
