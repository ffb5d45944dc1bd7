/*
 * Lets the user pick a sleep target from 1 to 20 hours. The choice is stored as a list index under
 * "SLEEP_ITEM" in the "setting" preferences and shown as arr[index]. It is changed through a wheel
 * popup, where each finished scroll saves and displays the new index at once.
 */
package cn.selnorex.ledong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import apps.utils.ConfigHelper;

import cn.selnorex.ledong.UI.SelectWheelPopupWindow;
import cn.peldadex.ledong.activity.R;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class SleepGoalActivity extends Activity {

	private static final String TAG = "SleepGoalActivity";
	private TextView textview_time_hour;
	private String[] arr;
	private SelectWheelPopupWindow wheelWindow;
	private Integer int_item;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sleep_goal_view);
		initView();
	}
	
	private void initView(){
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("Change the target");
		textview_time_hour = (TextView)findViewById(R.id.textview_time_hour);
		// Index i shows i + 1, so valid stored values run from 0 to 19; arr[int_item] throws for
		// anything outside that range.
		arr = new String[20];
		for (int i = 0; i < arr.length; i++) {
			arr[i] = String.valueOf(i+1);			
		}
		
		// The 2 asks for an Integer; an unset key reads -1 and is replaced by 7, which shows "8".
		int_item = (Integer) ConfigHelper.getSharePref(SleepGoalActivity.this, "setting", "SLEEP_ITEM", 2);
		if(int_item==-1){ //默认给7
			int_item = 7;
			ConfigHelper.setSharePref(SleepGoalActivity.this, "setting", "SLEEP_ITEM", int_item);
		}
		textview_time_hour.setText(arr[int_item]);
	}
	
	public void btn_return_clicked(View view){
		finish();
	}
	
	public void selectHourClicked(View view){
		// The popup is built once, seeded with the index current at the first tap, and reused
		// afterwards.
		if(wheelWindow==null) wheelWindow = new SelectWheelPopupWindow(this, arr, 8, int_item,scrollListener);
		wheelWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); 
	}
	
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}
		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Each finished scroll is saved straight away; for example, item 5 is stored as 5 and
			// shown as "6".
			int_item = wheel.getCurrentItem();
			ConfigHelper.setSharePref(SleepGoalActivity.this, "setting", "SLEEP_ITEM", int_item);
			textview_time_hour.setText(arr[int_item]);
		}
	};
}
