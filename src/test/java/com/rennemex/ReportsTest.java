package com.rennemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennemex.home.BusinessSummaryActivity;
import com.rennemex.home.TransactionDetailsActivity;
import com.rennemex.home.TransactionHistory;
import com.rennemex.home.TransactionList;

import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class ReportsTest extends AppCase {

	@Before
	public void payThenOpenReports() {
		loginAndPay();
		app.click("Reports");
	}

	private void lastTransactions(String choice) {
		app.click("Last Transactions");
		app.click(choice);
	}

	@Test
	public void historyListsThePaymentsOfTheChosenDays() {
		app.click("Transaction History");
		for (String choice : new String[] { "Last Day", "Last Week" }) {
			lastTransactions(choice);
			assertTrue(app.top() instanceof TransactionList);
			assertEquals(Arrays.asList("Vodacom", "0754123456", "2000"), app.texts().subList(3, 6));
			app.click("Back");
		}
		lastTransactions("Custom Search");
		LocalDate from = LocalDate.now().minusDays(40), to = from.plusDays(1);
		app.date("datePickerFromDate", from.getYear(), from.getMonthValue(), from.getDayOfMonth());
		app.date("datePickerToDate", to.getYear(), to.getMonthValue(), to.getDayOfMonth());
		app.click("OK");
		assertEquals("No Record Found", app.toast());
		assertTrue(app.top() instanceof TransactionHistory);
	}

	@Test
	public void queryByReferenceShowsThePaymentAndPrintsIt() throws Exception {
		app.click("Transaction History");
		app.click("Transaction Query");
		app.click("OK");
		assertEquals("Please Enter Reference Number.", app.toast());
		app.type("etReferenceNumber", "0754123456");
		app.click("OK");
		assertTrue(app.top() instanceof TransactionDetailsActivity);
		assertEquals("500002", text("tv_requestID"));
		assertEquals("Vodacom", text("tv_productName"));
		assertEquals("2000", text("tv_topupValue"));
		assertEquals("Recharge of Tshs 2000 to 0754123456 Successfull", text("tv_transactionSummary"));
		app.menu("myacc_print");
		app.click(AppDriver.PRINTER);
		assertTrue(app.printed().contains("Transaction Details"));
		assertTrue(app.printed().contains("Reference\nNumber    : 0754123456\n"));
	}

	@Test
	public void queryOfALukuPaymentKeepsItsTokenOutOfTheLog() {
		app.click("Back");
		app.click("Utility Pay");
		app.click("LUKU");
		fill("04123456789", "0754999888", "5000", "1234");
		app.click("OK");
		app.click("OK");
		app.click("Back");
		app.click("Reports");
		app.click("Transaction History");
		app.click("Transaction Query");
		app.type("etReferenceNumber", "04123456789");
		String log = logged(() -> app.click("OK"));
		assertEquals(20, text("tv_pin").length());
		assertFalse(log.contains(text("tv_pin")));
	}

	@Test
	public void businessSummaryShowsThePortalsFiguresForTheDays() {
		app.click("Business Summary");
		app.click("OK");
		assertTrue(app.top() instanceof BusinessSummaryActivity);
		assertEquals(Arrays.asList("Opening Balance", "100000.0", "Payment Credits", "0.0", "Sales", "2000.0", "Commision",
				"40.0", "Closing Balance", "98000.0"), app.texts().subList(3, 13));
	}
}
