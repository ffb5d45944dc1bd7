/*
 * Runs the reminders tab of a pedometer app as a Fragment with two panels: a list of reminder
 * notes kept in DBService, and four period step targets picked on a wheel popup. Each user change
 * sets mCurHandleType or orderType and calls connectBluetooth. That call connects the bound
 * BluetoothLeService and posts a timeout message tagged with RandCode. GATT broadcasts then reach
 * mGattUpdateReceiver, which sends the pending command and passes device replies to
 * parseBytesArray. That method chains further commands or posts results to mHandler, which updates
 * the database, the list and the dialogs. onResume must bind the service and register the
 * receivers before any sync, and onPause undoes both.
 */
package cn.selnorex.ledong.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.HttpUtil;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import apps.utils.PublicData;

import cn.selnorex.ledong.UI.SelectWheelPopupWindow;
import cn.selnorex.ledong.model.RemindNotesData;
import cn.selnorex.ledong.service.BluetoothLeService;
import cn.selnorex.ledong.service.DBService;
import cn.selnorex.ledong.service.RemindNotesAdapter;
import cn.peldadex.ledong.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

/**
 * All state lives in instance fields shared by the click listeners, the broadcast receivers and
 * mHandler, so a sync in progress is described entirely by mCurHandleType, mCurListIndex,
 * orderType and the flag fields below.
 */
public class TabRemindsActivity extends Fragment {
	private static final String TAG = "TabRemindsActivity";

	/**
	 * Inflated once and reused, so initView runs a single time per fragment instance even when
	 * onCreateView is called again.
	 */
	private View rootView;

	private TextView top_title_battery, top_title_time;// 机器电池电量 时间
	/**
	 * One toggle per time period; a checked toggle includes that period's steps in
	 * totalTargetSteps and in the steps command.
	 */
	private ToggleButton togglebutton_time1, togglebutton_time2, togglebutton_time3, togglebutton_time4;
	private TextView textview_steps1, textview_steps2, textview_steps3, textview_steps4, textview_target_steps;
	private ImageButton btn_add, btn_steps_commit;
	private FrameLayout framelayout_top_right;
	private TextView btn_notes_edit, btn_notes_edit_ok;
	private RadioGroup radiogroup;
	private LinearLayout linelayout_remind_notes, linelayout_no_remind_notes, linelayout_steps_remind;
	private ListView listview_remind_notes;

	/**
	 * Wheel labels: index i holds (i + 1) * 1000, so index 0 is "1000" and index 99 is "100000".
	 */
	private String[] arr;

	/**
	 * scrollListener writes a wheel result only when this is 1 to 4; set by tapping one of the
	 * four step fields.
	 */
	private int current_textview_steps = 0;// 当前选中的步数项
	private int total_target_steps = 0;// 目标步数
	/**
	 * Indices into arr, one per period, with -1 meaning no value chosen; the step count of a
	 * period is (index + 1) * 1000, e.g. index 4 gives 5000.
	 */
	private Integer current_textview_steps_item1, current_textview_steps_item2, current_textview_steps_item3, current_textview_steps_item4;
	/**
	 * Restored from preferences in initView and written back only after the device confirms a
	 * steps command.
	 */
	private Boolean current_togglebutton_time1, current_togglebutton_time2, current_togglebutton_time3, current_togglebutton_time4;

	private RemindNotesAdapter mRemindNotesAdapter;

	/**
	 * Set by readDB; a value above zero switches the panel from the empty view to the list.
	 */
	private int dbBookmarkCount;
	private List<RemindNotesData> mRemindNotesDataList; // Tips List
	private DBService dbService;
	/**
	 * Request code for the system Bluetooth enable prompt, checked in onActivityResult.
	 */
	private final int REQUEST_ENABLE_BT_T1 = 881;
	private SelectWheelPopupWindow wheelWindow;

	private boolean Needresponse = false;
	/**
	 * Position in mRemindNotesDataList of the reminder being synced; read by
	 * clearARemindNoteOrder, by the add branch of sendOrderToDevice and by the SYNREMIN_OK
	 * handling.
	 */
	private int mCurListIndex = 0;
	/**
	 * SynRemindsToDevice turns this into orderType: 1 becomes 3, while 0, 2 and 3 all become 4,
	 * the clear-one command.
	 */
	private int mCurHandleType = 0;// 0-->启用；1-->修改；2-->删除；3-->禁用

	private boolean IsShowingProgress = false;
	private ProgressDialog mProgressDialog;
	private HttpUtil mhttpUtil;
	private BluetoothLeService mBluetoothLeService = null;
	private Intent mIntent;

	/**
	 * Tracks the GATT connected and disconnected broadcasts.
	 */
	private boolean mConnected = false;
	/**
	 * Set by the OK and error paths and reset by connectBluetooth; a timeout that arrives while it
	 * is true shows nothing.
	 */
	private boolean AlreadyReturn = false;// 用以主锁消息结束后不做返回处理
	private String mDeviceAddress;
	/**
	 * True from bindLeService until onPause; mHandler drops every message while it is false.
	 */
	private boolean mIsBind = false;
	/**
	 * Set to false before each user-started sync and to true by parseBytesArray on any reply;
	 * PROGRESSBAR_HIDE shows a device-not-found toast when it is still false.
	 */
	private boolean isConnected = false;
	/**
	 * The four values below are the message.what codes that mHandler switches on.
	 */
	private final static int PROGRESSBAR_HIDE = 6551;
	private final static int SYNREMIN_ERROR = 6553;
	private final static int SYNREMIN_OK = 6552;
	private final static int SYNREMIN_TIMEOUT = 6601;
	/**
	 * Success and timeout flags for the current sync; the timeout and error branches of mHandler
	 * read them so that a sync reports its result once.
	 */
	private boolean IsSynsuccessed = false;
	private boolean IsTimeOut = false;

	/**
	 * Read by getGattServiceAndSendData and the acknowledgement branch of parseBytesArray, so it
	 * must be set before connectBluetooth is called.
	 */
	private int orderType = 0; // 1:设置步数目标;
								// 2:添加提醒;
								// 3:修改提醒;
								// 4:清除一条提醒;

	private RemindNotesData mRemindNotesData;
	/**
	 * Compared with DEL_REMIND and DEL_MODIFY in the clear-all reply branch of parseBytesArray to
	 * choose between deleting the reminder and flipping its enabled state.
	 */
	private int currentRemindAction;
	private static final int DEL_REMIND = 11;
	private static final int DEL_MODIFY = 22;

	/**
	 * Request code used when starting RemindActivity from the add button; the result carries
	 * REMIND_EXTRA.
	 */
	private final static int REMIND_ACTIVITY_FINISH = 6666;
	private final static String REMIND_EXTRA = "REMIND_EXTRA";
	private final static int REMIND_ACTIVITY_NOTHING = 6667;
	/**
	 * The only REMIND_EXTRA value that makes onActivityResult offer a sync; any other value, or a
	 * missing intent, returns early.
	 */
	private final static int REMIND_ACTIVITY_ADDNEW = 6668;

	/**
	 * Source of RandCode; a fixed seed yields the same sequence of codes on each run.
	 */
	private Random rand = new Random(25);
	/**
	 * Token for the latest connect: connectBluetooth stores a new value and sends it in the
	 * timeout message's arg2, and the handler ignores timeouts whose arg2 differs.
	 */
	private int RandCode = 0;
	/**
	 * Delay in milliseconds (20 s) before the timeout message fires after a connect.
	 */
	private static final long SCAN_PERIOD = 20000;

	/**
	 * arg1 values of SYNREMIN_OK and SYNREMIN_ERROR messages; the handler has branches for ADD and
	 * DEL, and for DEL it picks delete or disable from mCurHandleType.
	 */
	private final static int REMIND_MSG_ADD = 6700;
	private final static int REMIND_MSG_DEL = 6701;
	private final static int REMIND_MSG_MODIFY = 6702;

	/**
	 * 0 while the pending order has not been sent; the acknowledgement branch of parseBytesArray
	 * sends it and sets 1, and SynRemindsToDevice resets it to 0.
	 */
	private int retValue = 0;
	/**
	 * Set by connectBluetooth and cleared by the first services-discovered broadcast, so that each
	 * connect sends the pending order once.
	 */
	private boolean isNeedConnect = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflation, view lookup and HttpUtil creation happen only on the first call; later calls
		// hand back the cached view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.reminds_view, container, false);
			initView();
			mhttpUtil = new HttpUtil(getActivity());
		}
		return rootView;
	}

	/**
	 * 显示进度条
	 */
	private void ShowProgressDiag() {
		// The first call creates a cancelable dialog and later calls reshow the same instance;
		// touches outside are blocked so that only the back key cancels it.
		if (!IsShowingProgress) {
			if (mProgressDialog == null) {
				mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.syndata), true, true);
			} else {
				mProgressDialog.show();
			}
			// 不允许点击外部关闭
			mProgressDialog.setCanceledOnTouchOutside(false);
		}

	}

	/**
	 * 关闭进度条
	 */
	private void CloseProgressDiag() {
		// Dismisses without clearing the field, so ShowProgressDiag can show the same dialog
		// again.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 向字符串左填充
	 * 
	 * @param str
	 *            需要左填充的字符串
	 * @param padStr
	 *            要填充的字符串
	 * @param size
	 *            字符串长度
	 */
	public String padStr(String str, String padStr, int size) {
		// Prepends the whole padStr until the length reaches size: padStr("7", "0", 3) gives
		// "007", while padStr("7", "ab", 4) goes "ab7" then "abab7" and can overshoot; a str
		// already at size or longer is returned as is.
		String strResult = str;

		while (strResult.length() < size) {
			strResult = padStr + strResult;
		}
		return strResult;
	}

	/**
	 * Warns about an unsupported bound watch, looks up every view, builds the step labels,
	 * restores saved step choices and toggles, and wires the listeners; the order of these steps
	 * matters for the toggle restore below.
	 */
	private void initView() {
		// The last argument of getSharePref goes with the cast used: 1 with String here, 2 with
		// Integer and 4 with Boolean further down.
		String watchId = (String) ConfigHelper.getSharePref(getActivity(), "setting", "CURRENT_BIND_ID_ITEM", 1);
		// "".equals(null) is false, so a null ID passes the first test and is stopped by the null
		// check.
		if (!"".equals(watchId) && watchId != null) {
			// The ID is upper-cased before the search, so a lowercase "l10" also triggers the
			// unsupported-reminders dialog.
			if (watchId.toUpperCase().indexOf("L10") != -1) {
				new AlertDialog.Builder(this.getActivity()).setMessage(getString(R.string.nonsupport_reminders)).setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OK sends the user to MainActivity with an empty "dateType" extra; the
						// fragment itself is not closed here.
						Intent mIntent = new Intent(TabRemindsActivity.this.getActivity(), MainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("dateType", "");
						mIntent.putExtras(bundle);
						startActivity(mIntent);
					}
				}).show();
			}
		}

		((TextView) rootView.findViewById(R.id.title)).setText(R.string.reminds_title);
		top_title_time = (TextView) rootView.findViewById(R.id.top_title_time);
		top_title_battery = (TextView) rootView.findViewById(R.id.top_title_battery);
		// 1
		togglebutton_time1 = (ToggleButton) rootView.findViewById(R.id.togglebutton_time1);
		// 2
		togglebutton_time2 = (ToggleButton) rootView.findViewById(R.id.togglebutton_time2);
		// 3
		togglebutton_time3 = (ToggleButton) rootView.findViewById(R.id.togglebutton_time3);
		// 4
		togglebutton_time4 = (ToggleButton) rootView.findViewById(R.id.togglebutton_time4);
		// 设置4个toggleButton时间监听器
		togglebutton_time1.setOnCheckedChangeListener(listenerValuechanged);
		// These listeners are attached before the toggles are restored, so each restoring
		// setChecked call runs totalTargetSteps, which unboxes the step indices; the indices must
		// therefore be loaded first.
		togglebutton_time2.setOnCheckedChangeListener(listenerValuechanged);
		togglebutton_time3.setOnCheckedChangeListener(listenerValuechanged);
		togglebutton_time4.setOnCheckedChangeListener(listenerValuechanged);
		// 设置4个目标步数item
		textview_steps1 = (TextView) rootView.findViewById(R.id.textview_steps1);
		textview_steps2 = (TextView) rootView.findViewById(R.id.textview_steps2);
		textview_steps3 = (TextView) rootView.findViewById(R.id.textview_steps3);
		textview_steps4 = (TextView) rootView.findViewById(R.id.textview_steps4);
		// 目标总步数
		textview_target_steps = (TextView) rootView.findViewById(R.id.textview_target_steps);
		// 步数数组
		arr = new String[100];
		// Fills all 100 labels, from "1000" to "100000".
		for (int i = 0; i < arr.length; i++) {
			arr[i] = String.valueOf((i + 1) * 1000);// 1000～100000
		}

		// A saved index must lie in 0 to 99 to index arr; -1 leaves the field showing its layout
		// text.
		current_textview_steps_item1 = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "steps_item1", 2);// 1
		current_textview_steps_item2 = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "steps_item2", 2);// 2
		current_textview_steps_item3 = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "steps_item3", 2);// 3
		current_textview_steps_item4 = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "steps_item4", 2);// 4
		if (current_textview_steps_item1 != -1) {
			textview_steps1.setText(arr[current_textview_steps_item1]);
		}
		if (current_textview_steps_item2 != -1) {
			textview_steps2.setText(arr[current_textview_steps_item2]);
		}
		if (current_textview_steps_item3 != -1) {
			textview_steps3.setText(arr[current_textview_steps_item3]);
		}
		if (current_textview_steps_item4 != -1) {
			textview_steps4.setText(arr[current_textview_steps_item4]);
		}

		// Only true values call setChecked; false keeps whatever state the layout declares.
		current_togglebutton_time1 = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting", "current_togglebutton_time1", 4);// 1
		current_togglebutton_time2 = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting", "current_togglebutton_time2", 4);// 2
		current_togglebutton_time3 = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting", "current_togglebutton_time3", 4);// 3
		current_togglebutton_time4 = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting", "current_togglebutton_time4", 4);// 4

		if (current_togglebutton_time1)
			togglebutton_time1.setChecked(true);
		if (current_togglebutton_time2)
			togglebutton_time2.setChecked(true);
		if (current_togglebutton_time3)
			togglebutton_time3.setChecked(true);
		if (current_togglebutton_time4)
			togglebutton_time4.setChecked(true);

		// Shown once after the restore; later changes come from the toggle listener and the wheel.
		textview_target_steps.setText(String.valueOf(totalTargetSteps()));

		textview_steps1.setOnClickListener(clickListener);
		textview_steps2.setOnClickListener(clickListener);
		textview_steps3.setOnClickListener(clickListener);
		textview_steps4.setOnClickListener(clickListener);

		/******************************** 提醒事项 *****************************************/
		// 添加按钮
		btn_add = (ImageButton) rootView.findViewById(R.id.btn_add);
		// 右上角按钮区域
		framelayout_top_right = (FrameLayout) rootView.findViewById(R.id.framelayout_top_right);
		// 编辑按钮
		btn_notes_edit = (TextView) rootView.findViewById(R.id.btn_notes_edit);
		// 完成编辑
		btn_notes_edit_ok = (TextView) rootView.findViewById(R.id.btn_notes_edit_ok);
		// 提交按钮
		btn_steps_commit = (ImageButton) rootView.findViewById(R.id.btn_steps_commit);

		// The add, edit, done and commit buttons share clickListener, which dispatches on the view
		// ID.
		btn_add.setOnClickListener(clickListener);
		btn_notes_edit.setOnClickListener(clickListener);
		btn_notes_edit_ok.setOnClickListener(clickListener);
		btn_steps_commit.setOnClickListener(clickListener);
		// 单选组按钮（用以选择显示提醒事项或者是步数提醒）
		radiogroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
		// 提醒界面视图
		linelayout_remind_notes = (LinearLayout) rootView.findViewById(R.id.linelayout_remind_notes);
		// 无提醒界面
		linelayout_no_remind_notes = (LinearLayout) rootView.findViewById(R.id.linelayout_no_remind_notes);
		// 提醒列表
		listview_remind_notes = (ListView) rootView.findViewById(R.id.listview_remind_notes);
		// 提醒列表数据
		mRemindNotesDataList = new ArrayList<RemindNotesData>();
		// 实例化Adapter
		mRemindNotesAdapter = new RemindNotesAdapter(getActivity(), mRemindNotesDataList, delItemClicke, itemToggleButtonClicked, false);

		// The adapter starts with an empty list; readDB in onResume swaps in the database rows.
		listview_remind_notes.setAdapter(mRemindNotesAdapter);

		linelayout_steps_remind = (LinearLayout) rootView.findViewById(R.id.linelayout_steps_remind);

		// The notes tab shows the edit area and the add button, and the steps tab shows the commit
		// button; the two content panels are swapped to match.
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radiobutton_remind_notes:
					framelayout_top_right.setVisibility(View.VISIBLE);
					btn_add.setVisibility(View.VISIBLE);
					btn_steps_commit.setVisibility(View.GONE);
					linelayout_remind_notes.setVisibility(View.VISIBLE);
					linelayout_steps_remind.setVisibility(View.GONE);
					break;
				case R.id.radiobutton_steps_remind:
					framelayout_top_right.setVisibility(View.GONE);
					btn_add.setVisibility(View.GONE);
					btn_steps_commit.setVisibility(View.VISIBLE);
					linelayout_remind_notes.setVisibility(View.GONE);
					linelayout_steps_remind.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		});

		// 数据库
		dbService = new DBService(getActivity());
	}

	/**
	 * Starts a reminder sync for mCurHandleType and mCurListIndex. Enable, delete and disable all
	 * begin with the clear-one command; its reply branch in parseBytesArray then finishes delete
	 * or disable, or sends an add for enable.
	 */
	void SynRemindsToDevice() {
		Needresponse = true;
		Log.d("TabRemindsActivity", "now SYn REminds.. connect:" + mDeviceAddress);
		if (mCurHandleType == 0) {
			orderType = 4;
		} else if (mCurHandleType == 1) {
			orderType = 3;
		} else if (mCurHandleType == 2) {
			orderType = 4;
		} else if (mCurHandleType == 3) {
			orderType = 4;
		}
		// Cleared so the acknowledgement branch of parseBytesArray may send the order if
		// getGattServiceAndSendData has not already done so.
		retValue = 0;
		// connectBluetooth does nothing while the service is not yet bound, and then no progress
		// dialog or timeout appears.
		connectBluetooth();
	}

	/**
	 * Handles two results: the Bluetooth enable prompt and RemindActivity. The enable prompt is
	 * started through the host activity, so its branch runs only if that activity passes the
	 * result on to this fragment.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After Bluetooth is turned on, the sync resumes with the mCurHandleType and mCurListIndex
		// saved before the prompt.
		if (requestCode == REQUEST_ENABLE_BT_T1 && resultCode == Activity.RESULT_CANCELED) {
			Toast.makeText(getActivity(), R.string.open_bluetooth_device, Toast.LENGTH_SHORT).show();
		} else if (requestCode == REQUEST_ENABLE_BT_T1 && resultCode == Activity.RESULT_OK) {
			SynRemindsToDevice();
		}

		/**
		 * 在用户点击“添加备注”/ “＋”时所获得的数据（需要添加到数据表当中）
		 */
		if (requestCode == REMIND_ACTIVITY_FINISH) {
			// data is null when RemindActivity ends without a result, and the catch turns that
			// into an early return.
			try {// data 可能为 null
				if (data.getIntExtra(REMIND_EXTRA, REMIND_ACTIVITY_NOTHING) != REMIND_ACTIVITY_ADDNEW) {
					return;
				}
			} catch (Exception e) {
				return;
			}

			// Asks whether to push the new reminder to the pedometer; Yes syncs as an enable (type
			// 0) at list index 0, and No leaves it stored only in the database.
			AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
			builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// getAdapter returns null on hardware without Bluetooth, which gives the
					// not-supported toast.
					BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
					BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
					// Checks if Bluetooth is supported on the device.
					if (mBluetoothAdapter == null) {
						Toast.makeText(getActivity(), R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
					} else {
						if (!mBluetoothAdapter.isEnabled()) {
							// Type and index are set before the enable prompt because
							// onActivityResult resumes the sync from these fields.
							mCurHandleType = 0;
							mCurListIndex = 0;
							Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
							getActivity().startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT_T1);
						} else {
							mCurHandleType = 0;
							mCurListIndex = 0;
							SynRemindsToDevice();
						}
					}

				}
			});
			builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// 无需操作
				}
			});
			builder.setMessage(getString(R.string.synPedometer)).setTitle(getString(R.string.tips));
			AlertDialog b1 = builder.create();
			b1.show();
		}
	}

	/**
	 * Runs after the user confirms deleting an enabled reminder; it syncs only when a pedometer is
	 * bound and otherwise does nothing.
	 */
	private void HandleDelBT(View v) {
		mRemindNotesData = (RemindNotesData) v.getTag();
		isConnected = false;
		PublicData.BindingPedometer = PublicData.isBindingPedometer(getActivity());
		if (PublicData.BindingPedometer) {
			// indexOf compares with equals, so the index is -1 when the tagged object is not in
			// the current list.
			mCurListIndex = mRemindNotesDataList.indexOf(mRemindNotesData);
			mCurHandleType = 2;
			PublicData.BindingPedometer = PublicData.isBindingPedometer(getActivity());
			if (PublicData.BindingPedometer) {
				BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
				BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
				if (!mBluetoothAdapter.isEnabled()) {
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					getActivity().startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT_T1);
				} else {
					SynRemindsToDevice();
				}
			}
		}
	}

	/**
	 * Runs after the user confirms a toggle; the button has already flipped by then, so isChecked
	 * is the requested new state.
	 */
	private void HandleToggleBT(View v) {
		Log.d("TabRemindsActivity", "Toggle..........................click...........................");
		mRemindNotesData = (RemindNotesData) v.getTag();
		ToggleButton tb = (ToggleButton) v;
		isConnected = false;
		mCurListIndex = mRemindNotesDataList.indexOf(mRemindNotesData);
		// Checked means enable (type 0, which becomes clear then add), and unchecked means disable
		// (type 3, clear only).
		if (tb.isChecked()) {
			mCurHandleType = 0;// 启用
		} else {
			mCurHandleType = 3;// 禁用
		}

		PublicData.BindingPedometer = PublicData.isBindingPedometer(getActivity());
		if (PublicData.BindingPedometer) {
			BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
			// Checks if Bluetooth is supported on the device.
			if (mBluetoothAdapter == null) {
				Toast.makeText(getActivity(), R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
			} else if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				getActivity().startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT_T1);
			} else {
				SynRemindsToDevice();
			}
		}
	}

	/**
	 * Sums (index + 1) * 1000 over the checked periods, stores the sum in total_target_steps and
	 * returns it. With periods 1 and 3 checked at indices 2 and 4 the total is 3000 + 5000 = 8000;
	 * a checked period at -1 adds 0.
	 */
	private int totalTargetSteps() {
		total_target_steps = 0;
		if (togglebutton_time1.isChecked()) {
			total_target_steps += (current_textview_steps_item1 + 1) * 1000;
		}
		if (togglebutton_time2.isChecked()) {
			total_target_steps += (current_textview_steps_item2 + 1) * 1000;
		}
		if (togglebutton_time3.isChecked()) {
			total_target_steps += (current_textview_steps_item3 + 1) * 1000;
		}
		if (togglebutton_time4.isChecked()) {
			total_target_steps += (current_textview_steps_item4 + 1) * 1000;
		}
		return total_target_steps;
	}

	/**
	 * Binds the BLE service and registers the GATT receiver on every resume, leaves edit mode,
	 * reloads the list, rereads the device MAC and registers the battery receiver; onPause undoes
	 * each of these.
	 */
	@Override
	public void onResume() {
		Logger.w("TabRemindsActivity", "onResume()-->");
		bindLeService();

		// 初始化编辑按钮,恢复原状态
		btn_notes_edit.setVisibility(View.VISIBLE);
		// Item clicks are turned off so rows open the editor only in edit mode.
		btn_notes_edit_ok.setVisibility(View.GONE);
		mRemindNotesAdapter.setRemindNotesAdapterDelButton(false);
		mRemindNotesAdapter.notifyDataSetChanged();
		listview_remind_notes.setOnItemClickListener(null);

		readDB();
		// connectBluetooth reads this key again before connecting, so a MAC changed elsewhere is
		// still picked up.
		mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", 1);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level as
		// soon as it is registered.
		getActivity().registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		super.onResume();
	}

	/**
	 * Clears Needresponse so late GATT broadcasts are ignored, and releases the service and the
	 * receivers registered in onResume.
	 */
	@Override
	public void onPause() {
		Needresponse = false;
		Logger.w("TabRemindsActivity", "onPause()-->");
		// mIsBind guards the unbind and unregister calls, which fail when nothing was bound or
		// registered.
		if (mIsBind) {
			getActivity().unbindService(mServiceConnection);
			getActivity().unregisterReceiver(mGattUpdateReceiver);
			if (mBluetoothLeService != null) {
				mBluetoothLeService.close();
			}
			mBluetoothLeService = null;
			mIsBind = false;
		}
		getActivity().unregisterReceiver(mBatteryInfoReceiver);
		super.onPause();
	}

	@Override
	public void onStop() {
		Logger.w("TabRemindsActivity", "onStop-->");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Logger.w("TabRemindsActivity", "onDestroy()-->");
		super.onDestroy();
	}

	/**
	 * 读取数据库
	 */
	private void readDB() {
		// The count decides which view is shown before any rows are read.
		dbBookmarkCount = dbService.getRemindNotesCount();
		Logger.i("TabRemindsActivity", "dbBookmarkCount=" + dbBookmarkCount);
		// With rows, the list reference is replaced by a fresh database list and handed to the
		// adapter; with none, the empty view is shown and the edit button is hidden.
		if (dbBookmarkCount > 0) {
			linelayout_no_remind_notes.setVisibility(View.GONE);
			listview_remind_notes.setVisibility(View.VISIBLE);
			btn_notes_edit.setVisibility(View.VISIBLE);
			btn_notes_edit_ok.setVisibility(View.GONE);
			mRemindNotesDataList = dbService.getRemindNotesList();
			// Logs each row's remind_set_ok, where 1 marks an enabled reminder and 2 a disabled
			// one, as set by mHandler.
			for (int i = 0; i < mRemindNotesDataList.size(); i++) {
				Log.i("debug", String.valueOf(mRemindNotesDataList.get(i).remind_set_ok));
			}
			mRemindNotesAdapter.setRemindNotesDataList(mRemindNotesDataList);
			mRemindNotesAdapter.notifyDataSetChanged();// 刷新ListView
		} else {
			// 无提醒界面
			linelayout_no_remind_notes.setVisibility(View.VISIBLE);
			listview_remind_notes.setVisibility(View.GONE);
			btn_notes_edit.setVisibility(View.GONE);
		}
	}

	/**
	 * view点击监听器
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		// Single click handler for the buttons and the four step fields; the wheel popup is
		// created on first use with the arr labels and then reused.
		@Override
		public void onClick(View v) {
			// The popup is built even for clicks that do not need it, so it exists before any step
			// field is tapped.
			if (wheelWindow == null) {
				wheelWindow = new SelectWheelPopupWindow(getActivity(), arr, 8, 0, scrollListener);
			}
			switch (v.getId()) {
			// Edit mode shows the per-row delete buttons and makes a row tap open that reminder in
			// RemindActivity.
			case R.id.btn_notes_edit:
				btn_notes_edit.setVisibility(View.GONE);
				btn_notes_edit_ok.setVisibility(View.VISIBLE);
				mRemindNotesAdapter.setRemindNotesAdapterDelButton(true);
				mRemindNotesAdapter.notifyDataSetChanged();
				listview_remind_notes.setOnItemClickListener(itemClickListener);
				break;
			case R.id.btn_notes_edit_ok:
				btn_notes_edit.setVisibility(View.VISIBLE);
				btn_notes_edit_ok.setVisibility(View.GONE);
				mRemindNotesAdapter.setRemindNotesAdapterDelButton(false);
				mRemindNotesAdapter.notifyDataSetChanged();
				listview_remind_notes.setOnItemClickListener(null);
				break;
			// Started from the fragment, so the result returns to this onActivityResult under
			// REMIND_ACTIVITY_FINISH.
			case R.id.btn_add:
				mIntent = new Intent(getActivity(), RemindActivity.class);
				startActivityForResult(mIntent, REMIND_ACTIVITY_FINISH);
				break;
			/******************************* 步数以及时间段设置界面 *********************************************/
			case R.id.btn_steps_commit:
				// Unlike the reminder flows, a disabled adapter yields a toast here instead of the
				// enable prompt, and the steps are sent only when a pedometer is bound.
				isConnected = false;
				PublicData.BindingPedometer = PublicData.isBindingPedometer(getActivity());
				if (PublicData.BindingPedometer) {
					BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
					BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
					if (!mBluetoothAdapter.isEnabled()) {
						Toast.makeText(getActivity(), R.string.open_bluetooth_device, Toast.LENGTH_SHORT).show();
					} else {
						// This replaces mProgressDialog with a new dialog, and connectBluetooth
						// then shows that same instance again; orderType 1 makes
						// getGattServiceAndSendData send setStepsTargetOrder.
						mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading_setting), true, true);
						mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", 1);
						orderType = 1;
						Needresponse = true;
						connectBluetooth();
					}

				}
				break;
			// Records which period the wheel will edit, then opens the popup at that period's
			// index.
			case R.id.textview_steps1:
				current_textview_steps = 1;
				// An unset period is first set to index 0 (1000 steps) so the wheel has a valid
				// position, and the total is refreshed at once.
				if (current_textview_steps_item1 == -1) {
					current_textview_steps_item1 = 0;
					textview_steps1.setText(arr[current_textview_steps_item1]);
					textview_target_steps.setText(String.valueOf(totalTargetSteps()));
				}
				wheelWindow.setWheelCurrentItem(current_textview_steps_item1);
				// The popup is anchored at the bottom center of the R.id.main view.
				wheelWindow.showAtLocation((View) rootView.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.textview_steps2:
				current_textview_steps = 2;
				if (current_textview_steps_item2 == -1) {
					current_textview_steps_item2 = 0;
					textview_steps2.setText(arr[current_textview_steps_item2]);
					textview_target_steps.setText(String.valueOf(totalTargetSteps()));
				}
				wheelWindow.setWheelCurrentItem(current_textview_steps_item2);
				wheelWindow.showAtLocation((View) rootView.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.textview_steps3:
				current_textview_steps = 3;
				if (current_textview_steps_item3 == -1) {
					current_textview_steps_item3 = 0;
					textview_steps3.setText(arr[current_textview_steps_item3]);
					textview_target_steps.setText(String.valueOf(totalTargetSteps()));
				}
				wheelWindow.setWheelCurrentItem(current_textview_steps_item3);
				wheelWindow.showAtLocation((View) rootView.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.textview_steps4:
				current_textview_steps = 4;
				if (current_textview_steps_item4 == -1) {
					current_textview_steps_item4 = 0;
					textview_steps4.setText(arr[current_textview_steps_item4]);
					textview_target_steps.setText(String.valueOf(totalTargetSteps()));
				}
				wheelWindow.setWheelCurrentItem(current_textview_steps_item4);
				wheelWindow.showAtLocation((View) rootView.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * wheel滚动
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		// Nothing happens while the wheel is moving; the chosen value is applied when scrolling
		// stops.
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Stores the wheel index for the period named by current_textview_steps and updates
			// its label; the value stays in memory until a confirmed steps command saves it.
			switch (current_textview_steps) {
			case 1:
				current_textview_steps_item1 = wheel.getCurrentItem();
				textview_steps1.setText(arr[current_textview_steps_item1]);
				break;
			case 2:
				current_textview_steps_item2 = wheel.getCurrentItem();
				textview_steps2.setText(arr[current_textview_steps_item2]);
				break;
			case 3:
				current_textview_steps_item3 = wheel.getCurrentItem();
				textview_steps3.setText(arr[current_textview_steps_item3]);
				break;
			case 4:
				current_textview_steps_item4 = wheel.getCurrentItem();
				textview_steps4.setText(arr[current_textview_steps_item4]);
				break;
			default:
				break;
			}
			// Recomputed after each scroll, so the total follows the wheel even for unchecked
			// periods, which contribute 0.
			textview_target_steps.setText(String.valueOf(totalTargetSteps()));
		}
	};

	/**
	 * 在user点击某条Tip的时候触发（to modify or delete...）
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		// Active only in edit mode; the reminder is passed as an extra to RemindActivity and
		// started without a result, so changes show up through readDB on the next onResume.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows in the list have non-negative IDs, so this test skips header or footer
			// positions.
			if (id > -1) {
				RemindNotesData mData = (RemindNotesData) mRemindNotesAdapter.getItem(position);
				Logger.i("TabRemindsActivity", "id=" + id + " position=" + position);
				// 编辑该提醒
				Intent intent = new Intent(getActivity(), RemindActivity.class);
				intent.putExtra("remindNotesData", mData);
				startActivity(intent);
			}
		}
	};

	/**
	 * 删除按钮点击
	 */
	private View.OnClickListener delItemClicke = new View.OnClickListener() {
		// Reminders with remind_set_ok 1 are on the device and go through a confirmed BLE delete;
		// any other value is removed locally by posting the same SYNREMIN_OK delete message that a
		// device reply would produce.
		@Override
		public void onClick(final View v) {
			mRemindNotesData = (RemindNotesData) v.getTag();
			if (mRemindNotesData.remind_set_ok == 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(TabRemindsActivity.this.getActivity());
				builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						HandleDelBT(v);
					}
				});
				builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// 无需操作
					}
				});
				builder.setMessage(getString(R.string.synPedometer)).setTitle(getString(R.string.tips));
				AlertDialog b1 = builder.create();
				b1.show();
			} else {
				// 未启用的提醒直接在本地删除
				int index = mRemindNotesDataList.indexOf(mRemindNotesData);
				// When the tagged object is not in the list, the previous mCurListIndex is kept.
				if (index != -1) {
					mCurListIndex = index;
				}
				// Type 2 makes the SYNREMIN_OK handler delete the row; the handler acts only while
				// the service is bound (between onResume and onPause).
				mCurHandleType = 2;
				Message msg = Message.obtain();
				msg.arg1 = REMIND_MSG_DEL;
				msg.arg2 = mCurListIndex;
				msg.what = SYNREMIN_OK;
				mHandler.sendMessage(msg);

			}

		}
	};

	/**
	 * 是否启用 ToggleButton
	 */
	View.OnClickListener itemToggleButtonClicked = new View.OnClickListener() {
		// Every toggle tap asks for confirmation before syncing, because the device must be
		// updated to match.
		@Override
		public void onClick(final View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(TabRemindsActivity.this.getActivity());
			builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					HandleToggleBT(v);
				}
			});
			builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// The button already flipped on the tap, so No flips it back; setChecked does
					// not call the click listener, so this does not reopen the dialog.
					ToggleButton tb = (ToggleButton) v;
					tb.setChecked(!tb.isChecked());

				}
			});
			builder.setMessage(getString(R.string.synPedometer)).setTitle(getString(R.string.tips));
			AlertDialog b1 = builder.create();
			b1.show();
		}
	};

	/**
	 * 处理同步结果及超时消息
	 */
	private Handler mHandler = new Handler() {

		// The handler uses the looper of the thread that created the fragment, so the background
		// runnables post here to change the database, the list and the dialogs.
		@Override
		public void handleMessage(Message message) {
			// Messages that arrive after onPause, such as a late timeout, are dropped.
			if (mIsBind) {
				Log.d("TabRemindsActivity", "MSG is " + message.what);
				switch (message.what) {
				// Posted by parseBytesArray after clear-all and steps replies; it closes whichever
				// progress dialog is current.
				case PROGRESSBAR_HIDE:// 关闭进度条
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					if (!isConnected) {
						Toast.makeText(getActivity(), R.string.no_found_device, Toast.LENGTH_SHORT).show();
					}
					break;
					// 同步成功：更新列表
				case SYNREMIN_OK:
					// Marking success and returned makes the pending timeout for this sync do
					// nothing. The row position comes from mCurListIndex, the same value the
					// senders put in arg2.
					if (null != mBluetoothLeService)
						mBluetoothLeService.close();
					IsSynsuccessed = true;
					AlreadyReturn = true;
					CloseProgressDiag();

					// ADD marks the row enabled (1) and saves it; DEL with type 2 deletes the row
					// from the database and the list, and with type 3 marks it disabled (2).
					if (message.arg1 == REMIND_MSG_ADD) {
						RemindNotesData mData = mRemindNotesDataList.get(mCurListIndex);
						mData.remind_set_ok = 1;
						dbService.saveRemindNotesData(mData);
						mRemindNotesAdapter.notifyDataSetChanged();
					} else if (message.arg1 == REMIND_MSG_DEL) {
						// When the last row is deleted the panel falls back to the empty view
						// here, because readDB is not called on this path.
						if (mCurHandleType == 2) {
							dbService.deleteRemindNoteByID(mRemindNotesDataList.get(mCurListIndex).remind_id);
							mRemindNotesDataList.remove(mCurListIndex);
							mRemindNotesAdapter.notifyDataSetChanged();
							if (mRemindNotesDataList.size() == 0) {
								// 无提醒界面
								linelayout_no_remind_notes.setVisibility(View.VISIBLE);
								listview_remind_notes.setVisibility(View.GONE);
								btn_notes_edit.setVisibility(View.GONE);
							}
						} else if (mCurHandleType == 3) {
							// Disable keeps the row and only changes its flag, since delete and
							// disable send the same clear command to the device.
							RemindNotesData mData = mRemindNotesDataList.get(mCurListIndex);
							mData.remind_set_ok = 2;// 禁用
							dbService.saveRemindNotesData(mData);
							mRemindNotesAdapter.notifyDataSetChanged();
						}
					}
					// Shown for every OK message, including a purely local delete.
					DialogUtil.commonDialog(getActivity(), getString(R.string.app_name), getString(R.string.setting_success));
					break;
				case SYNREMIN_ERROR:

					// Skipped once the timeout has fired, so a failed sync shows a single failure
					// dialog.
					if (!IsTimeOut) {
						if (null != mBluetoothLeService)
							mBluetoothLeService.close();

						AlreadyReturn = true;
						IsSynsuccessed = false;
						// Reloading from the database restores the rows, and the adapter redraws
						// them from saved values, which undoes an unconfirmed toggle.
						readDB();
						if (!IsSynsuccessed) {
							CloseProgressDiag();
							DialogUtil.commonDialog(getActivity(), getString(R.string.app_name), getString(R.string.setting_failed));
						}

					}
					break;
				case SYNREMIN_TIMEOUT: // 超时
					// Example: a connect with RandCode 123 followed by another with 456 within 20
					// s leaves the first timeout's arg2 at 123, which no longer matches and is
					// ignored.
					if (RandCode == message.arg2) {
						Log.d("TabRemindsActivity", "timout.............");
						// The timeout only closes the connection and reloads the list when no OK
						// or error has arrived for this sync.
						boolean HandleTimout = true;
						if (IsSynsuccessed || AlreadyReturn)
							HandleTimout = false;
						if (HandleTimout) {
							IsTimeOut = true;
							if (null != mBluetoothLeService)
								mBluetoothLeService.close();

							readDB();

						}
						if (!IsSynsuccessed && !AlreadyReturn) {
							CloseProgressDiag();
							DialogUtil.commonDialog(getActivity(), getString(R.string.app_name), getString(R.string.setting_failed));
						}

					}
					break;

				default:
					break;
				}
			}
		}
	};

	/**
	 * 时间段开关变化时更新目标总步数
	 */
	CompoundButton.OnCheckedChangeListener listenerValuechanged = new CompoundButton.OnCheckedChangeListener() {

		// Keeps the total in step with the four period toggles.
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			textview_target_steps.setText(String.valueOf(totalTargetSteps()));
		}
	};

	/**
	 * 监听可穿戴设备电量情况
	 */
	public BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
		// Reports the battery of the phone running the app, taken from the system broadcast, and
		// refreshes the HH:mm clock in the title at the same time.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// A missing level counts as 0 and a missing scale as 100.
				int level = intent.getIntExtra("level", 0);// 回调的电量
				int scale = intent.getIntExtra("scale", 100);// 总电量
				// Integer percent: level 45 with scale 50 gives 45 * 100 / 50 = 90.
				int percent = level * 100 / scale;
				Log.d(TAG, "===电量：" + percent + "%");
				// 改变电量并设置当前时间
				top_title_battery.setText(percent + "%");
				// The time shown changes only when a battery broadcast arrives.
				SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
				String date = sDateFormat.format(new Date());

				top_title_time.setText(date);

			}
		}
	};

	/**
	 * 服务连接
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		// Binding completes asynchronously, so mBluetoothLeService stays null briefly after
		// bindLeService, and connectBluetooth does nothing during that time.
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			Log.i(TAG, "onServiceConnected()-->mBluetoothLeService=" + String.valueOf(mBluetoothLeService));
		}

		// Nulling the field stops connectBluetooth and sendOrderToDevice from using a lost
		// service.
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};

	/**
	 * 服务监听接口（连接、断开、发现服务、返回数据）
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		// Handles the actions from BluetoothLeService.makeGattUpdateIntentFilter: connection
		// state, service discovery, which sends the pending order, and incoming data, which goes
		// to parseBytesArray.
		@Override
		public void onReceive(Context context, Intent intent) {
			// Needresponse is cleared in onPause and set again by SynRemindsToDevice and the step
			// commit, so GATT broadcasts are ignored until a sync starts.
			if (Needresponse) {
				final String action = intent.getAction();
				Logger.i("TabRemindsActivity", "BroadcastReceiver.action=" + action);
				// The action strings must match the ones BluetoothLeService broadcasts, or the
				// event is silently skipped.
				if ("cn.l28s.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {
					mConnected = true;
				} else if ("cn.l28s.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED".equals(action)) {
					mConnected = false;
				} else if ("cn.l28s.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
					// 收到服务发现广播，并且 isNeedConnect 为 true 时才需要发送数据
					if (isNeedConnect) {
						// Cleared before sending so a second discovery broadcast for the same
						// connect does not send the order again.
						isNeedConnect = false;
						getGattServiceAndSendData();
					}
				} else if ("cn.l28s.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {
					// Each notification payload is logged as hex, then parsed.
					byte[] bytes = intent.getByteArrayExtra("cn.l28s.selnorex.pedometer.service.EXTRA_DATA");
					Logger.d(TAG, "获取到的数据：" + NumberUtils.bytes2HexString(bytes));
					parseBytesArray(bytes);
				}
			}
		}
	};

	/**
	 * 删除数据
	 */
	Runnable DelRemindRunnable = new Runnable() {
		// Runs on a new thread and only posts SYNREMIN_OK with DEL; the handler then deletes the
		// row because mCurHandleType is 2.
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.arg1 = REMIND_MSG_DEL;
			msg.arg2 = mCurListIndex;
			msg.what = SYNREMIN_OK;
			mHandler.sendMessage(msg);

		}
	};
	/**
	 * 启用数据
	 */
	Runnable EnableRemindRunnable = new Runnable() { // Enable
		@Override
		public void run() {
			Log.d("TabRemindsActivity", "--EnableRemindRunable---");
			Message msg = Message.obtain();
			msg.arg1 = REMIND_MSG_ADD;
			msg.arg2 = mCurListIndex;
			msg.what = SYNREMIN_OK;
			mHandler.sendMessage(msg);

		}
	};
	/**
	 * 禁用数据
	 */
	Runnable DisableRemindRunnable = new Runnable() {
		// Posts the same DEL message as DelRemindRunnable; the handler tells them apart through
		// mCurHandleType 3.
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.arg1 = REMIND_MSG_DEL;
			msg.arg2 = mCurListIndex;
			msg.what = SYNREMIN_OK;
			mHandler.sendMessage(msg);

		}
	};
	/**
	 * 添加数据
	 */
	Runnable AddRemindRunnable = new Runnable() {
		// Posts SYNREMIN_OK with ADD for mCurListIndex, which marks that row enabled.
		@Override
		public void run() {
			Log.d("TabRemindsActivity", "--GetAddRemindRunable---");
			Message msg = Message.obtain();
			msg.arg1 = REMIND_MSG_ADD;
			msg.arg2 = mCurListIndex;
			msg.what = SYNREMIN_OK;
			mHandler.sendMessage(msg);

		}
	};

	/**
	 * 绑定服务
	 */
	private void bindLeService() {
		// The flag is set before the bind finishes, so onPause unbinds and unregisters even when
		// the service connection has not yet arrived.
		mIsBind = true;
		Intent gattServiceIntent = new Intent(getActivity(), BluetoothLeService.class);
		getActivity().bindService(gattServiceIntent, mServiceConnection, getActivity().BIND_AUTO_CREATE);
		// Registered together with the bind so that both are released as one unit in onPause.
		getActivity().registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());
	}

	/**
	 * 连接蓝牙
	 */
	private void connectBluetooth() {
		// Every sync starts here; the flags reset below stop a result or timeout of the previous
		// sync from affecting this one.
		if (mBluetoothLeService != null) {
			IsSynsuccessed = false;
			AlreadyReturn = false;
			isNeedConnect = true;
			mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", 1);// 重新获取
			boolean result = mBluetoothLeService.connect(mDeviceAddress);
			Log.d("TabRemindsActivity", "mBluetoothLeService.connect(mDeviceAddress)--》clicked--》" + result);
			// A new code in 0 to 9999 supersedes any timeout already queued.
			RandCode = rand.nextInt(10000);// 生成0-9999之间的随机数作为超时校验码
			ShowProgressDiag();
			Message msg = Message.obtain();
			msg.arg2 = RandCode;// 超时校验码
			msg.what = SYNREMIN_TIMEOUT; // 同步超时
			IsTimeOut = false;
			// The timeout is posted whether connect returned true or false, so a failed connect
			// still ends in the failure dialog after 20 s.
			mHandler.sendMessageDelayed(msg, SCAN_PERIOD);// 创建时间发送延时消息
		}
	}

	/**
	 * 解析数据
	 * 
	 * @param byteArray
	 *            要解析的数据字节数组
	 */
	private void parseBytesArray(byte[] byteArray) {
		// Any reply marks the device as reached. The checks below are separate ifs, not else-ifs,
		// so one 6-byte reply can match more than one branch.
		isConnected = true;
		// Acknowledgement branch: it sends the pending order if discovery has not sent it yet; a
		// steps reply also matches this test, but with retValue at 1 nothing more is sent.
		if (byteArray.length == 6 && byteArray[0] == 110 && byteArray[2] == 1) {
			if (retValue == 0) {
				retValue = 1;
				sendOrderToDevice(orderType, null);
			}
		}
		/**
		 * 此处是清除提醒指令
		 */
		if (byteArray.length == 6 && byteArray[0] == 110 && byteArray[1] == 1 && byteArray[3] == 33 && byteArray[5] == (byte) 0x8f) {
			// Clear-all reply, matching the value 33 used in clearALLRemindNotesOrder; a zero
			// status applies the local change and then re-adds every enabled reminder.
			Logger.i("TabRemindsActivity", "清除提醒指令已经执行-->");
			// 数据修改（删除、启用/禁用）
			if (byteArray[4] == 0) {
				// The database row goes first and the list is reloaded from the database, so the
				// re-add loop walks the updated list.
				if (currentRemindAction == DEL_REMIND) {
					dbService.deleteRemindNoteByID(mRemindNotesData.remind_id);
					mRemindNotesDataList = dbService.getRemindNotesList();
					mRemindNotesAdapter.setRemindNotesDataList(mRemindNotesDataList);
					mRemindNotesAdapter.notifyDataSetChanged();// 刷新ListView

				} else if (currentRemindAction == DEL_MODIFY) {
					// 原来如果==1 则置为2,否则置为1
					if (mRemindNotesData.remind_set_ok == 1) {
						// Flips the saved state: 1 becomes 2 and anything else becomes 1.
						mRemindNotesData.remind_set_ok = 2;// 禁用
						dbService.saveRemindNotesData(mRemindNotesData);
					} else {
						mRemindNotesData.remind_set_ok = 1;// 启用
						dbService.saveRemindNotesData(mRemindNotesData);
					}
				}
				// Case 2 of sendOrderToDevice reads the row at mCurListIndex and not its argument,
				// so the index is set to each enabled row before sending.
				for (RemindNotesData mData : mRemindNotesDataList) {
					orderType = 2;// 添加提醒
					if (mData.remind_set_ok == 1) {
						mCurListIndex = mRemindNotesDataList.indexOf(mData);
						sendOrderToDevice(orderType, mData);
					}
					// Two seconds between entries, disabled ones included, so a list of three
					// takes about six seconds.
					try {
						Thread.sleep(2 * 1000);// 命令间隔
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} else {
				Toast.makeText(getActivity(), R.string.setting_failed, Toast.LENGTH_SHORT).show();
			}
			// Closes the progress dialog whatever the status was.
			mHandler.sendEmptyMessage(PROGRESSBAR_HIDE);

		}

		/**
		 * 此处是开启提醒指令
		 */
		if (byteArray.length == 6 && byteArray[0] == 110 && byteArray[1] == 1 && byteArray[3] == 64 && byteArray[5] == (byte) 0x8f) {
			// Add reply, matching the 0x40 command byte; status 0 leads through
			// EnableRemindRunnable to the row being marked enabled, and any other status posts an
			// error that reloads the list.
			Message msg = Message.obtain();
			if (byteArray[4] == 0) {// 此处只是处理正常执行返回的数据
				new Thread(EnableRemindRunnable).start();
			} else {
				msg.arg1 = REMIND_MSG_ADD;
				msg.arg2 = mCurListIndex;
				msg.what = SYNREMIN_ERROR;
				mHandler.sendMessage(msg);
			}
		}

		/**
		 * 此处是删除提醒指令
		 */
		if (byteArray.length == 6 && byteArray[0] == 110 && byteArray[1] == 1 && byteArray[3] == 9 && byteArray[5] == (byte) 0x8f) {
			// 注意：此处不管是删除还是禁用提醒任务，对于可穿戴设备是一样的来处理只是在后台对其标志位进行修改
			Log.d("TabRemindsActivity", "mcruHandelType" + mCurHandleType);
			// Clear-one reply, matching 0x09 in clearARemindNoteOrder: delete and disable end
			// here, while enable (type 0) continues with an add command; modify (type 1) has no
			// step here.
			if (mCurHandleType == 2) {
				new Thread(DelRemindRunnable).start();
			} else if (mCurHandleType == 3) {
				new Thread(DisableRemindRunnable).start();
			}
			// 启用：重新添加提醒
			else if (mCurHandleType == 0) {
				// The add command reads the row at mCurListIndex, which was set by the toggle
				// handler.
				orderType = 2;// 添加提醒
				sendOrderToDevice(orderType, null);
			}
		}
		// Steps-target reply, matching the value 23 that setStepsTargetOrder writes at bytes[2].
		if (byteArray.length == 6 && byteArray[0] == 110 && byteArray[2] == 1 && byteArray[3] == 23 && byteArray[5] == (byte) 0x8f) {
			mHandler.sendEmptyMessage(PROGRESSBAR_HIDE);
			// Only a zero status saves the toggles and wheel indices, so initView restores what
			// the device accepted; on failure the edited values stay on screen but are not saved.
			if (byteArray[4] == 0) {
				Toast.makeText(getActivity(), R.string.setting_success, Toast.LENGTH_SHORT).show();
				// 保存当前步数目标
				ConfigHelper.setSharePref(getActivity(), "setting", "current_togglebutton_time1", togglebutton_time1.isChecked());
				ConfigHelper.setSharePref(getActivity(), "setting", "current_togglebutton_time2", togglebutton_time2.isChecked());
				ConfigHelper.setSharePref(getActivity(), "setting", "current_togglebutton_time3", togglebutton_time3.isChecked());
				ConfigHelper.setSharePref(getActivity(), "setting", "current_togglebutton_time4", togglebutton_time4.isChecked());
				ConfigHelper.setSharePref(getActivity(), "setting", "steps_item1", current_textview_steps_item1);
				ConfigHelper.setSharePref(getActivity(), "setting", "steps_item2", current_textview_steps_item2);
				ConfigHelper.setSharePref(getActivity(), "setting", "steps_item3", current_textview_steps_item3);
				ConfigHelper.setSharePref(getActivity(), "setting", "steps_item4", current_textview_steps_item4);
			} else {
				Toast.makeText(getActivity(), R.string.setting_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Maps reminder types 1 to 6 to 2, 3, 0, 1, 4 and 255, and every other value to 0; for types 1
	 * to 5 this is the byte that addRemindNoteOrder writes at bytes[3].
	 */
	private int CoverOldRemindToCloudRemind(int oldRemindType) {
		int ret = 0;
		switch (oldRemindType) {
		case 1: {
			ret = 2;
		}
			break;
		case 2: {
			ret = 3;
		}
			break;
		case 3: {
			ret = 0;
		}
			break;
		case 4: {
			ret = 1;
		}
			break;
		case 5: {
			ret = 4;
		}
			break;
		case 6: {
			ret = 255;
		}
			break;
		}

		return ret;
	}

	/**
	 * 获取蓝牙data开启服务向蓝牙设备发送数据
	 */
	private void getGattServiceAndSendData() {
		// Called once per connect when services are discovered and sends whichever order the
		// caller put in orderType.
		Log.d("TabRemindsActivity", "SERVICE IS RUNING  SEND ordertype is." + orderType);
		// the pending order goes out once per sync: its reply must not send it a second time
		retValue = 1;
		sendOrderToDevice(orderType, null);
	}

	/**
	 * 发送数据到可穿戴设备
	 * 
	 * @param orderType
	 *            命令类型
	 */
	private void sendOrderToDevice(int orderType, RemindNotesData mData) {
		// The parameter orderType shadows the field of the same name; the list-based cases read
		// mRemindNotesDataList at mCurListIndex, and modify reads mRemindNotesData.
		if (mBluetoothLeService != null) {
			byte[] bytes = null;
			// For a type outside 1 to 4, bytes stays null.
			switch (orderType) {
			case 1:
				bytes = setStepsTargetOrder();
				break;
			// The row comes from mCurListIndex, so callers set the index before asking for type 2.
			case 2:
				RemindNotesData mData1 = mRemindNotesDataList.get(mCurListIndex);
				bytes = addRemindNoteOrder(mData1);
				break;
			case 3:
				bytes = modifyRemindNoteOrder();
				break;
			case 4:
				bytes = clearARemindNoteOrder();
				break;
			}
			// The service is checked again before writing, since it can be nulled after the first
			// check.
			if (mBluetoothLeService != null) {
				mBluetoothLeService.sendDataToPedometer(bytes);
			}

			Logger.w("TabRemindsActivity", "要发送的命令是=" + NumberUtils.bytes2HexString(bytes));
		} else {
			Log.d("TabRemindsActivity", "BLUETOOLS is null.............");
		}
	}

	/**
	 * 组装数据：设置分时段步数目标
	 * 
	 * @return bytes 字节数组
	 */
	private byte[] setStepsTargetOrder() {
		// Builds the 20-byte steps command: a header in 0 to 2, a cumulative percentage per period
		// in 3 to 10, the total in 11 to 14, an enabled flag per period in 15 to 18, and 0x8f at
		// the end.
		byte[] bytes = new byte[20];
		bytes[0] = 110;
		bytes[1] = 1;
		bytes[2] = 23; // 目标命令
		// Recomputing the total here also refreshes total_target_steps from the current toggles.
		int totalTargetSteps = totalTargetSteps();
		// A step value is zero only when its index is -1.
		int current_steps1 = (current_textview_steps_item1 + 1) * 1000;
		int current_steps2 = (current_textview_steps_item2 + 1) * 1000;
		int current_steps3 = (current_textview_steps_item3 + 1) * 1000;
		int current_steps4 = (current_textview_steps_item4 + 1) * 1000;
		// With no period checked the total is 0 and every payload byte is left zero, so there is
		// no division by zero.
		if (totalTargetSteps == 0) {
			bytes[3] = 0x00;
			bytes[4] = 0x00;
			bytes[5] = 0x00;
			bytes[6] = 0x00;
			bytes[7] = 0x00;
			bytes[8] = 0x00;
			bytes[9] = 0x00;
			bytes[10] = 0x00;
			bytes[11] = 0x00;
			bytes[12] = 0x00;
			bytes[13] = 0x00;
			bytes[14] = 0x00;
			bytes[15] = 0x00;
			bytes[16] = 0x00;
			bytes[17] = 0x00;
			bytes[18] = 0x00;
		} else {
			// Each percentage is cumulative. Example: periods 1 and 3 checked at indices 1 and 2
			// give 2000 and 3000 with a total of 5000, so period 1 gets 2000 * 100 / 5000 = 40,
			// period 2 gets 0 and period 3 gets (2000 + 0 + 3000) * 100 / 5000 = 100.
			if (togglebutton_time1.isChecked() && current_steps1 != 0) {
				bytes[3] = NumberUtils.intToByteArray(current_steps1 * 100 / totalTargetSteps)[3]; // 第1时段百分比低位
				bytes[4] = NumberUtils.intToByteArray(current_steps1 * 100 / totalTargetSteps)[2]; // 第1时段百分比高位
				bytes[15] = 0x01;
			} else {
				// Unchecked periods are zeroed so that they add nothing to the later cumulative
				// sums, which keeps the last checked period at 100 percent.
				current_steps1 = 0;
				bytes[3] = 0x00;
				bytes[4] = 0x00;
				bytes[15] = 0x00;
			}
			if (togglebutton_time2.isChecked() && current_steps2 != 0) {
				bytes[5] = NumberUtils.intToByteArray((current_steps1 + current_steps2) * 100 / totalTargetSteps)[3]; // 第2时段百分比低位
				bytes[6] = NumberUtils.intToByteArray((current_steps1 + current_steps2) * 100 / totalTargetSteps)[2]; // 第2时段百分比高位
				bytes[16] = 0x01;
			} else {
				current_steps2 = 0;
				bytes[5] = 0x00;
				bytes[6] = 0x00;
				bytes[16] = 0x00;
			}
			if (togglebutton_time3.isChecked() && current_steps3 != 0) {
				bytes[7] = NumberUtils.intToByteArray((current_steps1 + current_steps2 + current_steps3) * 100 / totalTargetSteps)[3]; // 第3时段百分比低位
				bytes[8] = NumberUtils.intToByteArray((current_steps1 + current_steps2 + current_steps3) * 100 / totalTargetSteps)[2]; // 第3时段百分比高位
				bytes[17] = 0x01;
			} else {
				current_steps3 = 0;
				bytes[7] = 0x00;
				bytes[8] = 0x00;
				bytes[17] = 0x00;
			}
			if (togglebutton_time4.isChecked() && current_steps4 != 0) {
				// Period 4 ends the day's sequence, so when checked its cumulative share is set to
				// 100 directly.
				bytes[9] = NumberUtils.intToByteArray(100)[3]; // 第4时段百分比低位
				bytes[10] = NumberUtils.intToByteArray(100)[2]; // 第4时段百分比高位
				bytes[18] = 0x01;
			} else {
				current_steps4 = 0;
				bytes[9] = 0x00;
				bytes[10] = 0x00;
				bytes[18] = 0x00;
			}
			// The total goes out as four bytes taken from intToByteArray indices 3 down to 0, the
			// reverse of the array's order.
			bytes[11] = NumberUtils.intToByteArray(totalTargetSteps)[3]; // 目标步数位0
			bytes[12] = NumberUtils.intToByteArray(totalTargetSteps)[2]; // 目标步数位1
			bytes[13] = NumberUtils.intToByteArray(totalTargetSteps)[1]; // 目标步数位2
			bytes[14] = NumberUtils.intToByteArray(totalTargetSteps)[0]; // 目标步数位3
		}

		// 0x8f closes this command as it closes the others, and parseBytesArray checks for the
		// same value at the end of replies.
		bytes[19] = (byte) 0x8f;
		Logger.d(TAG, "设置的current_steps1=" + current_steps1 + " current_steps2=" + current_steps2 + " current_steps3=" + current_steps3 + " current_steps4=" + current_steps4);
		return bytes;
	}

	/**
	 * 组装数据：设置添加提醒事件命令
	 * 
	 * @param mData
	 *            Data Tips
	 */
	private byte[] addRemindNoteOrder(RemindNotesData mData) {
		// Builds the 8-byte add command: the type code at 3, hour and minute at 4 and 5, the week
		// byte at 6, and 0x8f at 7.
		byte[] bytes = new byte[8];
		bytes[0] = 110;
		bytes[1] = 1;
		bytes[2] = (byte) 0x40; // Add
		// A null reminder leaves bytes 3 to 6 zero.
		if (mData != null) {
			// Types 1 to 5 map to 2, 3, 0, 1, 4, and any other type to 0xFF, the same table as
			// CoverOldRemindToCloudRemind.
			if (mData.remind_type == 1) {
				bytes[3] = 0x02;
			} else if (mData.remind_type == 2) {
				bytes[3] = 0x03;
			} else if (mData.remind_type == 3) {
				bytes[3] = 0x00;
			} else if (mData.remind_type == 4) {
				bytes[3] = 0x01;
			} else if (mData.remind_type == 5) {
				bytes[3] = 0x04;
			} else {
				bytes[3] = (byte) 0xFF;
			}
			// Index 3 of intToByteArray is the byte the surrounding comments call the low one;
			// hours and minutes fit in it.
			bytes[4] = NumberUtils.intToByteArray(mData.remind_time_hours)[3]; // 时
			bytes[5] = NumberUtils.intToByteArray(mData.remind_time_minutes)[3]; // 分
			// Only the first byte produced from remind_week is sent.
			bytes[6] = NumberUtils.binaryStr2Bytes(mData.remind_week)[0]; // 星期
		}
		bytes[7] = (byte) 0x8f;
		return bytes;
	}

	/**
	 * 组装数据：设置修改提醒事件命令
	 */
	private byte[] modifyRemindNoteOrder() {
		// Same layout as the add command with command byte 0x41; it reads the reminder in
		// mRemindNotesData, and bytes 8 to 10 of the 11-byte array stay zero.
		byte[] bytes = new byte[11];
		bytes[0] = 110;
		bytes[1] = 1;
		bytes[2] = (byte) 0x41; // Modify
		if (mRemindNotesData != null) {
			if (mRemindNotesData.remind_type == 1) {
				bytes[3] = 0x02;
			} else if (mRemindNotesData.remind_type == 2) {
				bytes[3] = 0x03;
			} else if (mRemindNotesData.remind_type == 3) {
				bytes[3] = 0x00;
			} else if (mRemindNotesData.remind_type == 4) {
				bytes[3] = 0x01;
			} else if (mRemindNotesData.remind_type == 5) {
				bytes[3] = 0x04;
			} else {
				bytes[3] = (byte) 0xFF;
			}
			bytes[4] = NumberUtils.intToByteArray(mRemindNotesData.remind_time_hours)[3]; // 时
			bytes[5] = NumberUtils.intToByteArray(mRemindNotesData.remind_time_minutes)[3]; // 分
			bytes[6] = NumberUtils.binaryStr2Bytes(mRemindNotesData.remind_week)[0]; // 星期
		}
		bytes[7] = (byte) 0x8f;
		return bytes;
	}

	/**
	 * 组装数据：清除一条提醒命令
	 * 
	 * 获取当前点击的位置信息
	 */
	private byte[] clearARemindNoteOrder() {
		// The row at mCurListIndex is identified to the device by its hour and minute alone.
		RemindNotesData mData = mRemindNotesDataList.get(mCurListIndex);
		// 0x6e equals 110, the first byte the other commands use and that parseBytesArray checks
		// in replies.
		byte[] bytes = new byte[] { (byte) 0x6e, 0x01, 0x09, // 清除一条提醒
				NumberUtils.intToByteArray(mData.remind_time_hours)[3], // 时
				NumberUtils.intToByteArray(mData.remind_time_minutes)[3], // 分
				(byte) 0x8f };
		return bytes;
	}

	/**
	 * 组装数据：清除所有提醒事件命令
	 */
	private byte[] clearALLRemindNotesOrder() {
		// Five bytes with command value 33, the value whose reply parseBytesArray handles by
		// re-adding the enabled reminders.
		byte[] bytes = new byte[] { (byte) 0x6e, 0x01, 33, (byte) 1, (byte) 0x8f };
		return bytes;
	}

}
