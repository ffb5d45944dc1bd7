/*
 * Shows the settings items as a plain list. On a tap it opens the screen for that row and finishes
 * the hosting activity.
 */
package cn.selnorex.ledong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.peldadex.ledong.activity.R;

/**
 * The settings tab: a list whose rows open my profile, goals, advanced settings, help and about
 * (MainActivity with their keys) and the band (SetUpDeviceActivity).
 */
public class TabSettingActivity extends Fragment {
	/**
	 * Indexed by the tapped row's position, so R.array.settings_items has to list its rows in this
	 * order. The null entry marks the row that opens SetUpDeviceActivity instead of MainActivity.
	 */
	private static final String[] KEYS = { "settings_my_profile_item_key", "settings_goals_item_key",
			"settings_advanced_settings_item_key", "settings_help_item_key", "settings_about_us_item_key", null };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.settings_view, container, false);
		ListView list = (ListView) rootView.findViewById(R.id.settings_list);
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.settings_items)));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
				// A null key names no MainActivity screen, so the band setup screen opens instead.
				if (KEYS[position] == null) {
					intent = new Intent(getActivity(), SetUpDeviceActivity.class);
				} else {
					intent = new Intent(getActivity(), MainActivity.class);
					intent.putExtra("dateType", KEYS[position]);
				}
				startActivity(intent);
				// The hosting activity is finished right after the launch instead of staying
				// beneath the new screen.
				getActivity().finish();
			}
		});
		return rootView;
	}
}
