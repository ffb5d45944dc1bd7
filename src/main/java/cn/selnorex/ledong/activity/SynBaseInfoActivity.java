/*
 * Sends the user's profile (sex, height, weight, birth date) and then a unit and time-format
 * setting to a Bluetooth LE pedometer, and finishes. onCreate reads the intent extras, and
 * initView binds BluetoothLeService, registers the GATT broadcast receiver and arms a 10-second
 * timeout. When the service connects it connects to the stored MAC address; the
 * services-discovered broadcast sends the personal-data command, and replies go through
 * parseBytesArray, which moves orderType from 1 to 2 and, once the unit reply shows success, posts
 * SUCCESS. The handler ends the activity, and onDestroy undoes the binding only if mIsBind was
 * set.
 */
package cn.selnorex.ledong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import apps.utils.ConfigHelper;
import apps.utils.Logger;
import apps.utils.NumberUtils;

import cn.selnorex.ledong.service.BluetoothLeService;
import cn.peldadex.ledong.activity.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SynBaseInfoActivity extends Activity {

	private static final String TAG = "SynBaseInfoActivity";
	private BluetoothLeService mBluetoothLeService;
	private TextView textview_battery, textview_today_steps, tv_syndata;
	private ProgressBar progress_horizontal;
	private BluetoothGattService mGattPedometerService;
	private BluetoothGattCharacteristic mGattPedometerCharacteristic_1, mGattPedometerCharacteristic_2;
	private boolean mConnected = false;
	private String mDeviceAddress;
	/**
	 * Selects which command sendOrderToDevice builds: 1 for the 12-byte personal frame, 2 for the
	 * 5-byte unit frame; parseBytesArray switches it to 2.
	 */
	private int orderType = 0;
	/**
	 * Becomes 1 after the first reply that passes the loose check in parseBytesArray, so that
	 * check sends order 2 only once.
	 */
	private int retValue = 0;

	private boolean mIsBind = false;

	/**
	 * Delay before FINISH_CLOSE ends the activity without setting a result if no successful reply
	 * arrived.
	 */
	private static final long TIME_PERIOD = 10000;

	private String sex;// 性别
	private int height;// 身高
	private int weight;// 体重
	private int year;// 年
	private int month;// 月份
	private int day;// 日期

	/**
	 * A unit of 0 picks one pair of unit commands and any other value picks the other pair; the
	 * default is 1 when the extra is absent.
	 */
	private int unit;
	private String time_format;

	private static final int STOPSPLASH = 0;
	private static final int SUCCESS = 1111;
	private static final int FINISH_CLOSE = 1112;
	private static final int RESULT_DATA_LOADED = 333;
	private static final long SPLASHTIME = 3000;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syn_data_view);
		// Touches outside the window don't finish it, so only the handler or the back key ends it.
		setFinishOnTouchOutside(false);
		sex = getIntent().getStringExtra("sex");
		String sheight = getIntent().getStringExtra("height");
		// Only an empty string falls back to 170; the parsed float is truncated, so "175.9" gives
		// 175.
		if ("".equals(sheight)) {
			sheight = "170";
		}
		this.height = (int) Float.parseFloat(sheight);
		String sweight = getIntent().getStringExtra("weight");
		Log.d(TAG, "<<==sweight11:" + sweight);
		if ("".equals(sweight)) {
			sweight = "75";
		}
		// The weight is kept in hundredths, rounded: "72.6" becomes 7260. That is why the range
		// check uses 2000 to 40000.
		this.weight = Math.round(Float.parseFloat(sweight) * 100);
		Log.d(TAG, "<<==sweight22:" + sweight);
		String syear = getIntent().getStringExtra("year");
		if ("".equals(syear)) {
			syear = "1988";
		}
		this.year = Integer.parseInt(syear);
		String smonth = getIntent().getStringExtra("month");
		if ("".equals(smonth)) {
			smonth = "1";
		}
		this.month = Integer.parseInt(smonth);
		String sday = getIntent().getStringExtra("day");
		if ("".equals(sday)) {
			sday = "1";
		}
		this.day = Integer.parseInt(sday);
		// 计量单位
		unit = getIntent().getIntExtra("unit", 1);
		Log.d(TAG, "unit is :" + unit);
		// 时间制
		time_format = (String) ConfigHelper.getSharePref(SynBaseInfoActivity.this, "setting", "time_format_key", 1);
		initView();
	}

	private void initView() {
		textview_battery = (TextView) findViewById(R.id.textview_battery);
		textview_today_steps = (TextView) findViewById(R.id.textview_today_steps);
		tv_syndata = (TextView) findViewById(R.id.tv_syndata);
		progress_horizontal = (ProgressBar) findViewById(R.id.progress_horizontal);
		// Read before bindLeService so it is already set when onServiceConnected passes it to
		// connect.
		mDeviceAddress = (String) ConfigHelper.getSharePref(this, "setting", "MAC_KEY", 1);
		Logger.i(TAG, "mac=" + mDeviceAddress);
		// 绑定服务
		bindLeService();
		// Set before any broadcast arrives, so the first services-discovered event sends the
		// personal-data frame.
		orderType = 1;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		Log.d(TAG, ">>>>start:" + formatter.format(date));
		mHandler.sendEmptyMessageDelayed(FINISH_CLOSE, TIME_PERIOD);
	}

	/**
	 * STOPSPLASH and SUCCESS both return RESULT_DATA_LOADED to the caller; FINISH_CLOSE finishes
	 * without setResult, so the caller gets Android's default RESULT_CANCELED.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOPSPLASH:
				Log.d(TAG, "<<===>>STOPSPLASH");
				Intent mIntent = new Intent();
				setResult(RESULT_DATA_LOADED, mIntent);
				finish();
				break;
			case SUCCESS:
				mIntent = new Intent();
				setResult(RESULT_DATA_LOADED, mIntent);
				finish();
				break;
			case FINISH_CLOSE:
				Log.d(TAG, "<<===>>>>>>>FINISH_CLOSE");
				finish();
				break;
			}
		}
	};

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
		Logger.w(TAG, "onDestroy()-->");
		// mIsBind is set in bindLeService, so unbinding and unregistering happen once and only
		// after binding; close runs before the reference is dropped.
		if (mIsBind) {
			// 解除绑定服务
			unbindService(mServiceConnection);
			unregisterReceiver(mGattUpdateReceiver);
			if (mBluetoothLeService != null) {
				mBluetoothLeService.close();
			}
			mBluetoothLeService = null;
			mIsBind = false;
		}
		super.onDestroy();
	}

	public void bindLeService() {
		mIsBind = true;
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
		registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());
	}

	/**
	 * BluetoothLeService
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			mBluetoothLeService.connect(mDeviceAddress);
			Log.i(TAG, "onServiceConnected()-->mBluetoothLeService=" + mBluetoothLeService);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			Log.d(TAG, "<<===>>onServiceDisconnected");
			mBluetoothLeService = null;
		}
	};

	/**
	 * BroadcastReceiver BluetoothLeService数据的广播接收
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Logger.i(TAG, "BroadcastReceiver.action=" + action);
			// 开始相应对应事件
			if ("cn.l28s.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {
				mConnected = true;
			} else if ("cn.l28s.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED".equals(action)) {
				Log.d(TAG, "<<===>>222222222222222222222222");
				Log.d(TAG, "<<===>>蓝牙断开");
				mConnected = false;
			} else if ("cn.l28s.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				Log.d(TAG, "<<===>>333");
				Log.d(TAG, "====>>BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED");
				// Resends whatever orderType currently holds, so a rediscovery after the switch to
				// 2 resends the unit command.
				sendOrderToDevice(orderType);
			} else if ("cn.l28s.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {
				byte[] byteArray = intent.getByteArrayExtra("cn.l28s.selnorex.pedometer.service.EXTRA_DATA");
				Logger.e(TAG, "获取到的数据：" + NumberUtils.bytes2HexString(byteArray));
				parseBytesArray(byteArray);
			} else {
				byte[] byteArray = intent.getByteArrayExtra("cn.l28s.selnorex.pedometer.service.EXTRA_DATA");
				Logger.e(TAG, "获取到的数据111：" + NumberUtils.bytes2HexString(byteArray));
				parseBytesArray(byteArray);
			}
		}
	};

	/**
	 * 分析设备返回的数据
	 * 
	 * @param byteArray
	 */
	private void parseBytesArray(byte[] byteArray) {
		Log.d(TAG, "<<==>>进入解析数据");
		// Loose check: any 6-byte frame with 0x6e first and 0x01 third counts, and only the first
		// such frame triggers order 2.
		if ((byteArray.length == 6 && byteArray[0] == 0x6e && byteArray[2] == 0x01)) {
			if (retValue == 0) {
				Log.d(TAG, "<<==>>发送设置单位命令");
				orderType = 2;
				sendOrderToDevice(orderType);
			}
			retValue = 1;
		}
		// 6e:01:01:0c:00:8f
		if ((byteArray.length == 6 && byteArray[0] == 0x6e && byteArray[1] == 0x01 && byteArray[2] == 0x01 && byteArray[3] == 0x0c && byteArray[5] == (byte) 0x8f)) {
			if (byteArray[4] == 0) {
				Log.d(TAG, "<<==>>设置个人信息操作成功");
				orderType = 2;
				sendOrderToDevice(orderType);
			} else {
				mHandler.sendEmptyMessage(FINISH_CLOSE);
			}
		}
		// 6e:01:01:34::01::8f/6e:01:01:34::00::8f
		if ((byteArray.length == 6 && byteArray[0] == 0x6e && byteArray[1] == 0x01 && byteArray[2] == 0x01 && byteArray[3] == 0x34 && byteArray[5] == (byte) 0x8f)) {
			if (byteArray[4] == 0) {
				Log.d(TAG, "<<==>>设置单位操作成功");
				orderType = 2;
				sendOrderToDevice(orderType);
				mHandler.sendEmptyMessage(SUCCESS);
			} else {
				mHandler.sendEmptyMessage(FINISH_CLOSE);
			}
		}
	}

	/**
	 * 生成个人信息命令数据
	 */
	private byte[] getSynPerSonData() {
		// Byte 3 is left at zero until the try block; the other bytes get fixed values first, so
		// if anything in the try throws, the frame still goes out with those values.
		byte[] perSonData = new byte[12];
		perSonData[0] = 0x6e;
		perSonData[1] = 0x01;
		perSonData[2] = 0x0c;
		// 0:女;1:男
		perSonData[4] = 0x07;
		perSonData[5] = (byte) 0xba;
		// 1-12月
		perSonData[6] = 0x08;
		perSonData[7] = 0x02;
		perSonData[8] = (byte) 0xaa;// 170厘米
		perSonData[9] = (byte) 0x58;
		perSonData[10] = (byte) 0x1b;
		perSonData[11] = (byte) 0x8f;
		try {
			Log.d(TAG, "<<==sex:" + sex);
			Log.d(TAG, "<<==height:" + height);
			Log.d(TAG, "<<==weight:" + weight);
			Log.d(TAG, "<<==year:" + year);
			Log.d(TAG, "<<==month:" + month);
			Log.d(TAG, "<<==day:" + day);
			// Only the string "0" yields 0x00; null or any other text yields 0x01.
			if ("0".equals(sex)) {
				perSonData[3] = 0x00;
			} else {
				perSonData[3] = 0x01;
			}
			// Out-of-range fields are replaced, and the replacement is written back to the field:
			// weight 1500 (15.00) becomes 7500, and a year of 1850 becomes 2014; year has no upper
			// bound.
			if (height < 50 || height > 280) {
				height = 170;
			}
			if (weight < 2000 || weight > 40000) {
				weight = 7500;
			}
			if (year < 1900) {
				year = 2014;
			}
			if (month < 1 || month > 12) {
				month = 1;
			}
			if (day < 1 || day > 31) {
				day = 1;
			}
			// Year and weight each take elements 3 then 2 of NumberUtils.intToByteArray, in the
			// same order for both fields.
			perSonData[4] = NumberUtils.intToByteArray(year)[3];
			perSonData[5] = NumberUtils.intToByteArray(year)[2];
			perSonData[6] = (byte) month;
			perSonData[7] = (byte) day;
			// Heights above 127 still fit the bit pattern: 170 casts to byte -86, which is 0xaa,
			// the same as the default in byte 8.
			perSonData[8] = (byte) height;
			perSonData[9] = NumberUtils.intToByteArray(weight)[3];
			perSonData[10] = NumberUtils.intToByteArray(weight)[2];
			Log.d(TAG, NumberUtils.binaryToHexString(perSonData));
		} catch (Exception e) {
			Log.d(TAG, "-----------Exception");
		}
		return perSonData;
	}

	/**
	 * 获取需要的GattService并发送当前命令
	 */
	private void getGattServiceAndSendData() {
		// Refreshes the GATT service reference from the bound service and resends the current
		// order; it needs mBluetoothLeService to be connected.
		this.mGattPedometerService = mBluetoothLeService.getPedometerGattService();
		Logger.i(TAG, "mGattPedometerService=" + mGattPedometerService + " Ch_1=" + this.mGattPedometerCharacteristic_1 + " Ch_2=" + mGattPedometerCharacteristic_2);
		sendOrderToDevice(orderType);
	}

	private void sendOrderToDevice(int orderType) {
		Log.d(TAG, "<<==time_format:" + time_format);
		Log.d(TAG, "<<==unit:" + unit);
		// Does nothing while the service is unbound, such as before onServiceConnected or after
		// onDestroy.
		if (mBluetoothLeService != null) {
			byte[] sendData = null;
			switch (orderType) {
			// 设置个人信息
			case 1:
				sendData = getSynPerSonData();
				break;
			// 设置单位
			case 2:
				// Four variants by time format and unit: "12" with unit 0 sends 0x03 in byte 3,
				// and any other format with a nonzero unit sends 0x00.
				if ("12".equals(time_format)) {
					if (unit == 0) {
						sendData = new byte[] { 0x6e, 0x01, 0x34, 0x03, (byte) 0x8f };
					} else {
						sendData = new byte[] { 0x6e, 0x01, 0x34, 0x01, (byte) 0x8f };
					}
				} else {
					if (unit == 0) {
						sendData = new byte[] { 0x6e, 0x01, 0x34, 0x02, (byte) 0x8f };
					} else {
						sendData = new byte[] { 0x6e, 0x01, 0x34, 0x00, (byte) 0x8f };
					}
				}
				break;
			default:
				break;
			}
			mBluetoothLeService.sendDataToPedometer(sendData);
			Logger.w(TAG, "要发送的命令是=" + NumberUtils.bytes2HexString(sendData));
		}
	}

	/**
	 * 按键监听，拦截返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back doesn't finish the activity directly; it posts FINISH_CLOSE, so the caller receives
		// no RESULT_DATA_LOADED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d(TAG, "<<=>>KEYCODE_BACK");
			mHandler.sendEmptyMessage(FINISH_CLOSE);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
