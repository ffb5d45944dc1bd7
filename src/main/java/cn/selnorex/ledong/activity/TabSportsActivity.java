/*
 * Shows one day's activity and sleep plus a paged history chart, all read from a local database on
 * background threads. initView runs once per fragment instance. It starts ThreadGetDBData, which
 * fills the step, distance, energy, time and sleep views for the date held in calendar, and
 * ThreadGetDB7Data, which prepends the next seven dates of history to mAllRecordDataList. Both
 * threads compute on their own thread and then hand the widget updates to the UI thread. The arrow
 * buttons move calendar and reload the day. The Bluetooth button opens a sync screen, and when
 * that returns RESULT_DATA_LOADED the day and the history are reloaded from offset zero.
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
import android.os.Build;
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
import android.widget.RatingBar;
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
import cn.selnorex.ledong.UI.SleepRecordView;
import cn.selnorex.ledong.UI.StepRecordView;
import cn.selnorex.ledong.model.AllRecordData;
import cn.selnorex.ledong.model.SerializableMap;
import cn.selnorex.ledong.model.SleepTime;
import cn.selnorex.ledong.model.SportsData;
import cn.selnorex.ledong.service.DBService;
import cn.selnorex.ledong.service.DataService;
import cn.peldadex.ledong.activity.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Fragment for the sports tab; background threads write fields such as daySteps and
 * mMapOneDaySleepTime that their UI-thread runnables then read.
 */
public class TabSportsActivity extends Fragment {
    private String mDeviceAddress;
    private View rootView;
    private TextView textview_dist,textview_ener,textview_time,textview_day,textview_tagert_steps,textview_slept_hours,textview_slept_mins;
    private RatingBar ratingBar;
    private RelativeLayout relativelayout_sleeps;
    /**
     * Static, so every instance shares it; initView overwrites it with the display density, and
     * every chart size below multiplies dp values by it.
     */
    public static float scale = 1f;
    private int dayEner,daySteps,dayTime;
    private ImageButton imagebutton_sub,imagebutton_add;
    private DBService dbService;
    private List<SportsData> mDaySportsDataList;
    /**
     * Holds the date currently shown, kept at the time of day it was created; the day loader, the
     * arrow buttons and the sleep detail intent all read it.
     */
    private Calendar calendar;
    private SimpleDateFormat df;
    private ImageButton btn_left,btn_right_bluetooth;

    private BluetoothAdapter mBluetoothAdapter;
    private LinearLayout stepLayout;
    private LinearLayout sleepLayout;
    private LinearLayout allLayout;
    private ProgressBar progressbar;
    private final static String TAG = "TabSportsActivity";
    /**
     * Request code for the system enable-Bluetooth prompt; onActivityResult tells it apart from
     * REQUEST_DATA_LOADED.
     */
    private final static int REQUEST_ENABLE_BT = 111;
    private final static int REQUEST_DATA_LOADED = 222;
    /**
     * Result code the sync screen must return for onActivityResult to reload day and history.
     */
    private final static int RESULT_DATA_LOADED = 333;
    private final static int PROGRESSBAR_HIDE = 5551;
    private MyPullToRefreshView mPullRefreshScrollView;
    private ScrollView mScrollView;
    private int screenWidth;
    /**
     * One entry per hour; it starts all zero, so the step chart drawn in initView is empty until
     * the first day load replaces this array.
     */
    private int[] current24HSteps = new int[24];
    /**
     * Sleep periods for the shown day; null until the first day load finishes, and initSleepView
     * draws nothing while it is null.
     */
    private Map<String, List<SleepTime>> mMapOneDaySleepTime;
    // Set once the user turns Bluetooth on at this screen's request.
    private boolean bluetoothEnabledHere = false;
    /**
     * Gate for paging: false until the first history page has been drawn, then false again from
     * the moment a further page is requested until it is drawn.
     */
    public boolean loadFinish;
    /**
     * Accumulated history, also used as the lock that guards it together with currentDaySetpsDay.
     */
    private List<AllRecordData> mAllRecordDataList = new LinkedList<AllRecordData>();
    private int slept_hours,slept_mins,targetSteps;
    /**
     * Offset of the next history page to fetch; it grows by 7 after each page and is reset to 0
     * before a full reload.
     */
    private int currentDaySetpsDay=0;
    private int page=1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so a recreated view reuses it and initView with
        // its thread starts runs only once per instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sports_view, container, false);
            initView();
        }
        return rootView;

    }

    /**
     * Binds widgets and listeners, then starts loading. dbService is created before either loader
     * thread starts, because both threads use it at once.
     */
    private void initView(){
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        scale = dm.density;
        TextView title = ((TextView) rootView.findViewById(R.id.title));
        title.setText(R.string.sports_title);
        textview_dist = ((TextView) rootView.findViewById(R.id.textview_dist));
        textview_ener = ((TextView) rootView.findViewById(R.id.textview_ener));
        textview_time = ((TextView) rootView.findViewById(R.id.textview_time));
        initDataView();
        progressbar = (ProgressBar) rootView.findViewById(R.id.progressbar);

        mPullRefreshScrollView = (MyPullToRefreshView) rootView.findViewById(R.id.pull_refresh_scrollview);
        // Only the pull-from-top gesture is enabled.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });
        mScrollView = mPullRefreshScrollView.getRefreshableView();//滚动布局

        textview_day = (TextView) rootView.findViewById(R.id.textview_day);
        imagebutton_sub = (ImageButton) rootView.findViewById(R.id.imagebutton_sub);
        imagebutton_add = (ImageButton) rootView.findViewById(R.id.imagebutton_add);
        imagebutton_sub.setOnClickListener(clickLister);
        imagebutton_add.setOnClickListener(clickLister);
        // The same pattern formats the on-screen date and the "calendar" extra sent to
        // SleptActivity.
        df = new SimpleDateFormat("yyyy-MM-dd E");
        calendar = Calendar.getInstance();
        textview_day.setText(df.format(calendar.getTime()));

        btn_left = (ImageButton) rootView.findViewById(R.id.btn_left);
        btn_right_bluetooth = (ImageButton) rootView.findViewById(R.id.btn_right_bluetooth);
        btn_left.setOnClickListener(clickLister);
        btn_right_bluetooth.setOnClickListener(clickLister);
        Logger.e(TAG, "android.os.Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
        stepLayout = (LinearLayout) rootView.findViewById(R.id.step_layout);
        // Draws an empty step chart right away so the layout has content before the first load
        // finishes.
        initStepView(current24HSteps);
        textview_tagert_steps = ((TextView) rootView.findViewById(R.id.textview_tagert_steps));
        textview_slept_hours = ((TextView) rootView.findViewById(R.id.textview_slept_hours));
        textview_slept_mins = ((TextView) rootView.findViewById(R.id.textview_slept_mins));
        ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBar);

        relativelayout_sleeps= (RelativeLayout) rootView.findViewById(R.id.relativelayout_sleeps);
        // Tapping the sleep summary opens SleptActivity with the shown date and the current sleep
        // map wrapped in a SerializableMap.
        relativelayout_sleeps.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(),SleptActivity.class);
                mIntent.putExtra("calendar",df.format(calendar.getTime()));
                SerializableMap tmpMap=new SerializableMap();
                tmpMap.setMap(mMapOneDaySleepTime);
                Bundle bundle=new Bundle();
                bundle.putSerializable("slept", tmpMap);
                mIntent.putExtras(bundle);
                getActivity().startActivity(mIntent);
            }
        });
        sleepLayout = (LinearLayout) rootView.findViewById(R.id.sleep_layout);
        allLayout = (LinearLayout) rootView.findViewById(R.id.all_layout);
        //必须4.3以上版本才支持BLE
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // On systems below 4.3 only this dialog appears, and OK closes the host activity. No
            // adapter, database or loader is set up in that case.
            new AlertDialog.Builder(getActivity()).setTitle(R.string.os_hint_title).setMessage(getString(R.string.os_hint_content)+Build.VERSION.RELEASE)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    }).show();
        } else {
            // mBluetoothAdapter stays null if the device has no adapter; the Bluetooth button
            // checks for that.
            final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            mDaySportsDataList = new ArrayList<SportsData>();
            dbService = new DBService(getActivity());
            new ThreadGetDBData().start();
            currentDaySetpsDay = 0;
            // The offset is set to 0 before the first history page is requested.
            new ThreadGetDB7Data().start();
        }
    }

    /**
     * Invoked by the history chart when it wants more data. Because loadFinish is cleared before
     * the thread starts, repeated calls while a page is loading start no second loader.
     */
    private class MyLoadCallBack implements AllRecordView.LoadCallBack {
        @Override
        public void load() {
            if(loadFinish){
                Logger.i(TAG,"MyLoadCallBack-->");
                loadFinish=false;
                new ThreadGetDB7Data().start();
            }
        }
    }
    /**
     * Loads one page of history under the list lock, then rebuilds the history chart on the UI
     * thread from a copy of the whole list.
     */
    private class ThreadGetDB7Data extends Thread{

        @Override
        public void run() {
            // Loaders, the sync reload and the chart's copy take turns on the list and its offset.
            synchronized (mAllRecordDataList) {
            // Each new page goes in front of the entries already loaded. With pages fetched at
            // offsets 0, 7 and 14, the list holds the offset-14 page first and the offset-0 page
            // last.
            mAllRecordDataList.addAll(0,dbService.getAllRecordDataList(currentDaySetpsDay,7));
            Logger.i(TAG,"currentDaySetpsDay="+currentDaySetpsDay+" size="+mAllRecordDataList.size());
            // The offset is advanced inside the same lock, so a concurrent reset in
            // onActivityResult cannot interleave between the fetch and the increment.
            currentDaySetpsDay = currentDaySetpsDay+7;
            }
            // The user may have left the screen while the page loaded.
            Activity activity = getActivity();
            if (activity == null) return;
            // The step goal is read here, off the UI thread, and passed to the chart as its
            // standard line in initAllView.
            targetSteps=totalTargetSteps();
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The chart gets a snapshot copied under the lock, so later page loads do not
                    // change the list it was given.
                    ArrayList<AllRecordData> allDatas=new ArrayList<AllRecordData>();
                    synchronized (mAllRecordDataList) {
                    for(int i=0;i<mAllRecordDataList.size();i++){
                        allDatas.add(mAllRecordDataList.get(i));
                    }
                    }
                    // loadFinish turns true only after the chart is rebuilt, which reopens paging
                    // for MyLoadCallBack.
                    initAllView(allDatas);
                    loadFinish=true;
                }
            });
        }

    }
    /**
     * Loads the date in calendar and fills the summary texts, the hourly step chart and the sleep
     * chart.
     */
    private class ThreadGetDBData extends Thread{

        @Override
        public synchronized void run() {
            mDaySportsDataList = dbService.getSportsDataList(calendar);
            Logger.i(TAG,"当天运动数据条数="+mDaySportsDataList.size());
            // The active time counts sports records, so the time shown is that count divided by
            // 60.
            dayTime = mDaySportsDataList.size();
            dayEner = DataService.getCurrentDayEner(mDaySportsDataList);
            daySteps = DataService.getCurrentDaySteps(mDaySportsDataList);
            Logger.i(TAG,"dayTime0="+dayTime+" dayEne0r ="+dayEner+" dayStep0s="+daySteps);
            // The user may have left the screen while the day loaded.
            Activity activity = getActivity();
            if (activity == null) return;
            targetSteps=totalTargetSteps();
            // The hourly array and the sleep map are replaced by new objects. The UI runnable
            // below reads these fields rather than local copies.
            current24HSteps = DataService.get24HourSportsData(mDaySportsDataList);
            mMapOneDaySleepTime = DataService.getOneDaySleepTimeListlocal(dbService.getSleepDataList(calendar));

            // Sleep totals are divided by 1000 and then by 3600 and 60. For example, 27000 after
            // division gives 7 hours and 27000/60 = 450, 450 % 60 = 30 minutes.
            long intLightSleep= DataService.totalLightSleep(mMapOneDaySleepTime)/1000;
            long intDeepSleep=DataService.totalDeepSleep(mMapOneDaySleepTime)/1000;
            // The cast applies to the sum before dividing, so hours and minutes are whole numbers.
            slept_hours = (int) (intLightSleep+intDeepSleep)/3600;
            slept_mins =(int) (intLightSleep+intDeepSleep)/60%60;
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Logger.i(TAG,"dayTime="+dayTime+" dayEner ="+dayEner+" daySteps="+daySteps);
                    // Two decimals via round(x*100)/100. For example, 90 records gives 90/60 =
                    // 1.5.
                    textview_time.setText(getString(R.string.time)+" "+Math.round(dayTime/60f *100)/100f);
                    // Distance is steps × 0.75 / 1000, rounded to two decimals. For example, 4000
                    // steps gives 3.0.
                    textview_dist.setText(getString(R.string.dist)+" "+Math.round((float)daySteps*0.75/1000*100)/100f);
                    // Energy is dayEner / 1000, rounded to two decimals. For example, 12340 gives
                    // 12.34.
                    textview_ener.setText(getString(R.string.ener)+" "+Math.round(dayEner/1000f *100)/100f);
                    initStepView(current24HSteps);
                    initSleepView(mMapOneDaySleepTime);
                    textview_tagert_steps.setText(getString(R.string.goal)+targetSteps+getString(R.string.steps));
                    textview_slept_hours.setText(""+slept_hours);
                    textview_slept_mins.setText(""+slept_mins);
                }
            });
        }
    }

    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            // Simulates a background job.
            try {
                Thread.sleep(4000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {

            // Call onRefreshComplete when the list has been refreshed.
            mPullRefreshScrollView.onRefreshComplete();

            super.onPostExecute(result);
        }
    }

    /**
     * Runs on the thread that created the fragment. On PROGRESSBAR_HIDE it swaps the progress bar
     * back to the Bluetooth button.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case PROGRESSBAR_HIDE:
                    btn_right_bluetooth.setVisibility(View.VISIBLE);
                    progressbar.setVisibility(View.GONE);
                    break;
            }
        }
    };

    View.OnClickListener clickLister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Does nothing beyond the null-adapter toast unless a pedometer is bound. If
                // Bluetooth is off, it only asks to turn it on, and the sync screen opens on a
                // later tap once the adapter is enabled.
                case R.id.btn_right_bluetooth:
                    if (mBluetoothAdapter == null) {
                        Toast.makeText(getActivity(), R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The bound state is re-read from storage on every tap before
                    // PublicData.BindingPedometer is used.
                    PublicData.BindingPedometer = PublicData.isBindingPedometer(getActivity());
                    if (PublicData.BindingPedometer) {
                        // 确保蓝牙打开
                        if (!mBluetoothAdapter.isEnabled()) {
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                        } else {
                            btn_right_bluetooth.setVisibility(View.VISIBLE);
                            // The stored device address goes to SynDataActivity2. A
                            // RESULT_DATA_LOADED reply then triggers a full reload in
                            // onActivityResult.
                            mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", 1);
                            Intent mIntent = new Intent(getActivity(),SynDataActivity2.class);
                            mIntent.putExtra("mac", mDeviceAddress);
                            startActivityForResult(mIntent, REQUEST_DATA_LOADED);
                        }
                    }

                    break;
                case R.id.imagebutton_sub:
                    // Going back a day has no lower limit. The label updates immediately and the
                    // data follows when the thread finishes.
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    textview_day.setText(df.format(calendar.getTime()));
                    new ThreadGetDBData().start();
                    break;
                case R.id.imagebutton_add:
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    // The date cannot pass today. Because calendar keeps its time of day, the move
                    // is undone when the new moment is later than now. For example, viewing
                    // yesterday at 09:00 while it is 14:00 allows the step to today at 09:00, but
                    // a further step to tomorrow is reverted with a toast.
                    if (calendar.getTime().getTime() > new Date().getTime()) {// 最大值是今天
                        Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
                        calendar.add(Calendar.DAY_OF_MONTH, -1);
                        return;
                    }
                    textview_day.setText(df.format(calendar.getTime()));
                    new ThreadGetDBData().start();
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled enable prompt only shows a hint. An accepted one sets bluetoothEnabledHere
        // so onDestroy can turn the adapter off again. A finished sync reloads everything.
        Logger.i(TAG, "requestCode=" + requestCode + " resultCode=" + resultCode);
        // User chose not to enable Bluetooth.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            Toast.makeText(getActivity(), R.string.open_bluetooth_device, Toast.LENGTH_SHORT).show();
            return;
        } else if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            bluetoothEnabledHere = true;
        } else if (requestCode == REQUEST_DATA_LOADED && resultCode == RESULT_DATA_LOADED) {
            // The day reload and the history reset run in parallel. The history list is emptied
            // and the offset zeroed under its lock before the first page is fetched again.
            new ThreadGetDBData().start();//刷新今天的数据存储在DB中
            synchronized (mAllRecordDataList) {
            mAllRecordDataList.clear();
            currentDaySetpsDay = 0;
            }
            new ThreadGetDB7Data().start();//再次从起刷新7条日期的数据
        }
        super.onActivityResult(requestCode, resultCode, data);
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
        // Leaving this screen turns the Bluetooth adapter off again if it was turned on at this
        // screen's request.
        if (mBluetoothAdapter != null && bluetoothEnabledHere) {
            mBluetoothAdapter.disable();
        }
        super.onDestroy();
    }

    /**
     * Placeholder values shown until the first day load fills these fields.
     */
    private void initDataView(){
        textview_dist.setText(getString(R.string.dist)+" 0.00");
        textview_ener.setText(getString(R.string.ener)+" 0.00");
        textview_time.setText(getString(R.string.time)+" 0.00");
    }

    /**
     * Replaces the step chart with a new view sized screen width minus 40dp by 160dp. For example,
     * 1080 px at density 3 gives 960 × 480 px, with bars spaced 3dp apart.
     */
    private void initStepView(int[] data) {
        stepLayout.removeAllViews();
        StepRecordView stepView = new StepRecordView(rootView.getContext());
        stepView.setLayoutParams(new ViewGroup.LayoutParams((int)(screenWidth-40*scale),(int)(160*scale)));
        stepView.setContentSize((int)(screenWidth-40*scale),(int)(160*scale));
        stepView.setSpace((int)(3*scale));
        stepView.setData(data);
        stepLayout.addView(stepView);
    }
    /**
     * The check is on the field, not the parameter. Callers pass that field, so a null map leaves
     * the sleep area empty.
     */
    private void initSleepView(Map<String, List<SleepTime>> datas) {
        sleepLayout.removeAllViews();
        if(mMapOneDaySleepTime!=null){
            SleepRecordView view = new SleepRecordView(rootView.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams((int)(screenWidth-40*scale),(int)(178*scale)));
            view.setContentSize((int)(screenWidth-40*scale),(int)(178*scale));
            view.setData(datas);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Same intent as the sleep summary tap: the shown date plus the sleep map in a
                    // SerializableMap.
                    Intent mIntent = new Intent(getActivity(),SleptActivity.class);
                    mIntent.putExtra("calendar",df.format(calendar.getTime()));
                    SerializableMap tmpMap=new SerializableMap();
                    tmpMap.setMap(mMapOneDaySleepTime);
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("slept", tmpMap);
                    mIntent.putExtras(bundle);
                    getActivity().startActivity(mIntent);
                }
            });
            sleepLayout.addView(view);
        }
    }

    /**
     * Rebuilds the history chart each time a page arrives. The view is 170dp tall but draws into a
     * 150dp content area, uses targetSteps as its standard and asks for more data through
     * MyLoadCallBack.
     */
    private void initAllView(List<AllRecordData> allDatas) {
        allLayout.removeAllViews();
        AllRecordView allView = new AllRecordView(rootView.getContext());
        allView.setLayoutParams(new ViewGroup.LayoutParams((int)(screenWidth-40*scale),(int)(170*scale)));
        allView.setContentSize((int)(screenWidth-40*scale),(int)(150*scale));
        allView.setSpace((int)(15*scale));
        allView.setData(allDatas);;
        allView.setStandard(targetSteps);
        allView.setLoadCallBack(new MyLoadCallBack());
        allLayout.addView(allView);
    }

    private CircularRangeSeekBar circulerrange_view;
    /**
     * Sums the goals of the four step slots whose toggle is on, each giving (item + 1) × 1000
     * steps, and reads settings through getActivity(), so the fragment must still be attached.
     */
    private int totalTargetSteps(){
        int total_target_steps = 0;//目标总步数
        int current_steps_item1 =  (Integer)ConfigHelper.getSharePref(getActivity(), "setting","steps_item1", 2);
        int current_steps_item2 =  (Integer)ConfigHelper.getSharePref(getActivity(), "setting","steps_item2", 2);
        int current_steps_item3 =  (Integer)ConfigHelper.getSharePref(getActivity(), "setting","steps_item3", 2);
        int current_steps_item4 =  (Integer)ConfigHelper.getSharePref(getActivity(), "setting","steps_item4", 2);
        Boolean current_togglebutton_time1 = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting","current_togglebutton_time1", 4);
        Boolean current_togglebutton_time2 = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting","current_togglebutton_time2", 4);
        Boolean current_togglebutton_time3 = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting","current_togglebutton_time3", 4);
        Boolean current_togglebutton_time4 = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting","current_togglebutton_time4", 4);

        //计算目标步数
        if(current_togglebutton_time1){
            // For example, slot 1 on with item 4 and slot 3 on with item 1 gives 5000 + 2000 =
            // 7000 steps.
            total_target_steps += (current_steps_item1+1)*1000;
        }
        if(current_togglebutton_time2){
            total_target_steps += (current_steps_item2+1)*1000;
        }
        if(current_togglebutton_time3){
            total_target_steps += (current_steps_item3+1)*1000;
        }
        if(current_togglebutton_time4){
            total_target_steps += (current_steps_item4+1)*1000;
        }
        // A zero sum, as when no toggle is on, falls back to a goal of 7000.
        if(total_target_steps==0){
            total_target_steps=7000;
        }
        return total_target_steps;
    }
}
