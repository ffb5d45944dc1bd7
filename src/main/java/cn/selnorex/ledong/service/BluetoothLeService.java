/*
 * Keeps one GATT connection to the band and turns its events into broadcasts. connect() closes any
 * earlier connection and clears the half-built frame before opening a new one. Once the band is
 * connected, the callback starts discovery, turns on notifications of the notify characteristic,
 * writes the clock frame if NeedSynTime is set, and then announces discovery. Notifications go
 * through received(), which shares the frame buffer and sends one broadcast per complete frame.
 * Writes only work after discovery, because sendDataToPedometer looks up the write characteristic
 * on the live connection.
 */
package cn.selnorex.ledong.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import apps.utils.Logger;
import apps.utils.NumberUtils;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.UUID;

/**
 * The band's Bluetooth LE link. The screens bind it, connect to the band's MAC, write command
 * frames (6E 01 cmd ... 8F) and receive the band's frames as ACTION_DATA_AVAILABLE broadcasts,
 * one per whole frame, the bytes in EXTRA_DATA.
 */
public class BluetoothLeService extends Service
{
	private static final String TAG = "BluetoothLeService";
	private static final String PREFIX = "cn.l28s.selnorex.pedometer.service.";
	/**
	 * These four actions are the ones makeGattUpdateIntentFilter registers; only
	 * ACTION_DATA_AVAILABLE carries bytes in EXTRA_DATA.
	 */
	public static final String ACTION_GATT_CONNECTED = PREFIX + "ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = PREFIX + "ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = PREFIX + "ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_DATA_AVAILABLE = PREFIX + "ACTION_DATA_AVAILABLE";
	public static final String EXTRA_DATA = PREFIX + "EXTRA_DATA";

	/** The band's service: commands are written to WRITE, frames arrive on NOTIFY. */
	public static final UUID PEDOMETER_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID NOTIFY_CHARACTERISTIC = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public static final UUID WRITE_CHARACTERISTIC = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	/**
	 * Client configuration descriptor; writing ENABLE_NOTIFICATION_VALUE to it makes the band push
	 * changes of the notify characteristic.
	 */
	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/** When set, the band's clock is set as soon as its services are found. */
	public static boolean NeedSynTime = false;

	private final IBinder mBinder = new LocalBinder();
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Bytes of the frame being assembled; connect() resets it so a new link never continues a
	 * partial frame left by the old one.
	 */
	private final ByteArrayOutputStream frame = new ByteArrayOutputStream();

	public class LocalBinder extends Binder
	{
		public BluetoothLeService getService()
		{
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		// Unbinding ends the GATT connection, so a screen that binds again must call connect
		// again.
		close();
		return super.onUnbind(intent);
	}

	public static IntentFilter makeGattUpdateIntentFilter()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_GATT_CONNECTED);
		filter.addAction(ACTION_GATT_DISCONNECTED);
		filter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
		filter.addAction(ACTION_DATA_AVAILABLE);
		return filter;
	}

	private void broadcastUpdate(String action, byte[] data)
	{
		Intent intent = new Intent(action);
		// Connection events send no extra; only data frames get EXTRA_DATA.
		if (data != null)
		{
			intent.putExtra(EXTRA_DATA, data);
		}
		sendBroadcast(intent);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
	{
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
		{
			if (newState == BluetoothProfile.STATE_CONNECTED)
			{
				broadcastUpdate(ACTION_GATT_CONNECTED, null);
				// Until discovery finishes, getPedometerGattService finds nothing, so writes
				// return false until ACTION_GATT_SERVICES_DISCOVERED.
				gatt.discoverServices();
			}
			else if (newState == BluetoothProfile.STATE_DISCONNECTED)
			{
				// The gatt object is kept here; close() or the next connect() releases it.
				broadcastUpdate(ACTION_GATT_DISCONNECTED, null);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status)
		{
			// On failure no broadcast is sent, so screens hear nothing after
			// ACTION_GATT_CONNECTED.
			if (status != BluetoothGatt.GATT_SUCCESS)
			{
				return;
			}
			BluetoothGattService service = gatt.getService(PEDOMETER_SERVICE);
			BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_CHARACTERISTIC);
			if (notify != null)
			{
				// Both steps are needed: the local flag routes changes to onCharacteristicChanged,
				// and the descriptor write tells the band to send them.
				gatt.setCharacteristicNotification(notify, true);
				BluetoothGattDescriptor config = notify.getDescriptor(CLIENT_CONFIG);
				if (config != null)
				{
					config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					gatt.writeDescriptor(config);
				}
			}
			if (NeedSynTime)
			{
				// The clock is written after notifications are requested and before the screens
				// learn of discovery.
				sendDataToPedometer(timeFrame());
			}
			broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, null);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
		{
			received(characteristic.getValue());
		}
	};

	/**
	 * Joins notifications into frames: a frame starts with 6E and is whole when a notification ends
	 * with 8F (a long frame, such as the serial, comes in several notifications).
	 */
	private synchronized void received(byte[] value)
	{
		// While no frame is open, a notification not starting with 6E is dropped, so stray bytes
		// before a frame start are lost.
		if (value == null || value.length == 0 || (frame.size() == 0 && value[0] != 0x6e))
		{
			return;
		}
		frame.write(value, 0, value.length);
		// Example: notifications 6E 01 02 and then 03 8F give one broadcast of 6E 01 02 03 8F.
		if (value[value.length - 1] == (byte) 0x8f)
		{
			byte[] whole = frame.toByteArray();
			frame.reset();
			Logger.d(TAG, "frame " + NumberUtils.bytes2HexString(whole));
			broadcastUpdate(ACTION_DATA_AVAILABLE, whole);
		}
	}

	/** The time frame: 6E 01 15, year low and high byte, month, day, hour, minute, second, 8F. */
	private static byte[] timeFrame()
	{
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// The year goes low byte first, and the month is shifted from Calendar's 0-11 to 1-12.
		return new byte[] { 0x6e, 0x01, 0x15, (byte) year, (byte) (year >> 8), (byte) (c.get(Calendar.MONTH) + 1),
				(byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE),
				(byte) c.get(Calendar.SECOND), (byte) 0x8f };
	}

	public boolean connect(String address)
	{
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
		// A missing adapter or an empty address returns false before the current connection is
		// touched.
		if (adapter == null || address == null || "".equals(address))
		{
			return false;
		}
		// Only one connection is kept: the earlier gatt is closed first.
		close();
		BluetoothDevice device = adapter.getRemoteDevice(address);
		frame.reset();
		// With autoConnect false the device is tried directly once; true here only means the
		// attempt started, and success arrives as ACTION_GATT_CONNECTED.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		return mBluetoothGatt != null;
	}

	public void close()
	{
		if (mBluetoothGatt != null)
		{
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	public BluetoothGattService getPedometerGattService()
	{
		// Null until a connection exists and its services have been discovered.
		return mBluetoothGatt == null ? null : mBluetoothGatt.getService(PEDOMETER_SERVICE);
	}

	/** Writes one command frame to the band; nothing is written without a connection or a frame. */
	public boolean sendDataToPedometer(byte[] data)
	{
		BluetoothGattService service = getPedometerGattService();
		BluetoothGattCharacteristic write = service == null ? null : service.getCharacteristic(WRITE_CHARACTERISTIC);
		if (data == null || write == null)
		{
			return false;
		}
		write.setValue(data);
		// True means the write was started, not that the band received it.
		return mBluetoothGatt.writeCharacteristic(write);
	}
}
