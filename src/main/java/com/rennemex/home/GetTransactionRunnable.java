/*
 * Fetches transaction records from the server on a background thread and hands them to the screen
 * that shows them. Each constructor picks one mode: a date-range list between previousDate and
 * currentDate, or a lookup by a single reference number from the query dialog. run() builds a
 * checksummed TransactionDetails URL and calls HttpConn. It then splits the JSON reply's parallel
 * arrays into one TransactionDetails per row. Every UI step (dismissing the progress dialog,
 * toasts, starting the next activity) is posted through the supplied Handler. A list result is
 * passed on through AppData.transactionArray, and a query result through Intent extras built from
 * its first record.
 */
package com.rennemex.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.rennemex.AppData;
import com.rennemex.HttpConn;
import com.rennemex.MD5Generator;
import com.rennemex.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Meant to run on a worker thread; the handler must belong to the thread that owns pd and
 * mContext, since all UI work is posted there.
 */
public class GetTransactionRunnable implements Runnable{
	Context mContext=null;
	String refNo=null;
	/**
	 * Each constructor sets exactly one of these two flags to true; run() reads only
	 * transactionQuerySearch.
	 */
	boolean lastTransactionSearch,transactionQuerySearch;
	/**
	 * Passed unchanged into both the checksum text and the URL path, so their format is whatever
	 * the server expects; they stay null in query mode.
	 */
	String currentDate=null,previousDate=null;
	/**
	 * Set only by the query constructor and dismissed once a record is found; null in list mode.
	 */
	TransactionHistory.TransactionQuery transactionQueryDialog;
	ProgressDialog pd=null;
	Handler handler=null;
	MD5Generator md5Generator=new MD5Generator();
	HttpConn httpConn=new HttpConn();
	/**
	 * Parallel column lists: index i of each one belongs to the same transaction. They are
	 * recreated on each successful reply and filled from the JSON arrays of the same names.
	 */
	ArrayList<String> 
	ProviderProductRequestID,
	ProductType,
	RequestType,
	ProviderAuditID,
	RequestTime,
	Product,
	ProductCode,
	Currency,
	Batch,
	ReferenceNumber,
	TopUpValue,
	TopUpValueRes,
	TopUpValuePro,
	TransactionResponseCode,
	TransactionResponseDescription,
	ResponsePin;
	/**
	 * Rows built from the column lists; read inside the posted UI runnable after run() has
	 * finished filling it.
	 */
	ArrayList<TransactionDetails> transactionArray;
	
	/**
	 * Constructor Called only for Transaction List:: Last Approach
	 * */
	public GetTransactionRunnable(Context context ,ProgressDialog pd,Handler handler,String currentDate,String previousDate) {
		// List mode: records between previousDate (start) and currentDate (end); refNo stays null
		// and the reference field is sent empty.
		this.mContext=context;
		this.pd=pd;
		this.handler=handler;
		this.currentDate=currentDate;
		this.previousDate=previousDate;
		System.out.println("Current Date:"+this.currentDate+"Previous Date:"+this.previousDate);
		lastTransactionSearch=true;
		transactionQuerySearch=false;
	}
	
	/**
	 * Constructor Called Only for Transaction Query
	 */
	public GetTransactionRunnable(TransactionHistory.TransactionQuery transactionQueryDialog, Context context,
			ProgressDialog pd, Handler handler,String RefNo) {
		// Query mode: a lookup by reference number with empty date fields; the dialog is kept so
		// it can be closed when a record is found.
		this.mContext=context;
		this.pd=pd;
		this.handler=handler;
		this.refNo=RefNo;
		this.transactionQueryDialog=transactionQueryDialog;
		transactionQuerySearch=true;
		lastTransactionSearch=false;
		
	}

	@Override
	public void run() {
		try{
			                    // The URL is built as path segments in a fixed order (LoginId,
			                    // RecordLimit, StartTime, EndTime, ReferenceNumber, Checksum),
			                    // each name followed by its value.
			                    String URL = null;
				               if(transactionQuerySearch)
				               {
				            	    // Checksum input joins six fields with '|' in the same order
				            	    // as the URL: login ID, record limit, start, end, reference
				            	    // and public key, with the three unused ones empty. For login
				            	    // u1, reference R9 and key k the text is u1||||R9|k.
				            	    String msg=
					    				AppData.getUserInfo().getLoginID()
					    				+"|"+
					    				"|"+
					    				"|"+
					    				"|"+
					    				refNo+				
					    				"|"+
					    				AppData.getUserInfo().getpublickey();
					    				
					                   // The text goes through md5Generator.SHA1 and then
					                   // md5Generator.MD5 in that order; swapping the two steps
					                   // gives a different checksum.
					                   msg=  md5Generator.SHA1(msg);
					                  msg=md5Generator.MD5(msg);
					                  
							// Empty values leave an empty segment, so the URL holds '//' where the
							// RecordLimit, StartTime and EndTime values would be, keeping each
							// value at its fixed position.
							URL=	AppData.hostURL+"/"+"TransactionDetails"+
					    				"/"+"LoginId"+ 
					    				"/"+AppData.getUserInfo().getLoginID()+
					    				"/"+"RecordLimit"+
					    				"/"+ //RecordLimit 
					    				"/"+"StartTime"+
					    				"/"+
					    				"/"+"EndTime"+
					    				"/"+
					    				"/"+"ReferenceNumber"+
					    				"/"+
					    				refNo+
					    				"/"+"Checksum"+
					    				"/"+
					    				msg;
				                   }
				                   else
				                   {
				                	                	   // Same six-field layout with previousDate and
				                	                	   // currentDate in the start and end slots and an
				                	                	   // empty record limit and reference: for login u1,
				                	                	   // dates A and B and key k the text is u1||A|B||k.
				                	                	   String msg=
									    				AppData.getUserInfo().getLoginID()
									    				+"|"+
									    				""+"|"+
									    				previousDate+"|"+
									    				currentDate+"|"+
									    				""+"|"+
									    				AppData.getUserInfo().getpublickey();
									    				
									                   msg=  md5Generator.SHA1(msg);
									                  msg=md5Generator.MD5(msg);
									                  
							URL=AppData.hostURL+"/"+"TransactionDetails"+
						    				"/"+"LoginId"+ 
						    				"/"+AppData.getUserInfo().getLoginID()+
						    				"/"+"RecordLimit"+
						    				"/"+""+ 
						    				"/"+"StartTime"+
						    				"/"+ previousDate+
						    				"/"+"EndTime"+ 
						    				"/"+ currentDate +
						    				"/"+"ReferenceNumber"+
						    				"/"+"" +
						    				"/"+"Checksum"+
						    				"/"+
						    				msg;
				                   }
			
			          System.out.println("URL===>\n"+URL);
			           // Blocking network call, which is why run() must be on a worker thread; a
			           // null reply is treated as a connection failure.
			           String response=httpConn.createHttpConn(URL, mContext);
			           System.out.println("Response:"+(response==null?null:"****"));			        
			           if(response==null)
			           {
			        	   // UI work is posted to the handler because the dialog and toast must be
			        	   // touched on the thread that created them.
			        	   handler.post(new Runnable() {
								
								@Override
								public void run() {
									pd.dismiss();
									Toast.makeText(mContext,mContext.getString(R.string.conn_msg ), Toast.LENGTH_SHORT).show();
			        		   
								}
						   });
			           }
			           else
			           {
			        	          //*********receive response******************
						final JSONObject jsonObject = new JSONObject(response);
			        	 // Both fields must match exactly, including the spelling 'Successfull';
			        	 // any other pair goes to the else branch and toasts the server's
			        	 // description. A missing field makes getString throw, and the outer catch
			        	 // then shows the message.
			        	 if(jsonObject.getString("ResponseCode").equals("000") && jsonObject.getString("ResponseDescription").equals("Successfull"))
			        	 {			        		
		        	      JSONArray jArray;
		        	      // Lists are recreated here so that a reused instance does not append to
		        	      // rows from an earlier run.
		        	      ProviderProductRequestID=new ArrayList<String>();
		        	      ProductType =new ArrayList<String>();
		        	      RequestType =new ArrayList<String>();
		        	      ProviderAuditID =new ArrayList<String>();
		        	      RequestTime =new ArrayList<String>();
		        	      Product =new ArrayList<String>();
		        	      ProductCode =new ArrayList<String>();
		        	      Currency =new ArrayList<String>();
		        	      Batch =new ArrayList<String>();
		        	      ReferenceNumber =new ArrayList<String>();
		        	      TopUpValue =new ArrayList<String>();
		        	      TopUpValueRes =new ArrayList<String>();
		        	      TopUpValuePro =new ArrayList<String>();
		        	      TransactionResponseCode =new ArrayList<String>();
		        	      TransactionResponseDescription =new ArrayList<String>();
		        	      ResponsePin =new ArrayList<String>();
			        	  		  // Each key is optional, and an absent array leaves its list
			        	  		  // empty. Values are read with getString, so numbers in the
			        	  		  // arrays arrive as text.
			        	  		  if(jsonObject.has("ProviderProductRequestID"))
						           {
							  		        jArray =jsonObject.getJSONArray("ProviderProductRequestID");
										   System.out.println("Length of ProviderProductRequestID:"+jArray.length()+"\ngetting ProviderProductRequestID");
										for(int i=0;i<jArray.length();i++){
					    			      ProviderProductRequestID.add(jArray.getString(i));
								          }
							}
			        	  		if(jsonObject.has("ProductType"))
					           {
										   jArray =jsonObject.getJSONArray("ProductType");
										   System.out.println("Length of ProductType:"+jArray.length()+"\ngetting ProductType");
										for(int i=0;i<jArray.length();i++){
											ProductType .add(jArray.getString(i));
										}
							}
			        	  		if(jsonObject.has("RequestType"))
					           {
										   jArray =jsonObject.getJSONArray("RequestType");
										   System.out.println("Length of RequestType:"+jArray.length()+"\ngetting RequestType");
										for(int i=0;i<jArray.length();i++){
											RequestType .add(jArray.getString(i));
										}
							}
			        	  		if(jsonObject.has("ProviderAuditID"))
					           {
										   jArray =jsonObject.getJSONArray("ProviderAuditID");
										   System.out.println("Length of ProviderAuditID:"+jArray.length()+"\ngetting ProviderAuditID");
										for(int i=0;i<jArray.length();i++){
											ProviderAuditID .add(jArray.getString(i));
										}
							}
			        	  		if(jsonObject.has("RequestTime"))
					           {
										   jArray =jsonObject.getJSONArray("RequestTime");
										   System.out.println("length of RequestTime:"+jArray.length()+"\nGetting RequestTime");
										for(int i=0;i<jArray.length();i++){
											RequestTime .add(jArray.getString(i));
										}
							}
			        	  		if(jsonObject.has("Product"))
					           {
										   jArray =jsonObject.getJSONArray("Product");
										   System.out.println("length of Product:"+jArray.length()+"\nGetting Product");
										for(int i=0;i<jArray.length();i++){
											Product .add(jArray.getString(i));
										}
							}
			        	  		if(jsonObject.has("ProductCode"))
					           {
										   jArray =jsonObject.getJSONArray("ProductCode");
										for(int i=0;i<jArray.length();i++){
											 ProductCode .add(jArray.getString(i));
											System.out.println("ProductCode:"+jArray.getString(i));
										}
							}
			        	  		if(jsonObject.has("Currency"))
					           {
										   jArray =jsonObject.getJSONArray("Currency");
										   System.out.println("length of Currency:"+jArray.length()+"\nGetting Currency");
										for(int i=0;i<jArray.length();i++){
											  Currency.add(jArray.getString(i));
										}
							}
							if(jsonObject.has("Batch"))
							{
										jArray =jsonObject.getJSONArray("Batch");
									   System.out.println("length of Batch:"+jArray.length()+"\nGetting Batch");
									for(int i=0;i<jArray.length();i++){
										 Batch.add(jArray.getString(i));
									}
							}
							if(jsonObject.has("ReferenceNumber"))
							{
										jArray =jsonObject.getJSONArray("ReferenceNumber");
									   System.out.println("length of ReferenceNumber:"+jArray.length()+"\nGetting ReferenceNumber");
									for(int i=0;i<jArray.length();i++){
										 ReferenceNumber.add(jArray.getString(i));
									}
							}
							if(jsonObject.has("TopUpValue"))
							{
										jArray =jsonObject.getJSONArray("TopUpValue");
									   System.out.println("length of TopUpValue:"+jArray.length()+"\nGetting TopUpValue");
									for(int i=0;i<jArray.length();i++){
										 TopUpValue.add(jArray.getString(i));
									}
							}
							if(jsonObject.has("TopUpValueRes"))
							{
										jArray =jsonObject.getJSONArray("TopUpValueRes");
									   System.out.println("length of TopUpValueRes:"+jArray.length()+"\nGetting TopUpValueRes");
									for(int i=0;i<jArray.length();i++){
										 TopUpValueRes.add(jArray.getString(i));
									}
							}
							if(jsonObject.has("TopUpValuePro"))
							{
										jArray =jsonObject.getJSONArray("TopUpValuePro");
									   System.out.println("length of TopUpValuePro:"+jArray.length()+"\nGetting TopUpValuePro");
									for(int i=0;i<jArray.length();i++){
										 TopUpValuePro.add(jArray.getString(i));
									}
							}
							if(jsonObject.has("TransactionResponseCode"))
							{
										jArray =jsonObject.getJSONArray("TransactionResponseCode");
									   System.out.println("length of TransactionResponseCode:"+jArray.length()+"\nGetting TransactionResponseCode");
									for(int i=0;i<jArray.length();i++){
										 TransactionResponseCode.add(jArray.getString(i));
									}
							}
							if(jsonObject.has("TransactionResponseDescription"))
							{
										jArray =jsonObject.getJSONArray("TransactionResponseDescription");
									   System.out.println("length of TransactionResponseDescription:"+jArray.length()+"\nGetting TransactionResponseDescription");
									for(int i=0;i<jArray.length();i++){
										 TransactionResponseDescription.add(jArray.getString(i));
								 			  			}
			        	  		}
							if(jsonObject.has("ResponsePin"))
							{
										jArray =jsonObject.getJSONArray("ResponsePin");
									   System.out.println("length of ResponsePin:"+jArray.length()+"\nGetting ResponsePin");
									for(int i=0;i<jArray.length();i++){
										 ResponsePin.add(jArray.getString(i));
									}
							}
							System.out.println("=================>Printing Transactions");
				        	  			System.out.println("Size:"+ProviderProductRequestID.size());
				        	  			// ProviderProductRequestID sets the row count, and every
				        	  			// other list is read at the same index. Each list must
				        	  			// hold at least that many entries, or get throws and the
				        	  			// outer catch shows the exception message.
				        	  			for(int i=0;i<ProviderProductRequestID.size();i++)
				        	  			{
				        	  				 System.out.println("ProviderProductRequestID:"+ProviderProductRequestID.get(i));
									          System.out.println("ProductType:"+ProductType.get(i));
									          System.out.println("RequestType"+RequestType.get(i));
									          System.out.println("ProviderAuditID:"+ProviderAuditID.get(i));
									          System.out.println("RequestTime:"+RequestTime.get(i));
									          System.out.println("Product:"+Product.get(i));
									          System.out.println("ProductCode:"+ProductCode.get(i));
									          System.out.println("Currency:"+Currency.get(i));
									          System.out.println("Batch:"+Batch.get(i));
									          System.out.println("ReferenceNumber:"+ReferenceNumber.get(i));
									          System.out.println("TopUpValue:"+TopUpValue.get(i));
									          System.out.println("TopUpValueRes:"+TopUpValueRes.get(i));
									          System.out.println("TopUpValuePro :"+TopUpValuePro.get(i));
									          System.out.println("TransactionResponseCode :"+TransactionResponseCode.get(i));
				        	  					System.out.println("TransactionResponseDescription:"+TransactionResponseDescription.get(i));
				        	  					 System.out.println("Transaction Summary:"+TransactionResponseDescription.get(i));
									          // the PIN itself stays out of the log
									          System.out.println("ResponsePin:"+(ResponsePin.get(i)==null?null:"****"));
									          System.out.println("=====================");
				        	  			}
				        	  			/**
				        	  			 * *IF CONTENT IS RECEIVED
				        	  			 */
				        	  				transactionArray=	new ArrayList<TransactionDetails>();
				        	  			// Builds one TransactionDetails per index by copying entry
				        	  			// i of every column list.
				        	  			for(int i=0;i<ProviderProductRequestID.size();i++)
				        	  			{
				        	  			TransactionDetails transactionDetails  =new TransactionDetails();
				        	  			transactionDetails.setProviderProductRequestID(ProviderProductRequestID.get(i));
				        	  			transactionDetails.setProductType(ProductType.get(i));
				        	  			transactionDetails.setRequestType(RequestType.get(i));
				        	  			transactionDetails.setProviderAuditID(ProviderAuditID.get(i));
				        	  			transactionDetails.setRequestTime(RequestTime.get(i));
				        	  			transactionDetails.setProduct(Product.get(i));
				        	  			transactionDetails.setProductCode(ProductCode.get(i));
				        	  			transactionDetails.setCurrency(Currency.get(i));
				        	  			transactionDetails.setBatch(Batch.get(i));
				        	  			transactionDetails.setReferenceNumber(ReferenceNumber.get(i));
				        	  			transactionDetails.setTopUpValue(TopUpValue.get(i));
				        	  			transactionDetails.setTopUpValueRes(TopUpValueRes.get(i));
				        	  			transactionDetails.setTopUpValuePro(TopUpValuePro.get(i));
				        	  			transactionDetails.setTransactionResponseCode(TransactionResponseCode.get(i));
				        	  			transactionDetails.setTransactionResponseDescription(TransactionResponseDescription.get(i));
				        	  			transactionDetails.setResponsePIN(ResponsePin.get(i));
				        	  			transactionArray.add(transactionDetails);
				        	  			}
			        	  			
				        	  				// Posted only after transactionArray is complete, so
				        	  				// the UI thread sees the full list.
				        	  				handler.post(new Runnable() {
										
										@Override
										public void run() {
											pd.dismiss();
											// mContext must be an Activity here, because the next
											// screen is started for a result with request code 22.
											Activity act=(Activity) mContext;
											// A successful reply with no rows, such as a date
											// range without records, shows 'No Record Found' and
											// starts nothing.
											if(transactionArray.size()>0)
					        	  				{
				        	  					if(transactionQuerySearch)
				        	  					{
				        	  						// A reference lookup uses only the first record, and
				        	  						// its fields go into the extras under fixed keys.
				        	  						transactionQueryDialog.dismiss();
				        	  						Bundle bundle=new Bundle();
								        	  		bundle.putString("RequestID", transactionArray.get(0).getProviderProductRequestID());
												bundle.putString("productname", transactionArray.get(0).getProduct());
												bundle.putString("requesttime", transactionArray.get(0).getRequestTime());
												bundle.putString("topupvalue", transactionArray.get(0).getTopUpValue());
												bundle.putString("referencenumber", transactionArray.get(0).getReferenceNumber());
												bundle.putString("transactionsummary", transactionArray.get(0).getTransactionResponseDescription());
												bundle.putString("responsepin", transactionArray.get(0).getResponsePIN());
				        	  					act.startActivityForResult(new Intent(mContext,TransactionDetailsActivity.class).putExtras(bundle),22);
				        	  						
																	}
				        	  					else
				        	  					{
				        	  						// The whole list goes through the static
				        	  						// AppData.transactionArray rather than the Intent,
				        	  						// and it is set before TransactionList is started.
				        	  						AppData.transactionArray=transactionArray;
				        	  						act.startActivityForResult(new Intent(mContext, TransactionList.class),22);
				        	  					}
													
					        	  				}
					        	  			else
										{
										Toast.makeText(mContext, "No Record Found", Toast.LENGTH_SHORT).show();
										}
										}
				        	  			 });
			        	  				}
						else 
						{
							// jsonObject is final so that this runnable can read the server's
							// ResponseDescription for the toast.
							handler.post(new Runnable() {
								
								@Override
								public void run()
								{
									pd.dismiss();
									try {
										Toast.makeText(mContext,jsonObject.getString("ResponseDescription"), Toast.LENGTH_LONG).show();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});	
						}
			        	  			
			           }
					}
	
		catch(final Exception e){
			// Any failure above, including JSON errors and missing keys, dismisses the dialog and
			// shows the exception's message; e is final so the posted runnable can capture it.
			handler.post(new Runnable(){
			@Override
			public void run(){
				pd.dismiss();
				 Toast.makeText(mContext,e.getMessage(), Toast.LENGTH_LONG).show();
			}
			});
		}
	}
}
