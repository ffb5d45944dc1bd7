package cn.selnorex.ledong.activity;

/** The week chart of steps. */
public class TabSportsNewStepWeekActivity extends TabSportsNewPeriodActivity {
	/** The screen density, which StepRecordWeekView sizes its text and lines by. */
	public static float scale = 1f;

	public TabSportsNewStepWeekActivity() {
		// This is the step chart with false where the month chart passes true.
		super(STEPS, false);
	}
}
