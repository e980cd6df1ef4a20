/*
 * Hosts a three-tab screen (Home, Favourite, Balance) and fetches the agent's personal info from
 * the web service on a background thread. onCreate shows a progress dialog and starts a fetch that
 * stores the account name and phone in AppData. Picking the Balance tab shows the dialog again,
 * fetches the balance, toasts it and switches back to Home, so that tab acts as a button rather
 * than a page. Results reach the UI thread through the shared handler.
 */
package com.rennemex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.Toast;

import com.rennemex.favourite.FavouriteTab;
import com.rennemex.home.HomeScreen;
import com.rennemex.home.MyAccountInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ButtonPayActivity extends TabActivity implements
		TabHost.OnTabChangeListener {
	TabHost tabHost;
	Intent intent;
	TabHost.TabSpec spec;

	Resources res;
	MyAccountInfo myAccountInfo;
	/**
	 * Shared by the UI thread and the fetch threads. Each fetch replaces it before starting, and
	 * the posted callbacks dismiss whichever dialog it holds at that moment.
	 */
	ProgressDialog pd = null;

	/**
	 * Created on the UI thread, so the runnables posted to it run there, which Toast and dialog
	 * calls need.
	 */
	Handler handler = new Handler();
	MD5Generator md5Generator = new MD5Generator();
	HttpConn httpConn = new HttpConn();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);

		// Shown before the first fetch starts, so the background thread's dismiss has a dialog to
		// close.
		pd = ProgressDialog.show(this, "please wait.", null);
		pd.setContentView(R.layout.progress);
		pd.setCancelable(true);

		getPersonalInfo(false);

		res = getResources();
		tabHost = getTabHost();

		// Tab for Home
		intent = new Intent().setClass(this, HomeScreen.class);
		spec = tabHost
				.newTabSpec("Home")
				.setIndicator("Home")
				.setContent(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		tabHost.addTab(spec);

		// Tab for Favourite
		intent = new Intent().setClass(this, FavouriteTab.class);
		spec = tabHost
				.newTabSpec("Favourite")
				.setIndicator("Favourite")
				.setContent(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		tabHost.addTab(spec);

		// Tab for Balance

		intent = new Intent().setClass(this, HomeScreen.class);
		// The Balance tab reuses HomeScreen as its content; once the balance is shown, the fetch
		// callback selects tab 0 again.
		spec = tabHost
				.newTabSpec("Balance")
				.setIndicator("Balance")
				.setContent(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		tabHost.addTab(spec);

		// Child indices 0, 1 and 2 follow the addTab order Home, Favourite, Balance, and
		// onTabChanged relies on the same order.
		tabHost.setCurrentTab(0);
		tabHost.getTabWidget().getChildAt(0)
				.setBackgroundResource(R.drawable.home_active);
		tabHost.getTabWidget().getChildAt(1)
				.setBackgroundResource(R.drawable.favourite);

		tabHost.getTabWidget().getChildAt(2)
				.setBackgroundResource(R.drawable.balance);

		tabHost.setOnTabChangedListener(this);

	}

	/**
	 * Gives the selected tab its active drawable and resets the other two. tabId is matched
	 * case-insensitively against the tag strings set in onCreate.
	 */
	public void onTabChanged(String tabId) {

		if (tabId.equalsIgnoreCase("Home")) {
			tabHost.getTabWidget()
					.getChildAt(tabHost.getCurrentTab())
					.setBackgroundResource(R.drawable.home_active);
			tabHost.getTabWidget().getChildAt(1)
					.setBackgroundResource(R.drawable.favourite);

			tabHost.getTabWidget().getChildAt(2)
					.setBackgroundResource(R.drawable.balance);
		} else if (tabId.equalsIgnoreCase("Favourite")) {
			tabHost.getTabWidget()
					.getChildAt(tabHost.getCurrentTab())
					.setBackgroundResource(R.drawable.favourite_active);

			tabHost.getTabWidget().getChildAt(0)
					.setBackgroundResource(R.drawable.home);
			tabHost.getTabWidget().getChildAt(2)
					.setBackgroundResource(R.drawable.balance);
		} else if (tabId.equalsIgnoreCase("Balance")) {
			tabHost.getTabWidget()
					.getChildAt(tabHost.getCurrentTab())
					.setBackgroundResource(R.drawable.balance_active);

			tabHost.getTabWidget().getChildAt(0)
					.setBackgroundResource(R.drawable.home);
			tabHost.getTabWidget().getChildAt(1)
					.setBackgroundResource(R.drawable.favourite);

			// Only the Balance tab triggers network work. Its callback calls setCurrentTab(0),
			// which re-enters this method through the Home branch.
			pd = ProgressDialog.show(this, "please wait.", null);
			pd.setContentView(R.layout.progress);
			pd.setCancelable(true);
			getPersonalInfo(true);

		}

	}

	/**
	 * Builds the checksum by passing "loginID|publickey" through md5Generator.SHA1 and then MD5.
	 * It then calls GetPersonalInfo with path-style parameters and parses the JSON reply on a new
	 * thread; isBalance chooses between showing the balance and saving name and phone to AppData.
	 * AppData.getUserInfo() must already be set; otherwise the NullPointerException lands in the
	 * catch and the connection message is shown.
	 */
	private void getPersonalInfo(final boolean isBalance) {

		new Thread(new Runnable() {
			public void run() {

				try {

					String pKey = md5Generator.SHA1(AppData.getUserInfo()
							.getLoginID()
							+ "|"
							+ AppData.getUserInfo().getpublickey()

					);
					pKey = md5Generator.MD5(pKey);

					String Url = AppData.hostURL + "/GetPersonalInfo"
							+ "/LoginId/" + AppData.getUserInfo().getLoginID()
							+ "/Checksum/" + pKey;
					System.out.println("URL===>\n" + Url);
					String response = httpConn.createHttpConn(Url,
							ButtonPayActivity.this);

					myAccountInfo = new MyAccountInfo();
					final JSONObject jsonObject = new JSONObject(response);

					// "000" is the only response code treated as success; any other code shows the
					// server's ResponseDescription.
					if (jsonObject.getString("ResponseCode").equals("000")) {

						if (isBalance) {

							if (jsonObject.has("Balance")) {
								// The balance arrives in hundredths and is divided by 100 as a
								// double, so "12345" is shown as 123.45 and "1000" as 10.0.
								myAccountInfo
										.setBalance(""
												+ (Double.parseDouble(jsonObject
														.getString("Balance")) / 100));
							} else {
								myAccountInfo.setBalance("Not Available");
							}
							System.out.println("=========\nBalance:"
									+ myAccountInfo.getBalance());
							handler.post(new Runnable() {
								public void run() {
									Toast.makeText(
											ButtonPayActivity.this,
											"Your Current Balance is "
													+ myAccountInfo.getBalance()
													+ "  .", Toast.LENGTH_SHORT)
											.show();
									pd.dismiss();
									tabHost.setCurrentTab(0);
								}
							});

						} else {
							MyAccountInfo info = new MyAccountInfo();

							// Fields absent from the reply stay unset on the new object, which
							// still replaces AppData's info.
							if (jsonObject.has("AccountName")) {
								info.setAccountName(jsonObject
										.getString("AccountName"));
							}

							if (jsonObject.has("Phone1")) {
								info.setPhone1(jsonObject.getString("Phone1"));
							}

							AppData.setMyInfo(info);
							System.out.println("Agent Name is "
									+ info.getAccountName() + " Phone is "
									+ info.getPhone1());

							handler.post(new Runnable() {
								public void run() {

									pd.dismiss();

								}
							});
						}

					} else {
						// jsonObject is final so this runnable can read ResponseDescription. A
						// missing key only prints the stack trace, and the dialog is already
						// dismissed by then.
						handler.post(new Runnable() {
							public void run() {
								pd.dismiss();

								try {
									Toast.makeText(
											ButtonPayActivity.this,
											jsonObject
													.getString("ResponseDescription"),
											Toast.LENGTH_SHORT).show();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

					}
				} catch (Exception e) {
					// Covers a failed request, an unparseable body and missing keys such as
					// ResponseCode; in each case the user sees the generic connection message.
					e.printStackTrace();
					handler.post(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(ButtonPayActivity.this,
									getString(R.string.conn_msg),
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Consumes the back key and sends it to the exit confirmation; other keys get the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("Key Event:" + event.getAction() + ",keyCode"
				+ keyCode);
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		onBackPressed();
		return true;

	}

	@Override
	public void onBackPressed() {
		// Asks before closing: YES finishes this activity, and NO only dismisses the dialog.
		new AlertDialog.Builder(this)
				.setTitle("Exit Application")
				.setMessage("Are you sure you want to Exit")
				.setPositiveButton("YES",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								ButtonPayActivity.this.finish();

							}

							public void onClick(View v) {

							}

						})
				.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

					public void onClick(View v) {

					}
				}).show();
	}
}
