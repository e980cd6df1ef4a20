/*
 * Runs the password login screen and an optional forced credential change, then hands off to the
 * product screen. A tap on submit shows a progress dialog and starts getLogin on a worker thread.
 * That thread sends the device id, the hashed password and a checksum to the server, and every UI
 * outcome is posted back through handler. On success the user details go into AppData; when
 * PasswordSet is "0" a ChangeCredentialsDialog must succeed first, otherwise getProducts runs at
 * once. Both paths end in getProducts, which loads products, opens ButtonPayActivity and finishes
 * this Activity, and each step reassigns the shared progress dialog field pd before starting its
 * thread.
 */
package com.rennemex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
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
 * Login Activity in which the user enters a password. After a successful
 * login the user info is stored and either the credentials have to be changed
 * or the products are fetched.
 */
public class Login extends Activity {
	Button btnSubmit, clear;
	private EditText etpassword;
	/**
	 * Written by the getLogin worker thread on each attempt; passwd keeps the hashed password,
	 * which later becomes the stored login pin.
	 */
	String userId, passwd, url, result, CheckSum;
	HttpConn httpConn = new HttpConn();
	/**
	 * Holds whichever progress dialog is currently shown; background steps dismiss it through this
	 * field, so it is reassigned each time a new dialog opens.
	 */
	private ProgressDialog pd = null;
	/**
	 * Created while the Activity is constructed on the main thread, so posted Runnables run where
	 * dialogs, toasts and views may be touched.
	 */
	private Handler handler = new Handler();
	MD5Generator md5Generator = new MD5Generator();
	/**
	 * Assigned inside onCreate; the click handlers start them only after onCreate has returned, so
	 * both are set by then.
	 */
	Runnable getLogin, getProducts;
	MyProducts myProducts;
	TelephonyManager telephonyManager;
	UserInfo userInfo;
	
	 private DataHelper dh;
	

	/**
	 * Reads the device id into AppData.imei, which getLogin uses as the login user id, then wires
	 * the two buttons and builds the two worker Runnables.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		
		// The Android ID is only printed; the login uses the telephony device id read below.
		String m_szAndroidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		System.out.println("Android ID:" + m_szAndroidID);
		AppData.imei = telephonyManager.getDeviceId();
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		clear = (Button) findViewById(R.id.btnReeset);

		etpassword = (EditText) findViewById(R.id.etPassword);

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An empty field only gets a toast; otherwise the active button image is shown
				// along with the progress dialog that getLogin's posted Runnables dismiss.
				if (!etpassword.getText().toString().equals("")) {
					v.setBackgroundDrawable(getResources().getDrawable(R.drawable.go_active));
					pd = ProgressDialog.show(Login.this, null, "Please Wait..", true);
					pd.setContentView(R.layout.progress);
					new Thread(getLogin).start();
				} else {
					Toast.makeText(getApplicationContext(), "Please Enter Password", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Reset Button Clicked
		clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_active));

				new AlertDialog.Builder(Login.this).setTitle("Exit Application").setMessage("Are you sure you want to Logout?")
						.setPositiveButton("YES", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								// Result code 2 lets the Activity that started Login tell a logout
								// apart from the back-press exit, which finishes without setting a
								// result.
								setResult(2);
								finish();
							}

							public void onClick(View v) {
							}
						}).setNegativeButton("NO", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Restores the normal cancel image because the logout was
								// declined.
								v.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel));
								dialog.dismiss();
							}

							public void onClick(View v) {
							}
						}).show();

			}
		});
		// After getting login Runnable will run and fetch necessary information
		getLogin = new Runnable() {

			@Override
			public void run() {
				// Any exception here, including malformed JSON or a missing key, lands in the
				// catch below, which closes the dialog and shows the exception text.
				try {
				userId = AppData.imei;
				passwd = md5Generator.MD5(etpassword.getText().toString());
				System.out.println("UserId:\n" + userId);
				// Generating CheckSum
				CheckSum = md5Generator.MD5(md5Generator.SHA1(userId + "|" + passwd));
				System.out.println("CheckSum==>" + CheckSum);

				// All three values travel as path segments, e.g. host +
				// "/MobileAuthentication/LoginUsername/123/LoginPassword/H/Checksum/C/format/json".
				url = AppData.hostURL + "/MobileAuthentication/LoginUsername/" + userId + "/LoginPassword/" + passwd + "/Checksum/"
						+ CheckSum + "/format/json";

				// The hashed password is masked before the URL is printed.
				System.out.println("Final URL:==>" + url.replace(passwd, "****"));
				System.out.println("");
				result = httpConn.createHttpConn(url, Login.this);
				
				System.out.println("Response:" + (result == null ? null : "****"));
				// A null result from createHttpConn counts as a connection failure: the dialog
				// closes, the button image is reset and the conn_msg string is shown.
				if (result == null) {
					handler.post(new Runnable() {
						public void run() {
							pd.dismiss();
							btnSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.go));
							Toast.makeText(Login.this, getString(R.string.conn_msg), Toast.LENGTH_SHORT).show();
						}
					});
				} else {

					JSONObject json = new JSONObject(result);
					final String responseCode, responseDesc;

					responseCode = json.getString("ResponseCode");
					responseDesc = json.getString("ResponseDescription");
					// Both values must match exactly; a "000" code with any other description is
					// handled as a failure and that description is shown.
					if (responseCode.equals("000") && responseDesc.equals("Successfull")) {
						// If login Succesful then basic information about
						// customers will be stored
						UserInfo userInfo = new UserInfo();

						userInfo.setLoginID(json.getString("LoginId"));
						userInfo.setPublickey(json.getString("PublicKey"));
						userInfo.setTransactionPassword(json.getString("TransactionPassword"));
						userInfo.setAccountType(json.getString("AccountType"));
						userInfo.setPasswordSet(json.getString("PasswordSet"));
						// Stores the hashed password so ChangeCredentialsDialog can compare it
						// with the hash of the current password typed there.
						userInfo.setLoginPin(passwd);
						System.out.println("ResponseCode:" + responseCode + "\nResponse Description:" + responseDesc + "\nLoginID:"
								+ userInfo.getLoginID() + "\nPublic Key:" + userInfo.getpublickey()
								+ "\nAccount Type:" + userInfo.getAccountType() + "\nPassword Set:" + userInfo.getPasswordSet());
						

						// AppData holds the user for the rest of the app, including ChangePin,
						// which reads LoginID and the public key from it.
						AppData.setUserInfo(userInfo);
						handler.post(new Runnable() {

							public void run() {
								pd.dismiss();
								Toast.makeText(Login.this, "Login successful", Toast.LENGTH_SHORT).show();
								etpassword.setText("");
								// "0" means new credentials must be set before products load; any
								// other value goes straight to getProducts.
								if (userInfo.getPasswordSet().equals("0")) {
									ChangeCredentialsDialog mChangePasswordDialog = new ChangeCredentialsDialog(Login.this);
									mChangePasswordDialog.show();

								} else {
									// Otherwise the products will be fetched
									pd = ProgressDialog.show(Login.this, null, "Getting Products", true);
									// pd now refers to this new dialog, so getProducts dismisses
									// it when done.
									pd.setContentView(R.layout.progress);
									new Thread(getProducts).start();
								}

							}
						});
					} else {
						handler.post(new Runnable() {

							@Override
							public void run() {
								pd.dismiss();
								btnSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.go));
								// The server's description is the only reason shown to the user.
								Toast.makeText(Login.this, responseDesc, Toast.LENGTH_SHORT).show();
								etpassword.setText("");

							}
						});
					}
				}
				}

				catch (final Exception e) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							pd.dismiss();
							btnSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.go));
							// Shows both the exception's toString and its message.
							Toast.makeText(Login.this, e.toString() + "\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
							e.printStackTrace();

						}
					});
				}
			}
		};

		// Fetches the products, then opens the main screen
		getProducts = new Runnable() {

			@Override
			public void run() {
				System.out.println("in products thread...");
				// CheckProducts runs on this worker thread; only after it returns is the dialog
				// dismissed and the next screen opened.
				myProducts = new MyProducts(Login.this, pd, handler);

				myProducts.CheckProducts();
				pd.dismiss();
				
				Intent i = new Intent(Login.this, ButtonPayActivity.class);
				startActivity(i);
				// Finishing removes Login from the back stack, so pressing back in
				// ButtonPayActivity does not return to the login screen.
				finish();
			}
		};

	}

	/**
	 * Asks for confirmation; YES finishes without a result code, NO just closes the dialog.
	 */
	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(Login.this).setTitle("Exit Application.").setMessage("Are you sure you want to Exit ?")
				.setPositiveButton("YES", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						finish();
					}

					public void onClick(View v) {
					}
				}).setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}

					public void onClick(View v) {
					}
				}).show();
	}

	/**
	 * Change Credentials (Change Login Password/Pin and Transaction
	 * Password/Pin)
	 */
	private class ChangeCredentialsDialog extends Dialog implements android.view.View.OnClickListener {

		/**
		 * The dialog collects current, new and confirm values for the 6-character login password
		 * and the 4-character transaction pin. It checks them locally, then runs ChangePin on a
		 * worker thread.
		 */
		Button btnOk, btnCancel;
		Context mContext;
		EditText etCurrentPassword, etNewPassword, etConfirmPassword, etCurrentTransactionPin, etNewTransactionPin,
				etConfirmTransactionPin;
		/**
		 * Built once in the constructor and sent as headers with every ChangePin request.
		 */
		String terminalID, clientinfo;
		MD5Generator mD5Generator = new MD5Generator();

		public ChangeCredentialsDialog(Context context) {
			super(context);
			mContext = context;
			// Must come before setContentView, since Android refuses window features once content
			// has been added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.reset_all_pin);
			etCurrentPassword = (EditText) findViewById(R.id.etCurrentpassword_all);
			etNewPassword = (EditText) findViewById(R.id.etNewPassword_all);
			etConfirmPassword = (EditText) findViewById(R.id.etConfirmNewPassword_all);
			etCurrentTransactionPin = (EditText) findViewById(R.id.etCurrentTransactionPIN_all);
			etNewTransactionPin = (EditText) findViewById(R.id.etNewtransactionPIN_all);
			etConfirmTransactionPin = (EditText) findViewById(R.id.etConfirmTransactionPIN_all);
			btnOk = (Button) findViewById(R.id.btn_ok);
			btnCancel = (Button) findViewById(R.id.btn_Cancel);
			btnOk.setOnClickListener(this);
			btnCancel.setOnClickListener(this);
			// /Getting TerminalId and ClientInfo
			DeviceUUID deviceUUID = new DeviceUUID(context);
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			terminalID = deviceUUID.getDeviceUuid().toString();
			// A comma-joined device description, e.g. "Android,<model>,<build
			// id>,720x1280,<maker>,<board>,<display>,<fingerprint>".
			clientinfo = "Android," + android.os.Build.MODEL + "," + android.os.Build.ID + "," + display.getWidth() + "x"
					+ display.getHeight() + "," + android.os.Build.MANUFACTURER + "," + android.os.Build.BOARD + ","
					+ android.os.Build.DISPLAY + "," + android.os.Build.FINGERPRINT;

		}

		/**
		 * Started from onClick on a worker thread; each result is shown through handler, and
		 * success chains into the outer getProducts.
		 */
		Runnable ChangePin = new Runnable() {
			@Override
			public void run() {
				HttpClient httpclient = new DefaultHttpClient();
				try {
					// Both new values are sent and stored only in hashed form, the same way the
					// login password is kept.
					String newmobilePassword = mD5Generator.MD5(etNewPassword.getText().toString());
					String newTransactionPin = mD5Generator.MD5(etNewTransactionPin.getText().toString());
					// / Posting data using HttpClient and HttpPost
					HttpPost httppost = new HttpPost(AppData.hostURL + "/WebService/iTopUp/agentapp.php");
					// The checksum covers LoginID|new password hash|new pin hash|public key,
					// passed through SHA1 and then MD5, e.g. "L1|P|T|K".
					String checksum = mD5Generator.MD5(mD5Generator.SHA1(AppData.getUserInfo().getLoginID() + "|"
							+ newmobilePassword + "|" + newTransactionPin + "|" + AppData.getUserInfo().getpublickey()));
					System.out.println("Check Sum:" + checksum);
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("function", "MobileChangePassword"));
					nameValuePairs.add(new BasicNameValuePair("LoginId", AppData.getUserInfo().getLoginID()));
					nameValuePairs.add(new BasicNameValuePair("MobilePassword", newmobilePassword));
					nameValuePairs.add(new BasicNameValuePair("TransactionPassword", newTransactionPin));
					nameValuePairs.add(new BasicNameValuePair("Checksum", checksum));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					httppost.addHeader("TerminalID", terminalID);
					// Each call sends a fresh request id from AppData.getCurrentTime().
					httppost.addHeader("TerminalRequestID", AppData.getCurrentTime());
					httppost.addHeader("ClientInfo", clientinfo);
					// Create a response handler
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					// BasicResponseHandler throws for HTTP status 300 and above, so those
					// responses reach the outer catch.
					String response = httpclient.execute(httppost, responseHandler);
					System.out.println("Response:" + response);
					JSONObject jsonObject = new JSONObject(response);
					String responseCode = jsonObject.getString("ResponseCode");
					// Only the code is checked here, unlike login, which also requires the
					// matching description.
					if (responseCode.equals("000")) {
						handler.post(new Runnable() {
							public void run() {
								try {
									// Updating the stored hashes keeps later validateinput checks
									// in line with the new credentials.
									AppData.getUserInfo().setLoginPin(newmobilePassword);
									AppData.getUserInfo().setTransactionPassword(newTransactionPin);
									pd.dismiss();
									Toast.makeText(mContext, "Credentials changed Successfully", Toast.LENGTH_SHORT)
											.show();
									dismiss();
									// pd is replaced so getProducts dismisses this new dialog.
									pd = ProgressDialog.show(mContext, null, "Please Wait..", true);
									pd.setContentView(R.layout.progress);
									new Thread(getProducts).start();
								} catch (Exception e) {
									handler.post(new Runnable() {

										@Override
										public void run() {
											pd.dismiss();
											dismiss();
											Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
										}
									});

								}
							}
						});
					} else {
						// On any other code the dialog closes and the server's description is
						// shown; if that key is missing, the error is only printed.
						handler.post(new Runnable() {
							public void run() {
								pd.dismiss();
								dismiss();
								try {
									Toast.makeText(mContext, jsonObject.getString("ResponseDescription"),
											Toast.LENGTH_SHORT).show();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

					}
				} catch (Exception e) {
					pd.dismiss();
					handler.post(new Runnable() {

						@Override
						public void run() {
							pd.dismiss();
							dismiss();
							Toast.makeText(mContext, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
					e.printStackTrace();
				} finally {
					// Runs on every outcome and releases the client's connections.
					httpclient.getConnectionManager().shutdown();
				}
			}
		};

		/*
		 * 
		 * Called when a view has been clicked.
		 * 
		 * @param v The view that was clicked.
		 */
		@Override
		public void onClick(View v) {

			// Only a passing validateinput starts the request; a failed check has already shown
			// its toast.
			if (v == btnOk) {
				try {
					if (validateinput()) {
						pd = ProgressDialog.show(mContext, null, "Please Wait...", true);
						pd.setContentView(R.layout.progress);
						new Thread(ChangePin).start();
					}
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else if (v == btnCancel) {
				dismiss();
			}
		}

		/*
		 * 
		 * This method will check that the current password, new Password,
		 * Confirm Password, current Transaction Password, New transaction
		 * Password and Confirm Transaction Password fields are not empty, have
		 * the right length and match
		 * 
		 * @return true when validate success otherwise false
		 * 
		 * @throws NoSuchAlgorithmException
		 * 
		 * @throws UnsupportedEncodingException
		 */
		private boolean validateinput() throws NoSuchAlgorithmException, UnsupportedEncodingException {
			// Rules are checked in a fixed order, and only the first failure's toast is shown. The
			// empty checks trim the text but the length checks do not: six spaces count as empty,
			// while "12345 " passes the 6-character check.
			boolean valid = false;
			if (etCurrentPassword.getText().toString().trim().length() == 0) {
				Toast.makeText(mContext, "Please Enter Current Password", Toast.LENGTH_SHORT).show();
			} else if (etCurrentPassword.getText().length() == 6) {
				if (etNewPassword.getText().toString().trim().length() == 0) {
					Toast.makeText(mContext, "Please Enter New Password", Toast.LENGTH_SHORT).show();
				} else if (etNewPassword.getText().length() == 6) {
					if (etConfirmPassword.getText().toString().trim().length() == 0) {
						Toast.makeText(mContext, "Please Enter Confirm Password", Toast.LENGTH_SHORT).show();
					} else if (etConfirmPassword.getText().length() == 6) {
						// Compares the stored login pin hash with the hash of the typed current
						// password, so a wrong current password is caught before any request.
						if (AppData.getUserInfo().getLoginPin()
								.equals(mD5Generator.MD5(etCurrentPassword.getText().toString()))) {
							if (etNewPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
								if (etCurrentTransactionPin.getText().toString().trim().length() == 0) {
									Toast.makeText(mContext, "Please Enter Current Transaction PIn", Toast.LENGTH_SHORT)
											.show();
								} else if (etCurrentTransactionPin.getText().length() == 4) {
									if (etNewTransactionPin.getText().toString().trim().length() == 0) {
										Toast.makeText(mContext, "Please Enter New Transaction Pin", Toast.LENGTH_SHORT)
												.show();
									} else if (etNewTransactionPin.getText().length() == 4) {
										if (etConfirmTransactionPin.getText().toString().trim().length() == 0) {
											Toast.makeText(mContext, "Please Enter Confirm Transaction Pin",
													Toast.LENGTH_SHORT).show();
										} else if (etConfirmTransactionPin.getText().length() == 4) {
											// The same check for the transaction pin, against the
											// TransactionPassword value saved at login or by a
											// previous change.
											if (AppData.getUserInfo().getTransactionPassword()
													.equals(mD5Generator.MD5(etCurrentTransactionPin.getText().toString()))) {
												if (etNewTransactionPin.getText().toString()
														.equals(etConfirmTransactionPin.getText().toString())) {
													valid = true;
												} else {
													Toast.makeText(mContext,
															"New  Transaction Pin and Confirm Transaction Pin is not same",
															Toast.LENGTH_SHORT).show();
												}

											} else {

												Toast.makeText(mContext, "Current Transaction Pin is not same",
														Toast.LENGTH_SHORT).show();
											}
										} else {

											Toast.makeText(mContext, "Confirm Transaction Pin  Must be of 4 digit",
													Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(mContext, "New Transaction Pin Must be of 4 digit",
												Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(mContext, "Current Transaction Pin Must be of 4 digit",
											Toast.LENGTH_SHORT).show();
								}
							} else {

								Toast.makeText(mContext, "New  Password and Confirm Password is not same",
										Toast.LENGTH_SHORT).show();
							}

						} else {

							Toast.makeText(mContext, "Current Password and Mobile Password is not same",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(mContext, "Confirm Password Must be of 6 digit", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mContext, "New Password Must be of 6 digit", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext, "Current Password Must be of 6 digit", Toast.LENGTH_SHORT).show();
			}

			// true only when every rule above has passed.
			return valid;
		}

	}
}
