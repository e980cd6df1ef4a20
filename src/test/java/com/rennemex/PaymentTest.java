/*
 * Tests the payment flows against the portal's seeded balance of 100000. Tests open a product from
 * a menu and fill its dialog through fill(). They then check the confirmation and summary texts,
 * and sometimes the printed receipt and the balance left. Other tests cover the dialog's input
 * rules, favourites marked with the star, and operator icons loaded over the network.
 */
package com.rennemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.rennemex.favourite.FavouriteTab;
import com.rennemex.home.UtilityDialog;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PaymentTest extends AppCase {
	/**
	 * Every summary of a successful payment ends with this thank-you sentence.
	 */
	private static final String THANKS = ".Asante kwa kutumia huduma ya BUTTON PAY.";

	private void open(String menu, String product) {
		login("123456");
		app.click(menu);
		app.click(product);
	}

	/**
	 * Goes back to the tabs and opens the third one, which reports the balance in a toast; the
	 * helper returns that toast.
	 */
	private String balance() {
		app.click("Back");
		app.tab(2);
		return app.toast();
	}

	@Test
	public void typedAirtimeTopUpIsPaidPrintedAndTakenFromTheBalance() throws Exception {
		open("Airtime TopUp", "Vodacom");
		assertEquals("Airtime TopUp", text("dialog_header"));
		fill("0754123456", null, "2000", "1234");
		assertEquals("Tuma 2000 Tshs kwenda namba 0754123456.", text("tvConfirmationText"));
		app.click("OK");
		assertEquals("Umetuma Salio la Tshs 2000 kwenda namba 0754123456" + THANKS, text("tvSummaryText"));
		app.click("Print");
		app.click(AppDriver.PRINTER);
		assertTrue(app.printed().contains("Topup Receipt"));
		assertTrue(app.printed().contains("Transaction ID : BP500002\nAudit No       : 800002\nTopup Amount   : 2000\n"));
		app.click("OK");
		// 100000 less the 2000 just paid leaves 98000.
		assertEquals("Your Current Balance is 98000.0  .", balance());
	}

	@Test
	public void fixedValueProductPaysItsValue() {
		open("Airtime TopUp", "Tigo 1000");
		// A fixed-value product hides the amount field, so fill() passes null and the product's
		// own 1000 is used.
		assertFalse(app.shows("etAmount"));
		fill("0713000111", null, null, "1234");
		assertEquals("Tuma 1000 Tshs kwenda namba 0713000111.", text("tvConfirmationText"));
		app.click("OK");
		assertEquals("Umetuma Salio la Tshs 1000 kwenda namba 0713000111" + THANKS, text("tvSummaryText"));
		app.click("OK");
		assertEquals("Your Current Balance is 99000.0  .", balance());
	}

	@Test
	public void paymentDialogRefusesWhatItsRulesForbid() {
		open("Airtime TopUp", "Vodacom");
		// The rows run in order on one open dialog, and a null field keeps its earlier value. The
		// notify field set in the second row is cleared with "" from the third on. 4 is below the
		// 500 minimum, twenty nines is too large even for a long, and 42950173 is above 100000.
		String[][] cases = { { "", null, "2000", "1234", "Enter Reference Number" },
				{ "0754123456", "0754123456", "2000", "1234", "Reference Number and Notify Number Should not be same" },
				{ "0754123456", "", "", "1234", "Enter Amount" },
				{ "0754123456", "", "4", "1234", "Enter Amount between 500-100000" },
				{ "0754123456", "", "99999999999999999999", "1234", "Enter Amount between 500-100000" },
				{ "0754123456", "", "42950173", "1234", "Enter Amount between 500-100000" },
				{ "0754123456", "", "2000", "9999", "Enter Valid PIN" } };
		String log = logged(() -> {
			for (String[] c : cases) {
				fill(c[0], c[1], c[2], c[3]);
				assertEquals(c[4], app.toast());
				// Each refusal leaves the dialog open, shown by its PIN field.
				assertTrue(app.shows("etSecurePin"));
			}
		});
		// Neither the wrong PIN typed nor the stored PIN hash may appear in the log.
		assertFalse(log.contains("9999"));
		assertFalse(log.contains(AppData.getUserInfo().getTransactionPassword()));
	}

	@Test
	public void utilityPayListsItsSectionsAndPaysLukuWithItsReceipt() throws Exception {
		login("123456");
		app.click("Utility Pay");
		// Skips the first two texts on screen and checks the section headers interleaved with
		// their products.
		assertEquals(Arrays.asList("Electricity", "LUKU", "Digital TV", "Startimes", "Data Bundles", "Vodacom Data 1GB"),
				app.texts().subList(2, 8));
		app.click("LUKU");
		assertEquals("Utility Pay", text("dialog_header"));
		fill("04123456789", null, "5000", "1234");
		// LUKU needs a notify number, unlike airtime.
		assertEquals("Enter Notify Number", app.toast());
		// Only the notify number is typed; the other fields keep what the first attempt entered.
		fill(null, "0754999888", null, null);
		assertEquals("Tuma LUKU ya Tsh 5000 Kwenda meter namba 04123456789.", text("tvConfirmationText"));
		app.click("OK");
		assertEquals("Umetuma LUKU la Tsh 5000 kwenda Mtr No. 04123456789" + THANKS, text("tvSummaryText"));
		app.click("Print");
		app.click(AppDriver.PRINTER);
		String receipt = app.printed();
		assertTrue(receipt.contains("LUKU Receipt"));
		assertTrue(receipt.contains("Customer Name : Baraka Mushi\n"));
		// The unit cost and its VAT add up to the 5000 paid, with 762.71 being 18% of 4237.29.
		assertTrue(receipt.contains("Unit Cost : 4237.29\nUnit Cost Vat : 762.71\n"));
		assertTrue(receipt.contains("Agent  : Juma General Store\nAgent Phone  : 0754100200\n"));
	}

	@Test
	public void digitalTvAndDataHaveTheirOwnTexts() {
		open("Utility Pay", "Startimes");
		fill("0112233445", "0754999888", null, "1234");
		assertEquals("Tuma Startimes salio la Tsh  12000 Kwenda meter namba 0112233445.", text("tvConfirmationText"));
		app.click("OK");
		assertEquals("Umetuma salio la Tsh 12000 kwenda kadi namba 0112233445. Asante kwa kutumia huduma ya BUTTON PAY.",
				text("tvSummaryText"));
		app.click("OK");
		app.click("Vodacom Data 1GB");
		fill("0766000111", "0754999888", null, "1234");
		assertEquals("Tuma 2000 Tsh kwenda Modem namba 0766000111.", text("tvConfirmationText"));
		// Cancel leaves the data confirmation without paying.
		app.click("Cancel");
		// Opens the utility dialog for Airtel directly on the top activity, which has its own
		// confirmation and summary wording.
		new UtilityDialog(app.top(), "Airtel").show();
		fill("0786000222", null, "3000", "1234");
		assertEquals("Please Confirm Data Recharge of Airtel ,Number 0786000222 with amount TZS3000.",
				text("tvConfirmationText"));
		app.click("OK");
		assertTrue(text("tvSummaryText").contains("Mobile Number 0786000222 is successfully Recharged up with TZS3000."));
	}

	@Test
	public void mobileMoneyIsPaidThroughThePortalWhichRefusesMoreThanTheBalance() {
		open("Mobile Money", "M-Pesa");
		assertEquals("Mobile Money", text("dialog_header"));
		// 200000 passes the dialog, but the portal refuses it as more than the 100000 balance.
		fill("0754000222", "0754000333", "200000", "1234");
		app.click("OK");
		assertEquals("Insufficient Balance", app.toast());
		// After the refusal the product is tapped again to reopen its dialog.
		app.click("M-Pesa");
		fill("0754000222", "0754000333", "20000", "1234");
		app.click("OK");
		assertEquals("Umetuma Salio la Tshs 20000 kwenda namba 0754000222" + THANKS, text("tvSummaryText"));
		app.click("OK");
		// 100000 less the 20000 sent leaves 80000.
		assertEquals("Your Current Balance is 80000.0  .", balance());
	}

	@Test
	public void starMarksAndUnmarksFavouritesWhichTheFavouriteTabLists() {
		login("123456");
		app.click("Airtime TopUp");
		// Stars the third product, and the star's tag records that it is marked.
		app.click("ivAddToFavourite", 2);
		assertEquals("marked", app.find("ivAddToFavourite", 2).getTag());
		app.click("Back");
		app.click("Mobile Money");
		app.click("ivAddToFavourite");
		app.click("Back");
		app.tab(1);
		assertTrue(app.screen() instanceof FavouriteTab);
		// The favourites tab lists each menu's header followed by its starred products.
		assertEquals(Arrays.asList("Airtime TopUp", "Airtel airtime", "Mobile Money", "M-Pesa deposit"),
				app.texts().subList(2, 6));
		app.click("Airtel airtime");
		assertEquals("Airtel", text("tvOperatorName"));
		app.back();

		app.tab(0);
		app.click("Airtime TopUp");
		// Tapping the same star again unmarks it. The database then lacks the unmarked product but
		// keeps the Mobile Money favourite.
		app.click("ivAddToFavourite", 2);
		DataHelper db = new DataHelper(RuntimeEnvironment.getApplication());
		assertFalse(db.isProductInFav("3", "50000", "10000000"));
		assertTrue(db.isProductInFav("8", "100000", "100000000"));
		db.close();
	}

	@Test
	public void operatorIconsComeFromThePortalAndStayBlankWithoutIt() {
		login("123456");
		app.click("Airtime TopUp");
		// ImageLoader fetches each icon on its own thread, and settle() waits for those threads
		// before these checks run.
		for (int i = 0; i < 3; i++) {
			assertNotNull(((ImageView) app.find("ivOperatorIcon", i)).getDrawable());
		}
		app.click("Back");
		app.portal.stop();
		app.click("Mobile Money");
		// With the portal stopped the fetch throws, and ImageLoader returns without setting a
		// bitmap, so the icon stays empty.
		assertNull(((ImageView) app.find("ivOperatorIcon", 0)).getDrawable());
	}
}
