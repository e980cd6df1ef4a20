package com.rennemex;

import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test drives the app from its launcher against a fresh agent portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	protected AppDriver app;

	/**
	 * Read once per test when the driver starts; override to start as another phone.
	 */
	protected String imei() {
		return AppDriver.AGENT_IMEI;
	}

	@Before
	public void launch() throws Exception {
		app = new AppDriver(imei());
	}

	@After
	public void close() {
		app.close();
	}

	protected void login(String password) {
		app.type("etPassword", password);
		app.click("btnSubmit");
	}

	/** Logs in, pays Tshs 2000 of Vodacom airtime to 0754123456 and goes back Home. */
	protected void loginAndPay() {
		login("123456");
		app.click("Airtime TopUp");
		app.click("Vodacom");
		fill("0754123456", null, "2000", "1234");
		app.click("OK");
		app.click("OK");
		app.click("Back");
	}

	/** What the app writes to the device log while the steps run. */
	protected String logged(Runnable steps) {
		// Restored in finally so a failing assertion inside steps still gives output back. Toasts
		// that settle prints land in the log too.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			steps.run();
		} finally {
			System.setOut(out);
		}
		return log.toString();
	}

	protected String text(String id) {
		// Takes the first shown match, searching the top window first.
		return ((TextView) app.find(id, 0)).getText().toString();
	}

	/** Fills the payment dialog of the product that was tapped and sends it (null leaves a field as it is). */
	protected void fill(String reference, String notify, String amount, String pin) {
		// Typed in this order, then OK sends it. A null skips its field, so a retry keeps what the
		// last attempt left there.
		String[][] fields = { { "etRefMobileNo", reference }, { "etFromMobileNo", notify }, { "etAmount", amount },
				{ "etSecurePin", pin } };
		for (String[] field : fields) {
			if (field[1] != null) {
				app.type(field[0], field[1]);
			}
		}
		app.click("OK");
	}
}
