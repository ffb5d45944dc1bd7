/*
 * Shows one day's calorie total, its percentage of the calorie goal, and an hourly calorie chart
 * for a date the user can step through. onResume reads the goals from shared preferences and takes
 * the selected date from GlobalApp, falling back to now. It labels that date and asks
 * CloudDataService for the day. The reply reaches mHandler, where parseData fills
 * current24HCalories and dayEner before the summary and chart are redrawn. The date arrows move
 * the calendar one day at a time and refuse future days. The week and month tabs and vertical
 * swipes write the date back to GlobalApp, then restart MainActivity with a dateType extra.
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

import cn.selnorex.ledong.UI.CaloriesRecordDayView;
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

public class TabSportsNewCaloriesDayActivity extends Fragment {
    private static final String TAG = "TabSportsNewCaloriesDayActivity";
    private TextView title;
    private ImageButton btn_left;
    private LinearLayout layout_top_title;
    private TextView tv_day, tv_week, tv_months;
    private TextView textview_top, textview_bottom;
    private ImageButton imagebutton_sub, imagebutton_add;
    private LinearLayout common_layout;
    private RelativeLayout common_day_layout;
    private TextView common_day_tv_left01, common_day_tv_left02;
    private TextView common_day_tv_right01, common_day_tv_right02;

    private RelativeLayout common_weekAndMonth_layout;
    private TextView common_weekAndMonth_tv_center01, common_weekAndMonth_tv_center02, common_weekAndMonth_tv_center03;

    private LinearLayout common_show_layout;
    private ImageView common_show_split01, common_show_split02;
    private ImageView common_preAndNext_up, common_preAndNext_up_down, common_preAndNext_down;

    private View rootView;
    /**
     * Set from the display density in init and multiplied into every size in
     * initCommonCaloriesDayView; being static, the value is shared by every instance of this
     * fragment.
     */
    public static float scale = 1;
    private int screenWidth;
    private int screenHeight;
    /**
     * Index is the hour of day, 0 to 23, and the value is the calories burned in that hour.
     * getDataFromLocal overwrites it in place, while parseData and the database thread assign a
     * new array.
     */
    private int[] current24HCalories = new int[24];
    private SimpleDateFormat df1;//day
    private SimpleDateFormat df2;//day
    private SimpleDateFormat df3;//day
    private Calendar calendar;
    private GlobalApp app;
    private int dayTime;
    /**
     * dayEner is the day's calorie total, summed from the hourly values. For today,
     * showRealAndGoalData replaces it with the stored live total when that total is positive.
     */
    private int daySteps, dayEner;
    private SportsEveryDate mSportsEveryDate;
    private DBService dbService;
    private List<AllRecordData> mAllRecordDataList = new LinkedList<AllRecordData>();
    private int currentDaySetpsDay = 0;
    /**
     * "3301" is set by init and showRealAndGoalData and gates chart redraws and swipe handling.
     * "3302" and "3303" are the dateType values sent when leaving for the week and month screens.
     */
    private String commonShowType = "";//日，周，月界面的显示类型

    private CloudDataService cloudDataService;
    /**
     * Filled in onResume; targetCalories is the divisor for the percentage in showRealAndGoalData.
     */
    private int targetSteps, targetCalories;
    // 进度对话框
    private ProgressDialog mProgressDialog = null;
    /**
     * Text of the latest cloud reply, read right after the request in getCloudSportData and
     * replaced by mHandler when a success message arrives.
     */
    public String respondBody = "";

    /**
     * The inflated view is cached in rootView, so later calls return the same hierarchy. The touch
     * listener is registered once per fragment instance, and the cast requires the host activity
     * to be MainActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() != null) {
            app = ((GlobalApp) getActivity().getApplication());
        }

        if (rootView == null) {
            ((MainActivity) getActivity()).registerMyTouchListener(mTouchListener);
            rootView = inflater.inflate(R.layout.sports_view_new_step_day, container, false);
            // findView must run before init and setListeners, because both dereference the view
            // fields it fills.
            findView();
            init();
            setListeners();
        }

        return rootView;
    }

    /**
     * Shows the loading dialog, then requests the selected day from the cloud. The dialog is
     * dismissed later by mHandler or by the download broadcast receiver.
     */
    private void getSportData() {
        showProgressDialog();
        
        if(getActivity() != null) {
        	//从云端拿
        	getCloudSportData(calendar);
        }
    }

    /**
     * 自定义线程，从数据库中获取数据
     *
     */
    private class CommonThreadGetDBData extends Thread {
        /**
         * Runs on its own thread and reads the selected day's summary and hourly calories from the
         * database. Views may only be touched on the UI thread, so the results are posted back
         * through runOnUiThread. It zeroes both totals when no row exists for the date.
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
            // dayTime is reset to 0 on every run.
            dayTime = 0;

            //24小时燃烧的卡路里,从数据库中拿数据，耗时间
            current24HCalories = DataService.get24HourSportsData2_Calories(mSportsEveryDate);
            mAllRecordDataList.clear();

            // The counter is reset to 0 before the first request of 7 records and then advanced by
            // the same 7.
            currentDaySetpsDay = 0;
            mAllRecordDataList.addAll(0, dbService.getAllRecordDataList(
                    currentDaySetpsDay, 7));
            Logger.i(TAG, "currentDaySetpsDay=" + currentDaySetpsDay + " size="
                    + mAllRecordDataList.size());
            currentDaySetpsDay += 7;

            if(getActivity() != null) {
            	// Skipped when the fragment is detached, since there is no activity to post the UI
            	// update to.
            	getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 显示目标数据
                        showRealAndGoalData();
                        Log.d(TAG, ">>>>>>>>>>>>>>>>>>======commonShowType>" + commonShowType);
                        // The chart is only redrawn while the day view is the selected display
                        // type.
                        if ("3301".equals(commonShowType)) {
                            // 初始化日的View
                            initCommonCaloriesDayView(current24HCalories);
                        }
                    }
                });
            }
        }
    }
    
    /*
     * 从本地数据库查询数据
     */
    private void getDataFromLocal() {
        // The date is formatted as yyyy-MM-dd, the key the cache query uses for both its start and
        // end day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String curDay = sdf.format(calendar.getTime());
        List<SportDataCache> mSportDataCaches = new ArrayList<SportDataCache>();
        // The chart is cleared first, so a NOT_IN_LOCAL result or a null list leaves all 24 hours
        // at zero.
        for(int i = 0; i < 24; i++) {
        	current24HCalories[i] = 0;
        }
        // Single-element array used as an out parameter that DBService fills with its status code.
        int[] re = new int[1];
        re[0] = 0;
        mSportDataCaches = dbService.getCacheDataByHours(curDay, curDay, re);
        // No cached data for this day: the progress dialog is shown and the zeroed chart is left
        // as is.
        if(re[0] == DBService.NOT_IN_LOCAL) {
        	showProgressDialog();
        }else {
        	Log.d(TAG, "return value: " + re[0]);
        	if(mSportDataCaches != null) {
        		int cal = 0;
        		String hours;
        		// daySteps is set to 0 here and not recomputed in this method; only dayEner is
        		// rebuilt from the hourly values.
        		daySteps = 0;
                dayEner = 0;
        		Map<String, Integer> map = new HashMap<String, Integer>();
        		for(SportDataCache mSportDataCache : mSportDataCaches) {
                   	cal = mSportDataCache.sportDataCal;
                   	// Formats the hour as two digits, for example 7 becomes "07", matching the
                   	// keys built in the loop below. If two rows share an hour, the later one
                   	// overwrites the earlier in the map.
                   	hours = String.format("%02d", mSportDataCache.sportDataHour);
        			map.put(hours + "", cal);
        		}
        		String key = "";
        		// Builds keys "00" to "23" and sums the matched hours. For example, with 45 kcal
        		// at "07" and 120 at "18", dayEner ends at 165 and all other slots stay 0.
        		for(int i = 0; i < 24; i ++) {
        			if(i < 10) {
        				key = "0" + i;
        			}else {
        				key = i + "";
        			}
        			if (map.containsKey(key)) {
        				dayEner = dayEner + map.get(key);
        				current24HCalories[i] = map.get(key);
        			} else {
        				current24HCalories[i] = 0;
        			}
        		}
        	}
        }
    }
    
    /**
     * Resolves every widget from rootView; it must run after inflation.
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
     * Puts the screen into day mode and reads the display metrics before the first chart is drawn.
     * initCommonCaloriesDayView sizes the chart from screenWidth and scale, so they must be set
     * first. The first chart shows the all-zero array.
     */
    private void init() {
        title.setVisibility(View.GONE);
        layout_top_title.setVisibility(View.VISIBLE);

        tv_day.setBackgroundResource(R.drawable.top_day_off_pressed);
        textview_top.setVisibility(View.GONE);
        commonShowType = "3301";
        DisplayMetrics dm = new DisplayMetrics();
        if (getActivity() != null) {
            // The DisplayMetrics created above is replaced by the resources' own instance when the
            // fragment is attached.
            dm = getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            Log.d(TAG, ">>width:" + screenWidth + "|height:" + screenHeight);
            scale = dm.density;
            if (getActivity() != null) {
                // Lower-cased here; showRealAndGoalData later sets the same label without
                // lower-casing.
                common_day_tv_left02.setText(this.getString(R.string.kcal).toLowerCase());
            }

            if (getActivity() != null) {
                common_day_tv_right02.setText(this.getString(R.string.sleep_goal).toLowerCase());
            }
        }

        // 初始化日的View
        initCommonCaloriesDayView(current24HCalories);
        // Day mode shows one divider and only the lower navigation arrow.
        common_show_split01.setVisibility(View.VISIBLE);
        common_show_split02.setVisibility(View.GONE);

        common_preAndNext_up_down.setVisibility(View.GONE);
        common_preAndNext_up.setVisibility(View.GONE);
        common_preAndNext_down.setVisibility(View.VISIBLE);

        // Placeholder summary until data is loaded; dbService is created last because it needs the
        // activity context.
        mSportsEveryDate = new SportsEveryDate();
        dbService = new DBService(getActivity());
    }

    /**
     * All five clickable views share clickLister; the day tab gets no listener because it is
     * already selected.
     */
    public void setListeners() {

        btn_left.setOnClickListener(clickLister);
        imagebutton_sub.setOnClickListener(clickLister);
        imagebutton_add.setOnClickListener(clickLister);
        tv_week.setOnClickListener(clickLister);
        tv_months.setOnClickListener(clickLister);
    }

    View.OnClickListener clickLister = new View.OnClickListener() {
        @Override public void onClick(View v) {
            switch (v.getId()) {

                /* 左按钮 */
                case R.id.btn_left:
                    // Restarts MainActivity with an empty dateType and finishes the current
                    // activity.
                    Intent mIntent = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dateType", "");
                    mIntent.putExtras(bundle);
                    getActivity().startActivity(mIntent);
                    getActivity().finish();
                    break;


                case R.id.imagebutton_sub:
                /* 减天 */
                    showDayCalendar(-1);
                    getSportData();
                    break;

                case R.id.imagebutton_add:
                    // Fetches only when the move was accepted; a move past today returns false and
                    // restores the date.
                    if (showDayCalendar(1)) {
                        getSportData();
                    }

                    break;

                case R.id.tv_week:
                /* 主页面日，跳到周 */
                    commonShowType = "3302";
                    Log.d(TAG, ">>从天上滑到周：" + commonShowType);
                    // Stores the selected date in GlobalApp so the restarted screen can read it
                    // back, as onResume here does with getCalendar.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String curDay = sdf.format(calendar.getTime());
                    if (app != null) {
                        app.setCalendar(calendar);
                        app.setCurDate(calendar.getTime());
                        app.setCurDateStr(curDay);
                    }
                    Intent mIntent1 = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("dateType", "3302");
                    mIntent1.putExtras(bundle1);
                    getActivity().startActivity(mIntent1);
                    getActivity().finish();
                    // Called after finish so the replacement screen slides in from the bottom.
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    break;

                case R.id.tv_months:
                /* 主页面日，跳到月 */
                    commonShowType = "3303";
                    Log.d(TAG, ">>从周上滑到月：" + commonShowType);
                    // Restarts MainActivity with dateType "3303" using the same slide animation as
                    // the week tab.
                    Intent mIntent2 = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("dateType", "3303");
                    mIntent2.putExtras(bundle2);
                    getActivity().startActivity(mIntent2);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    break;
                default:
                    break;
            }
        }
    };

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onResume() {
        Logger.w(TAG, "onResume()-->");


        // A stored goal of 0 or less falls back to 7000 steps and 350 kcal. This keeps
        // targetCalories positive for the percentage division in showRealAndGoalData.
        targetSteps = 7000;
        int total_step = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_steps_key",
                2);
        if (total_step > 0) {
            targetSteps = total_step;
        }
        targetCalories = 350;
        int shpCalories = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_calories_key",
                2);
        if (shpCalories > 0) {
            targetCalories = shpCalories;
        }
        // Recreated on each resume; df2 compares the selected day with today, and df3 gives the
        // full weekday name.
        df1 = new SimpleDateFormat("E,MM-dd-yyyy");//day
        df2 = new SimpleDateFormat("MM-dd-yyyy");//day
        df3 = new SimpleDateFormat("EEEE");//day
        Log.d(TAG, "<<==Global App:" + app);
        if (app != null) {
            Log.d(TAG, "<<==Global App is not null");
            // Reuses the date chosen on another screen if GlobalApp holds one; otherwise the
            // current time.
            calendar = app.getCalendar();
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
        } else {
            Log.d(TAG, "<<==Global App is null");
            calendar = Calendar.getInstance();
        }

        title.setText(R.string.sports_title);
        textview_top.setText(this.getString(R.string.today));

        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        String language = conf.locale.getLanguage();
        Log.d(TAG, "--------language:" + language);
        // English: weekday, English month name, two-digit day and year. Chinese: year, month and
        // day with their unit characters. Any other language: weekday, day, month name and year in
        // the default locale.
        if ("en".equals(language)) {
            String week = df3.format(calendar.getTime());
            String month = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime());
            String day = new SimpleDateFormat("dd").format(calendar.getTime());
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(week + ", " + month + " " + day + " " + year);
        } else if ("zh".equals(language)) {
            String month = new SimpleDateFormat("MM").format(calendar.getTime());
            String day = new SimpleDateFormat("dd").format(calendar.getTime());
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(year + "年" + month + "月" + day + "日");
        } else {
            String week = df3.format(calendar.getTime());
            String month = new SimpleDateFormat("MMMM").format(calendar.getTime());
            String day = new SimpleDateFormat("dd").format(calendar.getTime());
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(week + " " + day + " " + month + " " + year);
        }
        // A zero offset leaves the date in place but relabels it and writes it back to GlobalApp.
        // If the stored date lies in the future, it is moved back one day before fetching.
        showDayCalendar(0);
        getSportData();

        // super.onResume is called last, after the labels are set and the cloud request has been
        // started.
        super.onResume();
    }

    @Override public void onPause() {
        Logger.w(TAG, "onPause()-->");
        super.onPause();
    }

    @Override public void onDestroy() {
        ((MainActivity) getActivity()).unRegisterMyTouchListener(mTouchListener);
        getActivity().unregisterReceiver(mRecData);
        super.onDestroy();
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        // The receiver filter comes from DownloadSportDataService, so only its broadcasts reach
        // mRecData.
        getActivity().registerReceiver(mRecData, DownloadSportDataService.makeGattUpdateIntentFilter());

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 主页面日，初始化24小时卡路里图表
     *
     * @param data 每小时的卡路里
     */
    private void initCommonCaloriesDayView(int[] data) {

        common_show_layout.removeAllViews();

        CaloriesRecordDayView stepView = new CaloriesRecordDayView(rootView.getContext());
        stepView.setLayoutParams(
                new ViewGroup.LayoutParams((int) (screenWidth - 40 * scale), (int) (280 * scale)));
        stepView.setContentSize((int) (screenWidth - 40 * scale), (int) (250 * scale));
        stepView.setSpace((int) (5 * scale));
        stepView.setData(data);
        common_show_layout.addView(stepView);
    }

    /**
     * 切换日期并显示日期文本
     *
     * @param addDay 增加的天数
     * @return 日期超过今天时返回false
     */
    public boolean showDayCalendar(int addDay) {
        calendar.add(Calendar.DAY_OF_MONTH, addDay);
        // Compares the start of the day against the current instant, so all of today counts as
        // within range.
        if (TimesrUtils.getTimesMorning(calendar) * 1000L > new Date().getTime()) {
            Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
            calendar.add(Calendar.DAY_OF_MONTH, -1);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String curDay = sdf.format(calendar.getTime());
            if (app != null) {
                app.setCalendar(calendar);
                app.setCurDate(calendar.getTime());
                app.setCurDateStr(curDay);
            }

            return false;
        } else {
            // Both dates are formatted with df2 so the comparison ignores the time of day.
            String today = df2.format(new Date());
            String curDate = df2.format(calendar.getTime());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String curDay = sdf.format(calendar.getTime());
            if (app != null) {
                app.setCalendar(calendar);
                app.setCurDate(calendar.getTime());
                app.setCurDateStr(curDay);
            }
            Resources res = getResources();
            Configuration conf = res.getConfiguration();
            String language = conf.locale.getLanguage();
            Log.d(TAG, "--------language:" + language);
            if (today.equals(curDate)) {
                textview_top.setText(this.getString(R.string.today));
                if ("en".equals(language)) {
                    String week = df3.format(calendar.getTime());
                    String month = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime());
                    String day = new SimpleDateFormat("dd").format(calendar.getTime());
                    String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                    textview_bottom.setText(week + ", " + month + " " + day + " " + year);
                } else if ("zh".equals(language)) {
                    String month = new SimpleDateFormat("MM").format(calendar.getTime());
                    String day = new SimpleDateFormat("dd").format(calendar.getTime());
                    String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                    textview_bottom.setText(year + "年" + month + "月" + day + "日");
                } else {
                    String week = df3.format(calendar.getTime());
                    String month = new SimpleDateFormat("MMMM").format(calendar.getTime());
                    String day = new SimpleDateFormat("dd").format(calendar.getTime());
                    String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                    textview_bottom.setText(week + " " + day + " " + month + " " + year);
                }
            } else {
                // For any day other than today, the top line shows the weekday in upper case. The
                // Chinese label also appends the weekday after the date.
                textview_top.setText(df3.format(calendar.getTime()).toUpperCase());
                String week = df3.format(calendar.getTime());
                if ("en".equals(language)) {
                    String month = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime());
                    String day = new SimpleDateFormat("dd").format(calendar.getTime());
                    String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                    textview_bottom.setText(week + ", " + month + " " + day + " " + year);
                } else if ("zh".equals(language)) {
                    String month = new SimpleDateFormat("MM").format(calendar.getTime());
                    String day = new SimpleDateFormat("dd").format(calendar.getTime());
                    String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                    textview_bottom.setText(year + "年" + month + "月" + day + "日 " + week);
                } else {
                    String month = new SimpleDateFormat("MMMM").format(calendar.getTime());
                    String day = new SimpleDateFormat("dd").format(calendar.getTime());
                    String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                    textview_bottom.setText(week + " " + day + " " + month + " " + year);
                }
            }
            return true;
        }
    }

    /**
     * 主页面界面，显示目标数据和真实数据
     */
    public void showRealAndGoalData() {
        commonShowType = "3301";
        common_layout.setVisibility(View.VISIBLE);
        common_day_layout.setVisibility(View.VISIBLE);
        common_weekAndMonth_layout.setVisibility(View.GONE);
        int cur_steps_total = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "cur_steps_total",
                2);
        int cur_calories_total = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "cur_calories_total",
                2);

        SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM-dd");
        String str0 = sdf0.format(new Date());
        String str1 = sdf0.format(calendar.getTime());

        Log.i(TAG, "<<===========str0:" + str0 + "|str1:" + str1);
        if (str0.equals(str1)) {
            if (cur_steps_total > 0) {
                daySteps = cur_steps_total;
            }
            if (cur_calories_total > 0) {
                dayEner = cur_calories_total;
            }
        }

        // For example, dayEner 175 with the goal 350 gives 175 * 100 / 350 = 50, shown as "50.0%".
        double d0 = dayEner * 100 / targetCalories;
        double d = CommonUtil.roundDouble(d0, 2);


        common_day_tv_left01.setText(dayEner + "");

        if (getActivity() != null) {
            // Replaces the lower-cased unit label set in init with the unmodified string.
            common_day_tv_left02.setText(this.getString(R.string.kcal));
        }

        common_day_tv_right01.setText(d + "%");

        common_show_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Requests one full day, from 00:00:00 to 23:59:59 of the selected date. A new service is
     * built on every call, bound to mHandler, which receives the outcome. The calendar parameter
     * shadows the field.
     */
    public void getCloudSportData(Calendar calendar) {
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String curDay = sdf.format(calendar.getTime());
    	String startTime = curDay + " 00:00:00";
    	String endTime = curDay + " 23:59:59";
    	cloudDataService = new CloudDataService(getActivity(), mHandler);
    	cloudDataService.setData();
    	cloudDataService.getCloudSportData(startTime, endTime, "2");
    	respondBody = cloudDataService.respondBody;
    	Log.d(TAG, ">>respondBody:" + respondBody);
    }

    /**
     * Does nothing when detached. Each call builds a new dialog and stores it in mProgressDialog,
     * which the handler and receiver dismiss.
     */
    public void showProgressDialog() {
        if (getActivity() != null) {
            String title = this.getString(R.string.app_name);
            String message = this.getString(R.string.login_loading);
            mProgressDialog = DialogUtil.comProDialog(getActivity(), title, message);
            mProgressDialog.show();
        }
    }

    /**
     * Created with no looper argument, so it runs on the thread that constructs the fragment.
     * Message 0 carries the reply body in obj and triggers a redraw; every other listed code only
     * logs and dismisses the dialog.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Log.d(TAG, (String) msg.obj);
                    // The user may have left the screen before the reply came.
                    if (getActivity() == null) break;
                    respondBody = (String) msg.obj;
                    Log.d(TAG, ">>结果：" + respondBody);
                    // Parsing comes first so the summary and the chart both read the freshly
                    // parsed dayEner and hourly array.
                    parseData(respondBody);
                    showRealAndGoalData();
                    initCommonCaloriesDayView(current24HCalories);
                    // 消失进度条通知
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;

                case 1:
                    Log.d(TAG, (String) msg.obj);
                    // 消失进度条通知
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;

                case 2:
                    Log.d(TAG, (String) msg.obj);
                    // 消失进度条通知
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;

                case 3:
                    Log.d(TAG, (String) msg.obj);
                    // 消失进度条通知
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;

                case 4:
                    Log.d(TAG, (String) msg.obj);
                    // 消失进度条通知
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;

                case -1:
                    Log.d(TAG, (String) msg.obj);
                    // 消失进度条通知
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case -2:
                    Log.d(TAG, (String) msg.obj);
                    // 消失进度条通知
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;

                case -3:
                    Log.d(TAG, (String) msg.obj);
                    // 消失进度条通知
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;

                case -4:
                    Log.d(TAG, (String) msg.obj);
                    // 消失进度条通知
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
            // Unknown codes fall through to the default handling after the switch.
            super.handleMessage(msg);
        }
    };

    /**
     * Receives raw touch events from MainActivity. A vertical move of more than 200 px, checked
     * before horizontal moves, changes screens. For example, down at y 900 and up at y 600 is 300
     * upward and opens the week view. A downward move returns with an empty dateType. Horizontal
     * moves over 50 px match branches that do nothing.
     */
    private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {

        @Override public void onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                x1 = event.getX();
                y1 = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                x2 = event.getX();
                y2 = event.getY();
                Log.d(TAG, ">>>>y1:" + y1 + "|y2:" + y2);
                if (y1 - y2 > 200) {
                    if ("3301".equals(commonShowType)) {
                        commonShowType = "3302";
                        Log.d(TAG, ">>从天上滑到周：" + commonShowType);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String curDay = sdf.format(calendar.getTime());
                        if (app != null) {
                            app.setCalendar(calendar);
                            app.setCurDate(calendar.getTime());
                            app.setCurDateStr(curDay);
                        }
                        Intent mIntent = new Intent(getActivity(), MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("dateType", "3302");
                        mIntent.putExtras(bundle);
                        getActivity().startActivity(mIntent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    }
                } else if (y2 - y1 > 200) {
                    if ("3301".equals(commonShowType)) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String curDay = sdf.format(calendar.getTime());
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
                } else if (x1 - x2 > 50) {
                } else if (x2 - x1 > 50) {
                }
            }
        }


    };

    /**
     * Coordinates kept between the ACTION_DOWN and ACTION_UP events of one gesture.
     */
    private float x1;
    private float x2;
    private float y1;
    private float y2;
    
    /**
     * 解析数据
     * 
     * @param respondBody
     */
    private void parseData(String respondBody) {
    	// Both key names must appear in the text before parsing; otherwise the current data is
    	// left untouched.
    	try {
			if(respondBody.indexOf("\"resultCode\"") != -1 && respondBody.indexOf("\"resultMessage\"") != -1) {
				JSONObject jsonObj = new JSONObject(respondBody);
				String result = jsonObj.getString("resultCode");
				// Any result code other than "1" zeroes the day total and the hourly array.
				if("1".equals(result)) {
					// getJSONArray throws before any reset if the array is missing, so the
					// previous data survives. A JSONException inside the entry loop leaves the
					// array and dayEner at zero, because the summing loop never runs.
					JSONArray jsonArray = jsonObj.getJSONArray("resultMessage");
					Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());
					current24HCalories = new int[24];
					dayEner = 0;
					int offset = 0;
					Map<String, Integer> map = new HashMap<String, Integer>();
					if (jsonArray != null && !"".equals(jsonArray) && jsonArray.length() > 0) {
						JSONObject json = null;
						int steps = 0;
						int cal = 0;
						String hours = "";
						for (int i1 = 0; i1 < jsonArray.length(); i1++) {
							json = jsonArray.getJSONObject(i1);
							steps = json.getInt("steps");
							cal = json.getInt("cal");
							hours = json.getString("hours");
							// Only 10-character hours values are used, and their last two
							// characters are the hour key. A value ending in "14" fills slot 14,
							// while values of any other length are skipped. Integer.parseInt
							// throws NumberFormatException on non-digit characters.
							if(hours.length() == 10) {
								hours = hours.substring(8);
								Log.d(TAG, ">>>hours:" + hours);
								int h = Integer.parseInt(hours);
								int realHour = h + offset;
								if(realHour >= 24) {
									realHour = realHour - 24;
								}
								// A later entry for the same hour replaces the earlier calories in
								// the map.
								map.put(hours + "", cal);
							}
						}
						String key = "";
						// Same two-digit key scheme as getDataFromLocal, so each map hour lands in
						// its matching slot and adds to dayEner.
						for(int j = 0; j < 24; j ++) {
							if(j < 10) {
								key = "0" + j;
							}else {
								key = j + "";
							}
							if (map.containsKey(key)) {
			    				dayEner = dayEner + map.get(key);
			    				current24HCalories[j] = map.get(key);
			    			} else {
			    				current24HCalories[j] = 0;
			    			}
						}
					}
				}else {
					// Any result code other than "1" clears the chart and the day total.
					dayEner = 0;
					current24HCalories = new int[24];
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    //处理运动数据下载服务发来的广播
    private final BroadcastReceiver mRecData = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action);

            if ("cn.selnorex.pedometer.service.DOWNLOAD_SPORTDATA_OK"
                    .equals(action)) {
                //消失进度条通知
                if (mProgressDialog != null && getActivity() != null) {
                    // The current dialog is dismissed before getSportData opens the next one.
                    mProgressDialog.dismiss();
                }
                //刷新界面
                getSportData();
            } else if ("cn.selnorex.pedometer.service.DOWNLOAD_SPORTDATA_FAIL"
                    .equals(action)) {
                //消失进度条通知
                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }

                Toast.makeText(getActivity(), R.string.download_sportdata_fail,
                        Toast.LENGTH_LONG).show();
            }
        }
    };
}
