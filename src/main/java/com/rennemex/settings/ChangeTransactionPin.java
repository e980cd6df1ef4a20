/*
 * A dialog for changing the 4-character transaction pin, reusing the login-change layout under a
 * new header. The current pin is checked locally: onClick compares its MD5 with the cached
 * transaction password, and on a match swaps in the new-pin section and binds its fields. A later
 * OK starts ChangePin on a worker thread. It posts the new hash, together with the unchanged login
 * pin, and on success updates the cached transaction password. isValidUser decides which step an
 * OK click performs, and pd is shown in onClick before the worker dismisses it.
 */
package com.rennemex.settings;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennemex.AppData;
import com.rennemex.DeviceUUID;
import com.rennemex.HttpConn;
import com.rennemex.MD5Generator;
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
 * The Class ChangeTransactionPin.
 */
public class ChangeTransactionPin extends Dialog implements
		android.view.View.OnClickListener {

	/** The etconfirm pin. */
	EditText etNewPin, etConfirmPin, etCurrentPin;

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

	/**
	 * The two sections of the shared layout; only one is visible at a time.
	 */
	LinearLayout layout_authenticate, layout_newPin;

	/**
	 * Stays false until the local pin check in onClick passes, and never returns to false.
	 */
	boolean isValidUser = false;

	/**
	 * Retitled because the layout is shared with the login-password dialog.
	 */
	TextView dialogHeader;

	/**
	 * Device UUID string, sent as the TerminalID header.
	 */
	String terminalID;

	/**
	 * Comma-joined device description, for example "Android,<model>,<build id>,720x1280,...", sent
	 * as the ClientInfo header.
	 */
	String clientinfo;

	/**
	 * Instantiates a new change transaction pin dialog.
	 * 
	 * @param context
	 *            the context
	 */
	public ChangeTransactionPin(Context context) {
		super(context);
		mContext = context;

		// Must come before setContentView, which Android enforces by throwing otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.change_login_pin);
		mainLayout = (RelativeLayout) findViewById(R.id.dialog_topup_root);
		layout_authenticate = (LinearLayout) findViewById(R.id.layout_authenticate);
		layout_newPin = (LinearLayout) findViewById(R.id.layout_newPin);

		etCurrentPin = (EditText) findViewById(R.id.etCurrentPin);

		InputFilter[] inputFilter = new InputFilter[1];
		// Caps typed input at 4 characters. setFilters replaces any filters the layout defined for
		// the field.
		inputFilter[0] = new InputFilter.LengthFilter(4);
		etCurrentPin.setFilters(inputFilter);
		btnOk = (Button) findViewById(R.id.btn_ok);
		btnCancel = (Button) findViewById(R.id.btn_Cancel);

		dialogHeader = (TextView) findViewById(R.id.dialog_header);
		dialogHeader.setText("Change Transaction Pin");

		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		DeviceUUID deviceUUID = new DeviceUUID(context);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		terminalID = deviceUUID.getDeviceUuid().toString();

		clientinfo = "Android" + "," + android.os.Build.MODEL + ","
				+ android.os.Build.ID + "," + display.getWidth() + "x"
				+ display.getHeight() + "," + android.os.Build.MANUFACTURER
				+ "," + android.os.Build.BOARD + ","
				+ android.os.Build.DISPLAY + "," + android.os.Build.FINGERPRINT;
	}

	/**
	 * Change pin.
	 */
	Runnable ChangePin = new Runnable() {

		// Runs on the "Change_pin" thread. etNewPin and etConfirmPin are bound only in onClick
		// after a successful check, and onClick starts this runnable only once isValidUser is
		// true.
		public void run() {
			HttpClient httpclient = new DefaultHttpClient();
			try {

				if (!(etNewPin.getText().toString()).equals("")
						&& !(etConfirmPin.getText().toString()).equals("")) {
					if ((etNewPin.getText().toString()).equals(etConfirmPin
							.getText().toString())) {
						// The MD5 of the new pin is what gets sent, and what becomes the cached
						// transaction password on success.
						final String transactionPassword = mD5Generator
								.MD5(etNewPin.getText().toString());
						// The endpoint is hostURL with an extra script path, unlike the bare
						// hostURL used by the login-password dialog.
						HttpPost httppost = new HttpPost(AppData.hostURL
								+ "/WebService/iTopUp/agentapp.php");

						UserInfo userInfo = AppData.getUserInfo();

						// The checksum is MD5(SHA1("loginId|loginPin|newHash|publicKey")). The new
						// value sits third here, where the login dialog puts its new value second.
						String Checksum = mD5Generator.MD5(mD5Generator
								.SHA1(userInfo.getLoginID() + "|"
										+ userInfo.getLoginPin() + "|"
										+ transactionPassword + "|"
										+ userInfo.getpublickey()));
						System.out.println("Check Sum:" + Checksum);

						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("function",
								"MobileChangePassword"));
						nameValuePairs.add(new BasicNameValuePair("LoginId",
								userInfo.getLoginID()));
						// The current login pin is sent unchanged, so only the transaction
						// password differs from the stored pair.
						nameValuePairs.add(new BasicNameValuePair(
								"MobilePassword", userInfo.getLoginPin()));
						nameValuePairs.add(new BasicNameValuePair(
								"TransactionPassword", transactionPassword));
						nameValuePairs.add(new BasicNameValuePair("Checksum",
								Checksum));

						httppost.addHeader("TerminalID", terminalID);
						httppost.addHeader("TerminalRequestID",
								AppData.getCurrentTime());
						httppost.addHeader("ClientInfo", clientinfo);

						System.out.println("-------Header Parameter-------");
						System.out.println("TerminalID:" + terminalID);
						System.out.println("TerminalRequestID:"
								+ AppData.getCurrentTime());
						System.out.println("Client:" + clientinfo);

						httppost.setEntity(new UrlEncodedFormEntity(
								nameValuePairs));
						final ResponseHandler<String> responseHandler = new BasicResponseHandler();
						final String response = httpclient.execute(httppost,
								responseHandler);
						System.out.println("Response:" + response);

						final JSONObject jsonObject = new JSONObject(response);

						// Only "000" means success; other codes show ResponseDescription and close
						// the dialog.
						if (jsonObject.getString("ResponseCode").equals("000")) {

							handler.post(new Runnable() {

								@Override
								public void run() {
									// Updated before closing, so a later local check in onClick
									// compares against the new hash.
									AppData.getUserInfo().setTransactionPassword(
											transactionPassword);
									pd.dismiss();
									ChangeTransactionPin.this.dismiss();

									Toast.makeText(mContext,
											"Transaction Pin changed Successfully",
											Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							handler.post(new Runnable() {

								@Override
								public void run() {
									pd.dismiss();
									ChangeTransactionPin.this.dismiss();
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
						// A mismatch or an empty field leaves the dialog open for correction.
						handler.post(new Runnable() {

							@Override
							public void run() {
								pd.dismiss();
								Toast.makeText(mContext, "Pin not matching.",
										Toast.LENGTH_SHORT).show();

							}
						});
					}
				} else {
					handler.post(new Runnable() {

						@Override
						public void run() {
							pd.dismiss();
							Toast.makeText(mContext, "Enter pin",
									Toast.LENGTH_SHORT).show();
						}
					});

				}
			} catch (final Exception e) {

				pd.dismiss();

				// Any exception, including a non-2xx status from BasicResponseHandler or a missing
				// ResponseCode, closes the dialog and shows its message, or "null" if it has none.
				handler.post(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						ChangeTransactionPin.this.dismiss();

						Toast.makeText(mContext, "" + e.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				});
				e.printStackTrace();
			} finally {
				// Runs on every path, even when validation stopped before a request was built.
				httpclient.getConnectionManager().shutdown();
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
			if (!isValidUser) {
				try {
					// An empty field only shows a toast, with no check and no state change.
					if (etCurrentPin.getText().toString().equals("")) {
						Toast.makeText(mContext, "Enter Current Pin",
								Toast.LENGTH_LONG).show();
					} else if (mD5Generator
							.MD5(etCurrentPin.getText().toString()).equals(
									AppData.getUserInfo().getTransactionPassword())) {
						// On a match, the dialog is dismissed, grown by 80 in layout height (300
						// becomes 380), switched to the new-pin section, and shown again.
						isValidUser = true;
						this.dismiss();

						RelativeLayout ll = (RelativeLayout) findViewById(R.id.dialog_topup_root);
						ViewGroup.LayoutParams params = ll.getLayoutParams();
						params.height = params.height + 80;
						ll.setLayoutParams(params);

						layout_authenticate.setVisibility(View.GONE);
						layout_newPin.setVisibility(View.VISIBLE);

						// Bound here rather than in the constructor, so ChangePin can only see
						// them after this branch has run.
						etNewPin = (EditText) findViewById(R.id.etNewPin);
						etConfirmPin = (EditText) findViewById(R.id.etConfirmPin);

						// One filter array is shared by both new-pin fields, giving each the same
						// 4-character cap.
						InputFilter[] inputFilter = new InputFilter[1];
						inputFilter[0] = new InputFilter.LengthFilter(4);
						etNewPin.setFilters(inputFilter);
						etConfirmPin.setFilters(inputFilter);

						this.show();

					} else {
						handler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(mContext, "Invalid Pin",
										Toast.LENGTH_SHORT).show();
								// Clears the rejected pin; isValidUser stays false.
								etCurrentPin.setText("");
							}
						});
					}
				} catch (Exception e) {
					// Exceptions during the local check are only logged, and the dialog stays in
					// its current step.
					e.printStackTrace();
				}
			} else {
				// The second step shows pd before starting the worker that will dismiss it.
				pd = ProgressDialog
						.show(mContext, null, "Please Wait...", true);
				pd.setContentView(R.layout.progress);
				new Thread(ChangePin, "Change_pin").start();
			}
		} else if (v == btnCancel) {
			// Cancel closes the dialog in either step without contacting the server.
			this.dismiss();
		}

	}

}
