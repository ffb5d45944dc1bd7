/*
 * Shows and edits the user's profile (name, gender, height, weight, birth date) and password,
 * uploads changes to a server, and holds helpers for talking to a bound Bluetooth pedometer.
 * onCreateView inflates the view once, and initView reads the "setting" preferences through
 * ConfigHelper, turns each value into a wheel index and fills the visible labels plus hidden views
 * that hold the bare numbers. Clicks go through ClickListener to popups that write their choice
 * into PublicData statics and these fields. Saving starts mRunnable on a worker thread, which
 * posts a status code to mHandler; code 0 writes the profile back to the same preference keys.
 * Height and weight share one unit system, so changing either popup's unit also converts the other
 * value.
 */
package cn.selnorex.ledong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.CryptoTool;
import apps.utils.DialogUtil;
import apps.utils.HttpUtil;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import apps.utils.ProtocolUtils;
import apps.utils.PublicData;

import cn.selnorex.ledong.UI.BirthdayWheelPopupWindow;
import cn.selnorex.ledong.UI.NewHeightPop;
import cn.selnorex.ledong.UI.NewWeightPop;
import cn.selnorex.ledong.UI.SelectWheelPopupWindow;
import cn.selnorex.ledong.service.BluetoothLeService;
import cn.selnorex.ledong.service.HttpResDataService;
import cn.peldadex.ledong.activity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

import org.json.JSONObject;

/**
 * The inflated view is kept in rootView, so repeated onCreateView calls return the same view; most
 * screen state lives in the fields below and in PublicData statics shared with the popups.
 */
public class BaseSettingActivity extends Fragment {
	private static final String TAG = "BaseSettingActivity";
	/**
	 * Request code checked in onActivityResult; a cancelled result for it shows the open-Bluetooth
	 * toast instead of calling the superclass.
	 */
	private static final int REQUEST_ENABLE_BT = 0x6f;
	/**
	 * Thirty seconds in milliseconds (1000 * 30 = 30000); sendOrder posts PROGRESSBAR_HIDE after
	 * this delay so the progress dialog closes even when no device reply arrives.
	 */
	private static final long SCAN_PERIOD = 1000 * 30;
	/**
	 * Handler code kept outside the -4..4 range that the server status codes use, so its case in
	 * mHandler cannot clash with them.
	 */
	private static final int PROGRESSBAR_HIDE = 5551;
	private Context mContext;
	private View rootView;
	private Integer cur_height_unit;
	private Integer cur_height_dec;
	private Integer cur_weight_unit = 0;
	private Integer cur_weight_intem = 0;
	/**
	 * Passed to NewWeightPop as its decimal argument; it keeps its initial 0 in this class.
	 */
	private Integer cur_weight_dec = 0;
	private String current_name;
	/**
	 * These hold wheel indices, not raw values: height index is cm - 90, weight index is kg - 30,
	 * year index is year - 1900, and month and day are zero-based; initView converts stored values
	 * into these offsets.
	 */
	private Integer current_height_item;
	private Integer current_weight_item;
	private Integer current_year_item;
	private Integer current_month_item;
	private Integer current_day_item;
	/**
	 * Lookup tables filled in initView so an index maps straight to its display text, e.g.
	 * arrYear[82] is "1982" and arrMonth[0] is "1".
	 */
	private String[] arrYear;
	private String[] arrMonth;
	private String[] arrDay;
	/**
	 * Raw height and weight text as loaded in initView or set by the popups; the success case in
	 * mHandler refreshes them from the hidden views before storing them.
	 */
	private String mHeight = "";
	private String mWeight = "";
	private String heightVal_s;
	private String weightVal_s;
	/**
	 * Unit flags as "0" or "1", filled by mRunnable from PublicData just before an upload;
	 * mHandler stores each one only when it is not empty.
	 */
	private String mHeightUnit = "";
	private String mWeightUnit = "";
	/**
	 * Unit handed to the height and weight popups so they open on the current side: 0 is inches
	 * and lbs, 1 is cm and kg, matching PublicData.heightVal_unit and weightVal_unit.
	 */
	private Integer mTmpUnit = 0;

	private EditText edittext_name;
	private TextView height_textview;
	private TextView weight_textview;
	private TextView textview_year;
	private TextView textview_month_day;
	private Button btn_save, btn_modify_pwd;
	private LinearLayout main, layout_modify_password;

	private LinearLayout  layout_gender;
	private TextView tv_gender;
	private LinearLayout  layout_height;
	private TextView tv_height;
	private LinearLayout  layout_weight;
	private TextView tv_weight;
	private LinearLayout  layout_birthdate;
	private TextView tv_date_show;
	private TextView top_title_time;
	private TextView top_title_battery;

	private BirthdayWheelPopupWindow wheelWindowBirth;
	private NewHeightPop wheelWindowHeight;

	private NewWeightPop wheelWindowWeight;
	private SelectWheelPopupWindow genderwheel;

	// 性别()
	private String sex = "";
	private TextView tv_save;
	private TextView modify_password;
	private EditText oldpassword;
	private EditText newpassword;
	private EditText repeatedpassword;
	private ProgressDialog mProgressDialog;
	/**
	 * Replaced in onCreateView by a HttpUtil built with the activity; both runnables share this
	 * instance and read its httpResponseResult field right after each post.
	 */
	private HttpUtil httpUtil = new HttpUtil();
	/**
	 * Holds the most recent worker thread; each save or password change starts a new one.
	 */
	private Thread mThread;
	// 蓝牙连接、服务、特征
	private boolean mConnected = false;
	/**
	 * Set when mServiceConnection connects and cleared when it disconnects; sendOrder asks it to
	 * connect only while it is not null.
	 */
	private BluetoothLeService mBluetoothLeService;
	/**
	 * Device address read from the MAC_KEY preference and passed to connect by onServiceConnected
	 * and sendOrder.
	 */
	private String mDeviceAddress;
	private BluetoothGattService mGattPedometerService;
	private BluetoothGattCharacteristic mGattPedometerCharacteristic_1;
	private BluetoothGattCharacteristic mGattPedometerCharacteristic_2;

	/**
	 * Cleared at the start of btn_ok_clicked and set by parseBytesArray on any reply, so when the
	 * PROGRESSBAR_HIDE timeout fires while it is still false the not-found toast is shown.
	 */
	private boolean isConnected = false;

	/**
	 * Created in onCreateView; mRunnable2 uses it to hash both passwords before they are sent.
	 */
	private CryptoTool cryTool = null;
	/**
	 * Hidden companions of the visible height and weight labels that hold only the bare number in
	 * the current unit (inches or cm, lbs or kg); the upload, the save and the unit conversions
	 * all read them.
	 */
	private TextView height_textview_tmp;
	private TextView weight_textview_tmp;
	/**
	 * Built on the thread that constructs the fragment, so messages posted from the worker threads
	 * run on that looper and may touch views; -4..-1 and 2..4 show fixed error dialogs, 1 shows
	 * the runnable's text, 0 stores the profile, and PROGRESSBAR_HIDE closes the Bluetooth
	 * progress dialog.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Once the user has left the screen, only a successful save is still stored.
			if (getActivity() == null && msg.what != 0) return;
			switch (msg.what) {
			case -4:
				Log.d(TAG, (String) msg.obj);
				// Each error case logs the text, shows a dialog and closes the progress dialog
				// opened before the request, so the screen is not left blocked.
				DialogUtil.commonDialog(getActivity(), getActivity().getString(R.string.app_name), "IOException");
				if (mProgressDialog!=null) {
					mProgressDialog.dismiss();
				}
				break;
			case -3:
				Log.d(TAG, (String) msg.obj);
				DialogUtil.commonDialog(getActivity(), getActivity().getString(R.string.app_name), "ParseException");
				if (mProgressDialog!=null) {
					mProgressDialog.dismiss();
				}
				break;
			case -2:
				Log.d(TAG, (String) msg.obj);
				DialogUtil.commonDialog(getActivity(), getActivity().getString(R.string.app_name), "ClientProtocolException");
				if (mProgressDialog!=null) {
					mProgressDialog.dismiss();
				}
				break;
			case -1:
				Log.d(TAG, (String) msg.obj);
				DialogUtil.commonDialog(getActivity(), getActivity().getString(R.string.app_name), getResources().getString(R.string.serverNotRespond));
				if (mProgressDialog!=null) {
					mProgressDialog.dismiss();
				}
				break;
			// Both mRunnable and mRunnable2 post code 0 on success, so a successful password
			// change also rewrites the profile preferences from the current fields.
			case 0:
				// httpStatu==true operation success
				Log.d(TAG, (String) msg.obj);
				if (getActivity() != null) DialogUtil.commonDialog(getActivity(), getActivity().getString(R.string.app_name), getActivity().getString(R.string.revisedsuccessfully));
				/******  存储信息  ********/
				ConfigHelper.setSharePref(mContext, "setting", "CURRENT_NAME_ITEM", edittext_name.getText().toString());
				// SEX_ITEM is kept as a boolean, true when sex is "0"; initView maps true back to
				// "0".
				ConfigHelper.setSharePref(mContext, "setting", "SEX_ITEM", "0".equals(sex) ? true : false);
				// Year, month and day are stored as their display values, e.g. year index 82
				// becomes 1982 and month index 0 becomes 1; initView subtracts 1900 and 1 again
				// when reading.
				ConfigHelper.setSharePref(mContext, "setting", "YEAR_ITEM", Integer.parseInt(arrYear[current_year_item]));
				ConfigHelper.setSharePref(mContext, "setting", "MONTH_ITEM", Integer.parseInt(arrMonth[current_month_item]));
				ConfigHelper.setSharePref(mContext, "setting", "DAY_ITEM", Integer.parseInt(arrDay[current_day_item]));
				
				// 保存身高体重
				String height = height_textview_tmp.getText().toString();
				String weight = weight_textview_tmp.getText().toString();
				mHeight = height;
				mWeight = weight;
				if (!"".equals(mHeight)) {
					ConfigHelper.setSharePref(mContext, "setting", "info_height", mHeight);
				}

				if (!"".equals(mWeight)) {
					ConfigHelper.setSharePref(mContext, "setting", "info_weight", mWeight);
				}

				// An empty unit string means no upload filled it, and the earlier preference is
				// left as it was.
				if (!"".equals(mHeightUnit)) {
					ConfigHelper.setSharePref(mContext, "setting", "heightunit", mHeightUnit);
				}

				if (!"".equals(mWeightUnit)) {
					ConfigHelper.setSharePref(mContext, "setting", "weightunit", mWeightUnit);
				}

				Log.d("new-test", "save height,weight,hu,wu" + mHeight + " ," + mWeight + " ," + mHeightUnit + " ," + mWeightUnit);

				if (mProgressDialog!=null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				break;
			case 1:
				// Here msg.obj is the user-facing text that the runnable picked from the server
				// result code.
				Log.d(TAG, (String) msg.obj);
				DialogUtil.commonDialog(getActivity(), getActivity().getString(R.string.app_name), (String) msg.obj);
				if (mProgressDialog!=null) {
					mProgressDialog.dismiss();
				}
				break;
			case 2:
				Log.d(TAG, (String) msg.obj);
				DialogUtil.commonDialog(getActivity(), getActivity().getString(R.string.app_name), "ERROR RESPOND INFO");
				if (mProgressDialog!=null) {
					mProgressDialog.dismiss();
				}
				break;
			case 3:
				Log.d(TAG, (String) msg.obj);
				DialogUtil.commonDialog(getActivity(), getActivity().getString(R.string.app_name), "JSONException");
				if (mProgressDialog!=null) {
					mProgressDialog.dismiss();
				}
				break;
			case 4:
				Log.d(TAG, (String) msg.obj);
				DialogUtil.commonDialog(getActivity(), getActivity().getString(R.string.app_name), getResources().getString(R.string.not_network));
				if (mProgressDialog!=null) {
					mProgressDialog.dismiss();
				}
				break;
			// Posted after the SCAN_PERIOD delay from sendOrder or at once by parseBytesArray; the
			// isShowing check lets both arrive without a second dismiss.
			case PROGRESSBAR_HIDE:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				if (!isConnected) {
					Toast.makeText(getActivity(), R.string.no_found_device, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};

	/*广播接收电池电量改变，更新电量显示*/
	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver(){  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            final String action = intent.getAction();  
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {  
                // Charge comes from the level and scale extras with integer maths: level 57 of
                // scale 100 gives 57 * 100 / 100 = 57, and level 2 of scale 3 gives 200 / 3 = 66,
                // the fraction dropped.
                int level = intent.getIntExtra("level", 0);//获得的当前电量  
                int scale = intent.getIntExtra("scale", 100);//获得总电量  
                int percent = level*100 / scale;                
                Log.d(TAG, "===电量："+percent+"%");
                
                top_title_battery.setText(percent + "%");
                // The clock label is refreshed only when a battery broadcast arrives, shown in
                // 24-hour HH:mm.
                SimpleDateFormat   sDateFormat   =   new   SimpleDateFormat("HH:mm");
				String date = sDateFormat.format(new Date());
				top_title_time.setText(date);
            }  
        }  
    };
	/**
	 * Background profile upload: reads the fields, posts them as JSON, lets HttpResDataService
	 * parse the reply and reports the outcome to mHandler as a what code plus a log text.
	 */
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			Log.d(TAG, "---mRunnable---");
			int httpStatus = -2;
			String respondBody = null;

			String mail = (String) ConfigHelper.getSharePref(mContext, "setting", "CURRENT_EMAIL_ITEM1", 1);
			// Height and weight are the bare numbers held in the hidden views, in whatever unit
			// the flags below say.
			String height = height_textview_tmp.getText().toString();
			String weight = weight_textview_tmp.getText().toString();
			Log.d("new-test", "cur_h_w " + height + " ," + weight);
			Log.d(TAG, "<<==height>>:" + height);
			Log.d(TAG, "<<==mail>>:" + mail);
			// The request parameters carry no unit; these strings are kept only so the handler can
			// store them after a successful save.
			if (PublicData.heightVal_unit == 0)
				mHeightUnit = "0";
			else {
				mHeightUnit = "1";
			}
			if (PublicData.weightVal_unit == 0)
				mWeightUnit = "0";
			else {
				mWeightUnit = "1";
			}

			String year = textview_year.getText().toString();
			String monthandday = textview_month_day.getText().toString();

			String authKey = (String) ConfigHelper.getSharePref(mContext, "setting", "CURRENT_AUTHKEY_ITEM", 1);
			String userName = edittext_name.getText().toString();
			// The birth date joins the two labels as they are shown, e.g. "1982-" and "3-7" give
			// "1982-3-7", with no zero padding.
			String bornDate = year + monthandday;

			String url = ProtocolUtils.requestUrl;
			String params = ProtocolUtils.getModifyUserInfoParams(authKey, sex, weight, height, userName, bornDate);

			// httpPostWithJSON returns a status and leaves the body in httpResponseResult;
			// commonParse turns both, with the tag "3", into a code, and the switch forwards -4
			// through 3 to mHandler and posts nothing for any other value.
			httpStatus = httpUtil.httpPostWithJSON(url, params);
			respondBody = httpUtil.httpResponseResult;

			HttpResDataService httpResDataService = new HttpResDataService(mContext.getApplicationContext());
			int serviceParseStatus = httpResDataService.commonParse(httpStatus, respondBody, "3");

			Log.i(TAG, "------------->>>:" + serviceParseStatus);
			switch (serviceParseStatus) {
			case -4:
				mHandler.obtainMessage(-4, "IOException!").sendToTarget();
				break;
			case -3:
				mHandler.obtainMessage(-3, "ParseException!").sendToTarget();
				break;
			case -2:
				mHandler.obtainMessage(-2, "ClientProtocolException!").sendToTarget();
				break;
			case -1:
				mHandler.obtainMessage(-1, "SERVER IS NOT RESPOND!").sendToTarget();
				break;
			case 0:
				// httpStatu==true operation success
				mHandler.obtainMessage(0, "operation success!").sendToTarget();
				break;
			case 1:
				// Three known result codes map to localized texts; any other code becomes text
				// such as "[1234]ERROR!".
				String resultCode = httpResDataService.getResultCode();
				String msg = "";
				if ("9999".equals(resultCode)) {
					msg = mContext.getString(R.string.program_exception);
				} else if ("4001".equals(resultCode)) {
					msg = mContext.getString(R.string.login_username_exist);
				} else if ("7794".equals(resultCode)) {
					msg = mContext.getString(R.string.nickname_exist);
				}
				if ("".equals(msg)) {
					msg = "[" + resultCode + "]" + "ERROR!";
				}
				Log.e(TAG, "msg=>>" + msg);
				mHandler.obtainMessage(1, msg).sendToTarget();
				break;
			case 2:
				mHandler.obtainMessage(2, "ERROR RESPOND INFO!").sendToTarget();
				break;
			case 3:
				mHandler.obtainMessage(3, "JSONException!").sendToTarget();
				break;
			}
		}

	};

	/**
	 * Background password change: both passwords are hashed with encryptMD5, sent with the stored
	 * auth key, and the reply is mapped to the same handler codes as mRunnable.
	 */
	Runnable mRunnable2 = new Runnable() {

		@Override
		public void run() {
			Log.d(TAG, "---mRunnable2---");
			int httpStatus = -2;
			String respondBody = null;
			String msg = "";
			String authKey = (String) ConfigHelper.getSharePref(mContext, "setting", "CURRENT_AUTHKEY_ITEM", 1);

			String old_pwd_str = cryTool.encryptMD5(oldpassword.getText().toString());
			String new_pwd_str = cryTool.encryptMD5(newpassword.getText().toString());

			String params = ProtocolUtils.getModifyUserPassParams(authKey, old_pwd_str, new_pwd_str);
			String url = ProtocolUtils.requestUrl;

			httpStatus = httpUtil.httpPostWithJSON(url, params);
			respondBody = httpUtil.httpResponseResult;

			HttpResDataService httpResDataService = new HttpResDataService(mContext);
			// An empty tag goes to commonParse here, where the profile upload passes "3".
			int serviceParseStatus = httpResDataService.commonParse(httpStatus, respondBody, "");

			Log.i(TAG, "------------->>>:" + serviceParseStatus);
			switch (serviceParseStatus) {
			case -4:
				mHandler.obtainMessage(-4, "IOException!").sendToTarget();
				break;
			case -3:
				mHandler.obtainMessage(-3, "ParseException!").sendToTarget();
				break;
			case -2:
				mHandler.obtainMessage(-2, "ClientProtocolException!").sendToTarget();
				break;
			case -1:
				mHandler.obtainMessage(-1, "SERVER IS NOT RESPOND!").sendToTarget();
				break;
			case 0:
				// httpStatu==true operation success
				mHandler.obtainMessage(0, "operation success!").sendToTarget();
				break;
			case 1:
				// On failure the server's resultMessage is shown when it has three or more
				// characters; an empty or shorter text, or a body that is not valid JSON, falls
				// back to "[code]ERROR!".
				try {
					String resultCode = httpResDataService.getResultCode();
					JSONObject jsonObject = new JSONObject(respondBody);
					msg = jsonObject.getString("resultMessage");
					if ("".equals(msg) || msg.length() < 3) {
						msg = "[" + resultCode + "]" + "ERROR!";
					}
					Log.e(TAG, "msg=>>" + msg);
				} catch (Exception e) {
					msg = "[" + httpResDataService.getResultCode() + "]" + "ERROR!";
				}
				mHandler.obtainMessage(1, msg).sendToTarget();
				break;
			case 2:
				mHandler.obtainMessage(2, "ERROR RESPOND INFO!").sendToTarget();
				break;
			case 3:
				mHandler.obtainMessage(3, "JSONException!").sendToTarget();
				break;
			}

		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Setup runs only the first time; later calls return the same rootView with its current
		// contents, so initView does not reread the preferences.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.base_setting_view, container, false);
			// mContext keeps the activity so the worker runnables can reach preferences, strings
			// and HttpResDataService.
			mContext = getActivity();
			cryTool = new CryptoTool();
			httpUtil = new HttpUtil(getActivity());
			initView();
		}

		return rootView;
	}

	/**
	 * Looks up and wires the views, builds the index tables, then reads the stored profile and
	 * turns each value into a wheel index before filling the labels and the hidden raw-value
	 * views; PublicData unit flags and mTmpUnit are set from the stored unit strings.
	 */
	private void initView() {
		((TextView) rootView.findViewById(R.id.title)).setText(R.string.base_setting1);
		
		top_title_time = (TextView) rootView.findViewById(R.id.top_title_time);
		top_title_battery = (TextView) rootView.findViewById(R.id.top_title_battery);
		
		tv_gender = (TextView) rootView.findViewById(R.id.tvgender1);

		edittext_name = (EditText) rootView.findViewById(R.id.edittext_name);
		height_textview = (TextView) rootView.findViewById(R.id.height_textview);
		height_textview_tmp = (TextView) rootView.findViewById(R.id.height_textview_tmp);
		weight_textview = (TextView) rootView.findViewById(R.id.weight_textview);
		weight_textview_tmp = (TextView) rootView.findViewById(R.id.weight_textview_tmp);

        tv_save=(TextView)rootView.findViewById(R.id.tv_save);
		modify_password =  (TextView) rootView.findViewById(R.id.modify_password);
        // The title save text and the save button both route through ClickListener to
        // btn_save_clicked.
        tv_save.setOnClickListener(new ClickListener());
        modify_password.setOnClickListener(new ClickListener());

		textview_year = (TextView) rootView.findViewById(R.id.textview_year);
		textview_month_day = (TextView) rootView.findViewById(R.id.textview_month_day);
		tv_date_show = (TextView) rootView.findViewById(R.id.tv_date_show);

		main = (LinearLayout) rootView.findViewById(R.id.main);
		layout_modify_password = (LinearLayout) rootView.findViewById(R.id.layout_modify_password);
		btn_save = (Button) rootView.findViewById(R.id.btn_save);
		btn_modify_pwd = (Button) rootView.findViewById(R.id.btn_modify_pwd);
		btn_save.setOnClickListener(new ClickListener());
		btn_modify_pwd.setOnClickListener(new ClickListener());

		oldpassword = (EditText) rootView.findViewById(R.id.oldpassword);
		newpassword = (EditText) rootView.findViewById(R.id.newpassword);
		repeatedpassword = (EditText) rootView.findViewById(R.id.repeatedpassword);

		/*
		 * *********************************************************************
		 * *personal data
		 ******************************************************************* 
		 */		
		//gender、height、weight、birthdate  layout_gender	layout_height	layout_weight	layout_birthdate
		layout_gender = (LinearLayout) rootView.findViewById(R.id.layout_gender);
		layout_height = (LinearLayout) rootView.findViewById(R.id.layout_height);
		layout_weight = (LinearLayout) rootView.findViewById(R.id.layout_weight);
		layout_birthdate = (LinearLayout) rootView.findViewById(R.id.layout_birthdate);
		layout_gender.setOnClickListener(new ClickListener());
		layout_height.setOnClickListener(new ClickListener());
		layout_weight.setOnClickListener(new ClickListener());
		layout_birthdate.setOnClickListener(new ClickListener());

		// arrYear、arrMonth、arrDay
		arrYear = new String[3000];
		for (int i = 0; i < arrYear.length; i++) {
			arrYear[i] = (i + 1900) + "";
		}

		// Months and days are one-based texts at zero-based indexes: arrMonth[11] is "12" and
		// arrDay[30] is "31".
		arrMonth = new String[12];
		for (int j = 0; j < arrMonth.length; j++) {
			arrMonth[j] = (j + 1) + "";
		}

		arrDay = new String[31];
		for (int k = 0; k < arrDay.length; k++) {
			arrDay[k] = (k + 1) + "";
		}

		// The last getSharePref argument matches the cast on each call: 1 with String, 2 with
		// Integer, 4 with Boolean.
		current_name = (String) ConfigHelper.getSharePref(getActivity(), "setting", "CURRENT_NAME_ITEM", 1);
		current_height_item = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "HEIGHT_ITEM", 2);
		current_weight_item = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "WEIGHT_ITEM", 2);
		String sheight = (String) ConfigHelper.getSharePref(getActivity(), "setting", "info_height", 1);
		String sweight = (String) ConfigHelper.getSharePref(getActivity(), "setting", "info_weight", 1);

		mHeight = sheight;
		mWeight = sweight;
		// These start as the stored numbers before the offsets below; the popup save handlers
		// later replace them with the chosen wheel labels.
		heightVal_s = Integer.toString(current_height_item.intValue());
		weightVal_s = Integer.toString(current_weight_item.intValue());
		
		
		current_year_item = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "YEAR_ITEM", 2);
		current_month_item = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "MONTH_ITEM", 2);
		current_day_item = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "DAY_ITEM", 2);

		Log.d(TAG, ">>>current_name:" + current_name);
		Log.d(TAG, ">>>current_height_item:" + current_height_item);
		Log.d(TAG, ">>>current_weight_item:" + current_weight_item);
		Log.d(TAG, ">>>current_year_item:" + current_year_item);
		Log.d(TAG, ">>>current_month_item:" + current_month_item);
		Log.d(TAG, ">>>current_day_item:" + current_day_item);

		String weight_unit = (String) ConfigHelper.getSharePref(getActivity(), "setting", "weight_unit_key", 1);
		if ("".equals(weight_unit)) {
			weight_unit = getString(R.string.kilograms);
		}
		tv_height = (TextView) rootView.findViewById(R.id.tv_height);
		tv_weight = (TextView) rootView.findViewById(R.id.tv_weight);
		tv_height.setText(getString(R.string.height));
		tv_weight.setText(getString(R.string.weight));
		edittext_name.setText(current_name);
		
		// A stored -1 or anything under 90 falls back to index 80; otherwise the offset is kept,
		// so 175 becomes index 85.
		if (current_height_item == -1) {
			current_height_item = 80;// (90 +80=170cm)
		} else {
			int tmp = current_height_item - 90;
			if (tmp < 0) {
				current_height_item = 80;// (90 +80=170cm)
			} else {
				current_height_item = tmp;// if current_height_item=170,
											// current_height_item=80;
			}

		}

		// Weight index is kg - 30 with index 36 as the fallback for -1 or values under 30; e.g. 72
		// becomes 42.
		if (current_weight_item == -1) {
			current_weight_item = 36;// 30 +36=66
		} else {
			int tmp = current_weight_item - 30;
			if (tmp < 0) {
				current_weight_item = 36;// 30 +36=66
			} else {
				current_weight_item = tmp;
			}
		}

		// Year index is year - 1900 with fallback 82; e.g. 1990 becomes 90, and arrYear[90] shows
		// "1990".
		if (current_year_item == -1) {
			current_year_item = 82; // 1900+82=1982
		} else {
			int tmp = current_year_item - 1900;
			if (tmp < 0) {
				current_year_item = 82; // 1900+82=1982
			} else {
				current_year_item = tmp;
			}

		}

		// Month and day are stored one-based, so subtracting 1 gives the array index: a stored 12
		// becomes 11 and arrMonth[11] is "12"; -1 picks the first entry.
		if (current_month_item == -1) {
			current_month_item = 0;
		} else {
			current_month_item -= 1;

		}

		if (current_day_item == -1) {
			current_day_item = 0;
		} else {
			current_day_item -= 1;
		}

		// 显示
		textview_year.setText(arrYear[current_year_item] + "-");
		textview_month_day.setText(arrMonth[current_month_item] + "-" + arrDay[current_day_item]);
		
		// height、weight
		String h = (String) ConfigHelper.getSharePref(getActivity(), "setting", "heightunit", 1);
		String w = (String) ConfigHelper.getSharePref(getActivity(), "setting", "weightunit", 1);

		// Unit "0" means the stored height is total inches: 70 shows as 70 / 12 = 5 and 70 % 12 =
		// 10, i.e. 5'10''; any other unit text, including an empty one, is treated as centimetres.
		if ("0".equals(h)) {
			int inches = (int) Float.parseFloat(sheight);
			height_textview.setText(inches / 12 + "'" + inches % 12 + "'' ft in");
			height_textview_tmp.setText(inches + "");

			PublicData.heightVal_unit = 0;
			mTmpUnit = 0;
		} else {
			height_textview.setText(sheight + " " + getString(R.string.cm));
			height_textview_tmp.setText(sheight);
			PublicData.heightVal_unit = 1;
			mTmpUnit = 1;
		}

		// Unit "0" labels the stored weight as lbs without converting it, any other value labels
		// it kg, and both put the same raw number into the hidden view; mTmpUnit ends up following
		// the weight unit because this block runs last.
		if ("0".equals(w)) {

			double lbs = Double.parseDouble(sweight) * 2.2065;
			weight_textview.setText(sweight + " lbs");
			weight_textview_tmp.setText(sweight);
			PublicData.weightVal_unit = 0;
			mTmpUnit = 0;
		} else {
			weight_textview.setText(sweight + " " + getString(R.string.kg));
			weight_textview_tmp.setText(sweight);
			PublicData.weightVal_unit = 1;
			mTmpUnit = 1;
		}

		Log.d(TAG, "<<===init mTmpUnit:" + mTmpUnit);

		// English shows the month name from PublicData.english_monthL at the month index, then day
		// and year; other languages show day / month / year.
		if ("en".equals(PublicData.currentLang)) {
			tv_date_show.setText(PublicData.english_monthL[current_month_item] + " " + arrDay[current_day_item] + " " + arrYear[current_year_item]);
		} else {
			tv_date_show.setText(arrDay[current_day_item] + " / " + arrMonth[current_month_item] + " / " + arrYear[current_year_item]);
		}

		// A stored true maps to sex "0" and arrgender[0], false to "1" and arrgender[1], so sex is
		// always set before any click reaches gender_clicked.
		boolean isMale = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting", "SEX_ITEM", 4);
		if (isMale) {
			sex = 0 + "";
			tv_gender.setText(PublicData.arrgender[0]);
		} else {
			sex = 1 + "";
			tv_gender.setText(PublicData.arrgender[1]);

		}

	}

	/**
	 * Opens a date picker on today; a chosen date updates the index fields and all three date
	 * labels, while a date later than now is dropped.
	 */
	public void getDate() {

		String strDate = "";

		int year = Integer.parseInt(CommonUtil.getCurYear(new Date()));
		int month = Integer.parseInt(CommonUtil.getCurMonthOfYear(new Date())) - 1;// 0~11
		int day = Integer.parseInt(CommonUtil.getCurDayOfMonth(new Date()));

		DatePickerDialog datepickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Changes apply only while the picker view is shown.
				if (view.isShown()) {
					Calendar cal = Calendar.getInstance();
					cal.set(year, monthOfYear, dayOfMonth);
					// Calendar.getInstance keeps the current time of day, so the chosen date
					// carries almost the current moment and today itself is accepted.
					if (cal.getTimeInMillis() > System.currentTimeMillis()) {
						// 未来日期不处理
					} else {
						// Converts back to index form: 7 March 1982 gives year index 82, month
						// index 2 and day index 6.
						current_year_item = year - 1900;
						current_month_item = monthOfYear;
						current_day_item = dayOfMonth - 1;
						textview_year.setText(arrYear[current_year_item] + "-");
						textview_month_day.setText(arrMonth[current_month_item] + "-" + arrDay[current_day_item]);

						if ("en".equals(PublicData.currentLang)) {
							tv_date_show.setText(PublicData.english_monthL[monthOfYear] + " " + dayOfMonth + " " + year);
						} else {
							tv_date_show.setText(dayOfMonth + " / " + (monthOfYear + 1) + " / " + year);
						}
					}
				}
			}
		}, year, month, day);

		datepickerDialog.show();

		Log.d(TAG, "----选择返回:" + strDate);

	}

	private void edittext_hide_input() {
	}

	public void btn_return_clicked(View view) {
		// Closes the whole hosting activity, not just this fragment.
		getActivity().finish();
	}

	/**
	 * 改变计步器的信息
	 * 
	 * @param view
	 */
	@SuppressLint("NewApi")
	public void btn_ok_clicked(View view) {
		// Acts only when a pedometer is bound: with Bluetooth off it toasts and returns, otherwise
		// it opens a cancellable progress dialog and calls sendOrder, whose delayed
		// PROGRESSBAR_HIDE closes it; isConnected is cleared first so that timeout can tell
		// whether any reply came.
		isConnected = false;

		// The trimmed name is what parseBytesArray stores once the device confirms.
		current_name = edittext_name.getText().toString().trim();

		PublicData.BindingPedometer = PublicData.isBindingPedometer(getActivity());
		if (PublicData.BindingPedometer) {
			final BluetoothManager mBluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
			if (!mBluetoothAdapter.isEnabled()) {
				Toast.makeText(getActivity(), R.string.open_bluetooth_device, Toast.LENGTH_SHORT).show();
				return;
			}
			mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading_setting), true, true);
			mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", 1);
			sendOrder();
		}

	}

	/**
	 * Runs before an upload: an empty name or an unset gender shows a dialog and stops the save; a
	 * name of only spaces passes because nothing here trims it.
	 */
	private boolean check() {
		if ("".equals(edittext_name.getText().toString())) {
			DialogUtil.commonDialog(getActivity(), getString(R.string.app_name), getString(R.string.reg_username_null));
			return false;
		}
		if ("".equals(sex)) {
			DialogUtil.commonDialog(getActivity(), getString(R.string.app_name), getString(R.string.reg_gender_null));
			return false;
		}
		return true;
	}

	/**
	 * Checks stop at the first failure: all three fields filled, new equal to repeat, then each
	 * field at least 6 characters; old "abc123" with new and repeat "pass99" passes, while new
	 * "pass9" fails the length rule.
	 */
	private boolean checkpwd() {
		if ("".equals(oldpassword.getText().toString())) {
			DialogUtil.commonDialog(getActivity(), getString(R.string.app_name), getString(R.string.inputoldpassword));
			return false;
		}
		if ("".equals(newpassword.getText().toString())) {
			DialogUtil.commonDialog(getActivity(), getString(R.string.app_name), getString(R.string.inputnewpassword));
			return false;
		}
		if ("".equals(repeatedpassword.getText().toString())) {
			DialogUtil.commonDialog(getActivity(), getString(R.string.app_name), getString(R.string.inputrepeatedpassword));
			return false;
		}
		if (!newpassword.getText().toString().equals(repeatedpassword.getText().toString())) {
			DialogUtil.commonDialog(getActivity(), getString(R.string.app_name), getString(R.string.notconformity));
			return false;
		}
		if (oldpassword.getText().toString().length() < 6 || repeatedpassword.getText().toString().length() < 6 || newpassword.getText().toString().length() < 6) {
			DialogUtil.commonDialog(getActivity(), getString(R.string.app_name), getString(R.string.password_length));
			return false;
		}
		return true;
	}

	@Override
	public void onPause() {
		// Pairs with the registration in onResume, so the clock and battery labels update only
		// while the fragment is resumed; unregistering a receiver that was never registered
		// throws, so the two calls must stay matched.
		getActivity().unregisterReceiver(mBatteryInfoReceiver);
		super.onPause();
	}

	@Override
	public void onResume() {
		// ACTION_BATTERY_CHANGED is sticky, so the receiver gets the last value as soon as it is
		// registered and the labels fill at once.
		getActivity().registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		super.onResume();
	}

	@SuppressLint("NewApi")
	public void test() {
		// Starts like btn_ok_clicked, then, if both characteristic fields are set, builds a
		// ten-byte frame with the current time and sends it through mBluetoothLeService.
		PublicData.BindingPedometer = PublicData.isBindingPedometer(getActivity());
		Logger.d(TAG, ">>>>>>>BindingPedometer>>>>>:" + PublicData.BindingPedometer);
		if (PublicData.BindingPedometer) {
			final BluetoothManager mBluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
			if (!mBluetoothAdapter.isEnabled()) {
				Toast.makeText(getActivity(), R.string.open_bluetooth_device, Toast.LENGTH_SHORT).show();
				return;
			}
			mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading_setting), true, true);
			mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", 1);
			sendOrder();
			Logger.i(TAG, "a======================================a");
			Logger.i(TAG, "mBluetoothLeService=[" + mBluetoothLeService + "]");
			Logger.i(TAG, "Characteristic_1=" + mGattPedometerCharacteristic_1 + " Characteristic_2=" + mGattPedometerCharacteristic_2);

			if (mGattPedometerCharacteristic_1 != null && mGattPedometerCharacteristic_2 != null) {

				/******************************* 设置当前时间 *************************************/

				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, hence the + 1: March gives 3.
				int month = calendar.get(Calendar.MONTH) + 1;
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				int minute = calendar.get(Calendar.MINUTE);
				int second = calendar.get(Calendar.SECOND);

				byte[] bytes2 = new byte[10];
				bytes2[0] = 0x6E;
				bytes2[1] = 0x01;
				bytes2[2] = 0x15;
				// The year fills two bytes, taken from indexes 3 and 2 of intToByteArray's result;
				// month, day, minute and second take one byte each, between fixed leading and
				// trailing bytes.
				bytes2[3] = NumberUtils.intToByteArray(year)[3];
				bytes2[4] = NumberUtils.intToByteArray(year)[2]; // year
				bytes2[5] = NumberUtils.intToByteArray(month)[3];
				bytes2[6] = NumberUtils.intToByteArray(day)[3];
				bytes2[7] = NumberUtils.intToByteArray(minute)[3];
				bytes2[8] = NumberUtils.intToByteArray(second)[3];
				bytes2[9] = (byte) 0x8F;
				SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String sd = s.format(calendar.getTime());
				Logger.i(TAG, "当前时间=" + sd);
				Logger.i(TAG, "设置的当前时间bytes2=" + NumberUtils.bytes2HexString(bytes2));
				mBluetoothLeService.sendDataToPedometer(bytes2);
			}
		}

	}

	public void birth_clicked(View view) {
		getDate();
	}

	/**
	 * Recreates the height popup on every call so it opens at the current index and mTmpUnit; the
	 * save handler also moves weight into the same unit system.
	 */
	public void height_clicked(View view) {
		edittext_hide_input();
		cur_height_unit = PublicData.heightVal_unit; // 0 inch 1 cm

		Log.d(TAG, "<<===mTmpUnit:" + mTmpUnit);
		if (wheelWindowHeight != null) {
			wheelWindowHeight.dismiss();
			wheelWindowHeight = null;
		}

		if (wheelWindowHeight == null) {
			wheelWindowHeight = new NewHeightPop(getActivity(), PublicData.arrHeight_Int, current_height_item, null, 0, null, mTmpUnit, 8,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.HeightWheelSave:
								// The chosen unit and value are read from
								// PublicData.heightVal_unit, heightVal_int and heightVal_dec.
								if (PublicData.heightVal_unit == 0) {
									PublicData.heightVal_unit = 0;

									height_textview.setText(PublicData.arrHeightFt_Int[PublicData.heightVal_int] + (PublicData.heightVal_dec + "") + "\" "
											+ PublicData.arrHeightUnit[PublicData.heightVal_unit]);
									current_height_item = PublicData.heightVal_int;
									heightVal_s = PublicData.arrHeightFt_Int[current_height_item];

									// The feet label is split at the apostrophe and turned into
									// total inches: a label starting "5'" with heightVal_dec 10
									// gives 12 * 5 + 10 = 70.
									int m = 12 * (Integer.parseInt(heightVal_s.split("\'")[0])) + PublicData.heightVal_dec;
									mHeight = m + "";

									height_textview_tmp.setText(mHeight);
									mTmpUnit = 0;// 显示为英寸
									
									// **************** WEIGHT ************************

									if (PublicData.weightVal_unit == 1) {
										PublicData.weightVal_unit = 0;

										double kgval2 = Float.valueOf(weight_textview_tmp.getText().toString());
										double newl = 2.2046226 * kgval2;

										String stringValue = Double.toString(newl);
										int index = stringValue.indexOf(".");
										String weightText = newl + "";

										int end = index + 2;
										// The substring keeps one digit after the point; if it
										// throws, the whole-number part is used.
										try {
											weightText = stringValue.substring(
													0,
													end);
											Log.d(TAG, "-----weightText:" + weightText);
										} catch (Exception e) {
											weightText = (int) newl + "";
											Log.d(TAG, "-----weightText..EXCEpion");
										}
										weight_textview.setText(weightText + " "
												+ PublicData.arrWeightUnit[PublicData.weightVal_unit]);
										weight_textview_tmp.setText(weightText);
									}

									// Set again after the nested block so weight ends in lbs
									// whether or not it was already.
									PublicData.weightVal_unit = 0;

								} else {
									PublicData.heightVal_unit = 1;

									height_textview.setText(PublicData.arrHeight_Int[PublicData.heightVal_int] + ("." + PublicData.heightVal_dec) + " "
											+ PublicData.arrHeightUnit[PublicData.heightVal_unit]);

									current_height_item = PublicData.heightVal_int;
									heightVal_s = PublicData.arrHeight_Int[current_height_item];

									// Centimetres are kept as the integer label plus one decimal
									// digit, e.g. "170" and 5 give "170.5".
									mHeight = heightVal_s + "." + PublicData.heightVal_dec;// cm
									height_textview_tmp.setText(mHeight);
									mTmpUnit = 1;

									// Switching height to cm also moves weight to kg: lbs *
									// 0.4535924 cut after one decimal, e.g. 154.3 lbs gives about
									// 69.989 and then "69.9".
									if (PublicData.weightVal_unit == 0) {
										PublicData.weightVal_unit = 1;

										double lbsval2 = Float.valueOf(weight_textview_tmp.getText().toString());
										double newl = 0.4535924 * lbsval2;

										String stringValue = Double.toString(newl);

										int index = stringValue.indexOf(".");

										String weightText = (int) newl + "";

										int end = index + 2;
										try {
											weightText = stringValue.substring(
													0,
													end);
											Log.d(TAG, "-----weightText:" + weightText);
										} catch (Exception e) {
											weightText = (int) newl + "";
											Log.d(TAG, "-----weightText..EXCEpion");
										}
										weight_textview.setText(weightText + " "
												+ PublicData.arrWeightUnit[PublicData.weightVal_unit]);
										weight_textview_tmp.setText(weightText);
									}

									PublicData.weightVal_unit = 1;

								}
										
								Log.d(TAG, "<<===onclick save /mTmpUnit:" + mTmpUnit);
								
								wheelWindowHeight.dismiss();
								break;

							default:
								wheelWindowHeight.dismiss();
								break;
							}
						}
					});
		}
		wheelWindowHeight.showAtLocation((View) getActivity().findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * The gender popup is built once and reused; the label and sex change as soon as the wheel
	 * stops, with no save button, and Integer.parseInt(sex) relies on initView having set "0" or
	 * "1".
	 */
	public void gender_clicked(View view) {
		edittext_hide_input();
		if (genderwheel == null) {
			genderwheel = new SelectWheelPopupWindow(getActivity(), PublicData.arrgender, 8, Integer.parseInt(sex),
					new OnWheelScrollListener() {

						@Override
						public void onScrollingStarted(WheelView wheel) {
						}

						@Override
						public void onScrollingFinished(WheelView wheel) {
							int index = wheel.getCurrentItem();
							tv_gender.setText(PublicData.arrgender[index]);
							sex = Integer.toString(index);
						}
					});
		}
		genderwheel.showAtLocation((View) getActivity().findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Recreates the weight popup on every call at the current index and mTmpUnit; its save handler
	 * also moves height into the same unit system.
	 */
	public void weight_clicked(View view) {
		edittext_hide_input();
		cur_weight_unit = PublicData.weightVal_unit; // 0 lbs 1kg
		Log.d(TAG, "<<===mTmpUnit:" + mTmpUnit);
		if (wheelWindowWeight != null) {
			wheelWindowWeight.dismiss();
			wheelWindowWeight = null;
		}
		if (wheelWindowWeight == null) {
			wheelWindowWeight = new NewWeightPop(getActivity(), PublicData.arrWeight_Int, current_weight_item, null, cur_weight_dec, null, mTmpUnit, 8,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.WeightWheelSave:

								if (PublicData.weightVal_unit == 0) {
									PublicData.weightVal_unit = 0;

									weight_textview
											.setText(
													PublicData.arrWeightlbs_Int[PublicData.weightVal_int]
															+ ("." + PublicData.weightVal_dec)
															+ " "
															+ PublicData.arrWeightUnit[PublicData.weightVal_unit]);
									current_weight_item = PublicData.weightVal_int;
									weightVal_s = PublicData.arrWeightlbs_Int[current_weight_item];

									// The lbs value is the integer label plus one decimal digit,
									// e.g. "154" and 3 give "154.3".
									mWeight = PublicData.arrWeightlbs_Int[PublicData.weightVal_int] + "." + PublicData.weightVal_dec;// lbs

									weight_textview_tmp.setText(mWeight);

									mTmpUnit = 0;
									// Switching weight to lbs moves height to feet and inches: 175
									// cm * 0.3937008 = 68.9, truncated to 68 in, shown as 5'8";
									// feet are clamped to 3..7 with the leftover inches kept, so
									// 250 cm (98 in, 8'2") becomes 7'2" and 86 in.
									if (PublicData.heightVal_unit == 1) {
										PublicData.heightVal_unit = 0;

										int cm_h_val = (int) Float.valueOf(height_textview_tmp.getText().toString()).floatValue(); // 当前的CM高度
										int cm_newval = (int) (0.3937008 * cm_h_val);// 新的高度
																						// 英寸

										int cm_ft_int = cm_newval / 12; // 英尺
										int cm_ft_dec = cm_newval % 12; // 英寸
										if (cm_ft_int > 7) {
											cm_ft_int = 7;
										} else if (cm_ft_int < 3) {
											cm_ft_int = 3;
										}

										cm_newval = cm_ft_int * 12 + cm_ft_dec; // 最新的身高
																				// 英寸

										height_textview.setText(cm_ft_int + "" + "'" + cm_ft_dec + "\" " + PublicData.arrHeightUnit[PublicData.heightVal_unit]);
										height_textview_tmp.setText(cm_newval + "");
									}

									PublicData.heightVal_unit = 0;

								} else {
									PublicData.weightVal_unit = 1;

									weight_textview.setText(PublicData.arrWeight_Int[PublicData.weightVal_int] + ("." + PublicData.weightVal_dec) + " "
											+ PublicData.arrWeightUnit[PublicData.weightVal_unit]);
									current_weight_item = PublicData.weightVal_int;
									weightVal_s = PublicData.arrWeight_Int[current_weight_item];

									mWeight = PublicData.arrWeight_Int[PublicData.weightVal_int] + "." + PublicData.weightVal_dec;
									weight_textview_tmp.setText(mWeight);
									mTmpUnit = 1;

									// Switching weight to kg moves height to whole centimetres:
									// inches * 2.54 truncated, e.g. 70 in gives 177.8 and then
									// 177.
									if (PublicData.heightVal_unit == 0) {
										PublicData.heightVal_unit = 1;
										int ft_h_val = (int) Float.valueOf(height_textview_tmp.getText().toString()).floatValue(); // 当前的英寸高度
										int ft_newval = (int) (2.54 * ft_h_val);// 新的高度
																				// CM

										height_textview.setText(ft_newval + " " + PublicData.arrHeightUnit[PublicData.heightVal_unit]);
										height_textview_tmp.setText(ft_newval + "");
									}
									PublicData.heightVal_unit = 1;

								}
								
								Log.d(TAG, "<<===onclick save /mTmpUnit:" + mTmpUnit);
								wheelWindowWeight.dismiss();
								break;

							default:
								wheelWindowWeight.dismiss();
								break;
							}
							wheelWindowWeight.dismiss();
						}
					});
		}
		wheelWindowWeight.showAtLocation((View) getActivity().findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 得到Activity的返回值判断是否打开了蓝牙设备
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 222 with result 333 starts the same profile upload as btn_save_clicked; a
		// cancelled Bluetooth-enable request shows a toast and skips the superclass call.
		Logger.i(TAG, "requestCode=" + requestCode + " resultCode=" + resultCode);
		if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
			Toast.makeText(getActivity(), R.string.open_bluetooth_device, Toast.LENGTH_SHORT).show();
		} else {
			if (requestCode == 222 && resultCode == 333) {
				if (httpUtil.isNetworkConnected()) {
					String title_o = getActivity().getString(R.string.app_name);
					String msg_o = getActivity().getString(R.string.loading);
					mProgressDialog = DialogUtil.comProDialog(getActivity(), title_o, msg_o);
					mProgressDialog.show();
					mThread = new Thread(mRunnable);
					mThread.start();
				} else {
					mHandler.obtainMessage(4, "Not NetworkConnected!").sendToTarget();
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Once check passes, uploads straight to the server on mRunnable behind a progress dialog;
	 * with no network the handler's code 4 dialog is shown instead.
	 */
	public void btn_save_clicked(View view) {
		Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>");
		if (check()) {
			String deviceBindingStatus = (String) ConfigHelper.getSharePref(getActivity(), "setting", "CURRENT_BIND_ID_ITEM", 1);
			if(deviceBindingStatus!=null){
				
				deviceBindingStatus = "".equals(deviceBindingStatus) ? "0" : deviceBindingStatus;	
			}

			//先不对手环操作，直接上传服务器
		   Log.d(TAG, "<<===直接上传");
			if (httpUtil.isNetworkConnected()) {
				String title = getActivity().getString(R.string.app_name);
				String msg = getActivity().getString(R.string.loading);
				mProgressDialog = DialogUtil.comProDialog(getActivity(), title, msg);
				mProgressDialog.show();

				mThread = new Thread(mRunnable);
				mThread.start();
			} else {
				mHandler.obtainMessage(4, "Not NetworkConnected!").sendToTarget();
			}
		}

	}

	/**
	 * Puts the screen into password mode by hiding the profile layout and both save controls and
	 * showing the password form and its button.
	 */
	public void btn_changepwd_clicked(View view) {
		main.setVisibility(View.GONE);
		layout_modify_password.setVisibility(View.VISIBLE);
		btn_save.setVisibility(View.GONE);
		tv_save.setVisibility(View.GONE);
		btn_modify_pwd.setVisibility(View.VISIBLE);

	}

	/**
	 * Same flow as the profile save, but validated by checkpwd and run on mRunnable2.
	 */
	public void btn_modifypwd_clicked(View view) {
		if (checkpwd()) {
			if (httpUtil.isNetworkConnected()) {
				String title = getActivity().getString(R.string.app_name);
				String msg = getActivity().getString(R.string.loading);
				mProgressDialog = DialogUtil.comProDialog(getActivity(), title, msg);
				mProgressDialog.show();

				mThread = new Thread(mRunnable2);

				mThread.start();
			} else {
				mHandler.obtainMessage(4, "Not NetworkConnected!").sendToTarget();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// 绑定蓝牙 模块
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		// On bind, takes the service from its local binder and connects at once to mDeviceAddress,
		// so the address must be set before binding.
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			// 执行连接操作
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			mBluetoothLeService.connect(mDeviceAddress);
			Log.i(TAG, "onServiceConnected()-->mBluetoothLeService=" + String.valueOf(mBluetoothLeService));
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};

	/**
	 * Tracks the link state in mConnected and hands each data payload to parseBytesArray; the
	 * services-discovered action is only logged.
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
			} else if ("cn.l28s.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				Log.d(TAG, "<<==>>BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)");
			} else if ("cn.l28s.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {
				// 获取到计步器返回的数据
				byte[] bytes = intent.getByteArrayExtra("cn.l28s.selnorex.pedometer.service.EXTRA_DATA");
				Logger.i(TAG, "获取到的数据：" + NumberUtils.bytes2HexString(bytes));
				parseBytesArray(bytes);
			}
		}
	};

	/**
	 * Binds BluetoothLeService with BIND_AUTO_CREATE, whose connection callback then connects to
	 * mDeviceAddress, and registers mGattUpdateReceiver with the service's own filter.
	 */
	private void bindLeService() {
		Intent gattServiceIntent = new Intent(getActivity(), BluetoothLeService.class);
		getActivity().bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
		getActivity().registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());
	}

	// 发送指令
	private void sendOrder() {
		// Connect is tried only when the service is already bound; the timeout message is posted
		// either way, so the progress dialog closes after SCAN_PERIOD.
		if (mBluetoothLeService != null) {
			mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", 1);
			boolean result = mBluetoothLeService.connect(mDeviceAddress);
			Log.d(TAG, "mBluetoothLeService.connect(mDeviceAddress)--》clicked--》"+result);
		}
		Logger.i(TAG, "bindLeService()-sendOrder");
		mHandler.sendEmptyMessageDelayed(PROGRESSBAR_HIDE, SCAN_PERIOD);
	}

	// 解析数据
	private void parseBytesArray(byte[] byteArray) {
		// Any reply sets isConnected; only six-byte frames matching the fixed bytes are acted on:
		// with 0x0C in byte 3, byte 4 equal to 0 stores the pending profile and anything else
		// hides the dialog, and with 0x15 in byte 3 the dialog is hidden; other frames are
		// ignored.
		Log.d(TAG, "<<==>>进入解析数据");
		isConnected = true;
		if ((byteArray.length == 6) && (byteArray[0] == 0x6E) && (byteArray[1] == 0x01) && (byteArray[2] == 0x01)
				&& (byteArray[3] == 0x0C) && (byteArray[5] == (byte) 0x8F)) {
			if (byteArray[4] == 0x00) {
				// Stores the wheel index forms held in the current_* fields together with the
				// trimmed name.
				ConfigHelper.setSharePref(getActivity(), "setting", "CURRENT_NAME_ITEM", current_name);
				ConfigHelper.setSharePref(getActivity(), "setting", "SEX_ITEM", Integer.parseInt(sex));
				ConfigHelper.setSharePref(getActivity(), "setting", "YEAR_ITEM", current_year_item);
				ConfigHelper.setSharePref(getActivity(), "setting", "MONTH_ITEM", current_month_item);
				ConfigHelper.setSharePref(getActivity(), "setting", "DAY_ITEM", current_day_item);
				ConfigHelper.setSharePref(getActivity(), "setting", "HEIGHT_ITEM", current_height_item);
				ConfigHelper.setSharePref(getActivity(), "setting", "WEIGHT_ITEM", current_weight_item);
			} else {
				mHandler.sendEmptyMessage(PROGRESSBAR_HIDE);
			}
		} else if ((byteArray.length == 6) && (byteArray[0] == 0x6E) && (byteArray[1] == 0x01) && (byteArray[2] == 0x01)
				&& (byteArray[3] == 0x15) && (byteArray[5] == (byte) 0x8F)) {
			mHandler.sendEmptyMessage(PROGRESSBAR_HIDE);
		}

	}

	/**
	 * Builds a twelve-byte profile frame from the stored preferences over fixed defaults;
	 * out-of-range values are replaced (height outside 50..280 by 170, weight outside 2000..40000
	 * by 7500, year before 1900 by 2014, month or day out of range by 1), and if any read or cast
	 * throws, the frame keeps the defaults set before the try.
	 */
	private byte[] getSynPerSonData() {
		byte[] bytes = new byte[12];
		bytes[0] = 0x6E;
		bytes[1] = 0x01;
		bytes[2] = 0x0C;
		bytes[4] = 0x07;// test
		bytes[5] = (byte) 0xBA;
		bytes[6] = 8;// mouth
		bytes[7] = 2;// day
		bytes[8] = (byte) 0xAA;
		bytes[9] = 88;
		bytes[10] = 27;
		bytes[11] = (byte) 0x8F;

		try {
			boolean isMale = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting", "SEX_ITEM", 4);
			int current_height = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "HEIGHT_ITEM", 2);
			int current_weight = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "WEIGHT_ITEM", 2);
			int current_year = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "YEAR_ITEM", 2);

			int current_month = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "MONTH_ITEM", 2);
			int current_day = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "DAY_ITEM", 2);

			if (isMale) {
				bytes[3] = 0X00;
			} else {
				bytes[3] = 0X01;
			}

			if (current_height < 50 || current_height > 280) {
				current_height = 170;
			}
			
			if (current_weight < 2000 || current_weight > 40000) {
				current_weight = 75 * 100;
			}
			
			if (current_year < 1900) {
				current_year = 2014;
			}

			if (current_month < 1 || current_month > 12) {
				current_month = 1;
			}
			
			if (current_day < 1 || current_day > 31) {
				current_day = 1;
			}

			// The year fills bytes 4 and 5 from intToByteArray indexes 3 and 2, and weight is
			// multiplied by 100 before splitting, so the default 7500 sends the bytes of 750000.
			bytes[4] = NumberUtils.intToByteArray(current_year)[3];
			bytes[5] = NumberUtils.intToByteArray(current_year)[2]; // year
			bytes[6] = (byte) current_month;
			bytes[7] = (byte) current_day;
			bytes[8] = (byte) current_height;
			bytes[9] = NumberUtils.intToByteArray(current_weight * 100)[3];
			bytes[10] = NumberUtils.intToByteArray(current_weight * 100)[2];

			Log.d(TAG, NumberUtils.binaryToHexString(bytes));
		} catch (Exception e) {
		}

		return bytes;
	}

	// 获取计步器属性
	private void getGattServiceAndSendData() {
		// Fetches the pedometer service, then sends a profile frame only when both characteristic
		// fields are set, rebuilding values from the indices: year 1900 + index, month and day
		// index + 1, height 90 + index, weight (30 + index) * 100, so weight index 36 sends 6600.
		mGattPedometerService = mBluetoothLeService.getPedometerGattService();
		Logger.i(TAG, "Characteristic_1=" + mGattPedometerCharacteristic_1 + " Characteristic_2=" + mGattPedometerCharacteristic_2);
		if (mGattPedometerCharacteristic_1 != null && mGattPedometerCharacteristic_2 != null) {
			/******************************* 设置个人信息 *************************************/
			byte[] bytes = new byte[12];
			bytes[0] = 0x6E;
			bytes[1] = 0x01;
			bytes[2] = 0x0C;
			// sex "0" becomes 0 in this byte and any other value becomes 1.
			if (Integer.parseInt(sex) == 0) {
				bytes[3] = 0X00;
			} else {
				bytes[3] = 0X01;
			}
			bytes[4] = NumberUtils.intToByteArray(1900 + current_year_item)[3];
			bytes[5] = NumberUtils.intToByteArray(1900 + current_year_item)[2]; // year
			bytes[6] = NumberUtils.intToByteArray((1 + current_month_item))[3];
			bytes[7] = NumberUtils.intToByteArray((1 + current_day_item))[3];
			bytes[8] = NumberUtils.intToByteArray(90 + current_height_item)[3];

			bytes[9] = NumberUtils.intToByteArray((30 + current_weight_item) * 100)[3];
			bytes[10] = NumberUtils.intToByteArray((30 + current_weight_item) * 100)[2];
			bytes[11] = (byte) 0x8F;
			Logger.i(TAG, "设置的bytes=" + NumberUtils.bytes2HexString(bytes));
			mBluetoothLeService.sendDataToPedometer(bytes);
		}
	}
	
	 /**
	  * One listener class routes every clickable view by id; tv_save and btn_save both lead to
	  * btn_save_clicked, and ids not listed are ignored.
	  */
	 class ClickListener implements View.OnClickListener {
	        @Override
	        public void onClick(View v) {
	            int id = v.getId();
	            switch (id) {
	            case R.id.tv_save:
	            	btn_save_clicked(v);
	                break;
	            case R.id.modify_password:
	            	btn_changepwd_clicked(v);
	                break;
	            case R.id.layout_gender:
	            	gender_clicked(v);
	                break;
	            case R.id.layout_height:
	            	height_clicked(v);
	                break;
	            case R.id.layout_weight:
	            	weight_clicked(v);
	                break;
	            case R.id.layout_birthdate:
	            	birth_clicked(v);
	                break;
	            case R.id.btn_save:
	            	btn_save_clicked(v);
	                break;
	            case R.id.btn_modify_pwd:
	            	btn_modifypwd_clicked(v);
	                break; 
	                
	            }
	        }
	 }
	
	
}
