/*
 * Runs as a background Android service that pushes locally stored sport and sleep records to the
 * cloud and deletes each record once its upload succeeds. A one-second Timer counts ticks and
 * checks every 180 ticks, or at once when the start intent carried "now"=1. Sport rows always go
 * first through CloudDataService, which is given mHandler; on what 1001 the handler deletes the
 * ids kept in pkList and re-queries until no sport rows remain. After that, sleep rows are grouped
 * into nights, summarised and posted on worker threads, and each night is deleted on a 2001 reply.
 * Results are announced with the UPLOAD_DATA_OK and UPLOAD_DATA_FAIL broadcasts.
 */
package cn.selnorex.ledong.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import apps.utils.ConfigHelper;
import apps.utils.HttpUtil;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import apps.utils.ProtocolUtils;
import apps.utils.PublicData;

import cn.selnorex.ledong.model.SleepData;
import cn.selnorex.ledong.model.SleepTime;
import cn.selnorex.ledong.model.SportDataSendInfo;
import cn.selnorex.ledong.model.SportsData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用于上传运动数据及睡眠数据至云端
 */
public class UploadDataService extends Service{
	public static final String TAG = "UploadDataService";
	/**
	 * Sent through broadcastUpdate; listeners can register for both actions with
	 * makeGattUpdateIntentFilter.
	 */
	public static final String UPLOAD_DATA_FAIL = "cn.selnorex.pedometer.service.UPLOAD_DATA_FAIL";
	public static final String UPLOAD_DATA_OK = "cn.selnorex.pedometer.service.UPLOAD_DATA_OK";

	public static final String UPLOAD_DATA_NOW = "cn.selnorex.pedometer.service.UPLOAD_DATA_NOW";
	public String gLastCallNo = "";
    private ContentResolver resolver;
	private ContentObserver mObserver;
    private DBService dbService;
    private Timer timer1 = null;
    /**
     * Incremented once per second on the Timer thread and compared against CHECK_INTER by
     * remainder.
     */
    private int timecount = 0;
    private static final int CHECK_INTER = 180;	// 每隔3分钟检测一次
    private CloudDataService cloudDataService = null;
	/**
	 * Rebuilt from the sid of every row in a batch right before that batch is sent, so the 1001
	 * handler deletes exactly the rows that went out.
	 */
	private List<Integer> pkList = new ArrayList<Integer>();		// 用来保存正在上传的运动数据id
	/**
	 * The 1001 handler deletes sport rows only while this is true, so it is set before each
	 * saveCloudSportData call.
	 */
	private boolean isSportSave = false;
	/**
	 * Set to 1 by a start intent to force one upload on the next tick; the timer resets it to 0
	 * when it acts on it.
	 */
	private int ret = 0;

	// 睡眠数据保存至云端使用的参数
	private boolean isSleepSave = false;
	/**
	 * Overwritten for each night group; each worker thread gets its own copies as Runnable
	 * arguments.
	 */
	private String reqUrl="";
	private String reqParams="";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// getInt returns 0 when "now" is missing; a null intent or null extras throws and is
			// swallowed, leaving ret unchanged.
			ret = intent.getExtras().getInt("now");
		} catch (Exception e) {
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns true as soon as any network from getAllNetworkInfo reports connected, and false when
	 * the manager or the list is null.
	 */
	private boolean isNetConnected() {

		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] niList = cm.getAllNetworkInfo();
			if (niList != null) {
				for (NetworkInfo ni : niList) {
					if (ni.isConnected()) {
						Log.d(TAG, "NetWork is OK....");
						return true;
					}
				}
			}
		}
		return false;
	}

	/***** 接收UPLOAD_DATA_NOW *****/
	private final BroadcastReceiver mRecData = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.i(TAG, "BroadcastReceiver.action=" + action);
			if (UPLOAD_DATA_NOW.equals(action)) {
			}
		}
	};


    /**
     * Builds the filter that clients use to receive the OK and FAIL results of this service.
     */
    public static IntentFilter makeGattUpdateIntentFilter()
    {
        final IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(UPLOAD_DATA_FAIL);
        intentfilter.addAction(UPLOAD_DATA_OK);
        return intentfilter;
    }

    // 发送事件
    private void broadcastUpdate(final String action)
    {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }


    @Override
    public void onCreate()
    {
        Log.i(TAG, "UploadService onCreate().");
        super.onCreate();
        dbService = new DBService(this.getApplicationContext());

        if (cloudDataService == null) {
        	// Passing mHandler lets upload results reach handleMessage; setData is called once
        	// right after construction, here and in every other place that creates the service.
        	cloudDataService = new CloudDataService(this.getApplicationContext(), mHandler);
        	cloudDataService.setData();
		}

		if (timer1 == null) {
			timer1 = new Timer();
			timecount = 0;
			// Zero delay and a 1000 ms period; run executes on the Timer's own thread, so the
			// database reads and uploadLocalData calls made from it stay off the main thread.
			timer1.schedule(new TimerTask() {
				@Override
				public void run() {
					// 每秒计数一次
					UploadDataService.this.timecount++;

					// With CHECK_INTER 180 the checks fall on ticks 2, 182, 362 and so on, so the
					// first check comes about two seconds after creation; ret == 1 skips the
					// interval wait.
					if (timecount % CHECK_INTER == 2 || ret == 1) {

						if (ret == 1) {
							Log.d(TAG, "fore upload....,timecount : " + timecount);
							ret = 0;
							// The forced path skips both the connectivity check and the row-count
							// check.
							uploadLocalData();
						} else {
							// Once the counter overflows it turns negative, and a negative
							// remainder can never equal 2, so it is reset to 3; the next check
							// then falls on tick 182.
							if (timecount > Integer.MAX_VALUE - 2) {
								timecount = 3;
							}

							if (isNetConnected()) {
									if (dbService.getSportsDataCount() != 0
											|| dbService.getSleepDataCount() != 0) {
										uploadLocalData();
									}
								}
						}
					}
				}
			}, 0, 1 * 1000);
		}
    }

	// 将本地的运动数据和睡眠数据上传至云端
	private void uploadLocalData() {

    	// Both tables are read, but sleep rows are sent only when no sport rows exist; after a
    	// sport upload, mHandler carries the chain on to the sleep rows.
    	List<SportsData> sportlist = dbService.getSportsDataList();
		List<SleepData> sleepList = dbService.getSleepDataList();
		if (sportlist != null && sportlist.size() > 0) {
			// 本地有运动数据记录，则先上传运动数据
				SportDataSendInfo.curCount = sportlist.size();
				SportDataSendInfo.curTodayCount = 0;

				pkList.clear();
                for (SportsData mSportsData : sportlist) {
                  int sid = mSportsData.sid;
                  pkList.add(sid);
                }

                if (cloudDataService == null) {
                	cloudDataService = new CloudDataService(this.getApplicationContext(), mHandler);
                	cloudDataService.setData();
				}

                isSportSave = true;
                // 上传成功后，在mHandler中根据pkList删除本地数据
                cloudDataService.saveCloudSportData(sportlist);
		} else if (sleepList != null &&  !sleepList.isEmpty() && sleepList.size() > 0) {
			// 本地没有运动数据记录，再上传睡眠数据
			if (cloudDataService == null) {
				// Creates the cloud service lazily, as in the sport branch, before the sleep rows
				// are handled.
				cloudDataService = new CloudDataService(this.getApplicationContext(), mHandler);
				cloudDataService.setData();
			}
			this.saveCloudSleepData(sleepList);
		}
	}


	/**
	 * 保存睡眠数据至云端
	 * @param sleepList
	 */
	public void saveCloudSleepData(List<SleepData> sleepList){
		Log.d(TAG,">>进入saveCloudSleepData");

		// An empty or null list returns without sending anything, so no broadcast follows.
		if(sleepList == null || sleepList.isEmpty() || sleepList.size() ==0) {
			Log.d(TAG,">>睡眠数据为空  sleepList is null || size:" + (sleepList == null ? 0 : sleepList.size()));
			return;
		}

		List<List<SleepData>> list = new ArrayList<List<SleepData>>();

		List<SleepData> list1 = null;

		for (SleepData sleepData : sleepList) {
			// 每天的睡眠数据不只一条，从睡眠的开始到睡眠结束是一天的睡眠数据，所以要将数据根据此规则汇集成每天的列表
			 int id = sleepData.sleep_id;
			 int sleep_type =  sleepData.sleep_type;
			 long sleep_time_stamp = sleepData.sleep_time_stamp;

			 Log.i(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>id:" + id + "|type:" + sleep_type
			 + "|time:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(sleep_time_stamp)));

			// Type 16 opens a new group and drops any group still open, 17 closes the group and
			// keeps it, and other types are added only while a group is open. Example: types
			// 16,3,5,17,3,16,4 give one group [16,3,5,17]; the stray 3 and the unclosed [16,4] are
			// not uploaded, so those rows stay in the database.
			if( sleep_type == 16 ){
				list1 = new ArrayList<SleepData>();
				SleepData mData  = new SleepData(id, sleep_type, sleep_time_stamp);
				list1.add(mData);
			}else if(sleep_type == 17){
				if(list1!=null){
					SleepData mData  = new SleepData(id, sleep_type, sleep_time_stamp);
					list1.add(mData);
					list.add(list1);
					list1 = null;
				}
			}else {
				if(list1!=null){
					SleepData mData  = new SleepData(id, sleep_type, sleep_time_stamp);
					list1.add(mData);
				}
			}
		}

		Log.d(TAG,"======================list.size():" + list.size());

		for(int i = 0; i < list.size(); i++){
			List<SleepData> oneList = list.get(i);


			// The DataService totals are in milliseconds, so each one is divided by 1000 to get
			// seconds.
			Map<String, List<SleepTime>> mMapOneDaySleepTime = DataService.getOneDaySleepTimeListlocal(oneList);
			// 一天的浅睡时间（s）
			long intLightSleep = DataService.totalLightSleep(mMapOneDaySleepTime)/1000;
			// 一天的深睡时间（s）
			long intDeepSleep = DataService.totalDeepSleep(mMapOneDaySleepTime)/1000;
			// 一天的睡眠时间（浅睡+深睡）
			int slept_hours =  (int) (intLightSleep + intDeepSleep) / 3600;
			// Example: 5400 s light plus 3600 s deep is 9000 s, so slept_hours is 2 and slept_mins
			// is 150 % 60 = 30.
			int slept_mins =  (int) (intLightSleep + intDeepSleep) / 60 % 60;
			// 一天醒着的时间（s）
			long intAwakeDayTime = DataService.totalAwakeTime(mMapOneDaySleepTime)/1000;
			// 一天对已睡的时间（s）
			long intSleepDayTime = DataService.totalSleepTime(mMapOneDaySleepTime)/1000;
			// 醒次数  (从睡眠到清醒为一次)
			int awake_times = DataService.awakeTimes(mMapOneDaySleepTime);
			// 有awakeTimes2时，从醒次数中减去awakeTimes2及额外1次，最少为0
			int awake_time2 = DataService.awakeTimes2(mMapOneDaySleepTime);
			// Example: 5 wake-ups with awake_time2 2 give 5-2-1 = 2; 2 wake-ups with awake_time2 2
			// give -1, which is clamped to 0.
			if (awake_time2 > 0) {
				awake_times = awake_times - awake_time2 - 1;
				if (awake_times < 0) {
					awake_times = 0;
				}
			}


			// 浅睡时长
			int light_sleep_hours = (int) intLightSleep / 3600;
			// Each total is split into whole hours and the leftover minutes; any leftover seconds
			// are dropped.
			int light_sleep_mins = (int) intLightSleep / 60 % 60;
			// 深睡时长
			int deep_sleep_hours = (int) intDeepSleep / 3600;
			int deep_sleep_mins = (int) intDeepSleep / 60 % 60;
			// 清醒时长
			int awake_hours = (int) intAwakeDayTime/3600;
			int awake_mins = (int) intAwakeDayTime/60%60;
			// 已睡时长
			int sleep_hours = (int) intSleepDayTime / 3600;
			int sleep_mins = (int) intSleepDayTime / 60 % 60;


			// 睡眠总时长
			int total_bed_hours = (int) (intLightSleep + intDeepSleep + intAwakeDayTime + intSleepDayTime) / 3600;
			// The total adds the light, deep, awake and sleep seconds before the hour and minute
			// split.
			int total_bed_mins = (int) (intLightSleep + intDeepSleep + intAwakeDayTime + intSleepDayTime) / 60 % 60;

			// Joined back into whole minutes, for example 2 h 30 min gives 150.
			int awakeDuration = awake_hours * 60 + awake_mins;
			int lightDuration = light_sleep_hours * 60 + light_sleep_mins;
			int deepDuration = deep_sleep_hours * 60 +deep_sleep_mins;
			int sleepDuration = sleep_hours * 60 + sleep_mins;
			int totalDuration = total_bed_hours * 60 + total_bed_mins;

			// sleepDuration为0而总时长不为0时，以浅睡+深睡时长作为睡眠时长
			if (totalDuration != 0 && sleepDuration == 0) {
				// Falls back to light plus deep time, for example 150 minutes in the earlier
				// example.
				sleepDuration = slept_hours * 60 + slept_mins;
			}


			Log.d(TAG,"======================list.size()-----subSize:" + oneList.size());


			// Gathers one JSON object per row, joined by commas with no surrounding brackets, such
			// as {"startTime":"...","status":16},{"startTime":"...","status":17}.
			String tmp = "";

			String sdPointers="";
			String sdStartTime="";
			String sdEndTime="";

			for(int j=0; j < oneList.size(); j++){
				SleepData sleepData= oneList.get(j);

				// The start time comes from a type 3 row, not from the opening 16; if there are
				// several, the last one wins, and if there are none it stays empty.
				if(sleepData.sleep_type==3){
					// 睡眠开始时间
					sdStartTime = NumberUtils.timeStamp2format(sleepData.sleep_time_stamp);
				}
				if(sleepData.sleep_type==17){
					// 睡眠结束时间
					sdEndTime = NumberUtils.timeStamp2format(sleepData.sleep_time_stamp);
				}

				// Adds a comma before every object except the first.
				if(!"".equals(tmp)){
					tmp += ",";
				}


				tmp += "{" +
						"\"startTime\":\""+NumberUtils.timeStamp2format(sleepData.sleep_time_stamp)+"\"," +
						"\"status\":"+sleepData.sleep_type+
						"}";
			}

			sdPointers += tmp;

			// Read from shared preferences for each group before its request parameters are built.
			String authKey = (String) ConfigHelper.getSharePref(PublicData.appContext2, "setting", "CURRENT_AUTHKEY_ITEM", 1);

			// One thread is started per day group, each with its own url, parameters and rows.
			reqUrl = ProtocolUtils.requestUrl;
			reqParams = ProtocolUtils.getUploadSleepParams(authKey,sdStartTime,sdEndTime,sleepDuration,awakeDuration,lightDuration,deepDuration,totalDuration,awake_times,sdPointers);
			isSleepSave = true;
			// Each group posts on its own thread and carries its rows, so a 2001 reply deletes
			// only that night.
			new Thread(mRunnable(reqUrl, reqParams, oneList)).start();
		}
	}

	/**
	 * Built on the thread that creates the service, so handleMessage runs there while
	 * uploadLocalData runs on the Timer thread, and both use pkList.
	 */
	private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch ( msg.what ) {
            case 1001:
                Log.d(TAG, (String)msg.obj);

                if (isSportSave) {
						Log.d(TAG, "==>>1001上传云端运动数据成功");
						Log.d(TAG, "==>>1001进入删除已上传的本地运动数据");

					// 1。上传数据成功后，在这里删除本地存储的
					for (int i = 0; i < pkList.size(); i++) {
						int pkid = pkList.get(i);
						dbService.deleteSportsData(pkid);
					}

					// 2。 继续判断运动数据是否已上传完毕
					List<SportsData> sportlist = dbService.getSportsDataList();
					if (sportlist != null && sportlist.size() > 0) {
						SportDataSendInfo.curCount = sportlist.size();
						SportDataSendInfo.curTodayCount = 0;

						// 更新ID集合
						pkList.clear();
						for (SportsData mSportsData : sportlist) {
							int sid = mSportsData.sid;
							pkList.add(sid);
						}

						if (cloudDataService == null) {
							cloudDataService = new CloudDataService(
									UploadDataService.this.getApplicationContext(), mHandler);
							cloudDataService.setData();
						}

						// 再次上传本地数据
						isSportSave = true;
						cloudDataService.saveCloudSportData(sportlist);
					} else {
						// 运动数据已上传完毕，判断睡眠数据是否已上传完毕
						List<SleepData> sleepList = dbService.getSleepDataList();
						if (sleepList != null && !sleepList.isEmpty()
								&& sleepList.size() > 0) {
							if (cloudDataService == null) {
								cloudDataService = new CloudDataService(
										UploadDataService.this.getApplicationContext(),
										mHandler);
								cloudDataService.setData();
							}
							UploadDataService.this.saveCloudSleepData(sleepList);
						}else{
							// Both tables are now empty, so success is broadcast.
							broadcastUpdate(UPLOAD_DATA_OK);
						}
					}
					

				}

				 // Returns here so the sleep-row deletion below is skipped for sport replies.
				 return;

			// Falls through to the deletion below; obj holds the row list that mRunnable attached.
			case 2001: // succ
				break;

			// Any other code reports failure, and the rows are kept for the next check.
			default:
				broadcastUpdate(UPLOAD_DATA_FAIL);

				return;
			}

			// 2。删除这一天已上传的睡眠数据
			for (SleepData sleepData : (List<SleepData>) msg.obj) {
				dbService.deleteSleepData(sleepData.sleep_id);
			}
			broadcastUpdate(UPLOAD_DATA_OK);
        };
    };

	// 提交一天的睡眠数据请求至云端，并将结果发送给mHandler
	Runnable mRunnable(final String reqUrl, final String reqParams, final List<SleepData> rows) { return new Runnable(){

		public void run(){
			Log.d(TAG, "---mRunnable---");
			Log.d(TAG, ">>云端请求地址："+reqUrl);
			Log.d(TAG, ">>云端请求参数："+reqParams);

			HttpUtil httpUtil = new HttpUtil(UploadDataService.this.getApplicationContext());
			// A blocking POST on the worker thread; the reply body is read afterwards from the
			// httpResponseResult field.
			int respondStatus = httpUtil.httpPostWithJSON(reqUrl,reqParams);
			String respondBody = httpUtil.httpResponseResult;

			HttpResDataService httpResDataService = new HttpResDataService(UploadDataService.this.getApplicationContext());
			int resultFlag = httpResDataService.commonParse(respondStatus, respondBody, "");

			Log.i(TAG, "------------->>>:"+resultFlag);

			// Flag 0 sends 2001 with the rows, and each listed error flag sends its own code with
			// a message; a flag not listed here sends no message at all.
			switch(resultFlag){
				case 0:
					mHandler.obtainMessage(2001,rows).sendToTarget();
					break;
				case 1:
					String code = httpResDataService.getResultCode();
					// The message text is built from the server result code as "[code]ERROR!".
					String msgInfo = "";
					if ("".equals(msgInfo)) {
						msgInfo = "["+code+"]ERROR!";
					}
					Log.e(TAG,"msg=>>" + msgInfo);
					mHandler.obtainMessage(1,msgInfo).sendToTarget();
					break;
				case -1:
					mHandler.obtainMessage(-1,"SERVER IS NOT RESPOND!").sendToTarget();
					break;
				case 2:
					mHandler.obtainMessage(2,"ERROR RESPOND INFO!").sendToTarget();
					break;
				case -2:
					mHandler.obtainMessage(-2,"ClientProtocolException!").sendToTarget();
					break;
				case 3:
					mHandler.obtainMessage(3,"JSONException!").sendToTarget();
					break;
				case -3:
					mHandler.obtainMessage(-3,"ParseException!").sendToTarget();
					break;
				case -4:
					mHandler.obtainMessage(-4,"IOException!").sendToTarget();
					break;
			}
		}
	}; }

    @Override
    public void onDestroy()
    {
        Log.i(TAG, "onDestroy().");

        if (timer1 != null) {
            // Stops further ticks; a tick already running finishes on its own.
            timer1.cancel();
            timer1 = null;
        }

        if (mObserver != null) {
            getContentResolver().unregisterContentObserver(mObserver);
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind and the service is only started.
        return null;
    }
}
