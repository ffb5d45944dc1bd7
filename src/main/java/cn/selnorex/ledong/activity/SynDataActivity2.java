/*
 * Drives one sync session with the band through BluetoothLeService. Binding the service connects
 * to the address from the "mac" extra. The services-discovered broadcast sends the sport request,
 * and each sport or sleep frame is stored as it arrives. The sport acknowledgement sends the sleep
 * request, and the sleep acknowledgement ends the session. A 30-second timer closes the screen if
 * that chain has not finished, and onDestroy cancels the timer and releases the receiver and the
 * binding.
 */
package cn.selnorex.ledong.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.ProgressBar;
import android.widget.TextView;

import apps.utils.ConfigHelper;
import apps.utils.Logger;
import apps.utils.NumberUtils;

import cn.selnorex.ledong.model.SleepData;
import cn.selnorex.ledong.model.SportsData;
import cn.selnorex.ledong.model.SportsEveryDate;
import cn.selnorex.ledong.service.BluetoothLeService;
import cn.selnorex.ledong.service.DBService;
import cn.selnorex.ledong.service.UploadDataService;
import cn.peldadex.ledong.activity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The sync screen: it reads the band's hours of steps and its sleep records, stores them for the
 * charts and for upload, starts the upload and returns 333.
 * Frames: 6E 01 50 00 8F asks for the sport records, each answered as 6E 01 51 year(lo hi) month
 * day hour steps(lo hi) calories(lo hi) 8F; 6E 01 52 00 8F asks for the sleep records, each answered
 * as 6E 01 53 year(lo hi) month day hour minute type 8F. The band ends each list with its
 * acknowledgement 6E 01 01 50|52 00 8F.
 */
public class SynDataActivity2 extends Activity {
	private static final String TAG = "SynDataActivity2";
	private static final int RESULT_DATA_LOADED = 333;
	/**
	 * Milliseconds before the timeout in onCreate finishes the screen without setting
	 * RESULT_DATA_LOADED.
	 */
	private static final long TIME_PERIOD = 30000;
	private static final byte ASK_SPORT = 0x50, SPORT = 0x51, ASK_SLEEP = 0x52, SLEEP = 0x53;
	private BluetoothLeService mBluetoothLeService;
	private DBService dbService;
	private String mDeviceAddress;
	private TextView tv_syndata, textview_today_steps;
	private ProgressBar progress_horizontal;
	private boolean mIsBind = false;
	/**
	 * Count of frames stored so far; it moves the progress bar one step per record.
	 */
	private int records = 0;
	private final Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syn_data_view);
		setFinishOnTouchOutside(false);
		dbService = new DBService(this);
		tv_syndata = (TextView) findViewById(R.id.tv_syndata);
		textview_today_steps = (TextView) findViewById(R.id.textview_today_steps);
		progress_horizontal = (ProgressBar) findViewById(R.id.progress_horizontal);
		mDeviceAddress = getIntent().getStringExtra("mac");
		tv_syndata.setText(R.string.syn_data);
		// Set before binding so that onDestroy unregisters and unbinds once, even when the timeout
		// finishes the screen first.
		mIsBind = true;
		bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
		registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());
		// a band that does not answer in time leaves the screen without a result
		mHandler.postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, TIME_PERIOD);
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			// Requests start only from the services-discovered broadcast, not here.
			mBluetoothLeService.connect(mDeviceAddress);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("cn.l28s.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				send(ASK_SPORT);
			} else if ("cn.l28s.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {
				parseBytesArray(intent.getByteArrayExtra("cn.l28s.selnorex.pedometer.service.EXTRA_DATA"));
			}
		}
	};

	private void send(byte cmd) {
		// A frame asked for before the service is bound is dropped without notice.
		if (mBluetoothLeService != null) {
			mBluetoothLeService.sendDataToPedometer(new byte[] { 0x6e, 0x01, cmd, 0x00, (byte) 0x8f });
		}
	}

	private static int u8(byte b) {
		return b & 0xff;
	}

	/**
	 * Builds a local time from the frame: the year is little-endian in bytes 3 and 4, the 1-based
	 * month is in byte 5, then the day, the hour in byte 7 and the given minute. clear() zeroes
	 * the seconds and milliseconds that getInstance would otherwise leave.
	 */
	private static long time(byte[] f, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(u8(f[3]) | u8(f[4]) << 8, u8(f[5]) - 1, u8(f[6]), u8(f[7]), minute, 0);
		return c.getTimeInMillis();
	}

	private void parseBytesArray(byte[] f) {
		Logger.d(TAG, "frame " + NumberUtils.bytes2HexString(f));
		// Drops frames without the 0x6E start byte and the 0x8F end byte before any length or type
		// test.
		if (f == null || f.length < 5 || f[0] != 0x6e || f[f.length - 1] != (byte) 0x8f) {
			return;
		}
		// Thirteen bytes is a full sport record; a frame with the right type but any other length
		// is ignored.
		if (f[2] == SPORT && f.length == 13) {
			SportsData d = new SportsData();
			d.sport_time_stamp = time(f, 0);
			// Two bytes, low byte first: 0x34 then 0x12 give 0x1234 = 4660 steps.
			d.sport_steps = u8(f[8]) | u8(f[9]) << 8;
			d.sport_cal = u8(f[10]) | u8(f[11]) << 8;
			dbService.saveSportsData(d);
			// The hourly cache row is keyed on the day and the hour, and it takes 0.75 metres per
			// step as distance, so 4660 steps give 3495.
			dbService.saveSportsCacheData(new SimpleDateFormat("yyyy-MM-dd").format(d.sport_time_stamp), u8(f[7]),
					d.sport_steps, d.sport_cal, d.sport_steps * 0.75f);
			progress();
		} else if (f[2] == SLEEP && f.length == 11) {
			// Byte 8 is the minute of the phase change and byte 9 is its type.
			SleepData d = new SleepData(0, u8(f[9]), time(f, u8(f[8])));
			dbService.saveSleepData(d);
			dbService.saveSleepCacheData(d);
			progress();
		} else if (f.length == 6 && f[2] == 0x01 && f[3] == ASK_SPORT) {
			send(ASK_SLEEP);
		} else if (f.length == 6 && f[2] == 0x01 && f[3] == ASK_SLEEP) {
			finishSync();
		}
	}

	private void progress() {
		records++;
		// Capped at 100, so past 100 records the bar stays full.
		progress_horizontal.setProgress(Math.min(100, records));
	}

	/** Today's totals for the screens, the upload started, and 333 for the caller. */
	private void finishSync() {
		SportsEveryDate today = dbService.getSportsEveryDate(Calendar.getInstance());
		ConfigHelper.setSharePref(this, "setting", "cur_steps_total", today.date_steps);
		ConfigHelper.setSharePref(this, "setting", "cur_calories_total", today.date_cal);
		textview_today_steps.setText(today.date_steps + getString(R.string.steps));
		startService(new Intent(this, UploadDataService.class).putExtra("now", 1));
		setResult(RESULT_DATA_LOADED, new Intent());
		finish();
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		if (mIsBind) {
			unregisterReceiver(mGattUpdateReceiver);
			unbindService(mServiceConnection);
			mIsBind = false;
		}
		super.onDestroy();
	}
}
