/*
 * Reports menu: a two-row list opens Transaction History for a result or shows the business
 * summary dialog, back closes the screen with no result, and logout closes it with result 2 after
 * a confirmation. Result 2 is the logout signal, sent up from here and also passed on when a child
 * screen returns it, so a logout deeper down closes each screen in turn.
 */
package com.rennemex.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rennemex.R;
import com.rennemex.adapter.CustomListAdapter;

public class ReportActivity extends Activity {
	ListView lvReport;
	Button btnBack, btnLogout;
	/**
	 * These arrays run parallel to each other and to the click positions 0 and 1 handled below.
	 */
	String values[] = { "Transaction History", "Business Summary" };
	Integer images[] = { R.drawable.transaction, R.drawable.balance };

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// a screen opened from here logged out; pass the logout on to Home
		if (resultCode == 2) {
			setResult(2);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_layout);

		lvReport = (ListView) findViewById(R.id.lvReport);
		btnBack = (Button) findViewById(R.id.btnPrevious);
		btnLogout = (Button) findViewById(R.id.btnLogout);
		TextView header = (TextView) findViewById(R.id.tv_headerText);
		header.setText("Reports");

		lvReport.setAdapter(new CustomListAdapter(this, values, images));
		lvReport.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					// Request code 11 is not checked on return, since onActivityResult looks only
					// at the result code.
					startActivityForResult(new Intent(ReportActivity.this, TransactionHistory.class), 11);
				} else if (position == 1) {
					// The summary is a dialog on this screen, so it returns no result.
					new SummryDialog(ReportActivity.this).show();
				}
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Back sets no result, so the opener gets RESULT_CANCELED and stays logged in.
				finish();
			}
		});

		btnLogout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				new AlertDialog.Builder(ReportActivity.this).setTitle("Exit Application")
						.setMessage("Are you sure you want to Logout?")
						.setPositiveButton("YES", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// This is the same code 2 that onActivityResult passes upward.
								setResult(2);
								finish();
							}
						}).setNegativeButton("NO", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		});
	}
}
