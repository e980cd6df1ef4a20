package com.rennemex;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
 * type ID TEXT | click ID-OR-TEXT [#N] | tab N | menu ID | back | date ID YYYY-MM-DD | shot NAME
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	public static void main(String[] args) {
		// Run through JUnit so Robolectric's runner builds the Android environment. The exit code
		// is 0 only if the session ended without error.
		Result result = JUnitCore.runClasses(AppStart.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		// Start with -Dimei=... to be another phone.
		String imei = System.getProperty("imei", AppDriver.AGENT_IMEI);
		AppDriver app = new AppDriver(imei);
		System.out.println("» agent portal stand-in at " + app.portal.url() + ", the phone's IMEI " + imei);
		show(app);
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(FileDescriptor.in)));
		// Robolectric swaps System.in; the steps come on the process's own input
		for (String line; (line = in.readLine()) != null && app.top() != null;) {
			// A limit of 3 keeps spaces in typed text: "type etAmount 2 000" gives "2 000".
			String[] step = line.trim().split(" ", 3);
			System.out.println("» " + line);
			try {
				if (step[0].equals("type")) {
					app.type(step[1], step.length > 2 ? step[2] : "");
				} else if (step[0].equals("click")) {
					// The lazy group leaves an optional " #N" suffix to pick the N-th match:
					// "click OK #1" taps the second OK. Text with spaces still works.
					Matcher nth = Pattern.compile("click (.*?)( #(\\d+))?").matcher(line.trim());
					nth.matches();
					app.click(nth.group(1), nth.group(3) == null ? 0 : Integer.parseInt(nth.group(3)));
				} else if (step[0].equals("tab")) {
					app.tab(Integer.parseInt(step[1]));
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

	/**
	 * Last printer output shown, so a receipt is echoed only when it changes.
	 */
	private static String printed = "";

	private static void show(AppDriver app) throws Exception {
		if (app.top() == null) {
			System.out.println("» the app has closed");
			return;
		}
		System.out.println("» " + app.screen().getClass().getSimpleName() + ": " + app.texts().toString().replace('\n', ' '));
		if (!app.printed().equals(printed)) {
			printed = app.printed();
			System.out.println("» the printer got:\n" + printed);
		}
		// Overwritten after every step.
		app.shot("target/screen.png");
	}
}
