/*
 * Screen that loads saved favourite products for five service IDs through `DataHelper` and shows
 * them as one sectioned list. Each non-empty group gets its own `MyListAdapter`, added as a titled
 * section of a `SeparatedListAdapter`. When all groups are empty, only the "no favourites" message
 * is made visible. Tapping a row opens a `TopUpDialog` for that product. Logout finishes with
 * result code 2, while the back key asks before finishing.
 */
package com.rennemex.favourite;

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
import com.rennemex.home.TopUpDialog;

import java.util.ArrayList;

public class FavouriteTab extends Activity {		//----Create Java class to get related items from arraylist and set it in to the listview.

	/**
	 * Caches the icon and name views of a `row_favourite_list` row so that recycled rows skip
	 * `findViewById`.
	 */
	public static class ViewHolder {
		public ImageView ivOperatorIcon;
		public TextView tvOperatorName;
	}

	Button btnLogout,btnBack;

	ArrayList<Integer> favouriteListicon;
	ArrayList<Products> topUpFav,electricityFav,digitalTVProduct,dataTopUpProduct,mobileproducts;

	ListView lvOperatorList;
	TextView tvFavouriteMessage,tvHeaderName;
	private SeparatedListAdapter separatedListAdapter;
	private DataHelper dh;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favourite_list);

		btnLogout			=	(Button)findViewById(R.id.btnLogout);
		btnBack				=	(Button)findViewById(R.id.btnPrevious);
		btnBack.setVisibility(View.INVISIBLE);

		// Each call opens and closes its own `DataHelper`, so the five loads run one after another
		// on the UI thread during `onCreate`.
		topUpFav					=	getFavourites("2");
		favouriteListicon			= new ArrayList<Integer>();	

		electricityFav						=	getFavourites("4");

		digitalTVProduct			=getFavourites("8");


		dataTopUpProduct					=getFavourites("16");

		mobileproducts				=getFavourites("64");
		
		
		//----Get all the views
		lvOperatorList				=	(ListView)findViewById(R.id.lvFavouriteList);

		tvFavouriteMessage			=	(TextView)findViewById(R.id.tvNofavouriteMessage);
		tvHeaderName				=   (TextView) findViewById(R.id.tv_headerText);
		tvHeaderName.setText("Favourite");
       

		MyListAdapter adapter;
		separatedListAdapter = new SeparatedListAdapter(this);

		// The adapter is attached only in the `else` branch, so with no favourites the list is
		// left without an adapter and the message is shown instead.
		if(topUpFav.isEmpty() && electricityFav.isEmpty() && digitalTVProduct.isEmpty() && dataTopUpProduct.isEmpty() && mobileproducts.isEmpty()){
			tvFavouriteMessage.setVisibility(View.VISIBLE);
		}
		else{
			// Sections appear in this fixed order. Only the airtime section has a hard-coded
			// title; every other section takes its title from the service name of its first
			// product, which is safe because each block runs only for a non-empty list.
			if(!topUpFav.isEmpty()){
				adapter = new MyListAdapter(FavouriteTab.this,topUpFav,"topup");
				separatedListAdapter.addSection("Airtime TopUp", adapter);}
			if(!electricityFav.isEmpty()){
				adapter = new MyListAdapter(FavouriteTab.this,electricityFav,"electricity");
				separatedListAdapter.addSection(electricityFav.get(0).getSystemServiceName(), adapter);
			}

			if(!digitalTVProduct.isEmpty()){
				adapter = new MyListAdapter(FavouriteTab.this,digitalTVProduct,"digitaltv");
				separatedListAdapter.addSection(digitalTVProduct.get(0).getSystemServiceName(), adapter);
			}
			
			if(!dataTopUpProduct.isEmpty()){
				adapter = new MyListAdapter(FavouriteTab.this,dataTopUpProduct,"datatopup");
				separatedListAdapter.addSection(dataTopUpProduct.get(0).getSystemServiceName(), adapter);
			}

			if(!mobileproducts.isEmpty()){
				adapter = new MyListAdapter(FavouriteTab.this,mobileproducts,"Mobile");
				separatedListAdapter.addSection(mobileproducts.get(0).getSystemServiceName(), adapter);
			}


			lvOperatorList.setAdapter(separatedListAdapter);
		}
		
		btnLogout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				new AlertDialog.Builder(FavouriteTab.this)
				.setTitle("Exit Application")
				.setMessage("Are you sure you want to Logout?")
				.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// Result code 2 is set before `finish`, so the launching activity can tell
						// a logout apart from a plain exit, which keeps the default result.
						setResult(2);
						finish();

					}
					public void onClick(View v) {

					}

				}).setNegativeButton("NO",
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
		
		
		//----On item click.

		lvOperatorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				// The clicked entry is cast to `Products`, so the combined adapter must return a
				// product for this position.
				Products  p = (Products)adapterView.getAdapter().getItem(position);
				
				System.out.println("Name:"+p.getProductName()+"\nBach ID:"+p.getBatchID()+"\n Product Type"+p.getProductType());							
				TopUpDialog topUpDialog = new TopUpDialog(view.getContext(), p);
				topUpDialog.show();
			}//----End of method
		});
	}
	/**
	 * One instance per section, built over that section's product list, with the section key kept
	 * for tagging rows.
	 */
	class MyListAdapter extends ArrayAdapter<Products> {

		private final Context context;
		ArrayList<Products> products;
		ImageLoader imageLoader;
		String sectionName;
		LayoutInflater vi;

		public MyListAdapter(Context context,ArrayList<Products> products,String sectionName) {
			super(context, R.layout.row_favourite_list, products);
			this.context = context;
			this.products = products;
			// Each section adapter creates its own `ImageLoader`, bound to the activity context.
			imageLoader=new ImageLoader(context);
			this.sectionName = sectionName;
			vi = (LayoutInflater) FavouriteTab.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View v = convertView;
			ViewHolder holder;
			if (v == null) {
				holder = new ViewHolder();
				v = vi.inflate(R.layout.row_favourite_list, null);
				holder.tvOperatorName = (TextView)v.findViewById(R.id.tvOperatorName);
				holder.ivOperatorIcon = (ImageView)v.findViewById(R.id.ivOperatorIcon);
				v.setTag(holder);
			}
			else
				holder= (ViewHolder) v.getTag();
			System.out.println("Product Name:"+products.get(position).getProductName() );
			System.out.println("Image URl:"+products.get(position).getImageURL());

			// The row shows the product description, while the log lines above print the name and
			// image URL.
			holder.tvOperatorName.setText(products.get(position).getProductDesc());		
			// The section key is stored on the name view, so code holding a row view can recover
			// which group it came from.
			holder.tvOperatorName.setTag(sectionName);
			// The icon is tagged with its URL before the load is requested, which associates the
			// recycled `ImageView` with its current product's image.
			holder.ivOperatorIcon.setTag(products.get(position).getImageURL());
			imageLoader.DisplayImage(products.get(position).getImageURL(), FavouriteTab.this, holder.ivOperatorIcon);			

			return v;
		}

	}
	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this)

		.setTitle("Exit Application.")
		.setMessage("Are you sure you want to Exit ?")
		.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();

            }
            public void onClick(View v) {

			}

		}).setNegativeButton("NO", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}

			public void onClick(View v) {

			}
		}).show();
	}
	/**
	 * Returns the favourites stored for the given service ID. A new helper is created on every
	 * call and closed in `finally`, both after a successful return and after an exception. On an
	 * exception the stack trace is printed and null is returned.
	 */
	private ArrayList<Products>  getFavourites(String sysSerID){
		try{
			dh=new DataHelper(this);
			return dh.getFavTopUpProducts(sysSerID);

		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			if(dh!=null){dh.close();}
		}
		return null;


	}
}
