package cn.selnorex.ledong.activity;

/** The month chart of calories. */
public class TabSportsNewCaloriesMonthActivity extends TabSportsNewPeriodActivity {
	/**
	 * Calories month chart, and its own code is "3303".
	 */
	public TabSportsNewCaloriesMonthActivity() {
		super(CALORIES, true);
	}
}
