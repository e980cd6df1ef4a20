/*
 * Implements a dialog that collects a reference number, a notify number, an amount and a PIN for
 * one product, and checks them. It compares an MD5 of the PIN with the stored transaction
 * password. On success it swaps its own content to a confirmation layout. It then swaps to a
 * summary layout while a background thread runs TopUpProcess. From the summary it can build a text
 * receipt and start GetBTPairedDevices with it. The same Dialog instance hosts all three layouts.
 * onClick tells buttons apart by comparing the clicked view with button fields that are bound only
 * after their layout is set.
 */
package com.rennemex.home;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rennemex.AppData;
import com.rennemex.MD5Generator;
import com.rennemex.Products;
import com.rennemex.R;
import com.rennemex.UserInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Acts as its own click listener for every button on every layout it shows, so each new button
 * must be registered with this before it can react.
 */
public class TopUpDialog extends Dialog implements View.OnClickListener {
	
	Products currentProduct;
	/**
	 * Whole currency units, either typed or taken from the spinner; validateInput and the receipts
	 * use it as is, and multiply by 100 only for the range check.
	 */
	String amount="";
	Context context;
	/**
	 * Both handlers are created on the thread that builds the dialog; this one is used to get back
	 * to that thread after the background top-up finishes.
	 */
	private Handler myhandler = new Handler();
	Button btnOk,btnContinue,btnPrint;
	Button btnCancel;
	EditText etRefMobileNo,etFromNo,etAmount,etSecurePin;
	TextView tvOperatorname,tvDialogHeader,tvConfirmationText,tvSummary;
	private ProgressDialog pd =null;
	Spinner spAmount ;
	UserInfo userinfo;
	TopUpStatus topUpStatus;
	/**
	 * Passed to TopUpProcess; it is separate from myhandler.
	 */
	Handler handler=new Handler();
	MD5Generator md5Generator=new MD5Generator();
	Button btnOkConfirmation,btnCancelConfirmation;
	Button btnOkSummary;
	
	public TopUpDialog(Context context,Products product) {
		
		super(context);
		this.context=context;
		currentProduct=product;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.topup_dialog);

		btnOk=(Button)findViewById(R.id.btn_ok);
		
		spAmount=(Spinner)findViewById(R.id.spAmount);
		btnCancel=(Button)findViewById(R.id.btn_Cancel);
		etRefMobileNo=(EditText)findViewById(R.id.etRefMobileNo);
		etFromNo=(EditText)findViewById(R.id.etFromMobileNo);
		etAmount=(EditText)findViewById(R.id.etAmount);
		etSecurePin=(EditText)findViewById(R.id.etSecurePin);
		spAmount=(Spinner)findViewById(R.id.spAmount);
		tvOperatorname=(TextView)findViewById(R.id.tvOperatorName);
		tvDialogHeader = (TextView)findViewById(R.id.dialog_header);
		
		tvOperatorname.setText(currentProduct.getProductName());
		// Any service other than "2" gets the "Utility Pay" header, and "64" then overrides that
		// with "Mobile Money"; service "2" keeps the layout's default header.
		if(!product.getSystemServiceID().equalsIgnoreCase("2")){
			tvDialogHeader.setText("Utility Pay");
		}
		if(product.getSystemServiceID().equalsIgnoreCase("64")){
			tvDialogHeader.setText("Mobile Money");
		}
		
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		// Product type "1" has a fixed amount, so the spinner offers exactly one entry, maxValue
		// divided by 100 (for example "50000" gives "500"), and the amount field is hidden. Any
		// other type hides the spinner and uses the typed amount.
		if(currentProduct.getProductType().equalsIgnoreCase("1")){
			System.out.println("Operator Name:"+currentProduct.getProductName());
			etAmount.setVisibility(View.GONE);
			ArrayAdapter<String> spAdapter=new ArrayAdapter<String>(context,R.layout.simple_spinner_item,
					new String [] {(Integer.parseInt(currentProduct.getMaxValue())/100)+""});
			spAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
			spAmount.setAdapter(spAdapter);
		}else{
			spAmount.setVisibility(View.GONE);
		}
	
	}
	/**
	 * Returns "success" when all checks pass, otherwise the first failing message in order:
	 * missing reference, missing notify number, equal numbers, amount out of range, wrong PIN. An
	 * unexpected exception is printed and leaves the result null.
	 */
	private String validateInput(String refMoNo,String fromMoNo,String pin){
		String message=null;
		try{
			if(refMoNo.trim().length()==0){
				message="Enter Reference Number";
				}else if(!currentProduct.getSystemServiceID().equals("2") && fromMoNo.trim().length()==0){
					message="Enter Notify Number";
				}else if(fromMoNo.equals(refMoNo)){
					message="Reference Number and Notify Number Should not be same";
			}
				else{
					// Range check for typed amounts: "25" becomes 2500 and must lie within
					// minValue..maxValue. With min 1000 and max 50000, the message reads "Enter
					// Amount between 10-500" and the field is cleared.
					if(currentProduct.getProductType().equals("0")){
						if(amount.trim().length()==0){
							return "Enter Amount";
						}else{
							if((Long.parseLong(amount)*100)>Integer.parseInt(currentProduct.getMaxValue()) ||
									(Long.parseLong(amount)*100)<Integer.parseInt(currentProduct.getminValue())){
								etAmount.setText("");
								return "Enter Amount between "+(Integer.parseInt(currentProduct.getminValue())/100)
						+"-"+(Integer.parseInt(currentProduct.getMaxValue())/100);
							}
						}
					}
					System.out.println("my key:****");
					System.out.println("user pin****");
					// The entered PIN is hashed and compared case-insensitively with the stored
					// value, so hex letter case does not matter; on mismatch the PIN field is
					// cleared.
					if(!AppData.getUserInfo().getTransactionPassword().equalsIgnoreCase(md5Generator.MD5(pin))){
						System.out.println("My Pin:****");
						System.out.println("User Pin:****");
						System.out.println("pin is not same");
						etSecurePin.setText("");
						message="Enter Valid PIN";
					}else{
						System.out.println("key is same");
						message="success";
					}
				}
			
		}catch(NumberFormatException exception){
			// A non-numeric amount (or a non-numeric min/max) lands here and reports the allowed
			// range instead of a parse error.
			message="Enter Amount between "+(Integer.parseInt(currentProduct.getminValue())/100)
						+"-"+(Integer.parseInt(currentProduct.getMaxValue())/100);
		}catch(Exception exception){
			exception.printStackTrace();
		}
		
		return message;
	}

	@Override
	public void onClick(View view) {
		if(view==btnOk){
			// Reads the amount from whichever control the constructor left visible, matching the
			// type "0" / type "1" split.
			if(currentProduct.getProductType().equals("0")){
				amount=etAmount.getText().toString();
			}else{
				amount=spAmount.getSelectedItem().toString();
			}
			String message=validateInput(etRefMobileNo.getText().toString(), etFromNo.getText().toString(),
					etSecurePin.getText().toString());
			if(!"success".equals(message)){
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				
			}else{
				// The dialog is hidden, its content replaced and rebound, then shown again. The
				// input EditText fields still refer to the first layout's views, so their text
				// stays readable for the later steps.
				this.dismiss();
				setContentView(R.layout.confirmation_layout);
				tvConfirmationText = (TextView)findViewById(R.id.tvConfirmationText);
				btnOkConfirmation = (Button)findViewById(R.id.btn_Ok_confirmation);
				btnCancelConfirmation = (Button)findViewById(R.id.btn_Continue_confirmation);
				// Confirmation wording is picked by product ID "5", then product ID "6", then
				// service ID "16", with a generic message for everything else.
				if(currentProduct.getProductID().equals("5")){
					tvConfirmationText.setText("Tuma LUKU ya Tsh "+amount+ " Kwenda meter namba "+ etRefMobileNo.getText().toString() +".");
				}
				else if(currentProduct.getProductID().equals("6")){
					tvConfirmationText.setText("Tuma Startimes salio la Tsh  "+amount+ " Kwenda meter namba "+ etRefMobileNo.getText().toString() +".");
				}
				else if(currentProduct.getSystemServiceID().equals("16")){
					tvConfirmationText.setText("Tuma "+amount+" Tsh kwenda Modem namba "+ etRefMobileNo.getText().toString() +".");
				}
				else{
				tvConfirmationText.setText("Tuma "+amount+" Tshs kwenda namba "+ etRefMobileNo.getText().toString() +".");
				}
				btnOkConfirmation.setOnClickListener(this);
				btnCancelConfirmation.setOnClickListener(this);
				this.show();
			}

			
		}else if(view==btnOkConfirmation){
			// The summary layout and its buttons are bound before the thread starts, so tvSummary
			// exists when the thread fills it; the dialog stays hidden while the progress dialog
			// is up.
			this.dismiss();
			setContentView(R.layout.top_up_summary);
			tvSummary = (TextView)findViewById(R.id.tvSummaryText);
			btnOkSummary = (Button)findViewById(R.id.btn_Ok_Summary);
			btnContinue = (Button)findViewById(R.id.btn_Continue);
			btnPrint = (Button)findViewById(R.id.btn_print);
			btnOkSummary.setOnClickListener(this);
			btnContinue.setOnClickListener(this);
			btnPrint.setOnClickListener(this);
			
			
			pd=ProgressDialog.show(context,null, "Please Wait...", true);
			pd.setContentView(R.layout.progress);
			new Thread(new Runnable() {
				public void run() {
					TopUpProcess topUpProcess=new TopUpProcess(context,pd,handler,currentProduct,etRefMobileNo.getText().toString(),
							etFromNo.getText().toString(),amount);
					// process() runs on the worker thread. Only a non-null status fills the
					// summary and posts the step that closes the progress dialog and reshows this
					// dialog.
					topUpStatus=topUpProcess.process();
					if(topUpStatus!=null){
						
							if(currentProduct.getProductID().equals("5")){
								tvSummary.setText("Umetuma LUKU la Tsh " + topUpStatus.getTopUpAmount() + " kwenda Mtr No. "
										+ etRefMobileNo.getText().toString()+ ".Asante kwa kutumia huduma ya BUTTON PAY.");
							}
							else if(currentProduct.getProductID().equals("6")){
								tvSummary.setText("Umetuma salio la Tsh " + topUpStatus.getTopUpAmount() + " kwenda kadi namba "
										+ etRefMobileNo.getText().toString()+ ". Asante kwa kutumia huduma ya BUTTON PAY.");
							}
							else{
								tvSummary.setText("Umetuma Salio la Tshs " + topUpStatus.getTopUpAmount() + " kwenda namba "
										+ etRefMobileNo.getText().toString() +".Asante kwa kutumia huduma ya BUTTON PAY.");
							   }
					// Posted to myhandler so that dismissing the progress dialog and showing this
					// dialog run on the handler's original thread.
					myhandler.post(new Runnable(){
				public void run() {
					pd.dismiss();
					show();
				}
			});
				}
				}
				
			}).start();
			
			
		}else if(view==btnCancelConfirmation){
			
			this.dismiss();
		}else if(view==btnOkSummary){
			this.dismiss();	
			
		}else if(view==btnContinue){
			this.dismiss();
			// Starts a fresh dialog for the same product, so every field and the amount begin
			// empty again.
			new TopUpDialog(context,currentProduct).show();
		}else if(view==btnCancel){
			this.dismiss();
		}
		
		else if(view==btnPrint){
			// The print button is only reachable from the summary, which is shown only after
			// topUpStatus has been set. Product "5" gets a detailed receipt; every other product
			// gets a short one.
			String message ;
			
			if(currentProduct.getProductID().equals("5")){
				HashMap<String, String> proResponse =topUpStatus.getProResponse();
				MyAccountInfo myinfo =AppData.getMyInfo();
			message="--------------------------------\n";
			message+="        LUKU Receipt\n";
			message+="--------------------------------\n";
			message+="TANESCO"+"\n";
			message+="TAX INVOICE"+"\n";
			message+="TIN 100-183-471"+"\n";
			message+="VAT 10-005396-Z\n";
			message+="Amount   : "+topUpStatus.getTopUpAmount()+"\n";
			message+="Meter No : "+etRefMobileNo.getText().toString()+"\n";
			if(proResponse != null){
			// receipt label -> key in the provider response
			HashMap<String, String> static_pair = new LinkedHashMap<String, String>();
			
			static_pair.put("Customer Name", "Customer Name");
			static_pair.put("Customer Address", "Customer Address");
			static_pair.put("Receipt", "Receipt");
			static_pair.put("Units", "Units");
			static_pair.put("Token No", "token");
			
			static_pair.put("Unit Cost", "Unit Cost");
			static_pair.put("Unit Cost Vat", "Unit Cost Vat");
			static_pair.put("Fixed Cost", "Fixed Cost");
			static_pair.put("Fixed Cost Vat", "Fixed Cost Vat");
			static_pair.put("Debt Collected", "Debt Collected");
			static_pair.put("Debt Collected Vat", "Debt Collected Vat");
			static_pair.put("Request ID", "TransactionID");
			
			Iterator<String> iterator=static_pair.keySet().iterator();
			while(iterator.hasNext()){
				String key = iterator.next();
				String key_response=static_pair.get(key);
				String value_response=proResponse.get(key_response);
				// These six cost values arrive in hundredths and are divided by 100, so "12345"
				// prints as 123.45.
				if(key.equalsIgnoreCase("Unit Cost") || key.equalsIgnoreCase("Unit Cost Vat") || key.equalsIgnoreCase("Fixed Cost") || 
						key.equalsIgnoreCase("Fixed Cost Vat") || key.equalsIgnoreCase("Debt Collected") || 
						key.equalsIgnoreCase("Debt Collected Vat")){
					double costs = (Double.parseDouble(value_response))/100;
					value_response = String.valueOf(costs);
				}
				System.out.println("Key is "+key+" And Response Key is "+key_response+" And Response Value is "+value_response);
				message+=key+" : "+value_response+"\n";
				
				
			}
			
		
			}
			// The footer is added whether or not a provider response was present, so a receipt
			// without one still shows amount, phones and agent details.
			message+="Total TSH  : "+topUpStatus.getTopUpAmount()+"\n";
			message+="--------------------------------\n";
			message+="Customer Phone  : "+etFromNo.getText().toString()+"\n";
			message+="Agent  : "+myinfo.getAccountName()+"\n";
			message+="Agent Phone  : "+myinfo.getPhone1()+"\n";
			message+="Customer Support Number  : "+ "0700123456" + "\n";
			message+="--------------------------------\n";
			message+="Hupaswi kulipa pesa ya ziada mbali na kiwango halali kilicho hapa juu. Umetoza pesa ya ziada tupigie. "+" 0700123456\n";				
			
			}
			else{
			message="--------------------------------\n";
			message+="        Topup Receipt\n";
			message+="--------------------------------\n";
			message+="Product        : "+currentProduct.getProductName()+"\n";
			message+="Reference No   : "+etRefMobileNo.getText().toString()+"\n";
			message+="Transaction ID : "+topUpStatus.getConfirmationCode()+"\n";
			message+="Audit No       : "+topUpStatus.getAuditNo()+"\n";
			message+="Topup Amount   : "+topUpStatus.getTopUpAmount()+"\n";
			message+="Status         : "+"Successfull"+"\n";
			}

			// The finished receipt text goes to GetBTPairedDevices under the extra key "message".
			Intent intent =new Intent(context , GetBTPairedDevices.class);
			intent.putExtra("message", message);
			context.startActivity(intent);
			
		}
	}
	
}
