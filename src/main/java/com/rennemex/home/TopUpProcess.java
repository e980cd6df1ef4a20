/*
 * Sends one top-up request for a product to AppData.hostURL and turns the JSON reply into a
 * TopUpStatus. The constructor fixes the amount, the terminal ID and a device description string;
 * process() then picks the OpenRecharge or CloseRecharge form by product type, signs it with a
 * SHA1-then-MD5 checksum, posts it with terminal headers and hands the body to the inner
 * JSONParser. Failures are reported by posting a dialog dismissal and a toast through the handler,
 * and the caller gets null, which it also gets for product types other than "0" and "1".
 */
package com.rennemex.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.rennemex.AppData;
import com.rennemex.DeviceUUID;
import com.rennemex.MD5Generator;
import com.rennemex.Products;
import com.rennemex.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopUpProcess {

	Context context;
	ProgressDialog pd;
	Handler handler;
	Products currentProduct;
	/**
	 * One client and one POST exist per instance, and process() shuts the client's connection
	 * manager down in its finally block, so an instance serves a single call.
	 */
	HttpClient httpclient = new DefaultHttpClient();
	HttpPost httppost = new HttpPost(AppData.hostURL);
	TopUpStatus topUpStatus;
	TelephonyManager telephonyManager;
	MD5Generator generator;
	String checksum;
	/**
	 * Filled by JSONParser with the provider's key/value pairs and handed to the returned
	 * TopUpStatus; it is not assigned when ProviderResponse is blank.
	 */
	HashMap<String,String> proResponse;
	String refMobileno;
	String fromMoNo;
	String amount;
	String terminalID;
	String clientinfo;

	public TopUpProcess(Context context, ProgressDialog pd, Handler handler,
			Products currentProduct, String refmobileNo, String fromMoNo,
			String amount) {
		generator = new MD5Generator();
		this.context = context;
		this.pd = pd;
		this.handler = handler;
		this.currentProduct = currentProduct;

		this.refMobileno = refmobileNo;
		this.fromMoNo = fromMoNo;
		// The amount is sent in hundredths of the entered unit: "25" becomes "2500". A non-integer
		// such as "25.5" throws NumberFormatException here, before any request is built.
		this.amount = (Integer.parseInt(amount) * 100) + "";
		DeviceUUID deviceUUID = new DeviceUUID(context);
		// -----------GET DEVICE INFORMATION--------------- ---------
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Sent with every request as the TerminalID header.
		terminalID = deviceUUID.getDeviceUuid().toString();
		// Comma-joined device description (platform, model, build ID, screen width x height,
		// manufacturer, board, display build, fingerprint), sent as the ClientInfo header.
		clientinfo = "Android," + Build.MODEL + "," + Build.ID + ","
				+ display.getWidth() + "x" + display.getHeight() + ","
				+ Build.MANUFACTURER + "," + Build.BOARD + "," + Build.DISPLAY
				+ "," + Build.FINGERPRINT;
	}

	public TopUpStatus process() {
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Product type "0" sends OpenRecharge with the amount; "1" sends CloseRecharge, which
		// leaves the amount out of both the form and the checksum.
		if (currentProduct.getProductType().equals("0")) {
			// Pipe-joined in the same order as the form fields LoginId, BatchId, SystemServiceID,
			// ReferalNumber, Amount and FromANI, then an empty slot where the empty Email value
			// falls, then the user's public key, which is hashed but not itself put in the form.
			String checksumString = AppData.getUserInfo().getLoginID() + "|"
					+ currentProduct.getBatchID() + "|"
					+ currentProduct.getSystemServiceID() + "|" + refMobileno
					+ "|" + amount + "|" + fromMoNo + "|" + "|"
					+ AppData.getUserInfo().getpublickey();
			String Checksum = null;
			try {
				// SHA1 is taken first and its result is hashed again with MD5. If either call
				// throws, only the stack trace is printed and Checksum is left null.
				Checksum = generator.MD5(generator.SHA1(checksumString));
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			System.out.println("Final Checksum:" + Checksum);
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("function",
						"OpenRecharge"));
				nameValuePairs.add(new BasicNameValuePair("LoginId", AppData
						.getUserInfo().getLoginID()));
				nameValuePairs.add(new BasicNameValuePair("BatchId",
						currentProduct.getBatchID()));
				nameValuePairs.add(new BasicNameValuePair("SystemServiceID",
						currentProduct.getSystemServiceID()));
				nameValuePairs.add(new BasicNameValuePair("ReferalNumber",
						refMobileno));
				nameValuePairs.add(new BasicNameValuePair("Amount", amount));
				nameValuePairs.add(new BasicNameValuePair("FromANI", fromMoNo));
				nameValuePairs.add(new BasicNameValuePair("Email", ""));
				nameValuePairs
						.add(new BasicNameValuePair("Checksum", Checksum));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				httppost.addHeader("TerminalID", terminalID);
				httppost.addHeader("TerminalRequestID", AppData.getCurrentTime());
				httppost.addHeader("ClientInfo", clientinfo);
				System.out.println("-------Header Parameter-------");
				System.out.println("TerminalID:" + terminalID);
				System.out.println("TerminalRequestID:"
						+ AppData.getCurrentTime());

				System.out.println("Client:" + clientinfo);
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				System.out.println("\nReference Mobile No:" + refMobileno
						+ "\nFrom Mobile No:" + fromMoNo + "\namount:"
						+ amount);
				// BasicResponseHandler returns the body as a string for 2xx statuses and throws
				// HttpResponseException, a ClientProtocolException, for status 300 and above, so
				// server errors land in the first catch.
				String response = httpclient.execute(httppost, responseHandler);
				System.out.println("Response:" + response);
				JSONParser jsonParser = new JSONParser(response);
				topUpStatus = jsonParser.parse();
				return topUpStatus;
			} catch (ClientProtocolException e) {
				// ClientProtocolException has to be caught before IOException because it extends
				// it. The Runnable runs on the handler's thread, where the dialog is dismissed and
				// the generic connection message shown; the method then falls through and returns
				// null.
				handler.post(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						Toast.makeText(context,
								context.getString(R.string.conn_msg),
								Toast.LENGTH_LONG).show();
					}
				});
			} catch (IOException e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						Toast.makeText(context,
								context.getString(R.string.conn_msg),
								Toast.LENGTH_LONG).show();
					}
				});

			} finally {
				// Runs on success and on failure alike, after the return value is computed; the
				// client cannot send again after this.
				httpclient.getConnectionManager().shutdown();
			}

		} else if (currentProduct.getProductType().equals("1")) {
			// Same layout as the type "0" checksum, minus the amount field.
			String checksumString = AppData.getUserInfo().getLoginID() + "|"
					+ currentProduct.getBatchID() + "|"
					+ currentProduct.getSystemServiceID() + "|" + refMobileno
					+ "|" + fromMoNo + "|" + "|"
					+ AppData.getUserInfo().getpublickey();
			String Checksum = null;
			try {
				Checksum = generator.MD5(generator.SHA1(checksumString));
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			System.out.println("Final Checksum:" + Checksum);
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("function",
						"CloseRecharge"));
				nameValuePairs.add(new BasicNameValuePair("LoginId", AppData
						.getUserInfo().getLoginID()));
				nameValuePairs.add(new BasicNameValuePair("BatchId",
						currentProduct.getBatchID()));
				nameValuePairs.add(new BasicNameValuePair("SystemServiceID",
						currentProduct.getSystemServiceID()));
				nameValuePairs.add(new BasicNameValuePair("ReferalNumber",
						refMobileno));
				nameValuePairs.add(new BasicNameValuePair("FromANI", fromMoNo));

				nameValuePairs.add(new BasicNameValuePair("Email", ""));
				nameValuePairs
						.add(new BasicNameValuePair("Checksum", Checksum));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				httppost.addHeader("TerminalID", terminalID);
				httppost.addHeader("TerminalRequestID",
						AppData.getCurrentTime());
				httppost.addHeader("ClientInfo", clientinfo);
				System.out.println("-------Header Parameter-------");
				System.out.println("TerminalID:" + terminalID);
				System.out.println("TerminalRequestID:"
						+ AppData.getCurrentTime());

				System.out.println("Client:" + clientinfo);
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				System.out.println("\nRefMobile No:" + refMobileno
						+ "\nFrom MobileNo:" + fromMoNo + "\namount:"
						+ amount);
				String response = httpclient.execute(httppost, responseHandler);
				System.out.println("Response:" + response);
				JSONParser jsonParser = new JSONParser(response);
				topUpStatus = jsonParser.parse();
				return topUpStatus;
			} catch (UnknownHostException e) {
				// In this branch an unknown host gets the generic connection message, while other
				// IOExceptions below show the exception's own message.
				handler.post(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						Toast.makeText(context,
								context.getString(R.string.conn_msg),
								Toast.LENGTH_LONG).show();

					}
				});

			} catch (ClientProtocolException e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						Toast.makeText(context,
								context.getString(R.string.conn_msg),
								Toast.LENGTH_LONG).show();

					}
				});

			} catch (final IOException e) {
				// e is final so the anonymous Runnable can read its message after the catch block
				// has exited.
				handler.post(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						Toast.makeText(context, e.getMessage(),
								Toast.LENGTH_LONG).show();

					}
				});

			} finally {
				httpclient.getConnectionManager().shutdown();
			}
		}

		// Reached after any caught failure in either branch and for any other product type; in
		// that last case no toast is shown and the dialog is not dismissed.
		return null;
	}

	/**
	 * Turns the raw response body into a TopUpStatus, or reports the server's or the parser's
	 * error through the handler and returns null.
	 */
	private class JSONParser {
		String result;
		/**
		 * Kept as a field so the error Runnable can still read ResponseDescription after parse()
		 * has returned.
		 */
		JSONObject jsonObject;
		JSONArray jsonArray;

		public JSONParser(String response) {
			this.result = response;
		}

		public TopUpStatus parse() {
			try {
				jsonObject = new JSONObject(result);
				// Only ResponseCode "000" counts as success; any other code is shown through
				// ResponseDescription. A missing ResponseCode throws JSONException and goes to the
				// catch below.
				if (jsonObject.getString("ResponseCode").equals("000")) {
					TopUpStatus topupStatus = new TopUpStatus();
					topupStatus.setConfirmationCode(jsonObject
							.getString("ConfirmationCode"));
					topupStatus.setAuditNo(jsonObject.getString("AuditNo"));
					topupStatus.setTopUpAmount(jsonObject.getInt("TopUpAmount"));
					// ProviderResponse is a string holding a nested JSON object: {"a":"1"} gives
					// the map a -> 1. A blank string skips the map, so getProResponse() on the
					// result returns null.
					String providerResponse = jsonObject.getString(
							"ProviderResponse");
					System.out.println("Provider Response "+providerResponse);
					if(providerResponse.trim().length()!=0){
					// A new map each parse, stored in the outer proResponse field as well as in
					// the status.
					proResponse = new HashMap<String, String>();
					JSONObject obj = new JSONObject(providerResponse);  
					Iterator<String> keys = obj.keys();
					while( keys.hasNext() ){
					    String CurrentDynamicKey = keys.next();
					    String CurrentDynamicValue = obj.getString(CurrentDynamicKey);
					    proResponse.put(CurrentDynamicKey, CurrentDynamicValue);
					    System.out.println("Provider Response key "+ CurrentDynamicKey+" Provider Response Value "+CurrentDynamicValue);
					}
					
					topupStatus.setProResponse(proResponse);
					System.out.println("=====Provider Response=======");
					
					Iterator<String> iterator = (topupStatus.getProResponse()).keySet().iterator();  

					while(iterator.hasNext()) {  
					String key = iterator.next();  
					String value = proResponse.get(key);  
					System.out.println("Key is "+key+" And Value is "+value);  
					}
					}
					System.out.println("=======TopUpStatus========\nConfirmation Code:"
							+ topupStatus.getConfirmationCode()
							+ "\nAuditNo:"
							+ topupStatus.getAuditNo()
							+ "\nTopUpAmount:" + topupStatus.getTopUpAmount());

					return topupStatus;
				}

				else {
					// The Runnable runs later on the handler's thread; run() cannot throw checked
					// exceptions, so the JSONException from getString is caught inside it.
					handler.post(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							try {
								Toast.makeText(context, "" + jsonObject
										.getString("ResponseDescription"), Toast.LENGTH_LONG).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});

					return null;
				}
			} catch (final JSONException e) {
				// Covers malformed JSON, a missing key in the success branch and a
				// ProviderResponse that is not a JSON object; the parser's message is shown as it
				// is.
				handler.post(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						Toast.makeText(context,
								e.getMessage(), Toast.LENGTH_LONG).show();
					}
				});

				e.printStackTrace();
			}
			return null;

		}
	}
}
