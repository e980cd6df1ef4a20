/*
 * Performs one blocking HTTP GET, adds device headers to the request and returns the response body
 * as a string. Any failure is printed and yields null, including a status of 300 or above, which
 * BasicResponseHandler turns into an exception.
 */
package com.rennemex;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpConn {

	public String createHttpConn(String URL, Context c) {
		String responseBody = null;

		HttpClient httpclient = null;
		try {
			System.out.println("url-->is" + URL.replaceAll("/LoginPassword/[^/]*", "/LoginPassword/****"));
			httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(URL);

			DeviceUUID deviceUUID = new DeviceUUID(c);

			WindowManager wm = (WindowManager) c
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			String terminalID = deviceUUID.getDeviceUuid().toString();
			// Comma-separated values: platform, model, build id, screen width x height,
			// manufacturer, board, display and fingerprint.
			String clientInfo = "Android,"+android.os.Build.MODEL + "," + android.os.Build.ID + ","
					+ display.getWidth() + "x" + display.getHeight() + ","
					+ android.os.Build.MANUFACTURER + ","
					+ android.os.Build.BOARD + "," + android.os.Build.DISPLAY
					+ "," + android.os.Build.FINGERPRINT;
			httpget.addHeader("TerminalID", terminalID);
			// Each request gets a fresh timestamp from AppData.getCurrentTime. The log line below
			// calls it again, so the printed value can differ from the one sent.
			httpget.addHeader("TerminalRequestID", AppData.getCurrentTime());
			httpget.addHeader("ClientInfo", clientInfo);

			System.out.println("-------Header Parameter-------");
			System.out.println("TerminalID:" + terminalID);
			System.out.println("TerminalRequestID:" + AppData.getCurrentTime());
			System.out.println("Client:" + clientInfo);
			// Response handler

			ResponseHandler<String> responseHandler = new BasicResponseHandler();

			responseBody = httpclient.execute(httpget, responseHandler);

		} catch (Exception e) {
			e.printStackTrace();
		}

		finally {
			// A new client is created for every request, so its connections are shut down after
			// each call.
			httpclient.getConnectionManager().shutdown();
		}

		return responseBody;

	}
}
