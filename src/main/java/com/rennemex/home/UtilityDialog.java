/*
 * Runs a three-step data recharge flow inside one Dialog: an input form, a confirmation screen,
 * then a summary. Each step dismisses the dialog, swaps its content view, wires the new buttons to
 * this same listener and shows it again. The number, amount and PIN read on the first OK are kept
 * in fields for the later texts. Before the summary appears, a progress dialog is shown while a
 * background thread waits two seconds and then posts back through the handler.
 */
package com.rennemex.home;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.rennemex.R;

public class UtilityDialog extends Dialog implements View.OnClickListener {
	Button btnOk;
	Button btnCancel;
	EditText etMobileNo;
	EditText etAmount;
	EditText etSecurePin;
	TextView tvOperatorname;
	TextView tvDialogHeader;
	LinearLayout dialoglayout;

	Spinner spAmount;

	Context context;
	String operatorName;
	/**
	 * Start empty and are filled only when OK is pressed on the input form.
	 */
	String mobileNo = "";
	String amount = "";
	String securePin = "";

	Button btnOkConfirmation;
	Button btnCancelConfirmation;

	Button btnOkSummary;
	Button btnContinue;

	EditText etReferenceMobileNo;
	TextView tvReferenceMobileNo;

	public UtilityDialog(Context mContext, String operatorName) {
		super(mContext);
		this.context = mContext;
		this.operatorName = operatorName;
		
		// Must precede setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.topup_dialog);
		btnOk = (Button) findViewById(R.id.btn_ok);
		spAmount = (Spinner) findViewById(R.id.spAmount);
		btnCancel = (Button) findViewById(R.id.btn_Cancel);
		etMobileNo = (EditText) findViewById(R.id.etRefMobileNo);
		etAmount = (EditText) findViewById(R.id.etAmount);
		etSecurePin = (EditText) findViewById(R.id.etSecurePin);
		spAmount = (Spinner) findViewById(R.id.spAmount);
		tvOperatorname = (TextView) findViewById(R.id.tvOperatorName);
		tvDialogHeader = (TextView) findViewById(R.id.dialog_header);
		dialoglayout = (LinearLayout) findViewById(R.id.layout_dialog);

		etReferenceMobileNo = new EditText(getContext());
		tvReferenceMobileNo = new TextView(getContext());

		tvReferenceMobileNo.setText("Enter Reference Mobile Number");
		etReferenceMobileNo.setSingleLine(true);
		etReferenceMobileNo.setInputType(InputType.TYPE_CLASS_NUMBER);

		// Inserted as the ninth and tenth children, so the layout must already have at least eight
		// children, since addView throws when the index exceeds the child count.
		dialoglayout.addView(tvReferenceMobileNo, 8);
		dialoglayout.addView(etReferenceMobileNo, 9);

		tvDialogHeader.setText("Data Recharge");
		tvOperatorname.setText(operatorName);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		spAmount.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {

		// Buttons are matched by reference. Fields for later steps stay null until their layout is
		// loaded, so a null v never reaches them.
		if (v == btnOk) {
			dismiss();
			mobileNo = etMobileNo.getText().toString();
			amount = etAmount.getText().toString();
			securePin = etSecurePin.getText().toString();

			// Replaces the input form inside the same dialog, and the show below brings it back
			// with the confirmation text.
			setContentView(R.layout.confirmation_layout);

			TextView tvText = (TextView) findViewById(R.id.tvConfirmationText);
			tvText.setText("Please Confirm Data Recharge of " + operatorName + " ,Number " + mobileNo + " with amount TZS" + amount + ".");

			btnOkConfirmation = (Button) findViewById(R.id.btn_Ok_confirmation);
			btnCancelConfirmation = (Button) findViewById(R.id.btn_Continue_confirmation);
			btnOkConfirmation.setOnClickListener(this);
			btnCancelConfirmation.setOnClickListener(this);
			show();

		} else if (v == btnOkConfirmation) {

			dismiss();

			setContentView(R.layout.top_up_summary);
			TextView tvSummaryText = (TextView) findViewById(R.id.tvSummaryText);
			btnOkSummary = (Button) findViewById(R.id.btn_Ok_Summary);
			btnContinue = (Button) findViewById(R.id.btn_Continue);
			btnOkSummary.setOnClickListener(this);
			btnContinue.setOnClickListener(this);
			tvSummaryText
					.setText("Thank you For using Utility pay Data Recharge Service. Mobile Number " + mobileNo + " is successfully Recharged up with TZS" + amount + ". Your Account balance is "
							+ " TZS100. Unique Transaction ID is ADUSY1823.");

			// The summary is built before the wait and stays hidden until the posted runnable
			// dismisses the progress dialog and shows it.
			pd = ProgressDialog.show(context, null, "Please Wait...", true);
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(2 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					myhandler.post(new Runnable() {

						@Override
						public void run() {
							pd.dismiss();
							show();
						}
					});
				}
			}).start();

		} else if (v == btnCancelConfirmation) {
			dismiss();
		} else if (v == btnOkSummary) {

			dismiss();

		} else if (v == btnContinue) {

			dismiss();
			// Continue starts a fresh dialog for the same operator, with empty fields.
			UtilityDialog tc = new UtilityDialog(context, operatorName);
			tc.show();

		} else if (v == btnCancel) {
			dismiss();
		}

	}

	/**
	 * Field initializers run before the constructor body, so this Handler binds to the looper of
	 * the thread that builds the dialog, which must have one.
	 */
	private Handler myhandler = new Handler();
	private ProgressDialog pd = null;

}
