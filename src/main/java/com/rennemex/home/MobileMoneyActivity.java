/*
 * Lists the products that the local DataHelper store returns for a fixed group key. Each row can
 * open a top-up dialog or toggle the product as a favourite, and the screen also offers back and
 * logout buttons. onCreate loads the list once and hands it to MyListAdapter. getView then binds
 * each row, reads its favourite status from the database, and installs a click handler that writes
 * any change back. A row's favourite state lives both in the database and in the
 * "marked"/"unmarked" tag string on its star icon.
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

public class MobileMoneyActivity extends Activity {
	ListView lvOperatorList;
	Button btnBack, btnLogout;
	MyListAdapter mobilemoneyAdapter;
	TextView tvNoProductMessage;
	/**
	 * This field is replaced in onCreate by the list that getProducts returns. That same list goes
	 * to the adapter, so list positions and adapter rows line up for the item click handler and
	 * for isFav.
	 */
	ArrayList<Products> mobilemoneyProducts = new ArrayList<Products>();
	private DataHelper datahelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_money_layout);
		tvNoProductMessage = (TextView) findViewById(R.id.tvNoProducts);
		lvOperatorList = (ListView) findViewById(R.id.lvOperatorList_mobile);
		btnBack = (Button) findViewById(R.id.btnPrevious);
		btnLogout = (Button) findViewById(R.id.btnLogout);
		datahelper = new DataHelper(this);

		System.out.println("-----Getting Mobile Money Products-----");
		// Products are read once, with group key "64", and the helper is closed at once. The list
		// is not reloaded later in this activity's life.
		mobilemoneyProducts = datahelper.getProducts("64");
		datahelper.close();
		// A null result makes the no-products message visible and leaves the list without an
		// adapter. An empty but non-null list still gets an adapter, with zero rows, and the
		// message is not made visible.
		if (mobilemoneyProducts != null) {
			mobilemoneyAdapter = new MyListAdapter(this, mobilemoneyProducts);
			lvOperatorList.setAdapter(mobilemoneyAdapter);
		} else {
			tvNoProductMessage.setVisibility(View.VISIBLE);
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
				new AlertDialog.Builder(
						MobileMoneyActivity.this)
						.setTitle("Exit Application")
						.setMessage("Are you sure you want to Logout?")
						.setPositiveButton("YES",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Result code 2 marks a confirmed logout for the launching
										// activity. The back button finishes without setting any
										// result.
										setResult(2);
										finish();
									}

									public void onClick(View v) {
									}
								})
						.setNegativeButton("NO",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}

									public void onClick(View v) {
									}
								}).show();

			}
		});

		lvOperatorList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes the same list the adapter was built from, so the tapped
						// row and the chosen product match.
						Products product = mobilemoneyProducts.get(position);
						TopUpDialog topUpDialog = new TopUpDialog(view
								.getContext(), product);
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

	/**
	 * Binds each product to a row showing its name, icon and favourite star. Favourite reads and
	 * writes each go through a DataHelper that is opened for that call alone.
	 */
	class MyListAdapter extends ArrayAdapter<Products> {
		private DataHelper dh;
		private final Context context;
		ArrayList<Products> mobileProducts;
		LayoutInflater vi;
		Products p;
		ImageLoader imageLoader = new ImageLoader(MobileMoneyActivity.this);

		public MyListAdapter(Context context, ArrayList<Products> products) {
			super(context, R.layout.row_lv_operator, products);
			this.context = context;
			this.mobileProducts = products;
			System.out.println("Size:" + mobileProducts.size());
			// The inflater comes from the enclosing activity's getSystemService, not from the
			// context passed in.
			vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			// A freshly inflated row gets a holder stored in its tag. Recycled rows reuse that
			// holder, so the three findViewById lookups run once per inflated view.
			if (v == null) {
				holder = new ViewHolder();
				v = vi.inflate(R.layout.row_lv_operator, null);
				holder.tvOperatorName = (TextView) v
						.findViewById(R.id.tvOperatorName);
				holder.ivOperatorIcon = (ImageView) v
						.findViewById(R.id.ivOperatorIcon);
				holder.ivAddToFavourite = (ImageView) v
						.findViewById(R.id.ivAddToFavourite);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			p = mobileProducts.get(position);
			System.out.println("=========================================================");
			System.out.println("\t\t==>Product Name:" + p.getProductName());
			System.out.println("\t\t==>Product Image URL:" + p.getImageURL());
			holder.tvOperatorName.setText(p.getProductName());
			// The icon's tag is set to the current row's URL before the load starts, so a recycled
			// view carries the URL of the row it now shows.
			holder.ivOperatorIcon.setTag(p.getImageURL());

			imageLoader.DisplayImage(p.getImageURL(), MobileMoneyActivity.this,
					holder.ivOperatorIcon);

			// Every bind runs one database lookup, so each row that comes into view re-reads its
			// favourite status.
			if (isFav(mobilemoneyProducts.get(position))) {
				holder.ivAddToFavourite
						.setBackgroundResource(R.drawable.favourite_marked);
				holder.ivAddToFavourite.setTag("marked");
			} else {
				holder.ivAddToFavourite
						.setBackgroundResource(R.drawable.favourite_unmarked);
				holder.ivAddToFavourite.setTag("unmarked");
			}

			// The listener is replaced on every bind and captures this bind's position. The tag
			// decides the direction: "unmarked" flips to "marked" and inserts the product, and any
			// other tag flips to "unmarked" and deletes it.
			holder.ivAddToFavourite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (view.getTag().toString().equalsIgnoreCase("unmarked")) {
						view.setTag("marked");
						view.setBackgroundResource(R.drawable.favourite_marked);
						addProductToFav(mobileProducts.get(position));
					} else {
						view.setTag("unmarked");
						view.setBackgroundResource(R.drawable.favourite_unmarked);
						deleteProductFromFav(mobileProducts.get(position));
					}
				}
			});
			return v;
		}

		/**
		 * Copies the product's service, product, batch, value-range and image fields into a
		 * favourites row. On an exception the trace is printed and the icon stays marked.
		 */
		void addProductToFav(Products p) {
			try {
				dh = new DataHelper(MobileMoneyActivity.this);
				dh.insert_topupFav(p.getSystemServiceID(),
						p.getSystemServiceName(), p.getProductID(),
						p.getProductName(), p.getProductDesc(),
						p.getProductType(), p.getBatchID(), p.getminValue(),
						p.getMaxValue(), p.getImageURL());
			} catch (Exception e) {
				e.printStackTrace();
				notifyDataSetChanged();
			} finally {
				if (dh != null)
					dh.close();
			}
		}

		/**
		 * The delete matches on product ID only, while isFav matches on product ID together with
		 * the min and max values.
		 */
		protected void deleteProductFromFav(Products p) {
			try {
				dh = new DataHelper(MobileMoneyActivity.this);
				dh.deleteProdctFromFav(p.getProductID());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (dh != null)
					dh.close();
			}
		}

		/**
		 * Any exception makes this return false, so a failed query shows the row as unmarked. The
		 * finally block closes the helper on both the return path and the exception path.
		 */
		private boolean isFav(Products p) {
			try {
				dh = new DataHelper(MobileMoneyActivity.this);
				return dh.isProductInFav(p.getProductID(), p.getminValue(),
						p.getMaxValue());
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
		public TextView tvOperatorName;
		public ImageView ivOperatorIcon, ivAddToFavourite;
	}

}
