/*
 * Shows one day's step totals against a step goal, plus a chart of stored records that grows seven
 * records at a time, read from a local database. initView binds the views and, on Android 4.3 or
 * later, gets the Bluetooth adapter, creates the DBService and starts two worker threads.
 * ThreadGetDBData loads the day held in calendar, and ThreadGetDB7Data adds the next page of
 * records to mAllRecordDataList; both post their results to the UI thread. The Bluetooth button
 * first asks for Bluetooth to be turned on if needed, then opens the sync screen. A successful
 * sync reloads the day and rebuilds the chart from offset zero.
 */
package cn.selnorex.ledong.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.ConfigHelper;
import apps.utils.Logger;
import apps.utils.PublicData;

import cn.selnorex.ledong.UI.AllRecordView;
import cn.selnorex.ledong.UI.CircularRangeSeekBar;
import cn.selnorex.ledong.UI.MyPullToRefreshView;
import cn.selnorex.ledong.model.AllRecordData;
import cn.selnorex.ledong.model.SportsEveryDate;
import cn.selnorex.ledong.service.DBService;
import cn.peldadex.ledong.activity.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class TabSportsStepDetailActivity extends Fragment {
	private CircularRangeSeekBar circulerrange_view;

	private static final String TAG = "TabSportsStepDetailActivity";
	private TextView textview_dist, textview_ener, textview_time;
	/**
	 * Screen density, set in initView and used to turn dp sizes into pixels for the chart.
	 */
	public static float scale = 1f;
	/**
	 * Chart records, shared by the loader threads, the sync reload and the UI-thread copy; all
	 * access to it and to currentDaySetpsDay is synchronized on this list.
	 */
	private List<AllRecordData> mAllRecordDataList = new LinkedList<AllRecordData>();
	private MyPullToRefreshView mPullRefreshScrollView;
	private ScrollView mScrollView;
	private TextView textview_day, textview_tagert_steps;

	private LinearLayout allLayout;
	private LinearLayout ll_sleeps;

	private TextView tv_bar_goalval_steps;
	private TextView tv_bar_goalval_distances;
	private TextView tv_bar_goalval_calories;
	private TextView tv_bar_goalval_sleeps;

	private ImageButton imagebutton_sub, imagebutton_add;
	private ImageButton btn_left, btn_right_bluetooth;

	private ProgressBar progressbar;
	private Calendar calendar;
	private SimpleDateFormat df;
	private SportsEveryDate mSportsEveryDate;

	private String mDeviceAddress;
	private BluetoothAdapter mBluetoothAdapter;
	// Set once the user turns Bluetooth on at this screen's request.
	private boolean bluetoothEnabledHere = false;
	private static final int REQUEST_ENABLE_BT = 111;
	private static final int REQUEST_DATA_LOADED = 222;
	private static final int RESULT_DATA_LOADED = 333;
	/**
	 * Message code handled by mHandler to show the sync button again and hide the progress bar.
	 */
	private static final int PROGRESSBAR_HIDE = 5551;

	private int screenWidth;

	private DBService dbService;
	/**
	 * Written by ThreadGetDBData on its own thread and read in the Runnable it posts to the UI
	 * thread.
	 */
	private int dayTime, dayEner, daySteps;
	private int targetSteps;
	/**
	 * Set on the UI thread once a chart page is drawn; MyLoadCallBack only starts another page
	 * while it is true, so only one page loads at a time.
	 */
	public boolean loadFinish;

	private View rootView;
	/**
	 * Offset of the next chart page in the database; it grows by 7 after each page and goes back
	 * to 0 on a post-sync reload.
	 */
	private int currentDaySetpsDay = 0;
	private int page = 1;
	private TextView tv_bar_real_steps;
	private TextView tv_bar_real_distances;
	private TextView tv_bar_real_calories;
	private TextView tv_bar_real_sleeps;
	private LinearLayout ll_steps, ll_distances, ll_calories;
	private RelativeLayout rl_steps;
	private LinearLayout ll_steps_sub01;
	private LinearLayout ll_steps_sub02;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and bound only once and then returned again on later calls, so
		// loaded data and listeners stay in place when the fragment is shown again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.sports_steps_view, container,
					false);
			initView();
		}

		return rootView;
	}

	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		scale = dm.density;
		((TextView) rootView.findViewById(R.id.title))
				.setText(R.string.sports_title);

		textview_dist = (TextView) rootView.findViewById(R.id.textview_dist);
		textview_ener = (TextView) rootView.findViewById(R.id.textview_ener);
		textview_time = (TextView) rootView.findViewById(R.id.textview_time);
		tv_bar_real_steps = (TextView) rootView
				.findViewById(R.id.tv_bar_real_steps);
		tv_bar_real_distances = (TextView) rootView
				.findViewById(R.id.tv_bar_real_distances);
		tv_bar_real_calories = (TextView) rootView
				.findViewById(R.id.tv_bar_real_calories);
		tv_bar_real_sleeps = (TextView) rootView
				.findViewById(R.id.tv_bar_real_sleeps);

		tv_bar_goalval_steps = (TextView) rootView
				.findViewById(R.id.tv_bar_goalval_steps);
		tv_bar_goalval_distances = (TextView) rootView
				.findViewById(R.id.tv_bar_goalval_distances);
		tv_bar_goalval_calories = (TextView) rootView
				.findViewById(R.id.tv_bar_goalval_calories);
		tv_bar_goalval_sleeps = (TextView) rootView
				.findViewById(R.id.tv_bar_goalval_sleeps);

		ll_steps = (LinearLayout) rootView.findViewById(R.id.ll_steps);
		ll_distances = (LinearLayout) rootView
				.findViewById(R.id.ll_distances);
		ll_calories = (LinearLayout) rootView.findViewById(R.id.ll_calories);
		ll_sleeps = (LinearLayout) rootView.findViewById(R.id.ll_sleeps);

		ll_steps.setOnClickListener(clickLister);
		ll_sleeps.setOnClickListener(clickLister);

		initDataView();

		progressbar = (ProgressBar) rootView.findViewById(R.id.progressbar);

		mPullRefreshScrollView = (MyPullToRefreshView) rootView
				.findViewById(R.id.pull_refresh_scrollview);
		// Pull-to-refresh is turned off, so the refresh listener below does not fire from a pull
		// gesture.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
					}

				});
		mScrollView = mPullRefreshScrollView.getRefreshableView();

		textview_day = (TextView) rootView.findViewById(R.id.textview_day);
		imagebutton_sub = (ImageButton) rootView
				.findViewById(R.id.imagebutton_sub);
		imagebutton_add = (ImageButton) rootView
				.findViewById(R.id.imagebutton_add);
		imagebutton_sub.setOnClickListener(clickLister);
		imagebutton_add.setOnClickListener(clickLister);
		// "E" adds the short weekday name after the date, in the default locale.
		df = new SimpleDateFormat("yyyy-MM-dd E");
		// Holds the current time of day as well as the date, and the day buttons keep that time
		// when they step back and forth.
		calendar = Calendar.getInstance();
		textview_day.setText(df.format(calendar.getTime()));

		btn_left = (ImageButton) rootView.findViewById(R.id.btn_left);
		btn_right_bluetooth = (ImageButton) rootView
				.findViewById(R.id.btn_right_bluetooth);
		btn_left.setOnClickListener(clickLister);
		btn_right_bluetooth.setOnClickListener(clickLister);

		Logger.e(TAG, "android.os.Build.VERSION.SDK_INT="
				+ android.os.Build.VERSION.SDK_INT);
		textview_tagert_steps = (TextView) rootView
				.findViewById(R.id.textview_tagert_steps);
		allLayout = (LinearLayout) rootView.findViewById(R.id.all_layout);

		// Below Android 4.3 only a dialog is shown, and its OK button finishes the host activity.
		// No adapter, DBService or loader is created, so mBluetoothAdapter stays null and the
		// Bluetooth button only shows the not-supported toast.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			new AlertDialog.Builder(this.getActivity())
					.setTitle(R.string.os_hint_title)
					.setMessage(
							getString(R.string.os_hint_content)
									+ android.os.Build.VERSION.RELEASE)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									getActivity().finish();
								}
							}).show();

		} else {
			final BluetoothManager bluetoothManager = (BluetoothManager) getActivity()
					.getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
			Logger.i(TAG, ">>>>>>>>>>>>>aaa:[" + mBluetoothAdapter + "]");

			mSportsEveryDate = new SportsEveryDate();
			dbService = new DBService(getActivity());
			new ThreadGetDBData().start();
			// The first page starts at offset 0, just before the loader that reads it is started.
			currentDaySetpsDay = 0;
			new ThreadGetDB7Data().start();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.i(TAG, "requestCode=" + requestCode + " resultCode="
				+ resultCode);
		// A refusal of the Bluetooth request only shows a toast; super.onActivityResult is called
		// only in the other branch.
		if (requestCode == REQUEST_ENABLE_BT
				&& resultCode == Activity.RESULT_CANCELED) {
			Toast.makeText(getActivity(), R.string.open_bluetooth_device,
					Toast.LENGTH_SHORT).show();
		} else {
			// Bluetooth is on now: the sync that waited for it goes ahead.
			if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
				bluetoothEnabledHere = true;
				// Runs the Bluetooth button's click handler again; with the adapter now enabled it
				// goes on to open the sync screen.
				btn_right_bluetooth.performClick();
			}
			if (requestCode == REQUEST_DATA_LOADED
					&& resultCode == RESULT_DATA_LOADED) {
				new ThreadGetDBData().start();
				// Clearing the list and resetting the offset together, under the list's lock,
				// keeps a running page loader from mixing new records into the old offset.
				synchronized (mAllRecordDataList) {
				mAllRecordDataList.clear();
				currentDaySetpsDay = 0;
				}
				new ThreadGetDB7Data().start();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	public void onResume() {
		Logger.w(TAG, "onResume()-->");
		super.onResume();

	}

	@Override
	public void onPause() {
		Logger.w(TAG, "onPause()-->");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Bluetooth is switched off again when this fragment is destroyed, if it was turned on at
		// this screen's request.
		if (mBluetoothAdapter != null && bluetoothEnabledHere) {
			mBluetoothAdapter.disable();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the thread that created the fragment, which lets it change views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESSBAR_HIDE:
				btn_right_bluetooth.setVisibility(View.VISIBLE);
				progressbar.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	};
	View.OnClickListener clickLister = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.ll_steps:
				Logger.i(TAG, "steps>>>>>>>>>>-->");
				break;
			case R.id.ll_sleeps:
				Logger.i(TAG, "sleeps>>>>>>>>>>-->");
				break;
			case R.id.btn_right_bluetooth:
				// With no adapter (no Bluetooth, or the pre-4.3 path) the sync is not started.
				if (mBluetoothAdapter == null) {
					Toast.makeText(getActivity(),
							R.string.error_bluetooth_not_supported,
							Toast.LENGTH_SHORT).show();
					break;
				}
				// The binding flag is read again from storage on each click; when no pedometer is
				// bound, the click does nothing.
				PublicData.BindingPedometer = PublicData
						.isBindingPedometer(getActivity());
				if (PublicData.BindingPedometer) {
					if (!mBluetoothAdapter.isEnabled()) {
						Intent enableBtIntent = new Intent(
								BluetoothAdapter.ACTION_REQUEST_ENABLE);
						// The answer comes back to onActivityResult with REQUEST_ENABLE_BT.
						startActivityForResult(enableBtIntent,
								REQUEST_ENABLE_BT);
					} else {
						btn_right_bluetooth.setVisibility(View.VISIBLE);
						// The device address saved in the "setting" preferences under "MAC_KEY" is
						// passed to the sync screen, whose result comes back as
						// REQUEST_DATA_LOADED.
						mDeviceAddress = (String) ConfigHelper.getSharePref(
								getActivity(), "setting", "MAC_KEY", 1);
						Intent mIntent = new Intent(getActivity(),
								SynDataActivity2.class);
						mIntent.putExtra("mac", mDeviceAddress);
						startActivityForResult(mIntent, REQUEST_DATA_LOADED);
					}
				}
				break;
			case R.id.imagebutton_sub:
				// Going back a day has no lower limit, and the day is reloaded each time.
				calendar.add(Calendar.DAY_OF_MONTH, -1);
				textview_day.setText(df.format(calendar.getTime()));
				new ThreadGetDBData().start();
				break;
			case R.id.imagebutton_add:
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				Date nowDate = new Date();
				// The compare uses the full timestamp, including the time of day kept in calendar.
				// Example: opened at 10:00 today, one press forward lands on tomorrow 10:00, which
				// is later than now, so the toast shows and the day is stepped back.
				if (calendar.getTime().getTime() > nowDate.getTime()) {
					Toast.makeText(getActivity(), R.string.no_more_data,
							Toast.LENGTH_SHORT).show();
					calendar.add(Calendar.DAY_OF_MONTH, -1);
				} else {
					textview_day.setText(df.format(calendar.getTime()));
					new ThreadGetDBData().start();

				}
				break;
			}
		}
	};

	/**
	 * Zero placeholders shown until ThreadGetDBData posts real values.
	 */
	private void initDataView() {
		textview_dist.setText(getString(R.string.dist) + " 0.00");
		textview_ener.setText(getString(R.string.ener) + " 0.00");
		textview_time.setText(getString(R.string.time) + " 0.00");
	}

	/**
	 * The chart is rebuilt on every page load rather than updated. Sizes are given in dp times
	 * scale. Example: a width of 1080 px at scale 2 gives 1080 - 80 = 1000 px wide, 340 px tall, a
	 * 300 px content height and 30 px spacing.
	 */
	private void initAllView(List<AllRecordData> allDatas) {
		allLayout.removeAllViews();// 清空
		AllRecordView allView = new AllRecordView(rootView.getContext());
		allView.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth - 40
				* scale), (int) (170 * scale)));
		allView.setContentSize((int) (screenWidth - 40 * scale),
				(int) (150 * scale));
		allView.setSpace((int) (15 * scale));
		allView.setData(allDatas);
		// The step goal from totalTargetSteps serves as the chart's reference value.
		allView.setStandard(targetSteps);
		allView.setLoadCallBack(new MyLoadCallBack());

		allLayout.addView(allView);
	}

	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(4 * 1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mPullRefreshScrollView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	// 读取日、周、月详细数据
	private class ThreadGetDBData extends Thread {
		@Override
		public synchronized void run() {

			mSportsEveryDate = dbService.getSportsEveryDate(calendar);// 根据时间获取数据

			// A day with no stored record shows 0 steps and 0 energy.
			if (mSportsEveryDate != null) {
				dayEner = mSportsEveryDate.date_cal;
				daySteps = mSportsEveryDate.date_steps;
			} else {
				dayEner = 0;
				daySteps = 0;
			}
			// The time value is always set to 0 here, so the time fields show 0.0.
			dayTime = 0;
			Logger.i(TAG, "dayTime0=" + dayTime + " dayEne0r =" + dayEner
					+ " dayStep0s=" + daySteps);
			// The user may have left the screen while the day loaded.
			Activity activity = getActivity();
			if (activity == null) return;
			// Read on this worker thread before posting, since it reads the stored settings.
			targetSteps = totalTargetSteps();

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Logger.i(TAG, "dayTime=" + dayTime + " dayEner ="
							+ dayEner + " daySteps=" + daySteps);
					textview_time.setText(getString(R.string.time)
							+ " "
							+ (Math.round((((float) dayTime) / 60) * 100) / 100f));
					// Distance assumes 0.75 m per step, shown in km rounded to two decimals.
					// Example: 1234 steps gives 925.5 m, or 0.9255 km; times 100 is 92.55, which
					// rounds to 93, giving 0.93.
					textview_dist.setText(getString(R.string.dist)
							+ " "
							+ (Math.round(((double) daySteps * 0.75) / 1000 * 100) / 100f));
					textview_ener.setText(getString(R.string.ener) + " "
							+ dayEner);

					textview_tagert_steps.setText(getString(R.string.goal)
							+ targetSteps + (getString(R.string.steps)));

					tv_bar_real_steps.setText("" + daySteps);
					tv_bar_real_distances.setText(Math
							.round(((double) daySteps * 0.75) / 1000 * 100)
							/ 100f + getString(R.string.km));
					tv_bar_real_calories.setText(dayEner
							+ getString(R.string.kcal));
					tv_bar_real_sleeps.setText(Math.round((((float) dayTime) / 60) * 100)
							/ 100f + getString(R.string.time_hour));

					tv_bar_goalval_steps.setText("" + targetSteps);
					tv_bar_goalval_distances.setText("");
					tv_bar_goalval_calories.setText("");
					tv_bar_goalval_sleeps.setText("");
				}
			});

		}
	}

	/**
	 * Adds up the step targets of the four goal slots that are switched on. Each switched-on slot
	 * adds (stored item + 1) * 1000. Example: slots 1 and 3 on with items 4 and 2 give 5000 + 3000
	 * = 8000. With none on, the goal falls back to 7000. The casts show the stored values come
	 * back as Integer and Boolean.
	 */
	private int totalTargetSteps() {
		int current_steps_item1 = (Integer) ConfigHelper.getSharePref(getActivity(), "setting",
				"steps_item1", 2);

		int current_steps_item2 = (Integer) ConfigHelper.getSharePref(getActivity(), "setting",
				"steps_item2", 2);
		int current_steps_item3 = (Integer) ConfigHelper.getSharePref(getActivity(), "setting",
				"steps_item3", 2);
		int current_steps_item4 = (Integer) ConfigHelper.getSharePref(getActivity(), "setting",
				"steps_item4", 2);

		Boolean current_togglebutton_time1 = (Boolean) ConfigHelper.getSharePref(
				getActivity(), "setting", "current_togglebutton_time1",
				4);
		Boolean current_togglebutton_time2 = (Boolean) ConfigHelper.getSharePref(
				getActivity(), "setting", "current_togglebutton_time2",
				4);
		Boolean current_togglebutton_time3 = (Boolean) ConfigHelper.getSharePref(
				getActivity(), "setting", "current_togglebutton_time3",
				4);
		Boolean current_togglebutton_time4 = (Boolean) ConfigHelper.getSharePref(
				getActivity(), "setting", "current_togglebutton_time4",
				4);

		int total_target_steps = 0;
		if (current_togglebutton_time1) {
			total_target_steps += (current_steps_item1 + 1) * 1000;
		}
		if (current_togglebutton_time2) {
			total_target_steps += (current_steps_item2 + 1) * 1000;
		}
		if (current_togglebutton_time3) {
			total_target_steps += (current_steps_item3 + 1) * 1000;
		}
		if (current_togglebutton_time4) {
			total_target_steps += (current_steps_item4 + 1) * 1000;
		}

		if (total_target_steps == 0) {
			total_target_steps = 7000;
		}
		return total_target_steps;
	}

	// 读取接下来7天的统计数据
	private class ThreadGetDB7Data extends Thread {
		@Override
		public void run() {
			// Loaders, the sync reload and the chart's copy take turns on the list and its offset.
			synchronized (mAllRecordDataList) {
			// Each new page of 7 is put at the front of the list, ahead of the pages already
			// loaded. Example: offsets 0, then 7, then 14 as pages load.
			mAllRecordDataList.addAll(0, dbService.getAllRecordDataList(
					currentDaySetpsDay, 7));
			Logger.i(TAG, "currentDaySetpsDay=" + currentDaySetpsDay
					+ " size=" + mAllRecordDataList.size());
			currentDaySetpsDay += 7;
			}

			// The user may have left the screen while the page loaded.
			Activity activity = getActivity();
			// If the fragment has left its activity, the page stays in the list but nothing is
			// drawn, and loadFinish stays as it was.
			if (activity == null) return;
			targetSteps = totalTargetSteps();

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The chart gets its own copy, taken under the lock, so a loader adding to the
					// shared list later cannot change what the chart is drawing.
					ArrayList<AllRecordData> allDatas = new ArrayList<AllRecordData>();
					synchronized (mAllRecordDataList) {
					for (int i = 0; i < mAllRecordDataList.size(); i++) {
						allDatas.add(mAllRecordDataList.get(i));
					}
					}
					initAllView(allDatas);
					loadFinish = true;
				}
			});

		}
	}

	/**
	 * Called by the chart when it wants more records. The loadFinish guard drops requests made
	 * before the first page is drawn or while a page is still loading.
	 */
	private class MyLoadCallBack implements AllRecordView.LoadCallBack {

		@Override
		public void load() {
			if (loadFinish) {
				Logger.i(TAG, "MyLoadCallBack-->");
				loadFinish = false;
				new ThreadGetDB7Data().start();
			}
		}

	}

	public void detail_steps(View view) {
		Logger.i(TAG, "ssssssssssssssssssssss-->");
	}

	public void detail_sleeps(View view) {
		Logger.i(TAG, "seeeeeeeeeeeee-->");
	}

}
