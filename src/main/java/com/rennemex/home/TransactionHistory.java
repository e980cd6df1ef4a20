/*
 * Shows a two-row menu for looking up transactions and starts each lookup on its own background
 * thread. The first row opens a list dialog whose choices either build a date range ending today
 * (one or seven days back) or open DateDialog for a picked range. The second row opens
 * TransactionQuery for a reference number. Every request path shows a progress dialog, stores it
 * in pd and hands it, with handler and the request values, to a new GetTransactionRunnable thread.
 * Logout and a child's result code 22 both end this screen with result 2.
 */
package com.rennemex.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rennemex.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TransactionHistory extends Activity {

	Button btnLogout, btnBack;
	ListView list_transaction;
	/**
	 * Shared by all three request paths; each new request replaces it, so only the latest progress
	 * dialog is reachable through this field.
	 */
	ProgressDialog pd = null;
	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper; the same
	 * instance is passed to every worker thread.
	 */
	Handler handler = new Handler();

	/**
	 * Row labels; index i pairs with images[i], and the click handler in onCreate branches on
	 * these positions, so a reorder must change all three together.
	 */
	String values[] = { "Last Transactions", "Transaction Query" };
	Integer images[] = { R.drawable.change_password, R.drawable.change_transaction_pin };
	/**
	 * Shared by every range path to turn both range ends into year-month-day strings.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");

		@Override
		protected void onActivityResult(int requestCode,int resultCode,Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// a child screen logged out; pass the logout on to the caller
			if(resultCode==22)
			{
				// Same result code the logout button sends, so the caller sees one logout signal
				// either way.
				setResult(2);
				finish();
			}
		}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaction_history);

		list_transaction = (ListView) findViewById(R.id.list_transactionDetails);
		btnLogout = (Button) findViewById(R.id.btnLogout);
		btnBack = (Button) findViewById(R.id.btnPrevious);
		TextView header = (TextView) findViewById(R.id.tv_headerText);
		header.setText("Transaction History");
				
		MyListAdapter adapt = new MyListAdapter(this, values, images);
		list_transaction.setAdapter(adapt);
		
		list_transaction.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Positions follow values: 0 opens the range choices, 1 the reference-number
				// query.
				if (pos == 0) {
					CharSequence[] cs = { "Last Day", "Last Week", "Custom Search" };
					AlertDialog alert = createDialog(cs);
					alert.show();

				} else if (pos == 1) {
					TransactionQuery tq = new TransactionQuery(TransactionHistory.this);
					tq.show();
				}
			}
		});
		

		btnLogout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						TransactionHistory.this);
				alertDialog.setTitle("Exit Application");
				alertDialog.setMessage("Are you sure you want to Logout?");
				alertDialog.setPositiveButton("YES",new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,int which) {
								// btnBack below finishes without setting a result, so the caller
								// gets the default canceled code there and 2 only on logout.
								setResult(2);
								finish();
							}

							public void onClick(View v) {

							}

						});

				alertDialog.setNegativeButton("NO",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}

							public void onClick(View v) {

							}
						});

				alertDialog.show();
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		
	}

	/**
	 * Builds a list dialog for cs without showing it; pos in the listener indexes cs, so choices 0
	 * and 1 start a request at once and choice 2 opens DateDialog instead.
	 */
	protected AlertDialog createDialog(CharSequence[] cs) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(
				TransactionHistory.this);
		builder.setItems(cs, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int pos) {
				Date currentDate = new Date();
				// These getters are kept in raw form: getYear is years since 1900 and getMonth is
				// zero-based, which is what the Date constructor below takes back.
				int day = currentDate.getDate();
				int month = currentDate.getMonth();
				int year = currentDate.getYear();
				
				if (pos == 0) {
					// Relies on Date normalising out-of-range days: on the 1st, day-1 is 0, which
					// becomes the last day of the previous month.
					Date previousDate = new Date(year,month,day-1);
					System.out.println("Current Date:"+formatter.format(currentDate) +"\nPrevious Date:"+ formatter.format(previousDate));
					String strcurrentDate = formatter.format(currentDate);
					String strpreviousDate = formatter.format(previousDate);
					
					pd = ProgressDialog.show(TransactionHistory.this,"please wait.",null);
					pd.setContentView(R.layout.progress);
					// The runnable receives the current date string first, then the earlier one.
					Thread trdGetTransaction=new Thread(new GetTransactionRunnable(TransactionHistory.this,pd,handler,strcurrentDate,strpreviousDate));
					trdGetTransaction.start();
				}
					
				else if(pos == 1) {
					// Example: on the 3rd of a month that follows a 28-day month, day-7 is -4,
					// which rolls back to the 24th of that previous month.
					Date previousDate = new Date(year,month,day-7);
					System.out.println("Current Date:"+formatter.format(currentDate) +"\nPrevious Date:"+ formatter.format(previousDate));
					String strcurrentDate = formatter.format(currentDate);
					String strpreviousDate = formatter.format(previousDate);			
					pd = ProgressDialog.show(TransactionHistory.this,"please wait.",null);
					pd.setContentView(R.layout.progress);
					Thread trdGetTransaction=new Thread(new GetTransactionRunnable(TransactionHistory.this,pd,handler,strcurrentDate,strpreviousDate));
					trdGetTransaction.start();
				}
				else if(pos == 2){
					DateDialog dateDialog = new DateDialog(TransactionHistory.this);
					dateDialog.show();
				}
				
			}
		});
		return builder.create();
	}

	/**
	 * Dialog asking for a reference number; it stays open while the request runs and is passed to
	 * the runnable as its first argument.
	 */
	protected class TransactionQuery extends Dialog implements View.OnClickListener {

		private Button btnOk,btnCancel;
		private EditText etRefNo;
		private Context context;

		public TransactionQuery(Context context) {
			super(context);
			this.context = context;
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.transaction_query_dialog);

			etRefNo = (EditText) findViewById(R.id.etReferenceNumber);
			btnOk = (Button) findViewById(R.id.btn_ok);
			btnCancel = (Button) findViewById(R.id.btn_Cancel);
			btnOk.setOnClickListener(this);
			btnCancel.setOnClickListener(this);
		}

		public void onClick(View v) {
			if (v == btnOk) {
				// Whitespace-only input counts as empty and only shows a toast, but the untrimmed
				// text is what gets sent.
				if(etRefNo.getText().toString().trim().length()>0){
				pd = ProgressDialog.show(TransactionHistory.this,"please wait.",null);
				pd.setContentView(R.layout.progress);
				Thread trdGetTransaction=new Thread(new GetTransactionRunnable(this,TransactionHistory.this,pd,handler,etRefNo.getText().toString()));
				trdGetTransaction.start();
				}else{
					Toast.makeText(TransactionHistory.this, "Please Enter Reference Number.", Toast.LENGTH_SHORT).show();
				}
			} else if (v == btnCancel) {
				dismiss();
			}

		}
	}

	/**
	 * Lets the user pick both ends of a range; its OK button always starts a request, and no check
	 * keeps the from date before the to date.
	 */
	protected class DateDialog extends Dialog implements View.OnClickListener{

		Button btnOk;
		DatePicker fromDate;
		DatePicker toDate;
		
		public DateDialog(Context context) {
			super(context);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.date_layout);

			btnOk = (Button) findViewById(R.id.button1);
			fromDate = (DatePicker)findViewById(R.id.datePickerFromDate);
			toDate = (DatePicker)findViewById(R.id.datePickerToDate);
			btnOk.setOnClickListener(this);
		}

		public void onClick(View v) {

			System.out.println("From Date:"+fromDate.getDayOfMonth()+","+fromDate.getMonth()+","+fromDate.getYear());
			System.out.println("To Date:"+toDate.getDayOfMonth()+","+toDate.getMonth()+","+toDate.getYear());
			
			// The pickers are read after this call; dismissing hides the dialog but keeps its
			// views and their values.
			this.dismiss();
			// DatePicker gives a full year and a zero-based month; subtracting 1900 gives the year
			// offset the Date constructor takes, while the month passes through unchanged.
			Date pDate = new Date(fromDate.getYear()-1900, fromDate.getMonth(), fromDate.getDayOfMonth());
			Date cDate = new Date(toDate.getYear()-1900, toDate.getMonth(), toDate.getDayOfMonth());
			String strcurrentDate = formatter.format(cDate);
			String strpreviousDate = formatter.format(pDate);
			
			pd = ProgressDialog.show(TransactionHistory.this,"please wait.",null);
			pd.setContentView(R.layout.progress);
			Thread trdGetTransaction=new Thread(new GetTransactionRunnable(TransactionHistory.this,pd,handler,strcurrentDate,strpreviousDate));
			trdGetTransaction.start();
		}

	}
	
	
	/**
	 * Fills each row from two parallel arrays, reusing row views the list hands back.
	 */
	class MyListAdapter extends ArrayAdapter<String> {

		private final Context context;
		private final String[] values;
		private final Integer[] images;
		LayoutInflater vi;

		public MyListAdapter(Context context, String[] values, Integer[] images) {
			super(context, R.layout.row_lv_settings, values);

			this.context = context;
			this.values = values;
			this.images = images;
			// getSystemService here is the enclosing activity's, reachable because the adapter is
			// an inner class.
			vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag, so id lookups happen only
			// when a row is first inflated.
			if (v == null) {
				holder = new ViewHolder();
				v = vi.inflate(R.layout.row_lv_settings, null);
				holder.tvItemName = (TextView) v.findViewById(R.id.tvItemName);
				holder.ivItemImage = (ImageView) v.findViewById(R.id.ivOperatorIcon);
				v.setTag(holder);

			} else {
				holder = (ViewHolder) v.getTag();
			}

			String name = values[position];
			System.out.println(name);
			holder.tvItemName.setText(name);
			// images is indexed by the same position, so it needs at least as many entries as
			// values.
			holder.ivItemImage.setImageResource(images[position]);
			return v;
		}

	}

	/**
	 * Caches one row's two child views so getView does not search for them again.
	 */
	public static class ViewHolder {
		public TextView tvItemName;
		public ImageView ivItemImage;
	}
}
