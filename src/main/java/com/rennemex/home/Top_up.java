/*
 * Shows the top-up products from AppData in a list whose rows carry the product name, an icon
 * fetched through ImageLoader, and a favourite star that mirrors the favourites kept by
 * DataHelper. Tapping a row opens a TopUpDialog for that product; tapping the star flips its
 * "marked"/"unmarked" tag and inserts or deletes the favourite record. Back finishes the activity
 * with no result set, while a confirmed logout finishes it with result code 2.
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

import com.rennemex.AppData;
import com.rennemex.DataHelper;
import com.rennemex.ImageLoader;
import com.rennemex.Products;
import com.rennemex.R;

import java.util.ArrayList;

public class Top_up extends Activity {
	ListView lvOperatorList;
	Button btnBack;
	Button btnLogout;
	ArrayList<Products> topUpProducts;
	private DataHelper dh;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_up_layout);
		// The same list reference goes to the adapter, so a click position indexes the product
		// that row shows.
		topUpProducts = AppData.getTopUpProductList();
		lvOperatorList = (ListView) findViewById(R.id.lvOperatorList);
		btnBack = (Button) findViewById(R.id.btnPrevious);
		btnLogout = (Button) findViewById(R.id.btnLogout);
		MyListAdapter adapter = new MyListAdapter(this, topUpProducts);
		lvOperatorList.setAdapter(adapter);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnLogout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(Top_up.this)
						.setTitle("Exit Application")
						.setMessage("Are you sure you want to Logout?")
						.setPositiveButton("YES",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The caller receives result code 2 only on a confirmed
										// logout; the back button finishes without setting a
										// result, leaving the default.
										setResult(2);
										 finish();
									}

									public void onClick(View v) {
									}
								})
						.setNegativeButton("NO",
								new DialogInterface.OnClickListener() {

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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Products p = topUpProducts.get(position);
				TopUpDialog topUpDialog = new TopUpDialog(view.getContext(), p);
				topUpDialog.show();

			}
		});

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class MyListAdapter extends ArrayAdapter<Products> {

		private final Context context;
		ArrayList<Products> myProducts;
		LayoutInflater vi;
		Products p;
		ImageLoader imageLoader;

		public MyListAdapter(Context context, ArrayList<Products> products) {
			super(context, R.layout.row_lv_operator, products);
			this.context = context;
			this.myProducts = products;
			System.out.println("Size:" + myProducts.size());
			imageLoader = new ImageLoader(Top_up.this);
			vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A recycled row keeps its ViewHolder in its tag, so the child views are looked up
			// only when a row is first inflated.
			View v = convertView;
			ViewHolder holder;
			if (v == null) {
				holder = new ViewHolder();

				v = vi.inflate(R.layout.row_lv_operator, null);
				holder.tvOperatorName = (TextView) v
						.findViewById(R.id.tvOperatorName);
				holder.ivOperatorIcon = (ImageView) v
						.findViewById(R.id.ivOperatorIcon);
				 holder.ivAddToFavourite =
				 (ImageView)v.findViewById(R.id.ivAddToFavourite);
				 v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			// p is overwritten each time any row is bound, which is why the star listener below
			// reads the product by position rather than through p.
			p = myProducts.get(position);
			System.out.println("==>Product Name:" + p.getProductName());
			System.out.println("==>Product Image URL:" + p.getImageURL());
			holder.tvOperatorName.setText(p.getProductName());
			holder.ivOperatorIcon.setTag(p.getImageURL());
			imageLoader.DisplayImage(p.getImageURL(), Top_up.this,
					holder.ivOperatorIcon);
			// The star's tag mirrors the stored favourite state and is what the click listener
			// reads to choose between insert and delete.
			if (isFav(topUpProducts.get(position))) {
				holder.ivAddToFavourite
						.setBackgroundResource(R.drawable.favourite_marked);
				holder.ivAddToFavourite.setTag("marked");
			} else {
				holder.ivAddToFavourite
						.setBackgroundResource(R.drawable.favourite_unmarked);
				holder.ivAddToFavourite.setTag("unmarked");
			}
			// A new listener replaces the old one on each bind, so a recycled star acts on the
			// row's current position.
			holder.ivAddToFavourite.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(v.getTag().toString().equalsIgnoreCase("unmarked")){
						v.setTag("marked");
						v.setBackgroundResource(R.drawable.favourite_marked);
						 addProductToFav(myProducts.get(position));
					}else{
						v.setTag("unmarked");
						v.setBackgroundResource(R.drawable.favourite_unmarked);
						deleteProductFromFav(myProducts.get(position));
					}
					
				}
			});
			return v;
		}

		/**
		 * Opens a fresh DataHelper for each call and closes it in finally. On failure
		 * notifyDataSetChanged() rebinds the rows, so the star is reset from the stored state
		 * instead of staying marked.
		 */
		void addProductToFav(Products p) {
			try {
				dh = new DataHelper(Top_up.this);
				dh.insert_topupFav(p.getSystemServiceID(),p.getSystemServiceName(),
						p.getProductID(), p.getProductName(), p.getProductDesc(), p.getProductType(),
					 p.getBatchID(),p.getminValue(),p.getMaxValue(), p.getImageURL());
			} catch (Exception e) {
				e.printStackTrace();
				notifyDataSetChanged();
			} finally {
				if (dh != null)
					dh.close();
			}
		}

		/**
		 * Deletes by product ID; a failure is only printed, and the star stays unmarked until the
		 * row is next bound.
		 */
		protected void deleteProductFromFav(Products p) {
			try {
				dh = new DataHelper(Top_up.this);
				dh.deleteProdctFromFav(p.getProductID());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (dh != null)
					dh.close();
			}

		}

		/**
		 * Matches on product ID plus min and max value; any exception yields false, so the star
		 * shows unmarked.
		 */
		private boolean isFav(Products p) {
			try {
				dh = new DataHelper(Top_up.this);
				return dh.isProductInFav(p.getProductID(),p.getminValue(),p.getMaxValue());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (dh != null)
					dh.close();
			}
			return false;
		}

	}

	public static class ViewHolder {
		public ImageView ivOperatorIcon,ivAddToFavourite;
		public TextView tvOperatorName;
	}
}
