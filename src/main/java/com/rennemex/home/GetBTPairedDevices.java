/*
 * Lets the agent print a message to a Bluetooth device. It lists the bonded devices, and a tap
 * starts a Print thread for that device. Print opens an RFCOMM socket, writes the "message" extra,
 * and reports back through a handler that closes the progress dialog. The activity finishes after
 * a successful print and stays open after a failure.
 */
package com.rennemex.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.rennemex.R;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Print screen: lists the paired Bluetooth devices and sends the "message"
 * extra to the one the agent chooses, over an RFCOMM serial-port socket.
 */
public class GetBTPairedDevices extends Activity {
	/**
	 * The standard Bluetooth Serial Port Profile service UUID.
	 */
	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	ListView lvDevices;
	/**
	 * The entries line up with the adapter's names, so a clicked position indexes straight into
	 * this list.
	 */
	ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	String message;
	ProgressDialog pd = null;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getbtpaireddevices);
		message = getIntent().getStringExtra("message");
		lvDevices = (ListView) findViewById(R.id.lv_btDevices);

		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		// With no adapter, or with Bluetooth off, the screen closes before any list is built.
		if (bluetooth == null || !bluetooth.isEnabled()) {
			Toast.makeText(this, "Please turn on Bluetooth", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		ArrayList<String> names = new ArrayList<String>();
		for (BluetoothDevice device : bluetooth.getBondedDevices()) {
			devices.add(device);
			names.add(device.getName() + "\n" + device.getAddress());
		}
		if (names.isEmpty()) {
			Toast.makeText(this, "No paired Bluetooth devices", Toast.LENGTH_SHORT).show();
		}
		lvDevices.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog stays up until done dismisses it from the UI thread.
				pd = ProgressDialog.show(GetBTPairedDevices.this, null, "Printing...", true);
				pd.setContentView(R.layout.progress);
				// The connect and write block, so they run on their own thread, not the UI thread.
				new Thread(new Print(devices.get(position))).start();
			}
		});
	}

	private class Print implements Runnable {
		private final BluetoothDevice device;

		Print(BluetoothDevice device) {
			this.device = device;
		}

		public void run() {
			try {
				BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
				try {
					socket.connect();
					OutputStream out = socket.getOutputStream();
					// If the extra was missing, message is null, and the exception is caught below
					// and reported as a failed print.
					out.write(message.getBytes());
					out.flush();
				} finally {
					// The socket is closed whether or not the write succeeded, and success is
					// reported only after the close.
					socket.close();
				}
				done("Printed on " + device.getName(), true);
			} catch (Exception e) {
				e.printStackTrace();
				done("Printing failed: " + e.getMessage(), false);
			}
		}

		private void done(final String text, final boolean printed) {
			// The handler was created on the UI thread when the activity was built, so the dialog
			// and toast are touched there.
			handler.post(new Runnable() {
				public void run() {
					pd.dismiss();
					Toast.makeText(GetBTPairedDevices.this, text, Toast.LENGTH_SHORT).show();
					// A failure leaves the list open, so the agent can try another device.
					if (printed) {
						finish();
					}
				}
			});
		}
	}
}
