/*
 * Stand-in for the fitness band, and for the parts of the phone Robolectric leaves out: it turns
 * Bluetooth on, lets the app bind its own BluetoothLeService, shows up in the app's LE scan, takes
 * the GATT connection the app opens (Robolectric's Bluetooth shadows), sees every frame the app
 * writes and answers each the way the app's parsers expect: its serial for 03, its version for 04,
 * the records a test gives it for 50 and 52, and an acknowledgement (6E 01 01 cmd 00 8F) for the
 * rest. It keeps what it was sent so a test can read it back.
 */
package ledong.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.selnorex.ledong.service.BluetoothLeService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BandStandIn {
	public static final String MAC = "C4:BE:84:12:34:56";
	/** How long the band takes to answer a frame, in the looper's time. */
	private static final long ANSWER_MS = 5;
	public final String name;
	public final String serial;
	private final BluetoothDevice device;
	private final Handler main = new Handler(Looper.getMainLooper());
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic notify;

	/** Every frame the app wrote, in order. */
	public final List<byte[]> received = new ArrayList<byte[]>();
	/** Hours of steps the band holds: {time in ms, steps, calories}. */
	public final List<long[]> sportRecords = new ArrayList<long[]>();
	/** Sleep records the band holds: {time in ms, type}. */
	public final List<long[]> sleepRecords = new ArrayList<long[]>();

	/** Turns Bluetooth on and lets the app bind its BluetoothLeService, with no band in range. */
	public static void installHost() {
		Application app = RuntimeEnvironment.getApplication();
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
				service.onBind(new Intent(app, BluetoothLeService.class)));
	}

	/** A band of the given name (its first three letters are its model) in range of the phone. */
	public BandStandIn(String name, String serial) {
		installHost();
		this.name = name;
		this.serial = serial;
		BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		device = adapter.getRemoteDevice(MAC);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::connected);
	}

	/** Answers the app's running LE scans with this band. */
	public void advertise() {
		BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<BluetoothAdapter.LeScanCallback>(
				shadowOf(adapter).getLeScanCallbacks())) {
			callback.onLeScan(device, -50, new byte[0]);
		}
	}

	private void connected(BluetoothGatt gatt) {
		this.gatt = gatt;
		BluetoothGattService service = new BluetoothGattService(BluetoothLeService.PEDOMETER_SERVICE,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		notify = new BluetoothGattCharacteristic(BluetoothLeService.NOTIFY_CHARACTERISTIC,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
				BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notify);
		service.addCharacteristic(new BluetoothGattCharacteristic(BluetoothLeService.WRITE_CHARACTERISTIC,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		shadowOf(gatt).addDiscoverableService(service);
		app = shadowOf(gatt).getGattCallback();
		shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				app.onCharacteristicWrite(g, c, status);
				final byte[] frame = c.getValue().clone();
				received.add(frame);
				main.postDelayed(() -> answer(frame), ANSWER_MS);
			}
		});
		main.post(() -> app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, 2));
	}

	/** Notifies a frame in pieces of at most 20 bytes, as a link with the default MTU carries it. */
	private void send(byte... frame) {
		for (int from = 0; from < frame.length; from += 20) {
			notify.setValue(Arrays.copyOfRange(frame, from, Math.min(frame.length, from + 20)));
			app.onCharacteristicChanged(gatt, notify);
		}
	}

	private void answer(byte[] f) {
		if (f.length < 4 || f[0] != 0x6e) {
			return;
		}
		byte cmd = f[2];
		if (cmd == 0x03) {
			byte[] r = new byte[24];
			r[0] = 0x6e;
			r[1] = 0x01;
			r[2] = 0x04;
			System.arraycopy(serial.getBytes(), 0, r, 3, 20);
			r[23] = (byte) 0x8f;
			send(r);
		} else if (cmd == 0x04) {
			send((byte) 0x6e, (byte) 0x01, (byte) 0x09, (byte) 1, (byte) 2, (byte) 0x8f);
		} else if (cmd == 0x50) {
			for (long[] r : sportRecords) {
				Calendar c = at(r[0]);
				send((byte) 0x6e, (byte) 0x01, (byte) 0x51, (byte) c.get(Calendar.YEAR), (byte) (c.get(Calendar.YEAR) >> 8),
						(byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH),
						(byte) c.get(Calendar.HOUR_OF_DAY), (byte) r[1], (byte) (r[1] >> 8), (byte) r[2], (byte) (r[2] >> 8),
						(byte) 0x8f);
			}
			ack(cmd);
		} else if (cmd == 0x52) {
			for (long[] r : sleepRecords) {
				Calendar c = at(r[0]);
				send((byte) 0x6e, (byte) 0x01, (byte) 0x53, (byte) c.get(Calendar.YEAR), (byte) (c.get(Calendar.YEAR) >> 8),
						(byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH),
						(byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) r[1], (byte) 0x8f);
			}
			ack(cmd);
		} else {
			ack(cmd);
		}
	}

	private void ack(byte cmd) {
		send((byte) 0x6e, (byte) 0x01, (byte) 0x01, cmd, (byte) 0x00, (byte) 0x8f);
	}

	private static Calendar at(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		return c;
	}

	/** The last frame the app sent with this command, or null. */
	public byte[] lastFrame(int cmd) {
		for (int i = received.size() - 1; i >= 0; i--) {
			if (received.get(i).length > 2 && received.get(i)[2] == (byte) cmd) {
				return received.get(i);
			}
		}
		return null;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name);
		for (byte[] f : received) {
			sb.append(' ').append(Arrays.toString(f));
		}
		return sb.toString();
	}
}
