/*
 * Lists the transactions held in the shared AppData.transactionArray, one row per entry, and
 * offers back and logout buttons. onCreate binds a MyListAdapter to that list. The adapter's
 * getView inflates a row layout only when no recycled view is given, and caches the row's five
 * text views in a ViewHolder stored as the view's tag. Logout works as on the details screen: YES
 * finishes with result code 22, and NO only dismisses the dialog. The adapter holds the list
 * reference it is given, not a copy.
 */
package com.rennemex.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rennemex.AppData;
import com.rennemex.ImageLoader;
import com.rennemex.R;

import java.util.ArrayList;

public class TransactionList extends Activity {

	ListView list_transaction;
	Button btnLogout, btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaction_list);

		TextView header = (TextView) findViewById(R.id.tv_headerText);
		header.setText("Transactions List");
		list_transaction = (ListView) findViewById(R.id.list_transactionList);
		btnBack = (Button) findViewById(R.id.btnPrevious);
		btnLogout = (Button) findViewById(R.id.btnLogout);

		// AppData.transactionArray must be non-null when this screen starts, because the adapter
		// constructor reads its size.
		MyListAdapter adapt = new MyListAdapter(this, AppData.transactionArray);
		list_transaction.setAdapter(adapt);

		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnLogout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(TransactionList.this);
				alertDialog.setTitle("Exit Application");
				alertDialog.setMessage("Are you sure you want to Logout?");
				alertDialog.setPositiveButton("YES",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								// Uses the same result code, 22, as the details screen's logout
								// confirmation.
								setResult(22);
								finish();
							}

							public void onClick(View v) {

							}

						});

				alertDialog.setNegativeButton("NO",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}

							public void onClick(View v) {

							}
						});

				alertDialog.show();
			}
		});
		
	}

	/**
	 * This is an inner, non-static class so it can call the Activity's getSystemService to get the
	 * inflater. It reads rows from its own transactions field, which is the same list handed to
	 * ArrayAdapter, so the row count and the bound data stay in step.
	 */
	class MyListAdapter extends ArrayAdapter<TransactionDetails> {

		private final Context context;
		ArrayList<TransactionDetails> transactions;
		LayoutInflater vi;
		/**
		 * Scratch field that is overwritten on every getView call; it only ever holds the last
		 * bound item.
		 */
		TransactionDetails transactionDetail;
		ImageLoader imageLoader;
		public MyListAdapter(Context context,ArrayList<TransactionDetails> transactions) {
			super(context, R.layout.row_transaction_details, transactions);

			this.context = context;
			this.transactions = transactions;
			System.out.println("Size:" + transactions.size());
			vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		}

		@Override
		public View getView(final int position, View convertView,final ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			// A null convertView means no recycled row is available, so a new one is inflated and
			// its views are looked up once. Recycled rows reuse the holder from their tag, which
			// avoids repeated findViewById calls.
			if (v == null) {
				holder = new ViewHolder();
				v = vi.inflate(R.layout.row_transaction_details, null);
				holder.tvProductName = (TextView) v.findViewById(R.id.tv_prouctName);
				holder.tvRefNo = (TextView) v.findViewById(R.id.tv_referenceNumber);
				holder.tvTopUpValue = (TextView) v.findViewById(R.id.tv_topUpValue);
				holder.tvRequestTime = (TextView) v.findViewById(R.id.tv_requestTime);
				holder.tvResponseDesc = (TextView) v.findViewById(R.id.tv_responseDesc);
				v.setTag(holder);

			} else {
				holder = (ViewHolder) v.getTag();
			}

			// All five fields are set on every call, so a recycled row never keeps stale text. For
			// example, row 0's view reused for position 7 gets all of item 7's values.
			transactionDetail = transactions.get(position);
			System.out.println("==>Product Name:"+transactionDetail.getProduct());
			System.out.println("==>Reference No:"+transactionDetail.getReferenceNumber()+"\nTop Up Value:"+transactionDetail.getTopUpValue()+"\nRequest Time:"+transactionDetail.getRequestTime()+"\nResponse Desc:"+transactionDetail.getTransactionResponseDescription());
			holder.tvProductName.setText(transactionDetail.getProduct());
			holder.tvRefNo.setText(transactionDetail.getReferenceNumber());
			holder.tvTopUpValue.setText(transactionDetail.getTopUpValue());
			holder.tvRequestTime.setText(transactionDetail.getRequestTime());
			holder.tvResponseDesc.setText(transactionDetail.getTransactionResponseDescription());
			 
			
			return v;
		}

	}

	/**
	 * Static because it only caches view references and needs nothing from the Activity.
	 */
	public static class ViewHolder {
		public TextView tvProductName;
		public TextView tvRefNo;
		public TextView tvTopUpValue;
		public TextView tvRequestTime;
		public TextView tvResponseDesc;
	}
}
