package com.rennemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	AppDriver app;

	@Before
	public void start() throws Exception {
		app = new AppDriver(AppDriver.AGENT_IMEI);
	}

	@After
	public void stop() {
		app.close();
	}

	@Test
	public void launchShowsLoginAndAnEmptyPasswordIsRefused() {
		assertTrue(app.top() instanceof Login);
		app.click("btnSubmit");
		assertEquals("Please Enter Password", app.toast());
	}

	@Test
	public void seededPasswordLogsIn() {
		app.type("etPassword", "123456");
		app.click("btnSubmit");
		System.out.println(app.texts());
		assertTrue(app.top() instanceof ButtonPayActivity);
	}
}
