package com.rennemex;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in its host, Robolectric, against the agent portal
 * stand-in, from the activity the manifest marks MAIN/LAUNCHER. Each step read
 * from standard input is done as a user would, then the screen's texts are
 * printed and its picture written to target/screen.png. Steps:
 * type ID TEXT | click ID-OR-TEXT [N] | menu ID | back | date ID YYYY-MM-DD | shot NAME
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppStart.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		AppDriver app = new AppDriver(System.getProperty("imei", AppDriver.AGENT_IMEI));
		System.out.println("» agent portal stand-in at " + app.portal.url() + ", the phone's IMEI "
				+ System.getProperty("imei", AppDriver.AGENT_IMEI));
		show(app);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && app.top() != null;) {
			String[] step = line.trim().split(" ", 3);
			System.out.println("» " + line);
			try {
				if (step[0].equals("type")) {
					app.type(step[1], step.length > 2 ? step[2] : "");
				} else if (step[0].equals("click")) {
					app.click(step[1], step.length > 2 ? Integer.parseInt(step[2]) : 0);
				} else if (step[0].equals("menu")) {
					app.menu(step[1]);
				} else if (step[0].equals("back")) {
					app.back();
				} else if (step[0].equals("date")) {
					String[] d = step[2].split("-");
					app.date(step[1], Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
				} else if (step[0].equals("shot")) {
					app.shot("target/" + step[1] + ".png");
				}
			} catch (AssertionError | RuntimeException e) {
				System.out.println("» " + e.getMessage());
			}
			show(app);
		}
		app.close();
	}

	private static void show(AppDriver app) throws Exception {
		if (app.top() == null) {
			System.out.println("» the app has closed");
			return;
		}
		System.out.println("» " + app.screen().getClass().getSimpleName() + ": " + app.texts());
		if (!app.printed().isEmpty()) {
			System.out.println("» the printer got:\n" + app.printed());
		}
		app.shot("target/screen.png");
	}
}
