/*
 * Shows one selected day's sleep summary: a chart of sleep segments, the hours and minutes slept,
 * and the percentage of the stored sleep goal reached. The selected day is held in calendar and is
 * written back to GlobalApp whenever showDayCalendar moves or refreshes it. onResume and each day
 * change call getSleepData, which shows a progress dialog and asks CloudDataService for that day's
 * records, with mHandler as the callback. A success message makes parseData turn the JSON reply
 * into mMapOneDaySleepTime, and updateInfo then totals that map and fills the views. Download
 * broadcasts trigger a reload or a failure toast, and swipes or header tabs restart MainActivity
 * with a dateType code for another view.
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
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import apps.utils.TimesrUtils;

import cn.selnorex.ledong.UI.SleepRecordView;
import cn.selnorex.ledong.application.GlobalApp;
import cn.selnorex.ledong.model.AllRecordData;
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

/**
 * Lifecycle order matters here: onCreateView builds and binds the views once, onActivityCreated
 * registers the download receiver, onResume picks the day and starts a load, and onDestroy undoes
 * both registrations. The host activity must be a MainActivity, because the touch listener is
 * registered and removed through casts to it.
 */
public class TabSportsNewSleepDayActivity extends Fragment
{
    private final static String TAG = "TabSportsNewSleepDayActivity";
    private View rootView;
    private TextView tv_day;
    private TextView tv_week;
    private TextView tv_months;
    private LinearLayout layout_top_title;
    private LinearLayout sleepLayout;
    private TextView title;
    /**
     * The selected day. onResume takes it from GlobalApp or uses now, showDayCalendar shifts it in
     * place, and every label and fetch reads it.
     */
    private Calendar calendar;
    private ImageButton btn_left;
    private SimpleDateFormat df1;
    private SimpleDateFormat df2;
    private SimpleDateFormat df3;
    private TextView textview_bottom;
    private TextView textview_top;
    private ImageButton imagebutton_sub;
    private ImageButton imagebutton_add;
    private ImageView common_preAndNext_up;
    private ImageView common_preAndNext_up_down;
    private ImageView common_preAndNext_down;
    /**
     * Rebuilt by parseData on each successful reply, with one SleepData per detail entry.
     */
    private List<SleepData> mDatas = null;
    private SportsEveryDate mSportsEveryDate;
    private TextView textview_slept_hours;
    private TextView textview_slept_mins;
    private TextView textview_sleep_goal;
    private TextView tv_sleep_goal;
    private TextView tv_day_light;
    private TextView tv_day_deep;
    private TextView tv_day_awake;
    private List<AllRecordData> mAllRecordDataList = new LinkedList<>();
    private int currentDaySetpsDay = 0;
    /**
     * Day breakdown as whole hours and leftover minutes, filled by updateInfo and
     * CommonThreadGetDBData.
     */
    private int light_sleep_hours = 0;
    private int light_sleep_mins = 0;
    private int deep_sleep_hours = 0;
    private int deep_sleep_mins = 0;
    private int awake_times = 0;
    private int awake_hours = 0;
    private int awake_mins = 0;
    private int sleep_hours = 0;
    private int sleep_mins = 0;
    private int total_bed_hours = 0;
    private int total_bed_mins = 0;
    /**
     * View code. init sets 4401 for this day summary, and the tab and swipe handlers switch it to
     * 440101, 4402 or 4403 before restarting MainActivity with the same code as dateType. The
     * swipe handlers act only while it is 4401.
     */
    private String commonShowType = "";
    /**
     * Start point (x1, y1) from the last ACTION_DOWN and end point (x2, y2) from the last
     * ACTION_UP, compared by mTouchListener to tell a swipe's direction.
     */
    private float x1;
    private float x2;
    private float y1;
    private float y2;
    /**
     * Light plus deep sleep as whole hours and leftover minutes, shown in textview_slept_hours and
     * textview_slept_mins.
     */
    private int slept_hours = 0;
    private int slept_mins = 0;
    /**
     * Rounded percent of the stored sleep goal reached, shown with a % sign in
     * textview_sleep_goal.
     */
    private int slept_goal = 0;
    private int targetSleep;

    private String reqUrl = "";
    private String reqParams = "";
    private String showTime = "";
    /**
     * Most recent loading dialog; it stays null until showProgressDialog first runs with an
     * attached activity.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Reply body of the cloud request. mHandler overwrites it with the message text before
     * parsing.
     */
    public String respondBody = "";
    /**
     * Replaced with a new instance on every getCloudSleepData call.
     */
    private CloudDataService cloudDataService;
    private int screenWidth;
    private int screenHeight;
    /**
     * Display density set in init. Because the field is static, all instances share it, and
     * initSleepView uses it to turn its 40 and 378 sizes into pixels.
     */
    public static float scale = 1.0f;
    private ImageView iv_next;
    private DBService dbService;
    private GlobalApp app;
    private ImageView common_show_split01;
    private ImageView common_show_split02;
    /**
     * Message code that parseData posts to mHandler when a reply lacks a resultCode or
     * resultMessage key.
     */
    private static final int HIDDEN_DIALOG = 999;
    /**
     * Sleep segments of the selected day, grouped as DataService builds them. Null means there is
     * no data for the day, and then initSleepView adds no chart. showDayCalendar and parseData
     * reset it first, so a failed or empty load leaves it null instead of holding the previous
     * day.
     */
    private Map<String, List<SleepTime>> mMapOneDaySleepTime;

    /**
     * Inflates and binds only on the first call and returns the cached rootView after that. So the
     * touch listener registration, findView, init and setListeners each run once per fragment
     * instance. The order findView, init, setListeners is required because the last two use the
     * bound views. app is read before the cached check because onResume and the handlers rely on
     * it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        if(getActivity()!=null)
            app=(GlobalApp)getActivity().getApplication();
        if (rootView == null) { // 判断上一次的布局文件是否已经存在
            ((MainActivity) getActivity()).registerMyTouchListener(mTouchListener);
            rootView = inflater.inflate(R.layout.sleeps_view_new_day, container, false);
            findView();
            init();
            setListeners();
        }
        return rootView;
    }

    /**
     * Binds every view field from rootView. It must run before init, setListeners and onResume,
     * which all dereference these fields. tv_sleep_goal is bound to the id tv_sleep_goal2.
     */
    private void findView(){
        title = (TextView) rootView.findViewById(R.id.title);
        btn_left=(ImageButton)rootView.findViewById(R.id.btn_left);
        layout_top_title=(LinearLayout)rootView.findViewById(R.id.layout_top_title);
        tv_day=(TextView)rootView.findViewById(R.id.tv_day);
        tv_week=(TextView)rootView.findViewById(R.id.tv_week);
        tv_months=(TextView)rootView.findViewById(R.id.tv_months);
        iv_next=(ImageView)rootView.findViewById(R.id.iv_next);
        textview_top = (TextView) rootView.findViewById(R.id.textview_top);
        textview_bottom = (TextView) rootView.findViewById(R.id.textview_bottom);
        imagebutton_sub = (ImageButton) rootView.findViewById(R.id.imagebutton_sub);
        imagebutton_add = (ImageButton) rootView.findViewById(R.id.imagebutton_add);
        common_preAndNext_up = (ImageView) rootView.findViewById(R.id.common_preAndNext_up);
        common_preAndNext_up_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_up_down);
        common_preAndNext_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_down);
        sleepLayout = (LinearLayout) rootView.findViewById(R.id.sleep_layout);
        textview_slept_hours = (TextView) rootView.findViewById(R.id.textview_slept_hours);
        textview_slept_mins = (TextView) rootView.findViewById(R.id.textview_slept_mins);
        textview_sleep_goal = (TextView) rootView.findViewById(R.id.textview_sleep_goal);
        tv_sleep_goal = (TextView) rootView.findViewById(R.id.tv_sleep_goal2);
        tv_day_light = (TextView) rootView.findViewById(R.id.tv_day_light);
        tv_day_deep = (TextView) rootView.findViewById(R.id.tv_day_deep);
        tv_day_awake = (TextView) rootView.findViewById(R.id.tv_day_awake);
    }

    /**
     * Builds the day's segments from the local cache instead of the cloud. It queries from the day
     * before the calendar's date up to that date, so a night that began on the previous evening is
     * in range. Then it keeps only the groups whose first datetime entry ends on the selected day.
     */
    private void getDataFromLocal(){
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        Calendar c=Calendar.getInstance();
        c.setTime(calendar.getTime());
        // The calendar's current time in seconds, used only for the same-day test below.
        long t11=c.getTimeInMillis()/1000;
        String endDate = sdf.format(c.getTime());
        c.add(Calendar.DAY_OF_MONTH,-1);
        String startDate= sdf.format(c.getTime());
        Log.d(TAG,"get local data region"+startDate+"  ,"+endDate);

        // GMT formatter used only to print cached timestamps in the log.
        SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Out parameter for the cache query. A value of DBService.NOT_IN_LOCAL sends control to
        // the else branch, which only shows the progress dialog.
        int[] re = new int[1];
        List<SleepData> list1 = dbService.getSleepCacheDataList(startDate,endDate,re);
        if (re[0] != DBService.NOT_IN_LOCAL) {
            Log.d(TAG, "return value: " + re[0]);
            for (SleepData ss1 : list1) {
                Log.d(TAG, "get time from db   time :" + sdf1.format(new Date(ss1.sleep_time_stamp)) + " type: " + ss1.sleep_type);
            }
            List<HashMap<String, List<SleepTime>>> listDayResult = DataService
                    .getOneDaySleepTimeListByDate2(list1);
            if (listDayResult != null) {
                Log.d(TAG, "listDay size :" + listDayResult.size());
            }
            // Reset before filtering so that only groups matching the selected day end up in the
            // map. It stays null when the grouping returns null or no group matches.
            mMapOneDaySleepTime = null;
            if (listDayResult == null){
                Log.d(TAG,"GetDayResult is Null");
                return;
            }
            for (HashMap<String, List<SleepTime>> li: listDayResult) {
                if (li.get("datetime") != null) {
                    // Takes the endTime of the first entry under datetime and divides by 1000, so
                    // it is compared in seconds with t11.
                    long time = li.get("datetime").get(0).endTime / 1000;
                    if (CommonUtil.isSameDay(t11, time)) {
                        if (mMapOneDaySleepTime == null) {
                            mMapOneDaySleepTime = new HashMap<>();
                        }
                        // Each matching group is merged into the same map, so several pieces that
                        // end on the selected day combine into one day.
                        CommonUtil.myAddPieceSleepData(mMapOneDaySleepTime, li);
                        Log.d(TAG, " In same day : UTC" + time + ",local" + t11);
                        continue;
                    }
                    Log.d(TAG, "Not in same day : UTC" + time + ",local" + t11);
                }
                }
        }else{
            showProgressDialog();
        }

    }

    /**
     * Shows the loading dialog, then starts the cloud request. mHandler or the broadcast receiver
     * dismisses the dialog later. With no attached activity, neither the dialog nor the request
     * happens.
     */
    private void getSleepData(){
        showProgressDialog();
        if(getActivity()!=null) {
            getCloudSleepData(calendar);
        }
    }

    /**
     * One-time setup after findView. It shows the day/week/month header with the day tab
     * highlighted, marks this view as 4401, records screen size and density for the chart, creates
     * the date formatters, and creates dbService. It must precede onResume, whose showDayCalendar
     * call uses df2 and df3.
     */
    private void init(){
        title.setVisibility(View.GONE);//做标题的隐藏
        layout_top_title.setVisibility(View.VISIBLE);//显示天周月
        tv_day.setBackgroundResource(R.drawable.top_day_off_pressed);
        textview_top.setVisibility(View.GONE);
        // The swipe handler in mTouchListener only acts while this value is 4401.
        commonShowType = "4401";
        //判断窗口的高度是那个尺寸
        DisplayMetrics dm = new DisplayMetrics();
        //获取屏幕信息
        dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Log.d(TAG, ">>width:" + screenWidth + "|height:" + screenHeight);
        // 设置计算基准
        scale = dm.density;
        df1 = new SimpleDateFormat("E,MM-dd-yyyy");
        df2 = new SimpleDateFormat("MM-dd-yyyy");
        df3 = new SimpleDateFormat("EEEE");
        common_preAndNext_up_down.setVisibility(View.GONE);
        common_preAndNext_up.setVisibility(View.GONE);
        common_preAndNext_down.setVisibility(View.VISIBLE);
        // Used only by the local-cache loaders, getDataFromLocal and CommonThreadGetDBData.
        dbService = new DBService(getActivity());
    }


    /**
     * All six clickable views share clickLister, which dispatches on the view id.
     */
    public void setListeners(){
        btn_left.setOnClickListener(clickLister);
        imagebutton_sub.setOnClickListener(clickLister);
        imagebutton_add.setOnClickListener(clickLister);
        iv_next.setOnClickListener(clickLister);
        tv_week.setOnClickListener(clickLister);
        tv_months.setOnClickListener(clickLister);
    }

    /**
     * The navigation cases start a new MainActivity carrying a dateType extra and then finish the
     * current one, so the next screen is chosen by that code.
     */
    View.OnClickListener clickLister = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.btn_left: {
                    // An empty dateType is sent here, the same code the downward swipe sends.
                    Intent mIntent=new Intent(getActivity(),MainActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putString("dateType","");
                    mIntent.putExtras(bundle);
                    getActivity().startActivity(mIntent);
                    getActivity().finish();
                    break;
                }
                // Going back reloads whatever showDayCalendar returns. Going forward reloads only
                // on true, because a rejected move leaves the same day on screen.
                case R.id.imagebutton_sub:
                    showDayCalendar(-1);
                    getSleepData();
                    break;
                case R.id.imagebutton_add:
                    if(showDayCalendar(1))
                        getSleepData();
                    break;
                case R.id.iv_next: {
                    // The selected day is saved into GlobalApp before the restart, so the detail
                    // view opened with code 440101 starts on the same day.
                    commonShowType = "440101";
                    Log.d(TAG, ">>睡眠从天汇总上滑显示到睡眠天的详细：" + commonShowType);
                    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
                    String curDay= sdf.format(calendar.getTime());
                    if(app!=null)
                    {
                        app.setCalendar(calendar);
                        app.setCurDate(calendar.getTime());
                        app.setCurDateStr(curDay);
                    }
                    Intent mIntent=new Intent(getActivity(),MainActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putString("dateType","440101");
                    mIntent.putExtras(bundle);
                    getActivity().startActivity(mIntent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    break;
                }
                case R.id.tv_week: {
                    // Same hand-off as the detail case, but with code 4402. The day is stored
                    // first so the next screen can pick it up.
                    commonShowType = "4402";
                    Log.d(TAG, ">>从天上滑到周：" + commonShowType);
                    SimpleDateFormat sdf2=new SimpleDateFormat("yyyy-MM-dd");
                    String curDay2= sdf2.format(calendar.getTime());
                    if(app!=null){
                        app.setCalendar(calendar);
                        app.setCurDate(calendar.getTime());
                        app.setCurDateStr(curDay2);
                    }
                    Intent mIntent2=new Intent(getActivity(),MainActivity.class);
                    Bundle bundle2=new Bundle();
                    bundle2.putString("dateType","4402");
                    mIntent2.putExtras(bundle2);
                    getActivity().startActivity(mIntent2);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    break;
                }
                case R.id.tv_months: {
                    // This case writes nothing to GlobalApp, so the app keeps the day that
                    // showDayCalendar last stored.
                    commonShowType = "4403";
                    Log.d(TAG, ">>从周上滑到月：" + commonShowType);
                    Intent mIntent3=new Intent(getActivity(),MainActivity.class);
                    Bundle bundle3=new Bundle();
                    bundle3.putString("dateType","4403");
                    mIntent3.putExtras(bundle3);
                    getActivity().startActivity(mIntent3);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    break;
                }
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the sleep goal into targetSleep, keeping 8 unless the stored value is positive. It
     * then picks the selected day and writes the header labels for the current language. Finally
     * showDayCalendar(0) refreshes the labels and GlobalApp without moving the day, and
     * getSleepData starts the load for that day.
     */
    @Override
    public void onResume(){
        Logger.w(TAG, "onResume()-->");
        targetSleep=8;
        int shpSleep=(int)ConfigHelper.getSharePref(getActivity(),"setting","total_target_sleep_key",2);
        if(shpSleep>0)
            targetSleep=shpSleep;
        Log.d(TAG,"<<==Global App:"+app);
        if(app!=null) {
            Log.d(TAG,"<<==Global App is not null");
            // A calendar kept by GlobalApp preserves the day chosen on another screen. Without
            // one, the fragment starts on the current day.
            calendar = app.getCalendar();
            if(calendar==null)
                calendar = Calendar.getInstance();
        } else {
            Log.d(TAG,"<<==Global App is null");
            calendar = Calendar.getInstance();
        }
        title.setText(R.string.sports_title);
        textview_top.setText(getString(R.string.today));
        //今天上面的日期
        Resources res =getResources();
        Configuration conf = res.getConfiguration();
        String language = conf.locale.getLanguage();
        Log.d(TAG,"--------language:" + language);
        // Only "en" uppercases the three stage labels. It formats the weekday in the default
        // locale but forces the month name to English, joined as weekday, month, two-digit day,
        // year.
        if("en".equals(language)){
            String week= new SimpleDateFormat("EEEE").format(calendar.getTime());
            String month= new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime());
            String day= new SimpleDateFormat("dd").format(calendar.getTime());
            String year= new SimpleDateFormat("yyyy").format(calendar.getTime());

            textview_bottom.setText(week + ", " + month + " "+ day + " "+ year);
            tv_day_light.setText(getString(R.string.light_sleep).toUpperCase());
            tv_day_deep.setText(getString(R.string.deep_sleep).toUpperCase());
            tv_day_awake.setText(getString(R.string.awake_times).toUpperCase());
        }else if("zh".equals(language)){
            String month= new SimpleDateFormat("MM").format(calendar.getTime());
            String day= new SimpleDateFormat("dd").format(calendar.getTime());
            String year= new SimpleDateFormat("yyyy").format(calendar.getTime());

            textview_bottom.setText(year + "年" + month + "月" + day + "日");
            tv_day_light.setText(getString(R.string.light_sleep));
            tv_day_deep.setText(getString(R.string.deep_sleep));
            tv_day_awake.setText(getString(R.string.awake_times));
        }else{
            String week= new SimpleDateFormat("EEEE").format(calendar.getTime());
            String month= new SimpleDateFormat("MMMM").format(calendar.getTime());
            String day= new SimpleDateFormat("dd").format(calendar.getTime());
            String year= new SimpleDateFormat("yyyy").format(calendar.getTime());

            textview_bottom.setText(week + " " + day + " " + month + " "+ year);
            tv_day_light.setText(getString(R.string.light_sleep));
            tv_day_deep.setText(getString(R.string.deep_sleep));
            tv_day_awake.setText(getString(R.string.awake_times));
        }

        // This call rewrites textview_top and textview_bottom. For a day other than today, the top
        // label becomes the uppercase weekday instead of the today text set above.
        showDayCalendar(0);
        getSleepData();
        super.onResume();
    }

    @Override
    public void onPause(){
        Logger.w(TAG, "onPause()-->");
        super.onPause();
    }

    /**
     * Removes the touch listener added in onCreateView and the receiver added in
     * onActivityCreated. Both need the activity to still be attached.
     */
    @Override
    public void onDestroy() {
        ((MainActivity) getActivity()).unRegisterMyTouchListener(mTouchListener);
        // 注销广播
        getActivity().unregisterReceiver(mRecData);
        super.onDestroy();
    }

    /**
     * The receiver listens for the actions in DownloadSleepDataService's filter. onDestroy
     * unregisters it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // 注册广播
        getActivity().registerReceiver(mRecData, DownloadSleepDataService.makeGattUpdateIntentFilter());
        super.onActivityCreated(savedInstanceState);
    }

    // 广播接收
    private final BroadcastReceiver mRecData = new BroadcastReceiver()
    {
        // On the download-OK action it closes the dialog and reloads the selected day from the
        // cloud. On the download-fail action it closes the dialog and shows a toast. Any other
        // action is only logged.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            Logger.i(TAG,"BroadcastReceiver.action="+action);
            if ("cn.selnorex.pedometer.service.DOWNLOADSLEEP_DATA_OK".equals(action)){
                if(mProgressDialog!=null&&getActivity()!=null)
                    mProgressDialog.dismiss();
                // This shows a new dialog and requests the same day again, so freshly downloaded
                // records appear.
                getSleepData();
            } else if ("cn.selnorex.pedometer.service.DOWNLOADSLEEP_DATA_FAIL".equals(action)){
                if(mProgressDialog!=null&&getActivity()!=null)
                    mProgressDialog.dismiss();
                Toast.makeText(getActivity(),R.string.download_sportdata_fail,Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Always clears the previous chart. It adds a new SleepRecordView only when
     * mMapOneDaySleepTime is non-null, so with no data the area stays empty. The check reads the
     * field rather than datas, and both callers pass the field. Size example: 1080 px width at
     * density 3 gives 1080 - 120 = 960 px wide and 378 × 3 = 1134 px tall.
     */
    private void initSleepView(Map<String, List<SleepTime>> datas) {
        sleepLayout.removeAllViews();

        if(mMapOneDaySleepTime!=null) {
        SleepRecordView view = new SleepRecordView(rootView.getContext());

        view.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth - 40 * scale), (int) (378 * scale)));
        view.setContentSize((int) (screenWidth - 40 * scale), (int) (378 * scale));
        view.setData(datas);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        sleepLayout.addView(view);
        }
    }


    /**
     * Moves the selected day by addDay days, where negative goes back and 0 keeps it, then
     * refreshes the header and GlobalApp. It returns false when the new day would start in the
     * future. In that case it steps back one day, so +1 from today lands on today again.
     * mMapOneDaySleepTime is cleared first so no earlier day's data lingers before the next load.
     */
    public boolean showDayCalendar(int addDay){
        mMapOneDaySleepTime=null;
        calendar.add(Calendar.DATE,addDay);
        boolean re = true;
        // A day counts as future only when it starts after now, whatever time of day the calendar
        // holds.
        if(TimesrUtils.getTimesMorning(calendar)*1000L>(new Date()).getTime()){
            Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
            // This steps back exactly one day, not addDay days, and the adjusted day is still
            // saved to GlobalApp.
            calendar.add(Calendar.DATE, -1);
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
            String curDay= sdf.format(calendar.getTime());
            if(app!=null)
            {
                app.setCalendar(calendar);
                app.setCurDate(calendar.getTime());
                app.setCurDateStr(curDay);
            }
            re= false;
        }else {
            // Both sides use the MM-dd-yyyy format, so the today test ignores the time of day.
            String today=df2.format(new Date());
            String curDate=df2.format(calendar.getTime());

            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
            String curDay= sdf.format(calendar.getTime());
            if(app!=null)
            {
                app.setCalendar(calendar);
                app.setCurDate(calendar.getTime());
                app.setCurDateStr(curDay);
            }
            Resources res =getResources();
            Configuration conf = res.getConfiguration();
            String language = conf.locale.getLanguage();
            Log.d(TAG,"--------language:" + language);
            if(today.equals(curDate)){
                // For today, the top label reads today and the bottom label uses the same
                // per-language formats as onResume.
                textview_top.setText(getString(R.string.today));
               //今天上面的日期
                if("en".equals(language)){
                    String week= new SimpleDateFormat("EEEE").format(calendar.getTime());
                    String month= new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime());
                    String day= new SimpleDateFormat("dd").format(calendar.getTime());
                    String year= new SimpleDateFormat("yyyy").format(calendar.getTime());

                    textview_bottom.setText(week + ", " + month + " "+ day + " "+ year);
                }else if("zh".equals(language)){
                    String month= new SimpleDateFormat("MM").format(calendar.getTime());
                    String day= new SimpleDateFormat("dd").format(calendar.getTime());
                    String year= new SimpleDateFormat("yyyy").format(calendar.getTime());

                    textview_bottom.setText(year + "年" + month + "月" + day+"日");
                }else{
                    String week= new SimpleDateFormat("EEEE").format(calendar.getTime());
                    String month= new SimpleDateFormat("MMMM").format(calendar.getTime());
                    String day= new SimpleDateFormat("dd").format(calendar.getTime());
                    String year= new SimpleDateFormat("yyyy").format(calendar.getTime());
                    textview_bottom.setText(week + " " + day + " " + month + " "+ year);
                }
            }else{
                // For another day, the top label is the weekday uppercased. In Chinese the weekday
                // is appended after the date. The non-English fallback adds a comma after the
                // weekday, unlike the format used for today.
                textview_top.setText(df3.format(calendar.getTime()).toUpperCase());
                //今天上面的日期
                String week= new SimpleDateFormat("EEEE").format(calendar.getTime());
                if("en".equals(language)){
                    String month= new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime());
                    String day= new SimpleDateFormat("dd").format(calendar.getTime());
                    String year= new SimpleDateFormat("yyyy").format(calendar.getTime());
                    textview_bottom.setText(week + ", " + month + " "+ day + " "+ year);
                }else if("zh".equals(language)){
                    String month= new SimpleDateFormat("MM").format(calendar.getTime());
                    String day= new SimpleDateFormat("dd").format(calendar.getTime());
                    String year= new SimpleDateFormat("yyyy").format(calendar.getTime());

                    textview_bottom.setText(year + "年" + month + "月" + day+"日 "+week);
                }else{
                    String month= new SimpleDateFormat("MMMM").format(calendar.getTime());
                    String day= new SimpleDateFormat("dd").format(calendar.getTime());
                    String year= new SimpleDateFormat("yyyy").format(calendar.getTime());
                    textview_bottom.setText(week + ", " + day + " " + month + " "+ year);
                }
            }
        }
        return re;
    }

    public void showRealAndGoalData(){
        if( !"".equals(commonShowType) && commonShowType.length()>=4 )
        {
            String showTypeGoal = commonShowType.substring(2,4);
            String showTypeShow = commonShowType.substring(0,2);
        }
    }

    /**
     * Requests one day's window in milliseconds, from the start of the calendar's day to exactly
     * 24 h later. Example: a day starting at S seconds gives [S·1000, (S + 86400)·1000]. Each call
     * creates a new CloudDataService bound to mHandler, which receives the result.
     */
    public void getCloudSleepData(Calendar calendar)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(calendar.getTime());
        long startTime = TimesrUtils.getTimesMorning(c) * 1000L;
        long endTime = (TimesrUtils.getTimesMorning(c) + 60 * 60 * 24) * 1000L;
        cloudDataService = new CloudDataService(getActivity(), mHandler);
        cloudDataService.setData();
        cloudDataService.getCloudSleepRecordData(startTime, endTime);
        // The reply that gets parsed is the one mHandler receives with what 0. This copy is only
        // logged.
        respondBody = cloudDataService.respondBody;
        Log.d(TAG,">>respondBody:"+respondBody);
    }

    public Handler mHandler = new Handler()
    {
        // what 0 carries the reply text in obj and runs parse, display and dismiss, in that order.
        // Codes 1 to 4 and -1 to -4 only log obj and close the dialog. Any other code, including
        // HIDDEN_DIALOG, goes to the default branch.
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:// 成功获取
                    Log.d(TAG, (String) msg.obj);
                    respondBody = (String) msg.obj;
                    Log.d(TAG, ">>结果：" + respondBody);
                    // parseData must come before updateInfo, because updateInfo reads the
                    // mMapOneDaySleepTime that parseData builds.
                    parseData(respondBody);
                    showRealAndGoalData();
                    updateInfo();
                    // The dismiss is skipped when the fragment is no longer attached.
                    if(mProgressDialog!=null&&getActivity()!=null)
                        mProgressDialog.dismiss();
                    break;
                case 1:
                    Log.d(TAG, (String) msg.obj);
                    if(mProgressDialog!=null&&getActivity()!=null)
                        mProgressDialog.dismiss();
                    break;
                case 2:
                    Log.d(TAG, (String) msg.obj);
                    if(mProgressDialog!=null&&getActivity()!=null)
                        mProgressDialog.dismiss();
                    break;
                case 3:
                    Log.d(TAG, (String) msg.obj);
                    if(mProgressDialog!=null&&getActivity()!=null)
                        mProgressDialog.dismiss();
                    break;
                case 4:
                    Log.d(TAG, (String) msg.obj);
                    if(mProgressDialog!=null&&getActivity()!=null)
                        mProgressDialog.dismiss();
                    break;
                case -1:
                    Log.d(TAG, (String) msg.obj);
                    if(mProgressDialog!=null&&getActivity()!=null)
                        mProgressDialog.dismiss();
                    break;
                case -2:
                    Log.d(TAG, (String) msg.obj);
                    if(mProgressDialog!=null&&getActivity()!=null)
                        mProgressDialog.dismiss();
                    break;
                case -3:
                    Log.d(TAG, (String) msg.obj);
                    if(mProgressDialog!=null&&getActivity()!=null)
                        mProgressDialog.dismiss();
                    break;
                case -4:
                    Log.d(TAG, (String) msg.obj);
                    if(mProgressDialog!=null&&getActivity()!=null)
                        mProgressDialog.dismiss();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Each call builds and shows a new dialog and replaces mProgressDialog. Later dismiss calls
     * therefore reach only the newest dialog.
     */
    public void showProgressDialog()
    {
        if(getActivity()!=null) {
            String title = getString(R.string.app_name);
            String message = getString(R.string.login_loading);
            mProgressDialog = DialogUtil.comProDialog(getActivity(), title, message);
            if (getActivity() != null)
                mProgressDialog.show();
        }
    }

    /**
     * json获取数据
     */
    private void parseData(String respondBody)
    {
        // A reply is accepted only when its text contains both a resultCode key and a
        // resultMessage key and resultCode is the string 1. resultMessage is an array of records,
        // each with a details array. When the array is empty, the code differs, or the JSON is
        // malformed, the method returns with mMapOneDaySleepTime still null.
        mMapOneDaySleepTime=null;
        try
        {
            // 解析返回结果
            if (respondBody.indexOf("\"resultCode\"") == -1 || respondBody.indexOf("\"resultMessage\"") == -1)
            {
                Log.d(TAG,"==>>HIDDEN_DIALOG!");
                // This is a plain substring test on the raw text, done before any JSON parsing.
                mHandler.obtainMessage(HIDDEN_DIALOG, "HIDDEN_DIALOG").sendToTarget();
                return;
            }
            JSONObject jsonObj = new JSONObject(respondBody);
            String resultCode = jsonObj.getString("resultCode");
            if ("1".equals(resultCode))
            {
                JSONArray jsonArray = jsonObj.getJSONArray("resultMessage");
                Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());
                // A new empty list replaces the old one before the emptiness check, so an empty
                // reply leaves mDatas empty.
                mDatas = new ArrayList<SleepData>();
                if (jsonArray == null || "".equals(jsonArray) || jsonArray.length() <= 0)
                {
                    return;
                }
                // record
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    // 每条数据的记录
                    JSONObject json = jsonArray.getJSONObject(i);
                    // 获取每条记录里面details数据
                    JSONArray jsonArray2 = json.getJSONArray("details");
                    // Records with no details are skipped, and the remaining records still
                    // contribute.
                    if (jsonArray2 == null || "".equals(jsonArray2) || jsonArray2.length() <= 0)
                    {
                        continue;
                    }
                    for (int j = 0; j < jsonArray2.length(); j++)
                    {
                        JSONObject json2 = jsonArray2.getJSONObject(j);
                        int id = 0;
                        // The status field becomes the sleep type, and startTime becomes the
                        // timestamp through NumberUtils.stringToLong. Each entry gets id 0.
                        int sleep_type = json2.getInt("status");
                        String sleep_time = json2.getString("startTime");
                        long sleep_time_stamp = NumberUtils.stringToLong(sleep_time);
                        SleepData mData = new SleepData(id, sleep_type, sleep_time_stamp);
                        Logger.i(TAG, "getSleepDataList->mData=" + mData);
                        mDatas.add(mData);
                    }
                }
            }else{
                return;
            }
            DataService dataservice = new DataService(getActivity());
            // Entries from all records are grouped together into the one-day map that updateInfo
            // and initSleepView read.
            mMapOneDaySleepTime = DataService.getOneDaySleepTimeList2(mDatas);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 更新信息
     */
    public void updateInfo()
    {
        // Totals the day's light, deep and awake time from mMapOneDaySleepTime, divided by 1000
        // into seconds, then splits them into hours and minutes. Only slept hours, minutes, the
        // goal percent and the chart are written to views here. Example: 5400 s light plus 3600 s
        // deep is 9000 s, giving 9000/3600 = 2 h and (9000/60) % 60 = 30 min.
        long intLightSleep = DataService.totalLightSleep(mMapOneDaySleepTime)/1000;
        long intDeepSleep = DataService.totalDeepSleep(mMapOneDaySleepTime)/1000;
        Log.d(TAG, "-----------3222:" + intLightSleep + "|" + intDeepSleep);
        // 睡了多长时间
        slept_hours = Math.abs((int) (intLightSleep + intDeepSleep) / 3600);
        slept_mins = Math.abs(((int) (intLightSleep + intDeepSleep) / 60) % 60);
        // 醒了多长时间
        long intAwakeDayTime = DataService.totalAwakeTime(mMapOneDaySleepTime)/1000;
        // The count of awake periods comes from DataService, separate from the awake duration
        // above.
        awake_times = DataService.awakeTimes(mMapOneDaySleepTime);
        int int_item ;
        try{
            // The goal in hours falls back to 8 when reading it throws or when the value is not
            // positive.
            int_item=(int) ConfigHelper.getSharePref(getActivity(),"setting","total_target_sleep_key",2);
        }catch(Exception e){
            int_item=8;
            e.printStackTrace();
        }
        Log.e(TAG, "******************sleep:" + int_item);
        if (int_item <= 0)
        {
            int_item = 8;
        }
        // Percent is sleep minutes × 100 / goal minutes, rounded by Math.rint. Example: 9000 s
        // with an 8 h goal gives 150 × 100 / 480 = 31.25, shown as 31%. Math.rint sends exact
        // halves to the even integer, so 12.5 becomes 12.
        slept_goal = Math.abs((int) Math.rint( ((intLightSleep + intDeepSleep) * 100.0f) / 60.0f / (int_item * 60)));
        // 浅睡 （总分钟）
        light_sleep_hours = (int) intLightSleep / 3600;
        light_sleep_mins = ((int) intLightSleep / 60) % 60;
        // 深睡
        deep_sleep_hours = (int) intDeepSleep / 3600;
        deep_sleep_mins = ((int) intDeepSleep / 60) % 60;
        // 醒多长时间
        awake_hours = (int) intAwakeDayTime / 3600;
        awake_mins = ((int) intAwakeDayTime / 60) % 60;
        // shangchuang
        total_bed_hours = (int) (intLightSleep + intDeepSleep + intAwakeDayTime) / 3600;
        total_bed_mins = ((int) (intLightSleep + intDeepSleep + intAwakeDayTime) / 60) % 60;
        // 更新视图
        initSleepView(mMapOneDaySleepTime);
        // 总体睡眠数据
        textview_slept_hours.setText("" + slept_hours);
        textview_slept_mins.setText("" + slept_mins);
        textview_sleep_goal.setText(slept_goal + "%");
    }

    /**
     * Computes the same totals as updateInfo, but from dbService.getSleepDataList(calendar)
     * instead of a cloud reply. The DB read and the arithmetic run on this thread, and only the
     * view updates are posted to the UI thread.
     */
    private class CommonThreadGetDBData extends Thread
    {

        @Override
        public synchronized void run()
        {
            Log.d(TAG, ">>进入CommonThreadGetDBData：");
            List<SleepData> mSleepDataList = dbService.getSleepDataList(calendar);
            mMapOneDaySleepTime = DataService.getOneDaySleepTimeListlocal(mSleepDataList);
            long intLightSleep = DataService.totalLightSleep(mMapOneDaySleepTime)/1000;
            long intDeepSleep = DataService.totalDeepSleep(mMapOneDaySleepTime)/1000;
            // 睡了多长时间
            slept_hours = Math.abs((int) (intLightSleep + intDeepSleep) / 3600);
            slept_mins = Math.abs(((int) (intLightSleep + intDeepSleep) / 60) % 60);
            // 醒了多长时间
            long intAwakeDayTime = DataService.totalAwakeTime(mMapOneDaySleepTime)/1000;
            awake_times = DataService.awakeTimes(mMapOneDaySleepTime);
            // Here the goal falls back to 8 only when the stored value is -1, not for every
            // non-positive value as in updateInfo.
            int int_item = (int) ConfigHelper.getSharePref(getActivity(),"setting","total_target_sleep_key",2);
            if (int_item == -1)
            {
                int_item = 8;
            }
            slept_goal = Math.abs((int) Math.rint( ((intLightSleep + intDeepSleep) * 100.0f) / 60.0f / (int_item * 60)));
            // 浅睡 （总分钟）
            light_sleep_hours = (int) intLightSleep / 3600;
            light_sleep_mins = ((int) intLightSleep / 60) % 60;
            // 深睡
            deep_sleep_hours = (int) intDeepSleep / 3600;
            deep_sleep_mins = ((int) intDeepSleep / 60) % 60;
            // 醒多长时间
            awake_hours = (int) intAwakeDayTime / 3600;
            awake_mins = ((int) intAwakeDayTime / 60) % 60;
            // shangchuang
            total_bed_hours = (int) (intLightSleep + intDeepSleep + intAwakeDayTime) / 3600;
            total_bed_mins = ((int) (intLightSleep + intDeepSleep + intAwakeDayTime) / 60) % 60;
            // 更新视图
            if(getActivity()!=null)
                getActivity().runOnUiThread(new Runnable()
                {// 非UI线程
                            // 更新UI
                            public void run()
                            {
                                // Runs on the UI thread. It reads fields the worker wrote just
                                // before posting, and is skipped when the fragment is detached.
                                showRealAndGoalData();
                                Log.d(TAG, ">>>>>>>>>>>>>>>>>>======commonShowType>" + commonShowType);
                                initSleepView(mMapOneDaySleepTime);
                                // 总体睡眠数据
                                textview_slept_hours.setText("" + slept_hours);
                                textview_slept_mins.setText("" + slept_mins);
                                textview_sleep_goal.setText(slept_goal + "%");
                            }
                        });
        }
    }

    // *******************************************************手势操作*****************************************************
    private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {
        // Handles touch events that MainActivity forwards to this listener. A vertical move of
        // more than 200 px is checked before any horizontal one. Example: down at y 900 and up at
        // y 600 gives 300, an upward swipe that opens the detail view. An upward swipe opens the
        // 440101 detail view, and a downward one returns to MainActivity with an empty dateType.
        // Both act only while commonShowType is 4401.
        @Override
        public void onTouchEvent(MotionEvent event) {
            event.getAction();//手势按下和释放的时候
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                x1 = event.getX();
                y1 = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                x2 = event.getX();
                y2 = event.getY();
                Log.d(TAG, ">>>>y1:" + y1 + "|y2:" + y2);
                //上下滑动
                if (y1 - y2 > 200) {
                    // *************睡眠***********************
                    if ("4401".equals(commonShowType)) {
                        // The code changes before the restart, so any further upward swipe in this
                        // instance no longer matches 4401. As with the iv_next click, the day is
                        // saved to GlobalApp first.
                        commonShowType = "440101";
                        Log.d(TAG, ">>睡眠从天汇总上滑显示到睡眠天的详细：" + commonShowType);
                        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
                        String curDay= sdf.format(calendar.getTime());
                        if(app!=null)
                        {
                            app.setCalendar(calendar);
                            app.setCurDate(calendar.getTime());
                            app.setCurDateStr(curDay);
                        }
                        Intent mIntent=new Intent(getActivity(),MainActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putString("dateType","440101");
                        mIntent.putExtras(bundle);
                        getActivity().startActivity(mIntent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);


                    }
                } else if (y2 - y1 > 200) {
                    if ("4401".equals(commonShowType)) {

                        // The downward swipe keeps commonShowType as it is. It saves the day, then
                        // slides left into MainActivity with an empty dateType.
                        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
                        String curDay= sdf.format(calendar.getTime());
                        if(app!=null)
                        {
                            app.setCalendar(calendar);
                            app.setCurDate(calendar.getTime());
                            app.setCurDateStr(curDay);
                        }
                        Intent mIntent=new Intent(getActivity(),MainActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putString("dateType","");
                        mIntent.putExtras(bundle);
                        getActivity().startActivity(mIntent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);

                    }
                } else {
                    if (x1 - x2 > 50) {
                    } else if (x2 - x1 > 50) {
                    }
                }
            }
        }
    };



}
