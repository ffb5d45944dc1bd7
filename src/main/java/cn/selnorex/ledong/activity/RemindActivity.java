/*
 * Fills the form from a reminder passed in, or keeps the defaults for a new one. On save it writes
 * the form back into that object or a fresh one and stores it through DBService. The result extra
 * tells the caller which case happened: 6668 for a new reminder, 6667 for an edited one.
 */
package cn.selnorex.ledong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TimePicker;

import cn.selnorex.ledong.model.RemindNotesData;
import cn.selnorex.ledong.service.DBService;
import cn.peldadex.ledong.activity.R;

/**
 * Creates a reminder, or edits the one given as "remindNotesData": its kind, its time and its
 * weekdays (binary digits, Monday first). A new one is returned to the list with REMIND_EXTRA 6668.
 */
public class RemindActivity extends Activity {
	/**
	 * Checkbox ids in week order; position i matches character i of remind_week.
	 */
	private static final int[] DAYS = { R.id.remind_week_1, R.id.remind_week_2, R.id.remind_week_3, R.id.remind_week_4,
			R.id.remind_week_5, R.id.remind_week_6, R.id.remind_week_7 };
	private RemindNotesData mData;
	private Spinner remind_type;
	private TimePicker remind_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_view);
		remind_type = (Spinner) findViewById(R.id.remind_type);
		remind_type.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.remind_types)));
		remind_time = (TimePicker) findViewById(R.id.remind_time);
		remind_time.setIs24HourView(true);
		mData = (RemindNotesData) getIntent().getSerializableExtra("remindNotesData");
		if (mData != null) {
			// remind_type is stored from 1, while spinner positions start at 0.
			remind_type.setSelection(mData.remind_type - 1);
			remind_time.setHour(mData.remind_time_hours);
			remind_time.setMinute(mData.remind_time_minutes);
			// Stops at the shorter of seven days and the stored string, so a short string leaves
			// the remaining boxes as the layout set them.
			for (int i = 0; i < DAYS.length && i < mData.remind_week.length(); i++) {
				((CheckBox) findViewById(DAYS[i])).setChecked(mData.remind_week.charAt(i) == '1');
			}
		}
	}

	public void btn_save_clicked(View view) {
		boolean isNew = mData == null;
		RemindNotesData data = isNew ? new RemindNotesData() : mData;
		data.remind_type = remind_type.getSelectedItemPosition() + 1;
		data.remind_time_hours = remind_time.getHour();
		data.remind_time_minutes = remind_time.getMinute();
		StringBuilder week = new StringBuilder();
		for (int id : DAYS) {
			week.append(((CheckBox) findViewById(id)).isChecked() ? '1' : '0');
		}
		// Seven digits plus a fixed trailing 0 make eight characters in all; for example, Monday
		// and Friday checked give 10001000.
		data.remind_week = week.append('0').toString();
		new DBService(this).saveRemindNotesData(data);
		setResult(RESULT_OK, new Intent().putExtra("REMIND_EXTRA", isNew ? 6668 : 6667));
		finish();
	}

	public void btn_return_clicked(View view) {
		finish();
	}
}
