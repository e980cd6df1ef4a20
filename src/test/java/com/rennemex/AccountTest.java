/*
 * Tests the My Account screen after logging in with the seeded password: its labels show the
 * profile the portal returns, and its print menu sends a receipt to the bonded printer that
 * AppDriver sets up. The second test walks the failure paths in turn: Bluetooth off, a socket that
 * cannot connect, and a portal that has stopped. In every case the account screen must stay on
 * top.
 */
package com.rennemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.rennemex.home.MyAccount;

import java.io.IOException;

import org.junit.Test;

public class AccountTest extends AppCase {

	@Test
	public void myAccountShowsThePortalsProfileAndPrintsIt() throws Exception {
		login("123456");
		app.click("My Account");
		assertEquals("Account Name : Juma General Store", text("tv_acc_name_agent"));
		assertEquals("Balance : 100000.0", text("tv_acc_balance"));
		assertEquals("IMEI : " + AppDriver.AGENT_IMEI, text("tv_imei_agent"));
		assertEquals("Phone2 : Not Available", text("tv_acc_phone2_agent"));
		app.menu("myacc_print");
		// Tapping the printer's name in the paired-device list starts the print; printed() then
		// holds only what this print wrote to the socket.
		app.click(AppDriver.PRINTER);
		assertEquals("Printed on " + AppDriver.PRINTER, app.toast());
		// The trailing newline checks that the padded label line ends right after the value.
		assertTrue(app.printed().contains("Acc Name  : Juma General Store\n"));
		assertTrue(app.printed().contains("Phone2    : Not Available\n"));
		assertTrue(app.top() instanceof MyAccount);
	}

	@Test
	public void printingTellsWhenBluetoothIsOffOrThePrinterFails() throws Exception {
		login("123456");
		app.click("My Account");
		// With the adapter disabled, the app refuses before any device list opens, so My Account
		// stays on top.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		app.menu("myacc_print");
		assertEquals("Please turn on Bluetooth", app.toast());
		assertTrue(app.top() instanceof MyAccount);

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		app.menu("myacc_print");
		// Fetched after the menu opens the device list, because AppDriver swaps in a new shared
		// printer socket when that list starts.
		BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getBondedDevices().iterator().next()
				.createRfcommSocketToServiceRecord(null);
		shadowOf(socket).setConnectException(new IOException("printer is off"));
		socket.close(); // Robolectric's socket fails to connect only once closed
		app.click(AppDriver.PRINTER);
		assertEquals("Printing failed: printer is off", app.toast());

		// Backs out of the device list and the account screen, then stops the portal before
		// printing again.
		app.back();
		app.click("Back");
		app.portal.stop();
		app.click("My Account");
		app.menu("myacc_print");
		assertTrue(app.top() instanceof MyAccount);
	}
}
