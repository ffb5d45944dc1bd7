package cn.selnorex.ledong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.peldadex.ledong.activity.R;

/**
 * The sports tab that MainActivity shows by default: the overview of TabSportsActivity2, with the
 * flags LoginActivity sets for it. Its steps, distance, calories and sleep rows open the day charts.
 */
public class TabSportsNewActivity extends TabSportsActivity2 {
	/** Cleared when the login goes on to binding a band rather than to the overview. */
	public static boolean firstEnter = true;
	/** Set once the login has fetched the month's sport hours from the cloud. */
	public static boolean getCurMothDataOK = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		final int[] rows = { R.id.ll_steps, R.id.ll_distances, R.id.ll_calories, R.id.ll_sleeps };
		// Kind twice, then "0", then 1 for the day period. Steps, distance, calories and sleep
		// give 1101 to 4401, the scheme of TabSportsNewPeriodActivity.code.
		final String[] dateTypes = { "1101", "2201", "3301", "4401" };
		for (int i = 0; i < rows.length; i++) {
			final String dateType = dateTypes[i];
			rootView.findViewById(rows[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), MainActivity.class);
					intent.putExtra("dateType", dateType);
					startActivity(intent);
					// The host closes, and MainActivity comes back showing the chosen chart.
					getActivity().finish();
				}
			});
		}
		return rootView;
	}
}
