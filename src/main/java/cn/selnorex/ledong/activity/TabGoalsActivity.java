/*
 * Shows five daily goals (steps, distance, active minutes, calories and sleep hours), lets the
 * user change them, and pushes them to a Bluetooth LE pedometer through BluetoothLeService.
 * ReadGoalData loads the goals from the "setting" preferences and turns each one into an index
 * into a fixed wheel list. The goals can change through text fields saved straight to preferences,
 * or through wheel popups that only move those indices. A sync binds the service in onResume,
 * connects from the confirm dialog, and sends orders as GATT broadcasts arrive. parseBytesArray
 * reads each reply and advances orderType. mHandler then saves the wheel values on success, or
 * reports failure after a 20-second timeout.
 */
package cn.selnorex.ledong.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.HttpUtil;
import apps.utils.Logger;
import apps.utils.NumberUtils;

import cn.selnorex.ledong.UI.SelectWheelPopupWindow;
import cn.selnorex.ledong.service.BluetoothLeService;
import cn.peldadex.ledong.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class TabGoalsActivity extends Fragment {
	private static final String TAG = "TabGoalsActivity";

	private TextView tv_goal_bar_step_val;
	private TextView tv_goal_bar_distance_val;
	private TextView tv_goal_bar_active_minutes_val;
	private TextView tv_goal_bar_calories_val;
	private TextView tv_goal_bar_sleep_val;
	private TextView text_goal_disunit;

	private EditText et_goal_bar_step_val;
	private EditText et_goal_bar_distance_val;
	private EditText et_goal_bar_active_minutes_val;
	private EditText et_goal_bar_calories_val;
	private EditText et_goal_bar_sleep_val;

	private LinearLayout rl_step;
	private LinearLayout rl_distance;
	private LinearLayout rl_minutes;
	private LinearLayout rl_calories;
	private LinearLayout rl_sleep;
	private ImageButton btn_notes_edit;
	private ImageButton btn_notes_edit_ok;
	private ImageButton btn_syn = null;
	private BluetoothGattService mGattPedometerService;

	private TextView top_title_time;
	private TextView top_title_battery;
	/**
	 * Cleared just before the Bluetooth-enable screen opens, so the onResume that follows skips
	 * ReadGoalData and keeps wheel picks the user has not saved yet.
	 */
	private boolean CanReLoadData = true;
	private int targetSteps;
	private int targetDistance;
	private int targetActiveMinutes;
	private int targetCalories;
	private int targetSleep;
	// the index of step list
	private Integer current_step_item;
	// the index of distance list
	private Integer current_distance_item;
	// the index of active minutes list
	private Integer current_minutes_item;
	// the index of calories list
	private Integer current_calories_item;
	// the index of sleep list
	private Integer current_sleep_item;

	private HttpUtil mHttpUtil;
	private String mDeviceAddress;
	private Intent mIntent;
	/**
	 * Set by the sync dialog's Yes button and cleared in onPause; mGattUpdateReceiver ignores
	 * every broadcast while it is false.
	 */
	private boolean Needresponse = false;
	private Boolean isSynTimeFormatSuccess = false;
	private Boolean IsSyning = false;
	/**
	 * Which order the sync is on: 1 steps, 2 calories, 3 distance; parseBytesArray uses it to
	 * choose the next order after an acknowledgement.
	 */
	private int orderType = 0;
	/**
	 * Reset to 0 when services are discovered; the first matching reply then sets it to 1 and
	 * resends the steps order, and later replies are checked for acknowledgements.
	 */
	private int retValue = 0;
	private boolean mConnected = false;
	/**
	 * Lets only the first services-discovered broadcast after connectBluetooth start the order
	 * sequence.
	 */
	private boolean needConnect = false;
	/**
	 * True between bindLeService and onPause; mHandler drops every message while it is false, so a
	 * timeout that fires after the fragment pauses shows nothing.
	 */
	private boolean mIsBind=false;
	private ProgressDialog mProgressDialog = null;
	final static private int REQUEST_ENABLE_BT = 5111;
	AlertDialog.Builder builder = null;

	private BluetoothLeService mBluetoothLeService = null;
	private String[] arrStep;
	private String[] arrCalories;
	private String[] arrDistance;

	private String[] arrMinutes;
	private String[] arrSleep;
	private SelectWheelPopupWindow wheelWindowStep;
	private SelectWheelPopupWindow wheelWindowCalories;
	private SelectWheelPopupWindow wheelWindowDistance;

	private SelectWheelPopupWindow wheelWindowMinutes;
	private SelectWheelPopupWindow wheelWindowSleep;

	private static final long SCAN_PERIOD = 20000; // 20 seconds
	private boolean AlreadyReturn = false; // 是否返回标识，防止多次返回，也防止超时时间到发生多次返回

	private final int SYNGOAL_TIMEOUT = 5601; // 同步目标回来检测定时器
	private final int SYNGOAL_SUCCESS = 5602; // 同步目标成功
	private final int SYNGOAL_FAIL = 5603; // 同步目标失败
	private final int CLOUD_SET_SUCCESS = 5606; // 云端同步成功
	private final int CLOUD_SET_FAIL = 5607; // 云端同步失败
	/**
	 * Set by the success and failure messages; the timeout check reads it together with
	 * AlreadyReturn.
	 */
	private boolean IsSynsuccessed = false;
	private boolean IsTimeOut = false;
	/**
	 * Draws the per-sync codes stored in RandCode; the fixed seed gives the same sequence of codes
	 * in each fragment instance.
	 */
	private Random rand = new Random(25);
	/**
	 * Code of the latest sync; its timeout message carries the same value in arg2, so a timeout
	 * left over from an earlier sync does not match and is ignored.
	 */
	private int RandCode = 0;
	/**
	 * When true, the steps acknowledgement leads on to the calories and distance orders; when
	 * false, it ends the sync as a success.
	 */
	private boolean IsNeedSynCalDis = false;
	List<Map<String, Object>> list = null;

	/**
	 * Given to the step, distance and calories popups, so closing one of them opens the sync
	 * confirmation dialog at once.
	 */
	private PopupWindow.OnDismissListener ls1 = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			SynClick.onClick(null);
		}
	};

	/**
	 * Runs on a new thread but only posts SYNGOAL_SUCCESS to mHandler, so the saving and dialogs
	 * happen on the handler's thread.
	 */
	Runnable SetGoalRunnable = new Runnable() {

		@Override
		public void run() {
			Log.d(TAG, "--SetGoalRunable---");
			mHandler.obtainMessage(SYNGOAL_SUCCESS, "BingOK!").sendToTarget();
		}
	};

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The root view is inflated once and kept, so initView and HttpUtil creation run once per
		// fragment instance, even when onCreateView is called again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.goals_view, container, false);
			initView();
			mHttpUtil = new HttpUtil(getActivity());
		}

		return rootView;
	}

	private void initView() {
		((TextView) rootView.findViewById(R.id.title))
				.setText(R.string.goals_title);

		top_title_time = (TextView) rootView.findViewById(R.id.top_title_time);
		top_title_battery = (TextView) rootView
				.findViewById(R.id.top_title_battery);
		btn_notes_edit = (ImageButton) rootView
				.findViewById(R.id.btn_notes_edit);
		btn_notes_edit_ok = (ImageButton) rootView
				.findViewById(R.id.btn_notes_edit_ok);
		rl_step = (LinearLayout) rootView.findViewById(R.id.rl_step);
		rl_distance = (LinearLayout) rootView.findViewById(R.id.rl_distance);
		rl_minutes = (LinearLayout) rootView.findViewById(R.id.rl_minutes);
		rl_calories = (LinearLayout) rootView.findViewById(R.id.rl_calories);
		rl_sleep = (LinearLayout) rootView.findViewById(R.id.rl_sleep);
		tv_goal_bar_step_val = (TextView) rootView
				.findViewById(R.id.goal_bar_step_val);

		tv_goal_bar_distance_val = (TextView) rootView
				.findViewById(R.id.goal_bar_distance_val);
		tv_goal_bar_active_minutes_val = (TextView) rootView
				.findViewById(R.id.goal_bar_active_minutes_val);
		tv_goal_bar_calories_val = (TextView) rootView
				.findViewById(R.id.goal_bar_calories_val);
		tv_goal_bar_sleep_val = (TextView) rootView
				.findViewById(R.id.goal_bar_sleep_val);

		et_goal_bar_step_val = (EditText) rootView
				.findViewById(R.id.et_goal_bar_step_val);
		et_goal_bar_distance_val = (EditText) rootView
				.findViewById(R.id.et_goal_bar_distance_val);
		et_goal_bar_active_minutes_val = (EditText) rootView
				.findViewById(R.id.et_goal_bar_active_minutes_val);
		et_goal_bar_calories_val = (EditText) rootView
				.findViewById(R.id.et_goal_bar_calories_val);
		et_goal_bar_sleep_val = (EditText) rootView
				.findViewById(R.id.et_goal_bar_sleep_val);

		btn_syn = (ImageButton) rootView.findViewById(R.id.btn_right_bluetooth);
		btn_syn.setOnClickListener(SynClick);
		btn_notes_edit.setOnClickListener(clickListener);
		btn_notes_edit_ok.setOnClickListener(clickListener);
		rl_step.setOnClickListener(clickListener);
		rl_distance.setOnClickListener(clickListener);
		rl_minutes.setOnClickListener(clickListener);
		rl_calories.setOnClickListener(clickListener);
		rl_sleep.setOnClickListener(clickListener);

		// ReadGoalData uses only the stored numbers. The indices it computes assume the list
		// layouts built below, so a change to a step size or length must also change its formula.
		ReadGoalData();

		// step
		arrStep = new String[100];
		// Entry i is 1000*i + 1000, added up as ints before the string is appended: index 0 is
		// "1000", index 6 is "7000" and index 99 is "100000".
		int step = 1000;
		for (int i = 0; i < this.arrStep.length; i++) {
			arrStep[i] = step * i + step + "";
		}
		// distance
		arrDistance = new String[500];
		// Entry i is i + 1, so the 500 entries run from "1" to "500" and index 4 is "5".
		int distance = 1;
		for (int i = 0; i < this.arrDistance.length; i++) {
			arrDistance[i] = distance * i + distance + "";
		}
		// active minutes
		arrMinutes = new String[34];
		// Entry i is 15*i + 15, so the 34 entries run from "15" to "510" and index 3 is "60".
		int minutes = 15;
		for (int i = 0; i < this.arrMinutes.length; i++) {
			arrMinutes[i] = minutes * i + minutes + "";
		}
		// calories
		arrCalories = new String[100];
		// Entry i is 50*i + 50, so the 100 entries run from "50" to "5000" and index 6 is "350".
		int calories = 50;
		for (int i = 0; i < this.arrCalories.length; i++) {
			arrCalories[i] = calories * i + calories + "";
		}
		// sleep
		arrSleep = new String[24];
		// Entry i is i + 1, so the 24 entries run from "1" to "24" and index 7 is "8".
		int sleep = 1;
		for (int i = 0; i < this.arrSleep.length; i++) {
			arrSleep[i] = sleep * i + sleep + "";
		}
	}

	/**
	 * Each goal starts from its default and is replaced by a positive stored value. Its wheel
	 * index is then clamped to the list bounds, and the goals are written into both the display
	 * texts and the edit fields.
	 */
	private void ReadGoalData() {

		this.targetSteps = 7000;

		int total_step = (int) ConfigHelper.getSharePref(getActivity(),
				"setting", "total_target_steps_key", 2);
		// A stored steps goal maps back to its wheel index through value/1000 - 1, so 7000 gives
		// index 6. Like every goal's index, it is kept within its wheel (here 0 to 99), since an
		// edited goal can lie outside it. Stored value 0 or less falls back to 7000 at index 6.
		if (total_step > 0) {
			this.targetSteps = total_step;
			current_step_item = Math.min(Math.max(total_step / 1000 - 1, 0), 99);
		} else {
			// default 7000
			current_step_item = 6;
		}
		
		this.targetDistance = 5;
		int shpDistance = (int) ConfigHelper.getSharePref(getActivity(),
				"setting", "total_target_distance_key", 2);
		if (shpDistance > 0) {
			this.targetDistance = shpDistance;
			// Distance maps to value - 1, so 5 gives index 4 and a stored 600 is clamped to 499.
			current_distance_item = Math.min(shpDistance - 1, 499);
			if (current_distance_item < 0) {
				current_distance_item = 0;
			}
		}else{
			// default 5
			current_distance_item = 4;

		}

		this.targetActiveMinutes = 60;
		int shpActiveMinutes = (int) ConfigHelper.getSharePref(getActivity(),
				"setting", "total_target_active_minutes_key", 2);
		// A stored 15 is list index 0; 0 or less falls back to the 60-minute default at index 3.
		// Index = value/15 - 1, for example 60 gives 3.
		if (shpActiveMinutes > 0) {
			this.targetActiveMinutes = shpActiveMinutes;
			current_minutes_item = Math.min((shpActiveMinutes / 15) - 1, 33);
			if (current_minutes_item < 0) {
				current_minutes_item = 0;
			}
		}else{
			// default 60
			current_minutes_item = 3;

		}

		this.targetCalories = 350;
		int shpCalories = (int) ConfigHelper.getSharePref(getActivity(),
				"setting", "total_target_calories_key", 2);
		if (shpCalories > 0) {
			this.targetCalories = shpCalories;
			// Integer division drops any remainder: a stored 375 keeps targetCalories at 375 but
			// gives index 375/50 - 1 = 6, which is "350" on the wheel.
			current_calories_item = Math.min((shpCalories / 50) - 1, 99);
			if (current_calories_item < 0) {
				current_calories_item = 0;
			}
		}else{
			// default 350
			current_calories_item = 6;

		}

		this.targetSleep = 8;
		int shpSleep = (int) ConfigHelper.getSharePref(getActivity(), "setting",
				"total_target_sleep_key", 2);
		if (shpSleep > 0) {
			this.targetSleep = shpSleep;
			// Sleep maps to value - 1, so 8 gives index 7 and a stored 30 is clamped to 23.
			current_sleep_item = Math.min(shpSleep - 1, 23);
			if (current_sleep_item < 0) {
				current_sleep_item = 0;
			}
		}else{
			// default 8
			current_sleep_item = 7;

		}

		// The display texts and the edit fields are given the same values, so edit mode opens on
		// the current goals.
		tv_goal_bar_step_val.setText(targetSteps + "");
		tv_goal_bar_distance_val.setText(targetDistance + "");
		tv_goal_bar_active_minutes_val.setText(targetActiveMinutes + "");
		tv_goal_bar_calories_val.setText(targetCalories + "");
		tv_goal_bar_sleep_val.setText(targetSleep + "");

		et_goal_bar_step_val.setText(targetSteps + "");
		et_goal_bar_distance_val.setText(targetDistance + "");
		et_goal_bar_active_minutes_val.setText(targetActiveMinutes + "");
		et_goal_bar_calories_val.setText(targetCalories + "");
		et_goal_bar_sleep_val.setText(targetSleep + "");

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The edit button swaps the texts for edit fields; the ok button saves the fields;
			// each row tap opens that goal's wheel popup.
			switch (v.getId()) {
			case R.id.btn_notes_edit:
				// Edit mode hides the edit button and the five display texts and shows the ok
				// button and the five edit fields.
				btn_notes_edit.setVisibility(View.GONE);
				btn_notes_edit_ok.setVisibility(View.VISIBLE);
				tv_goal_bar_step_val.setVisibility(View.GONE);
				tv_goal_bar_distance_val.setVisibility(View.GONE);
				tv_goal_bar_active_minutes_val.setVisibility(View.GONE);
				tv_goal_bar_calories_val.setVisibility(View.GONE);
				tv_goal_bar_sleep_val.setVisibility(View.GONE);
				// EditText变成可见状态
				et_goal_bar_step_val.setVisibility(View.VISIBLE);
				et_goal_bar_distance_val.setVisibility(View.VISIBLE);
				et_goal_bar_active_minutes_val.setVisibility(View.VISIBLE);
				et_goal_bar_calories_val.setVisibility(View.VISIBLE);
				et_goal_bar_sleep_val.setVisibility(View.VISIBLE);
				break;
			case R.id.btn_notes_edit_ok:
				btn_notes_edit.setVisibility(View.VISIBLE);
				btn_notes_edit_ok.setVisibility(View.GONE);
				// A field left empty keeps its goal.
				if (et_goal_bar_step_val.length() == 0) et_goal_bar_step_val.setText(targetSteps + "");
				if (et_goal_bar_distance_val.length() == 0) et_goal_bar_distance_val.setText(targetDistance + "");
				if (et_goal_bar_active_minutes_val.length() == 0) et_goal_bar_active_minutes_val.setText(targetActiveMinutes + "");
				if (et_goal_bar_calories_val.length() == 0) et_goal_bar_calories_val.setText(targetCalories + "");
				if (et_goal_bar_sleep_val.length() == 0) et_goal_bar_sleep_val.setText(targetSleep + "");
				// After the empty-field fills above, every field holds text. The saves below parse
				// each one with Integer.valueOf, so each must hold a whole number for all five
				// goals to be stored.
				tv_goal_bar_step_val.setText(et_goal_bar_step_val.getText()
						.toString());
				tv_goal_bar_distance_val.setText(et_goal_bar_distance_val
						.getText().toString());
				tv_goal_bar_active_minutes_val
						.setText(et_goal_bar_active_minutes_val.getText()
								.toString());
				tv_goal_bar_calories_val.setText(et_goal_bar_calories_val
						.getText().toString());
				tv_goal_bar_sleep_val.setText(et_goal_bar_sleep_val.getText()
						.toString());

				// save data
				ConfigHelper.setSharePref(getActivity(), "setting",
						"total_target_steps_key",
						Integer.valueOf(et_goal_bar_step_val.getText()
								.toString()));
				ConfigHelper.setSharePref(getActivity(), "setting",
						"total_target_distance_key",
						Integer.valueOf(et_goal_bar_distance_val.getText()
								.toString()));
				ConfigHelper.setSharePref(getActivity(), "setting",
						"total_target_active_minutes_key",
						Integer.valueOf(et_goal_bar_active_minutes_val.getText()
								.toString()));
				ConfigHelper.setSharePref(getActivity(), "setting",
						"total_target_calories_key",
						Integer.valueOf(et_goal_bar_calories_val.getText()
								.toString()));
				ConfigHelper.setSharePref(getActivity(), "setting",
						"total_target_sleep_key",
						Integer.valueOf(et_goal_bar_sleep_val.getText()
								.toString()));

				// TextView变成可见状态，EditText变成不可见状态
				tv_goal_bar_step_val.setVisibility(View.VISIBLE);
				tv_goal_bar_distance_val.setVisibility(View.VISIBLE);
				tv_goal_bar_active_minutes_val.setVisibility(View.VISIBLE);
				tv_goal_bar_calories_val.setVisibility(View.VISIBLE);
				tv_goal_bar_sleep_val.setVisibility(View.VISIBLE);

				et_goal_bar_step_val.setVisibility(View.GONE);
				et_goal_bar_distance_val.setVisibility(View.GONE);
				et_goal_bar_active_minutes_val.setVisibility(View.GONE);
				et_goal_bar_calories_val.setVisibility(View.GONE);
				et_goal_bar_sleep_val.setVisibility(View.GONE);
				// The wheels and a later sync start from the goals just saved.
				ReadGoalData();

				break;
			case R.id.rl_step:
				// Each popup is built on the first tap with the index current at that moment, then
				// reused on later taps.
				if (wheelWindowStep == null) {
					wheelWindowStep = new SelectWheelPopupWindow(
							getActivity(), arrStep, 8, current_step_item,
							new OnWheelScrollListener() {

								@Override
								public void onScrollingStarted(WheelView wheel) {
								}

								@Override
								public void onScrollingFinished(WheelView wheel) {
									// Only the wheel index and the display text change here;
									// preferences are written once a sync succeeds, from these
									// indices.
									current_step_item = wheel
											.getCurrentItem();
									tv_goal_bar_step_val
											.setText(arrStep[current_step_item]);
								}
							}, ls1);
				}
				// The popup is anchored to the activity's R.id.main view and shown at the bottom
				// centre of the screen.
				wheelWindowStep.showAtLocation((View) getActivity().findViewById(
						R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.rl_distance:
				if (wheelWindowDistance == null) {
					wheelWindowDistance = new SelectWheelPopupWindow(
							getActivity(), arrDistance, 8,
							current_distance_item, new OnWheelScrollListener() {

								@Override
								public void onScrollingStarted(WheelView wheel) {
								}

								@Override
								public void onScrollingFinished(WheelView wheel) {
									current_distance_item = wheel
											.getCurrentItem();
									tv_goal_bar_distance_val
											.setText(arrDistance[current_distance_item]);
								}
							}, ls1);
				}
				wheelWindowDistance.showAtLocation((View) getActivity().findViewById(
						R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.rl_calories:
				if (wheelWindowCalories == null) {
					wheelWindowCalories = new SelectWheelPopupWindow(
							getActivity(), arrCalories, 8,
							current_calories_item, new OnWheelScrollListener() {

								@Override
								public void onScrollingStarted(WheelView wheel) {
								}

								@Override
								public void onScrollingFinished(WheelView wheel) {
									current_calories_item = wheel
											.getCurrentItem();
									tv_goal_bar_calories_val
											.setText(arrCalories[current_calories_item]);
								}
							}, ls1);
				}
				wheelWindowCalories.showAtLocation((View) getActivity().findViewById(
						R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.rl_sleep:
				if (wheelWindowSleep == null) {
					// The sleep and minutes popups are built without ls1, so closing them does not
					// open the sync dialog.
					wheelWindowSleep = new SelectWheelPopupWindow(getActivity(),
							arrSleep, 8, current_sleep_item,
							new OnWheelScrollListener() {

								@Override
								public void onScrollingStarted(WheelView wheel) {
								}

								@Override
								public void onScrollingFinished(WheelView wheel) {
									current_sleep_item = wheel.getCurrentItem();
									tv_goal_bar_sleep_val
											.setText(arrSleep[current_sleep_item]);
								}
							});
				}
				wheelWindowSleep.showAtLocation((View) getActivity().findViewById(
						R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.rl_minutes:
				if (wheelWindowMinutes == null) {
					wheelWindowMinutes = new SelectWheelPopupWindow(
							getActivity(), arrMinutes, 8, current_minutes_item,
							new OnWheelScrollListener() {

								@Override
								public void onScrollingStarted(WheelView wheel) {
								}

								@Override
								public void onScrollingFinished(WheelView wheel) {
									current_minutes_item = wheel
											.getCurrentItem();
									tv_goal_bar_active_minutes_val
											.setText(arrMinutes[current_minutes_item]);
								}
							});
				}
				wheelWindowMinutes.showAtLocation((View) getActivity().findViewById(
						R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			default:
				break;

			}
		}
	};

	/**
	 * Marks the fragment bound, then binds BluetoothLeService, creating it if needed, and
	 * registers for its GATT broadcasts. onPause reverses each step while mIsBind is true.
	 */
	public void bindLeService() {
		mIsBind=true;
		Intent gattServiceIntent = new Intent(getActivity(),
				BluetoothLeService.class);
		getActivity().bindService(gattServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE);
		getActivity().registerReceiver(mGattUpdateReceiver,
				BluetoothLeService.makeGattUpdateIntentFilter());
	}

	// Code to manage Service lifecycle.
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// The local binder hands over the service instance directly; until this runs
			// mBluetoothLeService is null, and connectBluetooth and sendOrderToDevice skip their
			// calls to it.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			Log.i(TAG, "onServiceConnected()-->mBluetoothLeService="
					+ mBluetoothLeService);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
			Log.i(TAG, "SERVICE DISCONNECT...");
		}
	};

	/**
	 * Builds an 11-byte packet: head tag, two command bytes, the current local date and time, then
	 * the end tag.
	 */
	private byte[] SynTimeToZefit() {
		byte byteArray[] = new byte[11];
		byteArray[0] = 0x6E; // head tag
		byteArray[1] = 0x01; // command
		byteArray[2] = 0x15;
		Calendar calendar = Calendar.getInstance();

		int year = calendar.get(Calendar.YEAR);
		// The year takes two bytes, low byte first; year >> 8 supplies the high byte.
		byteArray[3] = (byte) year;
		byteArray[4] = (byte) (year >> 8);
		// Calendar.MONTH counts from 0, so one is added to send January as 1.
		byteArray[5] = (byte) (calendar.get(Calendar.MONTH) + 1);
		byteArray[6] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
		byteArray[7] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
		byteArray[8] = (byte) calendar.get(Calendar.MINUTE);
		byteArray[9] = (byte) calendar.get(Calendar.SECOND);
		byteArray[10] = (byte) 0x8F; // end tag;

		return byteArray;

	}

	/**
	 * Builds the packet for one order from the current wheel index and passes it to the service.
	 * Nothing is sent while the service is unbound.
	 */
	private void sendOrderToDevice(int orderType) {
		if (mBluetoothLeService != null) {
			byte[] orderByte = null;
			switch (orderType) {
			case 1:
				int ste = Integer.valueOf(arrStep[current_step_item]);
				// A steps goal over 99000 is sent as 99999; for example, the top wheel entry
				// 100000 goes out as 99999.
				if (ste > 99000) {
					ste = 99999;
				}
				orderByte = GetStepsBytes(ste);
				break;
			case 2:
				orderByte = GetCalorieBytes(Integer
						.valueOf(arrCalories[current_calories_item]));
				break;
			case 3:
				boolean hu = false;
				String unit = (String) ConfigHelper.getSharePref(
						getActivity(), "setting", "heightunit", 1);
				double m;
				// The wheel value times 1609.344, the number of metres in a mile, truncated by the
				// cast: 5 gives 8046.72 and is sent as 8046.
				m = Integer.valueOf(arrDistance[current_distance_item])
						.intValue()
						* 1609.344;
				// When the stored "heightunit" is "0", the miles-to-metres figure is sent;
				// otherwise the value is treated as kilometres and multiplied by 1000, so 5 sends
				// 5000.
				hu = (unit.equals("0") ? true : false);

				if (hu) {
					orderByte = GetDistanceBytes((int) m);
				} else {
					orderByte = GetDistanceBytes(Integer.valueOf(arrDistance[current_distance_item])
									.intValue() * 1000);
				}
				break;

			}
			if (mBluetoothLeService != null) {
				mBluetoothLeService.sendDataToPedometer(orderByte);
			}
			Logger.w(TAG, "要发送的命令是="
					+ NumberUtils.bytes2HexString(orderByte));
		}
	}

	/**
	 * A 9-byte packet: head tag, 0x01, command 0xA2, sub-type 0x01, the four value bytes and the
	 * end tag.
	 */
	private byte[] GetCalorieBytes(int Calories) {
		byte ByteRetArr[] = new byte[9];

		ByteRetArr[0] = 0x6E;
		ByteRetArr[1] = 0x01;
		ByteRetArr[2] = (byte) 0xA2;
		ByteRetArr[3] = 0x01;

		ByteRetArr[8] = (byte) 0x8F;
		// The four value bytes are stored in the reverse of the order intToByteArray returns them;
		// the same layout is used for distance and steps.
		ByteRetArr[4] = NumberUtils.intToByteArray(Calories)[3];
		ByteRetArr[5] = NumberUtils.intToByteArray(Calories)[2];
		ByteRetArr[6] = NumberUtils.intToByteArray(Calories)[1];
		ByteRetArr[7] = NumberUtils.intToByteArray(Calories)[0];

		return ByteRetArr;
	}

	/**
	 * Same layout as the calorie packet, but sub-type 0x02 marks the value as a distance in
	 * metres.
	 */
	private byte[] GetDistanceBytes(int Distance) {
		byte ByteRetArr[] = new byte[9];
		ByteRetArr[0] = 0x6E;
		ByteRetArr[1] = 0x01;
		ByteRetArr[2] = (byte) 0xA2;
		ByteRetArr[3] = 0x02;
		ByteRetArr[8] = (byte) 0x8F;
		ByteRetArr[4] = NumberUtils.intToByteArray(Distance)[3];
		ByteRetArr[5] = NumberUtils.intToByteArray(Distance)[2];
		ByteRetArr[6] = NumberUtils.intToByteArray(Distance)[1];
		ByteRetArr[7] = NumberUtils.intToByteArray(Distance)[0];

		return ByteRetArr;
	}

	/**
	 * An 8-byte packet with command 0x0D and no sub-type byte, so the four value bytes start at
	 * index 3.
	 */
	private byte[] GetStepsBytes(int Steps) {
		byte ByteRetArr[] = new byte[8];
		ByteRetArr[0] = 0x6E;
		ByteRetArr[1] = 0x01;
		ByteRetArr[2] = (byte) 0x0D;
		ByteRetArr[7] = (byte) 0x8F;
		ByteRetArr[3] = NumberUtils.intToByteArray(Steps)[3];
		ByteRetArr[4] = NumberUtils.intToByteArray(Steps)[2];
		ByteRetArr[5] = NumberUtils.intToByteArray(Steps)[1];
		ByteRetArr[6] = NumberUtils.intToByteArray(Steps)[0];

		return ByteRetArr;
	}

	/**
	 * Only 6-byte replies with 0x6e first and 0x01 at index 2 are read; any other data is ignored,
	 * so a sync that gets no such reply ends at the timeout.
	 */
	private void parseBytesArray(byte[] getData) {
		if (getData.length == 6 && getData[0] == 0x6e && getData[2] == 0x01) {

			// The first matching reply after service discovery resends the steps order instead of
			// being read as an acknowledgement.
			if (retValue == 0) {
				retValue = 1;
				orderType = 1; // 发送设目标指令
				sendOrderToDevice(orderType);

			} else if (getData[4] == 0x00 && getData[3] == 0x0D) {
				// Byte 3 matches the steps command 0x0D and byte 4 is 0, so the steps order was
				// accepted.
				orderType = 2; // 设置设备卡路里
				if (IsNeedSynCalDis) {
					sendOrderToDevice(orderType);
				} else {
					Log.d(TAG, "start A new Thread ......");
					new Thread(SetGoalRunnable).start();
				}
				Log.d(TAG, "step2");
			} else if (getData[4] == 0x00 && getData[3] == -0x5E) {
				// -0x5E is 0xA2 as a signed byte, the command shared by the calorie and distance
				// orders; orderType tells which of the two was just accepted.
				Log.d(TAG, "now ......");
				if (orderType == 2) {
					orderType = 3; // 设置设备里程
					sendOrderToDevice(orderType);
				} else if (orderType == 3) {
					Log.d(TAG, "start A new Thread ......");
					new Thread(SetGoalRunnable).start();
				}

			}
		}
	}

	/**
	 * Clears Needresponse so pending GATT broadcasts are ignored, then unbinds, unregisters,
	 * closes the service connection and clears mIsBind. This matches the registrations made in
	 * onResume.
	 */
	@Override
	public void onPause() {
		Needresponse = false;
		Log.d(TAG, "===onPause()");
		if (mIsBind) {
			Log.d(TAG, "STOP bind servcie / unreg recver");
			getActivity().unbindService(mServiceConnection);
			getActivity().unregisterReceiver(mGattUpdateReceiver);

			if (mBluetoothLeService != null) {
				mBluetoothLeService.close();
			}
			mBluetoothLeService = null;
			mIsBind=false;
		}

		// The battery receiver is registered in every onResume, so it is unregistered on every
		// pause, bound or not.
		getActivity().unregisterReceiver(mBatteryInfoReceiver);
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.d(TAG, "STOP...................");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Logger.w(TAG, "onDestroy()-->");
		super.onDestroy();
	}

	/**
	 * Binds the service and registers both receivers again on each resume, to match onPause.
	 */
	@Override
	public void onResume() {
		Log.d(TAG, "===onResume()");
		bindLeService();
		// CanReLoadData is set back to true right after, so only the one resume after the
		// Bluetooth-enable screen skips the reload.
		if (CanReLoadData)
			ReadGoalData();
		CanReLoadData = true;

		getActivity().registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		super.onResume();

	}

	/**
	 * Builds the same wheelWindowStep popup as a rl_step tap if that has not happened yet; its
	 * listener here updates only current_step_item and leaves the step text unchanged.
	 */
	public void step_clicked(View v) {

		if (wheelWindowStep == null) {
			wheelWindowStep = new SelectWheelPopupWindow(getActivity(),
					arrStep, 8, current_step_item, new OnWheelScrollListener() {

						@Override
						public void onScrollingStarted(WheelView wheel) {
						}

						@Override
						public void onScrollingFinished(WheelView wheel) {
							current_step_item = wheel.getCurrentItem();
						}
					}, ls1);
		}

		wheelWindowStep.showAtLocation((View) getActivity().findViewById(R.id.main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Asks for confirmation first; the Yes button checks the Bluetooth adapter and either asks the
	 * system to enable it or starts connectBluetooth.
	 */
	private View.OnClickListener SynClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// 连接帅选设备
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setPositiveButton(getString(android.R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Set before the adapter checks, so broadcasts are handled from here
							// on even if the user must first enable Bluetooth.
							Needresponse = true;
							BluetoothManager bluetoothManager = (BluetoothManager) getActivity()
									.getSystemService(Context.BLUETOOTH_SERVICE);
							BluetoothAdapter mBluetoothAdapter = bluetoothManager
									.getAdapter();
							if (mBluetoothAdapter == null) {
								Toast.makeText(getActivity(),
										R.string.error_bluetooth_not_supported,
										Toast.LENGTH_SHORT).show();
								return;
							}

							if (!mBluetoothAdapter.isEnabled()) {
								Intent enableBtIntent = new Intent(
										BluetoothAdapter.ACTION_REQUEST_ENABLE);
								// The enable request returns through onActivityResult and the
								// resume that follows; no sync starts from this branch, so the
								// user taps sync again once Bluetooth is on.
								CanReLoadData = false;
								getActivity().startActivityForResult(
										enableBtIntent, REQUEST_ENABLE_BT);

							} else {
								// The sequence starts with the steps order.
								orderType = 1;
								connectBluetooth();
							}
						}
					});
			builder.setNegativeButton(getString(android.R.string.no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			builder.setMessage(getString(R.string.synPedometer)).setTitle(
					getString(R.string.tips));
			AlertDialog b = builder.create();
			b.show();

		}
	};

	/**
	 * Resets the result flags, reads the saved device address and version from preferences, and
	 * asks the service to connect. It then shows the progress dialog and posts a timeout tagged
	 * with a fresh RandCode.
	 */
	private void connectBluetooth() {
		try {
			IsSynsuccessed = false;
			AlreadyReturn = false;
			needConnect = true;
			mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(),
					"setting", "MAC_KEY", 1);

			int minorVer = (int) ConfigHelper.getSharePref(getActivity(),
					"setting", "CURRENT_VER_MINOR_ITEM", 2);
			Log.d(TAG, "maddr is :" + mDeviceAddress + "  minorVer:"
					+ minorVer);
			// Minor versions below 12 leave the calorie and distance orders out, but the
			// assignment after this check sets IsNeedSynCalDis to false in every case.
			if (minorVer < 12) {
				IsNeedSynCalDis = false;
			} else {
				IsNeedSynCalDis = true;
			}
			// 临时改变
			IsNeedSynCalDis = false;
			boolean bRet = false;

			// If the service has not connected yet, nothing connects, and the timeout below
			// reports the failure.
			if (mBluetoothLeService != null) bRet = mBluetoothLeService.connect(mDeviceAddress);
			Log.d(TAG, "mBluetoothLeService.connect(mDeviceAddress)--》clicked--》"
					+ bRet);

			// A fresh code for this attempt. It goes into arg2 of the timeout message, and
			// mHandler compares it against RandCode when the timeout fires.
			RandCode = rand.nextInt(10000);
			ShowProgressDiag();
			Message curMsg = Message.obtain();
			curMsg.arg2 = RandCode;
			curMsg.what = SYNGOAL_TIMEOUT;
			IsTimeOut = false;
			// SCAN_PERIOD is 20000 ms; if no success or failure has been handled by then, the
			// timeout closes the connection and shows the failure dialog.
			mHandler.sendMessageDelayed(curMsg, SCAN_PERIOD); // delay定时之间，20s
		} catch (Exception ex) {

		}
	}

	/**
	 * Only a refusal to enable Bluetooth is handled here, with a toast; every other result goes to
	 * the default handling.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// User chose not to enable Bluetooth.
		if (requestCode == REQUEST_ENABLE_BT
				&& resultCode == Activity.RESULT_CANCELED) {
			Toast.makeText(getActivity(), R.string.open_bluetooth_device,
					Toast.LENGTH_SHORT).show();

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	// 处理同步广播回来的数据
	private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		// Driven by the service's broadcasts: connection sets mConnected, service discovery sends
		// the first order, and data replies go to parseBytesArray.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Needresponse) {
				final String action = intent.getAction();
				Logger.i(TAG, "BroadcastReceiver.action=" + action);
				if ("cn.l28s.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {
					Log.d(TAG, "Connected......................");
					mConnected = true;
				} else if ("cn.l28s.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED"
						.equals(action)) {
					Log.d(TAG, "DisConnected......................");

				} else if ("cn.l28s.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED"
						.equals(action)) {
					Log.d(TAG, "DISCOVERD......................");
					// needConnect is cleared first, so a repeated discovery broadcast does not
					// restart the order sequence.
					if (needConnect) {
						needConnect = false;
						retValue = 0;
						orderType = 1;
						sendOrderToDevice(orderType);
					}
				} else if ("cn.l28s.selnorex.pedometer.service.ACTION_DATA_AVAILABLE"
						.equals(action)) {
					// The reply bytes arrive in the EXTRA_DATA extra and are logged before
					// parsing.
					byte[] data = intent
							.getByteArrayExtra("cn.l28s.selnorex.pedometer.service.EXTRA_DATA");
					Logger.e(
							TAG,
							"获取到的数据2："
									+ NumberUtils.bytes2HexString(data)
									+ "ordertype:" + orderType);
					parseBytesArray(data);
				}
			}
		}
	};

	// 更新电量和时钟显示
	public BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {

		// Each battery broadcast refreshes both the battery percentage and the clock in the title
		// bar.
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int level = intent.getIntExtra("level", 0);
				// 获得手机总电量
				int scale = intent.getIntExtra("scale", 100);
				// Scales the level to a percentage, for example level 45 of scale 50 gives 90%;
				// the scale defaults to 100 when the extra is missing.
				int bstr = (level * 100) / scale;
				Log.d(TAG, "===电量：" + bstr + "%");
				top_title_battery.setText(bstr + "%");
				// The clock shows 24-hour hours and minutes in the default locale.
				SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
				String date = sDateFormat.format(new Date());
				top_title_time.setText(date);
			}
		}
	};

	/**
	 * Only shows the syncing progress dialog.
	 */
	private void GetCloudGoals() {
		ShowProgressDiag();
	}

	/**
	 * Receives the sync result: the timeout check, success or failure. Each one closes the service
	 * connection, closes the progress dialog and shows a result dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after onPause are dropped, because getActivity and the service
			// may no longer be usable then.
			if (!mIsBind) {
				return;
			}
			Log.d(TAG, "MSG is " + msg.what);
			switch (msg.what) {
			case SYNGOAL_TIMEOUT: // 回来超时时间检测
				// The timeout shows failure only when it belongs to the latest attempt and neither
				// success nor failure has already been handled.
				if (RandCode == msg.arg2) {
					if (!AlreadyReturn && !IsSynsuccessed) {
						if (mBluetoothLeService != null)
							mBluetoothLeService.close();
						IsSynsuccessed = false;

						CloseProgressDiag();
						DialogUtil.commonDialog(getActivity(),
								getString(R.string.app_name),
								getString(R.string.setting_failed));
					}
				}
				break;
			case SYNGOAL_SUCCESS: // 回来检测成功
				if (mBluetoothLeService != null)
					mBluetoothLeService.close();
				// AlreadyReturn stops the pending timeout from also reporting. The goals are then
				// saved from the wheel indices, not from the edit fields, so a successful sync
				// overwrites the stored values with the synced ones.
				AlreadyReturn = true;
				IsSynsuccessed = true;

				// 将修改的值存入配置文件中
				ConfigHelper.setSharePref(
						getActivity(),
						"setting",
						"total_target_steps_key",
						Integer.valueOf(arrStep[current_step_item]));
				ConfigHelper.setSharePref(
						getActivity(),
						"setting",
						"total_target_distance_key",
						Integer.valueOf(arrDistance[current_distance_item]));
				ConfigHelper.setSharePref(
						getActivity(),
						"setting",
						"total_target_calories_key",
						Integer.valueOf(arrCalories[current_calories_item]));
				ConfigHelper.setSharePref(getActivity(), "setting",
						"total_target_sleep_key",
						Integer.valueOf(arrSleep[current_sleep_item]));
				ConfigHelper
						.setSharePref(
								getActivity(),
								"setting",
								"total_target_active_minutes_key",
								Integer.valueOf(arrMinutes[current_minutes_item]));

				CloseProgressDiag();
				DialogUtil.commonDialog(getActivity(),
						getString(R.string.app_name),
						getString(R.string.success));

				break;
			// Sets the same flags as success, so the pending timeout stays silent, but saves no
			// goals.
			case SYNGOAL_FAIL: // 检测失败
				if (mBluetoothLeService != null)
					mBluetoothLeService.close();
				AlreadyReturn = true;
				IsSynsuccessed = false;

				CloseProgressDiag();
				DialogUtil.commonDialog(getActivity(),
						getString(R.string.app_name),
						getString(R.string.setting_failed));
				break;
			}
		}
	};

	/**
	 * The dialog is created once and then shown again. It is indeterminate and can be cancelled
	 * with the back key, but not by a touch outside it.
	 */
	private void ShowProgressDiag() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(getActivity(), null,
					getString(R.string.syndata), true, true);
		} else {
			mProgressDialog.show();
		}
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Builds five rows, each a map with "title", "val" and "img" keys, keeps them in the list
	 * field and returns that list.
	 */
	private List<Map<String, Object>> getData() {

		list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", getString(R.string.my_daily_steps));
		map.put("val", "7000");
		map.put("img", "");
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("title", getString(R.string.my_daily_distance));
		map.put("val", "5");
		map.put("img", "");
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("title", getString(R.string.my_daily_active_minutes));
		map.put("val", "30");
		map.put("img", "");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("title", getString(R.string.my_daily_calories));
		map.put("val", "7000");
		map.put("img", "");
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("title", getString(R.string.my_daily_sleep));
		map.put("val", "8");
		map.put("img", "");
		list.add(map);

		return list;
	}

	/**
	 * Dismisses the dialog if it was ever created; the instance is kept for ShowProgressDiag to
	 * show again.
	 */
	private void CloseProgressDiag() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

}
