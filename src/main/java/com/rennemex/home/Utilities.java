/*
 * Shows the utility products for three system services as one sectioned list, with a favourite
 * toggle on each row and a top-up dialog when a row is tapped. onCreate reads the three product
 * lists through a DataHelper, closes it, and wraps each non-null list in a MyListAdapter added as
 * its own section of a SeparatedListAdapter. Each row bind and each favourite toggle opens its own
 * DataHelper through the shared dh field and closes it in a finally block. Back finishes the
 * activity, and Logout asks for confirmation before finishing with a result code.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennemex.DataHelper;
import com.rennemex.ImageLoader;
import com.rennemex.Products;
import com.rennemex.R;

import java.util.ArrayList;

public class Utilities extends Activity {

	/**
	 * Caches a row's three child views, stored as the row's tag, so recycled rows skip the
	 * findViewById lookups.
	 */
	public static class ViewHolder {
		public TextView tvOperatorName;
		public ImageView ivOperatorIcon;
		public ImageView ivAddToFavourite;
	}

	ListView lvOperatorList;
	/**
	 * Reassigned by each adapter favourite method, which opens and closes its own helper;
	 * datahelper below is used only in onCreate.
	 */
	DataHelper dh;
	DataHelper datahelper;
	TextView tv_noProducts;

	Button btnBack;
	Button btnLogout;

	com.rennemex.favourite.SeparatedListAdapter separatedListAdapter;
	
	ArrayList<Products> electricityProducts = new ArrayList<Products>();
	ArrayList<Products> digitalTvProducts = new ArrayList<Products>();
	ArrayList<Products> dataTopUpProducts = new ArrayList<Products>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.utilitiies_layout);

		tv_noProducts = (TextView) findViewById(R.id.tvNoUilities);
		lvOperatorList = (ListView) findViewById(R.id.lvOperatorList);

		datahelper = new DataHelper(this);
		// System service ids: 4 = electricity, 8 = digital TV, 16 = data top-up
		System.out.println("----Getting Electricity Prodcts----");
		electricityProducts = datahelper.getProducts("4");
		
		System.out.println("----Getting Digital TV Products----");
		digitalTvProducts = datahelper.getProducts("8");
		
		System.out.println("----Getting DataTopUp Products----");
		dataTopUpProducts = datahelper.getProducts("16");
		
		// Closed once the three lists are read; later favourite lookups open fresh helpers rather
		// than reusing this one.
		datahelper.close();
		
		
		btnBack = (Button) findViewById(R.id.btnPrevious);
		btnLogout = (Button) findViewById(R.id.btnLogout);

		// A null list means the service is left out. Only when all three are null does the empty
		// message appear. If only the digital TV list is non-null, the list shows one section.
		if(electricityProducts == null && digitalTvProducts == null && dataTopUpProducts == null){
			tv_noProducts.setVisibility(View.VISIBLE);
		}else{
			separatedListAdapter = new com.rennemex.favourite.SeparatedListAdapter(this);
			if(electricityProducts != null){
				// The first product's system service name is both the adapter's section name and
				// the section header, so each non-null list must hold at least one product.
				MyListAdapter adapter = new MyListAdapter(this, electricityProducts,electricityProducts.get(0).getSystemServiceName());
				separatedListAdapter.addSection(electricityProducts.get(0).getSystemServiceName(), adapter);
			}
			if(digitalTvProducts != null){
				MyListAdapter digiTvadapter = new MyListAdapter(this, digitalTvProducts,digitalTvProducts.get(0).getSystemServiceName());
				separatedListAdapter.addSection(digitalTvProducts.get(0).getSystemServiceName(), digiTvadapter);
			}
			if(dataTopUpProducts != null){
				MyListAdapter dataTopUpAdapter = new MyListAdapter(this, dataTopUpProducts,dataTopUpProducts.get(0).getSystemServiceName());
				separatedListAdapter.addSection(dataTopUpProducts.get(0).getSystemServiceName(), dataTopUpAdapter);
			}
			
			lvOperatorList.setAdapter(separatedListAdapter);
			
		}

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnLogout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(Utilities.this)
						.setTitle("Exit Application")
						.setMessage("Are you sure you want to Logout?")
						.setPositiveButton("YES", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Hands result code 2 back to the activity that started this one,
								// then closes.
								setResult(2);
								finish();

							}

							public void onClick(View v) {

							}
						})
						.setNegativeButton("NO", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}

							public void onClick(View v) {

							}
						}).show();

			}
		});

		lvOperatorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The item comes from the list's own adapter, the sectioned one, and is cast to
				// Products before a TopUpDialog is opened for it.
				Products p = (Products) adapterView.getAdapter().getItem(position);
				System.out.println("Name:" + p.getProductName() + "\nBach ID:" + p.getBatchID() + "\n Product Type" + p.getProductType());
				TopUpDialog topUpDialog = new TopUpDialog(view.getContext(),p);
				topUpDialog.show();
			}
		});
	}

	/**
	 * Builds the rows of one section: product name, an icon fetched by ImageLoader, and a
	 * favourite marker whose state is read from the database on each bind.
	 */
	class MyListAdapter extends ArrayAdapter<Products> {

		LayoutInflater vi;

		ArrayList<Products> products;
		ImageLoader imageLoader;
		String sectionName;

		public MyListAdapter(Context context, ArrayList<Products> objects, String sectionName) {
			super(context, R.layout.row_lv_operator, objects);
			imageLoader = new ImageLoader(context);
			this.products = objects;
			this.sectionName = sectionName;
			// Calls the enclosing activity's getSystemService, since this is an inner class.
			vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			// A null convertView means a new row must be inflated; otherwise the holder is taken
			// back from the recycled row's tag.
			if (v == null) {
				holder = new ViewHolder();
				v = vi.inflate(R.layout.row_lv_operator, null);

				holder.tvOperatorName = (TextView) v.findViewById(R.id.tvOperatorName);
				holder.ivOperatorIcon = (ImageView) v.findViewById(R.id.ivOperatorIcon);
				holder.ivAddToFavourite = (ImageView) v.findViewById(R.id.ivAddToFavourite);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			System.out.println("Product name:" + products.get(position).getProductName());
			System.out.println("Product Image Url:" + products.get(position).getImageURL());

			holder.tvOperatorName.setText(products.get(position).getProductName());
			// The icon view is tagged with its URL before DisplayImage is given that view.
			holder.ivOperatorIcon.setTag(products.get(position).getImageURL());
			imageLoader.DisplayImage(products.get(position).getImageURL(),Utilities.this, holder.ivOperatorIcon);
			
			// The marker's tag string "marked" or "unmarked" records its state, and the click
			// handler below reads it to choose between add and delete.
			if(isFav(products.get(position))){
				holder.ivAddToFavourite.setBackgroundResource(R.drawable.favourite_marked);
				holder.ivAddToFavourite.setTag("marked");
			}else{
				holder.ivAddToFavourite.setBackgroundResource(R.drawable.favourite_unmarked);
				holder.ivAddToFavourite.setTag("unmarked");
			}

			// Replaced on every bind so that a recycled row's listener uses the current position
			// rather than the one it was first built for.
			holder.ivAddToFavourite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if(view.getTag().toString().equalsIgnoreCase("unmarked")){
						view.setTag("marked");
						view.setBackgroundResource(R.drawable.favourite_marked);
						addProductToFav(products.get(position));
					}else{
						view.setTag("unmarked");
						view.setBackgroundResource(R.drawable.favourite_unmarked);
						deleteProductFromFav(products.get(position));
					}
				}
			});
			return v;
		}

		/**
		 * Removes the product by its ID; any exception is printed, and the helper is closed either
		 * way.
		 */
		protected void deleteProductFromFav(Products products) {

			try {

				dh = new DataHelper(Utilities.this);
				dh.deleteProdctFromFav(products.getProductID());

			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				if (dh != null)
					dh.close();
			}

		}

		/**
		 * Copies every product field into the favourites table through a new helper, closed in
		 * finally.
		 */
		void addProductToFav(Products products) {
			try {
				dh = new DataHelper(Utilities.this);

				dh.insert_topupFav(products.getSystemServiceID(), products.getSystemServiceName(), 
						products.getProductID(), products.getProductName(), products.getProductDesc(),
						products.getProductType(), products.getBatchID(),
						products.getminValue(), products.getMaxValue(), products.getImageURL());

			} catch (Exception e) {
				e.printStackTrace();
				separatedListAdapter.notifyDataSetChanged();
			} finally {
				if (dh != null)
					dh.close();

			}
		}

		private boolean isFav(Products products) {
			try {
				dh = new DataHelper(Utilities.this);
				// A product counts as a favourite by its ID together with its min and max values.
				return dh.isProductInFav(products.getProductID(),products.getminValue(),products.getMaxValue());

			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				if (dh != null)
					dh.close();

			}
			// Reached only if the lookup throws, so a failed query shows the product as not a
			// favourite.
			return false;
		}
	}
}
