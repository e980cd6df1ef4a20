/*
 * Shows the settings screen as a three-row list of a label and an icon, and runs the matching
 * action when a row is tapped. Row 0 shows a ChangeLoginDailog, row 1 a ChangeTransactionPin, and
 * row 2 starts UpdateProducts on a new thread behind a progress dialog. The pd and handler fields
 * are shared between the click code, that runnable and MyProducts. Back just finishes the
 * activity, while a confirmed logout finishes it with result code 2.
 */
package com.rennemex.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennemex.DataHelper;
import com.rennemex.MyProducts;
import com.rennemex.R;

public class SettingList extends Activity {
	
	ListView settings;
	Button btnBack;
	Button btnLogout;
	TextView tvHeaderText;
	/**
	 * values and images are parallel: index i of each gives row i, so both must keep the same
	 * length and order, and the switch on position relies on this order.
	 */
	String values[] = { "Change Login Password", "Change Transaction PIN","Update Products"};
	Integer images[] = {R.drawable.change_password,R.drawable.change_transaction_pin, R.drawable.update_product };
	/**
	 * Set only when row 2 is tapped, then read by UpdateProducts and passed to MyProducts.
	 */
	private ProgressDialog pd = null;
	private Handler handler = new  Handler();
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_list);
		settings = (ListView) findViewById(R.id.lvSettingsList);
		btnBack = (Button) findViewById(R.id.btnPrevious);
		btnLogout = (Button) findViewById(R.id.btnLogout);
		tvHeaderText=(TextView) findViewById(R.id.tv_headerText);
		tvHeaderText.setText("Settings");
		MyListAdapter adapter = new MyListAdapter(SettingList.this, values, images);
		settings.setAdapter(adapter);
		settings.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		        @Override
		        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		            // Position follows the order of values; any other position falls through with
		            // no action.
		            switch (position) {
				            case 0:
				            	new ChangeLoginDailog(SettingList.this).show();
				                break;
				            case 1:
				                new ChangeTransactionPin(SettingList.this).show();
				                break;
				            case 2:
				            	// The dialog is shown before the thread starts, so pd is already
				            	// set when the runnable reads it.
				            	pd = ProgressDialog.show(SettingList.this, null, "Updating Products..",  true);
				            	pd.setContentView(R.layout.progress);
				            	new Thread(UpdateProducts).start();	            	
				               break;
		            }
		        }
		});
		
		
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			 
			public void onClick(View v) 
			{
				 finish();
			}
		});
		
		btnLogout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(SettingList.this)
				.setTitle("Exit Application")
				.setMessage(
						"Are you sure you want to Logout?")
						.setPositiveButton("YES", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Code 2 tells the caller the user logged out, as distinct from
								// the 1 that UpdateProducts sets.
								setResult(2);
								finish();
							}

							public void onClick(View v) {}
						})
						.setNegativeButton("NO", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}

							public void onClick(View v) {}
						}).show();
			}
		});		
	}
	
	
	
	class MyListAdapter extends ArrayAdapter<String> {
		private final Context context;
		private final String[] values;
		private final Integer[] images;
		 LayoutInflater vi;
		public MyListAdapter(Context context, String[] values, Integer[] images) {
				// Passing values to the superclass makes the row count equal values.length, so
				// images needs at least that many entries.
				super(context, R.layout.row_lv_settings, values);
				this.context = context;
				this.values = values;
				this.images = images;
				vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	
					@Override
		public View getView(int position, View convertView, ViewGroup parent) {
						View v = convertView;
						ViewHolder holder;
						
						// A row is inflated only when there is no recycled view; otherwise the
						// holder stored in its tag is reused, which skips findViewById.
						if (v == null) {
						holder = new ViewHolder();
						 v= vi.inflate(R.layout.row_lv_settings, null);
						
						holder.tvItemName  = (TextView) v.findViewById(R.id.tvItemName);
						holder.ivItemImage = (ImageView) v.findViewById(R.id.ivOperatorIcon);
						
						v.setTag(holder);
						} 
						else 
						holder = (ViewHolder) v.getTag();
						
						String name = values[position];
						System.out.println(name);
						holder.tvItemName.setText(name);
						holder.ivItemImage.setImageResource(images[position]);
						
						
						return v;
		}
}
 /**
  * Holds a row's two views so recycled rows need not look them up again.
  */
 public static class ViewHolder {

		 public TextView tvItemName;
		 public ImageView ivItemImage;
}
 Runnable UpdateProducts= new Runnable() {
		public void run() {
			// Runs off the UI thread: the database is updated and products checked first, then the
			// database is closed and the dialog dismissed.
			DataHelper db = new DataHelper(SettingList.this);
			db.updateDB();
			MyProducts p = new MyProducts(SettingList.this,pd,handler);
			p.CheckProducts();	
			db.close();
			pd.dismiss(); 
			 // Sets the result without finishing, so code 1 reaches the caller only when the user
			 // later leaves this screen.
			 setResult(1);
		}
	};
}
