/*
 * Signs a user in to the sport cloud, then loads the profile, saves the login and fills the local
 * sport cache before moving to the next screen. A login starts from the button once check()
 * accepts the fields, or at once from initView when a name and password are saved. It runs
 * loginRunnable on a worker thread, which posts a result code to regHandler on the UI thread.
 * Success starts GetUserInfoRunnable, and its answer makes regHandler save the credentials, start
 * the first 31-day download and open the main screen or device setup. CloudDataService reports
 * each download to getDataHandler, which writes the rows through parseData and asks for earlier
 * 31-day ranges while the saved start day lies fewer than 93 days back. The token, goal, reminder
 * and firmware runnables form a second chain that ends by posting message 0, which starts the
 * profile fetch again.
 */
package cn.selnorex.ledong.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import apps.utils.AppManager;
import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.CryptoTool;
import apps.utils.DialogUtil;
import apps.utils.HttpUtil;
import apps.utils.PropertiesUtil;
import apps.utils.ProtocolUtils;
import apps.utils.PublicData;
import apps.utils.TimesrUtils;

import cn.selnorex.ledong.model.SportDataCache;
import cn.selnorex.ledong.service.CloudDataService;
import cn.selnorex.ledong.service.DBService;
import cn.selnorex.ledong.service.HttpResDataService;
import cn.peldadex.ledong.activity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity
{

	private static final String TAG = "LoginActivity";
	private Button btn_login;
	private EditText login_email;
	private EditText login_password;
	private TextView login_forgot_password;
	private Thread loginThread;
	private Context mContext;
	private ProgressDialog loginProgressDialog = null;
	private HttpUtil httpUtil = new HttpUtil();
	private CloudDataService cloudDataService = null;
	/**
	 * Copy of the last successful download body taken from cloudDataService, kept so parseData and
	 * later code can read it.
	 */
	public String respondBody = "";
	private DBService dbService;
	private Intent mIntent;
	private String[] titles;
	private TextView tv_title;
	/**
	 * What codes for regHandler and getDataHandler, kept far from the small result codes (0, 1, 3,
	 * -1 to -4) that regHandler also receives, so their cases never meet.
	 */
	private final int CLOUD_GET_FAIL = 5604; // 获取资料失败
	private final int CLOUD_GET_SUCCESS = 5605; // 获取资料成功
	private final int GET_NEW_FW = 5607;  //检查服务器最新固件
	private final int GET_USER_INFO_SUCCESS = 5608; // 获取个人信息成功
	/**
	 * SynDate_Begin and SynDate_End are day numbers since the epoch: the code turns them into
	 * dates by multiplying by 24*3600*1000. updateLocalData sets them; parseData and
	 * getDataHandler read them.
	 */
	private long SynDate_Begin = 0; // 下载最新数据区域 start date
	private long SynDate_End = 0; // 下载最新数据区域 End date
	private String SynDate_BeginS = "";
	private String SynDate_EndS = "";
    /**
     * Set by the first successful download; a pending 5-second retry checks it and does nothing
     * once it is true.
     */
    private boolean IsGetDataSuccss = false;
	/**
	 * Day number of the server time parsed from the last download, or -1 when the reply had no
	 * readable servertime.
	 */
	private long serverCurDate = 0; // server Current date
	/**
	 * Last day of the next 31-day range that updateLocalData asks for: tomorrow's day number right
	 * after login, then the saved begin day after each successful batch.
	 */
	private long LastStartDate = 0;
	private boolean firstEnter = true;
	/**
	 * Firmware version text written by CheckNewFirmWare on its worker thread and read by
	 * regHandler only in the GET_NEW_FW case that follows it.
	 */
	private String serverFWVer = "";
	/**
	 * Raw time zone offset in milliseconds, added to the current time before it becomes a day
	 * number, so the day follows the local calendar; UTC+8 gives 28800000.
	 */
	private int offset = 0;
	public boolean isShowMsgTip = false;
	// The MD5 of the password of the login in progress, which is what a login saves.
	private String savedPassword;
	/**
	 * Rows of one downloaded batch, rebuilt by every parseData call.
	 */
	private List<SportDataCache> mSportDataCacheList;
	/**
	 * Runs on a worker thread: sends the login, lets HttpResDataService classify the reply as
	 * request type "2" and maps the result to a regHandler message, because views may only be
	 * touched on the UI thread.
	 */
	Runnable loginRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			String url = ProtocolUtils.requestUrl;
			Log.d(TAG, "请求地址：" + url);

			// The name is trimmed, but the password is taken exactly as typed, so leading or
			// trailing spaces are part of it.
			String name = login_email.getText().toString().trim();

			CryptoTool pw = new CryptoTool();

			// A saved login fills in the password's MD5, which is sent as it is.
			String typed = login_password.getText().toString();
			String pass = typed.equals(savedPassword) ? typed : pw.encryptMD5(typed);
			// Kept before the request is sent, so regHandler later saves exactly the hash that
			// went to the server.
			savedPassword = pass;

			String params = ProtocolUtils.getLoginParams(name, pass);

			int respondStatus = httpUtil.httpPostWithJSON(url, params);

			String respondBody = httpUtil.httpResponseResult;

			HttpResDataService httpResDataService = new HttpResDataService(
					mContext);
			// Results -4 and -1 both become message -1; result 3 becomes message 3, which
			// regHandler shows with the no-network text.
			int ret = httpResDataService.commonParse(respondStatus, respondBody, "2");

			switch (ret)
			{
			case 0:
				regHandler.obtainMessage(0,"LOGIN SUCCESS!").sendToTarget();
				break;
			case 2:
				regHandler.obtainMessage(2,
						"ERROR RESPOND INFO!").sendToTarget();
				break;
			case 1:
				// Server refused the login: its resultMessage is shown unless it is empty or
				// shorter than three characters, or the body is not JSON; then the text is the
				// result code in brackets, e.g. code 12 gives "[12]ERROR!".
				String msg = ""; 
				try{
					String resultCode = httpResDataService.getResultCode();
					JSONObject obJSONObject = new JSONObject(respondBody);
					msg = obJSONObject.getString("resultMessage");
					if("".equals(msg) || msg.length()<3){
						msg = "["+resultCode+"]ERROR!";
					}
					Log.e(TAG, "msg=>>"+msg);
				}catch(Exception e){
					msg = "["+httpResDataService.getResultCode()+"]ERROR!";
				}
				
				regHandler.obtainMessage(1,
						msg).sendToTarget();
				break;
			case -4:
				regHandler.obtainMessage(-1,
						"SERVER IS NOT RESPOND").sendToTarget();
				break;
			case -1:
				regHandler.obtainMessage(-1,
						"SERVER IS NOT RESPOND!").sendToTarget();
				break;
			case 3:
				regHandler.obtainMessage(3,
						"JSONException!").sendToTarget();
				break;
			case -2:
				regHandler
						.obtainMessage(-2,
								"ClientProtocolException!").sendToTarget();
				break;
			case -3:
				regHandler.obtainMessage(
						-3,
						"ParseException!").sendToTarget();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * dbService and httpUtil must exist before initView: a saved login makes initView call
	 * procLogin, which needs httpUtil, and an empty one makes it clear tables through dbService.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		PublicData.setCurrentLang(this);
		// Added only once, so repeated creation never puts two entries in AppManager's stack.
		if (!AppManager.activityStack.contains(this))
		{
			AppManager.activityStack.add(this);
		}
		CommonUtil.updateGobalcontext(this);
		CommonUtil.refreshCacheRegion(this);
		setContentView(R.layout.login_view);
		mContext = this;
		dbService = new DBService(this);
		httpUtil = new HttpUtil(this);

		initView();

		setListeners();

		// Each download batch is reported to getDataHandler.
		cloudDataService = new CloudDataService(LoginActivity.this,getDataHandler);
		mSportDataCacheList = new ArrayList<SportDataCache>();

		//获取系统时区，单位毫秒
		TimeZone tz = TimeZone.getDefault();
		offset = tz.getRawOffset();
	}
	
	/**
	 * Starts true and turns false only when a login request succeeds; it is handed to
	 * WelcomeActivity when the user goes back.
	 */
	public boolean mIsLoginFaild = true;
	/**
	 * Serves both the login button and the forgot-password link; the view id picks the action.
	 */
	class ClickListener implements View.OnClickListener
	{

		public void onClick(View v)
		{

			switch (v.getId())
			{

			case R.id.btn_login:
				if (check())
					procLogin();

				break;
			case R.id.login_forgot_password:
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, ForgotPwdActivity.class);
				startActivity(intent);
				break;

			}
		}
	}

	/**
	 * The intent carries only the action, so receivers learn that the event happened and nothing
	 * more.
	 */
	private void broadcastUpdate(final String action)
	{
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}
	/**
	 * Counts call log entries of type 3 (missed) still marked new, newest first, logging each
	 * number, type and time; returns 0 when the query yields no cursor.
	 */
	private int readMissCall() {   
		int num = 0;
		Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,  
                new String[] { CallLog.Calls.NUMBER   , CallLog.Calls.TYPE,CallLog.Calls.DATE}, " " + CallLog.Calls.TYPE + "=? and "+CallLog.Calls.NEW+"=?",  
                new String[] { "3","1"}, "date desc");   
        if (cursor != null) {   
        	num = cursor.getCount();
			Log.d("LoginActivity", "<<==cursor count is "+num );

			SimpleDateFormat sdf = new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			while (cursor.moveToNext()){
				String num2 = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
					String type = cursor.getString(cursor.getColumnIndex(CallLog.Calls.TYPE));
					String date  = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE));
					// The DATE column holds epoch milliseconds as text, hence the Long conversion
					// before formatting.
					Date d = new Date(Long.valueOf(date));  //获取日期new Date()
					String sdate = sdf.format(d);
					Log.d("LoginActivity", "<<<==miss call number="+num2 +"/type="+type+"/date="+sdate);
				}
				cursor.close();  
			}
		return num;   
	}
	private TextView top_title_time;
	private TextView top_title_battery;

	/**
	 * 初始化视图
	 */
	private void initView()
	{
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.app_name));

		btn_login = (Button) findViewById(R.id.btn_login);

		login_email = (EditText) findViewById(R.id.login_email);
		login_password = (EditText) findViewById(R.id.login_password);
		login_forgot_password = (TextView) findViewById(R.id.login_forgot_password);
		 top_title_time = (TextView)findViewById(R.id.top_title_time);
		 top_title_battery = (TextView)findViewById(R.id.top_title_battery);
			
		// Both saved values must be non-empty to log in at once; otherwise the cached and stored
		// sport and sleep rows are deleted, so no rows of an earlier account remain.
		String share_login_username = (String) ConfigHelper.getSharePref(LoginActivity.this, "setting","login_username_key", 1);
		String share_login_password = (String) ConfigHelper.getSharePref(LoginActivity.this, "setting","login_password_key", 1);
		if (!"".equals(share_login_username) && !"".equals(share_login_password))
		{
			// The saved password is its MD5; one saved as text by an earlier version is hashed.
			if (!share_login_password.matches("[0-9a-f]{32}")) share_login_password = new CryptoTool().encryptMD5(share_login_password);
			// Putting the hash both in the password field and in savedPassword makes loginRunnable
			// see a match and send it unchanged.
			savedPassword = share_login_password;
			login_email.setText(share_login_username);
			login_password.setText(share_login_password);
			// This automatic login skips check(), so a saved name without "@" is still sent.
			procLogin();
			Log.d(TAG, "Not Need Del Cache Data");
		}
		else
		{
			Log.d(TAG, "Must Clean  Cache Data");
			dbService.delAllSportsCacheData();
			dbService.delAllSleepCacheData();
			dbService.deleteSportsData();
			dbService.deleteSleepData();
		}
	}


	public void setListeners()
	{
		btn_login.setOnClickListener(new ClickListener());
		login_forgot_password.setOnClickListener(new ClickListener());
	}


	/**
	 * The back arrow and the hardware back key both return to WelcomeActivity with mIsLoginFaild
	 * and close this screen.
	 */
	public void btn_return_clicked(View view) {

        Intent mIntent = new Intent(LoginActivity.this, WelcomeActivity.class);
		
        mIntent.putExtra("mIsLoginFaild", mIsLoginFaild);
        
        startActivity(mIntent);
        finish();
    }
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mIntent = new Intent(LoginActivity.this, WelcomeActivity.class);
			
			mIntent.putExtra("mIsLoginFaild", mIsLoginFaild);
			
			startActivity(mIntent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 验证
	 */
	private boolean check()
	{
		// Tests, in order, an empty email, an email whose trimmed text has no "@", and an empty
		// password, and shows a dialog for the first failure only; an email of three spaces passes
		// the first test but fails the second.
		boolean flag = false;
		String strEmail = login_email.getText().toString();
		if ("".equals(strEmail))
		{
			DialogUtil.commonDialog(this, getString(R.string.app_name),
					getString(R.string.reg_email_null));
			return flag;
		}
		else if (login_email.getText().toString().trim().indexOf("@") == -1)
		{
			DialogUtil.commonDialog(this, getString(R.string.app_name),
					getString(R.string.reg_email_wrong));
			return flag;
		}
		else if ("".equals(login_password.getText().toString()))
		{
			DialogUtil.commonDialog(this, getString(R.string.app_name),
					getString(R.string.reg_password_null));
			return flag;
		}
		else
		{
			flag = true;
			return flag;
		}
	}

	protected void onPause()
	{
		// Pairs with the registration in onResume; unregistering a receiver that is not registered
		// throws, so the two calls must stay balanced.
		unregisterReceiver(mBatteryInfoReceiver);
		super.onPause();

	}

	protected void onResume()
	{
		registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		super.onResume();

	}

	/**
	 * With no network, no thread starts and message 3 shows the no-network dialog; otherwise the
	 * progress dialog stays up until a regHandler case dismisses it.
	 */
	public void procLogin()
	{
		if (httpUtil.isNetworkConnected())
		{
			loginProgressDialog = DialogUtil.logining(LoginActivity.this);
			loginProgressDialog.show();
			loginThread = new Thread(loginRunnable);
			loginThread.start();
		}
		else
		{
			regHandler.obtainMessage(3,
					"Not NetworkConnected!").sendToTarget();
		}
	}

	/**
	 * Runs on the UI thread and receives loginRunnable's result codes as well as the GET_ codes of
	 * the other runnables; each failure case logs the text, shows a dialog and dismisses the
	 * progress dialog.
	 */
	private Handler regHandler = new Handler()
	{

		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{

			// Message 0 comes from a successful login and also from the end of the firmware and
			// token chains; each arrival starts a new profile fetch.
			case 0:
				// 登录成功
				mIsLoginFaild = false;
				//启动获取用户档案的线程
				new Thread(GetUserInfoRunnable).start();
				break;
			case GET_USER_INFO_SUCCESS:
				//登录后个人信息获取成功
				Log.d(TAG, (String) msg.obj);
				
				if (loginProgressDialog != null)
				{ 
					loginProgressDialog.dismiss();
				}
				
				//在登录界面的最后才保存用户名密码
				String beforeLoginName = (String) ConfigHelper.getSharePref(LoginActivity.this, "setting","login_username_key", 1);
				// The previous name was read before the new one is written over it, so the
				// comparison below still sees the old account.
				String curLoginName = login_email.getText().toString(); 
				boolean mIsSameUser = false;
				ConfigHelper.setSharePref(LoginActivity.this, "setting","login_username_key",login_email.getText().toString());
				ConfigHelper.setSharePref(LoginActivity.this, "setting","login_password_key",savedPassword);
	
				// A different account clears the stored bound device id, which sends the user to
				// device setup below.
				if(beforeLoginName!=null && beforeLoginName.equals(curLoginName))
					 mIsSameUser = true;
				else
					ConfigHelper.setSharePref(LoginActivity.this, "setting","CURRENT_BIND_ID_ITEM", "");
				
				ConfigHelper.setSharePref(LoginActivity.this, "setting",
                        "CURRENT_SAME_USER_ITEM", mIsSameUser);

				// fetch the last 31 days of sport from the cloud into the local cache
				LastStartDate = TimesrUtils.getUnixDate((System.currentTimeMillis() + offset) / 1000) + 1;
				updateLocalData();
				

				Intent intent = new Intent();
				String Sn = (String) ConfigHelper.getSharePref(LoginActivity.this, "setting","CURRENT_BIND_ID_ITEM", 1);
                  
				// Only an id of exactly 20 characters, kept for the same user, opens the main
				// screen; any other case opens device setup, and both close this screen.
				if(Sn!=null &&Sn.length()==20 && mIsSameUser){
					Log.d(TAG, "login 11111");
					 //进入App 
			        intent.setClass(LoginActivity.this, MainActivity.class);
					startActivity(intent);
					 finish();
				}else{  //如果帐号绑定不一致 ，引导用户重新绑定
					intent.setClass(LoginActivity.this, SetUpDeviceActivity.class);
					TabSportsNewActivity.firstEnter = false;
					startActivity(intent);
					   finish();     
				}
				break;
			case -4:
				Log.d(TAG, (String) msg.obj);
				DialogUtil.commonDialog(LoginActivity.this, getString(R.string.app_name),
						"IOException");
				if (loginProgressDialog != null)
				{
					loginProgressDialog.dismiss();
				}
				break;
			case -1:
				Log.d(TAG, (String) msg.obj);
				DialogUtil.commonDialog(LoginActivity.this, getString(R.string.app_name),
						getResources().getString(R.string.serverNotRespond));
				if (loginProgressDialog != null)
				{
					loginProgressDialog.dismiss();
				}
				break;
			case 3:
				Log.d(TAG, (String) msg.obj);
				DialogUtil.commonDialog(LoginActivity.this, getString(R.string.app_name),
						getResources().getString(R.string.not_network));
				if (loginProgressDialog != null)
				{
					loginProgressDialog.dismiss();
				}
				break;
			case -2:
				Log.d(TAG, (String) msg.obj);
				DialogUtil.commonDialog(LoginActivity.this, getString(R.string.app_name),
						"ClientProtocolException");
				if (loginProgressDialog != null)
				{
					loginProgressDialog.dismiss();
				}
				break;
			case -3:
				Log.d(TAG, (String) msg.obj);
				DialogUtil.commonDialog(LoginActivity.this, getString(R.string.app_name),
						"ParseException");
				if (loginProgressDialog != null)
				{
					loginProgressDialog.dismiss();
				}
				break;
			// Shows the server's message as loginRunnable prepared it.
			case 1:
				Log.d(TAG, (String) msg.obj);
				DialogUtil.commonDialog(LoginActivity.this, getString(R.string.app_name), (String) msg.obj);
				if (loginProgressDialog != null)
				{
					loginProgressDialog.dismiss();
				}
				break;
			// Compares the server firmware "major.minor" with the saved one and sets
			// ISSHOW_SERVER_FW_UPDATE to 1 when it is newer: saved 1.5 against 1.7 sets it, saved
			// 2.0 against 1.9 does not. A version without a dot, such as the empty text from a
			// failed check, skips the comparison.
			case GET_NEW_FW:
				//更新服务器最新版本
				Log.i("LoginActivity", "GET NEW FW.....................");
				
				String[] verlist = serverFWVer.split("\\.");
				if(verlist!=null && verlist.length>1){
					int serverFWMainVer = Integer.parseInt(verlist[0]);
					int serverFWsubVer = Integer.parseInt(verlist[1]);
					
					int old_FwMain = 0,old_Fwsub=0;
					try{
						old_FwMain = (Integer) ConfigHelper.getSharePref(LoginActivity.this, "setting","SERVER_FW_MAJOR_VER", 2);
						old_Fwsub = (Integer) ConfigHelper.getSharePref(LoginActivity.this, "setting","SERVER_FW_MINOR_VER", 2);
					}catch(Exception ex){
						old_FwMain = 0;
					}
					//比较最新固件是否服务器更新
					if(old_FwMain < serverFWMainVer){
						ConfigHelper.setSharePref(LoginActivity.this, "setting","ISSHOW_SERVER_FW_UPDATE",1);
					}else if((old_Fwsub < serverFWsubVer) && (old_FwMain <= serverFWMainVer) ){
						ConfigHelper.setSharePref(LoginActivity.this, "setting","ISSHOW_SERVER_FW_UPDATE",1);
					}
					//保存服务器版本号, used to compare
					ConfigHelper.setSharePref(LoginActivity.this, "setting","SERVER_FW_MAJOR_VER",serverFWMainVer);
					ConfigHelper.setSharePref(LoginActivity.this, "setting","SERVER_FW_MINOR_VER",serverFWsubVer);
				}
				
				// Ends the firmware step by taking the success path of message 0 again.
				regHandler.obtainMessage(0,"LOGIN SUCCESS!").sendToTarget();
			break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Fetches the step goal for the stored user id from the address in the raw server properties,
	 * or the built-in default, as request type "6"; the reminder fetch follows whatever the
	 * result.
	 */
	Runnable GetGoalRunnable = new Runnable()
	{
		public void run()
		{
			Log.d(TAG, "--GetGoalRunable---");
			PropertiesUtil pu = new PropertiesUtil();
			pu.initResRawPropFile(LoginActivity.this, R.raw.server);
			String 	url = pu.getPropsObj().getProperty(
						"server.goal.get", "http://app.wearable-cloud.example/selnorex/api/sport-info/target/");
			
			Log.d(TAG, "请求地址：" + url);

			String  userId = (String)ConfigHelper.getSharePref(LoginActivity.this, "setting","CURRENT_USERID_ITEM", 1);
			url = url + "/"+userId;
			int respondStatus = httpUtil.httpGetReq(url);
			String respondBody = httpUtil.httpResponseResult;

			HttpResDataService httpResDataService = new HttpResDataService(
					getApplicationContext());
			int ret = httpResDataService.commonParse(respondStatus, respondBody, "6");

			Log.i(TAG, "------------->>>:" + ret);
			switch (ret)
			{
			case 0:
				new Thread(GetRemindRunnable).start();
				break;
			default:
				//快速登陆时，无网络、请求目标失败，也要进入应用
				new Thread(GetRemindRunnable).start();
				
				break;
			}
		}
	};
	
	/**
	 * Fetches the profile with the key stored under CURRENT_AUTHKEY_ITEM as request type "11" and
	 * reports through regHandler.
	 */
	Runnable GetUserInfoRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			String url = ProtocolUtils.requestUrl;
			Log.d(TAG, "请求地址：" + url);
			
			String authKey = (String)ConfigHelper.getSharePref(mContext, "setting", "CURRENT_AUTHKEY_ITEM",1);
			// 2.  get user info
			String params = ProtocolUtils.getUserInfoParams( authKey);

			int respondStatus = httpUtil.httpPostWithJSON(url, params);

			String respondBody = httpUtil.httpResponseResult;

			//解析服务器返回参数
			//更新个人档案
			HttpResDataService httpResDataService = new HttpResDataService(mContext);
			int ret = httpResDataService.commonParse(respondStatus, respondBody, "11");
			
			switch (ret)
			{
			case 0:		//获取或者修改资料成功
				regHandler.obtainMessage(GET_USER_INFO_SUCCESS, "SUCCESS!").sendToTarget();
				break;
			default:							//获取或者修改资料失败
				//获取个人资料失败时，本地已有个人档案则照常登入
				if(((Integer) ConfigHelper.getSharePref(mContext, "setting", "HEIGHT_ITEM", 2))!=-1){
					regHandler.obtainMessage(GET_USER_INFO_SUCCESS, "SUCCESS!").sendToTarget();
				} else {
					// Without a profile the login cannot go on: the user is told, and the
					// progress dialog closes.
					regHandler.obtainMessage(-1, "SERVER IS NOT RESPOND!").sendToTarget();
				}
				break;
			}
		}
	};
	
	/**
	 * Asks for an access token for the stored user id, sending the stored password as applyCode in
	 * a form body; success moves on to the goal fetch, and any failure posts message 0 so the
	 * login still goes on.
	 */
	Runnable GetTokenRunnable = new Runnable()
	{

		public void run()
		{
			Log.d(TAG, "--GetTokenRunable---");

			//获取token地址
			PropertiesUtil pu = new PropertiesUtil();
			pu.initResRawPropFile(LoginActivity.this, R.raw.server);
			Properties props = pu.getPropsObj();

			// 读取userid，password
			String userId = (String)ConfigHelper.getSharePref(LoginActivity.this, "setting","CURRENT_USERID_ITEM", 1);
			String password = (String)ConfigHelper.getSharePref(LoginActivity.this, "setting","current_password_item_key", 1);
			
			String url = props.getProperty( "server.access.token", "http://app.wearable-cloud.example/selnorex/api/token" );
			
			url += "/"+userId;
			String Params = "appId=Apps_android&applyCode="+password;

			Log.d(TAG, "请求地址：" + url);

			int respondStatus = httpUtil.httpReq("POST", url, Params);

			String respondBody = httpUtil.httpResponseResult;

			HttpResDataService httpResDataService = new HttpResDataService(
					getApplicationContext());
			int ret = httpResDataService.commonParse(respondStatus, respondBody, "8");

			Log.i(TAG, "------------->>>:" + ret);
			 switch (ret)
			{
			case 0:
				new Thread(GetGoalRunnable).start();
				break;
			default:
				regHandler.obtainMessage(0,"LOGIN SUCCESS!").sendToTarget();
				//快速登陆时，无网络、请求目标失败，也要进入应用
				break;
			}
		}
	};
	
	/**
	 * Receives CloudDataService's answer for each 31-day download: code 0 means the body is in
	 * cloudDataService.respondBody, and any other code is treated as a failure and retried.
	 */
	private Handler getDataHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:

				IsGetDataSuccss =true;
				Log.d(LoginActivity.TAG,"get data success\n"+"result data :"+ cloudDataService.respondBody);
				respondBody = cloudDataService.respondBody;
				
				//get cloud data,then update local db ,and then display data in view
				parseData(respondBody);
				
				//save sync data region to local configfile
				if(SynDate_End >0 && SynDate_Begin >0){
					Log.d(LoginActivity.TAG, "appcontext"+PublicData.appContext2+SynDate_Begin+","+SynDate_End+","+serverCurDate);
					// Saved only when both ends are above 0, which holds once updateLocalData has
					// set them.
					CommonUtil.setSynSportDateToLocal(PublicData.appContext2,SynDate_Begin,SynDate_End,serverCurDate);
					Log.d(LoginActivity.TAG, "appcontext2"+PublicData.appContext2); 
				}

				//允许显示运动页的日历
				TabSportsNewActivity.getCurMothDataOK = true;
				//刷新日历运动页
				broadcastUpdate("cn.selnorex.pedometer.service.DOWNLOAD_SPORTDATA_OK");
				
				//update date region：Latest to last 31 days
				
				long startDate_old = 0;
				// A missing or unreadable begin day leaves 0, which makes the gap below large and
				// closes the screen.
				try{
					 startDate_old = (Long) ConfigHelper.getSharePref(PublicData.appContext2, "setting", "BEGIN_SYNSPORTDATE",3);
				}catch(Exception ex){}
				
				// The gap is how many days back the saved begin day lies: today 20000 and a saved
				// begin 19969 give 31, so after 10 seconds another batch covers days 19938 to
				// 19969. At 93 or more, the screen closes after 2 seconds.
				long i = TimesrUtils.getUnixDate((System.currentTimeMillis()+offset)/1000) - startDate_old; 
				if(i<93){   //不足三个月 ,则继续更新31数据记录
					// 登陆请求结束，保存最后一次同步的开始时间
					LastStartDate = startDate_old;
					getDataHandler.postDelayed(new Runnable() {
						public void run() {
							cloudDataService.isShowMsgTip = false;
							updateLocalData();
						}
					}, 10000);
				}else{
					getDataHandler.postDelayed(new Runnable() {
						public void run() {
							finish();  //2秒后关闭登陆页
						}
					}, 2000);
				}
				break;

			default:
				// A failure retries the same range after 5 seconds, unless some download has
				// succeeded in the meantime.
				getDataHandler.postDelayed(new Runnable() {
					public void run() {
						if (!IsGetDataSuccss) {
							updateLocalData();
 						}
					}
				}, 5000);
				break;
			}
		}
	};
	
	/**
	 * Turns the body into SportDataCache rows, one per hour entry, and writes them for the current
	 * sync range; it acts only when the body names resultCode and resultMessage and resultCode is
	 * "1".
	 */
	private void parseData(String respondBody){
		try
		{
			if (respondBody.indexOf("\"resultCode\"") != -1 && respondBody.indexOf("\"resultMessage\"") != -1) 
			{
				 JSONObject jsonObj = new JSONObject(respondBody);
				 String result = jsonObj.getString("resultCode");
				 SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				 // Parsing in GMT maps each yyyyMMdd date to that day's midnight in epoch time,
				 // whatever the phone's zone.
				 sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
				 // Cleared on every call, so a batch never carries rows from the one before.
				 mSportDataCacheList.clear();
				 
				 if ("1".equals(result))
				 {
					 	JSONArray jsonArray = jsonObj.getJSONArray("resultMessage");
						Log.d(TAG, ">>jsonArray Length:"+jsonArray.length());
						try{
							serverCurDate = jsonObj.getLong("servertime");
							serverCurDate = TimesrUtils.getUnixDate(serverCurDate);
						}
						catch(Exception e){
							serverCurDate = -1;	
						}
						Log.d(TAG, "serverTime is "+serverCurDate);

				if ( jsonArray != null && !"".equals(jsonArray) )
				{
				if(jsonArray.length() > 0){
				for (int i = 0; i < jsonArray.length(); i++)
				{
						JSONObject json = jsonArray.getJSONObject(i);
						int steps = json.getInt("steps");
						float cal = (float) json.getDouble("cal");
						float dis = (float) json.getDouble("dist");
						String mDatetime = json.getString("hours");
						// A "hours" value of exactly 10 characters splits into an 8-character
						// yyyyMMdd date and a 2-digit hour; values of any other length are
						// skipped.
						if(mDatetime.length()==10){
							String mHours = mDatetime.substring(8);
							String mDate = mDatetime.substring(0,8);
							Log.d(TAG, "date :"+mDate+"  >>>hours:"+mHours);
							try
							{
								long iDate = TimesrUtils.getUnixDate(sdf.parse(mDate).getTime()/1000);
								int iHours = Integer.parseInt(mHours);
								// Adding 0.5 and truncating rounds half up for non-negative
								// values: 12.4 gives 12, while 12.5 and 12.6 give 13.
								int call = (int)((cal*10+5)/10); //四舍五入取整
								
								//用户运动数据cache表
								SportDataCache mspData = new SportDataCache(iDate,iHours,steps,call,dis);
								Log.d(TAG, "new cache data : " +mspData);
								mSportDataCacheList.add(mspData);
							} catch (ParseException e)
							{
							Log.d(TAG, "parse date error");
							}
						}
				  }
				}
			} 
	       // Runs even when the array is empty, so the update is still called with an empty list;
	       // exceptions from it are swallowed.
	       try {
	   			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
	   			String startTime = sdf1.format(new Date(SynDate_Begin *24*3600*1000));
	   			String endTime = sdf1.format(new Date(SynDate_End * 24*3600*1000));
	   			
				dbService.upDateSportsCacheData(mSportDataCacheList, startTime, endTime);
				Log.d(TAG, "update local date region :"+startTime +"---"+endTime);
	       } catch (Exception e) {}
							
				 }
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Asks CloudDataService for the 31 days ending on LastStartDate; the answer arrives in
	 * getDataHandler.
	 */
	private void updateLocalData(){
		if (cloudDataService == null){
			cloudDataService = new CloudDataService(LoginActivity.this,getDataHandler);
			}
				//上一次同步的开始日期
				long oldStartDate = LastStartDate;
	   			SynDate_End = oldStartDate; //下载最新数据区域
	   			// LastStartDate 20001 gives SynDate_End 20001 and SynDate_Begin 19970.
	   			SynDate_Begin = SynDate_End - 31;
	   			
	   			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	       try {
	   			// A day number times 24*3600*1000 gives epoch milliseconds, computed in long
	   			// because the day numbers are long; the added times cover both boundary days in
	   			// full.
	   			String startTime = sdf.format(new Date(SynDate_Begin *24*3600*1000))+" 00:00:00";
	   			String endTime = sdf.format(new Date(SynDate_End * 24*3600*1000))+" 23:59:59";
	   			
	   			cloudDataService.setData();
	   			cloudDataService.getCloudSportData(startTime,endTime,"2");  //get server data please input local date region based on one day 0:00:00~~~23:59:59
	   			Log.d(TAG, "update date regon is "+startTime +"  -- " +endTime);
	       } catch (Exception e) {}
	}
	
	/**
	 * Posts the user id and bound watch id to the reminder address as request type "10"; the
	 * firmware check starts next whatever the result.
	 */
	Runnable GetRemindRunnable = new Runnable()
	{
		public void run()
		{
			Log.d(TAG, "--GetRemindRunable---");
			PropertiesUtil pu = new PropertiesUtil();
			pu.initResRawPropFile(LoginActivity.this, R.raw.server);
			String url = pu.getPropsObj().getProperty(
						"server.remind.get", "http://sport.wearable-cloud.example/sport/api/get_remind_info");

			Log.d(TAG, "请求地址：" + url);
			String userId = (String)ConfigHelper.getSharePref(LoginActivity.this, "setting","CURRENT_USERID_ITEM", 1);
			String watchId = ConfigHelper.GetBind_DN(LoginActivity.this);
			String params = "userId=" + userId+"&watchId="+watchId;
			Log.d(TAG, "请求地址：" + url+"params"+params);

			int respondStatus = httpUtil.httpReq("post", url, params);
			// 2.解析服务器返回参数
			String respondBody = httpUtil.httpResponseResult;
			
			HttpResDataService httpResDataService = new HttpResDataService(LoginActivity.this);
			int ret = httpResDataService.commonParse(respondStatus, respondBody, "10");

			Log.i(TAG, "------------->>>:" + ret);
			 new Thread(CheckNewFirmWare).start();
			
		}
	};
	
	/**
	 * Reads the latest firmware version from the server and stores it in serverFWVer before
	 * posting GET_NEW_FW, so the handler finds the new value.
	 */
	Runnable CheckNewFirmWare = new Runnable()
	{
		public void run()
		{
			Log.d(TAG, "---CheckNewFireWare---");
			PropertiesUtil pu = new PropertiesUtil();
			pu.initResRawPropFile(LoginActivity.this, R.raw.server);

			String	url = pu.getPropsObj().getProperty(
						"server.fireware.check", "http://app.wearable-cloud.example/common/api/get_firmware_info");
			
			Log.d(TAG, "请求地址：" + url);
			httpUtil.httpGetReq(url);
			String respondBody = httpUtil.httpResponseResult;

			serverFWVer = parseServerNewFW(respondBody);

       		regHandler.obtainMessage(GET_NEW_FW,"GET_NEW_FW!").sendToTarget();
		}
	};
	
	 /**
	  * Updates the title bar's battery percentage and clock on each battery broadcast; level 45 of
	  * scale 100 shows 45%. The broadcast is sticky, so registering in onResume delivers the
	  * current state at once.
	  */
	 private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				  if(Intent.ACTION_BATTERY_CHANGED.equals(action)){
					  int level = intent.getIntExtra("level", 0);
					  int scale = intent.getIntExtra("scale", 100);
					  int percent = level*100/scale;
					  Log.d(TAG, "===电量："+percent+"%");
					  top_title_battery.setText(percent+"%");
					  SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
					  String date=sDateFormat.format(new Date()); 
					  top_title_time.setText(date);
				  }
			}
	    };

	    /**
	     * Returns data.version when the body names result, message and data and result is "0"; any
	     * other body, or JSON that fails to parse, gives the empty string.
	     */
	    private String parseServerNewFW(String rst){
	    	String server_newver = "";
	  		  try{
	  			  if ( rst.indexOf("\"result\"") != -1 && rst.indexOf("\"message\"") != -1&& rst.indexOf("\"data\"") != -1) 
	  			  {
	  				  JSONObject jsonObj = new JSONObject(rst);
	  				  String result = jsonObj.getString("result");
					 if ("0".equals(result))
					 {
						 server_newver = jsonObj.getJSONObject("data").getString("version");
						Log.d("TAG", "Check Server FW ver :" + server_newver);
					 }
	  			  }
	  		  }catch (JSONException e){}
	  		  
	  		  return server_newver;
	    }
	    
	    @Override
	    protected void onDestroy()
	    {
	    	  // Removes the entry that onCreate added to AppManager's stack.
	    	  if ( AppManager.activityStack.contains(this))
	          {
	    		  AppManager.activityStack.remove(this);
	          }
	    	  super.onDestroy();
	    }
}
