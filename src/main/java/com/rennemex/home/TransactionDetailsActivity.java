/*
 * Shows one transaction's fields, which arrive as string extras on the starting Intent, and offers
 * back, logout and print actions. onCreate reads the extras once into fields. Those fields fill
 * the text views and are reused later to build the receipt in onOptionsItemSelected, so printing
 * relies on onCreate having run first. Back just finishes the screen. Logout asks for confirmation
 * and, on YES, finishes with result code 22. Print formats a fixed-width text receipt and starts
 * GetBTPairedDevices with it under the "message" extra.
 */
package com.rennemex.home;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.rennemex.R;

public class TransactionDetailsActivity extends Activity {

	TextView tv_productName,tv_referenceNumber,tv_requestTime,tv_topupValue,tv_transactionSummary,tv_pin,tv_RequestID;
	Context context;
	Button btnBack,btnLogout;
	
	/**
	 * Raw extra values kept after onCreate so the print handler can reuse them; any of them is
	 * null if its key was absent, and string concatenation then prints it as "null".
	 */
	String proname,refNo,reqTime,Topupvalue,Transummary,pin,requestID;
	Bundle bundle;
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.transaction_detils_popup);
		TextView header=(TextView)findViewById(R.id.tv_headerText);
		header.setText("Transaction Details");
	
		tv_productName=(TextView)findViewById(R.id.tv_productName);
		tv_referenceNumber=(TextView)findViewById(R.id.tv_referenceNumber);
		tv_requestTime=(TextView)findViewById(R.id.tv_requestTime);
		tv_topupValue=(TextView)findViewById(R.id.tv_topupValue);
		tv_transactionSummary=(TextView)findViewById(R.id.tv_transactionSummary);
		tv_pin=(TextView)findViewById(R.id.tv_pin);
		tv_RequestID=(TextView)findViewById(R.id.tv_requestID);
		btnBack=(Button)findViewById(R.id.btnPrevious);
		btnLogout=(Button)findViewById(R.id.btnLogout);
		// Every read below assumes the Intent carried extras; getExtras returns null otherwise,
		// and the first getString would then throw.
		bundle=getIntent().getExtras();
		requestID=bundle.getString("RequestID");
		proname=bundle.getString("productname");
		refNo=bundle.getString("referencenumber");
		reqTime=bundle.getString("requesttime");
		Topupvalue=bundle.getString("topupvalue");
		Transummary=bundle.getString("transactionsummary");
		pin=bundle.getString("responsepin");
		
		tv_RequestID.setText(requestID);
		tv_productName.setText(proname);
		tv_referenceNumber.setText(refNo);
		tv_requestTime.setText(reqTime);
		tv_topupValue.setText(Topupvalue);
		tv_transactionSummary.setText(Transummary);
		// An empty PIN leaves tv_pin with whatever text the layout gives it. A missing responsepin
		// extra makes pin null and this call throws, so callers must always pass that key.
		if(!pin.isEmpty())
			tv_pin.setText(pin);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnLogout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new builder is made on each tap. A result is set only when YES is chosen, so
				// NO leaves this screen open and sets no result.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(TransactionDetailsActivity.this);
				 alertDialog.setTitle("Exit Application");
		         alertDialog.setMessage("Are you sure you want to Logout?");
		         alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int which) {
		        	// result code 22 tells the calling screen to log out as well
		        	setResult(22);
		 			finish();
		         }

				public void onClick(View v) {
					
				}

		     });
		     
		     alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int which) {
		        	 dialog.dismiss();
		         } 

				public void onClick(View v) {
					
				}
		     });

		alertDialog.show();
			}
		});
	     
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.print_menu, menu);
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue=false;
	    switch (item.getItemId()) {

	    case R.id.myacc_print:
	    			// build the receipt text and hand it to the Bluetooth printer screen
	    			String message = "--------------------------------\n";
	    			message+="      Transaction Details\n";
	    			message+="--------------------------------\n";
	    			message+="Product\nName      : "+proname+"\n";
	    			message+="\n";
	    			message+="Request\nTime      : "+reqTime+"\n";
	    			message+="\n";
	    			message+="Topup\nValue     : "+Topupvalue+"\n";
	    			message+="\n";
	    			message+="Reference\nNumber    : "+refNo+"\n";
	    			message+="\n";
	    			message+="Transaction\nSummary   : "+Transummary+"\n";
	    			message+="\n";
	    			message+="PIN       : "+pin+"\n";
	    			
	    			Intent intent=new Intent(this,GetBTPairedDevices.class);
	    			intent.putExtra("message", message);
	    			startActivity(intent);
	    			// Returning true marks the item as handled here.
	    			returnValue = true;
	    		    break;
	    

	    default:
	        // Items other than print are left to the framework's default handling.
	        returnValue = super.onOptionsItemSelected(item);
	        break;
	    }

	    return returnValue;
	}
}
