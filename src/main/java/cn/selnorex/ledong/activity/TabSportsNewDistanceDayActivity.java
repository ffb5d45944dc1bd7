/*
 * Shows one day's distance as a 24-bar hourly chart, with the day's total in km and its share of
 * the distance goal. onCreateView builds the view once through findView, init and setListeners,
 * and onResume then loads the goals, takes the shown date from GlobalApp, refreshes the date
 * labels and calls getSportData. getSportData opens a progress dialog and asks CloudDataService
 * for the day; the reply arrives in mHandler, where code 0 runs parseData, showRealAndGoalData and
 * initCommonDistanceView in that order. The shared calendar is written back to GlobalApp on each
 * move so that the week and month views open at the same date. Switching views restarts
 * MainActivity with a "dateType" extra and finishes the current activity.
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

import cn.selnorex.ledong.UI.DistanceRecordDayView;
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
 * Fragment for the day tab. Its state lives in fields that are filled step by step: view
 * references in findView, the calendar in onResume, and the totals and hourly array in parseData.
 */
public class TabSportsNewDistanceDayActivity extends Fragment {

    private static final String TAG = "TabSportsNewDistanceDayActivity";

    private GlobalApp app;
    private View rootView;
    private TextView title;
    private ImageButton btn_left;
    private LinearLayout layout_top_title;
    private TextView tv_day;
    private TextView tv_week;
    private TextView tv_months;

    private int screenWidth;
    private int screenHeight;
    /**
     * Screen density, set in init and used to turn dp sizes into pixels for the chart. For
     * example, a density of 3.0 makes the 40 dp margin 120 px. The field is static, so the last
     * fragment to run init sets it for every reader.
     */
    public static float scale = 1.0f;

    private TextView textview_top;
    private TextView textview_bottom;
    private ImageButton imagebutton_sub;
    private ImageButton imagebutton_add;
    private Calendar calendar;

    private LinearLayout common_layout;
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

    // data
    private float[] current24HDistance = new float[24];

    /**
     * Day total in km, built as the sum of the hourly values, each cut to two decimals.
     * showDayCalendar and a successful parse reset it to zero.
     */
    private double dayDistance;
    private int dayEner;
    private int daySteps;
    private int dayTime;

    /**
     * Filled only by CommonThreadGetDBData, which clears it and then adds one batch of seven
     * records.
     */
    private List<AllRecordData> mAllRecordDataList = new LinkedList<AllRecordData>();
    private SportsEveryDate mSportsEveryDate;
    /**
     * Offset passed to getAllRecordDataList. CommonThreadGetDBData resets it to 0 and then moves
     * it on by 7 after the load.
     */
    private int currentDaySetpsDay = 0;
    private SimpleDateFormat df1;
    private SimpleDateFormat df2;
    private SimpleDateFormat df3;

    private DBService dbService;

    /**
     * View code checked by the swipe handler, which acts only on "2201". init and
     * showRealAndGoalData set "2201"; the week and month tabs set "2202" and "2203" just before
     * they restart MainActivity.
     */
    private String commonShowType = "";
    /**
     * Step goal, read from preferences in onResume, with 7000 kept when the stored value is not
     * positive.
     */
    private int targetSteps;
    /**
     * Distance goal in km, with 5 as the default. showRealAndGoalData divides by it to get the
     * percentage.
     */
    private int targetDistance;

    //download sport data
    private ProgressDialog mProgressDialog = null;

    private CloudDataService cloudDataService;
    /**
     * Last reply body from the cloud. The handler's code 0 branch overwrites it and passes it to
     * parseData.
     */
    public String respondBody = "";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy. The receiver reloads the day when a
        // download-finished broadcast arrives.
        getActivity().registerReceiver(mRecData, DownloadSportDataService.makeGattUpdateIntentFilter());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // app stays null when the fragment is not attached. Every later use checks app != null
        // before writing the calendar back.
        if (getActivity() != null) {
            app = (GlobalApp) getActivity().getApplication();
        }

        // The inflated view is cached, so later onCreateView calls return it unchanged. The touch
        // listener is therefore registered once, matching the single unregister in onDestroy.
        if (rootView == null) {
            ((MainActivity) getActivity()).registerMyTouchListener(mTouchListener);
            rootView = inflater.inflate(R.layout.sports_view_new_step_day, container, false);

            findView();

            init();

            setListeners();
        }
        return rootView;
    }

    /**
     * Must run before init and setListeners, which use these fields. Any id missing from the
     * layout leaves its field null.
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
     * Marks the day tab as selected, sets the view code to "2201" and reads the screen size and
     * density. The size and density must be read before initCommonDistanceView, because the chart
     * size is derived from them.
     */
    private void init() {
        title.setVisibility(View.GONE);
        layout_top_title.setVisibility(View.VISIBLE);
        tv_day.setBackgroundResource(R.drawable.top_day_off_pressed);

        textview_top.setVisibility(View.GONE);
        commonShowType = "2201";
        DisplayMetrics dm = new DisplayMetrics();
        if (getActivity() != null) {
            //获得手机的宽带和高度像素单位为px
            dm = getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            Log.d(TAG, ">>width:" + screenWidth + "|height:" + screenHeight);

            //获得dm.density 就是手机的密度
            scale = dm.density;
            if (getActivity() != null) {
                common_day_tv_left02.setText(getString(R.string.km).toLowerCase());
            }
            if (getActivity() != null) {
                common_day_tv_right02.setText(getString(R.string.sleep_goal).toLowerCase());
            }
        }

        // Draws a chart of 24 zeros, which stays until the first cloud reply fills the array.
        initCommonDistanceView(current24HDistance);

        common_show_split01.setVisibility(View.VISIBLE);
        common_show_split02.setVisibility(View.GONE);

        common_preAndNext_up_down.setVisibility(View.GONE);
        common_preAndNext_up.setVisibility(View.GONE);
        common_preAndNext_down.setVisibility(View.VISIBLE);

        mSportsEveryDate = new SportsEveryDate();
        // Database access is used by getDataFromLocal and CommonThreadGetDBData.
        dbService = new DBService(getActivity());
    }

    /**
     * tv_day is given no listener here. Only the back button, the day arrows and the week and
     * month tabs react to clicks.
     */
    public void setListeners() {
        btn_left.setOnClickListener(clickLister);
        imagebutton_sub.setOnClickListener(clickLister);
        imagebutton_add.setOnClickListener(clickLister);
        tv_week.setOnClickListener(clickLister);
        tv_months.setOnClickListener(clickLister);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        Logger.w(TAG, "onResume()-->");
        // Goals are read again on every resume, so changes made in settings show up on return. A
        // stored value of 0 or less keeps the default; for example, 0 leaves 7000.
        targetSteps = 7000;
        int total_step = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_steps_key", 2);
        if (total_step > 0) {
            targetSteps = total_step;
        }

        targetDistance = 5;
        int shpDistance = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_distance_key", 2);
        if (shpDistance > 0) {
            targetDistance = shpDistance;
        }

        // Recreated on each resume. df2 compares two moments by date alone in showDayCalendar, and
        // df3 gives the full weekday name.
        df1 = new SimpleDateFormat("E,MM-dd-yyyy");
        df2 = new SimpleDateFormat("MM-dd-yyyy");
        df3 = new SimpleDateFormat("EEEE");

        Log.d(TAG, "<<==Global App:" + app);
        if (app != null) {
            Log.d(TAG, "<<==Global App is not null");
            // Reuses the date held by GlobalApp, so a date chosen in another view carries over.
            // When there is no app or no stored calendar, the current moment is used.
            calendar = app.getCalendar();
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
        } else {
            Log.d(TAG, "<<==Global App is null");
            calendar = Calendar.getInstance();
        }

        title.setText(R.string.sports_title);
        textview_top.setText(getString(R.string.today));
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        String language = conf.locale.getLanguage();
        Log.d(TAG, "--------language:" + language);
        // The bottom label is built per language. English gives weekday, English month name, day
        // and year; Chinese gives year年month月day日; other languages give weekday, day, month name
        // and year in the device locale.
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
        // A zero step leaves the date unchanged. It still rewrites the labels, stores the calendar
        // in app and resets dayDistance before the fetch below.
        showDayCalendar(0);

        // Fetches from the cloud on every resume. The chart and totals only change when mHandler
        // receives code 0.
        getSportData();

        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.w(TAG, "onPause()-->");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        ((MainActivity) getActivity()).unRegisterMyTouchListener(mTouchListener);
        // Pairs with the registration in onActivityCreated.
        getActivity().unregisterReceiver(mRecData);
        super.onDestroy();
    }

    /**
     * Listens for the two download results using the filter from DownloadSportDataService. Either
     * result closes the progress dialog if one exists.
     */
    private final BroadcastReceiver mRecData = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action);
            if ("cn.selnorex.pedometer.service.DOWNLOAD_SPORTDATA_OK".equals(action)) {
                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }
                // A successful download triggers a fresh cloud request for the shown day, which
                // opens a new progress dialog.
                TabSportsNewDistanceDayActivity.this.getSportData();
            } else if ("cn.selnorex.pedometer.service.DOWNLOAD_SPORTDATA_FAIL".equals(action)) {
                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }
                // On failure only a toast is shown, and the chart keeps whatever it last drew.
                Toast.makeText(getActivity(), R.string.download_sportdata_fail, Toast.LENGTH_LONG).show();
            }
        }
    };


    View.OnClickListener clickLister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The back button restarts MainActivity with an empty "dateType" and finishes the
                // host activity.
                case R.id.btn_left:
                    Intent mIntent = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dateType", "");
                    mIntent.putExtras(bundle);
                    getActivity().startActivity(mIntent);
                    getActivity().finish();
                    break;
                case R.id.imagebutton_sub:
                    // The return value is ignored here. The fetch runs for whatever day the
                    // calendar now holds.
                    showDayCalendar(-1);
                    getSportData();
                    break;
                case R.id.imagebutton_add:
                    // Going forward fetches only when the new day is not in the future. Otherwise
                    // showDayCalendar has already stepped back and shown a toast.
                    boolean isValidDay = showDayCalendar(1);
                    if (isValidDay) {
                        getSportData();
                    }
                    break;
                case R.id.tv_week:
                    commonShowType = "2202";
                    Log.d(TAG, ">>从天上滑到周：" + commonShowType);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String curDay = sdf.format(calendar.getTime());
                    // The date is stored in app before the restart, so the week view opens at this
                    // day.
                    if (app != null) {
                        app.setCalendar(calendar);
                        app.setCurDate(calendar.getTime());
                        app.setCurDateStr(curDay);
                    }
                    Intent mIntent1 = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("dateType", "2202");
                    mIntent1.putExtras(bundle1);
                    getActivity().startActivity(mIntent1);
                    getActivity().finish();

                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    break;
                // The date is not written back here. app already holds it, because showDayCalendar
                // stores the calendar on every move.
                case R.id.tv_months:
                    commonShowType = "2203";
                    Log.d(TAG, ">>从周上滑到月：" + commonShowType);
                    Intent mIntent2 = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("dateType", "2203");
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

    /**
     * Touch coordinates: the x1 and y1 pair comes from ACTION_DOWN and the x2 and y2 pair from
     * ACTION_UP. Only the y values decide anything.
     */
    private float x1;
    private float y1;
    private float x2;
    private float y2;

    /**
     * Swipe detection: the down point is stored and compared on up. A vertical move over 200 px
     * switches view. Up opens the week view; down opens the default view. Nothing happens unless
     * commonShowType is "2201", the distance chart's own code.
     */
    private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {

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
                // The threshold is in raw pixels and is not scaled by density. For example, a down
                // at y=900 and an up at y=650 gives 250 > 200, so the gesture counts as an upward
                // swipe.
                if (y1 - y2 > 200) {
                    if ("2201".equals(commonShowType)) {
                        commonShowType = "2202";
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
                        bundle.putString("dateType", "2202");
                        mIntent.putExtras(bundle);
                        getActivity().startActivity(mIntent);
                        getActivity().finish();

                        getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    }
                } else if (y2 - y1 > 200) {
                    if ("2201".equals(commonShowType)) {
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
                    // horizontal swipes are not handled
                }
            }
        }
    };

    /**
     * Rebuilds the chart from scratch on every call by removing the old view and adding a new one.
     * The width is the screen width minus 40 dp, the view height is 280 dp, the drawing area is
     * 250 dp and the bar gap is 5 dp. For example, a 1080 px screen at density 3 gives 960 x 840
     * px, with 750 px of content and 15 px gaps.
     */
    private void initCommonDistanceView(float[] data) {
        common_show_layout.removeAllViews();
        DistanceRecordDayView stepView = new DistanceRecordDayView(rootView.getContext());
        stepView.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth - 40 * scale), (int) (280 * scale)));
        stepView.setContentSize((int) (screenWidth - 40 * scale), (int) (250 * scale));
        stepView.setSpace((int) (5 * scale));
        stepView.setData(data);
        common_show_layout.addView(stepView);
    }

    /**
     * Moves the shown day by addDay and updates the date labels.
     * Returns false if the new day would be in the future.
     */
    public boolean showDayCalendar(int addDay) {
        boolean isValidDay = false;
        dayDistance = 0.0;
        // Changes the calendar in place. That same object is handed to app below, so the stored
        // date moves with it.
        calendar.add(Calendar.DAY_OF_MONTH, addDay);
        // This compares the start of the day with now, so today is allowed whatever the calendar's
        // time of day.
        if (TimesrUtils.getTimesMorning(calendar) * 1000L > new Date().getTime()) {
            // The one-day undo matches a step of +1, which is the only forward step the shown
            // callers pass. The corrected date is still written to app.
            Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String curDay = sdf.format(calendar.getTime());
            if (app != null) {
                app.setCalendar(calendar);
                app.setCurDate(calendar.getTime());
                app.setCurDateStr(curDay);
            }
            isValidDay = false;
        } else {
            // Both moments are formatted as month-day-year, so any time on the current date counts
            // as today.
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
            // On today, the top label reads the "today" string; on other days it shows the weekday
            // in upper case.
            if (today.equals(curDate)) {
                textview_top.setText(getString(R.string.today));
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
                    // Only on days other than today does the Chinese label add the weekday after
                    // the date.
                    textview_bottom.setText(year + "年" + month + "月" + day + "日" + " " + week);
                } else {
                    String month = new SimpleDateFormat("MMMM").format(calendar.getTime());
                    String day = new SimpleDateFormat("dd").format(calendar.getTime());
                    String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                    textview_bottom.setText(week + " " + day + " " + month + " " + year);
                }

            }
            isValidDay = true;
        }
        return isValidDay;
    }

    /**
     * Fills the day panel from dayDistance and targetDistance. It must run after parseData so that
     * both hold the current day.
     */
    public void showRealAndGoalData() {
        commonShowType = "2201";
        common_layout.setVisibility(View.VISIBLE);

        common_day_layout.setVisibility(View.VISIBLE);
        common_weekAndMonth_layout.setVisibility(View.GONE);

        // Goal share in percent, passed to CommonUtil.roundDouble with 2. For example, 3.2 km
        // against a 5 km goal gives 3.2*100/5 = 64.0, shown as "64.0%".
        double d1 = CommonUtil.roundDouble((dayDistance * 100) / targetDistance, 2);
        String showDayDistance = "";
        String str = Double.toString(dayDistance);
        int start = str.indexOf(".");
        try {
            // Keeps one digit after the decimal point by cutting, not rounding. For example,
            // "3.29" gives "3.2" and "12.0" stays "12.0".
            showDayDistance = str.substring(0, (start + 2));
            Log.d(TAG, "-----showDayDistance:" + showDayDistance);
        } catch (Exception e) {
            showDayDistance = "0";
            Log.d(TAG, "-----showDayDistance..EXCEpion");
        }
        common_day_tv_left01.setText(showDayDistance + "");
        if (getActivity() != null) {
            common_day_tv_left02.setText(getString(R.string.km));
        }

        common_day_tv_right01.setText(d1 + "%");
    }

    /**
     * Builds the hourly array from the local hourly cache for the shown day instead of the cloud.
     * When DBService reports the day as NOT_IN_LOCAL, it only opens the progress dialog and leaves
     * the array zeroed.
     */
    private void getDataFromLocal() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String curDay = sdf.format(calendar.getTime());
        List<SportDataCache> mSportDataCaches = new ArrayList<SportDataCache>();
        for (int i = 0; i < 24; i++) {
            current24HDistance[i] = 0;
        }

        int[] re = new int[1];
        re[0] = 0;
        // re is a one-element array so that DBService can return a status code next to the list.
        mSportDataCaches = dbService.getCacheDataByHours(curDay, curDay, re);
        if (re[0] == DBService.NOT_IN_LOCAL) {
            showProgressDialog();
        } else {
            Log.d(TAG, "return value: " + re[0]);

            if (mSportDataCaches != null) {
                daySteps = 0;
                daySteps = 0;
                Map<String, Float> map = new HashMap<String, Float>();
                dayDistance = 0.0;
                for (SportDataCache mSportDataCache : mSportDataCaches) {
                    float dis = mSportDataCache.sportDataDis;
                    // Keys are two-digit hours from "00" to "23", matching the keys built in the
                    // loop below. A later record for the same hour replaces an earlier one.
                    String hours = String.format("%02d", mSportDataCache.sportDataHour);
                    map.put(hours + "", dis);
                }

                for (int i = 0; i < 24; i++) {
                    String key = "";
                    if (i < 10) {
                        key = "0" + i;
                    } else {
                        key = i + "";
                    }

                    if (map.containsKey(key)) {

                        String showDayDistance = "0";
                        // Metres are turned into km and cut to two decimals. For example, 1234 m
                        // gives "1.234", which becomes "1.23".
                        String str = Double.toString(map.get(key) / 1000);
                        int start = str.indexOf(".");
                        try {
                            // Math.min stops the cut from running past short strings. For example,
                            // "0.5" has its dot at 1, and 1+3=4 exceeds the length of 3, so the
                            // whole string is kept.
                            showDayDistance = str.substring(0, Math.min(str.length(), start + 3));
                        } catch (Exception e) {
                            showDayDistance = "0";
                        }
                        dayDistance += Double.parseDouble(showDayDistance);
                        current24HDistance[i] = (float) Double.parseDouble(showDayDistance);
                    } else {
                        current24HDistance[i] = 0;
                    }
                }
            }
        }
    }


    /**
     * The dialog opened here is closed by mHandler or by the download receiver.
     */
    private void getSportData() {
        showProgressDialog();
        if (getActivity() != null) {
            getCloudSportData(calendar);
        }
    }


    /**
     * Asks the cloud for the whole calendar day, from "yyyy-MM-dd 00:00:00" to "yyyy-MM-dd
     * 23:59:59". A new CloudDataService is created for each request and bound to mHandler. The
     * data that drives the chart is the body delivered to mHandler with code 0.
     */
    public void getCloudSportData(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String curDay = sdf.format(calendar.getTime());
        String startTime = curDay + " 00:00:00";
        String endTime = curDay + " 23:59:59";
        cloudDataService = new CloudDataService(getActivity(), mHandler);
        cloudDataService.setData();
        cloudDataService.getCloudSportData(startTime, endTime, "2");
        respondBody = cloudDataService.respondBody;//需要把这个变量从服务器返回的值先放到Handler中，再去获取，这样才可以保证在handler中对该变量赋值后再来取
        Log.d(TAG, ">>respondBody:" + respondBody);
    }

    /**
     * Each call builds a new dialog and keeps only that one in mProgressDialog, which the handler
     * and receiver dismiss. No dialog is made when the fragment is detached.
     */
    public void showProgressDialog() {
        if (getActivity() != null) {
            String title = getString(R.string.app_name);
            String message = getString(R.string.login_loading);
            mProgressDialog = DialogUtil.comProDialog(getActivity(), title, message);
            if (getActivity() != null) {
                mProgressDialog.show();
            }
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * the fragment. Only code 0 carries data; codes -4 to -1 and 1 to 4 just log msg.obj and close
     * the dialog.
     */
    public Handler mHandler = new Handler() {
        @Override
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
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 0:
                    Log.d(TAG, (String) msg.obj);

                    // The order matters: parse first, then the text panel, then the chart. Drawing
                    // first would show the previous day's values.
                    respondBody = (String) msg.obj;
                    Log.d(TAG, ">>结果：" + respondBody);

                    parseData(respondBody);


                    showRealAndGoalData();
                    // Redraws with the array that parseData may have replaced. The chart gets the
                    // current reference at this moment.
                    initCommonDistanceView(current24HDistance);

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
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 3:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 4:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }

            // Passes the message on to the base Handler after the switch, for every code.
            super.handleMessage(msg);
        }

    };

    /**
     * Reads the hourly cloud records for the shown day. Nothing changes unless both the
     * "resultCode" and "resultMessage" keys appear in the body. resultCode "1" rebuilds the chart
     * array; any other code zeroes daySteps and the chart array. A JSON error leaves earlier values
     * in place.
     */
    private void parseData(String respondBody) {
        try {
            // 此处需要对返回的（联网）的数据进行判断
            if (respondBody.indexOf("\"resultCode\"") != -1 && respondBody.indexOf("\"resultMessage\"") != -1) {
                JSONObject jsonObj = new JSONObject(respondBody);
                String result = jsonObj.getString("resultCode");
                if ("1".equals(result)) {
                    JSONArray jsonArray = jsonObj.getJSONArray("resultMessage");
                    Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());
                    // A fresh array is used, so hours missing from this reply read zero rather
                    // than keeping the previous day's values.
                    current24HDistance = new float[24];
                    daySteps = 0;
                    dayDistance = 0.0;

                    // With offset fixed at 0, realHour always equals the parsed hour and the map key
                    // is the record's own hour text.
                    int offset = 0;

                    int realHour = 0;//真实的小时值


                    Map<String, Double> map = new HashMap<String, Double>();
                    // An empty result array leaves the chart all zero and dayDistance at 0.0.
                    if (jsonArray != null && !"".equals(jsonArray) && jsonArray.length() > 0) {
                        for (int m = 0; m < jsonArray.length(); m++) {
                            JSONObject obj = jsonArray.getJSONObject(m);
                            int steps = obj.getInt("steps");
                            int cal = obj.getInt("cal");
                            double dist = obj.getDouble("dist");

                            String hours = obj.getString("hours");

                            // Only 10-character hour strings are used, and the characters from
                            // index 8 on form the key. For example, a value ending in "07" fills
                            // slot 7. Records of any other length are skipped, and a later record
                            // for the same hour overwrites an earlier one.
                            if (hours.length() == 10) {
                                hours = hours.substring(8);
                                Log.d(TAG, ">>>hours:" + hours);

                                int h = Integer.parseInt(hours);
                                realHour = h + offset;
                                if (realHour >= 24) {
                                    realHour -= 24;
                                }
                                map.put(hours, dist);
                            }
                        }

                        for (int m = 0; m < 24; m++) {
                            String key = "";
                            if (m < 10) {
                                key = "0" + m;
                            } else {
                                key = m + "";
                            }

                            if (map.containsKey(key)) {
                                // 米换算成公里 K = M/1000
                                double distance = map.get(key) / 1000;
                                String showDayDistance = "0";
                                String str = Double.toString(distance);
                                int start = str.indexOf(".");
                                try {
                                    showDayDistance = str.substring(0, Math.min(str.length(), start + 3));
                                } catch (Exception e) {
                                    showDayDistance = "0";
                                }
                                // dayDistance starts from zero for each reply, so a reload of
                                // the same day does not add it twice.
                                dayDistance += Double.parseDouble(showDayDistance);
                                current24HDistance[m] = (float) Double.parseDouble(showDayDistance);
                            } else {
                                current24HDistance[m] = 0;
                            }

                        }
                    }
                } else {
                    // A result code other than "1" clears the chart. dayDistance is left as
                    // showDayCalendar or an earlier parse set it.
                    daySteps = 0;
                    current24HDistance = new float[24];
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the day's summary and the first seven records from the local database off the main
     * thread, then posts the panel and chart update to the UI thread. The UI post is skipped when
     * the fragment is detached. The chart is redrawn only while the view code is still "2201".
     */
    private class CommonThreadGetDBData extends Thread {

        @Override
        public synchronized void run() {
            Log.d(TAG, ">>进入CommonThreadGetDBData：");
            // The shared calendar is read from this background thread while the UI thread may move
            // it.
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
            // The hourly array is rebuilt by DataService from the loaded summary, replacing what a
            // cloud parse may have set.
            current24HDistance = DataService.get24HourSportsData2_Distance(mSportsEveryDate);

            mAllRecordDataList.clear();
            currentDaySetpsDay = 0;
            // currentDaySetpsDay is reset to 0 just above, so each run loads the first batch of
            // seven and then leaves the offset at 7.
            mAllRecordDataList.addAll(0, dbService.getAllRecordDataList(currentDaySetpsDay, 7));
            Logger.i(TAG, "currentDaySetpsDay=" + currentDaySetpsDay + " size=" + mAllRecordDataList.size());
            currentDaySetpsDay = currentDaySetpsDay + 7;

            if (getActivity() != null) {
                // View updates must happen on the UI thread, so the results gathered here are
                // handed over through runOnUiThread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showRealAndGoalData();

                        Log.d(TAG, ">>>>>>>>>>>>>>>>>>======commonShowType>" + commonShowType);
                        if ("2201".equals(commonShowType)) {
                            initCommonDistanceView(current24HDistance);
                        }
                    }
                });

            }

        }
    }
}
