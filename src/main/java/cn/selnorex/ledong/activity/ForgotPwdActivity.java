/*
 * Lets the user request a password reset by email and reports the outcome in dialogs. A click on
 * the reset button runs check(), then, if the network is up, shows a progress dialog and starts
 * mRunnable on a new thread. The runnable posts the trimmed email as JSON, classifies the response
 * through HttpResDataService and sends mHandler a message whose what code names the outcome.
 * mHandler runs on the thread that created the activity, so it does the dialog work after the
 * request: it dismisses mProgressDialog and shows the result. The battery receiver updates the
 * header time and charge only between onResume and onPause.
 */
package cn.selnorex.ledong.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import apps.utils.CommonUtil;
import apps.utils.DialogUtil;
import apps.utils.HttpUtil;
import apps.utils.ProtocolUtils;
import apps.utils.PublicData;

import cn.selnorex.ledong.service.HttpResDataService;
import cn.peldadex.ledong.activity.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ForgotPwdActivity extends Activity{
	private static final String TAG = "ForgotPwdActivity";
	private TextView tv_title;
	private EditText reset_email;	//重设密码的邮箱
	private Button btn_reset_pwd;
    private TextView top_title_time;
    private TextView top_title_battery;
	private Intent mIntent;
	private Context mContext;
	private ProgressDialog mProgressDialog = null;
	private Thread mThread;	//提交找回密码请求的线程
	/**
	 * Replaced in onCreate by an instance built with this activity as context; the network check
	 * and the request thread both use that second instance.
	 */
	private HttpUtil httpUtil = new HttpUtil();
	 //广播接收电量、时间变化
    private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		String action = intent.getAction();
		if (Intent.ACTION_BATTERY_CHANGED.equals(action))
			{
				int level = intent.getIntExtra("level",0);
		        int scale = intent.getIntExtra("scale",100);
		        // Integer percentage, truncated: level 33 of scale 70 gives 3300 / 70 = 47. The
		        // default scale of 100 applies only when the extra is absent.
		        int mCurrentPower = (level *100) / scale;
		        Log.d(TAG,"===电量："+mCurrentPower+"%");
		        top_title_battery.setText(mCurrentPower+"%");
		        
		        //获取手机系统时间
		        SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");  
		        // The time label changes only when a battery broadcast arrives, so it can show a
		        // stale minute until the next one.
		        String date = sDateFormat.format(new Date());
		        top_title_time.setText(date);
			}  
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		PublicData.setCurrentLang(this);
		setContentView(R.layout.forgot_pwd_view);
		mContext = this;
		httpUtil = new HttpUtil(this);
		initView();
		setListeners();
	}
	
	/**
	 * 初始化view
	 */
	private void initView(){
		tv_title = (TextView)findViewById(R.id.title);
		tv_title.setText(getString(R.string.app_name));
		top_title_time = (TextView)findViewById(R.id.top_title_time);
		top_title_battery = (TextView)findViewById(R.id.top_title_battery);
		
		reset_email = (EditText)findViewById(R.id.reset_email);
		btn_reset_pwd = (Button)findViewById(R.id.btn_reset_pwd);
	}
	
	/**
	 * 设置监听器
	 */
	public void setListeners(){
	    //提交重设密码请求
        btn_reset_pwd.setOnClickListener(new ClickListener());
	}
	
    
	/**
	 * 监听实现
	 */
	class ClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v){
			switch(v.getId()){
			case R.id.btn_reset_pwd:
					// When check() fails it has already shown its own dialog, so nothing more
					// happens on this click.
					if(!check()){
						
					}else{
						// With no network the progress dialog is never shown; message 4 goes
						// straight to mHandler, which shows the no-network text.
						if(httpUtil.isNetworkConnected()){
							String title = getString(R.string.app_name);
							String message = getString(R.string.loading);
							mProgressDialog = DialogUtil.comProDialog(ForgotPwdActivity.this,title,message);
							mProgressDialog.show();
							
							// Each click that passes the checks starts its own request thread;
							// mThread holds only the latest one.
							mThread = new Thread(mRunnable);
							mThread.start();
						}else{
							//无网络
							mHandler.obtainMessage(4,"Not NetworkConnected!").sendToTarget();
						}
					}
				break;
			}
		}
	}
	
	Runnable mRunnable = new Runnable(){
		@Override
		public void run(){
			String requestUrl = ProtocolUtils.requestUrl;
			Log.d(TAG,"请求地址："+requestUrl);
			// Sends the trimmed email text, the form check() validated.
			String jsonParams = ProtocolUtils.getForgotPassParams(reset_email.getText().toString().trim());
			// The call returns the status code and leaves the body in httpResponseResult, which is
			// read from the same instance once the call returns.
			int responseCode = httpUtil.httpPostWithJSON(requestUrl, jsonParams);
			String responseStr = httpUtil.httpResponseResult;
			// Type "3" is handed to commonParse, which turns the status code and body into the
			// result codes switched on below.
			String type = "3";
			HttpResDataService httpResDataService = new HttpResDataService(mContext);
			int result = httpResDataService.commonParse(responseCode,responseStr,type);
			// Each result code is forwarded as the message what, with a log text as obj; a code
			// not listed here sends no message, so the progress dialog stays open.
			switch(result){
			case 0:
				//成功
				mHandler.obtainMessage(0,"operation success!").sendToTarget();
				break;
			
			case 1:
				//返回错误信息
				String msg = "";
				try {
					String errorCode = httpResDataService.getResultCode();
					JSONObject jsonObject = new JSONObject(responseStr);
					msg = jsonObject.getString("resultMessage");
					// A resultMessage shorter than three characters is replaced by text built from
					// the result code, e.g. code "1002" gives "[1002]ERROR!".
					if("".equals(msg) || (msg.length() < 3)){
						msg = "[" + errorCode + "]ERROR!";
					}
					Log.e(TAG,"msg=>>"+msg);
				} catch (Exception e) {
					msg = "[" + httpResDataService.getResultCode() + "]ERROR!";
				}
				// If parsing throws, msg is built from the result code too.
				mHandler.obtainMessage(1,msg).sendToTarget();
				break;
				
			case -4:
				//IO异常
				mHandler.obtainMessage(-4,"IOException!").sendToTarget();				
				break;
				
			case -3:
				//ParseException异常
				mHandler.obtainMessage(-3,"ParseException!").sendToTarget();
				break;
				
			case -2:
				//ClientProtocolException异常
				mHandler.obtainMessage(-2,"ClientProtocolException!").sendToTarget();
				break;
			case 3:
				//JSONException异常
				mHandler.obtainMessage(3,"JSONException!").sendToTarget();
				break;
				
			case 2:
				//错误的返回信息
				mHandler.obtainMessage(2,"ERROR RESPOND INFO!").sendToTarget();
				break;
				
			case -1:
				//服务器无反应
				mHandler.obtainMessage(-1,"SERVER IS NOT RESPOND!").sendToTarget();
				break;
			
				
			}
		}
	};	
	
	
    /**
     * handle处理方法
     */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// Each handled case dismisses mProgressDialog when it exists and shows one dialog;
			// case 0 dismisses before showing and the others after, which ends in the same state.
			switch(msg.what){
			
			case 0:
				Log.d(TAG,(String)msg.obj);
				if(mProgressDialog != null){
					mProgressDialog.dismiss();
				}
				
				//找回密码成功
				DialogUtil.commonDialog(ForgotPwdActivity.this, getString(R.string.app_name), getString(R.string.find_pass_success));
				break;
				
			case -4:
				Log.d(TAG,(String)msg.obj);
				//请求异常
				DialogUtil.commonDialog(ForgotPwdActivity.this, getString(R.string.app_name), "IOException");
				if(mProgressDialog != null){
					mProgressDialog.dismiss();
				}
				break;
				
			case -3:
				Log.d(TAG,(String)msg.obj);
				//请求异常
				DialogUtil.commonDialog(ForgotPwdActivity.this, getString(R.string.app_name), "ParseException");
				if(mProgressDialog != null){
					mProgressDialog.dismiss();
				}
				break;
				
			case -2:
				Log.d(TAG,(String)msg.obj);
				//请求异常
				DialogUtil.commonDialog(ForgotPwdActivity.this, getString(R.string.app_name), "ClientProtocolException");
				if(mProgressDialog != null){
					mProgressDialog.dismiss();
				}
				break;
				
			case 3:
				Log.d(TAG,(String)msg.obj);
				//解析异常
				DialogUtil.commonDialog(ForgotPwdActivity.this, getString(R.string.app_name), "JSONException");
				if(mProgressDialog != null){
					mProgressDialog.dismiss();
				}
				break;
				
			case 4:
				//无网络
				Log.d(TAG,(String)msg.obj);
				DialogUtil.commonDialog(ForgotPwdActivity.this, getString(R.string.app_name), getResources().getString(R.string.not_network));
				if(mProgressDialog != null){
					mProgressDialog.dismiss();
				}
				break;
				
			case 1:
				//显示服务器返回的错误信息
				Log.d(TAG,(String)msg.obj);
				// Shows the server's resultMessage, or the fallback built in mRunnable from the
				// result code.
				DialogUtil.commonDialog(ForgotPwdActivity.this, getString(R.string.app_name), (String)msg.obj);
				if(mProgressDialog != null){
					mProgressDialog.dismiss();
				}
				break;
				
			case 2:
				//错误的返回信息
				Log.d(TAG,(String)msg.obj);
				DialogUtil.commonDialog(ForgotPwdActivity.this, getString(R.string.app_name), "ERROR RESPOND INFO");
				if(mProgressDialog != null){
					mProgressDialog.dismiss();
				}
				break;
				
			case -1:
				//服务器无反应
				Log.d(TAG,(String)msg.obj);
				DialogUtil.commonDialog(ForgotPwdActivity.this, getString(R.string.app_name), getResources().getString(R.string.serverNotRespond));
				if(mProgressDialog != null){
					mProgressDialog.dismiss();
				}
				break;
			}
			
			super.handleMessage(msg);
			
		}
	};	
	
	/**
	 * 返回
	 */
	public void btn_return_clicked(View v){
		finish();
	}

    /**
	 * 校验输入的邮箱
	 */
	private boolean check(){
		// The emptiness test looks at the raw text, so whitespace-only input passes it and is
		// judged by the format check on the trimmed text instead.
		if("".equals(reset_email.getText().toString())){
			DialogUtil.commonDialog(this, getString(R.string.app_name), getString(R.string.reg_email_null));
	    	return false;
		}else{
			if(!CommonUtil.emailFormat(reset_email.getText().toString().trim())){
				DialogUtil.commonDialog(this, getString(R.string.app_name), getString(R.string.reg_email_wrong));
            	return false;
			}
		}
		return true;
	}
	@Override
	protected void onPause(){
		// Paired with the registration in onResume, so the receiver never updates views while the
		// activity is paused.
		unregisterReceiver(mBatteryInfoReceiver);
		super.onPause();
	}
	@Override
	protected void onResume(){
		registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		super.onResume();
	}
}
