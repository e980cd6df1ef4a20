package com.rennemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Adapter;
import android.widget.GridView;

import com.rennemex.home.HomeScreen;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingsTest extends AppCase {

	@Before
	public void openSettings() {
		login("123456");
		app.click("Settings");
	}

	private void enter(String id, String text) {
		app.type(id, text);
		app.click("OK");
	}

	@Test
	public void loginPasswordIsCheckedByThePortalThenChanged() throws Exception {
		app.click("Change Login Password");
		enter("etCurrentPin", "999999");
		assertEquals("Invalid Password", app.toast());
		enter("etCurrentPin", "123456");
		app.click("OK");
		assertEquals("Enter Password", app.toast());
		app.type("etNewPin", "222222");
		enter("etConfirmPin", "222223");
		assertEquals("Password not matching", app.toast());
		enter("etConfirmPin", "222222");
		assertEquals("Password changed Successfully", app.toast());

		app.click("Logout");
		app.click("YES");
		assertNull(app.top());
		app.launch();
		login("222222");
		assertEquals("Login successful", app.toast());
	}

	@Test
	public void transactionPinIsCheckedThenChangedAndPays() {
		app.click("Change Transaction PIN");
		enter("etCurrentPin", "1111");
		assertEquals("Invalid Pin", app.toast());
		enter("etCurrentPin", "1234");
		app.type("etNewPin", "5678");
		enter("etConfirmPin", "5679");
		assertEquals("Pin not matching.", app.toast());
		enter("etConfirmPin", "5678");
		assertEquals("Transaction Pin changed Successfully", app.toast());

		app.click("Back");
		app.click("Airtime TopUp");
		app.click("Vodacom");
		fill("0754123456", null, "2000", "1234");
		assertEquals("Enter Valid PIN", app.toast());
		fill(null, null, null, "5678");
		app.click("OK");
		assertTrue(text("tvSummaryText").startsWith("Umetuma Salio la Tshs 2000"));
	}

	@Test
	public void updateProductsFetchesTheCatalogueAgainAndRebuildsHome() {
		DataHelper db = new DataHelper(RuntimeEnvironment.getApplication());
		db.deleteAll();
		app.click("Back");
		Adapter menu = ((GridView) app.find("menuView", 0)).getAdapter();
		app.click("Settings");
		app.click("Update Products");
		assertEquals(7, db.checkProducts());
		db.close();
		app.click("Back");
		assertTrue(app.screen() instanceof HomeScreen);
		assertNotSame(menu, ((GridView) app.find("menuView", 0)).getAdapter());
		assertTrue(app.shows("Airtime TopUp"));
	}
}
