/*
 * Shows one day's activity summary, with steps, distance, calories and sleep against the user's
 * goals, plus a seven-day step chart that loads older pages on demand. A header shows battery
 * level and clock time, and a Bluetooth button opens a sync screen for a bound pedometer. Database
 * reads run on plain threads, which store results in the fragment's fields and then post a
 * Runnable to the UI thread to render them. The seven-day list and its day offset are shared
 * between loaders, the sync reload and the chart's UI copy, so all of them lock the list itself.
 * The views must be bound by initView, reached through onCreateView, before onResume or any loader
 * touches them.
 */
package cn.selnorex.ledong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 运动界面
 */
public class TabSportsActivity2 extends Fragment {
    private static final String TAG = "TabSportsActivity2";
    
    /**
     * Display density, set in initView. initAllView multiplies its size constants by it to get
     * pixels; at density 3, for example, 40*scale is 120 px.
     */
    public static float scale = 1f;
    private TextView textview_dist,textview_ener,textview_time;
    private TextView tv_bar_real_steps,tv_bar_real_distances,tv_bar_real_calories,tv_bar_real_sleeps;
    private TextView tv_bar_goalval_steps,tv_bar_goalval_distances,tv_bar_goalval_calories,tv_bar_goalval_sleeps;
    
    private View rootView;
    private ImageButton imagebutton_add,imagebutton_sub,btn_right_bluetooth,btn_left;
    private TextView textview_day;
    private LinearLayout ll_steps,ll_distances,ll_calories,ll_sleeps;
    private RelativeLayout relativelayout_steps,relativelayout_sleeps,rl_steps,layout_set_up_deveice;
    private MyPullToRefreshView mPullRefreshScrollView;
    private ScrollView mScrollView;
    private String mDeviceAddress;
    private TextView textview_tagert_steps;
    private ProgressBar progressbar;
    
    /**
     * Request code for the system prompt that turns Bluetooth on; onActivityResult tells it apart
     * from the sync screen's request.
     */
    private final static int REQUEST_ENABLE_BT = 111;
    /**
     * Request code for the sync screen; a reload happens only if that screen answers with
     * RESULT_DATA_LOADED.
     */
    private final static int REQUEST_DATA_LOADED = 222;
    private final static int RESULT_DATA_LOADED = 333;
    
    private BluetoothAdapter mBluetoothAdapter;
    // Set once the user turns Bluetooth on at this screen's request.
    private boolean bluetoothEnabledHere = false;
    /**
     * Replaced on each day load. A null result means the database has no record for the selected
     * day, and the day counters are then zeroed.
     */
    private SportsEveryDate mSportsEveryDate;
    private DBService dbService;
    /**
     * The day being viewed. The arrow buttons move it, and ThreadGetDBData reads it to pick the
     * record.
     */
    private Calendar calendar;
    /**
     * Day values are written by ThreadGetDBData on its own thread and read afterwards in the
     * Runnable it posts to the UI thread. dayTime is set to zero in both branches of the load.
     */
    private int dayTime;
    private int dayEner;
    private int daySteps;
    private int targetSteps;
    /** The 7-day chart's standard: the step periods' total. */
    private int standardSteps;
    /**
     * Formats the day label as the date followed by the short weekday name.
     */
    private SimpleDateFormat df;
    
    
    /**7天的数据集***/
    private LinearLayout allLayout;
    /**
     * Pages of seven records, with each newer load inserted at the front. Every read and write
     * holds this list's own lock, together with currentDaySetpsDay.
     */
    private List<AllRecordData> mAllRecordDataList = new LinkedList<AllRecordData>();
    /**
     * Offset passed to the next seven-day query. Each load adds 7 to it, and a finished sync
     * resets it to 0 so the chart starts over.
     */
    private int currentDaySetpsDay = 0;
    
    private int page = 1;
    /**
     * Screen width in pixels. initAllView uses it to size the chart to the screen minus a margin.
     */
    private int screenWidth;
    
    
    
    
    /**
     * Becomes true on the UI thread once a chart page has been drawn. MyLoadCallBack starts a page
     * only while this is true and clears it first, so the chart cannot queue a second page while
     * one it asked for is still loading. Before the first page is drawn, its requests are ignored.
     */
    public boolean loadFinish;
    
    /**
     * Goal values, reloaded from preferences both in onResume and in every day load. Each one
     * falls back to its default when the stored value is not positive.
     */
    private int targetDistance;
    private int targetCalories;
    private int targetSleep;
    
    private CircularRangeSeekBar circulerrange_view;
    
    private TextView top_title_time;
    private TextView top_title_battery;
    
    /**
     * Message code that mHandler handles by showing the Bluetooth button and hiding the progress
     * bar.
     */
    private static final int PROGRESSBAR_HIDE = 5551;
    
    private FrameLayout fl_steps;
    private LinearLayout ll_steps_sub;
    private LinearLayout ll_distances_sub;
    private LinearLayout ll_calories_sub;
    private LinearLayout ll_sleeps_sub;
    
    //电量变化时更新电量和时间
    public BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                // The local scale hides the static field. Integer division truncates, so level 45
                // on a scale of 100 gives 45, and level 2 on a scale of 3 gives 66.
                int percent = level * 100 / scale;
                Log.d(TAG, "===\u7535\u91cf\uff1a" + percent + "%");
                top_title_battery.setText(percent + "%");
                SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
                String date = sDateFormat.format(new Date());
                top_title_time.setText(date);
            }
        }
    };
    
    
    @Override
    public void onDestroy() {
        // When the fragment is destroyed, Bluetooth is turned off again only if it was turned on
        // at this screen's request.
        if (mBluetoothAdapter != null && bluetoothEnabledHere) {
            mBluetoothAdapter.disable();
        }
    	super.onDestroy();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is kept, so when the view is created again the same widgets and loaded
        // data are reused. initView and its database threads then run only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sports_view3, container, false);
            initView();
        }
        return rootView;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i(TAG, "requestCode=" + requestCode + " resultCode=" + resultCode);
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            Toast.makeText(getActivity(), R.string.open_bluetooth_device, Toast.LENGTH_SHORT).show();
        } else {
            if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) bluetoothEnabledHere = true;
            if (requestCode == REQUEST_DATA_LOADED && resultCode == RESULT_DATA_LOADED) {
            	//更新UI
                new ThreadGetDBData().start();
            	
    			//七日数据
            	synchronized (mAllRecordDataList) {
            	mAllRecordDataList.clear();
    			currentDaySetpsDay = 0;
            	}
            	new ThreadGetDB7Data().start();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Binds every widget, wires the click listener and shows today's date. On systems older than
     * API 18, where BluetoothManager is not available, it only shows a dialog that closes the
     * activity. In that case no adapter or database service is created and no data is loaded.
     * Otherwise it gets the adapter and starts the day loader and the first chart page in
     * parallel.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    private void initView() {
    	
    	 DisplayMetrics dm = new DisplayMetrics();
    	 // The new DisplayMetrics object is replaced at once by the resources' own metrics. For
    	 // example, widthPixels 1080 and density 3 are stored in screenWidth and scale.
    	 dm = getResources().getDisplayMetrics();
    	 screenWidth = dm.widthPixels;		
    	 scale = dm.density;
         
        ((TextView) rootView.findViewById(R.id.title)).setText(R.string.sports_title);

        top_title_time = ((TextView) rootView.findViewById(R.id.top_title_time));
        top_title_battery = ((TextView) rootView.findViewById(R.id.top_title_battery));
        
        textview_dist = ((TextView) rootView.findViewById(R.id.textview_dist));
        textview_ener = ((TextView) rootView.findViewById(R.id.textview_ener));
        textview_time = ((TextView) rootView.findViewById(R.id.textview_time));
        
        tv_bar_real_steps = ((TextView) rootView.findViewById(R.id.tv_bar_real_steps));
        tv_bar_real_distances = ((TextView) rootView.findViewById(R.id.tv_bar_real_distances));
        tv_bar_real_calories = ((TextView) rootView.findViewById(R.id.tv_bar_real_calories));
        tv_bar_real_sleeps = ((TextView) rootView.findViewById(R.id.tv_bar_real_sleeps));
        
        tv_bar_goalval_steps = ((TextView) rootView.findViewById(R.id.tv_bar_goalval_steps));
        tv_bar_goalval_distances = ((TextView) rootView.findViewById(R.id.tv_bar_goalval_distances));
        tv_bar_goalval_calories = ((TextView) rootView.findViewById(R.id.tv_bar_goalval_calories));
        tv_bar_goalval_sleeps = ((TextView) rootView.findViewById(R.id.tv_bar_goalval_sleeps));
        
        ll_steps = ((LinearLayout) rootView.findViewById(R.id.ll_steps));
        ll_distances = ((LinearLayout) rootView.findViewById(R.id.ll_distances));
        ll_calories = ((LinearLayout) rootView.findViewById(R.id.ll_calories));
        ll_sleeps = ((LinearLayout) rootView.findViewById(R.id.ll_sleeps));
        
        relativelayout_steps = ((RelativeLayout) rootView.findViewById(R.id.relativelayout_steps));
        relativelayout_sleeps = ((RelativeLayout) rootView.findViewById(R.id.relativelayout_sleeps));
        
        rl_steps = ((RelativeLayout) rootView.findViewById(R.id.rl_steps));
        
        ll_steps.setOnClickListener(clickLister);
        ll_sleeps.setOnClickListener(clickLister);
        layout_set_up_deveice = ((RelativeLayout) rootView.findViewById(R.id.layout_set_up_deveice));
        
        ll_steps_sub = ((LinearLayout) rootView.findViewById(R.id.ll_steps_sub));
        ll_distances_sub = ((LinearLayout) rootView.findViewById(R.id.ll_distances_sub));
        ll_calories_sub = ((LinearLayout) rootView.findViewById(R.id.ll_calories_sub));
        ll_sleeps_sub = ((LinearLayout) rootView.findViewById(R.id.ll_sleeps_sub));
        
        fl_steps = ((FrameLayout) rootView.findViewById(R.id.fl_steps));
        
        initDataView();
        
        progressbar = ((ProgressBar) rootView.findViewById(R.id.progressbar));
        
        mPullRefreshScrollView = (MyPullToRefreshView) rootView.findViewById(R.id.pull_refresh_scrollview);
        // Pull-to-refresh is turned off and its listener does nothing. The scroll view is only
        // shown or hidden as the detail panel.
        mPullRefreshScrollView.setMode(Mode.DISABLED);
        mPullRefreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });
        mScrollView = mPullRefreshScrollView.getRefreshableView();
        textview_day = ((TextView) rootView.findViewById(R.id.textview_day));
        imagebutton_sub = ((ImageButton) rootView.findViewById(R.id.imagebutton_sub));
        imagebutton_add = ((ImageButton) rootView.findViewById(R.id.imagebutton_add));
        imagebutton_sub.setOnClickListener(clickLister);
        imagebutton_add.setOnClickListener(clickLister);
        df = new SimpleDateFormat("yyyy-MM-dd E");
        // Starts at the current moment, time of day included, which the forward-arrow check
        // compares against.
        calendar = Calendar.getInstance();
        textview_day.setText(df.format(calendar.getTime()));

        btn_left = ((ImageButton) rootView.findViewById(R.id.btn_left));
        btn_right_bluetooth = ((ImageButton) rootView.findViewById(R.id.btn_right_bluetooth));
        btn_left.setOnClickListener(clickLister);
        btn_right_bluetooth.setOnClickListener(clickLister);
        Logger.e(TAG,"android.os.Build.VERSION.SDK_INT="+ Build.VERSION.SDK_INT);
        
        textview_tagert_steps = ((TextView) rootView.findViewById(R.id.textview_tagert_steps));
        
        allLayout = ((LinearLayout) rootView.findViewById(R.id.all_layout));
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            new AlertDialog.Builder(getActivity()).setTitle(R.string.os_hint_title).setMessage(getString(R.string.os_hint_content)+Build.VERSION.RELEASE).setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            }).show();
        } else {
            // Initializes Bluetooth adapter.
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
            // The adapter is null on devices without Bluetooth; the Bluetooth button checks for
            // that before using it.
            mBluetoothAdapter = bluetoothManager.getAdapter();
            Logger.i(TAG, ">>>>>>>>>>>>>aaa:[" + mBluetoothAdapter + "]");
            
            //当天数据
            mSportsEveryDate = new SportsEveryDate();
            dbService = new DBService(getActivity());
            new ThreadGetDBData().start();
            
            
			 //七日数据
            currentDaySetpsDay = 0;
            new ThreadGetDB7Data().start();
           
            
        }
       
        
    }
    /**
     * Loads one page of seven records from currentDaySetpsDay and inserts it at the front of the
     * list. The offset then moves on by seven: the first run queries offset 0 and leaves 7, the
     * next queries 7 and leaves 14. Afterwards it reads the chart's standard from preferences and
     * redraws the chart on the UI thread.
     */
    private class ThreadGetDB7Data extends Thread {
    	@Override
    	public void run() {
    		// Loaders, the sync reload and the chart's copy take turns on the list and its offset.
    		synchronized (mAllRecordDataList) {
    		mAllRecordDataList.addAll(0,dbService.getAllRecordDataList(currentDaySetpsDay,7));
    		Logger.i(TAG, "currentDaySetpsDay=" +currentDaySetpsDay  + " size="+ mAllRecordDataList.size());
    		 currentDaySetpsDay = currentDaySetpsDay+7;
    		}
	        
    		// The user may have left the screen while the page loaded.
    		Activity activity = getActivity();
    		if (activity == null) return;
        	// Read on this thread before posting, so the Runnable uses the value current at this
        	// load.
        	standardSteps = totalTargetSteps();
    		
    		/*UI线程执行*/
       	 activity.runOnUiThread(new Runnable() {
             @Override
             public void run() {
            	// The chart gets its own copy, made under the lock, so later loads that change the
            	// shared list do not change the data it is drawing.
            	ArrayList<AllRecordData> allDatas = new ArrayList<AllRecordData>();
            	synchronized (mAllRecordDataList) {
                for (int i = 0; i<mAllRecordDataList.size(); i++) {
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
     * 
     * 显示7天统计图
     */
    private void initAllView(List<AllRecordData> allDatas) {
        allLayout.removeAllViews();
        
        AllRecordView allView = new AllRecordView(rootView.getContext());
        allView.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth-40*scale), (int) (170*scale)));//集体控件大小
        allView.setContentSize((int) (screenWidth-40*scale), (int) (150*scale));//控件大小
        allView.setSpace((int) (15*scale));			 //左右间距
        allView.setData(allDatas);
        allView.setStandard(standardSteps);		     //标准的步数 ---- 由用户设定
        allView.setLoadCallBack(new MyLoadCallBack());
        allLayout.addView(allView);
    }
    
    /**
     * Only logs; nothing in this class calls it.
     */
    public void detail_steps(View view){
    	Logger.i(TAG, "ssssssssssssssssssssss-->");
    }
    
    public void detail_sleeps(View view){
    	Logger.i(TAG, "seeeeeeeeeeeee-->");
    }

    /**
     * One listener serves every clickable widget in the fragment, and the view id decides the
     * action.
     */
    View.OnClickListener clickLister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_right_bluetooth:
                    if (mBluetoothAdapter == null) {
                        Toast.makeText(getActivity(), R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
                    } else {

                        // The bound flag is read again from storage on each tap. If no pedometer
                        // is bound, the tap does nothing.
                        PublicData.BindingPedometer = PublicData.isBindingPedometer(getActivity());
                        if (PublicData.BindingPedometer) {
                            if (!mBluetoothAdapter.isEnabled()) {
                                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                // Turning Bluetooth on does not start a sync; the user has to tap
                                // again once it is on.
                                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                            } else {
                                btn_right_bluetooth.setVisibility(View.VISIBLE);
                                //有绑定设备
                                mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", 1);
                                Intent mIntent = new Intent(getActivity(), SynDataActivity2.class);
                                mIntent.putExtra("mac", mDeviceAddress);
                                startActivityForResult(mIntent, REQUEST_DATA_LOADED);
                            }
                        }

                    }
                    break;

                case R.id.imagebutton_add:
                	// Because the calendar keeps its time of day, moving from today at 10:00 to
                	// tomorrow at 10:00 is later than now. That step is undone and shows a hint,
                	// so the view never goes past today.
                	calendar.add(Calendar.DATE, 1);
                    if (calendar.getTime().getTime()>new Date().getTime()) {
                    	Toast.makeText(getActivity(), R.string.no_more_data,Toast.LENGTH_SHORT).show();
                    	calendar.add(Calendar.DATE, -1);
						return;
					}	
                    textview_day.setText(df.format(calendar.getTime()));
                    // Makes the next day load show the detail panel.
                    ifshow = true;
                    new ThreadGetDBData().start();
                    break;
                case R.id.imagebutton_sub:
                	// Stepping back has no lower limit; a day without a record shows zeros.
                	calendar.add(Calendar.DATE, -1);
                    textview_day.setText(df.format(calendar.getTime()));
                    ifshow = true;
                    new ThreadGetDBData().start();
                    break;
					
					
				// Swaps the four summary bars for the steps detail view, with the panel and a back
				// button.
				case R.id.ll_steps:
					
					Logger.i(TAG, "steps>>>>>>>>>>-->");
					
					ll_steps.setVisibility(View.GONE);
					ll_sleeps.setVisibility(View.GONE);
					ll_distances.setVisibility(View.GONE);
					ll_calories.setVisibility(View.GONE);
					
					layout_set_up_deveice.setVisibility(View.VISIBLE);
					
					relativelayout_sleeps.setVisibility(View.GONE);
					relativelayout_steps.setVisibility(View.VISIBLE);
					
					mPullRefreshScrollView.setVisibility(View.VISIBLE);
					btn_left.setVisibility(View.VISIBLE);
					break;
					
				case R.id.btn_left:
					// Reuses onResume to bring back the summary layout and reload the goal values.
					onResume();
					break;
				case R.id.ll_sleeps:Logger.i(TAG, "sleeps>>>>>>>>>>-->");break;
					
            }

        }
    };
    
    @Override
    public void onResume() {
    	Logger.w(TAG, "onResume()-->");
    	
    	ll_steps.setVisibility(View.VISIBLE);
		ll_sleeps.setVisibility(View.VISIBLE);
		ll_distances.setVisibility(View.VISIBLE);
		ll_calories.setVisibility(View.VISIBLE);
		
		mPullRefreshScrollView.setVisibility(View.GONE);
		btn_left.setVisibility(View.GONE);
		relativelayout_steps.setVisibility(View.GONE);
		relativelayout_sleeps.setVisibility(View.GONE);
		
		
    	
		//加载目标步数---
		targetSteps = 7000;
		int total_step = (int) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_steps_key", 2);
		if (total_step > 0) targetSteps = total_step;
		
		
		//加载目标运动距离---
		targetDistance = 5;
		int shpDistance = (int) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_distance_key", 2);
		if (shpDistance > 0) targetDistance = shpDistance;
		
		//加载目标消耗卡路里---
		targetCalories = 350;
		int shpCalories = (int) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_calories_key", 2);
		if (shpCalories > 0) targetCalories = shpCalories;
				
		//加载目标睡眠时间---
		targetSleep = 8;
		int shpSleep = (int) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_sleep_key", 2);
		if (shpSleep > 0) targetSleep = shpSleep;
		
		
		tv_bar_goalval_steps.setText(""+targetSteps);
        tv_bar_goalval_distances.setText(targetDistance+" "+getString(R.string.km));
        tv_bar_goalval_calories.setText(targetCalories+" "+getString(R.string.kcal));
        tv_bar_goalval_sleeps.setText(targetSleep+" "+getString(R.string.sleeps_hint_hours));
        // Paired with the unregister in onPause, so the receiver is only registered while the
        // fragment is resumed.
        getActivity().registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        super.onResume();
    }
    @Override
    public void onPause() {
    	Logger.w(TAG, "onPause()-->");
        getActivity().unregisterReceiver(mBatteryInfoReceiver);
        super.onPause();
    }

    /**
     * Placeholder values shown until the first day load fills in real numbers.
     */
    private void initDataView() {
        textview_dist.setText(getString(R.string.dist)+" "+"0.00");
        textview_ener.setText(getString(R.string.ener)+" "+"0.00");
        textview_time.setText(getString(R.string.time)+" "+"0.00");
    }

    /**
     * Sleeps for four seconds on a background thread, then ends the pull-to-refresh animation on
     * the UI thread.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {

        // Simulates a background job.
        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(4000);
            } catch (InterruptedException e) {
            }
            // Returns no result; onPostExecute only stops the refresh indicator.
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
     * Loads the selected day's record and the goal values on this thread, then fills the texts and
     * progress bars on the UI thread. getActivity is checked before any preference read, so a load
     * that finishes after the user left does nothing.
     */
    private class ThreadGetDBData extends Thread {
        @Override
        public synchronized void run() {
            mSportsEveryDate = dbService.getSportsEveryDate(calendar);
            
            if (mSportsEveryDate != null) {
            	dayTime = 0;
            	dayEner = mSportsEveryDate.date_cal;
                daySteps = mSportsEveryDate.date_steps;
                
			} else {
                dayTime = 0;
            	dayEner = 0;
                daySteps = 0;
			}

            Logger.i(TAG, "dayTime0=" + dayTime+ " dayEne0r =" + dayEner+ " dayStep0s=" + daySteps);
    		// The user may have left the screen while the day loaded.
    		Activity activity = getActivity();
    		if (activity == null) return;
            //加载目标步数---
    		targetSteps = 7000;
    		int total_step = (int) ConfigHelper.getSharePref(activity, "setting", "total_target_steps_key", 2);
    		if (total_step > 0) targetSteps = total_step;
    		
    		
    		//加载目标运动距离---
    		targetDistance = 5;
    		int shpDistance = (int) ConfigHelper.getSharePref(activity, "setting", "total_target_distance_key", 2);
    		if (shpDistance > 0) targetDistance = shpDistance;
    		
    		//加载目标消耗卡路里---
    		targetCalories = 350;
    		int shpCalories = (int) ConfigHelper.getSharePref(activity, "setting", "total_target_calories_key", 2);
    		if (shpCalories > 0) targetCalories = shpCalories;
    		
    		//加载目标睡眠时间---
    		targetSleep = 8;
    		int shpSleep = (int) ConfigHelper.getSharePref(activity, "setting", "total_target_sleep_key", 2);
    		if (shpSleep > 0) targetSleep = shpSleep;
            
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	Logger.i(TAG, "dayTime=" + dayTime+ " dayEner =" + dayEner+ " daySteps=" + daySteps);
                    // Minutes are turned into hours with two decimals; 90 gives 1.5.
                    textview_time.setText(getString(R.string.time)+" "+(Math.round(dayTime/60f*100f)/100f));
                    // Distance assumes 0.75 m per step. For example, 1234 steps give 925.5 m,
                    // which becomes 0.9255 km, then 92.55, rounded to 93, shown as 0.93.
                    double distancem = daySteps*0.75;
                    textview_dist.setText(getString(R.string.dist)+" "+Math.round(distancem/1000*100)/100f);
                    textview_ener.setText(getString(R.string.ener)+" "+dayEner);
                    
                    
                    textview_tagert_steps.setText(getString(R.string.goal)+ targetSteps+getString(R.string.steps));
                    
                    tv_bar_real_steps.setText(daySteps+getString(R.string.steps));
                    tv_bar_real_distances.setText(Math.round(daySteps*0.75/1000*100)/100f+getString(R.string.km));
                    tv_bar_real_calories.setText(dayEner+getString(R.string.kcal));
                    tv_bar_real_sleeps.setText(Math.round((dayTime/60f)*100)/100f+getString(R.string.time_hour));
                    
                    tv_bar_goalval_steps.setText(""+targetSteps);
                    tv_bar_goalval_distances.setText(targetDistance+" "+getString(R.string.km));
                    tv_bar_goalval_calories.setText(targetCalories+" "+getString(R.string.kcal));
                    tv_bar_goalval_sleeps.setText(targetSleep+" "+getString(R.string.sleeps_hint_hours));
                    
                    // Only a day change from the arrow buttons sets ifshow, so the first load
                    // keeps the panel hidden.
                    if (ifshow) {
                    	mPullRefreshScrollView.setVisibility(View.VISIBLE);
					}else {
						mPullRefreshScrollView.setVisibility(View.GONE);
					}
                	
    		
    	            // The bars are scaled to the steps row's current size. If that row has not
    	            // been laid out yet, its width is 0 and every bar is empty.
    	            int width = ll_steps.getWidth();
                    int height = ll_steps.getHeight();
            		int show_steps_width = 0;
            		Logger.i(TAG,">>>>>>>>>>>|h:"+ll_steps.getHeight()+"|w:"+ll_steps.getWidth());
            		
            		// The bar is full once the goal is reached and proportional before that. With
            		// a 600 px row, 3500 of 7000 steps give 300 px.
            		if (targetSteps > 0) show_steps_width = (daySteps>=targetSteps)?width:daySteps*width/targetSteps;
            		Logger.i(TAG,">>>>>>>>>>>daySteps:"+daySteps + " ||targetSteps:" + targetSteps);
            		Logger.i(TAG,">>>>>>>>>>>show_steps_width:"+show_steps_width);
            		
            		
                	
            		//实际运动距离
            		int tmp_distance = (int) Math.round(daySteps*0.75/1000*100)/100;
            		
            		int show_distances_width ;
            		// Scaled against a fixed 5 km rather than targetDistance. For example, 3 km on
            		// a 600 px row gives 360 px, and 5 km or more fills the row.
            		show_distances_width = (tmp_distance>=5)?width:tmp_distance*width/5;
            		
            		Logger.i(TAG,">>>>>>>>>>>tmp_distance:"+tmp_distance + " ||goal_distance:5");
            		Logger.i(TAG,">>>>>>>>>>>show_distances_width:"+show_distances_width);
            		
            		
            		//实际消耗卡路里
            		int show_calories_width ;
            		// Scaled against a fixed 500 kcal rather than targetCalories; 250 kcal on a
            		// 600 px row gives 300 px.
            		show_calories_width = (dayEner>=500)?width:dayEner*width/500;
            		
            		Logger.i(TAG,">>>>>>>>>>>dayEner:"+dayEner + " ||goal_calories:500");
            		Logger.i(TAG,">>>>>>>>>>>show_calories_width:"+show_calories_width);
            		
            		
            		
            		// Each bar row is emptied and gets one coloured TextView with the computed
            		// width and the steps row's height, so repeated loads do not stack bars.
            		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(show_steps_width, height);
            		TextView mView1 = new TextView(getActivity());  
            		mView1.setId(2);  
            		mView1.setBackgroundResource(R.drawable.bg_bar_steps_02);  
            		ll_steps_sub.removeAllViews();
            		ll_steps_sub.addView(mView1,layoutParams1);
            		
            		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(show_distances_width, height);
            		TextView mView2 = new TextView(getActivity());  
            		mView2.setId(2);  
            		mView2.setBackgroundResource(R.drawable.bg_bar_distance_02);  
            		ll_distances_sub.removeAllViews();
            		ll_distances_sub.addView(mView2,layoutParams2);
            		
            		
            		RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(show_calories_width, height);
            		TextView mView3 = new TextView(getActivity());  
            		mView3.setId(2);  
            		mView3.setBackgroundResource(R.drawable.bg_bar_calories_02);  
            		ll_calories_sub.removeAllViews();
            		ll_calories_sub.addView(mView3,layoutParams3);
                }
            });
        }
    }
    
    /**
     * False until the user changes the day, and never reset here, so every later day load keeps
     * the panel visible.
     */
    public boolean ifshow = false;
	
	/**
	 * On PROGRESSBAR_HIDE it shows the Bluetooth button again and hides the progress bar.
	 */
	private Handler mHandler = new Handler(){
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
	
	/**
	 * Adds up the step targets of four time periods, counting only those whose switch is on. A
	 * stored item index i counts as (i+1)*1000 steps. For example, period 1 on with index 4 and
	 * period 3 on with index 1 give 5000 + 2000 = 7000. If every switch is off, the total falls
	 * back to 7000.
	 */
	private int totalTargetSteps(){
		int total_target_steps = 0;
		int current_steps_item1,current_steps_item2,current_steps_item3,current_steps_item4;
		//Steps Target
		current_steps_item1 = (int) ConfigHelper.getSharePref(getActivity(), "setting", "steps_item1", 2) ;
				
		current_steps_item2 = (int) ConfigHelper.getSharePref(getActivity(), "setting", "steps_item2", 2) ;
			
		current_steps_item3 = (int) ConfigHelper.getSharePref(getActivity(), "setting", "steps_item3", 2) ;
		
		current_steps_item4 = (int) ConfigHelper.getSharePref(getActivity(), "setting", "steps_item4", 2) ;
		
		Boolean current_togglebutton_time1, current_togglebutton_time2, current_togglebutton_time3, current_togglebutton_time4;
		//加载目标步数开关
		current_togglebutton_time1 = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting", "current_togglebutton_time1", 4) ;
				
		current_togglebutton_time2 = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting", "current_togglebutton_time2", 4) ;
					
		current_togglebutton_time3 = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting", "current_togglebutton_time3", 4) ;
						
		current_togglebutton_time4 = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting", "current_togglebutton_time4", 4) ;
		
		//Enable or Disable target_step value
		if (current_togglebutton_time1) {
			total_target_steps += (current_steps_item1+1)*1000;
		}
		if (current_togglebutton_time2) {
			total_target_steps += (current_steps_item2+1)*1000;
		}
        					
		if (current_togglebutton_time3) {
			total_target_steps += (current_steps_item3+1)*1000;
		}
			
		if (current_togglebutton_time4) {
			total_target_steps += (current_steps_item4+1)*1000;
		}
		
		if (total_target_steps == 0) {
			total_target_steps = 7000;
		}
		return total_target_steps;
	}
    
    
    /**
     * 7天统计图需要加载更多数据时的回调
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

}
