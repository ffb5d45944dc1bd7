/*
 * Lets the user pick a 12- or 24-hour time format, length and weight units and a country screen,
 * and stores the choices in the "setting" shared preferences. The unit rows only save locally. A
 * time-format row first asks for confirmation, then connects to the band through
 * BluetoothLeService, writes the current clock, then writes the format. The format is saved only
 * after the band's reply confirms it. Broadcasts from the service are passed to parseBytesArray,
 * which chains each command to the next. Results and a ten-second timeout meet in a main-thread
 * Handler that closes the connection, dismisses the progress dialog and shows one result dialog.
 * Binding happens in onResume and is undone in onPause, and the Handler ignores messages while
 * unbound.
 */
package cn.selnorex.ledong.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.Logger;
import apps.utils.NumberUtils;

import cn.selnorex.ledong.service.BluetoothLeService;
import cn.peldadex.ledong.activity.R;

import java.util.Calendar;
import java.util.Random;

/**
 * One inflated view holds four ScrollView pages: the settings list, time format, length units and
 * weight units. Navigation works by switching which page is visible.
 */
public class AdvancedActivity extends Fragment {

    final private String TAG = "AdvancedActivity";
    /**
     * Delay in milliseconds before the timeout message is handled, so 10000 gives ten seconds.
     */
    private static final long MAXSYNTIME = 10000;//十秒超时,可以调整
    /**
     * Request code passed with the enable-Bluetooth intent and checked again in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 1111;

    /**
     * Values for Message.what: the sync succeeded, the band rejected the format, and the timeout.
     * All three are handled by mhander.
     */
    final int SynTimeTypeOK = 0x1211;
    final int SYnTimeTypeError = 0x1212;
    final int SYnTimeTIMEOUT = 0x1213;//10秒超时,用来判断空连接导致的没有结果的状况

    private TextView top_title_time;
    private TextView top_title_battery;
    private Boolean isSynTimeFormatSuccess = false;
    private ImageButton btn_left1;
    private ImageButton btn_left2;
    private TextView tv_title;

    private ScrollView sv_advanced;
    private ScrollView sv_timeformat;
    private ScrollView sv_lengthunits;
    private ScrollView sv_weightunits;

    private RelativeLayout layout_country;
    private RelativeLayout layout_timeformat;
    private RelativeLayout layout_timeformat_12;
    private RelativeLayout layout_timeformat_24;

    private ImageView iv_timeformat_12;
    private ImageView iv_timeformat_24;
    private ImageView iv_lengthunits1;
    private ImageView iv_lengthunits2;
    private ImageView iv_weightunits1;
    private ImageView iv_weightunits2;

    private EditText reset_email;

    private BluetoothLeService mBluetoothLeService;
    private String mDeviceAddress;
    /**
     * True from a successful connect call until a result, the timeout or onPause. While it is
     * true, Syn_TimeFormatToDevice ignores new requests.
     */
    private Boolean IsSyning = false;
    /**
     * Format (12 or 24) that parseBytesArray sends and then saves. It is static, so every instance
     * of this fragment shares it.
     */
    private static int ATimeType = 12;//当前手机要同步的另外一种时制
    /**
     * Command selector for sendOrderToDevice: 0 is a fixed command, 1 sets the clock, 2 sets the
     * 12-hour format and 3 sets the 24-hour format.
     */
    private int orderType = 0;
    /**
     * 0 until the first clock reply after a connect, then 1. This makes the first reply resend the
     * clock and a later one move on to the format command.
     */
    private int retValue = 0;
    private BluetoothGattService mGattPedometerService;
    /**
     * Created in onCreateView, so it runs on the main thread. It receives both the result messages
     * from parseBytesArray and the delayed timeout.
     */
    private Handler mhander = null;
    private Random rand = null;
    /**
     * Tag of the latest attempt. It is copied into the timeout message so that a timeout left over
     * from an older attempt can be recognised and dropped.
     */
    private int Randomcode = 0;
    /**
     * Set only when the user confirms a sync and cleared in onPause. The broadcast receiver drops
     * everything while it is false.
     */
    private boolean Needresponse = false;
    /**
     * True between bindLeService and onPause. The Handler checks it so that results arriving after
     * the fragment paused show no dialogs.
     */
    private boolean mIsBind = false;
    private int firmWareSubVersion;
    private ProgressDialog mProgressDialog = null;
    private AlertDialog.Builder builder = null;
    /**
     * Asks for exactly one clock command on the next service discovery. The receiver clears it, so
     * a later discovery does not restart the sequence.
     */
    private boolean isNeedConnect = false;
    /**
     * Set once a success or error result has been handled, so a timeout that arrives later for the
     * same attempt is skipped.
     */
    private boolean isAlreadyReturn = false;
    private boolean mConnected = false;
    /**
     * Chooses between the two flag bytes in the format commands, using it together with the stored
     * "heightunit" value.
     */
    private boolean needSynUnit = false;//是不是需要同步公英制
    private int firmWareMainVer = 0;
    private int fireWareModVer = 0;

    ///////////////////////////////////////////////
    //MARK: Service Connection
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast works only when the service returns its LocalBinder, which is the case for
            // a service running in this process.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            Log.i(TAG, "onServiceConnected()-->mBluetoothLeService=" + mBluetoothLeService);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Cleared so that later sync attempts see no service and skip the connect step.
            mBluetoothLeService = null;
            Log.i(TAG, "DISCONNECT...");
        }
    };
    /////////////////////////////////////////////////////////////
    //MARK: BroadcastReceiver
    private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts from the service may also arrive when no sync was asked for; this gate
            // keeps them from driving the command chain.
            if (!Needresponse) {
                Log.d(TAG, "--Not Need Response");
                return;
            }
            final String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action);
            // The action strings must match the ones BluetoothLeService broadcasts and registers
            // in makeGattUpdateIntentFilter; otherwise the branches never match.
            if ("cn.l28s.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {
                Log.d(TAG, "Connected......................");
                mConnected = true;
            } else if ("cn.l28s.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.d(TAG, "DisConnected......................");
                mConnected = false;
            } else if ("cn.l28s.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                Log.d(TAG, "DISCOVERD......................");
                // Discovery is where the chain starts. The clock command goes out here only when a
                // sync requested this connection.
                if (isNeedConnect) {
                    isNeedConnect = false;
                    // Resetting to 0 makes the first clock reply resend the clock before the
                    // format step, as traced in parseBytesArray.
                    retValue = 0;
                    orderType = 1;
                    sendOrderToDevice(orderType);
                }
            } else if ("cn.l28s.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {
                final byte[] data = intent.getByteArrayExtra("cn.l28s.selnorex.pedometer.service.EXTRA_DATA");
                Logger.e(TAG, "获取到的数据2：" + NumberUtils.bytes2HexString(data));
                // Every data packet from the band goes through parseBytesArray, which decides the
                // next command from the packet's length and bytes.
                parseBytesArray(data);
            }
        }
    };

    private View rootView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "----------->Create_View");
        // The inflated view is kept and returned again when the view is recreated, so views, the
        // Handler, the Random and the listeners are set up only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.advanced_view, container, false);
            findView();
            init();
            // With a fixed seed, each new view draws the same sequence of attempt tags. The
            // timeout check only compares against the latest tag, not against unique values.
            rand = new Random(25);
            mhander = new Handler() {//交到主线程
                public void handleMessage(Message msg) {
                    // After onPause has unbound the service, any queued result or timeout is
                    // dropped without UI.
                    if (mIsBind == false) return;
                    switch (msg.what) {
                        case SynTimeTypeOK:
                            // Each outcome closes the GATT connection, so the next attempt starts
                            // from a new connect.
                            if (mBluetoothLeService != null) {
                                mBluetoothLeService.close();
                            }
                            isAlreadyReturn = true;
                            IsSyning = false;
                            isSynTimeFormatSuccess = true;
                            closeProgressDiag();
                            builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.tips);
                            builder.setMessage(R.string.success);
                            builder.setPositiveButton(getString(android.R.string.ok), null);
                            builder.show();
                            break;
                        case SYnTimeTypeError:
                            if (mBluetoothLeService != null) {
                                mBluetoothLeService.close();
                            }
                            isAlreadyReturn = true;
                            IsSyning = false;
                            isSynTimeFormatSuccess = false;
                            closeProgressDiag();
                            builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.tips);
                            builder.setMessage(R.string.setting_failed);
                            builder.setPositiveButton(getString(android.R.string.ok), null);
                            builder.show();
                            break;
                        case SYnTimeTIMEOUT://超时也当做失败处理
                            // Syn_TimeFormatToDevice tags each timeout with the tag current at the
                            // time. If a newer attempt has drawn a new tag, this older timeout
                            // does nothing.
                            if (msg.arg1 != Randomcode) break;//如果随机数相同才执行代码

                            // A success or error already reported this attempt, so the timeout
                            // must not show a second, contradicting dialog.
                            if (isAlreadyReturn == true) break;//如果已经返回执行过一次了,则直接跳出
                            if (mBluetoothLeService != null) {
                                mBluetoothLeService.close();
                            }
                            IsSyning = false;
                            isSynTimeFormatSuccess = false;
                            closeProgressDiag();
                            builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.tips);
                            builder.setMessage(R.string.setting_failed);
                            builder.setPositiveButton(getString(android.R.string.ok), null);
                            builder.show();
                            break;
                        default:
                            break;
                    }
                }
            };
            //获取手环mac
            mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", 1);
            setListeners();
        }
        return rootView;
    }

    /**
     * Must run after the inflate in onCreateView; every lookup is made on rootView.
     */
    private void findView() {
        tv_title = (TextView) rootView.findViewById(R.id.title);
        top_title_time = (TextView) rootView.findViewById(R.id.top_title_time);
        top_title_battery = (TextView) rootView.findViewById(R.id.top_title_battery);
        btn_left1 = (ImageButton) rootView.findViewById(R.id.btn_left1);
        btn_left2 = (ImageButton) rootView.findViewById(R.id.btn_left2);
        sv_advanced = (ScrollView) rootView.findViewById(R.id.sv_advanced);
        sv_timeformat = (ScrollView) rootView.findViewById(R.id.sv_timeformat);
        sv_lengthunits = (ScrollView) rootView.findViewById(R.id.sv_lengthunits);
        sv_weightunits = (ScrollView) rootView.findViewById(R.id.sv_weightunits);
        layout_country = (RelativeLayout) rootView.findViewById(R.id.layout_country);
        layout_timeformat = (RelativeLayout) rootView.findViewById(R.id.layout_timeformat);
        layout_timeformat_12 = (RelativeLayout) rootView.findViewById(R.id.layout_timeformat_12);
        layout_timeformat_24 = (RelativeLayout) rootView.findViewById(R.id.layout_timeformat_24);
        iv_timeformat_12 = (ImageView) rootView.findViewById(R.id.iv_timeformat_12);
        iv_timeformat_24 = (ImageView) rootView.findViewById(R.id.iv_timeformat_24);
        iv_lengthunits1 = (ImageView) rootView.findViewById(R.id.iv_lengthunits1);
        iv_lengthunits2 = (ImageView) rootView.findViewById(R.id.iv_lengthunits2);
        iv_weightunits1 = (ImageView) rootView.findViewById(R.id.iv_weightunits1);
        iv_weightunits2 = (ImageView) rootView.findViewById(R.id.iv_weightunits2);
    }

    /**
     * Starts on the settings list page and marks the saved choice on each sub-page.
     */
    private void init() {
        tv_title.setText(getString(R.string.advanced_setting1));
        btn_left1.setVisibility(View.VISIBLE);
        btn_left2.setVisibility(View.GONE);
        sv_advanced.setVisibility(View.VISIBLE);
        sv_timeformat.setVisibility(View.GONE);
        sv_lengthunits.setVisibility(View.GONE);
        sv_weightunits.setVisibility(View.GONE);
        // 初始化默认的时制
        String time_format = (String) ConfigHelper.getSharePref(getActivity(), "setting", "time_format_key", 1);
        // Only the exact string "12" selects 12-hour. A missing or any other value shows 24-hour.
        if ("12".equals(time_format)) {
            iv_timeformat_12.setVisibility(View.VISIBLE);
            iv_timeformat_24.setVisibility(View.GONE);
        } else {
            iv_timeformat_12.setVisibility(View.GONE);
            iv_timeformat_24.setVisibility(View.VISIBLE);
        }
        // 初始化默认的距离单位
        boolean is_cent_kilometers = (boolean) ConfigHelper.getSharePref(getActivity(), "setting", "is_cent_kilometers_key", 4);
        // The "1" marks are the kilometre and kilogram options; the "2" marks are the others. The
        // same pairing is used by the *_clicked methods below.
        if (is_cent_kilometers) {
            iv_lengthunits1.setVisibility(View.VISIBLE);
            iv_lengthunits2.setVisibility(View.GONE);
        } else {
            iv_lengthunits1.setVisibility(View.GONE);
            iv_lengthunits2.setVisibility(View.VISIBLE);
        }
        // 初始化默认的重量单位
        boolean is_kg = (boolean) ConfigHelper.getSharePref(getActivity(), "setting", "is_kilograms_key", 4);
        if (is_kg) {
            iv_weightunits1.setVisibility(View.VISIBLE);
            iv_weightunits2.setVisibility(View.GONE);
        } else {
            iv_weightunits1.setVisibility(View.GONE);
            iv_weightunits2.setVisibility(View.VISIBLE);
        }
    }

    // 设置按钮监听器
    public void setListeners() {
        // Each row gets its own ClickListener instance. All of them branch on the clicked view's
        // id, so one shared instance would behave the same.
        btn_left2.setOnClickListener(new ClickListener());
        layout_country.setOnClickListener(new ClickListener());
        layout_timeformat.setOnClickListener(new ClickListener());
        layout_timeformat_12.setOnClickListener(new ClickListener());
        layout_timeformat_24.setOnClickListener(new ClickListener());
        // the unit rows run their *_clicked methods
        View.OnClickListener units = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.layout_lengthunits: layout_lengthunits_clicked(v); break;
                    case R.id.layout_weightunits: layout_weightunits_clicked(v); break;
                    case R.id.layout_lengthunits1: layout_lengthunits1_clicked(v); break;
                    case R.id.layout_lengthunits2: layout_lengthunits2_clicked(v); break;
                    case R.id.layout_weightunits1: layout_weightunits1_clicked(v); break;
                    case R.id.layout_weightunits2: layout_weightunits2_clicked(v); break;
                }
            }
        };
        // Each id must exist in advanced_view, because findViewById's result is used directly.
        for (int id : new int[] { R.id.layout_lengthunits, R.id.layout_weightunits, R.id.layout_lengthunits1,
                R.id.layout_lengthunits2, R.id.layout_weightunits1, R.id.layout_weightunits2 }) {
            rootView.findViewById(id).setOnClickListener(units);
        }
    }

    public void onStart() {
        Log.d(TAG, "-------->Start");
        super.onStart();
    }

    /**
     * Tears down what onResume's bindLeService set up. Because the Handler then ignores messages,
     * a sync still running is abandoned without a result dialog.
     */
    public void onPause() {
        Log.d(TAG, "-------->Pause");
        Needresponse = false;
        Log.d(TAG, "--NeedResponse is false");
        if (mIsBind) {
            Log.d(TAG, "STOP bind servcie / unreg recver");
            // Unbinding and unregistering must happen while mIsBind is true. A second call without
            // a bind would throw for the receiver.
            getActivity().unbindService(mServiceConnection);
            getActivity().unregisterReceiver(mGattUpdateReceiver);
            if (mBluetoothLeService != null) {
                mBluetoothLeService.close();
            }
            mBluetoothLeService = null;
            mIsBind = false;
            // The sync in progress is abandoned with the connection, so a later one may start.
            IsSyning = false;
        }
        super.onPause();
    }

    public void onDestroy() {
        Log.d(TAG, "----------->Destroy");
        super.onDestroy();
    }

    /**
     * Binds on every resume. This pairs with onPause, so each resume gets a fresh connection to
     * the service and a fresh receiver.
     */
    public void onResume() {
        Log.d(TAG, "-------->Resume");
        bindLeService();
        super.onResume();
    }

    /**
     * Handles the back button, the country row and the time-format rows. It branches on the
     * clicked view's id.
     */
    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.btn_left1:
                    Log.d(TAG, "---------onclick return1");
                    // Goes back to MainActivity, passing "dateType" so that it opens its settings
                    // item, and finishes the current activity with a slide animation.
                    Intent mIntent = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dateType", "settings_item_key");
                    mIntent.putExtras(bundle);
                    getActivity().startActivity(mIntent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    break;
                case R.id.btn_left2:
                    btn_left1.setVisibility(View.VISIBLE);
                    btn_left2.setVisibility(View.GONE);
                    sv_advanced.setVisibility(View.VISIBLE);
                    sv_timeformat.setVisibility(View.GONE);
                    sv_lengthunits.setVisibility(View.GONE);
                    sv_weightunits.setVisibility(View.GONE);
                    break;
                case R.id.layout_country:
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CountryActivity.class);
                    startActivity(intent);
                    break;
                // Reads the saved format again on each opening of the page, because a successful
                // sync may have rewritten time_format_key since init ran.
                case R.id.layout_timeformat:
                    tv_title.setText(getString(R.string.timeformat));
                    btn_left1.setVisibility(View.GONE);
                    btn_left2.setVisibility(View.VISIBLE);
                    sv_advanced.setVisibility(View.GONE);
                    sv_timeformat.setVisibility(View.VISIBLE);
                    sv_lengthunits.setVisibility(View.GONE);
                    sv_weightunits.setVisibility(View.GONE);
                    // 初始化默认的时制
                    String time_format = (String) ConfigHelper.getSharePref(getActivity(), "setting", "time_format_key", 1);
                    if ("12".equals(time_format)) {
                        iv_timeformat_12.setVisibility(View.VISIBLE);
                        iv_timeformat_24.setVisibility(View.GONE);
                    } else {
                        iv_timeformat_12.setVisibility(View.GONE);
                        iv_timeformat_24.setVisibility(View.VISIBLE);
                    }
                    break;
                // The mark moves right away, but the preference changes only once parseBytesArray
                // sees the band confirm the format.
                case R.id.layout_timeformat_12:
                    iv_timeformat_12.setVisibility(View.VISIBLE);
                    iv_timeformat_24.setVisibility(View.GONE);
                    SetTimeFormat(12);
                    break;
                case R.id.layout_timeformat_24:
                    iv_timeformat_12.setVisibility(View.GONE);
                    iv_timeformat_24.setVisibility(View.VISIBLE);
                    SetTimeFormat(24);
                    break;
            }
        }
    }

    /**
     * The public *_clicked methods take a View so they can be used as click handlers. In the code
     * shown, only the unit ones are called, from the listener in setListeners.
     */
    public void layout_country_clicked(View view) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), CountryActivity.class);
        startActivity(intent);
    }

    public void layout_timeformat_clicked(View view) {
        tv_title.setText(getString(R.string.timeformat));
        btn_left1.setVisibility(View.GONE);
        btn_left2.setVisibility(View.VISIBLE);
        sv_advanced.setVisibility(View.GONE);
        sv_timeformat.setVisibility(View.VISIBLE);
        sv_lengthunits.setVisibility(View.GONE);
        sv_weightunits.setVisibility(View.GONE);
    }

    public void layout_lengthunits_clicked(View view) {
        tv_title.setText(getString(R.string.lengthunits));
        btn_left1.setVisibility(View.GONE);
        btn_left2.setVisibility(View.VISIBLE);
        sv_advanced.setVisibility(View.GONE);
        sv_timeformat.setVisibility(View.GONE);
        sv_lengthunits.setVisibility(View.VISIBLE);
        sv_weightunits.setVisibility(View.GONE);
    }

    public void layout_weightunits_clicked(View view) {
        tv_title.setText(getString(R.string.weightunits));
        btn_left1.setVisibility(View.GONE);
        btn_left2.setVisibility(View.VISIBLE);
        sv_advanced.setVisibility(View.GONE);
        sv_timeformat.setVisibility(View.GONE);
        sv_lengthunits.setVisibility(View.GONE);
        sv_weightunits.setVisibility(View.VISIBLE);
    }

    public void btn_return1_clicked(View view) {
        Log.d(TAG, ">>>>>>>>>>>return1");
        getActivity().finish();
    }

    public void btn_return2_clicked(View view) {
        btn_left1.setVisibility(View.VISIBLE);
        btn_left2.setVisibility(View.GONE);
        sv_advanced.setVisibility(View.VISIBLE);
        sv_timeformat.setVisibility(View.GONE);
        sv_lengthunits.setVisibility(View.GONE);
        sv_weightunits.setVisibility(View.GONE);
    }

    /**
     * Saves the format locally and sends nothing to the band, unlike the ClickListener path.
     */
    public void layout_timeformat_12_clicked(View view) {
        Log.d(TAG, "-------------layout_timeformat_12_clicked");
        iv_timeformat_12.setVisibility(View.VISIBLE);
        iv_timeformat_24.setVisibility(View.GONE);
        ConfigHelper.setSharePref(getActivity(), "setting", "time_format_key", "12");

    }

    public void layout_timeformat_24_clicked(View view) {
        Log.d(TAG, "-------------layout_timeformat_24_clicked");
        iv_timeformat_12.setVisibility(View.GONE);
        iv_timeformat_24.setVisibility(View.VISIBLE);
        ConfigHelper.setSharePref(getActivity(), "setting", "time_format_key", "24");
    }

    /**
     * Writes all three length keys together so the boolean pair and the display string stay
     * consistent; is_cent_kilometers_key is what init reads back.
     */
    public void layout_lengthunits1_clicked(View view) {
        Log.d(TAG, "-------------layout_lengthunits1_clicked");
        iv_lengthunits1.setVisibility(View.VISIBLE);
        iv_lengthunits2.setVisibility(View.GONE);
        ConfigHelper.setSharePref(getActivity(), "setting", "is_cent_kilometers_key", true);
        ConfigHelper.setSharePref(getActivity(), "setting", "is_feetmiles_key", false);
        ConfigHelper.setSharePref(getActivity(), "setting", "length_unit_key", getString(R.string.cent_kilometers));
    }

    public void layout_lengthunits2_clicked(View view) {
        Log.d(TAG, "-------------layout_lengthunits2_clicked");
        iv_lengthunits1.setVisibility(View.GONE);
        iv_lengthunits2.setVisibility(View.VISIBLE);
        ConfigHelper.setSharePref(getActivity(), "setting", "is_cent_kilometers_key", false);
        ConfigHelper.setSharePref(getActivity(), "setting", "is_feetmiles_key", true);
        ConfigHelper.setSharePref(getActivity(), "setting", "length_unit_key", getString(R.string.feetmiles));
    }

    /**
     * Writes the weight keys as a set, the same way as the length methods; init reads
     * is_kilograms_key.
     */
    public void layout_weightunits1_clicked(View view) {
        Log.d(TAG, "-------------layout_weightunits1_clicked");
        iv_weightunits1.setVisibility(View.VISIBLE);
        iv_weightunits2.setVisibility(View.GONE);
        ConfigHelper.setSharePref(getActivity(), "setting", "is_kilograms_key", true);
        ConfigHelper.setSharePref(getActivity(), "setting", "is_pounds_key", false);
        ConfigHelper.setSharePref(getActivity(), "setting", "weight_unit_key", getString(R.string.kilograms));
    }

    public void layout_weightunits2_clicked(View view) {
        Log.d(TAG, "-------------layout_weightunits2_clicked");
        iv_weightunits1.setVisibility(View.GONE);
        iv_weightunits2.setVisibility(View.VISIBLE);
        ConfigHelper.setSharePref(getActivity(), "setting", "is_kilograms_key", false);
        ConfigHelper.setSharePref(getActivity(), "setting", "is_pounds_key", true);
        ConfigHelper.setSharePref(getActivity(), "setting", "weight_unit_key", getString(R.string.pounds));
    }

    /**
     * Returns true only when reset_email holds non-empty text that CommonUtil.emailFormat accepts.
     * Otherwise it shows the matching error dialog and returns false.
     */
    private boolean check() {
        boolean valid = false;
        if ("".equals(reset_email.getText().toString())) {
            DialogUtil.commonDialog(getActivity(), getString(R.string.app_name), getString(R.string.reg_email_null));
        } else if (!CommonUtil.emailFormat(reset_email.getText().toString())) {
            DialogUtil.commonDialog(getActivity(), getString(R.string.app_name), getString(R.string.reg_email_wrong));
        } else {
            valid = true;
        }
        return valid;
    }

    public void onStop() {
        Log.d(TAG, "STOP...................");
        super.onStop();
    }

    /**
     * mIsBind is set before binding, so onPause undoes both the bind and the receiver even if
     * onServiceConnected has not fired yet.
     */
    public void bindLeService() {
        mIsBind = true;
        Intent gattServiceIntent = new Intent(getActivity(), BluetoothLeService.class);
        getActivity().bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        getActivity().registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());
    }

    /**
     * Builds the 11-byte clock command from the phone's local time.
     */
    private byte[] SynTimeToZefit() {
        Calendar calendar = Calendar.getInstance();
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);
        int year = calendar.get(Calendar.YEAR);
        // The year is written low byte first, then high byte. Calendar months count from 0, so
        // January goes out as 1. The hour uses the 24-hour clock (0 to 23) whatever format is
        // being set.
        byte[] data = new byte[]{0x6E, 1, 0x15, (byte) year, (byte) (year >> 8), (byte) (calendar.get(Calendar.MONTH) + 1), (byte) calendar.get(Calendar.DAY_OF_MONTH), (byte) h, (byte) m,
                (byte) calendar.get(Calendar.SECOND), (byte) 0x8f};
        return data;
    }

    /**
     * Does nothing when the service is not connected, so a command asked for in that state is lost
     * without any error.
     */
    private void sendOrderToDevice(int orderType) {
        if (mBluetoothLeService != null) {
            byte[] data = null;
            // Only consulted in cases 2 and 3, where the value "0" together with needSynUnit picks
            // the other flag byte.
            String unit = (String) ConfigHelper.getSharePref(getActivity(), "setting", "heightunit", 1);
            Log.d(TAG, "unit,needsys:" + unit + "," + needSynUnit);
            switch (orderType) {
                case 0:
                    data = new byte[]{0x6E, 1, 3, 3, (byte) 0x8f};
                    break;
                case 1:
                    data = SynTimeToZefit();
                    break;
                case 2:
                    //12小时制
                    if ((needSynUnit) && ("0".equals(unit))) {
                        data = new byte[]{0x6E, 1, 52, 0x03, (byte) 0x8f};
                    } else {
                        data = new byte[]{0x6E, 1, 52, 0x01, (byte) 0x8f};
                    }
                    break;
                case 3:
                    //24小时制
                    if ((needSynUnit) && ("0".equals(unit))) {
                        data = new byte[]{0x6E, 1, 52, 0x02, (byte) 0x8f};
                    } else {
                        data = new byte[]{0x6E, 1, 52, 0x00, (byte) 0x8f};
                    }
                    break;
            }
            mBluetoothLeService.sendDataToPedometer(data);
            Logger.w(TAG, "要发送的命令是=" + NumberUtils.bytes2HexString(data));
        }
    }

    /**
     * Drives the command chain from the band's replies. Only 6-byte packets are acted on; anything
     * else is ignored and the attempt can then only end by timeout.
     */
    private void parseBytesArray(byte[] data) {
        // For replies of this shape, data[3] carries the command byte that was sent: 0x15 for the
        // clock, or 0x34 (52) for the format.
        if ((data.length == 6) && (data[0] == 0x6E) && (data[2] == 0x01)) {
            // The first clock reply after a connect, whatever its status byte, resends the clock
            // and sets retValue to 1.
            if ((retValue == 0) && (data[3] == 0x15)) {
                retValue = 1;
                orderType = 1;//先设置类型
                sendOrderToDevice(orderType);
            } else if ((data[4]) == 0x00 && (data[3] == 0x15)) {//第一次成功,继续设置时制
                if (ATimeType == 12) {
                    orderType = 2;
                } else {
                    orderType = 3;
                }
                sendOrderToDevice(orderType);
            } else if ((data[4]) == 0x00 && (data[3] == 0x34)) {
                //就在这里,因为时制设置成功,所以保存到sp
                if (ATimeType == 12) {
                    // The chosen format is saved only at this point, once the band has confirmed
                    // it. This is the value the time-format page and init read back.
                    ConfigHelper.setSharePref(getActivity(), "setting", "time_format_key", "12");
                } else {
                    ConfigHelper.setSharePref(getActivity(), "setting", "time_format_key", "24");
                }
                // Reported through the Handler, which closes the connection and shows the success
                // dialog.
                mhander.sendEmptyMessage(SynTimeTypeOK);
            } else if ((data[4]) == 0x01 && (data[3] == 0x34)) {//时制设置失败
                mhander.sendEmptyMessage(SYnTimeTypeError);
            }
        } else if ((data.length == 6) && (data[4] == 0x01) && (data[3] == 0x34)) {//时制设置失败
            mhander.sendEmptyMessage(SYnTimeTypeError);
        }//收到版本回调了
        else if ((data.length == 6) && (data[0] == 0x6E) && (data[2] == 0x09) && (data[5] == (byte) 0x8f)) {
            firmWareSubVersion = data[4];
            firmWareMainVer = data[3];
            ConfigHelper.setSharePref(getActivity(), "setting", "CURRENT_VER_MAJOR_ITEM", (int) data[3]);//大版本号
            ConfigHelper.setSharePref(getActivity(), "setting", "CURRENT_VER_MINOR_ITEM", (int) data[4]);//小版本号
            ConfigHelper.setSharePref(getActivity(), "setting", "CURRENT_MOD_MINOR_ITEM", -1);//Model
            orderType = 1;//同步时间
            sendOrderToDevice(orderType);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "ONActivityReslutrequestcode:" + requestCode);
        // A cancelled result means the enable request was refused. Any other result goes to the
        // default handling and does not restart the sync.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            Toast.makeText(getActivity(), R.string.open_bluetooth_device, Toast.LENGTH_SHORT).show();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only dismisses the dialog; the same instance is kept and shown again by
     * Syn_TimeFormatToDevice.
     */
    private void closeProgressDiag() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Starts one sync attempt: shows the progress dialog, connects to the band and schedules the
     * timeout. The command chain itself starts later, from the services-discovered broadcast.
     */
    private void Syn_TimeFormatToDevice(int TimeType) {
        Log.d(TAG, "now begin Syn_time");
        // The flag is set only after a connect call, so a request made while a sync is running is
        // dropped apart from the log line.
        if (IsSyning == true) {
            Log.d(TAG, "--already Syning..");
        } else {
            // Created once and then reused. The dialog can be cancelled with back but not by
            // touching outside it; cancelling does not stop the sync.
            if (mProgressDialog == null) {
                mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.syndata), true, true);
            } else {
                mProgressDialog.show();
            }
            mProgressDialog.setCanceledOnTouchOutside(false);
            // A new attempt lets its timeout report, even when no connect can start.
            isAlreadyReturn = false;
            //连蓝牙发送指令
            if (mBluetoothLeService != null) {
                isSynTimeFormatSuccess = false;
                isNeedConnect = true;
                isAlreadyReturn = false;
                mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", 1);
                BluetoothLeService.NeedSynTime = true;
                mBluetoothLeService.connect(mDeviceAddress);
                IsSyning = true;
                //超时代码,如果nnn毫秒后超时进行操作
                Randomcode = rand.nextInt(10000);
            }
            // Posted even without a service, so that attempt still ends with the failure dialog
            // after MAXSYNTIME, unless a result already set isAlreadyReturn.
            Message msg = Message.obtain();
            msg.arg1 = Randomcode;
            msg.what = SYnTimeTIMEOUT;
            //发送一个带随机码的msg,下次再进来如果超越时间,防止空连的时候会提示同步失败
            mhander.sendMessageDelayed(msg, MAXSYNTIME);
        }
    }

    /**
     * Runs when a time-format row is tapped. It stores the format in ATimeType right away, then
     * asks before touching the band.
     */
    private void SetTimeFormat(final int TimeType) {
        ATimeType = TimeType;
        int MinorVer = (int) ConfigHelper.getSharePref(getActivity(), "setting", "CURRENT_VER_MINOR_ITEM", 2);
        Log.d(TAG, "MinorVer:" + MinorVer);

        // Firmware minor versions from 12 upward would select the unit-aware flags.
        if (MinorVer < 12) {
            needSynUnit = false;
        } else {
            needSynUnit = true;
        }
        // This assignment wins, so needSynUnit is false whatever the stored version is.
        needSynUnit = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Broadcasts are handled from this point on, even if Bluetooth turns out to be off
                // or unsupported and no sync starts.
                Needresponse = true;
                BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
                if (mBluetoothAdapter == null) {
                    Toast.makeText(getActivity(), R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
                } else if (!mBluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    getActivity().startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                } else {
                    Syn_TimeFormatToDevice(TimeType);
                }
            }
        });
        builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setMessage(getString(R.string.synPedometer)).setTitle(getString(R.string.tips));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
