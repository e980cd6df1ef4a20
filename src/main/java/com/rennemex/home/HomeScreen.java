/*
 * Main menu activity that shows a grid of service buttons and opens the matching screen for each
 * one. setProductsInMenu() loads products through DataHelper and stores them in AppData. It then
 * builds two parallel lists of labels and drawables, which ImageAdapter binds by position. Every
 * menu screen is started with request code 11, and onActivityResult either closes the menu or
 * rebuilds it depending on the result code. Logout and back both ask for confirmation before
 * finishing.
 */
package com.rennemex.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.rennemex.AppData;
import com.rennemex.DataHelper;
import com.rennemex.Products;
import com.rennemex.R;
import com.rennemex.settings.SettingList;

import java.util.ArrayList;

public class HomeScreen extends Activity 
{
	Button btnBack,btnLogOut;
	GridView menu;
	/**
	 * Replaced by setProductsInMenu(); if it is null there, the first menu entry shows a toast
	 * instead of opening Top_up.
	 */
	ArrayList<Products> productList =new ArrayList<Products>();
	ArrayList<String> servicesName;
	ArrayList<Integer> servicesImage;
	DataHelper datahelper;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hometab);
		btnLogOut=(Button) findViewById(R.id.btnLogout);
		btnBack=(Button) findViewById(R.id.btnPrevious);
		menu=(GridView) findViewById(R.id.menuView);
		
		btnBack.setVisibility(View.INVISIBLE);
		setProductsInMenu();
		
		btnLogOut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(HomeScreen.this).setTitle("Exit Application").setMessage("Are you sure you want to Logout?")
				.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}

					public void onClick(View v) {
						
					}
				}).setNegativeButton("NO",  new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

					public void onClick(View v) {
						
					}
				}).show();
				
			}
		});
	}
	
	
private void setProductsInMenu() {
	
	// The helper is opened and closed around this single product query.
	datahelper=new DataHelper(this);
	System.out.println("Retriving M-top up Products.");
	 productList = datahelper.getProducts("2");
	datahelper.close();
	
	
	servicesName =new ArrayList<String>();
	servicesImage=new ArrayList<Integer>();
	
	if(productList != null)
	{
		// Stored in AppData so other screens can read the loaded products; the break below adds at
		// most one entry however many products there are.
		AppData.setTopUpProductList(productList);
		// one menu entry covers all top-up products
		for(int i=0;i<productList.size();i++)
		{
			servicesName.add("Airtime TopUp");
			servicesImage.add(R.drawable.top_up);
			break;
		}
	}
	else
	{
		servicesName.add("No Products");
		servicesImage.add(R.drawable.top_up);
	}
	// Labels and images are added in the same order, so index i of both lists describes one button
	// and matches the position checks in ImageAdapter's click handler.
	servicesName.add("Utility Pay");
	servicesName.add("Mobile Money");
	servicesName.add("My Account");
	servicesName.add("Reports");
	servicesName.add("Settings");
	
	servicesImage.add(R.drawable.bill_pay);
	servicesImage.add(R.drawable.mobile_money);
	servicesImage.add(R.drawable.my_account);
	servicesImage.add(R.drawable.transaction);
	servicesImage.add(R.drawable.help);
		
	menu.setAdapter(new ImageAdapter(this, servicesName, servicesImage));
}


@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	System.out.println("on activity result called =>resCode"+resultCode+",reqcode"+requestCode);
// Request code 11 is used for every screen the menu opens; result 2 closes the menu as well, and
// result 1 reloads products and rebuilds the grid.
if(resultCode==2 && requestCode==11)
{
	finish();
}
if(resultCode==1 && requestCode==11)
{
	setProductsInMenu();
}
}


@Override
public void onBackPressed() {

		new AlertDialog.Builder(HomeScreen.this).setTitle("Exit Application.").setMessage("Are you sure you want to Exit ?")
		.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}

			public void onClick(View v) {
				
			}
		}).setNegativeButton("NO",  new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

			public void onClick(View v) {
				
			}
		}).show();
		
	}

/**
 * Binds each grid cell to the label and drawable at its position; the cell count follows the label
 * list.
 */
public class ImageAdapter extends BaseAdapter 
{
	private Context mContext;
	ArrayList<String> services ;
	ArrayList<Integer> images ;
	
	public ImageAdapter(Context c,ArrayList<String> servicesName,ArrayList<Integer> servicesImage) 
	{
		this.mContext=c;	
		this.services=servicesName;
		this.images=servicesImage;
	}

	public int getCount()
	{
		return services.size();
	}

	public Object getItem(int position)
	{
		return null;
	}

	public long getItemId(int position) 
	{
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		View v=convertView;
		
		// New cells are inflated and their views cached in a ViewHolder tag, and recycled cells
		// reuse that holder.
		if(v==null)
		{
			holder=new ViewHolder();
			v=getLayoutInflater().inflate(R.layout.grid_item, null);
			
			holder.buttonView=(Button) v.findViewById(R.id.grid_item_image);
			holder.textView=(TextView) v.findViewById(R.id.grid_item_text);
			v.setTag(holder);
		}
		else
		{
			holder=(ViewHolder) v.getTag();
		}
			
		holder.textView.setText(services.get(position));
		
		holder.buttonView.setBackgroundResource(images.get(position));
		// The listener is set on every bind because a recycled cell may now stand at a different
		// position.
		holder.buttonView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				
				// Position 0 opens Top_up only when products were loaded.
				if(position==0)
				{
					if(productList!=null)
					{
						startActivityForResult(new Intent(HomeScreen.this,Top_up.class),11);
					}
					else
					{
						Toast.makeText(mContext, "No Products Available", Toast.LENGTH_SHORT).show();
					}
				}
				else if(position==1)
				{
					startActivityForResult(new Intent(HomeScreen.this,Utilities.class),11);
				}
				else if(position==2)
				{
					startActivityForResult(new Intent(HomeScreen.this,MobileMoneyActivity.class),11);
				}
		       else if(position==3)
				{
					startActivityForResult(new Intent(HomeScreen.this,MyAccount.class),11);
				}
				else if(position==4)
				{
				      startActivityForResult(new Intent(HomeScreen.this,ReportActivity.class),11);
				}
				else if(position==5)
				{				
		      startActivityForResult(new Intent(HomeScreen.this,SettingList.class),11);

				}			
			}
		});
			
		return v;
		
	}
}
	/**
	 * Holds a cell's button and label so that getView avoids repeated findViewById calls.
	 */
	public class ViewHolder{
		public Button buttonView;
		public TextView textView;
		
	}

}
