/*
 * Shows the logged-in agent's account details and lets the user print them or log out. onCreate
 * binds the views, shows a progress dialog and starts the getPersonalInfo runnable on a worker
 * thread. That runnable signs a request with a checksum, calls the server through HttpConn, and
 * parses the JSON reply into a MyAccountInfo. It then posts back to the main thread through the
 * shared handler, either to fill the text views or to show an error, and dismisses the progress
 * dialog in every case. The print menu item reuses the same MyAccountInfo to build a text receipt
 * and hands it to GetBTPairedDevices.
 */
package com.rennemex.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rennemex.AppData;
import com.rennemex.HttpConn;
import com.rennemex.MD5Generator;
import com.rennemex.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccount extends Activity
{
	Button btnLogout,btnBack;
	TextView tvHeaderText,tv_acc_name,tv_balance,tv_email,tv_addr1,tv_addr2,tv_phone1,tv_phone2,tv_imei,tv_altPhone,tv_name
	,tv_idProof,tv_IDnumber,tv_area_name,tv_zipCode,tv_stateName,tv_billingTemp,tv_salesEx;
	
	/**
	 * Created in onCreate. Whichever path the background fetch ends on dismisses it.
	 */
	ProgressDialog pd=null;
	/**
	 * Null until the worker thread receives a non-null server reply. It is written on the worker
	 * thread and read from the menu handler on the main thread.
	 */
	MyAccountInfo myAccountInfo;
	/**
	 * Created together with the activity on the main thread, so every runnable posted to it runs
	 * where views and dialogs may be touched.
	 */
	Handler handler=new Handler();
	MD5Generator md5Generator=new MD5Generator();
	HttpConn httpConn=new HttpConn();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account);
		
		btnLogout=(Button)findViewById(R.id.btnLogout);
		btnBack=(Button)findViewById(R.id.btnPrevious);
		tvHeaderText=(TextView)findViewById(R.id.tv_headerText);
		tv_acc_name=(TextView)findViewById(R.id.tv_acc_name_agent);
		tv_balance=(TextView)findViewById(R.id.tv_acc_balance);
		tv_email=(TextView)findViewById(R.id.tv_email_agent);
		tv_addr1=(TextView)findViewById(R.id.tv_addr1_agent);
		tv_addr2=(TextView)findViewById(R.id.tv_addr2_agent);
		tv_phone1=(TextView)findViewById(R.id.tv_acc_phone1_agent);
		tv_phone2=(TextView)findViewById(R.id.tv_acc_phone2_agent);
		tv_imei=(TextView)findViewById(R.id.tv_imei_agent);
		tv_altPhone=(TextView)findViewById(R.id.tv_acc_altPhone_agent);
		tv_name=(TextView)findViewById(R.id.tv_name_agent);
		tv_idProof=(TextView)findViewById(R.id.tv_idProof_agent);
		tv_IDnumber=(TextView)findViewById(R.id.tv_acc_idNumber_agent);
		tv_area_name=(TextView)findViewById(R.id.tv_areaName_agent);
		tv_zipCode=(TextView)findViewById(R.id.tv_zipCode_agent);
		tv_stateName=(TextView)findViewById(R.id.tv_stateName_agent);
		tv_billingTemp=(TextView)findViewById(R.id.tv_acc_billing_temp_agent);
		tv_salesEx=(TextView)findViewById(R.id.tv_salesExe_agent);
		
		tvHeaderText.setText("My Account");
		
		// The dialog is shown before the thread starts, so it already exists when any posted
		// callback calls pd.dismiss().
		pd=ProgressDialog.show(this, "please wait.", null);
		pd.setContentView(R.layout.progress);
		
		// The HTTP call runs off the main thread. Results come back only through handler.post.
		Thread thread=new Thread(getPersonalInfo);
		thread.start();
		
		btnLogout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				new AlertDialog.Builder(MyAccount.this)
				.setTitle("Exit Application")
				.setMessage("Are you sure you want to Logout?")
				.setPositiveButton("YES", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// Result code 2 is set before finish so the launching activity can tell a
						// logout from the Back button. Back finishes without setting a result,
						// which leaves the default RESULT_CANCELED.
						MyAccount.this.setResult(2);
						MyAccount.this.finish();
						
					}
					public void onClick(View v){
						
					}
				})
				.setNegativeButton("NO", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
					}
					public void onClick(View v){
						
					}
				}).show();
			}
		});
		
		
		btnBack.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v)
			{
				// Leaves this screen without setting a result code.
				MyAccount.this.finish();
			}
		});
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	    // Inflate the menu;
		getMenuInflater().inflate(R.menu.print_menu, menu); 
		// Returning true makes the inflated print menu visible.
		return true;
	}
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
	{
	    boolean result=false;
		switch (item.getItemId()) 
	    {
	        case R.id.myacc_print:
	        	// Before any reply arrives there is nothing to print, so the selection is consumed
	        	// without doing anything.
	        	if(myAccountInfo==null)
	        		return true;
	        	// Labels are padded to ten characters before the colon so the values line up.
	        	// "Billing Template" and "Sales Executive" are too long for that width, so they
	        	// are split over two lines.
	        	String str="";
		    	str=str+"--------------------------------\n";
		    	str=str+"          My Account\n";
		    	str=str+"--------------------------------\n";
		    	str=str+"IMEI      : "+myAccountInfo.getIMEI()+"\n\n";
		    	str=str+"Phone1    : "+myAccountInfo.getPhone1()+"\n\n";
		    	str=str+"Phone2    : "+myAccountInfo.getPhone2()+"\n\n";
		    	str=str+"Alt Phone : "+myAccountInfo.getAltPhone()+"\n\n";
		    	str=str+"Name      : "+myAccountInfo.getName()+"\n\n";
		    	str=str+"Balance   : "+myAccountInfo.getBalance()+"\n\n";
		    	str=str+"Acc Name  : "+myAccountInfo.getAccountName()+"\n\n";
		    	str=str+"ID Proof  : "+myAccountInfo.getIDProofType()+"\n\n";
		    	str=str+"ID Number : "+myAccountInfo.getIDNumber()+"\n\n";
		    	str=str+"Address1  : "+myAccountInfo.getAddress1()+"\n\n";
		    	str=str+"Address2  : "+myAccountInfo.getAddress2()+"\n\n";
		    	str=str+"Area Name : "+myAccountInfo.getAreaName()+"\n\n";
		    	str=str+"Zipcode   : "+myAccountInfo.getAreaZipCode()+"\n\n";
		    	str=str+"State Name: "+myAccountInfo.getStateName()+"\n\n";
		    	
		    	str=str+"Billing\n";
		    	str=str+"Template  : "+myAccountInfo.getBillingTemplate()+"\n\n";
		    	str=str+"Sales\n";
		    	str=str+"Executive : "+myAccountInfo.getSaleExecutive()+"\n\n";
		    	
		    	str=str+"Email     : "+myAccountInfo.getEmail()+"\n\n";
		    	
		    	// GetBTPairedDevices receives the finished receipt text under the "message" extra.
		    	Intent i=new Intent(MyAccount.this,GetBTPairedDevices.class);
		    	i.putExtra("message", str);
		    	startActivity(i);
		    	result=true;
		        break;
	    default:
	        // Any other item goes to the default Activity handling.
	        result = super.onOptionsItemSelected(item);
	        break;
	    }
	    return result;
	}
	/**
	 * Runs on the worker thread started in onCreate. Each outcome (no reply, error code, success,
	 * or exception) posts a runnable that dismisses pd, so the progress dialog never stays open.
	 */
	Runnable getPersonalInfo=new Runnable()
	{
		@SuppressWarnings("deprecation")
		public void run()
		{
			try
			{
	 			
				// checksum = MD5(SHA1("loginId|publicKey"))
	 			String Key=AppData.getUserInfo().getLoginID()+"|"+AppData.getUserInfo().getpublickey();
	 			String sha1=md5Generator.SHA1(Key);
				String generatedKey=md5Generator.MD5(sha1);
				
				// Both the login id and the checksum go into the URL as path segments after their
				// literal labels.
				String URL=AppData.hostURL+"/GetPersonalInfo/LoginId/"+AppData.getUserInfo().getLoginID()+"/Checksum/"+generatedKey;
	 			
	 			String getPersonalInfoStr=httpConn.createHttpConn(URL, MyAccount.this);
				
				// A null return from createHttpConn is treated as no connection, and the conn_msg
				// string resource is shown.
				if(getPersonalInfoStr==null)
				{
					handler.post(new Runnable()
					{
	 					@SuppressWarnings("deprecation")
						public void run() 
	 					{
	 						pd.dismiss();
	 						Toast.makeText(MyAccount.this, getString(R.string.conn_msg), Toast.LENGTH_SHORT).show();
	 					}
	 				});
				}
				else
				{
					// This is assigned before the response code is checked, so it is non-null even
					// when the server answers with an error code.
					myAccountInfo=new MyAccountInfo();
					final JSONObject jsonObject = new JSONObject(getPersonalInfoStr);
					
					// getString throws JSONException if ResponseCode is absent. The outer catch
					// then reports the error.
					final String resCode=jsonObject.getString("ResponseCode");
					// The fields are filled only when ResponseCode is exactly "000". Any other
					// code shows the server's description instead.
					if(resCode.equals("000"))
					{
						// Each key falls back to "Not Available" when it is absent, so every value
						// later appended or printed is a string rather than an unset field.
						if(jsonObject.has("AccountName"))
							myAccountInfo.setAccountName(jsonObject.getString("AccountName"));
						else
							myAccountInfo.setAccountName("Not Available");
						// Balance arrives in hundredths and is divided by 100 as a double. For
						// example, "12345" becomes "123.45" and "500" becomes "5.0". A non-numeric
						// value throws NumberFormatException, which lands in the outer catch.
						if(jsonObject.has("Balance"))
							myAccountInfo.setBalance(""+((Double.parseDouble(jsonObject.getString("Balance")))/100));
						else
							myAccountInfo.setBalance("Not Available");
						if(jsonObject.has("IDProofType"))
							myAccountInfo.setIDProofType(jsonObject.getString("IDProofType"));
						else
							myAccountInfo.setIDProofType("Not Available");
						if(jsonObject.has("IDNumber"))
							myAccountInfo.setIDNumber(jsonObject.getString("IDNumber"));
						else
							myAccountInfo.setIDNumber("Not Available");
						if(jsonObject.has("ResellerCategory"))
							myAccountInfo.setResellerCategory(jsonObject.getString("ResellerCategory"));
						else
							myAccountInfo.setResellerCategory("Not Available");
						if(jsonObject.has("BillingTemplate"))
							myAccountInfo.setBillingTemplate(jsonObject.getString("BillingTemplate"));
						else
							myAccountInfo.setBillingTemplate("Not Available");
						if(jsonObject.has("SaleExecutive"))
							myAccountInfo.setSaleExecutive(jsonObject.getString("SaleExecutive"));
						else
							myAccountInfo.setSaleExecutive("Not Available");
						if(jsonObject.has("DiscountMatrix"))
							myAccountInfo.setDiscountMatrix(jsonObject.getString("DiscountMatrix"));
						else
							myAccountInfo.setDiscountMatrix("Not Available");
						if(jsonObject.has("Name"))
							myAccountInfo.setName(jsonObject.getString("Name"));
						else
							myAccountInfo.setName("Not Available");
						
						if(jsonObject.has("Phone1"))
							myAccountInfo.setPhone1(jsonObject.getString("Phone1"));
						else
							myAccountInfo.setPhone1("Not Available");
						if(jsonObject.has("Phone2"))
							myAccountInfo.setPhone2(jsonObject.getString("Phone2"));
						else
							myAccountInfo.setPhone2("Not Available");
						if(jsonObject.has("AltPhone"))
							myAccountInfo.setAltPhone(jsonObject.getString("AltPhone"));
						else
							myAccountInfo.setAltPhone("Not Available");
						if(jsonObject.has("IMEI"))
							myAccountInfo.setIMEI(jsonObject.getString("IMEI"));
						else
							myAccountInfo.setIMEI("Not Available");
						
						if(jsonObject.has("Email"))
							myAccountInfo.setEmail(jsonObject.getString("Email"));
						else
							myAccountInfo.setEmail("Not Available");
						if(jsonObject.has("Address1"))
							myAccountInfo.setAddress1(jsonObject.getString("Address1"));
						else
							myAccountInfo.setAddress1("Not Available");
						if(jsonObject.has("Address2"))
							myAccountInfo.setAddress2(jsonObject.getString("Address2"));
						else
							myAccountInfo.setAddress2("Not Available");
						
						if(jsonObject.has("AreaName"))
							myAccountInfo.setAreaName(jsonObject.getString("AreaName"));
						else
							myAccountInfo.setAreaName("Not Available");
						if(jsonObject.has("AreaZipCode"))
							myAccountInfo.setAreaZipCode(jsonObject.getString("AreaZipCode"));
						else
							myAccountInfo.setAreaZipCode("Not Available");
						
						if(jsonObject.has("State"))
							myAccountInfo.setState(jsonObject.getString("State"));
						else
							myAccountInfo.setState("Not Available");
						if(jsonObject.has("StateName"))
							myAccountInfo.setStateName(jsonObject.getString("StateName"));
						else
							myAccountInfo.setStateName("Not Available");
						
						// Writes a few parsed fields to standard output for debugging.
						System.out.println("=========\nName:"+myAccountInfo.getAccountName()+"\nBalance:"+myAccountInfo.getBalance()+"\nEmail:"+myAccountInfo.getEmail()+
								"\nAddress1:"+myAccountInfo.getAddress1()+"\nAddress2:"+myAccountInfo.getAddress2()+"\nPhone:"+myAccountInfo.getPhone1());
						
						handler.post(new Runnable()
						{
							public void run() 
			 				{
								// append adds to any text the view already holds from the layout
								// rather than replacing it.
								tv_acc_name.append(myAccountInfo.getAccountName());
								tv_balance.append(myAccountInfo.getBalance());
								tv_email.append(myAccountInfo.getEmail());
								tv_addr1.append(myAccountInfo.getAddress1());
								tv_addr2.append(myAccountInfo.getAddress2());
								tv_phone1.append(myAccountInfo.getPhone1());
								tv_phone2.append(myAccountInfo.getPhone2());
								tv_imei.append(myAccountInfo.getIMEI());
								tv_altPhone.append(myAccountInfo.getAltPhone());
								tv_name.append(myAccountInfo.getName());
								tv_idProof.append(myAccountInfo.getIDProofType());
								tv_IDnumber.append(myAccountInfo.getIDNumber());
								tv_area_name.append(myAccountInfo.getAreaName());
								tv_zipCode.append(myAccountInfo.getAreaZipCode());
								tv_stateName.append(myAccountInfo.getStateName());
								tv_billingTemp.append(myAccountInfo.getBillingTemplate());
								tv_salesEx.append(myAccountInfo.getSaleExecutive());
				        		// The dialog is dismissed only after every view has been filled.
				        		pd.dismiss();
			 				}
			 			});
						
					}
					else
					{
						// Runs for any ResponseCode other than "000".
						handler.post(new Runnable()
						{
		 					@SuppressWarnings("deprecation")
							public void run() 
		 					{
		 						pd.dismiss();
		 						// The JSON lookup runs inside the posted runnable, so its checked
		 						// exception must be caught here. The outer catch on the worker
		 						// thread cannot see it.
		 						try 
		 						{
									Toast.makeText(MyAccount.this, jsonObject.getString("ResponseDescription"), Toast.LENGTH_SHORT).show();
								} catch (JSONException e) 
								{
									e.printStackTrace();
								}
		 					}
		 				});
					}
					
				}
				
			}
			catch (final Exception e) 
			{
				// This catches failures from checksum generation, HTTP, JSON parsing and the
				// Balance number parse alike. The exception is declared final so the posted
				// runnable can read its message.
				handler.post(new Runnable()
				{
 					@SuppressWarnings("deprecation")
					public void run() 
 					{
 						pd.dismiss();
 						Toast.makeText(MyAccount.this, "Got Exception"+e.getMessage(), Toast.LENGTH_SHORT).show();
 					}
 				});
				e.printStackTrace();
			}
		}
	};
}
