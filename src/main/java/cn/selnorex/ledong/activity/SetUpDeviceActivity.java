/*
 * Shows the pedometer binding screen. It reads the stored binding flag and offers either a bind
 * button, which hands off to TurnOnZefit, or an unbind button, whose confirmation starts
 * UnBindRunnable on a worker thread. The runnable posts to mHandler on the UI thread, which closes
 * the Bluetooth LE service if one is held, clears the flag and the saved device id, refreshes the
 * buttons and shows a result dialog. While the screen is resumed, battery broadcasts fill in the
 * title bar's charge and clock. bindLeService starts a separate path: service connection, then
 * GATT broadcasts, then characteristic lookup, then command frames sent through
 * BluetoothLeService.
 */
package cn.selnorex.ledong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.utils.ConfigHelper;
import apps.utils.HttpUtil;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import apps.utils.PublicData;

import cn.selnorex.ledong.service.BluetoothLeService;
import cn.peldadex.ledong.activity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("HandlerLeak")
public class SetUpDeviceActivity extends Activity{
	private final static String TAG = "SetUpDeviceActivity";
	
	private Button btn_bind = null;
	private Button btn_unbind = null;
	private TextView  top_title_time;
	private TextView top_title_battery;
	private RelativeLayout layout_set_up_deveice;
	private String mDeviceAddress; //配对设备的地址
	private BluetoothLeService mBluetoothLeService;	
	private BluetoothGattService mGattPedometerService; //计步器service
	private BluetoothGattCharacteristic mGattPedometerCharacteristic_1; //[读命令数据„„*0x6E0X]的特征
	private BluetoothGattCharacteristic mGattPedometerCharacteristic_2;//写命令数据
	/**
	 * Only getGattServiceAndSendData writes this field, setting it to 11. Inside
	 * sendOrderToDevice, a parameter of the same name hides it.
	 */
	private int orderType = 0;   //1为校准时间、2为系统服务
	private boolean mIsBind  = false;
	private boolean mConnected = false;
	private HttpUtil mHttpUtil = null;
	/**
	 * These are the what codes handled by mHandler. UnBindRunnable posts UnbindingSuccess, and
	 * each of the three cases closes the BLE service before it shows its dialog.
	 */
	private final static int UnbindingSuccess = 4820;//解绑成功
	private final static int UnbindingFail = 4821; //解绑失败
	private final static int NetWorkError = 4822;
	/**
	 * Built in onCreate on the main thread, so messages sent from UnBindRunnable's worker thread
	 * are handled where views and dialogs may be touched.
	 */
	private Handler mHandler;
	AlertDialog.Builder builder=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_up_device_view);
		initView();	
		mHttpUtil = new HttpUtil(SetUpDeviceActivity.this);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {					
				case UnbindingSuccess:  //解绑成功
					// mBluetoothLeService is null unless bindLeService ran and onServiceConnected
					// fired, hence the check.
					if(mBluetoothLeService!=null) mBluetoothLeService.close();
					// The flag is cleared before testBinding, so that without a "REG" extra the
					// else branch sees false and shows the bind button.
					PublicData.BindingPedometer = false;
					testBinding();
					//从配置中移除上次的绑定的设备ID
					ConfigHelper.setSharePref(SetUpDeviceActivity.this,"setting", "CURRENT_BIND_ID_ITEM", "");	
					builder = new Builder(SetUpDeviceActivity.this);
				    builder.setTitle(R.string.tips);  
				    builder.setMessage(R.string.success);  
				    builder.setPositiveButton(getString(android.R.string.ok), null);  
				    builder.show(); 
					break;
				case UnbindingFail:  //解绑失败
					if(mBluetoothLeService!=null) mBluetoothLeService.close();
					builder = new Builder(SetUpDeviceActivity.this);
				    builder.setTitle(R.string.tips);  
				    builder.setMessage(R.string.setting_failed);  
				    builder.setPositiveButton(getString(android.R.string.ok), null);  
				    builder.show();
					break;
				case NetWorkError:  //网络连接失败
					if(mBluetoothLeService!=null) mBluetoothLeService.close();
					builder = new Builder(SetUpDeviceActivity.this);
				    builder.setTitle(R.string.tips);  
				    builder.setMessage(R.string.NetWorkError);  
				    builder.setPositiveButton(getString(android.R.string.ok), null);  
				    builder.show();
					break;
				default:
					break;
				}
			}
		};
	}	
	
	private void initView(){	
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.app_name);
		btn_bind = (Button) findViewById(R.id.bt_bind);
		btn_unbind = (Button) findViewById(R.id.bt_remove);		
		top_title_time = (TextView) findViewById(R.id.top_title_time);
		top_title_battery = (TextView) findViewById(R.id.top_title_battery);
		
		btn_bind.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The bind flow goes on in TurnOnZefit. Finishing here keeps this screen off the
				// back stack, so it is rebuilt with fresh state when opened again.
				Intent mIntent = new Intent(SetUpDeviceActivity.this, TurnOnZefit.class);
				startActivity(mIntent);	
				finish();
			}
		});
		PublicData.BindingPedometer = PublicData.isBindingPedometer(this,false);//查询绑定状态
		btn_unbind.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {	
				AlertDialog.Builder builder = new Builder(SetUpDeviceActivity.this);
				builder.setTitle(R.string.remove_hint);  
				builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() { 					
					@Override
					public void onClick(DialogInterface dialog, int which) {						
						// The unbind work runs off the UI thread, and its outcome comes back only
						// as a message to mHandler.
						new Thread(UnBindRunnable).start();	
					}
				});
				builder.setNegativeButton(getString(android.R.string.no), null);
				builder.show();				
			}
		});
	}
	/**
	 * Picks which button is visible. A "result" extra equal to "REG" forces the bind button
	 * whatever the flag says; otherwise the flag decides. Example: flag true with no extras shows
	 * unbind and hides bind, while flag true with result "REG" shows bind. A missing extra leaves
	 * rslt null, which "REG".equals handles.
	 */
	private void testBinding(){  //绑定测试
		Bundle bundle = getIntent().getExtras();
		String rslt = "";
		if (bundle != null) {
			rslt = bundle.getString("result");
		}
		Log.d(TAG, "=========BindingPedometer flag:" + PublicData.BindingPedometer);
		Log.d(TAG, "=========result flag:" + rslt);
		if("REG".equals(rslt) ){   //刚刚解绑状态
			btn_unbind.setVisibility(View.GONE);
			btn_bind.setVisibility(View.VISIBLE);
		}else{
			if(!PublicData.BindingPedometer){ //未绑定设备
				btn_unbind.setVisibility(View.GONE);
				btn_bind.setVisibility(View.VISIBLE);
			}else{  //已绑定或绑定成功
				btn_unbind.setVisibility(View.VISIBLE);
				btn_bind.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onResume() {
		PublicData.BindingPedometer = PublicData.isBindingPedometer(this,false);//查询绑定状态
		Log.d(TAG,"bindeing ="+PublicData.BindingPedometer);
		testBinding();
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver fires right after
		// registering and the title bar fills at once. Each registration is paired with the
		// unregister in onPause.
		registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		unregisterReceiver(mBatteryInfoReceiver);
		super.onPause();
	}
	//返回
	public void btn_return_clicked(View view){
		// Returns to MainActivity with dateType set to "settings_item_key", then finishes so this
		// screen is not left underneath.
		Intent mIntent = new Intent(SetUpDeviceActivity.this, MainActivity.class);	
		Bundle bundle = new Bundle();
		bundle.putString("dateType", "settings_item_key");
		mIntent.putExtras(bundle);
		startActivity(mIntent);
		finish();
	}
	/*解绑设备*/
	Runnable UnBindRunnable = new Runnable() {		
		public void run() {
			Log.d(TAG, "---BindRunnable---");
			// No network or device call happens here. The runnable posts UnbindingSuccess at once,
			// so the success branch of mHandler always follows the confirmation.
			mHandler.obtainMessage(UnbindingSuccess, "UnBingOK!").sendToTarget();			
		}
	};
	
	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() { 
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int level = intent.getIntExtra("level", 0); // 当前电量
				int scale = intent.getIntExtra("scale", 100); // 总电量
				// Integer math truncates; for example, level 37 and scale 40 give 3700 / 40 = 92.
				// The default scale of 100 applies only when that extra is absent.
				int percent = (level * 100) / scale;
				Log.d(TAG, "===电量："+percent+"%");
				top_title_battery.setText(percent+"%");
				//设置当前时间
				SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
				String date= sDateFormat.format(new Date());
				top_title_time.setText(date);
			}
		}
	};
	
	@Override
	public void onDestroy() {		
		Logger.w(TAG, "onDestroy()-->");		
		super.onDestroy();
	}
	
	/*AC连接服务*/
	public void bindLeService() {
		mIsBind = true;
		Intent gattServiceIntent = new Intent(SetUpDeviceActivity.this, BluetoothLeService.class);
		// Binding is asynchronous. mBluetoothLeService stays null until onServiceConnected runs,
		// and GATT actions start arriving once registerReceiver returns.
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
		registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());			
	}
	
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			// This is the only place mBluetoothLeService gets a non-null value.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();		
			Log.i(TAG, "onServiceConnected()-->mBluetoothLeService="+String.valueOf(mBluetoothLeService));
		}
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};
	/**
	 * 广播接收器
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Logger.i(TAG, "BroadcastReceiver.action="+action);
			// The action strings are compared literally and must equal the ones the service
			// broadcasts.
			if ("cn.l28s.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {  //已经连接
				mConnected = true;				
			} else if ("cn.l28s.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED".equals(action)) { //已经断开连接
				mConnected = false;				
			} else if ("cn.l28s.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) { //读取GATT SERVICE
				//=====以下操作，是模拟与设备通讯
				getGattServiceAndSendData();				
			} else if ("cn.l28s.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) { //获取到数据
				byte[] bytes = intent.getByteArrayExtra("cn.l28s.selnorex.pedometer.service.EXTRA_DATA");
				Logger.e(TAG, "获取到的数据："+NumberUtils.bytes2HexString(bytes));
				parseBytesArray(bytes);		
			}
		}
	};
	/** 解析返回 **/
	private void parseBytesArray(byte[] bytes){
		/** 返回时间校准成功---6E [05] 00 01 DE(end)   有时前面多了后面少了*/
		Logger.d(TAG,"===>>parseBytesArray");
		Logger.d(TAG,"===>>bytes.length:"+bytes.length);
		Logger.d(TAG,"===>>获取到的bytes:"+NumberUtils.bytes2HexString(bytes));		
		// Frames are recognised by their length and by the 0x6E first byte. The byte comparisons
		// are exact because 0x6E and 0x00 fit in a signed byte.
		if(bytes.length==5 && bytes[0]==0x6E && bytes[2]==0x00){
			byte control = bytes[4];
			if(control==0x00){// 数据包对错

			}else if(control==0x01){

			}
		}
		//系统服务
		if(bytes.length==6 && bytes[0]==0x6E){
			// A 6-byte frame starting with 0x6E carries its status in the third byte, which is
			// checked against 0x01 and 0x02.
			byte deviceIsSet = bytes[2]; //1标示盒子初始化完成或已经绑定过设备了,0表示系统没有初始化，前台跳转到盒子初始化界面进供应商初始化
			if(deviceIsSet==0x01){//已初始化
	
			}else if(deviceIsSet==0x02){ //没有初始化
	
			}
		}
	}
		
	//取得GATT SERVICE等
	private void getGattServiceAndSendData(){
		//取得服务名
		mGattPedometerService = mBluetoothLeService.getPedometerGattService();
		// If the pedometer service is missing, both characteristic fields keep their earlier
		// values (null on the first discovery), and sendOrderToDevice then sends nothing.
		if (mGattPedometerService != null) {
			mGattPedometerCharacteristic_1 = mGattPedometerService.getCharacteristic(BluetoothLeService.NOTIFY_CHARACTERISTIC);
			mGattPedometerCharacteristic_2 = mGattPedometerService.getCharacteristic(BluetoothLeService.WRITE_CHARACTERISTIC);
		}
		Logger.i(TAG, "mGattPedometerService="+mGattPedometerService+" Ch_1="+mGattPedometerCharacteristic_1+" Ch_2="+mGattPedometerCharacteristic_2);
		orderType = 11;
		sendOrderToDevice(orderType);
	}
	/** 发送一条命令给设备 **/
	private void sendOrderToDevice(int orderType) {
		// Nothing is sent or logged unless the service and both characteristics are present.
		if(mBluetoothLeService!=null&& mGattPedometerCharacteristic_1!=null&&mGattPedometerCharacteristic_2!=null){	
			Logger.i(TAG,"b================b>>>orderType:"+orderType);
			byte[] bytes=null;
			Calendar calendar = Calendar.getInstance(); 
			switch (orderType) {
			case 1:  //校准时间指令   6E 01 0F 01 8F
				bytes = new byte[]{0x6E,0x01,0x0F,0x01,(byte)0x8F};
				break;
			case 2: //系统服务  6E 01 1B 01 8F
				bytes = new byte[]{0x6E,0x01,0x1B,0x01,(byte)0x8F};
				break;
			case 11:  //同步时间
				bytes = new byte[]{0x6E,0x01,0x04,0x01,(byte)0x8F};
				break;
			case 18:  //下载图片
				// 6E 01 18 01 8F
				bytes = new byte[]{0x6E,0x01,0x18,0x01,(byte)0x8F};
				break;
			case 15:  // 校准时间   6E 01 15 (年月日时分秒)*控制 
				// The year takes two entries from NumberUtils.intToByteArray, index 3 and then
				// index 2; every other field takes index 3. Calendar.MONTH counts from 0, hence
				// the +1: March is 2 and is sent as 3. The frame is 11 bytes: three header bytes,
				// two for the year, five for month through second, then 0x8F.
				bytes = new byte[]{0x6E,0x01,0x15,NumberUtils.intToByteArray(calendar.get(Calendar.YEAR))[3]
						,NumberUtils.intToByteArray(calendar.get(Calendar.YEAR))[2]
						,NumberUtils.intToByteArray((calendar.get(Calendar.MONTH)+1))[3]
						,NumberUtils.intToByteArray(calendar.get(Calendar.DAY_OF_MONTH))[3]
						,NumberUtils.intToByteArray(calendar.get(Calendar.HOUR_OF_DAY))[3]
						,NumberUtils.intToByteArray(calendar.get(Calendar.MINUTE))[3]
						,NumberUtils.intToByteArray(calendar.get(Calendar.SECOND))[3]						
						,(byte)0x8F};
				SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Logger.i(TAG,"当前时间="+s.format(calendar.getTime()));
				break;
			case 19:  //解绑设备   
				// A 12-byte frame: four header bytes, then two for the year, then month and day
				// from the calendar. Next come the fixed values 170, 50 and 50 where case 15 puts
				// the time, then 0x8F.
				bytes = new byte[]{0x6E,0x01,0x0B,(byte)0x00,NumberUtils.intToByteArray(calendar.get(Calendar.YEAR))[3]
						,NumberUtils.intToByteArray(calendar.get(Calendar.YEAR))[2]
						,NumberUtils.intToByteArray((calendar.get(Calendar.MONTH)+1))[3]
						,NumberUtils.intToByteArray(calendar.get(Calendar.DAY_OF_MONTH))[3]
						,NumberUtils.intToByteArray((170))[3]
						,NumberUtils.intToByteArray((50))[3]
						,NumberUtils.intToByteArray((50))[3]						
						,(byte)0x8F};
				break;
			}
			mBluetoothLeService.sendDataToPedometer(bytes);
			Logger.w(TAG,"要发送的命令是="+NumberUtils.bytes2HexString(bytes));
		}		
	}
}
