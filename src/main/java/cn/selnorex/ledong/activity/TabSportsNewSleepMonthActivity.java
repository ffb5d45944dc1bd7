/*
 * Shows one calendar month of sleep totals as a bar chart, with the sleep target beside it, inside
 * a fragment hosted by MainActivity. onResume sets the shared calendar to the first day of the
 * current month and starts getSleepData. getCloudSleepData asks CloudDataService for that month's
 * range and passes it mHandler; message 0 on mHandler carries the response body, which parseData
 * turns into one AllSleepRecordData per day before the chart is rebuilt. The previous and next
 * buttons move the calendar one month through showMonthCalendar, then fetch again. Swipes, the tab
 * buttons and the back button restart MainActivity with a dateType extra and finish the current
 * host.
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

import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.Logger;
import apps.utils.TimesrUtils;

import cn.selnorex.ledong.UI.AllMonthSleepRecordView;
import cn.selnorex.ledong.model.AllSleepRecordData;
import cn.selnorex.ledong.model.SleepData;
import cn.selnorex.ledong.model.SleepTime;
import cn.selnorex.ledong.model.SportsEveryDate;
import cn.selnorex.ledong.service.CloudDataService;
import cn.selnorex.ledong.service.DBService;
import cn.selnorex.ledong.service.DataService;
import cn.selnorex.ledong.service.DownloadSleepDataService;
import cn.peldadex.ledong.activity.R;

import java.text.DateFormat;
import java.text.ParseException;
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

public class TabSportsNewSleepMonthActivity extends Fragment {

    private static final String TAG = "TabSportsNewSleepMonthActivity";

    /** 屏幕密度 **/
    public static float scale = 1.0f;

    /**
     * Start of the displayed month, set in onResume and showMonthCalendar; getCloudSleepData uses
     * it as the start of the requested range and to build the end date.
     */
    private Date firstDayOfMonth;
    /**
     * Number of days in the displayed month; 28 is replaced in onResume before any fetch, and it
     * sets how many chart entries parseData and getDataFromLocal create.
     */
    private int days = 28;
    private Calendar calendar;
    private SimpleDateFormat df1 = null;
    private SimpleDateFormat df2 = null;
    private SimpleDateFormat df3 = null;

    /** 屏幕宽度 **/
    private int screenWidth;
    /** 屏幕高度 **/
    private int screenHeight;

    private TextView common_day_tv_left01, common_day_tv_left02;
    private TextView common_day_tv_right01, common_day_tv_right02;

    private TextView common_weekAndMonth_tv_center01, common_weekAndMonth_tv_center02, common_weekAndMonth_tv_center03;

    private RelativeLayout common_day_layout, common_weekAndMonth_layout;
    private LinearLayout common_show_layout;

    private ImageView common_show_split01, common_show_split02;

    private ImageView common_preAndNext_up, common_preAndNext_up_down, common_preAndNext_down;
    private View rootView;

    private TextView title,tv_day,tv_week,tv_months,textview_top,textview_bottom;
    private ImageButton btn_left,imagebutton_sub,imagebutton_add;
    private LinearLayout layout_top_title,common_layout;

    private SportsEveryDate mSportsEveryDate;

    /**
     * Filled by CommonThreadGetDBData on a background thread, then copied and cleared on the UI
     * thread.
     */
    private List<AllSleepRecordData> mAllMonthSleepRecordDataList = new LinkedList<AllSleepRecordData>();

    /**
     * Offset passed to the database month query; it grows by 7 after every background load.
     */
    private int currentDaySleepsDay = 0;
    private DBService dbService;
    private int targetSleep;
    /**
     * Per-day chart entries, index 0 for day 1, rebuilt by parseData or getDataFromLocal and
     * handed to initAllMonthSleepView.
     */
    private List<AllSleepRecordData> mDatas;

    /**
     * Touch-down and touch-up coordinates, kept between events so mTouchListener can measure a
     * swipe.
     */
    private float x1;
    private float x2;
    private float y1;
    private float y2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept, so a repeated onCreateView returns it without registering the
        // touch listener or binding the widgets again.
        if (rootView == null) {
            ((MainActivity) getActivity()).registerMyTouchListener(mTouchListener);
            rootView = inflater.inflate(R.layout.sports_view_new_step_day, container,
                    false);
            findView();
            init();
            setListeners();
        }
        return rootView;
    }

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
     * The dialog stays up until mHandler or mRecData dismisses it.
     */
    private void getSleepData(){
        showProgressDialog();//从云端获取数据；

        if(getActivity() != null)
            getCloudSleepData(calendar);
    }

    /**
     * Builds mDatas from locally cached sleep records for the displayed month instead of the
     * cloud.
     */
    private void getDataFromLocal(){
        SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd");

        Calendar cal = Calendar.getInstance();
        cal.setTime(calendar.getTime());
        cal.set(Calendar.DAY_OF_MONTH, 1);// 1日
        String startDate = sdf.format(cal.getTime());// 1日的日期
        cal.set(Calendar.DAY_OF_MONTH,
                calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        String endDate = sdf.format(cal.getTime());// 月末的日期

        Log.d(TAG, "get month region is :"+startDate+"--"+endDate);
        // One-element array used as an out-parameter; DBService writes a status into re[0] next to
        // the returned list.
        int[] re = new int[1];
        List<SleepData> list1 = dbService.getSleepCacheDataList(startDate, endDate ,re);
        // Any status other than NOT_IN_LOCAL is treated as usable cache; otherwise only the
        // progress dialog is shown.
        if(re[0] != DBService.NOT_IN_LOCAL)
        {
            Log.d(TAG, "return value: "+re[0]);
            mDatas = new ArrayList<AllSleepRecordData>();

            // Pre-fills one zero entry per day, labelled "1" to days, so later per-day additions
            // have a slot to land in.
            for(int i=0;i<days;i++){
                mDatas.add(new AllSleepRecordData(0, String.valueOf((i+1))));
            }

            List<HashMap<String, List<SleepTime>>> listDayResult = DataService
                    .getOneDaySleepTimeListByDate2(list1);
            if (listDayResult == null) {
                Log.d(TAG, "GetDayResult is Null");
                return;
            }
            // Only groups holding a "datetime" list contribute; the end time of its first
            // SleepTime decides which day the totals belong to.
            for(HashMap<String, List<SleepTime>> li : listDayResult){
                long time=0;
                if(li.get("datetime")!=null){
                    time = li.get("datetime").get(0).endTime;
                    // Totals are divided by 1000 here and by 60 twice below, so the long division
                    // first truncates to whole minutes and the float division then gives hours;
                    // for example 5,400,000 and 1,800,000 become 5400 + 1800 = 7200, then 120
                    // minutes, then 2.0.
                    long intLightSleep_perDay =  DataService.totalLightSleep(li)/1000;
                    long intDeepSleep_perDay =  DataService.totalDeepSleep(li)/1000;

                    // 总睡眠时间/每分钟
                    long total_perDay = (intLightSleep_perDay + intDeepSleep_perDay)/60;
                    Calendar cal1 = Calendar.getInstance();
                    // The day of month is read in GMT, not in the device time zone.
                    cal1.setTimeZone(TimeZone.getTimeZone("GMT"));
                    cal1.setTimeInMillis(time);
                    int days = cal1.get(Calendar.DAY_OF_MONTH);
                    // This local days is the day of month and shadows the days field.
                    updatePerDayData(days,(total_perDay/60.0f));
                }
            }
        }
        else{
            showProgressDialog();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy; mRecData refetches on a download-ok broadcast
        // and warns on a fail broadcast.
        getActivity().registerReceiver(mRecData, DownloadSleepDataService.makeGattUpdateIntentFilter());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        ((MainActivity) getActivity()).unRegisterMyTouchListener(mTouchListener);
        // The touch listener and the receiver are both released here, matching their registration
        // in onCreateView and onActivityCreated.
        getActivity().unregisterReceiver(mRecData);
        super.onDestroy();
    }

    private void updatePerDayData(int day,double dsleep){
        // A day beyond the list size is ignored; day numbers come from DAY_OF_MONTH, so they start
        // at 1.
        if(mDatas != null && day <= mDatas.size()){
            mDatas.get(day-1).dsleeps += dsleep;
            // Rounds the running sum to two decimals through String.format; for example 2.0 plus
            // 1.456 becomes 3.46.
            mDatas.get(day-1).dsleeps = Double.parseDouble(String.format("%.2f", mDatas.get(day-1).dsleeps));
        }
    }


    private void init() {
        title.setVisibility(View.GONE);
        layout_top_title.setVisibility(View.VISIBLE);
        tv_months.setBackgroundResource(R.drawable.top_months_off_pressed);
        textview_top.setVisibility(View.GONE);

        // Marks this fragment as the month view; mTouchListener only reacts to a downward swipe
        // while this value is "4403".
        commonShowType = "4403";
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        Log.d(TAG, ">>width:" + screenWidth + "|height:" + screenHeight);

        // Density is kept in the static scale so chart sizes in initAllMonthSleepView can be given
        // in density-independent units.
        scale = dm.density;

        common_show_split01.setVisibility(View.GONE);
        common_show_split02.setVisibility(View.VISIBLE);

        common_day_layout.setVisibility(View.GONE);
        common_weekAndMonth_layout.setVisibility(View.VISIBLE);

        common_preAndNext_up_down.setVisibility(View.GONE);
        common_preAndNext_up.setVisibility(View.VISIBLE);
        common_preAndNext_down.setVisibility(View.GONE);

        mSportsEveryDate = new SportsEveryDate();

        dbService = new DBService(getActivity());
    }

    public void setListeners() { // 设置按钮监听器

        btn_left.setOnClickListener(clickLister);
        imagebutton_sub.setOnClickListener(clickLister);
        imagebutton_add.setOnClickListener(clickLister);
        tv_day.setOnClickListener(clickLister);
        tv_week.setOnClickListener(clickLister);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        Logger.w(TAG,"onResume()-->");

        targetSleep = 8;
        int shpSleep = (Integer) ConfigHelper.getSharePref(getActivity(), "setting",
                "total_target_sleep_key", 2);
        // A stored value of 0 or less keeps the default of 8 hours. When nothing is stored, the
        // read gives -1 (2 is the Integer type), so 8 stays.
        if(shpSleep > 0)
            targetSleep = shpSleep;

        // 标题；
        title.setText(R.string.sports_title);
        textview_top.setText(getString(R.string.months));

        // The calendar keeps the current time of day, so the first of the current month is never
        // later than now; showMonthCalendar relies on this when it refuses to move into the
        // future.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        firstDayOfMonth = calendar.getTime();

        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        String language = conf.locale.getLanguage();
        Log.d(TAG,"--------language:"+language);
        // English shows an English short month and the year, Chinese shows the range from day 01
        // to the last day, and any other language uses the device locale's short month.
        if("en".equals(language)){

            SimpleDateFormat sdf = new SimpleDateFormat("MMM", Locale.ENGLISH);
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy");
            String month = sdf.format(calendar.getTime());
            String year = sdf2.format(calendar.getTime());

            textview_bottom.setText(month + " " + year);
        }else if("zh".equals(language)){
            SimpleDateFormat sdf = new SimpleDateFormat("MM");
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy");
            String month = sdf.format(calendar.getTime());
            String year = sdf2.format(calendar.getTime());
            textview_bottom.setText(year+"年"+month+"月01日 - "+year+"年"+month+"月"+days+"日 ");
        }else{
            SimpleDateFormat sdf = new SimpleDateFormat("MMM");
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy");
            String month = sdf.format(calendar.getTime());
            String year = sdf2.format(calendar.getTime());
            textview_bottom.setText(month + " " + year);
        }

        // Every resume fetches the current month again, whatever month was being shown before.
        getSleepData();

        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.w(TAG,"onPause()-->");
        super.onPause();
    }


    /**
     * 初始化AllMonthSleepView
     */
    private void initAllMonthSleepView(List<AllSleepRecordData> allDatas) {
        // The chart is replaced, not updated, so each fetch leaves exactly one chart view in the
        // layout.
        common_show_layout.removeAllViews();

        AllMonthSleepRecordView allView = new AllMonthSleepRecordView(rootView.getContext());
        // With density 2 and a 1080-pixel screen the chart is 1000 pixels wide, 560 tall, with a
        // 500-pixel content area and 10-pixel spacing.
        allView.setLayoutParams(new ViewGroup.LayoutParams((int)(screenWidth-40*scale), (int)(280*scale)));
        allView.setContentSize((int)(screenWidth-40*scale), (int)(250*scale));
        allView.setSpace((int)(5*scale));

        allView.setData(allDatas);
        // The target in targetSleep is drawn as the chart's reference level.
        allView.setStandard(targetSleep);

        common_show_layout.addView(allView);
    }

    /**
     * 显示实时数据和目标数据
     */
    public void showRealAndGoalData() {
        common_day_layout.setVisibility(View.GONE);
        common_weekAndMonth_layout.setVisibility(View.VISIBLE);

        //显示睡眠目标值
        common_weekAndMonth_tv_center02.setText(targetSleep+"");
        common_weekAndMonth_tv_center02.setTextColor(Color.parseColor("#4F5090"));

        // getString needs an attached activity, so the unit label is skipped when the fragment is
        // detached.
        if(getActivity() != null)
            common_weekAndMonth_tv_center03.setText(getString(R.string.sleeps_hint_hours)+" "+getString(R.string.bar_title_sleep));
        common_weekAndMonth_tv_center03.setTextColor(Color.parseColor("#4F5090"));

        common_show_layout.setVisibility(View.VISIBLE);

    }

    /**
     * 显示月日历
     *
     */
    public boolean showMonthCalendar(int addMonth) {

        // Moving from the first day avoids month overflow; from the 31st, adding one month would
        // otherwise land on a shorter month's last day.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, addMonth);

        boolean re = true;
        // Only a forward move can pass now, because the first of the current month is never later
        // than the present time.
        if (calendar.getTime().getTime() > (new Date()).getTime()) {
            Toast.makeText(getActivity(), R.string.no_more_data,
                    Toast.LENGTH_SHORT).show();
            // The step back is one month, which undoes an addMonth of 1, the only value the next
            // button passes.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, -1);
            re = false;
        } else {

            textview_top.setText(getString(R.string.months));

            Resources res = getResources();
            Configuration conf = res.getConfiguration();
            String language = conf.locale.getLanguage();
            Log.d(TAG,"--------language:"+language);
            if("en".equals(language)){

                SimpleDateFormat sdf = new SimpleDateFormat("MMM", Locale.ENGLISH);
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy");
                String month = sdf.format(calendar.getTime());
                String year = sdf2.format(calendar.getTime());

                textview_bottom.setText(month + " " + year);
            }else if("zh".equals(language)){
                SimpleDateFormat sdf = new SimpleDateFormat("MM");
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy");
                String month = sdf.format(calendar.getTime());
                String year = sdf2.format(calendar.getTime());

                int tmp = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                textview_bottom.setText(year+"年"+month+"月01日 - "+year+"年"+month+"月"+tmp+"日 ");
            }else{
                SimpleDateFormat sdf = new SimpleDateFormat("MMM");
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy");
                String month = sdf.format(calendar.getTime());
                String year = sdf2.format(calendar.getTime());
                textview_bottom.setText(month + " " + year);
            }
            // firstDayOfMonth and days change only when the move is accepted, so a refused move
            // keeps the previous range for the next fetch.
            firstDayOfMonth = calendar.getTime();
            days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            Log.d(TAG, ">>>>>>>>>>>>>>>>days:" + days);
        }
        return re;

    }


    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 0 parses and redraws; the negative and positive codes just log msg.obj
            // and close the progress dialog.
            switch (msg.what) {
                case -4:
                case -3:
                case -2:
                case -1:
                    Log.d(TAG, (String) msg.obj);
                    if(mProgressDialog != null && getActivity() != null)
                        mProgressDialog.dismiss();
                    break;
                case 0:
                    // 请求成功，解析云端返回的数据
                    Log.d(TAG, (String) msg.obj);
                    // Message 0 carries the response body in msg.obj as a String.
                    respondBody = (String) msg.obj;
                    Log.d(TAG, ">>结果："+respondBody);
                    // parseData must run first because initAllMonthSleepView reads the mDatas it
                    // rebuilds.
                    parseData(respondBody);
                    showRealAndGoalData();
                    initAllMonthSleepView(mDatas);
                    if(mProgressDialog != null && getActivity() != null)
                        mProgressDialog.dismiss();
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    Log.d(TAG, (String) msg.obj);
                    if(mProgressDialog != null && getActivity() != null)
                        mProgressDialog.dismiss();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private ProgressDialog mProgressDialog = null;
    public String respondBody = "";

    /**
     * 从云端获取当前月的睡眠数据
     * @param sleepTime 当前选中的日期
     */
    public void getCloudSleepData(Calendar sleepTime) {


        SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd");

        sdf.format(sleepTime.getTime());

        TimeZone tz = TimeZone.getDefault();
        tz.getRawOffset();

        DateFormat sdf1 = new SimpleDateFormat("yyyy-MM");
        // The end date is built as year-month plus the day count, for example "yyyy-MM-30" for a
        // 30-day month, so it is that month's last day.
        String year_month = sdf1.format(firstDayOfMonth);
        Date w_begin = firstDayOfMonth;
        Date w_end = null;

        try {
            w_end = sdf.parse(year_month+"-"+days);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar c = Calendar.getInstance();
        c.setTime(w_begin);
        // The value from TimesrUtils.getTimesMorning is scaled by 1000L here, so the code treats
        // it as seconds and sends milliseconds.
        long startTime = TimesrUtils.getTimesMorning(c)*1000L;
        c = Calendar.getInstance();
        c.setTime(w_end);
        // Adding 24*3600 seconds to the last day's value makes the end the start of the following
        // day, so the whole last day is inside the range.
        long endTime = (TimesrUtils.getTimesMorning(c)+24*3600)*1000L;

        // A new service is created per request with mHandler, which is where the results arrive.
        cloudDataService = new CloudDataService(getActivity(), mHandler);
        cloudDataService.setData();
        cloudDataService.getCloudSleepTotalData(startTime, endTime, "1");

        // This copy is only logged; the chart is drawn from the body delivered to mHandler.
        respondBody = cloudDataService.respondBody;

        Log.d(TAG, ">>respondBody:"+respondBody);
    }

    public void showProgressDialog(){
        // 显示一个滚动条
        if(getActivity() != null)
        {
            String title = getString(R.string.app_name);
            String message = getString(R.string.login_loading);
            // Any earlier dialog is closed before a new one is made, so mProgressDialog refers to
            // the only one shown.
            if(mProgressDialog != null)
                mProgressDialog.dismiss();
            mProgressDialog = DialogUtil.comProDialog(getActivity(), title, message);
            if(getActivity() != null)
                mProgressDialog.show();
        }
    }

    private final BroadcastReceiver mRecData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            Logger.i(TAG, "BroadcastReceiver.action="+action);

            if ("cn.selnorex.pedometer.service.DOWNLOADSLEEP_DATA_OK"
                    .equals(action)) {
                if(mProgressDialog != null && getActivity() != null)
                    mProgressDialog.dismiss();
                getSleepData();
            }else if("cn.selnorex.pedometer.service.DOWNLOADSLEEP_DATA_FAIL".equals(action)){
                // On failure the chart is left as it was and only a long toast is shown.
                if(mProgressDialog != null && getActivity() != null)
                    mProgressDialog.dismiss();
                Toast.makeText(getActivity(), R.string.download_sportdata_fail, Toast.LENGTH_LONG).show();
            }
        }
    };

    private CloudDataService cloudDataService;

    /**
     * mDatas starts empty, so a body without both keys or with a resultCode other than "1" leaves
     * an empty chart list.
     */
    private void parseData(String respondBody) {
        try {
            mDatas = new ArrayList<AllSleepRecordData>();

            // The text check happens before JSON parsing; a JSONException is caught below and
            // leaves whatever entries were already added.
            if (respondBody.indexOf("\"resultCode\"") != -1
                    && respondBody.indexOf("\"resultMessage\"") != -1) {
                JSONObject jsonObj = new JSONObject(respondBody);
                String result = jsonObj.getString("resultCode");

                mDatas.clear();

                if ("1".equals(result)) {
                    JSONArray jsonArray = jsonObj.getJSONArray("resultMessage");
                    Log.d(TAG, ">>jsonArray Length:"+jsonArray.length());
                    Map<String, Double> map = new HashMap<String, Double>();

                    // Each entry's duration is stored in map under its day key; later entries with
                    // the same key overwrite earlier ones.
                    if(jsonArray != null && !"".equals(jsonArray) && jsonArray.length() > 0){
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);

                            double lightDuration = json.getDouble("lightDuration");
                            double deepDuration = json.getDouble("deepDuration");

                            //睡眠时长，截取到两位小数；
                            double total = 0d;

                            // The sum is divided by 60 and cut, not rounded, to two decimals
                            // through its string form; for example 300 + 125 gives 7.0833…, and
                            // "7.0833…" is cut to "7.08"; "7.5" is shorter than start+3, so it is
                            // parsed whole.
                            String str = Double.toString((lightDuration+deepDuration)/60d);

                            int start = str.indexOf(".");
                            try {
                                if(str.length() >= (start+3)){
                                    String showTotal = str.substring(0, (start+3));
                                    total = Double.parseDouble(showTotal);
                                }else{
                                    total = Double.parseDouble(str);
                                }
                            } catch (Exception e) {
                                total = 0;
                            }

                            // The key is the text of "days" from index 6 onward, and it must match
                            // the two-digit keys "01" to "31" built below.
                            String days = json.getString("days").substring(6);
                            map.put(days, total);
                        }
                    }

                    //---all days;
                    for(int i=1;i<=days;i++){
                        String day = "";
                        // Only days 1, 7, 13, 19, 25 and 30 get an axis label; the rest get an
                        // empty string.
                        if(i == 1 || i == 7 || i == 13 || i == 19 || i == 25 || i == 30)
                            day = i+"";

                        String key="";

                        // Zero-padding makes day 5 look up "05", matching the key form taken from
                        // the response.
                        if(i<10)
                            key = "0"+i;
                        else
                            key = i+"";

                        // Days with no entry still get a zero record, so the list always has one
                        // entry per day of the month when resultCode is "1".
                        if(map.containsKey(key)){
                            AllSleepRecordData mData = new AllSleepRecordData(map.get(key), day);
                            Log.d(TAG, ">>month"+i+":"+map.get(key));
                            mDatas.add(mData);
                        }else{
                            AllSleepRecordData mData = new AllSleepRecordData(0, day);
                            mDatas.add(mData);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads month records from the database off the UI thread, then renders them on the UI thread.
     */
    private class CommonThreadGetDBData extends Thread {

        @Override
        public synchronized void run() {
            Log.d(TAG, ">>进入CommonThreadGetDBData：");
            // The list is emptied before the query so results from earlier loads do not stay in
            // it.
            mAllMonthSleepRecordDataList.clear();
            mAllMonthSleepRecordDataList.addAll(0,
                    dbService.getAllMonthSleepRecordDataList(currentDaySleepsDay, days,firstDayOfMonth));


            Logger.i(TAG, "currentDaySleepsDay=" + currentDaySleepsDay+" mAllMonthSleepRecordDataList="+mAllMonthSleepRecordDataList.size());
            // Advanced after each query, so the next load asks the database with an offset 7
            // higher.
            currentDaySleepsDay = currentDaySleepsDay + 7;
            // getActivity is called here without a null check, so the fragment must still be
            // attached when the query ends.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showRealAndGoalData();
                    ArrayList<AllSleepRecordData> allDatas = new ArrayList<AllSleepRecordData>();
                    for(int i=0;i<mAllMonthSleepRecordDataList.size();i++){
                        allDatas.add(mAllMonthSleepRecordDataList.get(i));
                    }
                    initAllMonthSleepView(allDatas);

                    // The flag is reset after rendering, so MyMonthSleepLoadCallBack.load starts
                    // no new thread until it is set to true again.
                    loadMonthSleepFinish = false;
                    mAllMonthSleepRecordDataList.clear();
                }
            });

        }
    }

    /**
     * 日、周、月切换的点击事件
     */
    View.OnClickListener clickLister = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left:
                    // Restarts MainActivity with an empty dateType and closes the current host.
                    Intent mIntent = new Intent(getActivity(),
                            MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dateType", "");
                    mIntent.putExtras(bundle);
                    getActivity().startActivity(mIntent);
                    getActivity().finish();
                    break;
                case R.id.imagebutton_sub:
                    // The previous month is always accepted, so the fetch always follows.
                    showMonthCalendar(-1);
                    getSleepData();
                    break;
                case R.id.imagebutton_add:
                    // The fetch runs only when showMonthCalendar accepted the move; a refused move
                    // has already shown a toast.
                    if(showMonthCalendar(1)){
                        getSleepData();
                    }
                    break;
                case R.id.tv_day:// 切换到日视图
                    // The code for the day view is stored and also passed to the restarted
                    // MainActivity as dateType.
                    commonShowType = "4401";
                    Log.d(TAG, ">>从周下滑到天："+commonShowType);
                    Intent mIntent1 = new Intent(getActivity(),
                            MainActivity.class);
                    Bundle bundle1 = new Bundle();
                    // Same restart as btn_left, with "4401" and a slide animation applied after
                    // finish.
                    bundle1.putString("dateType", "4401");

                    mIntent1.putExtras(bundle1);
                    getActivity().startActivity(mIntent1);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_top,R.anim.slide_out_to_bottom);
                    break;
                case R.id.tv_week:// 切换到周视图
                    commonShowType = "4402";
                    Log.d(TAG, ">>从月下滑到周："+commonShowType);
                    Intent mIntent2 = new Intent(getActivity(),
                            MainActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("dateType", "4402");

                    mIntent2.putExtras(bundle2);
                    getActivity().startActivity(mIntent2);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_top,R.anim.slide_out_to_bottom);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * View code set to "4403" in init; the clickLister and mTouchListener branches change it
     * before restarting the host.
     */
    private String commonShowType = "";
    /**
     * Gate checked by MyMonthSleepLoadCallBack; it is cleared there and in CommonThreadGetDBData's
     * UI step.
     */
    public boolean loadMonthSleepFinish;
    private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener()
    {
        @Override
        public void onTouchEvent(MotionEvent event)
        {
            // 处理手势事件
            event.getAction();
            // Down and up events are handled separately, so a swipe is measured only between one
            // ACTION_DOWN and the next ACTION_UP.
            if(event.getAction() == MotionEvent.ACTION_DOWN)
            {
                x1 = event.getX();
                y1 = event.getY();
            }

            if(event.getAction() == MotionEvent.ACTION_UP){
                x2 = event.getX();
                y2 = event.getY();

                Log.d(TAG, ">>>>y1:"+y1+"|y2:"+y2);
                // Vertical movement is checked first with a 200-pixel threshold, so a diagonal
                // swipe counts as vertical; upward and leftward swipes do nothing.
                if (y1 - y2 > 200) {
                    // 上滑不处理
                } else if (y2 - y1 > 200) {
                    // The calendar is reset to now on every downward swipe, even when no view
                    // switch follows.
                    calendar.setTime(new Date());
                    // From the month view a downward swipe restarts MainActivity with "4402", the
                    // same dateType as the tv_week button.
                    if("4403".equals(commonShowType)){
                        commonShowType = "4402";
                        Log.d(TAG, ">>从周下滑到天的详细："+commonShowType);
                        Intent mIntent1 = new Intent(getActivity(),
                                MainActivity.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("dateType", "4402");

                        mIntent1.putExtras(bundle1);
                        getActivity().startActivity(mIntent1);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.slide_in_from_top,R.anim.slide_out_to_bottom);
                    }

                } else if (x1 - x2 > 50) {
                    // 左滑不处理
                }
            }
        }
    };

    /**
     * Called by AllMonthSleepRecordView through LoadCallBack to ask for more month records.
     */
    private class MyMonthSleepLoadCallBack implements AllMonthSleepRecordView.LoadCallBack {

        @Override
        public void load() {
            // Clearing the flag before the thread starts means repeated calls start at most one
            // load until the flag is set again.
            if(loadMonthSleepFinish){
                Logger.i(TAG, "MyMonthSleepLoadCallBack-->");
                loadMonthSleepFinish = false;
                new CommonThreadGetDBData().start();
            }
        }
    }

}
