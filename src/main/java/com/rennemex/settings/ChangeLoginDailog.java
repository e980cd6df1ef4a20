/*
 * A two-step dialog for changing the mobile login password. The first OK click starts
 * authenticateUser on a worker thread, which checks the typed current password with the server
 * through HttpConn. On success it hides the authenticate section, shows the new-password section
 * and sets isValidUser. The next OK click then starts ChangePin, which posts the new hashed
 * password as a form. Each worker relies on onClick having already shown pd, and reports back only
 * by posting runnables to handler.
 */
package com.rennemex.settings;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rennemex.AppData;
import com.rennemex.ButtonPayActivity;
import com.rennemex.DeviceUUID;
import com.rennemex.HttpConn;
import com.rennemex.MD5Generator;
import com.rennemex.MyProducts;
import com.rennemex.R;
import com.rennemex.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class ChangeLoginDailog.
 */
public class ChangeLoginDailog extends Dialog implements
		android.view.View.OnClickListener {

	/** The etconfirm pin. */
	EditText etCurrentPin, etNewPin, etConfirmPin;

	/** The btn cancel. */
	Button btnOk, btnCancel;

	/** The p d. */
	private ProgressDialog pd = null;

	/** The handler. */
	Handler handler = new Handler();

	/** The m context. */
	Context mContext;

	/** The m d5 generator. */
	MD5Generator mD5Generator = new MD5Generator();

	/** The http conn. */
	HttpConn httpConn = new HttpConn();

	/** The telephony manager. */
	TelephonyManager telephonyManager;

	/** The main layout. */
	RelativeLayout mainLayout;

	/** The layout_authenticate. */
	LinearLayout layout_authenticate, layout_newPin;

	/** The is valid user. */
	boolean isValidUser = false;

	/** The set password. */
	String setPassword = null;

	/**
	 * Device UUID as a string, sent as the TerminalID header with every change request.
	 */
	String terminalID;
	
	/**
	 * Comma-joined device description sent as the ClientInfo header, for example
	 * "Android,<model>,<build id>,1080x1920,<maker>,<board>,<display>,<fingerprint>".
	 */
	String clientinfo;
	/**
	 * Instantiates a new change login pin.
	 * 
	 * @param context
	 *            the context
	 */
	public ChangeLoginDailog(Context context) {
		super(context);
		mContext = context;
		// Views must be bound before anything else touches them, so this runs first in the
		// constructor.
		setLayout();

		DeviceUUID deviceUUID = new DeviceUUID(context);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		// Computed once per dialog and reused unchanged for every request this dialog sends.
		terminalID = deviceUUID.getDeviceUuid().toString();

		clientinfo = "Android" + "," + android.os.Build.MODEL + ","
				+ android.os.Build.ID + "," + display.getWidth() + "x"
				+ display.getHeight() + "," + android.os.Build.MANUFACTURER
				+ "," + android.os.Build.BOARD + ","
				+ android.os.Build.DISPLAY + "," + android.os.Build.FINGERPRINT;
	
	}

	/**
	 * Sets the layout.
	 */
	private void setLayout() {

		// Android requires this call before setContentView; called afterwards it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.change_login_pin);
		// Only the current-password field is bound here; the new-password fields are looked up
		// inside ChangePin each time it runs.
		mainLayout = (RelativeLayout) findViewById(R.id.dialog_topup_root);
		layout_authenticate = (LinearLayout) findViewById(R.id.layout_authenticate);
		layout_newPin = (LinearLayout) findViewById(R.id.layout_newPin);
		etCurrentPin = (EditText) findViewById(R.id.etCurrentPin);
		btnOk = (Button) findViewById(R.id.btn_ok);
		btnCancel = (Button) findViewById(R.id.btn_Cancel);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	/**
	 * Change pin.
	 */
	Runnable ChangePin = new Runnable() {

		// Runs on the "Change_pin" thread. It validates the two new-password fields, hashes the
		// value, posts it, and posts the outcome back through handler. pd must already be showing.
		public void run() {
			HttpClient httpclient = new DefaultHttpClient();
			try {
				etNewPin = (EditText) findViewById(R.id.etNewPin);
				etConfirmPin = (EditText) findViewById(R.id.etConfirmPin);

				// If either field is empty, the user sees "Enter Password" and the dialog stays
				// open for another try.
				if (!(etNewPin.getText().toString()).equals("")
						&& !(etConfirmPin.getText().toString()).equals("")) {
					if ((etNewPin.getText().toString()).equals(etConfirmPin
							.getText().toString())) {
						// The MD5 of the typed text is both the value sent to the server and the
						// value cached as the login pin on success.
						final String newPassword = mD5Generator
								.MD5(etNewPin.getText().toString());
						HttpPost httppost = new HttpPost(AppData.hostURL);
						
						UserInfo userInfo = AppData.getUserInfo();
						
						// The checksum is
						// MD5(SHA1("loginId|newHash|transactionPassword|publicKey")). Changing the
						// field order or the separator changes the result.
						String Checksum = mD5Generator
								.MD5(mD5Generator.SHA1(userInfo
										.getLoginID() + "|" + newPassword + "|" + userInfo.getTransactionPassword() + "|" +userInfo.getpublickey()));
						System.out.println("Check Sum:" + Checksum);
						
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("function",
								"MobileChangePassword"));
						nameValuePairs.add(new BasicNameValuePair("LoginId",userInfo
								.getLoginID()));
						nameValuePairs.add(new BasicNameValuePair(
								"MobilePassword", newPassword));
						nameValuePairs.add(new BasicNameValuePair(
								"TransactionPassword", userInfo.getTransactionPassword()));
						nameValuePairs.add(new BasicNameValuePair("Checksum",
								Checksum));

						httppost.setEntity(new UrlEncodedFormEntity(
								nameValuePairs));
						
						httppost.addHeader("TerminalID", terminalID);
						// The time is read again for the log line below, so the logged
						// TerminalRequestID can differ from the one sent.
						httppost.addHeader("TerminalRequestID", AppData.getCurrentTime());
						httppost.addHeader("ClientInfo", clientinfo);
						
						System.out.println("-------Header Parameter-------");
						System.out.println("TerminalID:" + terminalID);
						System.out.println("TerminalRequestID:" + AppData.getCurrentTime());
						System.out.println("Client:" + clientinfo);
						
						final ResponseHandler<String> responseHandler = new BasicResponseHandler();
						// BasicResponseHandler returns the body as a string. It throws for HTTP
						// status 300 and above, which sends control to the catch block.
						final String response = httpclient.execute(httppost,
								responseHandler);
						System.out.println("Response:" + response);
						final JSONObject jsonObject = new JSONObject(response);

						// Only the code "000" counts as success; any other code shows the server's
						// ResponseDescription.
						if (jsonObject.getString("ResponseCode").equals("000")) {

							handler.post(new Runnable() {

								@Override
								public void run() {
									pd.dismiss();
									ChangeLoginDailog.this.dismiss();

									Toast.makeText(mContext,
											"Password changed Successfully",
											Toast.LENGTH_SHORT).show();

									// The cached login pin is replaced only after the server has
									// accepted the change.
									AppData.getUserInfo().setLoginPin(
											newPassword);
								}
							});
						} else {
							handler.post(new Runnable() {

								@Override
								public void run() {
									pd.dismiss();
									ChangeLoginDailog.this.dismiss();
									try {

										Toast.makeText(
												mContext,
												jsonObject
														.getString("ResponseDescription"),
												Toast.LENGTH_SHORT).show();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});

						}
					} else {
						// On a mismatch the dialog stays open, so the user can correct the fields.
						handler.post(new Runnable() {

							@Override
							public void run() {
								pd.dismiss();
								Toast.makeText(mContext,
										"Password not matching",
										Toast.LENGTH_SHORT).show();

							}
						});
					}
				} else {
					handler.post(new Runnable() {

						@Override
						public void run() {
							pd.dismiss();
							Toast.makeText(mContext, "Enter Password",
									Toast.LENGTH_SHORT).show();
						}
					});

				}
			} catch (final Exception e) {

				pd.dismiss();

				// Any failure (network error, non-2xx status, or a body lacking ResponseCode)
				// closes the dialog and shows the exception text. A null message appears as "null"
				// because of the "" + concatenation.
				handler.post(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						ChangeLoginDailog.this.dismiss();

						Toast.makeText(mContext, "" + e.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				});
				e.printStackTrace();
			} finally {
				// Runs on every path, including the validation branches that never sent a request.
				httpclient.getConnectionManager().shutdown();
			}
		}
	};

	/**
	 * Gets the products.
	 */
	Runnable getProducts = new Runnable() {

		// Runs MyProducts.CheckProducts with the shared pd and handler, dismisses pd, opens
		// ButtonPayActivity and finishes the host. The cast means mContext must be an Activity.
		public void run() {
			System.out.println("in products thread...");
			MyProducts myProducts = new MyProducts(mContext, pd, handler);
			myProducts.CheckProducts();
			pd.dismiss();

			Intent i = new Intent(mContext, ButtonPayActivity.class);
			mContext.startActivity(i);
			((Activity) mContext).finish();

		}
	};

	/**
	 * Authenticate user.
	 */
	Runnable authenticateUser = new Runnable() {

		public void run() {
			try {

				// The username is AppData.imei, not a login ID. The password is the MD5 of the
				// typed current password, and the checksum is MD5(SHA1("imei|hash")).
				String UserName = AppData.imei;
				String Password = mD5Generator.MD5(etCurrentPin.getText()
						.toString());
				String Checksum = mD5Generator.MD5(mD5Generator.SHA1(UserName
						+ "|" + Password));
				System.out.println("Check Sum:" + Checksum);
				// The credentials and checksum travel as path segments of the URL handed to
				// HttpConn, not as a form body.
				String URL = AppData.hostURL
						+ "/MobileAuthentication/LoginUsername/" + UserName
						+ "/LoginPassword/" + Password + "/Checksum/"
						+ Checksum + "/format/json";

				String response = httpConn.createHttpConn(URL, mContext);

				// A null response is treated as a connection failure: the conn_msg toast appears
				// and the dialog stays open.
				if (response == null) {

					handler.post(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();

							Toast.makeText(mContext,
									mContext.getString(R.string.conn_msg),
									Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					JSONObject jsonObject = new JSONObject(response);
					String ResponseCode = jsonObject
							.getString("ResponseCode");
					String ResponseDescription = jsonObject
							.getString("ResponseDescription");
					// Success needs both the code "000" and the exact description "Successfull";
					// any other pair counts as a wrong password.
					if (ResponseCode.equals("000")
							&& ResponseDescription.equals("Successfull")) {

						System.out.println("Checking Successful");
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Set on the UI thread, so the next OK click starts ChangePin
								// instead of authenticating again.
								isValidUser = true;
								pd.dismiss();
								// The dialog is dismissed, grown by 80 in layout height (for
								// example 300 becomes 380), switched to the new-password section,
								// and shown again.
								ChangeLoginDailog.this.dismiss();

								RelativeLayout ll = (RelativeLayout) ChangeLoginDailog.this
										.findViewById(R.id.dialog_topup_root);
								ViewGroup.LayoutParams params = ll
										.getLayoutParams();
								params.height = params.height + 80;
								ll.setLayoutParams(params);

								layout_authenticate.setVisibility(View.GONE);
								layout_newPin.setVisibility(View.VISIBLE);
								ChangeLoginDailog.this.show();
							}
						});

					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {

								pd.dismiss();
								Toast.makeText(mContext, "Invalid Password",
										Toast.LENGTH_SHORT).show();
								// Clears the wrong entry so the user can retype it.
								etCurrentPin.setText("");
							}
						});

					}

				}

			} catch (final Exception e) {

				pd.dismiss();

				handler.post(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						ChangeLoginDailog.this.dismiss();
						Toast.makeText(mContext, "" + e.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				});
				e.printStackTrace();
			}
		}
	};

	/*
	 * Handles the OK and Cancel button clicks
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		if (v == btnOk) {
			// This check runs in both steps. The hidden current-password field keeps its text
			// after the swap, so it passes in the second step.
			if (etCurrentPin.getText().toString().equals("")) {
				Toast.makeText(mContext, "Enter Current Password",
						Toast.LENGTH_LONG).show();
			} else {

				if (!isValidUser) {
					// A new ProgressDialog is created on each click and stored in pd, where the
					// worker dismisses it.
					pd = ProgressDialog.show(mContext, null,
							"Please Wait...", true);
					pd.setContentView(R.layout.progress);
					new Thread(authenticateUser, "Authenticat_User").start();
				} else {
					pd = ProgressDialog.show(mContext, null,
							"Please Wait...", true);
					pd.setContentView(R.layout.progress);
					new Thread(ChangePin, "Change_pin").start();
				}

			}
		} else if (v == btnCancel) {
			// Cancel closes the dialog in either step without contacting the server.
			dismiss();
		}

	}

}
