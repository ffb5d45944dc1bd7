/*
 * Reads the night's phases from the serializable map extra and draws them in a SleepRecordView
 * that is the screen width less 40 dp wide and 300 dp tall. Below the chart it writes the three
 * phase totals, each in milliseconds divided by 60000, so 5400000 ms shows as 90 minutes.
 */
package cn.selnorex.ledong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selnorex.ledong.UI.SleepRecordView;
import cn.selnorex.ledong.model.SerializableMap;
import cn.selnorex.ledong.model.SleepTime;
import cn.selnorex.ledong.service.DataService;
import cn.peldadex.ledong.activity.R;

import java.util.List;
import java.util.Map;

/** One night in full: its phases on a time line, and its light, deep and awake minutes. */
public class SleptActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slept_view);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("calendar"));
		SerializableMap slept = (SerializableMap) getIntent().getSerializableExtra("slept");
		// A missing extra leaves night null, which is handed on unchanged to the view and to the
		// totals.
		Map<String, List<SleepTime>> night = slept == null ? null : slept.getMap();
		float density = getResources().getDisplayMetrics().density;
		// Converts dp to pixels: at a density of 2, a 720-pixel screen gives 720 - 80 = 640.
		int width = (int) (getResources().getDisplayMetrics().widthPixels - 40 * density);
		SleepRecordView view = new SleepRecordView(this);
		view.setLayoutParams(new ViewGroup.LayoutParams(width, (int) (300 * density)));
		view.setContentSize(width, (int) (300 * density));
		view.setData(night);
		((LinearLayout) findViewById(R.id.sleep_layout)).addView(view);
		((TextView) findViewById(R.id.textview_slept)).setText(getString(R.string.slept_detail,
				DataService.totalLightSleep(night) / 60000, DataService.totalDeepSleep(night) / 60000,
				DataService.totalAwakeTime(night) / 60000));
	}

	public void btn_return_clicked(View view) {
		finish();
	}
}
