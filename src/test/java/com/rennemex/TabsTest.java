package com.rennemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;

import com.rennemex.favourite.FavouriteTab;
import com.rennemex.home.HomeScreen;
import com.rennemex.home.MobileMoneyActivity;
import com.rennemex.home.MyAccount;
import com.rennemex.home.ReportActivity;
import com.rennemex.home.Top_up;
import com.rennemex.home.Utilities;
import com.rennemex.settings.SettingList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class TabsTest extends AppCase {

	@Test
	public void eachHomeEntryOpensItsScreenAndBackReturns() {
		login("123456");
		Object[][] entries = { { "Airtime TopUp", Top_up.class }, { "Utility Pay", Utilities.class },
				{ "Mobile Money", MobileMoneyActivity.class }, { "My Account", MyAccount.class },
				{ "Reports", ReportActivity.class }, { "Settings", SettingList.class } };
		for (Object[] entry : entries) {
			app.click((String) entry[0]);
			assertEquals(entry[1], app.top().getClass());
			app.click("Back");
			assertTrue(app.screen() instanceof HomeScreen);
		}
	}

	@Test
	public void homeWithoutAirtimeProductsSaysSo() {
		DataHelper db = new DataHelper(RuntimeEnvironment.getApplication());
		db.insert("4", "Electricity", "5", "LUKU", "LUKU tokens", "0", "104", "100000", "100000000", "");
		db.close();
		Activity home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		app.settle();
		assertTrue(app.shows("No Products"));
		app.click("No Products");
		assertEquals("No Products Available", app.toast());
		home.finish();
	}

	@Test
	public void balanceTabShowsThePortalsBalanceThenHome() {
		login("123456");
		app.tab(2);
		assertEquals("Your Current Balance is 100000.0  .", app.toast());
		assertEquals(0, ((TabActivity) app.top()).getTabHost().getCurrentTab());
		assertTrue(app.screen() instanceof HomeScreen);
		app.portal.stop();
		app.tab(2);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.conn_msg), app.toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void favouriteTabOpensWithItsMessageWhenNothingIsMarked() {
		login("123456");
		app.tab(1);
		assertTrue(app.screen() instanceof FavouriteTab);
		assertTrue(app.find("tvNofavouriteMessage", 0).isShown());
	}
}
