/*
 * Shows the pairing screen for a band. It picks a device image from the stored bound-device name
 * and offers one of two buttons. The bind button checks Bluetooth before opening
 * DeviceSearchingActivity, and the unbind button asks for confirmation and then runs
 * UnBindRunnable on a new thread. That runnable posts to mHandler, whose success branch clears the
 * binding flag, the stored bind id and the totals, then refreshes the buttons through testBinding.
 * Which button shows depends on PublicData.BindingPedometer, reloaded in onResume, and on a
 * "result" extra; Back always returns to MainActivity with a "settings_item_key" extra.
 */
package cn.selnorex.ledong.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.ConfigHelper;
import apps.utils.HttpUtil;
import apps.utils.PublicData;

import cn.selnorex.ledong.service.BluetoothLeService;
import cn.peldadex.ledong.activity.R;

public class TurnOnZefit extends Activity {

	private static final String TAG = "TurnOnZefit";

	/**
	 * Request code for the system prompt that asks to turn Bluetooth on, started by both the bind
	 * button and btn_next_clicked.
	 */
	private static final int REQUEST_ENABLE_BT = 111;

	private Button btn_next = null;

	private Button btn_bind = null;

	private Button btn_unbind = null;

	private TextView top_title_battery;

	private TextView top_title_time;

	private BluetoothLeService mBluetoothLeService;

	private HttpUtil mHttpUtil = null;

	/**
	 * Reused by each handler branch to build its result dialog; the unbind listener declares its
	 * own local builder, which hides this field inside that listener.
	 */
	AlertDialog.Builder builder = null;

	/**
	 * Message codes for mHandler; each of the three branches closes the Bluetooth service when it
	 * is set before showing its dialog.
	 */
	final private static int UnbindingSuccess = 4820;

	final private static int UnbindingFail = 4821;

	final private static int NetWorkError = 4822;

	private ImageView iv_l28c, iv_l28s;
	private ImageView iv_l10;
	private ImageView iv_l11;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.turnon_zefit_view);
		initView();
		mHttpUtil = new HttpUtil(this);
		// Created in onCreate on the UI thread, so messages posted from the unbind worker thread
		// are handled where dialogs and views may be touched. initView runs first, but it only
		// installs listeners, and the runnable reads mHandler only when it runs.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UnbindingSuccess:
					if (mBluetoothLeService != null) {
						mBluetoothLeService.close();
					}
					// With the flag false, testBinding shows bind and hides unbind in either of
					// its first two branches.
					PublicData.BindingPedometer = false;
					testBinding();
					// An empty bind id makes initView fall back to the L28S image next time; the
					// step and calorie totals are reset to 0.
					ConfigHelper.setSharePref(TurnOnZefit.this, "setting",
							"CURRENT_BIND_ID_ITEM", "");
					ConfigHelper.setSharePref(TurnOnZefit.this, "setting",
							"cur_steps_total", 0);		
					ConfigHelper.setSharePref(TurnOnZefit.this, "setting",
							"cur_calories_total", 0);	
					builder = new AlertDialog.Builder(TurnOnZefit.this);
					builder.setTitle(R.string.tips);
					builder.setMessage(R.string.success);
					builder.setPositiveButton(getString(android.R.string.ok),
							null);
					builder.show();
					break;
				case UnbindingFail:

					
					if (mBluetoothLeService != null) {
						mBluetoothLeService.close();
					}

					
					builder = new AlertDialog.Builder(TurnOnZefit.this);
					builder.setTitle(R.string.tips);
					builder.setMessage(R.string.setting_failed);
					builder.setPositiveButton(getString(android.R.string.ok),
							null);
					builder.show();			
					
					break;

				case NetWorkError:

					if (mBluetoothLeService != null) {
						mBluetoothLeService.close();
					}

					builder = new AlertDialog.Builder(TurnOnZefit.this);
					builder.setTitle(R.string.tips);
					builder.setMessage(R.string.NetWorkError);
					builder.setPositiveButton(getString(android.R.string.ok),
							null);
					builder.show();

					break;
				default:
					break;
				}
			}
		};

	}

	private void initView() {

		TextView top_title_text = (TextView) findViewById(R.id.title);
		top_title_text.setText(R.string.app_name);		
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_bind = (Button) findViewById(R.id.bt_bind);
		btn_unbind = (Button) findViewById(R.id.bt_remove);
		iv_l28c = (ImageView)findViewById(R.id.iv_l28c);
		iv_l28s = (ImageView)findViewById(R.id.iv_l28s);
		iv_l10  = (ImageView)findViewById(R.id.iv_l10);
		iv_l11  = (ImageView)findViewById(R.id.iv_l11);
		String mCurrentBindDeviceName = (String)ConfigHelper.getSharePref(this, "setting", "CURRENT_BIND_ID_ITEM", 1);
		
		// The name is matched as an upper-cased substring, L10 before L11: "zefit-l10x" becomes
		// "ZEFIT-L10X" and selects L10. Null, empty or unmatched names show L28S, and L28C is
		// reached only through iv_l28c_clicked. Each branch also stores select_the_device_key, so
		// the saved choice matches the visible image.
		if(mCurrentBindDeviceName==null||"".equals(mCurrentBindDeviceName))
		{
			
			iv_l28c.setVisibility(View.GONE);		
			iv_l28s.setVisibility(View.VISIBLE);	
			iv_l10.setVisibility(View.GONE);
			iv_l11.setVisibility(View.GONE);	
			ConfigHelper.setSharePref(this, "setting",
					"select_the_device_key", "L28S");	
		}else if(mCurrentBindDeviceName.toUpperCase().indexOf("L10")!=-1)
		{
			iv_l28c.setVisibility(View.GONE);		
			iv_l28s.setVisibility(View.GONE);	
			iv_l10.setVisibility(View.VISIBLE);
			iv_l11.setVisibility(View.GONE);	
			ConfigHelper.setSharePref(this, "setting",
					"select_the_device_key", "L10");			
		}else if(mCurrentBindDeviceName.toUpperCase().indexOf("L11")!=-1){
			iv_l28c.setVisibility(View.GONE);		
			iv_l28s.setVisibility(View.GONE);	
			iv_l10.setVisibility(View.GONE);
			iv_l11.setVisibility(View.VISIBLE);	
			ConfigHelper.setSharePref(this, "setting",
					"select_the_device_key", "L11");				
		}else
		{
			iv_l28c.setVisibility(View.GONE);		
			iv_l28s.setVisibility(View.VISIBLE);
			iv_l10.setVisibility(View.GONE);
			iv_l11.setVisibility(View.GONE);	
			ConfigHelper.setSharePref(this, "setting",
					"select_the_device_key", "L28S");	
		}


		
		
		btn_bind.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same three-way check as btn_next_clicked: no adapter shows a toast, a disabled
				// adapter opens the system enable prompt, and an enabled one opens the search
				// screen and finishes this one.
				BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
				BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
				if (mBluetoothAdapter == null) {
					Toast.makeText(TurnOnZefit.this, R.string.error_bluetooth_not_supported,
							Toast.LENGTH_SHORT).show();
				} else if (!mBluetoothAdapter.isEnabled()) {
					Intent enableBtIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				} else {
					Intent mIntent = new Intent(TurnOnZefit.this,
							DeviceSearchingActivity.class);
					startActivity(mIntent);
					TurnOnZefit.this.finish();
				}
			}
		});

		// Loaded here for the first screen and again in onResume before testBinding runs.
		PublicData.BindingPedometer = PublicData.isBindingPedometer(this, false);
		btn_unbind.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TurnOnZefit.this);
				builder.setTitle(R.string.remove_hint);
				builder.setPositiveButton(getString(android.R.string.yes),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The unbind work runs off the UI thread, and its outcome comes
								// back only through mHandler.
								new Thread(UnBindRunnable).start();// 启动解绑
							}
						});
				builder.setNegativeButton(getString(android.R.string.no), null);
				builder.show();
			}
		});
	}

	/**
	 * Chooses which of bind and unbind is visible. A "REG" extra always shows bind; otherwise the
	 * flag decides. A missing extra leaves result null or empty, which falls through to the flag
	 * check.
	 */
	private void testBinding() {
		Bundle bundle = getIntent().getExtras();
		String result = "";
		if (bundle != null) {
			result = bundle.getString("result");
		}
		Log
				.d(TAG, "=========BindingPedometer flag:"
						+ PublicData.BindingPedometer);
		Log.d(TAG, "=========result flag:" + result);
		if ("REG".equals(result)) { // 如果是在注册界面的解绑。就不判断，直接显示注册的。
			btn_unbind.setVisibility(View.GONE);
			btn_bind.setVisibility(View.VISIBLE);

		} else if (!PublicData.BindingPedometer) { // 其他情况判断是否绑定。
			btn_unbind.setVisibility(View.GONE);
			btn_bind.setVisibility(View.VISIBLE);

		} else { // 其他情况判断是否绑定。
			btn_unbind.setVisibility(View.VISIBLE);
			btn_bind.setVisibility(View.GONE);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			btn_return_clicked(null);
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	/**
	 * Passing null from onKeyDown works because the view argument is never read.
	 */
	public void btn_return_clicked(View view) {

		Intent mIntent = new Intent(TurnOnZefit.this, MainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("dateType", "settings_item_key");
		mIntent.putExtras(bundle);
		startActivity(mIntent);
		TurnOnZefit.this.finish();
	}

	public void btn_next_clicked(View view) {
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(TurnOnZefit.this, R.string.error_bluetooth_not_supported,
					Toast.LENGTH_SHORT).show();
		} else if (!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		} else {
			Intent mIntent = new Intent(TurnOnZefit.this,
					DeviceSearchingActivity.class);
			startActivity(mIntent);
			TurnOnZefit.this.finish();
		}
	}


	/**
	 * Shows only the L28C image and stores "L28C" as the selected device; the three methods below
	 * do the same for their own models.
	 */
	public void iv_l28c_clicked(View view) {
		iv_l28c.setVisibility(View.VISIBLE);		
		iv_l28s.setVisibility(View.GONE);
		
		iv_l10.setVisibility(View.GONE);
		
		iv_l11.setVisibility(View.GONE);	
		ConfigHelper.setSharePref(this, "setting",
				"select_the_device_key", "L28C");		
	}
	public void iv_l28s_clicked(View view) {
		iv_l28c.setVisibility(View.GONE);		
		iv_l28s.setVisibility(View.VISIBLE);
		
		iv_l10.setVisibility(View.GONE);
		iv_l11.setVisibility(View.GONE);	
		ConfigHelper.setSharePref(this, "setting",
				"select_the_device_key", "L28S");		
	}	
	public void iv_l10_clicked(View view) {
		iv_l28c.setVisibility(View.GONE);		
		iv_l28s.setVisibility(View.GONE);
		
		iv_l10.setVisibility(View.VISIBLE);		
		iv_l11.setVisibility(View.GONE);	
		ConfigHelper.setSharePref(this, "setting",
				"select_the_device_key", "L10");		
	}
	public void iv_l11_clicked(View view) {
		iv_l28c.setVisibility(View.GONE);		
		iv_l28s.setVisibility(View.GONE);
		
		iv_l10.setVisibility(View.GONE);
		iv_l11.setVisibility(View.VISIBLE);	
		ConfigHelper.setSharePref(this, "setting",
				"select_the_device_key", "L11");		
	}	
	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		// The flag is reread before testBinding so that returning from another screen shows the
		// current binding state.
		PublicData.BindingPedometer = PublicData.isBindingPedometer(this, false);
		Log.d(TAG, "bindeing =" + PublicData.BindingPedometer);
		testBinding();
		super.onResume();
	}




	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
	
	 private Handler mHandler;

	    /**
	     * Runs on the worker thread started from the unbind dialog. It only logs and posts
	     * UnbindingSuccess with a text payload that handleMessage never reads.
	     */
	    Runnable UnBindRunnable = new Runnable() {
			@Override
			public void run() {

				Log.d(TAG,"---BindRunnable---");

		        mHandler.obtainMessage(UnbindingSuccess, "UnBingOK!").sendToTarget();				
			}
	    };  		
}
