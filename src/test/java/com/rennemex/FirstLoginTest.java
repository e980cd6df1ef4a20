/*
 * Runs as the terminal with NEW_IMEI, so logging in with 654321 succeeds but then asks for new
 * credentials. The credentials helper types all six fields each time, then taps OK. The first test
 * sets a new password and PIN, logs out, relaunches and logs in with them. The second tries one
 * broken rule at a time and checks its message.
 */
package com.rennemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FirstLoginTest extends AppCase {

	@Override
	protected String imei() {
		return AppDriver.NEW_IMEI;
	}

	/**
	 * Types every field on each call, so no value carries over from an earlier attempt.
	 */
	private void credentials(String current, String password, String confirm, String pin, String newPin,
			String confirmPin) {
		String[] ids = { "etCurrentpassword_all", "etNewPassword_all", "etConfirmNewPassword_all",
				"etCurrentTransactionPIN_all", "etNewtransactionPIN_all", "etConfirmTransactionPIN_all" };
		String[] values = { current, password, confirm, pin, newPin, confirmPin };
		for (int i = 0; i < ids.length; i++) {
			app.type(ids[i], values[i]);
		}
		app.click("OK");
	}

	@Test
	public void newTerminalSetsItsCredentialsThenLogsInWithThem() throws Exception {
		login("654321");
		assertEquals("Login successful", app.toast());
		assertTrue(app.shows("Confirm Transaction PIN"));
		credentials("654321", "135790", "135790", "4321", "2468", "2468");
		assertEquals("Credentials changed Successfully", app.toast());
		assertTrue(app.top() instanceof ButtonPayActivity);

		app.click("Logout");
		app.click("YES");
		// Logout empties the activity stack, so the launcher activity has to be opened again
		// before the second login.
		app.launch();
		login("135790");
		assertEquals("Login successful", app.toast());
		// The new PIN 2468 is kept only as its MD5, and that hash is what the user info holds as
		// the transaction password.
		assertEquals(new MD5Generator().MD5("2468"), AppData.getUserInfo().getTransactionPassword());
		assertTrue(app.top() instanceof ButtonPayActivity);
	}

	@Test
	public void eachCredentialRuleShowsItsMessage() {
		login("654321");
		// Each row starts from the valid set (654321, 135790, 135790, 4321, 2468, 2468) and breaks
		// one rule, for example a five-digit new password or a three-digit new PIN.
		String[][] cases = {
				{ "111111", "135790", "135790", "4321", "2468", "2468", "Current Password and Mobile Password is not same" },
				{ "654321", "13579", "13579", "4321", "2468", "2468", "New Password Must be of 6 digit" },
				{ "654321", "135790", "135791", "4321", "2468", "2468", "New  Password and Confirm Password is not same" },
				{ "654321", "135790", "135790", "1111", "2468", "2468", "Current Transaction Pin is not same" },
				{ "654321", "135790", "135790", "4321", "246", "246", "New Transaction Pin Must be of 4 digit" },
				{ "654321", "135790", "135790", "4321", "2468", "2469",
						"New  Transaction Pin and Confirm Transaction Pin is not same" } };
		for (String[] c : cases) {
			credentials(c[0], c[1], c[2], c[3], c[4], c[5]);
			assertEquals(c[6], app.toast());
			// A refused form keeps Login on top, so the next row is typed into the same dialog.
			assertTrue(app.top() instanceof Login);
		}
	}
}
