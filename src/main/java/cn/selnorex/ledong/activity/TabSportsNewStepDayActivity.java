/*
 * Shows one day of step data as a 24-bar hourly chart, with the day total and the percentage of a
 * step target. onResume reads the target from preferences, takes the date from GlobalApp (or the
 * current time), renders the date labels through showDayCalendar(0) and calls getSportData.
 * getSportData opens a progress dialog and asks CloudDataService for that day's 00:00:00–23:59:59
 * range. The reply reaches mHandler, where a success result is parsed into current24HSteps and
 * daySteps and the totals and chart are redrawn. The previous/next buttons move the shared
 * calendar by one day before fetching again, and download broadcasts either refetch or show an
 * error. The week and month tabs and vertical swipes store the date in GlobalApp, then restart
 * MainActivity with a dateType extra and finish the current activity.
 */
package cn.selnorex.ledong.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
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

import cn.selnorex.ledong.UI.StepRecordView;
import cn.selnorex.ledong.application.GlobalApp;
import cn.selnorex.ledong.model.AllRecordData;
import cn.selnorex.ledong.model.SportDataCache;
import cn.selnorex.ledong.model.SportsEveryDate;
import cn.selnorex.ledong.service.CloudDataService;
import cn.selnorex.ledong.service.DBService;
import cn.selnorex.ledong.service.DataService;
import cn.selnorex.ledong.service.DownloadSportDataService;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运动步数的天视图：从云端获取某天数据，按24小时展示步数柱状图
 */
public class TabSportsNewStepDayActivity extends Fragment {

	private static final String TAG = "TabSportsNewStepDayActivity";
	private DBService dbService;
	private View rootView;
	private TextView title;
	private TextView tv_week;
	private TextView tv_months;
	private TextView tv_day;
	private TextView textview_top, textview_bottom;
	private LinearLayout layout_top_title;
	private ImageButton btn_left, imagebutton_sub, imagebutton_add;

	private SportsEveryDate mSportsEveryDate;
	/**
	 * Filled by CommonThreadGetDBData with the records that dbService returns for a window of 7,
	 * starting at currentDaySetpsDay.
	 */
	private List<AllRecordData> mAllRecordDataList = new LinkedList<AllRecordData>();// 展示每个星期数据列表
	/**
	 * Offset passed to dbService.getAllRecordDataList; the loader thread resets it to 0 and then
	 * advances it by 7 after each load.
	 */
	private int currentDaySetpsDay = 0;// 当前天的天数，从小到大【一个星期一个星期计算】
	/**
	 * daySteps is the sum of the hourly values from parseData or getDataFromLocal, but
	 * showRealAndGoalData replaces it with the live total from preferences when the shown day is
	 * today.
	 */
	private int daySteps, dayEner, dayTime;
	private ImageView common_show_split01;// 分割线01
	private ImageView common_show_split02;// 分割线02
	private ImageView common_preAndNext_up, common_preAndNext_down, common_preAndNext_up_down;

	/**
	 * Finger-down (x1, y1) and finger-up (x2, y2) positions, compared in mTouchListener to
	 * classify a swipe.
	 */
	private float x1 = 0;
	private float x2 = 0;
	private float y1 = 0;
	private float y2 = 0;

	private GlobalApp app;

	private SimpleDateFormat df1, df2, df3;
	private Calendar calendar;

	/**
	 * Four-character code: the first two characters are the activity type and the last two the
	 * date type. init sets "1101" (steps, day), and the week and month switches write "1102" and
	 * "1103".
	 */
	private String commonShowType = "";// 通用显示格式类型
	private int screenWidth;// 屏幕信息
	private int screenHeight;
	/**
	 * Display density, stored in a public static so every instance shares the last value;
	 * initCommonStepDayView multiplies its sizes by it to get pixels.
	 */
	public static float scale = 1;
	private LinearLayout common_show_layout;// 通用显示内容布局

	private RelativeLayout common_day_layout;
	private TextView common_day_tv_left01;// 第一个数字，比如steps
	private TextView common_day_tv_left02;// 第二个单位
	private TextView common_day_tv_right01;// 第二个数字，比如took
	private TextView common_day_tv_right02;// 第二单位【比如sleep_goal】

	private RelativeLayout common_weekAndMonth_layout;
	private TextView common_weekAndMonth_tv_center01;// 月,星期,某天数据
	private TextView common_weekAndMonth_tv_center02;// 时间段，每日平均
	private TextView common_weekAndMonth_tv_center03;// 距离目标进度值，最佳信息

	/**
	 * Divisor of the goal percentage; onResume sets it before any request, to the preference value
	 * when positive or else 7000, so it is at least 1 when the percentage is computed.
	 */
	private int targetSteps;// 目标步数

	/**
	 * Index i holds the steps for hour i (0–23); parseData replaces the array with a new one, so
	 * callers must read the field at draw time.
	 */
	private int[] current24HSteps = new int[24];// 24小时数据步数

	private LinearLayout common_layout;// 正常显示的布局

	/**
	 * Replaced by each showProgressDialog call; every dismiss path closes only the most recent
	 * dialog.
	 */
	private ProgressDialog mProgressDialog = null;
	public String respondBody = "";
	private CloudDataService cloudDataService; // 云端数据获取服务

	/**
	 * Reacts to the download service's broadcasts: success closes the dialog and requests the day
	 * again from the cloud, failure closes it and shows a long toast; registered in
	 * onActivityCreated and unregistered in onDestroy.
	 */
	private final BroadcastReceiver mRecData = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Logger.i(TAG,"BroadcastReceiver.action=" + action);
			if("cn.selnorex.pedometer.service.DOWNLOAD_SPORTDATA_OK".equals(action)){
				// Dismisses only while the fragment is attached to an activity.
				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				
				getSportData();
			}else if("cn.selnorex.pedometer.service.DOWNLOAD_SPORTDATA_FAIL".equals(action)){
				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(getActivity(), R.string.download_sportdata_fail, Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * One listener shared by the back button, the previous/next day buttons and the week/month
	 * tabs.
	 */
	View.OnClickListener clickLister = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				// The empty dateType opens MainActivity on its main page; the current activity is
				// finished, so this view is not kept on the back stack.
				Intent mIntent = new Intent(getActivity(), MainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("dateType", "");// day类型
				mIntent.putExtras(bundle);
				getActivity().startActivity(mIntent);
				getActivity().finish();
				break;
			case R.id.imagebutton_sub:
				// The return value is ignored here because stepping back never trips the
				// future-date guard for a stored day on or before today.
				showDayCalendar(-1);
				getSportData();
				break;
			case R.id.imagebutton_add:
				// showDayCalendar returns false when the next day would be after today, after it
				// has already stepped back, so no request is sent for a future day.
				if (showDayCalendar(1)) {
					getSportData();
				}
				break;
			case R.id.tv_week:
				// Writes the date into GlobalApp before the restart so the week view opens on the
				// same day.
				commonShowType = "1102";
				Log.d(TAG, ">>从天上滑到周：" + commonShowType);
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");// 时间格式
				String curDay = sdf2.format(calendar.getTime());
				if (app != null) {
					app.setCalendar(calendar);
					app.setCurDate(calendar.getTime());
					app.setCurDateStr(curDay);
				}
				Intent mIntent1 = new Intent(getActivity(), MainActivity.class);
				Bundle bundle1 = new Bundle();
				bundle1.putString("dateType", "1102");// week类型
				mIntent1.putExtras(bundle1);
				getActivity().startActivity(mIntent1);
				getActivity().finish();
				//过渡动画
				getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
				break;
			case R.id.tv_months:
				// No GlobalApp write here: showDayCalendar already stores the calendar on every
				// move, so the app holds the shown day.
				commonShowType = "1103";
				Log.d(TAG, ">>从周上滑到月：" + commonShowType);
				Intent mIntent2 = new Intent(getActivity(), MainActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putString("dateType", "1103");// month类型
				mIntent2.putExtras(bundle2);
				getActivity().startActivity(mIntent2);
				getActivity().finish();
				//过渡动画
				getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
				break;

			}
		}

	};

	// 上下滑动切换
	private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {
		// Only finger-down and finger-up are used: the vertical distance is checked first, so a
		// diagonal move longer than 200 px vertically counts as vertical whatever its horizontal
		// length.
		@Override
		public void onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				x1 = event.getX();
				y1 = event.getY();
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				x2 = event.getX();
				y2 = event.getY();
				Log.d(TAG, ">>>>y1:" + y1 + "|y2:" + y2);
				// Upward move of more than 200 px; for example, down at y=900 and up at y=650
				// gives 250, which opens the week view.
				if (y1 - y2 > 200) { // 上滑
					if ("1101".equals(commonShowType)) {// 如果是天，则上滑过渡到周
						commonShowType = "1102";
						Log.d(TAG, ">>从天上滑到周：" + commonShowType);
						SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");// 时间格式
						String curDay = sdf2.format(calendar.getTime());
						if (app != null) {
							app.setCalendar(calendar);
							app.setCurDate(calendar.getTime());
							app.setCurDateStr(curDay);
						}
						Intent mIntent = new Intent(getActivity(), MainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("dateType", "1102");// week类型
						mIntent.putExtras(bundle);
						getActivity().startActivity(mIntent);
						getActivity().finish();
						getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
					}
				} else if (y2 - y1 > 200) { // 下滑
					// Downward move of more than 200 px returns to the main page, with a side
					// slide animation instead of the vertical one.
					if ("1101".equals(commonShowType)) {// 如果是天，下滑过渡到主页
						SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");// 时间格式
						String curDay = sdf2.format(calendar.getTime());
						if (app != null) {
							app.setCalendar(calendar);
							app.setCurDate(calendar.getTime());
							app.setCurDateStr(curDay);
						}
						Intent mIntent = new Intent(getActivity(), MainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("dateType", "");
						mIntent.putExtras(bundle);
						getActivity().startActivity(mIntent);
						getActivity().finish();
						getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					}
				} else if (x1 - x2 > 50) { // 左滑

				}
			}
		}
	};

	/**
	 * 处理云端数据请求的结果
	 */
	public Handler mHandler = new Handler() {
		// msg.what 0 is success and carries the response text in msg.obj; all other codes only log
		// msg.obj and close the dialog. Every case casts msg.obj to String.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -4:
				Log.d(TAG, (String) msg.obj);
				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				break;
			case -3:
				Log.d(TAG, (String) msg.obj);
				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				break;
			case -2:
				Log.d(TAG, (String) msg.obj);
				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				break;
			case -1:
				Log.d(TAG, (String) msg.obj);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;

			case 0:// 运动数据获取成功
				Log.d(TAG, (String) msg.obj);
				// The user may have left the screen before the reply came.
				if (getActivity() == null) break;

				// 解析结果
				respondBody = (String) msg.obj;
				Log.d(TAG, ">>结果：" + respondBody);
				SimpleDateFormat sdf4 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 时间格式
				Log.d(TAG, "<<==结束时间：" + sdf4.format(new Date()));
				// The order matters: parseData fills daySteps and current24HSteps,
				// showRealAndGoalData may then replace daySteps with today's live total, and only
				// after that is the chart drawn from the new array.
				parseData(respondBody);
				showRealAndGoalData();
				initCommonStepDayView(current24HSteps);// 步数柱状图

				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}

				break;
			case 1:
				Log.d(TAG, (String) msg.obj);
				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				break;
			case 2:
				Log.d(TAG, (String) msg.obj);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			case 3:
				Log.d(TAG, (String) msg.obj);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			case 4:
				Log.d(TAG, (String) msg.obj);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * <p>
	 * Description:[onCreateView]
	 * </p>
	 * 
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return View
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// app is refreshed on every call, but the view is inflated only once and reused
		// afterwards, so the touch listener is registered once to match the single unregister in
		// onDestroy.
		if (getActivity() != null)
			app = (GlobalApp) getActivity().getApplication();
		if (rootView == null) {
			((MainActivity) getActivity()).registerMyTouchListener(mTouchListener);
			rootView = inflater.inflate(R.layout.sports_view_new_step_day, container, false);
			// findView must run before init and setListeners, because both dereference the fields
			// it assigns.
			findView();
			init();
			setListeners();
		}
		return rootView;
	}

	/**
	 * 请求服务器的数据
	 */
	private void getSportData() {
		// 显示进度
		showProgressDialog();
		// The dialog opened just before this call is closed by mHandler or by mRecData when a
		// result arrives.
		if (getActivity() != null)
			getCloudSportData(calendar);
	}

	/*****************************************
	 *************** 数据库提取数据至内存
	 *****************************************/
	private void getDataFromLocal() {
		// 查询数据
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 时间格式
		// Builds the hourly chart data for the calendar's day from dbService's hourly cache
		// instead of the cloud.
		String curDay = sdf.format(calendar.getTime());

		List<SportDataCache> mSportDataCaches = new ArrayList<SportDataCache>();
		// 置0
		for (int i = 0; i < 24; i++) {
			current24HSteps[i] = 0;
		}
		// One-element array that getCacheDataByHours uses as an output status; NOT_IN_LOCAL means
		// the day is not cached, and then only the dialog is shown.
		int[] re = new int[] { 0 };
		mSportDataCaches = dbService.getCacheDataByHours(curDay, curDay, re);
		if (re[0] == DBService.NOT_IN_LOCAL){
			Log.d(TAG, "data not in local");
			showProgressDialog();
		}
		else {
			Log.d(TAG, "return value: " + re[0]);
			if (mSportDataCaches != null) {
				daySteps = 0;// 天数据都累加
				dayEner = 0;
				
				Map<String, Integer> map = new HashMap<String, Integer>();
				for (SportDataCache mSportDataCache : mSportDataCaches) {
					int steps = mSportDataCache.sportDataSteps;
					// Two-digit key so that it matches the "00".."23" keys built in the loop
					// below; for example, hour 7 becomes "07". A repeated hour overwrites the
					// earlier entry.
					String createDateStr = String.format("%02d", mSportDataCache.sportDataHour);// 2位int,不足2位补0

					map.put(createDateStr, steps);

				}
				String key;
				// 24小时数据
				for (int i = 0; i < 24; i++) {
					// Hours missing from the cache stay 0; only the found hours are summed into
					// daySteps. dayEner is reset above but not summed here.
					if (i < 10) {
						key = "0" + i;
					} else {
						key = i + "";
					}
					if (map.containsKey(key)) {
						daySteps += map.get(key);// 累加
						current24HSteps[i] = map.get(key);// 每隔小时步数
					} else {
						current24HSteps[i] = 0;// 每隔小时步数
					}
				}
			}
		}
	}

	/**
	 * <p>
	 * Description:[setListeners]
	 * </p>
	 * void
	 */
	public void setListeners() {
		// Requires findView to have run; all five views share clickLister.
		btn_left.setOnClickListener(clickLister);
		imagebutton_sub.setOnClickListener(clickLister);
		imagebutton_add.setOnClickListener(clickLister);
		tv_week.setOnClickListener(clickLister);
		tv_months.setOnClickListener(clickLister);
	}

	/**
	 * <p>
	 * Description:[findView]
	 * </p>
	 * void
	 */
	private void findView() {
		title = (TextView) rootView.findViewById(R.id.title);
		btn_left = (ImageButton) rootView.findViewById(R.id.btn_left);
		layout_top_title = (LinearLayout) rootView.findViewById(R.id.layout_top_title);
		tv_day = (TextView) rootView.findViewById(R.id.tv_day);
		tv_week = (TextView) rootView.findViewById(R.id.tv_week);
		tv_months = (TextView) rootView.findViewById(R.id.tv_months);
		textview_top = (TextView) rootView.findViewById(R.id.textview_top);
		textview_bottom = (TextView) rootView.findViewById(R.id.textview_bottom);
		imagebutton_sub = (ImageButton) rootView.findViewById(R.id.imagebutton_sub);
		imagebutton_add = (ImageButton) rootView.findViewById(R.id.imagebutton_add);

		common_layout = (LinearLayout) rootView.findViewById(R.id.common_layout);
		common_day_layout = (RelativeLayout) rootView.findViewById(R.id.common_day_layout);
		common_day_tv_left01 = (TextView) rootView.findViewById(R.id.common_day_tv_left01);
		common_day_tv_left02 = (TextView) rootView.findViewById(R.id.common_day_tv_left02);
		common_day_tv_right01 = (TextView) rootView.findViewById(R.id.common_day_tv_right01);
		common_day_tv_right02 = (TextView) rootView.findViewById(R.id.common_day_tv_right02);
		common_weekAndMonth_layout = (RelativeLayout) rootView.findViewById(R.id.common_weekAndMonth_layout);
		common_weekAndMonth_tv_center01 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center01);
		common_weekAndMonth_tv_center02 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center02);
		common_weekAndMonth_tv_center03 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center03);
		common_show_layout = (LinearLayout) rootView.findViewById(R.id.common_show_layout);
		common_show_split01 = (ImageView) rootView.findViewById(R.id.common_show_split01);
		common_show_split02 = (ImageView) rootView.findViewById(R.id.common_show_split02);
		common_preAndNext_up = (ImageView) rootView.findViewById(R.id.common_preAndNext_up);
		common_preAndNext_up_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_up_down);
		common_preAndNext_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_down);
		
	}

	/**
	 * <p>
	 * Description:[init]
	 * </p>
	 * void
	 */
	private void init() {
		// Marks this view as the day view, which showRealAndGoalData and the swipe handler both
		// check.
		commonShowType = "1101";
		title.setVisibility(View.GONE);
		layout_top_title.setVisibility(View.VISIBLE);
		tv_day.setBackgroundResource(R.drawable.top_day_off_pressed);
		textview_top.setVisibility(View.GONE);
		DisplayMetrics dm = new DisplayMetrics();
		if (getActivity() != null) {
			// The screen width and density read here size the chart in initCommonStepDayView, so
			// they must be set before the call below.
			dm = getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			Log.d(TAG, ">>width:" + screenWidth + "|height:" + screenHeight);
			scale = dm.density;// 设置比例因子
			common_day_tv_left02.setText(getString(R.string.steps).toLowerCase());//steps
			common_day_tv_right02.setText(getString(R.string.sleep_goal).toLowerCase());
		}
		
		// Draws an all-zero chart so the layout is filled before any data arrives.
		initCommonStepDayView(current24HSteps);// 步数柱状图

		common_show_split01.setVisibility(View.VISIBLE);
		common_show_split02.setVisibility(View.GONE);
		common_preAndNext_up_down.setVisibility(View.GONE);
		common_preAndNext_up.setVisibility(View.GONE);
		common_preAndNext_down.setVisibility(View.VISIBLE);
		
		mSportsEveryDate = new SportsEveryDate();
		// dbService exists only after init, so the local-database paths depend on onCreateView
		// having run.
		dbService = new DBService(getActivity());
	}

	/**
	 * <p>
	 * Description:[onActivityResult]
	 * </p>
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 *            void
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.i(TAG,"requestCode=" + requestCode + " resultCode=" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Registered against the filter defined by DownloadSportDataService; this pairs with the
		// unregister in onDestroy.
		getActivity().registerReceiver(mRecData, DownloadSportDataService.makeGattUpdateIntentFilter());
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		Logger.w(TAG,"onResume()-->");
		//目标步数
		targetSteps = 7000;
		int total_step = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_steps_key", 2);
		if (total_step > 0) 
			targetSteps = total_step;
		
		df1 = new SimpleDateFormat("E,MM-dd-yyyy");
		// df2 holds only month, day and year, so showDayCalendar can compare the shown date with
		// today while ignoring the time of day; df3 gives the full weekday name.
		df2 = new SimpleDateFormat("MM-dd-yyyy");
		df3 = new SimpleDateFormat("EEEE");
		
		Log.d(TAG, "<<==Global App:" + app);
		if (app != null) {
			Log.d(TAG, "<<==Global App is not null");
			// Reusing GlobalApp's calendar keeps the day chosen in another view; the current time
			// is used when none is stored.
			calendar = app.getCalendar();
			if (calendar == null)// 重置时，重新生成一个
				calendar = Calendar.getInstance();
		} else {
			Log.d(TAG, "<<==Global App is null");
			calendar = Calendar.getInstance();
		}
		title.setText(R.string.sports_title);
		textview_top.setText(getString(R.string.today));// today

		Resources res = getResources();
		Configuration conf = res.getConfiguration();
		String language = conf.locale.getLanguage();
		Log.d(TAG, "--------language:" + language);
		// English uses "weekday, month-name day year" with English month names, Chinese uses
		// year/month/day with 年月日 suffixes, and other languages use "weekday day month-name year".
		if ("en".equals(language)) {
			String week = df3.format(calendar.getTime());
			String month = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime());
			String day = new SimpleDateFormat("dd").format(calendar.getTime());
			String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
			textview_bottom.setText(new StringBuilder(week).append(", ").append(month).append(" ").append(day).append(" ").append(year).toString());
		} else if ("zh".equals(language)) {
			String month = new SimpleDateFormat("MM").format(calendar.getTime());
			String day = new SimpleDateFormat("dd").format(calendar.getTime());
			String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
			textview_bottom.setText(new StringBuilder(year).append("年").append(month).append("月").append(day).append("日").toString());
		} else {
			String week = df3.format(calendar.getTime());
			String month = new SimpleDateFormat("MMMM").format(calendar.getTime());
			String day = new SimpleDateFormat("dd").format(calendar.getTime());
			String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
			textview_bottom.setText(new StringBuilder(week).append(" ").append(day).append(" ").append(month).append(" ").append(year).toString());
		}
		// 展示
		showDayCalendar(0);
		getSportData();
		super.onResume();
	}

	@Override
	public void onPause() {
		Logger.w(TAG,"onPause()-->");
		
		super.onPause();
	}

	@Override
	public void onDestroy() {
		((MainActivity) getActivity()).unRegisterMyTouchListener(mTouchListener);
		getActivity().unregisterReceiver(mRecData);
		super.onDestroy();
	}

	/**
	 * 显示24小时步数柱状图
	 * 
	 * @param data
	 *            :每小时步数
	 */
	private void initCommonStepDayView(int[] data) {
		// The old chart is removed and a new StepRecordView is built on every call. For example,
		// with a 1080 px width and density 3, the view is 1080 − 120 = 960 px wide and 840 px
		// tall, with a 750 px drawing area and 15 px bar spacing.
		common_show_layout.removeAllViews();
		StepRecordView stepView = new StepRecordView(rootView.getContext());
		stepView.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth - 40 * scale), (int) (280 * scale)));
		stepView.setContentSize((int) (screenWidth - 40 * scale), (int) (250 * scale));
		stepView.setSpace((int) (5 * scale));
		stepView.setData(data);
		common_show_layout.addView(stepView);
	}

	/**
	 * 点击左右按钮显示当天日期
	 * 
	 * @param addDay
	 *            :增加的天数
	 * @return 日期未超过今天时返回true
	 */
	public boolean showDayCalendar(int addDay) {
		// Changes the shared calendar in place before the check, so a rejected move has to be
		// undone below.
		calendar.add(Calendar.DATE, addDay);// 整数往后推,负数往前移动
		Date curDate;
		boolean changed;
		Date todayDate = new Date();
		// 如果时间超过今天，则不再展示数据
		if (TimesrUtils.getTimesMorning(calendar) * 1000L > todayDate.getTime()) {
			Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
			// The step back is a fixed -1 day, which undoes exactly one forward step. Callers only
			// pass 1 or 0 on this path. Passing 0 cannot get here unless the stored day is already
			// after today.
			calendar.add(Calendar.DATE, -1);
			// The reverted date is written back to GlobalApp so other views do not pick up the
			// rejected day.
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");// 时间格式
			String curDay = sdf2.format(calendar.getTime());
			if (app != null) {
				app.setCalendar(calendar);
				app.setCurDate(calendar.getTime());
				app.setCurDateStr(curDay);
			}
			changed = false;
		} else {
			curDate = new Date();
			String today = df2.format(curDate);
			String curDate2 = df2.format(calendar.getTime());
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");// 时间格式
			String curDay = sdf2.format(calendar.getTime());
			if (app != null) {
				app.setCalendar(calendar);
				app.setCurDate(calendar.getTime());
				app.setCurDateStr(curDay);
			}
			Resources res = getResources();
			Configuration conf = res.getConfiguration();
			String language = conf.locale.getLanguage();
			Log.d(TAG, "--------language:" + language);
			// Today gets the "today" heading; any other day gets the upper-cased weekday, and the
			// Chinese form also appends the weekday after the date.
			if (today.equals(curDate2)) {
				textview_top.setText(getString(R.string.today));// today
				if ("en".equals(language)) {
					String week = df3.format(calendar.getTime());
					String month = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime());
					String day = new SimpleDateFormat("dd").format(calendar.getTime());
					String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
					textview_bottom.setText(new StringBuilder(week).append(", ").append(month).append(" ").append(day).append(" ").append(year).toString());
				} else if ("zh".equals(language)) {
					String month = new SimpleDateFormat("MM").format(calendar.getTime());
					String day = new SimpleDateFormat("dd").format(calendar.getTime());
					String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
					textview_bottom.setText(new StringBuilder(year).append("年").append(month).append("月").append(day).append("日").toString());
				} else {
					String week = df3.format(calendar.getTime());
					String month = new SimpleDateFormat("MMMM").format(calendar.getTime());
					String day = new SimpleDateFormat("dd").format(calendar.getTime());
					String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
					textview_bottom.setText(new StringBuilder(week).append(" ").append(day).append(" ").append(month).append(" ").append(year).toString());
				}
			} else {
				textview_top.setText(df3.format(calendar.getTime()).toUpperCase());
				String week = df3.format(calendar.getTime());
				if ("en".equals(language)) {
					String month = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime());
					String day = new SimpleDateFormat("dd").format(calendar.getTime());
					String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
					textview_bottom.setText(new StringBuilder(week).append(", ").append(month).append(" ").append(day).append(" ").append(year).toString());
				} else if ("zh".equals(language)) {
					String month = new SimpleDateFormat("MM").format(calendar.getTime());
					String day = new SimpleDateFormat("dd").format(calendar.getTime());
					String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
					textview_bottom.setText(new StringBuilder(year).append("年").append(month).append("月").append(day).append("日 ").append(week).toString());
				} else {
					String month = new SimpleDateFormat("MMMM").format(calendar.getTime());
					String day = new SimpleDateFormat("dd").format(calendar.getTime());
					String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
					textview_bottom.setText(new StringBuilder(week).append(" ").append(day).append(" ").append(month).append(" ").append(year).toString());
				}
			}
			changed = true;
		}
		return changed;
	}

	/**
	 * 显示目标进度和真实数据
	 */
	public void showRealAndGoalData() {
		String dateType = "";
		String activityType = "";// 活动类型
		// 必须保证活动+日期格式的统一，如1101
		if (("".equals(commonShowType) || commonShowType.length() < 4)) {
			// 默认按天展示步数
			dateType = "01";
			activityType = "11";
		} else {// 展示某天数据
			dateType = commonShowType.substring(2, 4);
			activityType = commonShowType.substring(0, 2);
		}
		//需要判断日期是否是当天，是则更新当天
		//步数的更新
		int cur_steps_total = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "cur_steps_total",2);
		int cur_calories_total = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "cur_calories_total",2);
		SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM-dd");
		String str0 = sdf0.format(new Date());
		String str1 = sdf0.format(calendar.getTime());
		Log.i(TAG,"<<===========str0:"+str0+"|str1:"+str1);
		if(str0.equals(str1)){
			if(cur_steps_total>0){//步数更新显示
				daySteps = cur_steps_total;
			}
			if(cur_calories_total>0){//卡路里更新显示
				dayEner = cur_calories_total;
			}
		}
		// Only activity "11" updates the views; any other type leaves them as they are.
		if ("11".equals(activityType)) {
			commonShowType = "1101";
			common_layout.setVisibility(View.VISIBLE);
			if ("01".equals(dateType)) {// 天
				common_day_layout.setVisibility(View.VISIBLE);
				common_weekAndMonth_layout.setVisibility(View.GONE);

				// 显示get:steps
				common_day_tv_left01.setText(daySteps+"");
				if (getActivity() != null) {
					common_day_tv_left02.setText(getActivity().getString(R.string.steps).toLowerCase());
				}
				// Integer percentage, not capped: 3500 × 100 / 7000 shows "50%", and 10500 steps
				// show "150%".
				common_day_tv_right01.setText(daySteps * 100 / targetSteps + "%");// 目标完成百分比
				if (getActivity() != null) {
					common_day_tv_right02.setText(getActivity().getString(R.string.sleep_goal).toLowerCase());
				}

			} else {// 星期和月
				common_day_layout.setVisibility(View.GONE);
				common_weekAndMonth_layout.setVisibility(View.VISIBLE);//星期或者月 目标
				common_weekAndMonth_tv_center02.setText(targetSteps+"");
				if (getActivity() != null) {
					common_weekAndMonth_tv_center03.setText(getActivity().getString(R.string.bar_title_steps));// steps
				}
				
			}
			common_show_layout.setVisibility(View.VISIBLE);
		}
	}

	/*****************************************
	 ************** 请求服务器数据
	 ********************************************/
	public void getCloudSportData(Calendar calendar) {
		// 取当天0点到23:59:59的数据
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 时间格式
		// Each request builds a new CloudDataService bound to mHandler, so the result arrives
		// asynchronously as a handler message. The respondBody read right after the call is only
		// logged; the parsed value is the one carried in the message.
		String curDay = sdf.format(calendar.getTime());
		String startTime = curDay + " 00:00:00";
		String endTime = curDay + " 23:59:59";
		cloudDataService = new CloudDataService(getActivity(), mHandler);
		cloudDataService.setData();
		cloudDataService.getCloudSportData(startTime, endTime, "2");
		respondBody = cloudDataService.respondBody;
		Log.d(TAG, ">>respondBody:" + respondBody);
	}

	/*****************************************
	 ********* 显示进度对话框
	 *****************************************/
	public void showProgressDialog() {
		// Builds a new dialog each time and replaces the field; it is shown only while an activity
		// is attached.
		if (getActivity() != null) {
			Log.d(TAG, "show a Dialog");
			String title = getString(R.string.app_name);
			String message = getString(R.string.login_loading);
			mProgressDialog = DialogUtil.comProDialog(getActivity(), title, message);
			if (getActivity() != null)
				mProgressDialog.show();
		}

	}

	/**
	 * 数据解析判断
	 * 
	 * @param respondBody
	 */
	private void parseData(String respondBody) {
		try {
			// Both quoted keys must appear in the text before JSON parsing; if either is missing,
			// nothing changes and the previous day's values stay on screen.
			if (respondBody.indexOf("\"resultCode\"") != -1 && respondBody.indexOf("\"resultMessage\"") != -1) {// 简单校验
				JSONObject jsonObj = new JSONObject(respondBody);
				// Only "1" counts as success. On any other result code, the day total and the hourly
				// array are set to 0.
				String result = jsonObj.getString("resultCode");// 操作结果，"1"是成功
				if ("1".equals(result)) {// 获取记录成功
					JSONArray jsonArray = jsonObj.getJSONArray("resultMessage");
					Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());
					// 置0
					current24HSteps = new int[24];
					daySteps = 0;

					int offset = 0;
					Map<String, Integer> map = new HashMap<String, Integer>();// 某天每小时数据
					if (jsonArray != null && !"".equals(jsonArray) && jsonArray.length() > 0) {
						String key = "";
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject json = jsonArray.getJSONObject(j);
							int steps = json.getInt("steps");
							int cal = json.getInt("cal");
							String time = json.getString("hours");
							// 取最后两位小时数
							if (time.length() == 10) {
								time = time.substring(8);
								Log.d(TAG, ">>>hours:" + time);

								int j1 = Integer.parseInt(time);
								j1 = j1 + offset;
								j1 = j1 >= 24 ? (j1 - 24) : j1;
								// A repeated hour keeps the last entry; keys outside "00".."23"
								// are never read by the loop below.
								map.put("" + time, steps);
							}
						}
						// 判断24小时数据
						for (int mm = 0; mm < 24; mm++) {
							if (mm < 10) {
								key = "0" + mm;
							} else {
								key = mm + "";
							}
							if (map.containsKey(key)) {
								// For example, entries "08"=1200 and "18"=3000 give daySteps 4200
								// and fill bars 8 and 18.
								daySteps += map.get(key);
								current24HSteps[mm] = map.get(key);// 每隔小时步数
							} else {
								current24HSteps[mm] = 0;
							}
						}
					}
				} else {// 没有数据
					daySteps = 0;
					current24HSteps = new int[24];
				}
			}
		} catch (JSONException e) {
			// A JSON error stops parsing, and the fields keep whatever values they had at that
			// point.
			e.printStackTrace();
		}
	}

	/*****************************************
	 ********* 数据库取数据【内部类】
	 *****************************************/
	private class CommonThreadGetDBData extends Thread {
		/**
		 * Loads the day record and a 7-entry record list from the local database off the UI
		 * thread, then redraws on the UI thread. The synchronized run locks only this thread
		 * object.
		 */
		@Override
		public synchronized void run() {
			Log.d(TAG, ">>进入CommonThreadGetDBData：");
			mSportsEveryDate = dbService.getSportsEveryDate(calendar);
			if (mSportsEveryDate != null) {
				dayEner = mSportsEveryDate.date_cal;
				daySteps = mSportsEveryDate.date_steps;
				Date date = new Date(mSportsEveryDate.date_time_stamp);
				Log.d(TAG, ">>>>>>>>>>>>>>>>22daySteps:" + daySteps + "|dayEner:" + dayEner + "|date:" + CommonUtil.formatDate1(date));

			} else {
				dayEner = 0;
				daySteps = 0;
			}
			dayTime = 0;
			// The hourly array comes from DataService using the loaded day record, which may be
			// null when no record exists.
			current24HSteps = DataService.get24HourSportsData2(mSportsEveryDate);
			// 按周获取数据
			mAllRecordDataList.clear();
			currentDaySetpsDay = 0;
			// The list is cleared and the offset reset first, so each run reloads the first window
			// rather than appending to it.
			mAllRecordDataList.addAll(0, dbService.getAllRecordDataList(currentDaySetpsDay, 7));
			Logger.i(TAG,"currentDaySetpsDay="+currentDaySetpsDay + " size="+ mAllRecordDataList.size());
			currentDaySetpsDay += 7;
			if (getActivity() != null) {
				// Views can only be touched on the UI thread, so the redraw is posted there; it is
				// skipped if the fragment is detached, and the chart is redrawn only in the day
				// view.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						showRealAndGoalData();
						Log.d(TAG, ">>>>>>>>>>>>>>>>>>======commonShowType>" + commonShowType);
						if ("1101".equals(commonShowType))
							initCommonStepDayView(current24HSteps);// 步数柱状图
					}
				});
			}
		}      
	}
}
