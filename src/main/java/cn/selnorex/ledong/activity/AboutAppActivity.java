/*
 * Inflates the about screen and writes the version label followed by the package's versionName,
 * which it reads from the PackageManager.
 */
package cn.selnorex.ledong.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.peldadex.ledong.activity.R;

/** About: the app's name and version. */
public class AboutAppActivity extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.about_view, container, false);
		// Stays empty when the lookup throws, so the label then shows only the version word and a
		// trailing space.
		String version = "";
		try {
			version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		((TextView) rootView.findViewById(R.id.about_version)).setText(getString(R.string.version) + " " + version);
		return rootView;
	}
}
