/*
 * Tests logout and exit from the main tabs: each asks first, NO leaves the screen as it was, and
 * YES finishes every activity. One test logs out from several screens deep, so the close has to
 * pass back through each one.
 */
package com.rennemex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.rennemex.home.HomeScreen;
import com.rennemex.home.Top_up;

import org.junit.Test;

public class LogoutTest extends AppCase {

	@Test
	public void logoutOnAScreenAsksThenClosesTheMainTabs() {
		login("123456");
		app.click("Airtime TopUp");
		app.click("Logout");
		app.click("NO");
		// NO closes only the question; the top-up screen stays.
		assertTrue(app.top() instanceof Top_up);
		app.click("Logout");
		app.click("YES");
		assertNull(app.top());
	}

	@Test
	public void logoutOnTransactionDetailsReachesHomeThroughHistoryAndReports() {
		// Pays first so that the transaction query for 0754123456 has a result to open.
		loginAndPay();
		app.click("Reports");
		app.click("Transaction History");
		app.click("Transaction Query");
		app.type("etReferenceNumber", "0754123456");
		app.click("OK");
		app.click("Logout");
		app.click("YES");
		assertNull(app.top());
	}

	@Test
	public void backKeyOnTheMainTabsAsksBeforeClosing() {
		login("123456");
		// A key other than Back must not bring up the exit question.
		app.key(KeyEvent.KEYCODE_CAMERA);
		assertFalse(app.shows("Exit Application"));
		app.back();
		app.click("NO");
		assertTrue(app.screen() instanceof HomeScreen);
		app.back();
		app.click("YES");
		assertNull(app.top());
	}
}
