/*
 * Shows one day's sleep summary in a fragment hosted by MainActivity, and lets the user step
 * between days or move to other views. onCreateView inflates and wires the layout once. Each
 * onResume picks the day from GlobalApp's calendar, or the current time, and refreshes the date
 * labels through showDayCalendar. getSleepData then opens a progress dialog and asks
 * CloudDataService for that day's totals, and the reply reaches parseData through mHandler; a
 * download-finished broadcast runs the same fetch again. Whenever the day changes or MainActivity
 * is restarted with a dateType extra, the calendar is pushed back into GlobalApp, which onResume
 * reads back.
 */
package cn.selnorex.ledong.activity;

import android.annotation.SuppressLint;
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
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.Logger;
import apps.utils.TimesrUtils;

import cn.selnorex.ledong.application.GlobalApp;
import cn.selnorex.ledong.model.AllRecordData;
import cn.selnorex.ledong.model.SleepData;
import cn.selnorex.ledong.model.SleepTime;
import cn.selnorex.ledong.service.CloudDataService;
import cn.selnorex.ledong.service.DBService;
import cn.selnorex.ledong.service.DataService;
import cn.selnorex.ledong.service.DownloadSleepDataService;
import cn.peldadex.ledong.activity.R;

import java.text.SimpleDateFormat;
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

/**
 * Registered with its host as a touch listener and with its activity as a broadcast receiver. The
 * host must be MainActivity, because both onCreateView and onDestroy cast to it.
 */
public class TabSportsNewSleepDayDetailActivity extends Fragment {
	private static final String TAG = "TabSportsNewSleepDayDetailActivity";
	/**
	 * Message code that parseData posts to mHandler when the body lacks either the resultCode or
	 * the resultMessage key. No case of the handler's switch matches it, so it only reaches
	 * super.handleMessage.
	 */
	private static final int HIDDEN_DIALOG = 999;
	/**
	 * Display density set by init, e.g. 2.0 on a 320 dpi screen. It is static and public, so every
	 * instance writes the same value and the last init wins.
	 */
	public static float scale = 1;
	/**
	 * Kept across onCreateView calls, so the layout is inflated, bound and wired only the first
	 * time; later calls return this same view.
	 */
	private View rootView = null;
	private List<AllRecordData> mAllRecordDataList = new LinkedList<AllRecordData>();
	private TextView title = null;
	private ImageButton btn_left = null;
	/**
	 * Created in init with the host activity; only the local-data paths query it.
	 */
	private DBService dbService;
	/**
	 * One day's sleep segments, keyed by string; this map is the input to every DataService total.
	 * It is null until getDataFromLocal or CommonThreadGetDBData fills it, and getDataFromLocal
	 * resets it to null before each rebuild.
	 */
	private Map<String,List<SleepTime>> mMapOneDaySleepTime;
	private LinearLayout layout_top_title = null;
	private TextView tv_day = null;
	private TextView tv_week = null;
	private TextView tv_months = null;
	private ImageView iv_pre = null;
	private TextView textview_top = null;
	private TextView textview_bottom;
	private ImageButton imagebutton_sub = null;
	private ImageButton imagebutton_add = null;
	/**
	 * The day on screen. showDayCalendar moves it with add() and hands it back to GlobalApp, and
	 * both the cloud query and the local queries read it.
	 */
	private Calendar calendar = null;

	private ImageView common_preAndNext_up = null;
	private ImageView common_preAndNext_up_down = null;
	private ImageView common_preAndNext_down = null;
	private GlobalApp app;
	private LinearLayout layout_sleep_detail = null;
	
	private TextView textview_slept_hours = null;
	private TextView textview_slept_mins = null;
	private TextView textview_sleep_goal = null;
	private TextView textview_light_sleep =null; 
	private TextView textview_light_sleep_h;
	private TextView textview_light_sleep_m;
	private TextView textview_deep_sleep=null; 
	private TextView textview_deep_sleep_h;
	private TextView textview_deep_sleep_m;
	private TextView textview_awake_times =null;
	private TextView textview_awake_times_h;
	private TextView textview_awake_time =null;
	private TextView textview_awake_time_h;
	private TextView textview_awake_time_m;
	private TextView textview_sleep_time=null;
	private TextView textview_sleep_time_h;
	private TextView textview_sleep_time_m;
	private TextView textview_total_bed_time=null;
	private TextView textview_total_bed_time_h;
	private TextView textview_total_bed_time_m;
	
	/**
	 * Hour and minute parts written by dealData and CommonThreadGetDBData; the thread reads them
	 * again inside its runOnUiThread block.
	 */
	private int light_sleep_hours=0;
	private int light_sleep_mins =0;
	private int deep_sleep_hours=0;
	private int deep_sleep_mins=0;
	/**
	 * Awake count that parseData stores from the response; CommonThreadGetDBData displays this
	 * value instead of computing one.
	 */
	private int awake_times=0;
	private int awake_hours=0;
	private int awake_mins=0;
	private int sleep_hours=0;
	private int sleep_mins=0;
	private int total_bed_hours=0;
	private int total_bed_mins=0;
	private int slept_hours;
	private int slept_mins;
	/**
	 * Percentage of the sleep target reached, rounded with Math.rint in dealData and in
	 * CommonThreadGetDBData.
	 */
	private int slept_goal;
	/**
	 * Target hours read in onResume: it starts at 8 and takes the stored preference only when that
	 * value is above zero.
	 */
	private int targetSleep ;
	
	/**
	 * Touch coordinates in pixels: x1/y1 come from ACTION_DOWN and x2/y2 from ACTION_UP, and
	 * mTouchListener compares them.
	 */
	private float x1;
	private float y1;
	private float x2;
	private float y2;
	private int screenWidth;
	private int screenHeight;
	
	/**
	 * Starts as the code set in init, and mTouchListener acts only while the field still holds
	 * that code. The iv_pre, tv_week and tv_months clicks and both swipes overwrite it with the
	 * dateType they send to MainActivity.
	 */
	private String commonShowType="";
	private String reqUrl = "";
	private String reqParams = "";
	private CloudDataService cloudDataService;
	private String showTime = "";
	/**
	 * At most one dialog is kept: showProgressDialog dismisses the old one before replacing it.
	 * The handler and the receiver dismiss it when a reply or a broadcast arrives.
	 */
	private ProgressDialog mProgressDialog = null;
	/**
	 * Last body seen; case 0 of mHandler overwrites it with the reply that parseData reads.
	 */
	public String respondBody = "";

	/**
	 * GlobalApp is fetched on every call, but inflation and wiring run only while rootView is
	 * null. So the touch listener is registered once per fragment instance, and onDestroy removes
	 * it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (this.getActivity() != null) {
			app = (GlobalApp) this.getActivity().getApplication();
		}
		if (rootView == null) {
			((MainActivity) getActivity()).registerMyTouchListener(mTouchListener);
			rootView = inflater.inflate(R.layout.sleeps_view_new_day_detail, container,
					false);
			// findView must run first: init and setListeners dereference the fields it fills, and
			// a layout without one of these ids leaves that field null.
			findView();
			init();
			setListeners();
		}
		return rootView;
	}
	/**
	 * Looks up each view by id in rootView; any view the detail layout lacks becomes null and
	 * fails on its first use.
	 */
	private void findView() {
		title = (TextView) rootView.findViewById(R.id.title);
		btn_left = (ImageButton) rootView.findViewById(R.id.btn_left);
	
		layout_top_title = (LinearLayout) rootView.findViewById(R.id.layout_top_title);
		tv_day = (TextView) rootView.findViewById(R.id.tv_day);
		tv_week = (TextView) rootView.findViewById(R.id.tv_week);
		tv_months = (TextView) rootView.findViewById(R.id.tv_months);
		iv_pre = (ImageView) rootView.findViewById(R.id.iv_pre);
		textview_top= (TextView)rootView.findViewById(R.id.textview_top);
		textview_bottom = (TextView) rootView.findViewById(R.id.textview_bottom);
		
		imagebutton_sub = (ImageButton) rootView.findViewById(R.id.imagebutton_sub);
		imagebutton_add = (ImageButton) rootView.findViewById(R.id.imagebutton_add);
		common_preAndNext_up = (ImageView) rootView.findViewById(R.id.common_preAndNext_up);
		common_preAndNext_up_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_up_down);
		common_preAndNext_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_down);
		layout_sleep_detail = (LinearLayout) rootView.findViewById(R.id.layout_sleep_detail);
		
		textview_slept_hours = (TextView)rootView.findViewById(R.id.textview_slept_hours);
		textview_slept_mins = (TextView)rootView.findViewById(R.id.textview_slept_mins);
		textview_sleep_goal = (TextView)rootView.findViewById(R.id.textview_sleep_goal);
		textview_light_sleep = (TextView)rootView.findViewById(R.id.textview_light_sleep);
		textview_light_sleep_h = (TextView)rootView.findViewById(R.id.textview_light_sleep_h);
		textview_light_sleep_m = (TextView)rootView.findViewById(R.id.textview_light_sleep_m);
		textview_deep_sleep = (TextView)rootView.findViewById(R.id.textview_deep_sleep);
		textview_deep_sleep_h = (TextView)rootView.findViewById(R.id.textview_deep_sleep_h);
		textview_deep_sleep_m = (TextView)rootView.findViewById(R.id.textview_deep_sleep_m);
		textview_awake_times = (TextView)rootView.findViewById(R.id.textview_awake_times);
		textview_awake_times_h = (TextView)rootView.findViewById(R.id.textview_awake_times_h);
		textview_awake_time= (TextView)rootView.findViewById(R.id.textview_awake_time);
		textview_awake_time_h = (TextView)rootView.findViewById(R.id.textview_awake_time_h);
		textview_awake_time_m = (TextView)rootView.findViewById(R.id.textview_awake_time_m);
		textview_sleep_time = (TextView)rootView.findViewById(R.id.textview_sleep_time);
		textview_sleep_time_h = (TextView)rootView.findViewById(R.id.textview_sleep_time_h);
		textview_sleep_time_m = (TextView)rootView.findViewById(R.id.textview_sleep_time_m);
		textview_total_bed_time = (TextView)rootView.findViewById(R.id.textview_total_bed_time);
		textview_total_bed_time_h = (TextView)rootView.findViewById(R.id.textview_total_bed_time_h);
		textview_total_bed_time_m = (TextView)rootView.findViewById(R.id.textview_total_bed_time_m);
	}

	/**
	 * Sets the day-view look: title hidden, day tab highlighted, detail block and combined arrow
	 * visible. It also sets the starting commonShowType.
	 */
	private void init() {
		title.setVisibility(View.GONE);
		
		layout_top_title.setVisibility(View.VISIBLE);
		tv_day.setBackgroundResource(R.drawable.top_day_off_pressed);
		textview_top.setVisibility(View.GONE);
		commonShowType ="440101";

        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
        
        Log.d(TAG, ">>width:"+screenWidth+"|height:"+screenHeight);
        
        // DisplayMetrics.density is the dp-to-pixel factor: 1.0 at 160 dpi, 2.0 at 320 dpi.
        scale = dm.density;

		layout_sleep_detail.setVisibility(View.VISIBLE);
		common_preAndNext_up_down.setVisibility(View.VISIBLE);
		common_preAndNext_up.setVisibility(View.GONE);
		common_preAndNext_down.setVisibility(View.GONE);

		// Needs an attached activity, which onCreateView provides.
		dbService = new DBService(this.getActivity());
	}

	/**
	 * All six views share clickLister, which tells them apart by view id.
	 */
	public void setListeners() {
		btn_left.setOnClickListener(clickLister);
		imagebutton_sub.setOnClickListener(clickLister);
		imagebutton_add.setOnClickListener(clickLister);
		iv_pre.setOnClickListener(clickLister);
		tv_week.setOnClickListener(clickLister);
		tv_months.setOnClickListener(clickLister);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Order matters here. The calendar must be chosen before the labels are formatted, and before
	 * showDayCalendar(0) and getSleepData read it; super.onResume runs last.
	 */
	@Override
	public void onResume() {
		Logger.w(TAG, "onResume()-->");
		//目标睡眠，默认8小时
		targetSleep = 8;
		// The stored preference is cast to Integer, so a value saved as another type throws
		// ClassCastException. A stored value of 0 or less keeps the default of 8.
		int shpSleep = (Integer)ConfigHelper.getSharePref(getActivity(),"setting", "total_target_sleep_key", 2);
		if(shpSleep > 0) {
			targetSleep= shpSleep;
		}
		Log.d(TAG,"<<==Global App:"+app);
		// Prefers the day GlobalApp holds, so returning to this screen shows the last day
		// published. With no app, or no calendar in it, it starts at the current moment.
		if(this.app != null) {
			Log.d(TAG,"<<==Global App is not null");
			calendar = this.app.getCalendar();
			if(calendar == null) {
				calendar = Calendar.getInstance();
			}
		} else {
			Log.d(TAG,"<<==Global App is null");
			calendar = Calendar.getInstance();
		}

		title.setText(R.string.sports_title);	
		textview_top.setText(getString(R.string.today));
		
		Resources res = getResources();
		Configuration conf = res.getConfiguration();
		String language = conf.locale.getLanguage();
		Log.d(TAG,"--------language:"+language);
		// The bottom label depends on the UI language. English gives weekday, English month name,
		// two-digit day and year. Chinese gives year, two-digit month and day with the Chinese
		// year, month and day markers. Any other language gives weekday, day, month name and year
		// in the default locale.
		if("en".equals(language)) {
			// The weekday pattern uses the default locale while the month name is forced to
			// English, so the two can differ in language.
			String week_str= new SimpleDateFormat("EEEE").format(calendar.getTime());
			String month_str = new SimpleDateFormat("MMMM",Locale.ENGLISH).format(calendar.getTime());
			String day_str = new  SimpleDateFormat("dd").format(calendar.getTime());
			String year_str = new SimpleDateFormat("yyyy").format(calendar.getTime());
			textview_bottom.setText(week_str+", "+month_str+" "+day_str+" "+year_str);
	    } else if("zh".equals(language)) {
    		String month_str = new SimpleDateFormat("MM").format(calendar.getTime());
			String day_str = new  SimpleDateFormat("dd").format(calendar.getTime());
			String year_str = new SimpleDateFormat("yyyy").format(calendar.getTime());
			textview_bottom.setText(year_str+"年"+month_str+"月"+day_str+"日");
    	} else {
			String week_str= new SimpleDateFormat("EEEE").format(calendar.getTime());
			String month_str = new SimpleDateFormat("MMMM").format(calendar.getTime());
			String day_str = new  SimpleDateFormat("dd").format(calendar.getTime());
			String year_str = new SimpleDateFormat("yyyy").format(calendar.getTime());
			textview_bottom.setText(week_str+" "+day_str+" "+month_str+" "+year_str);
    	} 
		
		// A zero step still runs the future-day check and republishes the calendar to GlobalApp. A
		// saved day that starts after now is moved back one day, with a toast.
		showDayCalendar(0);
	    // Runs even when showDayCalendar refused the step, so the request always uses the
	    // corrected calendar.
	    getSleepData();
		super.onResume();
	}

	@Override
	public void onPause() {
		Logger.w(TAG, "onPause()-->");
		super.onPause();
	}
	
	/**
	 * This registration pairs with the unregister in onDestroy; the intent filter comes from
	 * DownloadSleepDataService.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		this.getActivity().registerReceiver(mRecData, DownloadSleepDataService.makeGattUpdateIntentFilter());  //注册
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Undoes the registrations made in onCreateView and onActivityCreated. It casts the host
	 * again, so the host must still be MainActivity here.
	 */
	@Override
	public void onDestroy() {
		((MainActivity) getActivity()).unRegisterMyTouchListener(mTouchListener);
		this.getActivity().unregisterReceiver(mRecData);
		super.onDestroy();
	}
	/**
	 * Reacts to the two download-outcome broadcasts. Success closes the dialog and fetches from
	 * the cloud again; failure closes it and shows a long toast. Any other action in the filter is
	 * ignored.
	 */
	private final BroadcastReceiver mRecData = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Logger.i(TAG,"BroadcastReceiver.action="+action);
			if ("cn.selnorex.pedometer.service.DOWNLOADSLEEP_DATA_OK".equals(action)) {
				if(mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				getSleepData();
			} else if ("cn.selnorex.pedometer.service.DOWNLOADSLEEP_DATA_FAIL".equals(action)) {
				if(mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(getActivity(),R.string.download_sportdata_fail, Toast.LENGTH_LONG).show();	
			}
		}
	};
	
	//OnClick 
	View.OnClickListener clickLister = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// btn_left, iv_pre, tv_week and tv_months each restart MainActivity with a dateType
			// extra and finish the current activity. The two day arrows stay on this screen and
			// reload.
			switch (v.getId()) {
			// Sends an empty dateType and publishes no calendar, so GlobalApp keeps whatever day
			// was last published.
			case R.id.btn_left:
				Intent mIntent = new Intent(TabSportsNewSleepDayDetailActivity.this.getActivity(),MainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("dateType","");
				mIntent.putExtras(bundle);
				getActivity().startActivity(mIntent);
				getActivity().finish();
				break;
			// Going back one day never trips the future check, so the reload always follows.
			case R.id.imagebutton_sub://日上一个
				showDayCalendar(-1);
			    getSleepData();
				break;
			// showDayCalendar returns false after undoing a step onto a future day. The calendar
			// is then back on the day already shown, and no request is made.
			case R.id.imagebutton_add://日下一个
				if(showDayCalendar(1)) {
				getSleepData();
				} 
				break;
			// Publishes the shown day to GlobalApp, so GlobalApp holds it when MainActivity
			// restarts. overridePendingTransition, called after finish, picks the slide-up
			// animation.
			case R.id.iv_pre:
				commonShowType ="4401";
				Log.d(TAG, ">>睡眠从天汇总上滑显示到睡眠天的详细："+commonShowType);
				
				// The string has the form year-month-day: four digits, then two and two, joined by
				// hyphens.
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
				String curDay = sdf.format(calendar.getTime());
				if(app != null) {
					app.setCalendar(calendar);
					app.setCurDate(calendar.getTime());
					app.setCurDateStr(curDay);
				}
				
				Intent mIntent2 = new Intent(TabSportsNewSleepDayDetailActivity.this.getActivity(),MainActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putString("dateType",commonShowType);
				mIntent2.putExtras(bundle2);
				getActivity().startActivity(mIntent2);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,R.anim.slide_out_to_top);
				break;
			// Same sequence as iv_pre, with a different dateType.
			case R.id.tv_week:
				commonShowType ="4402";
				Log.d(TAG, ">>从天上滑到周："+commonShowType);
				SimpleDateFormat sdf2=new SimpleDateFormat("yyyy-MM-dd");
				String curDay2 = sdf2.format(calendar.getTime());
				if(app != null) {
					app.setCalendar(calendar);
					app.setCurDate(calendar.getTime());
					app.setCurDateStr(curDay2);
				}
				
				Intent mIntent3 = new Intent(TabSportsNewSleepDayDetailActivity.this.getActivity(),MainActivity.class);
				Bundle bundle3 = new Bundle();
				bundle3.putString("dateType",commonShowType);
				mIntent3.putExtras(bundle3);
				getActivity().startActivity(mIntent3);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,R.anim.slide_out_to_top);
				break;
			// Unlike the two cases above, this one does not publish the calendar to GlobalApp
			// before restarting.
			case R.id.tv_months:
				commonShowType ="4403";
				Log.d(TAG, ">>从周上滑到月："+commonShowType);
				
				Intent mIntent4 = new Intent(TabSportsNewSleepDayDetailActivity.this.getActivity(),MainActivity.class);
				Bundle bundle4 = new Bundle();
				bundle4.putString("dateType",commonShowType);
				mIntent4.putExtras(bundle4);
				getActivity().startActivity(mIntent4);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,R.anim.slide_out_to_top);
				break;
			default:
				break;
			}
		}
	};
	
	//上下滑动切换日、周的显示
	private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {
		// Swipe detection on touch events that MainActivity forwards. A vertical move of more than
		// 200 pixels between down and up restarts MainActivity with a new dateType; upward and
		// downward swipes choose different codes and animations.
		@Override
		public void onTouchEvent(MotionEvent event) {
			// ACTION_DOWN and ACTION_UP each overwrite their own pair, so a lift without a
			// recorded down compares against the start of the previous gesture.
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				x1 = event.getX();
				y1 = event.getY();
			}
			if(event.getAction() == MotionEvent.ACTION_UP) {
				x2 = event.getX();
				y2 = event.getY();
				Log.d(TAG, ">>>>y1:"+y1+"|y2:"+y2);
				// Vertical movement is checked before horizontal, and 200 is raw pixels, not
				// scaled by density. Example: down at y=900 and up at y=650 gives 250, an upward
				// swipe; down at 300 and up at 600 gives y2 - y1 = 300, a downward swipe.
				if(y1 - y2 > 200) {
					// Only the first qualifying swipe acts. The branch changes commonShowType, so
					// later swipes on this instance fall through; an earlier iv_pre or tab click
					// has the same effect.
					if("440101".equals(commonShowType)) {
						commonShowType ="4402";
						Log.d(TAG, ">>睡眠从天汇总上滑显示到睡眠天的详细："+commonShowType);
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
						String curDay = sdf.format(calendar.getTime());
						if(app != null) {
							app.setCalendar(calendar);
							app.setCurDate(calendar.getTime());
							app.setCurDateStr(curDay);
						}
						
						Intent mIntent = new Intent(TabSportsNewSleepDayDetailActivity.this.getActivity(),MainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("dateType",commonShowType);
						mIntent.putExtras(bundle);
						getActivity().startActivity(mIntent);
						getActivity().finish();
						getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,R.anim.slide_out_to_top);
					}
				} else if(y2 - y1 > 200) {
					if("440101".equals(commonShowType)) {
						commonShowType ="4401";
						Log.d(TAG, ">>睡眠从天汇总上滑显示到睡眠天的详细："+commonShowType);
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
						String curDay = sdf.format(calendar.getTime());
						if(app != null) {
							app.setCalendar(calendar);
							app.setCurDate(calendar.getTime());
							app.setCurDateStr(curDay);
						}
						
						Intent mIntent = new Intent(TabSportsNewSleepDayDetailActivity.this.getActivity(),MainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("dateType",commonShowType);
						mIntent.putExtras(bundle);
						getActivity().startActivity(mIntent);
						getActivity().finish();
						// The reverse pair of animations to the upward swipe: slide in from the
						// top, out to the bottom.
						getActivity().overridePendingTransition(R.anim.slide_in_from_top,R.anim.slide_out_to_bottom);
					}
				} else if(x1 - x2 > 50) {
				}
			}
		}
	};
	
	/**
	 * Moves the shared calendar by addDay days and returns whether the move stands. Either way,
	 * the resulting day is published to GlobalApp. Only an accepted move rewrites the labels.
	 * Example: on today, addDay 1 reaches tomorrow, whose start is after now, so it steps back to
	 * today, shows a toast and returns false.
	 */
	@SuppressLint("SimpleDateFormat") 
	public boolean showDayCalendar(int addDay) {
		calendar.add(Calendar.DATE, addDay);
		boolean flag = true;

		// A step onto a day that starts after the current moment is undone by one day, whatever
		// time of day the shared calendar holds.
		if (TimesrUtils.getTimesMorning(calendar) * 1000L > new Date().getTime()) {
			Toast.makeText(TabSportsNewSleepDayDetailActivity.this.getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
			calendar.add(Calendar.DATE, -1);
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			String curDay = sdf.format(calendar.getTime());
			// GlobalApp is left on the restored day rather than the refused one.
			if(app != null) {
				app.setCalendar(calendar);
				app.setCurDate(calendar.getTime());
				app.setCurDateStr(curDay);
			}
			flag = false;
		} else {
			// Both strings use the default time zone, so "today" means the device's current
			// calendar day.
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			String curDate = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			String curDay = sdf.format(calendar.getTime());
			
			if(app != null) {
				app.setCalendar(calendar);
				app.setCurDate(calendar.getTime());
				app.setCurDateStr(curDay);
			}
			
			Resources res = getResources();
			Configuration conf = res.getConfiguration();
			String language = conf.locale.getLanguage();
			Log.d(TAG,"--------language:"+language);
			if (today.equals(curDate)) {
				textview_top.setText(getString(R.string.today));
				if("en".equals(language)) {
					String week_str= new SimpleDateFormat("EEEE").format(calendar.getTime());
					String month_str = new SimpleDateFormat("MMMM",Locale.ENGLISH).format(calendar.getTime());
					String day_str = new  SimpleDateFormat("dd").format(calendar.getTime());
					String year_str = new SimpleDateFormat("yyyy").format(calendar.getTime());
					textview_bottom.setText(week_str+", "+month_str+" "+day_str+" "+year_str);
			    } else if("zh".equals(language)) {
		    		String month_str = new SimpleDateFormat("MM").format(calendar.getTime());
					String day_str = new  SimpleDateFormat("dd").format(calendar.getTime());
					String year_str = new SimpleDateFormat("yyyy").format(calendar.getTime());
					textview_bottom.setText(year_str+"年"+month_str+"月"+day_str+"日");
		    	} else {
					String week_str= new SimpleDateFormat("EEEE").format(calendar.getTime());
					String month_str = new SimpleDateFormat("MMMM").format(calendar.getTime());
					String day_str = new  SimpleDateFormat("dd").format(calendar.getTime());
					String year_str = new SimpleDateFormat("yyyy").format(calendar.getTime());
					textview_bottom.setText(week_str+" "+day_str+" "+month_str+" "+year_str);
		    	} 
			} else {
				// Past days show the weekday in upper case in the top label. The bottom label
				// matches onResume's format, except that the Chinese form appends the weekday.
				textview_top.setText(new SimpleDateFormat("EEEE").format(calendar.getTime()).toUpperCase());
				String week_str= new SimpleDateFormat("EEEE").format(calendar.getTime());
				if("en".equals(language)) {
					String month_str = new SimpleDateFormat("MMMM",Locale.ENGLISH).format(calendar.getTime());
					String day_str = new  SimpleDateFormat("dd").format(calendar.getTime());
					String year_str = new SimpleDateFormat("yyyy").format(calendar.getTime());
					textview_bottom.setText(week_str+", "+month_str+" "+day_str+" "+year_str);
			    } else if("zh".equals(language)) {
		    		String month_str = new SimpleDateFormat("MM").format(calendar.getTime());
					String day_str = new  SimpleDateFormat("dd").format(calendar.getTime());
					String year_str = new SimpleDateFormat("yyyy").format(calendar.getTime());
					textview_bottom.setText(year_str+"年"+month_str+"月"+day_str+"日 "+week_str);
		    	} else {
		    		String month_str = new SimpleDateFormat("MMMM").format(calendar.getTime());
					String day_str = new  SimpleDateFormat("dd").format(calendar.getTime());
					String year_str = new SimpleDateFormat("yyyy").format(calendar.getTime());
					textview_bottom.setText(week_str+" "+day_str+" "+month_str+" "+year_str);
		    	} 
			}
		}
		return flag;
	}
	//从后台拿指定日期的数据
	public void getCloudSleepData(Calendar calendar) {
		// Requests cloud totals for the calendar's day, from its start to 86400 seconds later, in
		// milliseconds. It works on a separate Calendar set to the same instant, so nothing done
		// to it can move the shared calendar. Example: a day starting at S seconds gives the range
		// S*1000 to (S+86400)*1000; a day with a clock change still gets exactly 86400 seconds.
		Calendar c = Calendar.getInstance();
		c.setTime(calendar.getTime());
		long startTime = TimesrUtils.getTimesMorning(c)*1000L ;
		long endTime = (TimesrUtils.getTimesMorning(c)+86400)*1000L ;
		// Each request gets a new service bound to mHandler, and setData is called before the
		// request is issued.
		cloudDataService = new CloudDataService(this.getActivity(),mHandler);
		cloudDataService.setData();
		cloudDataService.getCloudSleepTotalData(startTime,endTime,"1");
		// The request answers through mHandler, so respondBody here can still be the previous
		// value. The result actually used is the body that case 0 receives.
		respondBody = cloudDataService.respondBody;
		Log.d(TAG,">>respondBody:"+respondBody);
	}
	
	/**
	 * Receives CloudDataService results: msg.what selects the case, and every case casts msg.obj
	 * to String for logging. The handler is created with the fragment, on that thread's Looper,
	 * and parseData changes views from here, so the fragment must be built on the main thread.
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// After any of these codes, figures from an earlier day stay on screen, because no
			// cell is reset.
			case -1:
				Log.d(TAG,(String) msg.obj);
				if(getActivity() != null && mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			case -2:
				Log.d(TAG,(String) msg.obj);
				if(getActivity() != null && mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			case -3:
				Log.d(TAG,(String) msg.obj);
				if(getActivity() != null && mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			case -4:
				Log.d(TAG,(String) msg.obj);
				if(getActivity() != null && mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			case 0:
				Log.d(TAG,(String) msg.obj);
				// Only code 0 parses and displays the result, the body this reply carries. Every
				// other code, negative or positive, only logs and closes the progress dialog.
				respondBody = (String) msg.obj;
				Log.d(TAG,">>结果："+respondBody);
				parseData(respondBody);		
				updateInfo();

				if(getActivity() != null && mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			case 1:
				Log.d(TAG,(String) msg.obj);
				if(getActivity() != null && mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			case 2:
				Log.d(TAG,(String) msg.obj);
				if(getActivity() != null && mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			case 3:
				Log.d(TAG,(String) msg.obj);
				if(getActivity() != null && mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			case 4:
				Log.d(TAG,(String) msg.obj);
				if(getActivity() != null && mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Replaces any open dialog with a new one from DialogUtil. Without an attached activity
	 * nothing is shown, and the old dialog stays open.
	 */
	public void showProgressDialog() {
		if(this.getActivity() != null) {
			String title = this.getActivity().getString(R.string.app_name);
			String message = this.getActivity().getString(R.string.login_loading);
			if(mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = DialogUtil.comProDialog(this.getActivity(),title,message);
			if(this.getActivity() != null) {
				mProgressDialog.show();
			}
		}
	}
	
	
	//从本地拿指定日期的数据，并在同一天
	private void getDataFromLocal(){
		// Builds mMapOneDaySleepTime from the cache table. It queries the shown date and the date
		// before, groups the rows through DataService, and keeps only groups whose first segment
		// ends on the same day as the shown instant. If the query reports NOT_IN_LOCAL, it only
		// opens the progress dialog. Example: shown day D asks for rows from D-1 to D, so a night
		// that starts on D-1 and ends on D is kept.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.setTime(calendar.getTime());
		long localTimeSec = c.getTimeInMillis() / 1000L;
		String endDate = sdf.format(c.getTime());
		c.add(Calendar.DATE, -1);
		String startDate = sdf.format(c.getTime());

		Log.d(TAG,"get local data region" + startDate
				+ "  ,"+endDate);
		SimpleDateFormat timeFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// GMT formatting here only feeds the log lines below.
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT")); // 设置时区
		
		//日常数据
		int[] resultCode = new int[1];
		// resultCode is a one-element array that the query fills as an out value.
		List<SleepData> list1 = this.dbService.getSleepCacheDataList(
				startDate, endDate, resultCode);
		if (resultCode[0] != DBService.NOT_IN_LOCAL) {
			Log.d(TAG,"return value: " + resultCode[0]);
			for (SleepData sleepData : list1) {
				Log.d(TAG,"get time from db   time :" + timeFormat.format(new Date(sleepData.sleep_time_stamp))
								+ " type: " + sleepData.sleep_type);
			}
			List<HashMap<String, List<SleepTime>>> listDayResult = DataService.getOneDaySleepTimeListByDate(list1);
			if(listDayResult != null) {
				Log.d(TAG,"listDay size :"+listDayResult.size());
			}
			// Reset before merging, so a day with no matching group leaves the map null.
			mMapOneDaySleepTime = null;
			if (listDayResult != null) {
				for (HashMap<String, List<SleepTime>> li : listDayResult) { 
					if(li.get("datetime") != null ) {
					// endTime is in milliseconds, while isSameDay gets seconds. An empty datetime
					// list would throw IndexOutOfBoundsException here.
					long utcTime = li.get("datetime").get(0).endTime / 1000L;
					if (CommonUtil.isSameDay(localTimeSec, utcTime)) {
						if (mMapOneDaySleepTime == null)
							mMapOneDaySleepTime = new HashMap<String, List<SleepTime>>();
						// Matching groups are merged by CommonUtil into the single map that the
						// totals read.
						CommonUtil.myAddPieceSleepData(mMapOneDaySleepTime, li);
						Log.d(TAG," In same day : UTC"+utcTime+",local"+localTimeSec);
					} else {
						Log.d(TAG,"Not in same day : UTC"+utcTime+",local"+localTimeSec);
					}
					}
				}

			} else {
				Log.d(TAG, "GetDayResult is Null");
			}

		} else {
			showProgressDialog();
		}
	}
	
	
	//test
	private void test() {
		// Computes the same totals as dealData into local variables and logs only deepDuration and
		// totalDuration. Its total also adds totalSleepTime, which dealData leaves out, and the
		// results of awakeTimes and awakeTimes2 are dropped. Example: 5400 s light plus 3600 s
		// deep is 9000 s, or 2 hours 30 minutes.
		long intLightSleep = DataService.totalLightSleep(mMapOneDaySleepTime) / 1000L;
		long intDeepSleep = DataService.totalDeepSleep(mMapOneDaySleepTime) / 1000L;
		int sleptHours = (int) (intLightSleep + intDeepSleep) / 3600;
		int sleptMins = (int) (intLightSleep + intDeepSleep) / 60 % 60;
		long intAwakeDayTime = DataService.totalAwakeTime(
				mMapOneDaySleepTime) / 1000L;
		long intSleepDayTime = DataService.totalSleepTime(mMapOneDaySleepTime) / 1000L;
		DataService.awakeTimes(mMapOneDaySleepTime);
		DataService.awakeTimes2(mMapOneDaySleepTime);
		
		int light_sleep_hours =(int) intLightSleep / 3600;
		int light_sleep_mins =(int) intLightSleep / 60 % 60;
		int deep_sleep_hours =(int) intDeepSleep / 3600;
		int deep_sleep_mins =(int) intDeepSleep / 60 % 60;
		int awake_hours =(int) intAwakeDayTime / 3600;
		int awake_mins =(int) intAwakeDayTime / 60 % 60;
		int sleep_hours =(int) intSleepDayTime / 3600;
		int sleep_mins =(int) intSleepDayTime / 60 % 60;
		int total_bed_hours =(int) (intLightSleep 
				+ intDeepSleep 
				+ intAwakeDayTime 
				+ intSleepDayTime) / 3600;
		int total_bed_mins =(int) (intLightSleep
				+ intDeepSleep 
				+ intAwakeDayTime 
				+ intSleepDayTime) / 60 % 60;
		
		int awakeTotalMinutes = awake_hours * 60 + awake_mins; 
		int lightSleepTotalMinutes = light_sleep_hours * 60 + light_sleep_mins; 
		int deepDuration = deep_sleep_hours * 60 + deep_sleep_mins;
		int sleepTotalMinutes = sleep_hours * 60 + sleep_mins;
		int totalDuration = total_bed_hours * 60 + total_bed_mins;
		
		Log.d(TAG,"......deepDuration:"+deepDuration+"  totalDuration"+totalDuration);
	}

	
	/**
	 * Turns mMapOneDaySleepTime into hour and minute fields and writes them to every detail cell.
	 * Slept time is light plus deep. Awake time also adds the EnterSleepTime value, so the awake
	 * cells and the total in bed include it. The sleep-time hour and minute cells show
	 * EnterSleepTime, while the sleep-time text shows slept time.
	 */
	private void dealData() {
		long intLightSleep = DataService.totalLightSleep(mMapOneDaySleepTime) / 1000L;
		long intDeepSleep = DataService.totalDeepSleep(mMapOneDaySleepTime) / 1000L;
		slept_hours = (int) (intLightSleep + intDeepSleep) / 3600;
		slept_mins = (int) (intLightSleep + intDeepSleep) / 60 % 60;
		long intAwakeDayTime = DataService.totalAwakeTime(mMapOneDaySleepTime) / 1000L;
		long awaketimes=  DataService.awakeTimes2(mMapOneDaySleepTime);
		// Divided by 1000, like the other totals, before it is split into hours and minutes.
		long enterSleep=  DataService.EnterSleepTime(mMapOneDaySleepTime) / 1000L;
		intAwakeDayTime += enterSleep;
		int enterSleep_h = (int)(enterSleep/3600);
		int enterSleep_m = (int)((enterSleep/60)%60);
			
		// A stored -1 becomes 8; the target is int_item + 1 hours.
		int int_item = (Integer)ConfigHelper.getSharePref(this.getActivity(),"setting", "SLEEP_ITEM", 2);
		if(int_item == -1) {
			int_item = 8;
		}
		// Slept seconds times 100, divided by 60, gives minutes times 100; dividing by the target
		// in minutes gives the percentage. Example: int_item 7 gives 480 minutes, and 25920 s
		// slept is 432 minutes, so 43200 / 480 = 90%. Math.rint rounds halves to even, so 12.5
		// becomes 12.
		slept_goal =(int) Math.rint(((intLightSleep 
				+ intDeepSleep)*100.0f) / 60.0f / ((int_item + 1)*60));
			
		light_sleep_hours =(int) intLightSleep / 3600;
		light_sleep_mins =(int) intLightSleep / 60 % 60;
		deep_sleep_hours =(int) intDeepSleep / 3600;
		deep_sleep_mins =(int) intDeepSleep / 60 % 60;
		awake_hours =(int) intAwakeDayTime / 3600;
		awake_mins =(int) intAwakeDayTime / 60 % 60;
		// The (int) cast applies to the summed seconds before the division. Example: 30600 s gives
		// 30600 / 3600 = 8 hours, and 510 % 60 = 30 minutes.
		total_bed_hours =(int) (intLightSleep 
				+ intDeepSleep 
				+ intAwakeDayTime ) / 3600;
		total_bed_mins =(int) (intLightSleep
				+ intDeepSleep 
				+ intAwakeDayTime) / 60 % 60;
	     
		Log.d(TAG, ">>>>>>>>>>>>>>>>>>======commonShowType>"+commonShowType);
		
		textview_slept_hours.setText(""+slept_hours);
		textview_slept_mins.setText(""+slept_mins);
		textview_sleep_goal.setText(slept_goal+"%");
		textview_light_sleep.setText(light_sleep_hours+" "+getString(R.string.sleeps_hint_hours)+" "+light_sleep_mins+" "+getString(R.string.sleeps_hint_mins));
		textview_light_sleep_h.setText(light_sleep_hours+"");
		textview_light_sleep_m.setText(light_sleep_mins+"");
				
		textview_deep_sleep.setText(deep_sleep_hours+" "+getString(R.string.sleeps_hint_hours)+" "+deep_sleep_mins+" "+getString(R.string.sleeps_hint_mins));
		textview_deep_sleep_h.setText(deep_sleep_hours+"");
		textview_deep_sleep_m.setText(deep_sleep_mins+"");
				
		textview_awake_times.setText(awaketimes+" ");
		textview_awake_times_h.setText(awaketimes+" ");
				
		textview_awake_time.setText(awake_hours+" "+getString(R.string.sleeps_hint_hours)+" "+awake_mins+" "+getString(R.string.sleeps_hint_mins));
		textview_awake_time_h.setText(awake_hours+" ");
		textview_awake_time_m.setText(awake_mins+" ");
				
		textview_sleep_time.setText(slept_hours+" "+getString(R.string.sleeps_hint_hours)+" "+slept_mins+" "+getString(R.string.sleeps_hint_mins));
		textview_sleep_time_h.setText(enterSleep_h+" ");
		textview_sleep_time_m.setText(enterSleep_m+" ");
		
		textview_total_bed_time.setText(total_bed_hours+" "+getString(R.string.sleeps_hint_hours)+"  "+total_bed_mins+" "+getString(R.string.sleeps_hint_mins));
		textview_total_bed_time_h.setText(total_bed_hours+" ");
		textview_total_bed_time_m.setText(total_bed_mins+" ");
	}

	/**
	 * Shows the dialog first, then sends the cloud request for the shown day. Both steps need an
	 * attached activity, and the reply arrives later on mHandler.
	 */
	private void getSleepData() {
		showProgressDialog();
		if (this.getActivity() != null)
			getCloudSleepData(calendar);
	}
	
	/**解析返回的数据*/
	private void parseData(String respondBody) {
		// Fills the detail cells from the first element of resultMessage when resultCode is "1";
		// any other code changes nothing. Each duration is divided by 60 here and multiplied by 60
		// again below, so each cell shows the raw value's quotient and remainder by 60. Example:
		// lightDuration 150 becomes 2.5, then 150, so the cells show 2 and 30.
		try {
			// Both key names must appear as text before parsing; a body without them posts
			// HIDDEN_DIALOG instead. A null body throws NullPointerException here, which the
			// JSONException catch does not cover.
			if((respondBody.indexOf("\"resultCode\"") != -1) && (respondBody.indexOf("\"resultMessage\"") != -1)) {		
				JSONObject jsonObj = new JSONObject(respondBody);
				String result =jsonObj.getString("resultCode");//返回码
				if("1".equals(result)) {
					JSONArray jsonArray = jsonObj.getJSONArray("resultMessage");
					Log.d(TAG,">>jsonArray Length:"+jsonArray.length());
					
					double sleepDuration = 0.0;//睡眠时长
					double awakeDuration = 0.0;//清醒时长
					double lightDuration = 0.0;//浅睡时长
					double deepDuration = 0.0;//深睡时长
					
					double totalDuration = 0.0;//总时长
					int awakeCount = 0;//清醒次数
					
					// An empty array leaves every duration and the count at zero, so the cells
					// show 0.
					if((jsonArray != null) && (!"".equals(jsonArray)) && (jsonArray.length() > 0)){
						JSONObject json = jsonArray.getJSONObject(0);
						sleepDuration = json.getDouble("sleepDuration") / 60.0;
						awakeDuration = json.getDouble("awakeDuration") / 60.0;
						lightDuration = json.getDouble("lightDuration") /60.0;
						deepDuration = json.getDouble("deepDuration") / 60.0;
						// Total in bed is awake plus light plus deep; sleepDuration is not part of
						// it.
						totalDuration = awakeDuration + lightDuration + deepDuration;
						awakeCount = json.getInt("awakeCount");
					}
				

					this.awake_times = awakeCount;
					Log.d(TAG,">>>>>awakeCount:"+awakeCount);
					
					// (int) truncates: a raw value of 150.9 becomes 150 after the round trip, so
					// the cells show 2 and 30.
					textview_light_sleep_h.setText((int)(lightDuration*60) / 60+"");
					textview_light_sleep_m.setText((int)(lightDuration*60) % 60+""); ;
							
					textview_deep_sleep_h.setText((int)(deepDuration*60) / 60+"");
					textview_deep_sleep_m.setText((int)(deepDuration*60) % 60+"");
					
					// The awake-times cells show awakeCount from the response.
					String awakeTimes = awakeCount + "";
					textview_awake_times.setText(awakeTimes+"");//醒来次数 
					textview_awake_times_h.setText(awakeTimes+"");
							
					textview_awake_time_h.setText((int)(awakeDuration*60) / 60+"");
					textview_awake_time_m.setText((int)(awakeDuration*60) % 60+"");
					
					textview_sleep_time_h.setText((int)(sleepDuration*60) / 60+"");
					textview_sleep_time_m.setText((int)(sleepDuration*60) % 60+"");
							
					textview_total_bed_time_h.setText((int)(totalDuration*60) / 60+"");
					// Total minutes are the sum of each part's minute remainder, taken mod 60,
					// while the hours come from the whole total. Example: light 150, deep 90 and
					// awake 20 give remainders 30 + 30 + 20 = 80, shown as 20, and the total of
					// 260 gives 4 hours.
					int total = (int)(lightDuration*60)%60 + (int)(deepDuration*60)%60 + (int)(awakeDuration*60)%60;
					textview_total_bed_time_m.setText(total%60+"");
				} 
			} else {
				Log.d(TAG,"==>>HIDDEN_DIALOG!");
				mHandler.obtainMessage(HIDDEN_DIALOG, "HIDDEN_DIALOG").sendToTarget();
			}
			
		} catch (JSONException e) {
			// Every field is read before the first setText, so a malformed body or a missing field
			// leaves all cells unchanged and only prints the trace.
			e.printStackTrace();
		}
	}
    
	/**
	 * mHandler calls this right after parseData. Its body is empty, so all display work happens in
	 * parseData.
	 */
	public void updateInfo(){
		
	}
	
	/**
	 * Worker-thread version of dealData. It reads the day's rows from dbService, builds the map
	 * with getOneDaySleepTimeListlocal, computes the fields off the main thread, and posts the
	 * view updates through runOnUiThread. When the fragment is detached, the view updates are
	 * skipped.
	 */
	private class CommonThreadGetDBData extends Thread {
		/**
		 * synchronized locks the thread object itself, so it only orders calls on the same
		 * instance.
		 */
		@Override
		public synchronized void run() {
			Log.d(TAG,">>进入CommonThreadGetDBData：");
			List<SleepData> mSleepDataList = dbService.getSleepDataList(calendar);
			mMapOneDaySleepTime = DataService.getOneDaySleepTimeListlocal(mSleepDataList);
			
			long intLightSleep = DataService.totalLightSleep(mMapOneDaySleepTime) / 1000L;
			long intDeepSleep = DataService.totalDeepSleep(mMapOneDaySleepTime) / 1000L;
			slept_hours = (int) (intLightSleep + intDeepSleep) / 3600;
			slept_mins = (int) (intLightSleep + intDeepSleep) / 60 % 60;
			// Unlike dealData, awake time here does not include EnterSleepTime, so total in bed is
			// light, deep and awake only.
			long intAwakeDayTime = DataService.totalAwakeTime(mMapOneDaySleepTime) / 1000L;
			int int_item = (Integer)ConfigHelper.getSharePref(getActivity(),"setting", "SLEEP_ITEM", 2);
			if(int_item == -1) {
				int_item = 8;
			}
			slept_goal =(int) Math.rint(((intLightSleep 
					+ intDeepSleep)*100.0f) / 60.0f / ((int_item + 1)*60));
				
			light_sleep_hours =(int) intLightSleep / 3600;
			light_sleep_mins =(int) intLightSleep / 60 % 60;
			deep_sleep_hours =(int) intDeepSleep / 3600;
			deep_sleep_mins =(int) intDeepSleep / 60 % 60;
			awake_hours =(int) intAwakeDayTime / 3600;
			awake_mins =(int) intAwakeDayTime / 60 % 60;
			total_bed_hours =(int) (intLightSleep 
					+ intDeepSleep 
					+ intAwakeDayTime ) / 3600;
			total_bed_mins =(int) (intLightSleep
					+ intDeepSleep 
					+ intAwakeDayTime) / 60 % 60;
			
			if(getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, ">>>>>>>>>>>>>>>>>>======commonShowType>"+commonShowType);
						textview_slept_hours.setText(""+slept_hours);
						textview_slept_mins.setText(""+slept_mins);
						textview_sleep_goal.setText(slept_goal+"%");
						textview_light_sleep.setText(light_sleep_hours+" "+getString(R.string.sleeps_hint_hours)+" "+light_sleep_mins+" "+getString(R.string.sleeps_hint_mins));
						textview_light_sleep_h.setText(light_sleep_hours+"");
						textview_light_sleep_m.setText(light_sleep_mins+"");
								
						textview_deep_sleep.setText(deep_sleep_hours+" "+getString(R.string.sleeps_hint_hours)+" "+deep_sleep_mins+" "+getString(R.string.sleeps_hint_mins));
						textview_deep_sleep_h.setText(deep_sleep_hours+"");
						textview_deep_sleep_m.setText(deep_sleep_mins+"");
								
						// Shows awake_times as the last parseData left it, not a figure from these
						// rows.
						textview_awake_times.setText(awake_times+" ");
						textview_awake_times_h.setText(awake_times+" ");
								
						textview_awake_time.setText(awake_hours+" "+getString(R.string.sleeps_hint_hours)+" "+awake_mins+" "+getString(R.string.sleeps_hint_mins));
						textview_awake_time_h.setText(awake_hours+"");
						textview_awake_time_m.setText(awake_mins+"");
								
						textview_sleep_time.setText(slept_hours+" "+getString(R.string.sleeps_hint_hours)+" "+slept_mins+" "+getString(R.string.sleeps_hint_mins));
						// The sleep-time hour and minute cells show slept time here, where
						// dealData shows EnterSleepTime.
						textview_sleep_time_h.setText(slept_hours+"");
						textview_sleep_time_m.setText(slept_mins+"");
						
						textview_total_bed_time.setText(total_bed_hours+" "+getString(R.string.sleeps_hint_hours)+"  "+total_bed_mins+" "+getString(R.string.sleeps_hint_mins));
						textview_total_bed_time_h.setText(total_bed_hours+"");
						textview_total_bed_time_m.setText(total_bed_mins+"");
					}
				});
			}
			
		}
	}
	
}
