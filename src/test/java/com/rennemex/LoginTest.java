/*
 * Tests the login screen. It refuses an empty password, logs in with the seeded password and loads
 * the catalogue into the local database, shows the portal's error and clears the field for a wrong
 * password, and shows the connection message when the portal is down. Exit asks for confirmation
 * before closing.
 */
package com.rennemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rennemex.home.HomeScreen;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppCase {

	@Test
	public void launchShowsLoginAndAnEmptyPasswordIsRefused() {
		assertTrue(app.top() instanceof Login);
		app.click("btnSubmit");
		assertEquals("Please Enter Password", app.toast());
	}

	@Test
	public void seededPasswordFetchesTheCatalogueAndOpensTheTabs() throws Exception {
		// Captures everything printed to the device log during login, so the next two checks can
		// show that neither hash was written there.
		String log = logged(() -> login("123456"));
		assertEquals("Login successful", app.toast());
		assertFalse(log.contains(new MD5Generator().MD5("123456")));
		assertFalse(log.contains(AppData.getUserInfo().getTransactionPassword()));
		DataHelper db = new DataHelper(RuntimeEnvironment.getApplication());
		// After login, the local database holds seven products, and the first one under id "4" is
		// LUKU.
		assertEquals(7, db.checkProducts());
		assertEquals("LUKU", db.getProducts("4").get(0).getProductName());
		db.close();
		assertTrue(app.top() instanceof ButtonPayActivity);
		assertTrue(app.screen() instanceof HomeScreen);
	}

	@Test
	public void wrongPasswordShowsThePortalsWordsAndClearsTheField() {
		login("111111");
		assertEquals("Invalid Username or Password", app.toast());
		assertEquals("", text("etPassword"));
		assertTrue(app.top() instanceof Login);
	}

	@Test
	public void unreachablePortalShowsTheConnectionMessage() {
		app.portal.stop();
		login("123456");
		// The expected text comes from the app's own conn_msg string resource, so the check
		// follows any change to it.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.conn_msg), app.toast());
		assertTrue(app.top() instanceof Login);
	}

	@Test
	public void exitAsksFirst() {
		app.click("Exit");
		app.click("NO");
		assertTrue(app.top() instanceof Login);
		app.click("Exit");
		app.click("YES");
		// A null top means every activity has finished.
		assertNull(app.top());
	}
}
