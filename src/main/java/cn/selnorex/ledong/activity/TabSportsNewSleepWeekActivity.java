/*
 * Shows one week of sleep totals as a bar chart against a target number of hours. onResume reads
 * the target, sets calendar to the Monday of the current week through showWeekCalendar, and calls
 * getSleepData, which shows a progress dialog and asks CloudDataService for that week's totals;
 * the reply comes back through mHandler, where parseData fills mDatas with seven Monday-to-Sunday
 * entries before showRealAndGoalData and initAllSleepView draw them. The previous and next buttons
 * move calendar by seven days and reload. Swipes and the day and month tabs restart MainActivity
 * with a dateType code. The fields calendar, firstDayOfWeek, mDatas and mProgressDialog are shared
 * by all these paths.
 */
package cn.selnorex.ledong.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.Logger;
import apps.utils.TimesrUtils;

import cn.selnorex.ledong.UI.AllSleepRecordView;
import cn.selnorex.ledong.application.GlobalApp;
import cn.selnorex.ledong.model.AllSleepRecordData;
import cn.selnorex.ledong.model.SleepData;
import cn.selnorex.ledong.model.SleepTime;
import cn.selnorex.ledong.model.SportsEveryDate;
import cn.selnorex.ledong.service.CloudDataService;
import cn.selnorex.ledong.service.DBService;
import cn.selnorex.ledong.service.DataService;
import cn.selnorex.ledong.service.DownloadSleepDataService;
import cn.peldadex.ledong.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabSportsNewSleepWeekActivity extends Fragment{
	private static final String TAG = "TabSportsNewSleepWeekActivity";
	private GlobalApp app;

	/* 公共 */
	private RelativeLayout common_day_layout;
	private TextView common_day_tv_left01;
	private TextView common_day_tv_left02;
	private TextView common_day_tv_right01;
	private TextView common_day_tv_right02;

	private RelativeLayout common_weekAndMonth_layout;
	private TextView common_weekAndMonth_tv_center01;
	private TextView common_weekAndMonth_tv_center02;
	private TextView common_weekAndMonth_tv_center03;

	private LinearLayout common_show_layout;
	private ImageView common_show_split01;
	private ImageView common_show_split02;

	private ImageView common_preAndNext_up;
	private ImageView common_preAndNext_up_down;
	private ImageView common_preAndNext_down;

	private List<AllSleepRecordData> mDatas;

	private LinearLayout common_layout;

	private ImageButton btn_left;
	private LinearLayout layout_top_title;
	private TextView tv_day;
	private TextView tv_week;
	private TextView tv_months;

	private ImageButton imagebutton_sub;
	private ImageButton imagebutton_add;

	private TextView title;

	private TextView textview_top;
	private TextView textview_bottom;

	private CloudDataService cloudDataService;
	private Calendar calendar;

	private View rootView;

	/* 获取屏幕数据 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * Screen density read in init; initAllSleepView multiplies its dp sizes by it to get pixels.
	 */
	public static float scale = 1;
	private Date firstDayOfWeek;
	/**
	 * Filled by CommonThreadGetDBData on a background thread, copied on the UI thread, then
	 * cleared there.
	 */
	private List<AllSleepRecordData> mAllSleepRecordDataList = new LinkedList<AllSleepRecordData>();
	/**
	 * Offset passed to dbService.getAllSleepRecordDataList; it grows by 7 after each background
	 * load.
	 */
	private int currentDaySleepsDay = 0;
	/**
	 * View code, "4402" for this week view once init runs; the touch listener only switches views
	 * while it holds that value, and the same codes go to MainActivity as the dateType extra.
	 */
	private String commonShowType = "";
	private SportsEveryDate mSportsEveryDate;// 运动数据
	private ProgressDialog mProgressDialog = null;
	/**
	 * Holds the last cloud reply body; mHandler replaces it with the body of each successful
	 * message.
	 */
	public String respondBody = "";
	private DBService dbService;

	/**
	 * Goal hours drawn as the chart standard and shown as text; onResume sets it to 8 unless the
	 * stored preference is positive.
	 */
	private int targetSleep;
	
	public boolean loadFinish;
	
	/**
	 * Gate for MySleepLoadCallBack: a database load starts only while it is true, and it is set
	 * true again only after the chart has been redrawn on the UI thread.
	 */
	public boolean loadSleepFinish;

	// 滑动手势的起点和终点坐标
	private float x1;
	private float x2;
	private float y1;
	private float y2;
	
	// 广播接受数据
	private final BroadcastReceiver mRecData = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions come from the filter DownloadSleepDataService builds, which
			// onActivityCreated registers.
			final String action = intent.getAction();
			Logger.i(TAG, "BroadcastReceiver.action=" + action);
			if ("cn.selnorex.pedometer.service.DOWNLOADSLEEP_DATA_OK".equals(action)) {
				// getActivity() is checked because the broadcast can arrive after the fragment has
				// been detached.
				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}

				// A finished download triggers a fresh load of the shown week, which shows its own
				// progress dialog again.
				getSleepData();
			} else if ("cn.selnorex.pedometer.service.DOWNLOADSLEEP_DATA_FAIL".equals(action)) {
				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				// On failure the chart keeps whatever it showed before; only the dialog is closed.
				Toast.makeText(TabSportsNewSleepWeekActivity.this.getActivity(), R.string.download_sportdata_fail, Toast.LENGTH_LONG).show();
			}
		}
	};

	// 支持向上向下滑动手势
	private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {

		@Override
		public void onTouchEvent(MotionEvent event) {
			// The press position is stored on ACTION_DOWN so ACTION_UP can measure the vertical
			// distance.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				x1 = event.getX();
				y1 = event.getY();
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				x2 = event.getX();
				y2 = event.getY();
				Log.d(TAG, ">>>>y1:" + y1 + "|y2:" + y2);
				// A swipe counts only past 200 pixels; for example a press at y 900 lifted at y
				// 600 gives 300, an upward swipe to the month view.
				if (y1 - y2 > 200) {
					// 上滑到月
					if ("4402".equals(commonShowType)) {
						// The new view opens by restarting MainActivity with the code and
						// finishing this one, so no state in this fragment survives the switch.
						commonShowType = "4403";
						Log.d(TAG, ">>从周上滑到月：" + commonShowType);

						Intent mIntent = new Intent(getActivity(),
								MainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("dateType", "4403");
						mIntent.putExtras(bundle);

						getActivity().startActivity(mIntent);
						getActivity().finish();
						getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
					}
				} else if (y2 - y1 > 200) {
					// 下滑到天的详细
					calendar.setTime(new Date());
					// calendar has just been reset to today even if the type check here fails.
					if ("4402".equals(commonShowType)) {
						commonShowType = "440101";
						Log.d(TAG, ">>从周下滑到天的详细：" + commonShowType);

						Intent mIntent = new Intent(getActivity(),
								MainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("dateType", "440101");
						mIntent.putExtras(bundle);

						getActivity().startActivity(mIntent);
						getActivity().finish();
						getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
					}
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// app stays null when there is no activity, and onResume then falls back to the current
		// date.
		if (getActivity() != null) {
			app = (GlobalApp) getActivity().getApplication();
		}

		// The inflated view is kept across calls, so only the first call registers the touch
		// listener and wires the views; later calls return the same hierarchy.
		if (rootView == null) {
			((MainActivity) getActivity()).registerMyTouchListener(mTouchListener);
			rootView = inflater.inflate(R.layout.sports_view_new_step_day,
					container, false);
			findView();
			init();
			setListeners();
		}
		return rootView;
	}

	private void findView() {
		title = (TextView) rootView.findViewById(R.id.title);
		btn_left = (ImageButton) rootView.findViewById(R.id.btn_left);
		layout_top_title = (LinearLayout) rootView
				.findViewById(R.id.layout_top_title);
		tv_day = (TextView) rootView.findViewById(R.id.tv_day);
		tv_week = (TextView) rootView.findViewById(R.id.tv_week);
		tv_months = (TextView) rootView.findViewById(R.id.tv_months);
		textview_top = (TextView) rootView.findViewById(R.id.textview_top);
		textview_bottom = (TextView) rootView
				.findViewById(R.id.textview_bottom);
		imagebutton_sub = (ImageButton) rootView
				.findViewById(R.id.imagebutton_sub);
		imagebutton_add = (ImageButton) rootView
				.findViewById(R.id.imagebutton_add);
		common_layout = (LinearLayout) rootView.findViewById(R.id.common_layout);

		common_day_layout = (RelativeLayout) rootView.findViewById(R.id.common_day_layout);
		common_day_tv_left01 = (TextView) rootView.findViewById(R.id.common_day_tv_left01);
		common_day_tv_left02 = (TextView) rootView.findViewById(R.id.common_day_tv_left02);
		common_day_tv_right01 = (TextView) rootView.findViewById(R.id.common_day_tv_right01);
		common_day_tv_right02 = (TextView) rootView.findViewById(R.id.common_day_tv_right02);

		common_weekAndMonth_layout = (RelativeLayout)rootView.findViewById(R.id.common_weekAndMonth_layout);
		common_weekAndMonth_tv_center01 = (TextView)rootView.findViewById(R.id.common_weekAndMonth_tv_center01);
		common_weekAndMonth_tv_center02 = (TextView)rootView.findViewById(R.id.common_weekAndMonth_tv_center02);
		common_weekAndMonth_tv_center03 = (TextView)rootView.findViewById(R.id.common_weekAndMonth_tv_center03);

		common_show_layout = (LinearLayout)rootView.findViewById(R.id.common_show_layout);
		common_show_split01 = (ImageView) rootView.findViewById(R.id.common_show_split01);
		common_show_split02 = (ImageView) rootView.findViewById(R.id.common_show_split02);

		common_preAndNext_up = (ImageView) rootView.findViewById(R.id.common_preAndNext_up);
		common_preAndNext_up_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_up_down);
		common_preAndNext_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_down);
	}

	/**
	 * Sets up the week layout: the day panel and two of the three arrow images are hidden, and the
	 * combined up-down arrow and week panel are shown.
	 */
	private void init() {
		title.setVisibility(View.GONE);
		layout_top_title.setVisibility(View.VISIBLE);
		// 默认是selected图
		tv_week.setBackgroundResource(R.drawable.top_week_off_pressed);
		textview_top.setVisibility(View.GONE);
		// 默认周数据，此时tv_week是暗色图标
		commonShowType = "4402";
		// 获得手机的宽度和高度像素单位为px
		{
			DisplayMetrics dm = new DisplayMetrics();
			dm = getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			Log.d(TAG, ">>width:" + screenWidth + "|height:" + screenHeight);

			// Must run before any chart is built, since initAllSleepView sizes the chart from
			// scale.
			scale = getResources().getDisplayMetrics().density;
		}// 获得手机的宽度和高度像素单位为px

		// 公共
		common_show_split01.setVisibility(View.GONE);
		common_show_split02.setVisibility(View.VISIBLE);

		common_day_layout.setVisibility(View.GONE);
		common_weekAndMonth_layout.setVisibility(View.VISIBLE);

		common_preAndNext_up_down.setVisibility(View.VISIBLE);
		common_preAndNext_up.setVisibility(View.GONE);
		common_preAndNext_down.setVisibility(View.GONE);

		// 运动数据
		mSportsEveryDate = new SportsEveryDate();

		// The database service is only used by getDataFromLocal and CommonThreadGetDBData.
		dbService = new DBService(getActivity());
	}

	/**
	 * tv_week gets no listener because this fragment already shows the week.
	 */
	public void setListeners() {
		btn_left.setOnClickListener(clickLister);
		imagebutton_sub.setOnClickListener(clickLister);
		imagebutton_add.setOnClickListener(clickLister);

		tv_day.setOnClickListener(clickLister);
		tv_months.setOnClickListener(clickLister);
	}

	/**
	 * One listener serves every button; the view id picks the action.
	 */
	View.OnClickListener clickLister = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
			{
				// An empty dateType sends MainActivity back without picking a day, week or month
				// view.
				Intent mIntent = new Intent(getActivity(),
						MainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("dateType", "");
				mIntent.putExtras(bundle);

				getActivity().startActivity(mIntent);
				getActivity().finish();

				break;
			}
			case R.id.imagebutton_sub:
			{
				// Going back always reloads, because showWeekCalendar only refuses weeks that
				// start after now.
				showWeekCalendar(-7);
				getSleepData();
				break;
			}
			case R.id.imagebutton_add:
			{
				// Going forward reloads only when showWeekCalendar accepted the new week; a
				// refused week leaves calendar where it was.
				if (showWeekCalendar(7))
					getSleepData();
				break;
			}
			case R.id.tv_day:
			{
				// Both tab clicks mirror the swipes: store the code, restart MainActivity with it,
				// and finish this activity.
				commonShowType = "4401";
				Log.d(TAG, ">>从周下滑到天：" + commonShowType);

				Intent mIntent = new Intent(getActivity(),
						MainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("dateType", commonShowType);
				mIntent.putExtras(bundle);

				getActivity().startActivity(mIntent);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
				break;
			}
			case R.id.tv_months:
			{
				commonShowType = "4403";
				Log.d(TAG, ">>从周上滑到月：" + commonShowType);

				Intent mIntent = new Intent(getActivity(),
						MainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("dateType", commonShowType);
				mIntent.putExtras(bundle);

				getActivity().startActivity(mIntent);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
				break;
			}

			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onResume() {
		Logger.w(TAG, "onResume()-->");
		// Runs on every resume, so a goal changed in settings appears when the user returns.
		targetSleep = 8;

		Object o = ConfigHelper.getSharePref(getActivity(),
				"setting", "total_target_sleep_key", 2);
		// The cast assumes getSharePref returns an Integer for this key.
		int shpSleep = (Integer)o;

		// Zero or negative stored values keep the default of 8 hours.
		if (shpSleep > 0) {
			targetSleep = shpSleep;
		}

		title.setText(R.string.sports_title);
		textview_top.setText(getString(R.string.week));
		Log.d(TAG, "<<==Global App:"+app);
		Date curDate = new Date();
		// The date chosen elsewhere in the app sets the starting week; a missing app or null date
		// means today.
		if(app != null) {
			Log.d(TAG, "<<==Global App is not null");
			curDate = app.getCurDate();
			if(curDate == null)
				curDate = new Date();
		} else {
			Log.d(TAG, "<<==Global App is null");
		}
		// 设置日历的数据
		{
			// calendar is rebuilt on each resume, so weeks browsed earlier are discarded.
			calendar = Calendar.getInstance();
			calendar.setTime(curDate);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String date = sdf.format(calendar.getTime());
			Log.d(TAG, "<<==date:" + date);

			// showWeekCalendar(0) below replaces firstDayOfWeek with the Monday it snaps to, so
			// this value only feeds the label built here.
			firstDayOfWeek = CommonUtil.getFirstDayOfWeek(calendar.getTime());
			Log.d(TAG, "<<==firstDayOfWeek:"+firstDayOfWeek);
			Date w_begin = firstDayOfWeek;
			Date w_end = CommonUtil.getLastDayOfWeek(w_begin);

			Resources res = getResources();
			Configuration conf = res.getConfiguration();
			String language = conf.locale.getLanguage();
			Log.d(TAG, "--------language:" + language);
			// English labels read "Month dd - Month dd yyyy" in English month names, Chinese
			// labels use the year, month and day characters, and other languages use "dd Month -
			// dd Month yyyy" in the default locale.
			if ("en".equals(language)) {
				String month_b = new SimpleDateFormat(
						"MMMM", Locale.ENGLISH).format(w_begin);
				String month_e = new SimpleDateFormat(
						"MMMM", Locale.ENGLISH).format(w_end);

				String day_b = new SimpleDateFormat(
						"dd").format(w_begin);
				String day_e = new SimpleDateFormat(
						"dd").format(w_end);

				String year = new SimpleDateFormat(
						"yyyy").format(calendar.getTime());
				textview_bottom.setText(month_b + " " + day_b + " - " + month_e + " "
						+ day_e + " " + year);
			} else if ("zh".equals(language)) {
				String month_b = new SimpleDateFormat(
						"MM").format(w_begin);
				String month_e = new SimpleDateFormat(
						"MM").format(w_end);

				String day_b = new SimpleDateFormat(
						"dd").format(w_begin);
				String day_e = new SimpleDateFormat(
						"dd").format(w_end);

				String year = new SimpleDateFormat("yyyy")
						.format(calendar.getTime());
				textview_bottom.setText(year + "年" + month_b
						+ "月" + day_b + "日" + " - " + year + "年"
						+ month_e + "月" + day_e + "日" + " ");
			} else {
				String month_b = new SimpleDateFormat(
						"MMMM").format(w_begin);
				String month_e = new SimpleDateFormat(
						"MMMM").format(w_end);

				String day_b = new SimpleDateFormat(
						"dd").format(w_begin);
				String day_e = new SimpleDateFormat(
						"dd").format(w_end);

				String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
				textview_bottom.setText(day_b + " " + month_b + " - " + day_e + " "
						+ month_e + " " + year);
			}

			// With a zero offset this only snaps calendar to Monday, rewrites the label and sets
			// firstDayOfWeek, which getCloudSleepData needs next.
			showWeekCalendar(0);
		}

		// 展示运动数据
		getSleepData();
		// super.onResume runs after the load has been started.
		super.onResume();
	}

	@Override
	public void onPause() {
		Logger.w(TAG, "onPause()-->");
		super.onPause();
	}

	/**
	 * day is a 1-based index into mDatas, so day 1 adds to the first entry; null data or a day
	 * past the list size is ignored.
	 */
	private void updatePerDayData(int day, double sleep) {
		if(mDatas == null || day > mDatas.size())
			return;

		mDatas.get(day - 1).dsleeps += sleep;
		// Rounds the running total to two decimals by formatting and parsing, for example 7.456
		// becomes 7.46.
		mDatas.get(day - 1).dsleeps =
				Double.parseDouble(String.format("%.2f", mDatas.get(day - 1).dsleeps));
	}

	/**
	 * The dialog shown here is closed by mHandler or by the download broadcast.
	 */
	private void getSleepData() {
		showProgressDialog();

		// Without an activity no request is sent, and the dialog was not created either.
		if (getActivity() != null) {
			// 获取云端数据
			getCloudSleepData(calendar);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Paired with unregisterReceiver in onDestroy; a missing unregister would leak the
		// receiver.
		getActivity().registerReceiver(mRecData,
				DownloadSleepDataService.makeGattUpdateIntentFilter());
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		((MainActivity) getActivity()).unRegisterMyTouchListener(mTouchListener);
		// The touch listener and the receiver are both removed here, matching onCreateView and
		// onActivityCreated.
		getActivity().unregisterReceiver(mRecData);
		super.onDestroy();
	}

	/**
	 * Loads the week from the local sleep cache and sums each day's light and deep sleep into
	 * mDatas in hours.
	 */
	private void getDataFromLocal() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		Date w_begin = firstDayOfWeek;
		Date w_end = CommonUtil.getLastDayOfWeek(w_begin);

		String startDate = sdf.format(w_begin);
		String endDate = sdf.format(w_end);

		Log.d(TAG, "get Week region is :" + startDate + "--" + endDate);

		// One-element array used as an out parameter: getSleepCacheDataList writes its status code
		// into re[0].
		int[] re = new int[1];

		List<SleepData> list = dbService.getSleepCacheDataList(startDate, endDate, re);

		// Any status other than NOT_IN_LOCAL rebuilds mDatas with seven zeroed entries labelled
		// Monday to Sunday before adding sleep.
		if (re[0] != DBService.NOT_IN_LOCAL) {
			Log.d(TAG, "return value: " + re[0]);
			mDatas = new ArrayList<AllSleepRecordData>();

			String[] weeks = new String[7];
			weeks[0] = getActivity().getString(R.string.reminder_mon);
			weeks[1] = getActivity().getString(R.string.reminder_tues);
			weeks[2] = getActivity().getString(R.string.reminder_wed);
			weeks[3] = getActivity().getString(R.string.reminder_thu);
			weeks[4] = getActivity().getString(R.string.reminder_fri);
			weeks[5] = getActivity().getString(R.string.reminder_sat);
			weeks[6] = getActivity().getString(R.string.reminder_sun);
			for(int i = 0; i < weeks.length; i++)
				mDatas.add(new AllSleepRecordData(0.0, weeks[i]));

			List<HashMap<String, List<SleepTime>>> listDayResult = DataService
					.getOneDaySleepTimeListByDate2(list);
			// A null result leaves the seven zeroed entries in place.
			if (listDayResult == null) {
				Log.d(TAG, "GetDayResult is Null");
				return;
			}

			for (HashMap<String, List<SleepTime>> li : listDayResult) {
				// Entries without a "datetime" list are skipped; otherwise its first SleepTime
				// gives the end time that picks the day.
				if (li.get("datetime") == null)
					continue;
				long time1 = li.get("datetime").get(0).endTime;
				// Totals are milliseconds: divided by 1000 for seconds, then by 60 for minutes,
				// then by 60 again below for hours; for example 18,000,000 ms light plus 7,200,000
				// ms deep gives 25,200 s, 420 min, 7.0 h.
				long intLightSleep = DataService.totalLightSleep(li) / 1000;
				long intDeepSleep = DataService.totalDeepSleep(li) / 1000;
				long totalSleep = (intLightSleep + intDeepSleep) / 60;

				Calendar cal1 = Calendar.getInstance();
				// The end time is read in GMT, so the day picked does not depend on the device
				// time zone.
				cal1.setTimeZone(TimeZone.getTimeZone("GMT"));
				cal1.setTimeInMillis(time1);
				cal1.setFirstDayOfWeek(Calendar.MONDAY);

				int days = cal1.get(Calendar.DAY_OF_WEEK);
				updatePerDayData(days, (float)totalSleep / 60.0f);
			}
		} else {
			// When the week is not cached the dialog is shown again and mDatas is left unchanged.
			showProgressDialog();
		}
	}

	/**
	 * Replaces the chart: removing the old views first keeps repeated loads from stacking charts;
	 * sizes are in dp times scale, so a 1080 px wide screen at scale 3 gives a chart 1020 px wide
	 * and 840 px tall.
	 */
	private void initAllSleepView(List<AllSleepRecordData> allDatas) {
		common_show_layout.removeAllViews();
		AllSleepRecordView allView = new AllSleepRecordView(rootView.getContext());
		// 设置控件的边距
		allView.setLayoutParams(new ViewGroup.LayoutParams(((int) (screenWidth - 20 * scale)), (int) (280 * scale)));
		// 设置是滑动的布局大小，设置的是显示的区域的大小
		allView.setContentSize(((int) (screenWidth - 20 * scale)), (int) (250 * scale));
		// 设置控件柱形之间的间距的
		allView.setSpace((int) (18 * scale));
		// 设置柱形真实的数据
		allView.setData(allDatas);
		// The target hours become the chart's standard value.
		allView.setStandard(targetSleep);
		// 绘制柱形图真实的数据
		common_show_layout.addView(allView);
	}

	// 展示实际的和目标的数据
	public void showRealAndGoalData() {
		// Shows the week panel with the goal hours and the hours-of-sleep label; the label text is
		// only set while an activity is attached, because getString needs one.
		common_day_layout.setVisibility(View.GONE);
		common_weekAndMonth_layout.setVisibility(View.VISIBLE);

		common_weekAndMonth_tv_center02.setText(targetSleep + "");
		common_weekAndMonth_tv_center02.setTextColor(Color.parseColor("#4F5090"));
		if (getActivity() != null) {
			common_weekAndMonth_tv_center03.setText(getString(R.string.sleeps_hint_hours) + " " + getString(R.string.bar_title_sleep) + "");
		}
		common_weekAndMonth_tv_center03.setTextColor(Color.parseColor("#4F5090"));

		common_show_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Database loading hook for AllSleepRecordView; each load() starts at most one
	 * CommonThreadGetDBData.
	 */
	private class MySleepLoadCallBack implements AllSleepRecordView.LoadCallBack {

		@Override
		public void load() {
			if(loadSleepFinish) {
				Logger.i(TAG, "MySleepLoadCallBack-->");
				// The flag is cleared before the thread starts so repeated load() calls cannot
				// start overlapping loads.
				loadSleepFinish = false;
				new CommonThreadGetDBData().start();
			}
		}
	}

	/**
	 * Moves calendar by addWeek days and snaps it to that week's Monday, keeping the time of day;
	 * returns false and restores the previous Monday when the result is later than now, otherwise
	 * updates the label and firstDayOfWeek.
	 */
	public boolean showWeekCalendar(int addWeek) {
		boolean result = true;
		// Calendar.add(DATE, 7) keeps the same weekday, and set(DAY_OF_WEEK, MONDAY) snaps within
		// the calendar's own week definition, which starts on Monday here as the weeks shown do.
		calendar.add(Calendar.DATE, addWeek);
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		// Compares full timestamps: on a Wednesday at 10:00, asking for +7 gives next Monday at
		// 10:00, which is after now, so it is refused.
		if (calendar.getTime().getTime() > new Date().getTime()) {
			if(getActivity() != null) {
				Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT)
						.show();
			}
			// Stepping back seven days and snapping again returns to the Monday shown before the
			// call.
			calendar.add(Calendar.DATE, -7);
			calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			result = false;
		} else {
			// Same three label formats as onResume, built from the accepted Monday.
			textview_top.setText(getString(R.string.week));
			// 设置时间
			Date w_begin = calendar.getTime();
			Date w_end = CommonUtil.getLastDayOfWeek(w_begin);

			Resources res = getResources();
			Configuration conf = res.getConfiguration();
			String language = conf.locale.getLanguage();
			Log.d(TAG, "--------language:" + language);
			if ("en".equals(language)) {
				String month_b = new SimpleDateFormat(
						"MMMM", Locale.ENGLISH).format(w_begin);
				String month_e = new SimpleDateFormat(
						"MMMM", Locale.ENGLISH).format(w_end);

				String day_b = new SimpleDateFormat(
						"dd").format(w_begin);
				String day_e = new SimpleDateFormat(
						"dd").format(w_end);

				String year = new SimpleDateFormat(
						"yyyy").format(calendar.getTime());
				textview_bottom.setText(month_b + " " + day_b + " - " + month_e + " "
						+ day_e + " " + year);
			} else if ("zh".equals(language)) {
				String month_b = new SimpleDateFormat(
						"MM").format(w_begin);
				String month_e = new SimpleDateFormat(
						"MM").format(w_end);

				String day_b = new SimpleDateFormat(
						"dd").format(w_begin);
				String day_e = new SimpleDateFormat(
						"dd").format(w_end);

				String year = new SimpleDateFormat("yyyy")
						.format(calendar.getTime());
				textview_bottom.setText(year + "年" + month_b
						+ "月" + day_b + "日" + " - " + year + "年"
						+ month_e + "月" + day_e + "日" + " ");
			} else {
				String month_b = new SimpleDateFormat(
						"MMMM").format(w_begin);
				String month_e = new SimpleDateFormat(
						"MMMM").format(w_end);

				String day_b = new SimpleDateFormat(
						"dd").format(w_begin);
				String day_e = new SimpleDateFormat(
						"dd").format(w_end);

				String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
				textview_bottom.setText(day_b + " " + month_b + " - " + day_e + " "
						+ month_e + " " + year);
			}

			// firstDayOfWeek is only updated for an accepted week, so a refused move keeps loading
			// the same week.
			firstDayOfWeek = w_begin;
		}
		return result;
	}

	// 获取数据
	public void getCloudSleepData(Calendar calendar) {
		// Builds the request range from firstDayOfWeek rather than the calendar argument, so
		// showWeekCalendar must have run first.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.format(calendar.getTime());
		TimeZone tz = TimeZone.getDefault();
		tz.getRawOffset();

		Date w_begin = firstDayOfWeek;
		Date w_end = CommonUtil.getLastDayOfWeek(w_begin);

		Calendar c = Calendar.getInstance();
		c.setTime(w_begin);
		// 从周一零点开始，到周日结束后的零点为止
		long startTime = TimesrUtils.getTimesMorning(c) * 1000L;
		Log.d(TAG, ">>>>>>>>>>>>>转前开始时间:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(TimesrUtils.getTimesMorning(c) * 1000L)));
		Log.d(TAG, ">>>>>>>>>>>>>转后开始时间:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(startTime)));

		c = Calendar.getInstance();
		c.setTime(w_end);
		// The * 1000L and the added 24*60*60 treat getTimesMorning as seconds; the end is the last
		// day's value plus one day, turned into milliseconds.
		long endTime = (TimesrUtils.getTimesMorning(c) + (24 * 60 * 60)) * 1000L;
		Log.d(TAG, ">>>>>>>>>>>>>转前结束时间:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((TimesrUtils.getTimesMorning(c) + (24 * 60 * 60)) * 1000L)));
		Log.d(TAG, ">>>>>>>>>>>>>转后结束时间:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(endTime)));

		// A new service is made per request and given mHandler, which receives the reply codes.
		cloudDataService = new CloudDataService(getActivity(), mHandler);
		cloudDataService.setData();
		// The last argument "2" is passed through to the service as given.
		cloudDataService.getCloudSleepTotalData(startTime, endTime, "2");

		// The value copied here is whatever the service holds right after the call; mHandler
		// overwrites it when a what-0 message arrives.
		this.respondBody = cloudDataService.respondBody;
		Log.d(TAG, ">>respondBody:" + this.respondBody);
	}

	/**
	 * Each call dismisses the dialog an earlier load left showing, then builds a new one in
	 * mProgressDialog.
	 */
	public void showProgressDialog() {
		// With no activity nothing is created, and any earlier dialog stays as it was.
		if (getActivity() != null) {
			String title = getString(R.string.app_name);
			String message = getString(R.string.login_loading);
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
			mProgressDialog = DialogUtil.comProDialog(getActivity(), title, message);
			if (getActivity() != null) {
				mProgressDialog.show();
			}
		}
	}

	/**
	 * Receives results from CloudDataService on the thread that created the fragment; msg.obj is
	 * cast to String for every code listed.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 0 parses and draws; every other listed code just logs and closes the
			// dialog, leaving the chart as it was.
			switch (msg.what) {
				case 0:
					Log.d(TAG, (String)msg.obj);

					// The body is the one this reply carries, so when two requests overlap each
					// reply parses its own body.
					respondBody = (String) msg.obj;
					Log.d(TAG, ">>结果：" + respondBody);

					//解析数据
					parseData(respondBody);

					//显示数据
					{
						//第一张图看报告，目标值
						{
							// The goal panel is drawn before the chart so both appear together.
							showRealAndGoalData();
						}

						// mDatas was just rebuilt by parseData; if the reply was not usable it is
						// empty and the chart shows no bars.
						initAllSleepView(mDatas);
					}

					if (mProgressDialog != null && getActivity() != null) {
						mProgressDialog.dismiss();
					}

					break;
				case -1:
					Log.d(TAG, (String)msg.obj);

					if (mProgressDialog != null && getActivity() != null) {
						mProgressDialog.dismiss();
					}
					break;
				case 1:
					Log.d(TAG, (String)msg.obj);

					if (mProgressDialog != null && getActivity() != null) {
						mProgressDialog.dismiss();
					}

					break;
				case -2:
					Log.d(TAG, (String)msg.obj);

					if (mProgressDialog != null && getActivity() != null) {
						mProgressDialog.dismiss();
					}
					break;

				case 2:
					Log.d(TAG, (String)msg.obj);

					if (mProgressDialog != null && getActivity() != null) {
						mProgressDialog.dismiss();
					}

					break;
				case -3:
					Log.d(TAG, (String)msg.obj);

					if (mProgressDialog != null && getActivity() != null) {
						mProgressDialog.dismiss();
					}
					break;
				case 3:
					Log.d(TAG, (String)msg.obj);

					if (mProgressDialog != null && getActivity() != null) {
						mProgressDialog.dismiss();
					}

					break;
				case -4:
					Log.d(TAG, (String)msg.obj);

					if (mProgressDialog != null && getActivity() != null) {
						mProgressDialog.dismiss();
					}
					break;
				case 4:
					Log.d(TAG, (String)msg.obj);

					if (mProgressDialog != null && getActivity() != null) {
						mProgressDialog.dismiss();
					}
					break;
				default:
					break;
			}
			// The base handler is called after the cases for every message.
			super.handleMessage(msg);
		}
	};

	//解析数据
	private void parseData(String respondBody) {
		// Turns the cloud reply into seven AllSleepRecordData entries, Monday first, stored in
		// mDatas.
		try {
			// mDatas is replaced before any check, so a reply without the expected keys, a result
			// other than "1", or a JSONException leaves it empty rather than stale.
			mDatas = new ArrayList<AllSleepRecordData>();

			// A cheap substring check for both keys runs before the JSON parser, so bodies without
			// them are not parsed at all.
			if (respondBody.indexOf("\"resultCode\"") != -1 && respondBody.indexOf("\"resultMessage\"") != -1) {
				JSONObject jsonObj = new JSONObject(respondBody);
				String result = jsonObj.getString("resultCode");

				mDatas.clear();

				// Only resultCode "1" reads the array; any other code leaves mDatas empty.
				if ("1".equals(result)) {
					// 解析resultMessage里面的数组数据
					JSONArray jsonArray = jsonObj.getJSONArray("resultMessage");
					Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());

					Map<String, Double> map = new HashMap<String, Double>();

					// 组装json数据源，变成AllSleepRecordData对象
					if (jsonArray != null && !"".equals(jsonArray) && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							double lightDuration = json.getDouble("lightDuration");
							double deepDuration = json.getDouble("deepDuration");

							// The sum of light and deep duration is divided by 60 to give the
							// value drawn.
							double total = (lightDuration + deepDuration) / 60;

							// Cuts the decimal text to two digits instead of rounding: 7.456
							// becomes "7.45", while 7.5 is shorter than start + 3 and stays "7.5".
							String str = Double.toString(total);
							int start = str.indexOf(".");

							try {
								// A parse failure sets the day's total to 0 instead of dropping
								// the entry.
								if (str.length() >= start + 3) {
									str = str.substring(0, start + 3);
								}
								total = Double.parseDouble(str);
							} catch (Exception e) {
								total = 0;
							}

							String weeks = json.getString("weeks");
							// Weekday names are lowercased so any letter case matches the keys
							// below; a second entry for the same weekday overwrites the first.
							map.put(weeks.toLowerCase(), total);
						}
					}

					// Exactly seven entries are added, one per pass, in Monday-to-Sunday order; a
					// missing day gets 0.
					for (int i = 0; i < 7; i++) {
						String tmp = "";
						if (i == 0) {
							// The label stays an empty string if the fragment has been detached.
							if(getActivity() != null)
								tmp = getActivity().getString(R.string.reminder_mon);
							if (map.containsKey("monday")) {
								AllSleepRecordData mData = new AllSleepRecordData(map.get("monday"), tmp);
								mDatas.add(mData);
							} else {
								AllSleepRecordData mData = new AllSleepRecordData(0, tmp);
								mDatas.add(mData);
							}
						}

						if (i == 1) {
							if(getActivity() != null)
								tmp = getActivity().getString(R.string.reminder_tues);
							if (map.containsKey("tuesday")) {
								AllSleepRecordData mData = new AllSleepRecordData(map.get("tuesday"), tmp);
								mDatas.add(mData);
							} else {
								AllSleepRecordData mData = new AllSleepRecordData(0, tmp);
								mDatas.add(mData);
							}
						}

						if (i == 2) {
							if(getActivity() != null)
								tmp = getActivity().getString(R.string.reminder_wed);
							if (map.containsKey("wednesday")) {
								AllSleepRecordData mData = new AllSleepRecordData(map.get("wednesday"), tmp);
								mDatas.add(mData);
							} else {
								AllSleepRecordData mData = new AllSleepRecordData(0, tmp);
								mDatas.add(mData);
							}
						}

						if (i == 3) {
							if(getActivity() != null)
								tmp = getActivity().getString(R.string.reminder_thu);
							if (map.containsKey("thursday")) {
								AllSleepRecordData mData = new AllSleepRecordData(map.get("thursday"), tmp);
								mDatas.add(mData);
							} else {
								AllSleepRecordData mData = new AllSleepRecordData(0, tmp);
								mDatas.add(mData);
							}
						}

						if (i == 4) {
							if(getActivity() != null)
								tmp = getActivity().getString(R.string.reminder_fri);
							if (map.containsKey("friday")) {
								AllSleepRecordData mData = new AllSleepRecordData(map.get("friday"), tmp);
								mDatas.add(mData);
							} else {
								AllSleepRecordData mData = new AllSleepRecordData(0, tmp);
								mDatas.add(mData);
							}
						}

						if (i == 5) {
							if(getActivity() != null)
								tmp = getActivity().getString(R.string.reminder_sat);
							if (map.containsKey("saturday")) {
								AllSleepRecordData mData = new AllSleepRecordData(map.get("saturday"), tmp);
								mDatas.add(mData);
							} else {
								AllSleepRecordData mData = new AllSleepRecordData(0, tmp);
								mDatas.add(mData);
							}
						}

						if (i == 6) {
							if(getActivity() != null)
								tmp = getActivity().getString(R.string.reminder_sun);
							if (map.containsKey("sunday")) {
								AllSleepRecordData mData = new AllSleepRecordData(map.get("sunday"), tmp);
								mDatas.add(mData);
							} else {
								AllSleepRecordData mData = new AllSleepRecordData(0, tmp);
								mDatas.add(mData);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			// On a parse error mDatas keeps whatever entries were added before the failure.
			e.printStackTrace();
		}
	}

	// 从数据库读取一周的睡眠数据并刷新柱形图
	private class CommonThreadGetDBData extends Thread {
		/**
		 * Reads the next seven records from dbService on a background thread, then redraws the
		 * chart on the UI thread.
		 */
		@Override
		public synchronized void run() {
			Log.d(TAG, ">>进入CommonThreadGetDBData：");
			// 当是周的时候特殊处理
			{
				// The list is cleared before refilling so only this load's records are drawn.
				mAllSleepRecordDataList.clear();
				// Records start at offset currentDaySleepsDay from firstDayOfWeek, seven at a
				// time.
				mAllSleepRecordDataList.addAll(0, dbService.getAllSleepRecordDataList(currentDaySleepsDay, 7, firstDayOfWeek));
				Logger.i(TAG, "currentDaySleepsDay="+currentDaySleepsDay+" mAllSleepRecordDataList="+mAllSleepRecordDataList.size());
				// The offset moves by 7 so the next load reads the following block.
				currentDaySleepsDay = currentDaySleepsDay + 7;
			}
			// View updates must run on the UI thread, so the chart is built inside runOnUiThread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showRealAndGoalData();
					// The shared list is copied before drawing because it is cleared right after.
					ArrayList<AllSleepRecordData> allDatas = new ArrayList<AllSleepRecordData>();
					for(int i = 0; i < mAllSleepRecordDataList.size(); i++) {
						allDatas.add(mAllSleepRecordDataList.get(i));
					}
					initAllSleepView(allDatas);
					// Setting the flag here lets MySleepLoadCallBack start the next load only
					// after this chart is drawn.
					loadSleepFinish = true;
					// Clearing leaves the shared list empty for the next background load.
					mAllSleepRecordDataList.clear();
				}
			});
		}
	}

}
