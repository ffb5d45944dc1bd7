package cn.selnorex.ledong.activity;

/** The month chart of steps. */
public class TabSportsNewStepMonthActivity extends TabSportsNewPeriodActivity {
	public TabSportsNewStepMonthActivity() {
		// This chart and the week chart differ only in this flag: true here, false there.
		super(STEPS, true);
	}
}
