/*
 * Runs the pairing screen for a pedometer band: it scans for a Bluetooth LE device whose name
 * starts with the selected model prefix, connects through the bound BluetoothLeService, and drives
 * a fixed command sequence over it. Outgoing frames are built by the private builder methods and
 * sent by sendOrderToDevice. Replies arrive as broadcasts in mGattUpdateReceiver and go to
 * parseBytesArray, which advances orderType and sends the next command. Background runnables only
 * post messages to mHandler, so outcomes are applied on the main thread. The many boolean fields
 * are shared state between the scan callback, receiver and handler, and scanLeDevice(true) resets
 * them before each attempt.
 */
package cn.selnorex.ledong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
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
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.HttpUtil;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import apps.utils.ProtocolUtils;
import apps.utils.PublicData;

import cn.selnorex.ledong.service.BluetoothLeService;
import cn.selnorex.ledong.service.DBService;
import cn.selnorex.ledong.service.HttpResDataService;
import cn.peldadex.ledong.activity.R;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;

public class DeviceSearchingActivity extends Activity {
	private final static String TAG = "DeviceSearchingActivity";
	private static final int REQUEST_ENABLE_BT = 2111;
	/**
	 * Delay before the SCANTIMEOUT message ends a search attempt, whether or not a device was
	 * found.
	 */
	private static final long SCAN_PERIOD = 60000; //60秒
	/**
	 * Set once binding succeeds; btn_next_clicked then opens MainActivity instead of starting a
	 * new search.
	 */
	private boolean IsFindDevice=false;
	private ProgressDialog mProgressDialog = null;
	private Handler mHandler;
	private boolean mScanning;
	private Button btn_next = null;
	private BluetoothAdapter mBluetoothAdapter;	
	/**
	 * Written in several places but never read in the code shown here.
	 */
	private boolean DisMissH1=false;		
	/**
	 * Device serial text read from the band's 24-byte reply; saved as the bound ID on success and
	 * shown in the already-bound dialog.
	 */
	private String Sn="";
	/**
	 * Current step of the command sequence described in the block below; the receiver and
	 * parseBytesArray both read and rewrite it.
	 */
	private int orderType=0;
	/**
	 * Reset to 0 on each connection and set to 1 after the serial or an acknowledgement; a value
	 * of 100 triggers a special branch in parseBytesArray.
	 */
	private int retValue=0;
	/**
	 * Counts automatic reconnects after a GATT disconnect; reconnecting stops at 50 and the count
	 * is reset only when a new scan starts.
	 */
	private int reconnectCount=0;
	/**
	 * False on a fresh scan, true after any automatic reconnect, so services discovered later
	 * resume the current step instead of asking for the serial again.
	 */
	private	boolean reconnectFlag =false;
	/**
	 * Set once a bind outcome has been handled, so a later SCANTIMEOUT for the same scan does not
	 * stop scanning or show failure.
	 */
	private boolean AlreadyReturn=false;
	/**
	 * True between bindLeService and onStop; mHandler ignores every message while it is false.
	 */
	private boolean mIsBind=false;
	/**
	 * Makes onResume start a search automatically only on the first resume after onCreate.
	 */
	private boolean isFirstCreate=false;
	private DBService dbService;
	private TextView tv_result;
	private ImageView img_result;
	private TextView tv_info;
	private ImageView imageview_pedometer;
	private BluetoothGattService mGattPedometerService;
	
	/**
	//orderType :
	 * 0，请求SN
	 * 1，请求版本
	 * 2，发送用户数据
	 * 3，同步时间
	 * 4，清除提醒
	 * 5，设置显示单位
	 * 6，绑定流程完成
	 * reconnectFlag重新连接时置为true
	 */
	
	/**绑定成功*/
	private static final int BindingSuccess = 0x0B03;
	/** 流程中发现重复绑定引导界面 */
	private static final int Alreadybinding_FAIL = BindingSuccess + 0x01;
	/** 发生同类型绑定错误  */
	private static final int SameTypeBinding_FAIL = BindingSuccess + 0x02;
	/** 网络错误 */
	private static final int NetWorkError = BindingSuccess + 0x03;
	/** 扫描超时 */
	private static final int SCANTIMEOUT = BindingSuccess + 0x04;
	/** 继续绑定 */
	private static final int ContinueBinding = BindingSuccess + 20;

	/**
	 * Tag for the current scan, drawn in scanLeDevice and carried in the timeout message's arg1.
	 */
	private int randomCode;
	private Random rand;
	/**
	 * Set by the ContinueBinding message so the next service discovery starts at the user-data
	 * step (orderType 2).
	 */
	private boolean CanContinueBind=false;
	/**
	 * Blocks automatic reconnect after the serial is read, because the activity itself closes the
	 * link at that point.
	 */
	private boolean NotReConnect=false; //不允许连接
	private int firmWareMainVer=0;
	private int firmWareSubVersion;
	private int fireWareModVer=0;
	private HttpUtil mHttpUtil = null;	
	private String deviceType;
	private Context mContext;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.device_searching_view);
		// Keeps the screen on while a scan or connection is in progress.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mContext = this;
		dbService = new DBService(DeviceSearchingActivity.this);
		deviceType="L28";
		// Fixed seed, so the sequence of scan codes repeats each time the activity is created.
		rand=new Random(65);  
		initView();
		mHttpUtil = new HttpUtil(this);		
		isFirstCreate=true;
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		// Bluetooth and bind outcomes all end up here on the main thread; messages are dropped
		// unless the service is currently bound.
		mHandler=new Handler()
		{
			public void handleMessage(Message msg){
				if(mIsBind)
				{
					switch (msg.what) {
						// Success closes the link, stores the device address and serial as the
						// current binding, starts the server request on a background thread and
						// clears today's cached sport data and all reminder notes.
						case BindingSuccess:
							if(mBluetoothLeService!=null)mBluetoothLeService.close();
							AlreadyReturn=true;
							Log.i(TAG, "bindok......................");
							closeProgressDiag();
							// The same "setting" preferences file is later read by
							// GetSynPerSonData and other screens.
							ConfigHelper.setSharePref(DeviceSearchingActivity.this, "setting", "MAC_KEY", mDeviceAddress);
							ConfigHelper.setSharePref(DeviceSearchingActivity.this, "setting", "CURRENT_BIND_ID_ITEM", Sn);
							ConfigHelper.setSharePref(DeviceSearchingActivity.this, "setting", "CURRENT_SAME_USER_ITEM", true);
							new Thread(DeleteSportDataRunnable).start();
							PublicData.BindingPedometer=true ;
							IsFindDevice=true;
							//清除当天的缓存运动数据
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					        Calendar cal1 = Calendar.getInstance();
					        String curDay = sdf.format(cal1.getTime());
							// Uses the same day string for both ends so only today's cached rows
							// are removed.
							dbService.delSportsCacheData(curDay, curDay);
							Log.d(TAG, "bind  delete today data :"+curDay);							
							IsFindDevice=true;
							dbService.deleteRemindNotesTableData();//清除通知提醒记录
							dbService.deleteRemindNotesTableData();//清除通知提醒记录							
							DisMissH1=true;
							// Shows the success state, which turns the button into "next".
							Set_DisplayStatus(1);
						   break;						   
						// Both failure cases close the link and mark the attempt as returned
						// before showing a dialog and the failure state.
						case Alreadybinding_FAIL:
							if(mBluetoothLeService!=null)mBluetoothLeService.close();
							AlreadyReturn=true;
							Log.d(TAG,(String)msg.obj);
							DisMissH1=true;
							closeProgressDiag();
							DialogUtil.commonDialog(DeviceSearchingActivity.this, getString(R.string.app_name), getString(R.string.ZefitAlreadyBind)+"\n D/N: "+Sn);
							Set_DisplayStatus(2);
							break;
						case SameTypeBinding_FAIL:
							if(mBluetoothLeService!=null)mBluetoothLeService.close();
							AlreadyReturn=true;
							closeProgressDiag();
							DialogUtil.commonDialog(DeviceSearchingActivity.this, getString(R.string.app_name), getString(R.string.NotAllowSameTypeBind));
							Set_DisplayStatus(2);
							break;
						// Ignores timeouts from earlier scans: if scan A posts code 123 and a
						// restart picks 456, A's message arrives with arg1 123 and is skipped.
						case SCANTIMEOUT:
							if(randomCode==msg.arg1)
							{
								// Scanning is stopped only when no bind outcome has been handled
								// yet; the failure state is shown only if no device was bound.
								if(!AlreadyReturn)
								{
									mScanning = false;
									mBluetoothAdapter.stopLeScan(mLeScanCallback);
									closeProgressDiag();
									if(!IsFindDevice) Set_DisplayStatus(2);
								}
							}
							break;
						// Second connection after the serial was read: mark that discovery should
						// start at the user-data step and allow reconnects again.
						case ContinueBinding:
							Log.i(TAG, "Continue Bind......................");
							CanContinueBind=true;
							orderType=2;
							isNeedConnect=true;
							NotReConnect=false;
							if(mBluetoothLeService!=null){
								BluetoothLeService.NeedSynTime = false;
								// The first connection of an attempt also clears NeedSynTime
								// before connecting, the same as this step.
								mBluetoothLeService.connect(mDeviceAddress);
							}
							break;
						// Covers NetWorkError and any other code; msg.obj is cast to String, so
						// senders must pass a string.
						default:
							if(mBluetoothLeService!=null)mBluetoothLeService.close();
							AlreadyReturn=true;
							closeProgressDiag();
							Log.d(TAG,(String)msg.obj);
							DialogUtil.commonDialog(DeviceSearchingActivity.this, getString(R.string.app_name), getResources().getString(R.string.serverNotRespond));
							break;
					 }
				}
			}
		};		
	}
	
	/**
	 * Despite its name, this posts the initial user-data request built from the stored auth key
	 * and hands the response to HttpResDataService; it runs on its own thread because the HTTP
	 * call blocks.
	 */
	Runnable DeleteSportDataRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			 	Log.d(TAG, "---BindRunnable---");
				String url = ProtocolUtils.requestUrl;
				Log.d(TAG, "请求地址：" + url);
				// The trailing number selects the preference type in ConfigHelper; 1 is used for
				// string reads throughout this class.
				String current_AuthKey_item = (String)ConfigHelper.getSharePref(mContext, "setting", "CURRENT_AUTHKEY_ITEM", 1);
				//发送用户信息数据
				String params = ProtocolUtils.getInitUserDataParams(current_AuthKey_item);
				int resultCode = mHttpUtil.httpPostWithJSON(url, params);
				String result = mHttpUtil.httpResponseResult;
				// The "2" argument is passed unchanged to commonParse, which decides how this
				// response is handled.
				new HttpResDataService(mContext).commonParse(resultCode, result, "2");
		}
	};
	
	/**
	 * Started by parseBytesArray after the display-unit acknowledgement; it only posts
	 * BindingSuccess so the outcome runs on the main thread.
	 */
	Runnable BindRunnable = new Runnable()
	{             
	  @Override
	  public void run()
	  {
		    Log.d(TAG, "---BindRunnable---");
      	mHandler.obtainMessage(BindingSuccess, "BingOK!").sendToTarget();			  
      }      
    };
    
	/**
	 * Started after the serial is read; it posts ContinueBinding, which reconnects and continues
	 * at the user-data step.
	 */
	Runnable CheckBindRunnable = new Runnable()
	{
	        @Override
	        public void run()
	        {
		    	 Log.d(TAG, "---BindRunnable---");
			 	mHandler.obtainMessage(ContinueBinding, "ContinueBind!").sendToTarget();
	        }
	};
		
    //同步时间给乐动手环
    private byte[] SynTimeToZefit() {   
    	// Builds the time-sync frame from the phone's current local time; each field is one byte.
    	Calendar calendar = Calendar.getInstance(); 	
		int year = calendar.get(Calendar.YEAR);
		// The year is written low byte first, then high byte (year >> 8), and the month gets +1
		// because Calendar.MONTH counts from 0.
		byte[] S_time = new byte[] {
		        (byte) 0x6e,// packet start
		        (byte) 0x01,// Customer ID
		        (byte) 0x15,// Command ID
		        (byte) (year),
		        (byte) (year >> 8),
		        (byte) (calendar.get(Calendar.MONTH) + 1),
		        (byte) calendar.get(Calendar.DAY_OF_MONTH),
		        (byte) calendar.get(Calendar.HOUR_OF_DAY),
		        (byte) calendar.get(Calendar.MINUTE),
		        (byte) calendar.get(Calendar.SECOND),
		        (byte) 0x8f // End
		    };
		return S_time;
	}
	
	
	/**
	 * Tells the services-discovered branch that it should start sending commands; it is cleared
	 * there, so only the first discovery after a connect request sends anything.
	 */
	private boolean isNeedConnect=false;
	private boolean mConnected = false;
	private String mDeviceAddress;// 连接对应的设备MAC地址
	private BluetoothLeService mBluetoothLeService;
	
	/**
	 * mBluetoothLeService is set here when the bind completes and is cleared in onStop.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			Log.i(TAG, "onServiceConnected()-->mBluetoothLeService=" + mBluetoothLeService);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
		}
	};	
	
	/**
	 * Receives the service's GATT broadcasts while bound; registered in bindLeService and
	 * unregistered in onStop.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Logger.i(TAG, "BroadcastReceiver.action=" + action);
			if ("cn.l28s.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {
				mConnected = true;
			} else if ("cn.l28s.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED".equals(action)) {
				mConnected = false;
				Log.d(TAG, "disconcted  ordertype:"+orderType+"reconnectcount:"+reconnectCount+"  CanContinueBind:"+CanContinueBind);
				if((orderType<6)&&(reconnectCount<50))
				{
					if(NotReConnect)
					{
						Log.d(TAG, "Not allow reconnect");
					}
					else
					{
						Log.d(TAG, ">>reconnect... ordertype:"+orderType);
						reconnectFlag=true;
						isNeedConnect=true;
						retValue=0;
						reconnectCount++;
						// The time-sync flag is left off while the serial or version is still
						// being asked for, and set on for later steps.
						if(orderType<=1)
						{
							 BluetoothLeService.NeedSynTime = false; 
						}
						else
						{
							BluetoothLeService.NeedSynTime = true;
						}
						// Sets isNeedConnect first so the coming service discovery resends the
						// current command.
						mBluetoothLeService.connect(mDeviceAddress);
					}
				}
			} else if ("cn.l28s.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				Log.d(TAG, "DISOVERD:"+reconnectFlag+"ordertype:"+orderType);
				// Only the discovery that follows a connect request starts sending; repeated
				// discoveries are ignored.
				if(isNeedConnect)
				{
					isNeedConnect=false;
					NotReConnect=false;				
					retValue=0;
					Log.d(TAG, "reflag:"+reconnectFlag+"ordertype:"+orderType);					
					// Three cases: continuing after the serial check gives step 2, a fresh
					// connection gives step 0, and a reconnect keeps the step except that 2 moves
					// on to 3.
					if(CanContinueBind)
					{
						orderType=2;
						CanContinueBind=false;
					}					
					else if(!reconnectFlag)
					{
						orderType=0;
					}					
					else
					{												
						if(orderType==2)
						{
							orderType=3;
						}
					}
					// On a reconnect at step 4 or 5, that command is resent as it stands.
					sendOrderToDevice(orderType);				
				}
			} else if ("cn.l28s.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {				
				// Raw reply bytes from the band; parseBytesArray tells frames apart by length and
				// fixed byte positions.
				byte[] revbuff = intent.getByteArrayExtra("cn.l28s.selnorex.pedometer.service.EXTRA_DATA");
				Logger.e(TAG, "获取到的数据2："+NumberUtils.bytes2HexString(revbuff));
				parseBytesArray(revbuff);
			}
		}
	};
	
	/**
	 * Maps a step number to its frame and writes it through the service; nothing is sent when the
	 * service is not bound.
	 */
	private void sendOrderToDevice(int orderType)
	{
		if (mBluetoothLeService != null) {
			byte[] sendbuff = null;
			switch(orderType)
			{
				case 0: //获取SN
					sendbuff=new byte[] { 0x6e, 0x01, 0x03, 0x03, (byte) 0x8f };
					break;
				case 1: //获取版本
					sendbuff=new byte[] { 0x6e, 0x01, 0x04, 0x01, (byte) 0x8f };
					break;
				case 2: //发送用户数据
					sendbuff=GetSynPerSonData();
					break;
				case 3: //发送时间
					sendbuff=SynTimeToZefit();
					break;
				case 4: //清除提醒
					sendbuff = CleanReminds();
					break;
				case 5:
					sendbuff = SetDisPlayUnit();
					break;
				default:
					break;
			}
			// Step 6 and other unlisted values fall to the default case, so sendbuff is null here.
			mBluetoothLeService.sendDataToPedometer(sendbuff);
			Logger.w(TAG, "要发送的命令是=" + NumberUtils.bytes2HexString(sendbuff));
		}
	}
	
	/**
	 * 设置单位类型，英制时为2，否则为0
	 */
    private byte[] SetDisPlayUnit() {
		// Builds a five-byte frame whose fourth byte is the unit code taken from the "heightunit"
		// preference.
		byte[] S_unittype = new byte[5];
		S_unittype[0] = 0x6e;
		S_unittype[1] = 0x01;
		S_unittype[2] = 0x34;
		S_unittype[4] = (byte) 0x8f;
		
		String unittype = (String) ConfigHelper.getSharePref(this,
                "setting", "heightunit", 1);
		// The string "0" selects unit code 2; any other value, including a missing one, gives 0.
		if ("0".equals(unittype)) {
			S_unittype[3] = 2;
		} else {
			S_unittype[3] = 0;
		}
		return S_unittype;
	}
    
    /** 同步用户信息到手环的命令 */
	private byte[] GetSynPerSonData() {
		// The preset bytes stay in the frame if anything below throws before overwriting them.
		byte[] S_data = new byte[12];
		S_data[0] = 0x6e;
		S_data[1] = 0x01;
		S_data[2] = 0x12;   
		S_data[4] = 0x07;
		S_data[5] = -70;
		S_data[6] = 8;
		S_data[7] = 2;
		S_data[8] = -86;
		S_data[9] = 27;
		S_data[10] = 88;
		S_data[11] = (byte) 0x8f;
		
		try {
			// Reads sex, height, weight and birth date from preferences; a missing value or a
			// wrong type throws and is swallowed by the catch below.
			boolean isMale = (Boolean) ConfigHelper.getSharePref(this,
                    "setting", "SEX_ITEM", 4);
			String S_height = (String) ConfigHelper.getSharePref(this,
                    "setting", "info_height", 1);	
			String S_weight = (String) ConfigHelper.getSharePref(this,
                    "setting", "info_weight", 1);
			
			int current_year = (Integer) ConfigHelper.getSharePref(this,
                    "setting", "YEAR_ITEM", 2);
			int current_month = (Integer) ConfigHelper.getSharePref(this,
                    "setting", "MONTH_ITEM", 2);
			int current_day = (Integer) ConfigHelper.getSharePref(this,
                    "setting", "DAY_ITEM", 2);
			 
			// Height and weight are stored as text and parsed here; an empty or non-numeric string
			// throws and leaves the preset bytes.
			double d_height = Double.parseDouble(S_height);
			double d_weight = Double.parseDouble(S_weight);

			if (isMale) {
				S_data[3] = (byte) 0; // 男性
			} else {
				S_data[3] = (byte) 1;// 女性
			}
			String unittype = (String) ConfigHelper.getSharePref(this,
                    "setting", "heightunit", 1);
			// With heightunit "0", 70 inches gives 70 × 2.54 = 177.8, cut to 177 cm, and 150 lb
			// gives 0.4535924 × 150 × 100 = 6803.886, cut to 6803 (hundredths of a kg).
			if ("0".equals(unittype)) {// 英制 0 inches lbs;
				d_height = (d_height * 2.54);
				d_height = (int) d_height;
				d_weight = (0.4535924 * d_weight * 100);
				d_weight = (int) d_weight;
			} else {// 公制 1 cm kg
				// Metric weight becomes hundredths of a kg, for example 70.5 kg gives 7050.
				d_weight = (d_weight * 100);
				d_weight = (int) d_weight;
			}
			// Weight is clamped to 3000..27700 hundredths of a kg, so 25.0 kg is sent as 3000 and
			// 300 kg as 27700.
			if (d_weight < 3000 || d_weight > 27700) {
				if (d_weight < 3000) {
					d_weight = 3000;
				} else if (d_weight > 27700) {
					d_weight = 27700;
				}
			}
			Log.d(TAG,"height is " + d_height + "weight is " + d_weight);
			// Stores the values just sent so other code can compare them later.
			ConfigHelper.setSharePref(this, "setting",
                    "SEX_OLD_ITEM", isMale);
			ConfigHelper.setSharePref(this, "setting",
                    "HEIGHT_OLD_ITEM", (int)d_height);
			ConfigHelper.setSharePref(this, "setting",
                    "WEIGHT_OLD_ITEM", d_weight);
			
			// Invalid birth fields fall back to the year set in the code here and to month 1 and
			// day 1; a day such as 31 in a 30-day month is not rejected.
			if(current_year<1900){
				current_year = 2014;
			}
			if(current_month<1||current_month>12){
				current_month = 1;
			}
			if(current_day<1||current_day>31){
				current_day = 1;
			}
			// Takes elements [3] then [2] of the NumberUtils array for the year, and for weight
			// below.
			S_data[4] = NumberUtils.intToByteArray(current_year)[3];
			S_data[5] = NumberUtils.intToByteArray(current_year)[2];
			S_data[6] = (byte)current_month;
			S_data[7] = (byte)current_day;
			// Height goes in a single byte, so heights above 255 cm are truncated by the byte
			// cast.
			S_data[8] = (byte)d_height;
			// Weight goes in two bytes; after the clamp it is at most 27700, which fits in 16
			// bits.
			S_data[9] = NumberUtils.intToByteArray((int)d_weight)[3];
			S_data[10] = NumberUtils.intToByteArray((int)d_weight)[2];
			Log.d(TAG, NumberUtils.binaryToHexString(S_data));
		} catch (Exception e) {
		
		}
		// Returns the frame even after an exception, so the band may get partly default data.
		return S_data;
	}
    
    /**
     * Fixed five-byte frame with no variable fields; step 4 sends it and its acknowledgement leads
     * to step 5.
     */
    private byte[] CleanReminds() {
		byte[] S_CleanReminds = new byte[5];
		S_CleanReminds[0] = 0x6e;
		S_CleanReminds[1] = 0x01;
		S_CleanReminds[2] = 0x21;
		S_CleanReminds[3] = 0x01;		
		S_CleanReminds[4] = (byte) 0x8f;
		return S_CleanReminds;
	}
    
    /**解析获取的手环数据返回数据，进行下一步操作，总体流程就主要在这里控制*/
	private void parseBytesArray(byte[] RevBuff) {
		// Serial reply: 24 bytes, command byte 0x04, ending in -113, which is the same 0x8f end
		// byte the outgoing frames use as a signed Java byte.
		if(RevBuff.length==24&& RevBuff[0]==0x6E &&RevBuff[2]==0x04&&RevBuff[23]==-113)
		{
			try {
				// Bytes 3 to 22 are the 20 characters of the serial, decoded as US-ASCII.
				byte[] Sn_b=Arrays.copyOfRange(RevBuff, 3, 23);
				Sn=new String(Sn_b,"US-ASCII");	
				Log.d(TAG, "SN :"+Sn);
				Toast.makeText(DeviceSearchingActivity.this, "D/N:"+Sn, Toast.LENGTH_SHORT).show();				
				retValue=1;		
				CanContinueBind=false;
				Log.d(TAG, "SN get success ,now check bind....");
				// Set before closing so the disconnect broadcast this close causes does not start
				// a reconnect.
				NotReConnect=true;
				// The link is dropped after the serial; the bind continues only when
				// CheckBindRunnable posts ContinueBinding and the handler reconnects.
				if(mBluetoothLeService!=null)mBluetoothLeService.close();				
				new Thread(CheckBindRunnable ).start();			
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		else if(RevBuff.length==6&& RevBuff[0]==0x6E &&RevBuff[2]==0x09&&RevBuff[5]==-113)
		{
			// A six-byte version reply has no modifier byte, so -1 is stored for it.
			firmWareMainVer=RevBuff[3];
			firmWareSubVersion=RevBuff[4];
			// The seven-byte version reply below differs only in giving the modifier from byte 5.
			fireWareModVer = -1 ;
			//需要记录当前固件版本号 0.0.0   三个字节，主版本 子版本 修饰子版本号
			ConfigHelper.setSharePref(DeviceSearchingActivity.this, "setting",
                    "CURRENT_VER_MAJOR_ITEM", (int)RevBuff[3]);
			ConfigHelper.setSharePref(DeviceSearchingActivity.this, "setting",
                    "CURRENT_VER_MINOR_ITEM", (int)RevBuff[4]);
			ConfigHelper.setSharePref(DeviceSearchingActivity.this, "setting",
                    "CURRENT_MOD_MINOR_ITEM", fireWareModVer);
			
			// After a version reply, the step stays at 1 and the version request is sent again.
			orderType=1;
			sendOrderToDevice(orderType);
		}
		else if(RevBuff.length==7&& RevBuff[0]==0x6E &&RevBuff[2]==0x09&&RevBuff[6]==-113)
		{
			// Same handling as the six-byte reply, except the modifier version comes from byte 5.
			firmWareMainVer=RevBuff[3];
			firmWareSubVersion=RevBuff[4];
			fireWareModVer = (int) RevBuff[5];
			//需要记录当前固件版本号 0.0.0   三个字节，主版本 子版本 修饰子版本号
			ConfigHelper.setSharePref(DeviceSearchingActivity.this, "setting",
                    "CURRENT_VER_MAJOR_ITEM", (int)RevBuff[3]);
			ConfigHelper.setSharePref(DeviceSearchingActivity.this, "setting",
                    "CURRENT_VER_MINOR_ITEM", (int)RevBuff[4]);
			ConfigHelper.setSharePref(DeviceSearchingActivity.this, "setting",
                    "CURRENT_MOD_MINOR_ITEM", fireWareModVer);
			
			orderType=1;
			sendOrderToDevice(orderType);
		}
		else if(RevBuff.length==6&& RevBuff[0]==0x6E &&RevBuff[2]==0x01)
		{
			// Acknowledgement frames are 6 bytes with byte 2 equal to 0x01, byte 3 the command
			// being acknowledged and byte 4 equal to 0 on success; retValue 100 is checked first.
			if(retValue==100)
			{
				if(!reconnectFlag)// 该标志位在重连的时候重新赋值为 true 
					orderType=1;
				retValue=1;
				sendOrderToDevice(orderType);
			}
			else if(RevBuff[4]==0x00&&RevBuff[3]==0x15)
			{
				// A time acknowledgement moves step 3 on to clearing reminders; at any other step
				// the current command is resent.
				if (orderType==3){
					orderType=4;
					sendOrderToDevice(orderType);
				}else sendOrderToDevice(orderType);
			}
			else if(RevBuff[4]==0x00&&RevBuff[3]==0x12)
			{
				// The user-data frame (command 0x12) was accepted, so time sync follows.
				orderType=3;
				sendOrderToDevice(orderType);
			}
			else if(RevBuff[4]==0x00&&RevBuff[3]==(byte)0xB0)
			{
				// This acknowledgement sends the sequence back to the version request.
				orderType=1;
				sendOrderToDevice(orderType);
			}				
			else if(RevBuff[4]==0x00&&RevBuff[3]==0x21)
			{
				// After the reminders are cleared, the display unit is set.
				orderType=5;
				sendOrderToDevice(orderType);
			}
			else if(RevBuff[4]==0x00&&RevBuff[3]==0x34)
			{
				// The display-unit frame (command 0x34) was accepted: the sequence is done and
				// BindRunnable reports success through mHandler.
				orderType=6;//此时完成所有流程，作为绑定完成的标志位或者修补流程 的完成标志位
				Thread BRunnable = new Thread(BindRunnable);
        		BRunnable.start();
			}
			
		}
	}
	
	/**
	 * Shows the picture and tip for the model selected in preferences; the match is
	 * case-insensitive here.
	 */
	private void initView() {
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(R.string.app_name);
		IsFindDevice = false;	
		btn_next = (Button) findViewById(R.id.btn_next);
		tv_result= (TextView) findViewById(R.id.tv_result);
		tv_info= (TextView) findViewById(R.id.tv_info);		
		
		img_result= (ImageView) findViewById(R.id.imgResult);
		imageview_pedometer = (ImageView) findViewById(R.id.imageview_pedometer);
		// This local deviceType hides the field of the same name; the field is set again in the
		// scan callback.
		String deviceType = (String) ConfigHelper.getSharePref(this,"setting", "select_the_device_key", 1);
		Log.d(TAG, ">>0deviceType:"+deviceType);
		// With no saved model, the default image and tip from the layout stay in place.
		if(deviceType !=null && !"".equals(deviceType)){
				if("L10".equals(deviceType.toUpperCase())){
					tv_info.setText(getString(R.string.l10_tips));
					imageview_pedometer.setBackgroundResource(R.drawable.l_10);
				}else if("L11".equals(deviceType.toUpperCase()) ){
					tv_info.setText("");
					imageview_pedometer.setBackgroundResource(R.drawable.l_11);
				}else{
					tv_info.setText("");
					imageview_pedometer.setBackgroundResource(R.drawable.bind_select_image);
				}
		}
		// Starts in the searching state.
		Set_DisplayStatus(0);		
	}
	/**
	 * 0 is searching, 1 is success with "next", and 2 is failure with "again"; other values change
	 * nothing.
	 */
	private void Set_DisplayStatus(int the_type)
	{		
		switch (the_type) {
			case 0://搜索
	        	btn_next.setText(R.string.again);	        		                	
	        	tv_result.setText(R.string.SearchingZeFit);
	        	img_result.setVisibility(View.GONE);
	        	tv_info.setVisibility(View.VISIBLE);
				break;
			case 1://成功-下一步
	        	btn_next.setText(R.string.next);
	        	tv_result.setText(R.string.SuccessfulSetUp);
	        	img_result.setImageResource(R.drawable.pair_ok);
	        	img_result.setVisibility(View.VISIBLE);
	        	tv_info.setVisibility(View.GONE);
				break;
			case 2://失败--重试
	        	btn_next.setText(R.string.again);
	        	tv_result.setText(R.string.SetUpFailed);
	        	img_result.setImageResource(R.drawable.pair_error);
	        	img_result.setVisibility(View.VISIBLE);
	        	tv_info.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the return button, so it cancels an active scan instead of leaving the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			btn_return_clicked(null);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops scanning whenever the screen leaves the foreground; the pending timeout message is
		// not removed.
		scanLeDevice(false);
	}
	
	public void btn_return_clicked(View v) {
		Intent mIntent; 
		// While scanning, return cancels the scan and goes back to the searching state; otherwise
		// it leaves, and the target screen depends on PublicData.BindingPedometer.
		if(mScanning){
			scanLeDevice(false);
			closeProgressDiag();
			Set_DisplayStatus(0);
		} else{
			if (!PublicData.BindingPedometer) {
				mIntent = new Intent(this, TurnOnZefit.class);
			} else
				mIntent = new Intent(this, SetUpDeviceActivity.class);
			startActivity(mIntent);
			finish();
		}

	}
	 public void btn_searching_clicked(View v)
	 {	
		 
	 }

	/**
	 * Starting a scan resets every per-attempt flag and step counter, so a retry begins with a
	 * serial request and a full reconnect allowance.
	 */
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			// New tag in 0..19999; the timeout below carries it so only this scan's timeout is
			// acted on.
			randomCode=rand.nextInt(20000);			
			AlreadyReturn=false;
			isNeedConnect=true;
			reconnectFlag=false;
			reconnectCount=0;
			orderType=0;
			NotReConnect=false;
			// 超时消息，用randomCode区分本次扫描
			Message msg = Message.obtain();
			msg.arg1 = randomCode;
			msg.what = SCANTIMEOUT;
			mHandler.sendMessageDelayed(msg, SCAN_PERIOD);
            mScanning = true;
			// Uses the adapter fetched in onCreate, not the local one checked in btn_next_clicked.
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			// Stopping does not cancel the posted timeout; that message is filtered later by
			// randomCode and AlreadyReturn.
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	public void btn_next_clicked(View v)
	{	
		// Ignored while a scan is running.
		if(!mScanning){
			boolean isStartMainActivity = false;
			// Before a bind, this starts a new search after checking network and Bluetooth; after
			// a bind, it opens MainActivity.
			if(!IsFindDevice)
			{
				// The network is required because a successful bind is followed by a server
				// request.
				if(!mHttpUtil.isNetworkConnected())
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
		            builder.setTitle(R.string.os_hint_title);
		            builder.setMessage(R.string.NetWorkError);
		            builder.setPositiveButton(getString(android.R.string.ok), null);
		            builder.show();
					return;
				}				
				// Re-reads the adapter so the support and enabled checks reflect the current
				// state.
				final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
				BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
				// Checks if Bluetooth is supported on the device.
				if (mBluetoothAdapter == null) {
					Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
		            return;
		        }
				// When Bluetooth is off, this only asks the system to enable it; no scan starts
				// from this call.
				if (!mBluetoothAdapter.isEnabled()){
		            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		        }
				else
				{
					// The dialog is created once and reused; it can be cancelled, but not by
					// touching outside it.
					if (mProgressDialog == null) {
						mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading), true, true);
					} else {
						mProgressDialog.show();
					}
					mProgressDialog.setCanceledOnTouchOutside(false);
					DisMissH1=false;
					scanLeDevice(true);
				}
			}
			else
			{
				// Keeps the searching state from being set just before leaving for MainActivity.
				isStartMainActivity = true;
				Intent mIntent = new Intent(this, MainActivity.class);	
				Bundle bundle = new Bundle();
				bundle.putString("dateType", "");
				mIntent.putExtras(bundle);
				startActivity(mIntent);
				finish();
			}
			if(!isStartMainActivity){
				Set_DisplayStatus(0);
			}
		}
	}

	// Device scan callback.
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		// Each scan result is handled on the UI thread, and only the first device that matches
		// stops the scan and gets connected.
		@SuppressLint("NewApi")
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Logger.i(TAG, "device.getUuids=" + device.getUuids());
					Logger.i(TAG, "device.getdevice=" + device.getName());
					// The saved model picks the name prefix: "L10" or "L11" match exactly, and
					// anything else, including null or empty, uses "L28".
					deviceType = (String)ConfigHelper.getSharePref(DeviceSearchingActivity.this, "setting", "select_the_device_key", 1);
					Log.d(TAG, ">>deviceType:"+deviceType);
					String conDevice = "L28";
					if(deviceType ==null||"".equals(deviceType)){
					}else if("L10".equals(deviceType)){//设备设为 L10
						conDevice = "L10";
					} else if("L11".equals(deviceType)) {
						conDevice = "L11";
					}
					// Names shorter than three characters are skipped; for example "l28-ABC"
					// passes as "L28", while "L2" is skipped.
					if(device.getName()==null||device.getName().length()<=2||!conDevice.equals(device.getName().toUpperCase().subSequence(0, 3)))
							return;
					Logger.d(TAG,">>>>>>>>>>>>3333");
					// This is the address that is connected, reconnected and saved as MAC_KEY on
					// success.
					mDeviceAddress = device.getAddress();
					Log.d(TAG, "find a device:"+mDeviceAddress);
					// Stops scanning before connecting.
					scanLeDevice(false);
					if(mBluetoothLeService!=null)
					{
						// Connects one second after stopping the scan. If the service is not yet
						// bound, or was unbound when the screen stopped in that second, nothing
						// connects and only the scan timeout ends the attempt.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Clears any continue flag left from an earlier attempt, so the
								// next discovery starts with the serial request.
								CanContinueBind=false;
								BluetoothLeService.NeedSynTime = false;
								if(mBluetoothLeService!=null)mBluetoothLeService.connect(mDeviceAddress);
							}
						}, 1000);					
					}
				}
			});
		}

	};

	/**
	 * Safe to call when the dialog was never created or is already dismissed.
	 */
	private void closeProgressDiag() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Binding and registering happen on every resume and are undone in onStop, so the handler
		// and receiver only work while the screen is visible.
		bindLeService();
		// Starts the search once, right after the activity is created.
		if(isFirstCreate)btn_next_clicked(null);
		isFirstCreate=false;
	}
	public void bindLeService()
	{
		// Set before the service finishes binding, so messages may be handled while
		// mBluetoothLeService is still null; every handler use checks it first.
		mIsBind=true;
		Intent gattServiceIntent = new Intent(this,BluetoothLeService.class);
		bindService(gattServiceIntent, mServiceConnection,BIND_AUTO_CREATE);
		// The receiver is registered at the same time as the bind so the two are removed together
		// in onStop.
		registerReceiver(mGattUpdateReceiver,
				BluetoothLeService.makeGattUpdateIntentFilter());
	}
	
    @Override
    public void onStop(){
        // Undoes bindLeService only if it ran, which avoids unbinding or unregistering twice.
        if(mIsBind)
        {
        	unbindService(this.mServiceConnection);
        	unregisterReceiver(this.mGattUpdateReceiver);
        	// Closes any open GATT link before dropping the reference.
        	if(mBluetoothLeService!=null)mBluetoothLeService.close();
        	mBluetoothLeService=null;
        	mIsBind=false;
        }
        super.onStop();
    }
    
    @Override
    public void onDestroy(){
    	Logger.w(TAG, "onDestroy()-->");
    	super.onDestroy();
	}
    
}
