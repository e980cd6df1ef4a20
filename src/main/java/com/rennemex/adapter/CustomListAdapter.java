/*
 * Adapter that shows one list row per string in `values`, pairing each label with the image
 * resource at the same index. Rows are inflated from `row_lv_settings` once and then recycled
 * through a holder stored in the view's tag.
 */
package com.rennemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennemex.R;

public class CustomListAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final String[] values;
	LayoutInflater vi;
	/**
	 * Parallel to `values`: `getView` reads `images[position]`, so this array needs at least as
	 * many entries as `values`.
	 */
	private final Integer[] images; 

	public CustomListAdapter(Context context,String[] values, Integer[] images) {
		super(context, R.layout.row_lv_settings, values);
		this.context = context;
		this.values = values;
		this.images = images;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ----First check to see if the view is null. If so, we have to inflate it.
		// to inflate it basically means to render, or show, the view.
		View v = convertView;
		ViewHolder holder;
		// A null `convertView` means no recycled row is available, so a new row is inflated and
		// its holder is attached with `setTag` for later reuse.
		if (v == null) {
			holder = new ViewHolder();
			v = vi.inflate(R.layout.row_lv_settings, null);
			holder.tvItemName = (TextView)v.findViewById(R.id.tvItemName);
			holder.ivItemImage = (ImageView)v.findViewById(R.id.ivOperatorIcon);
			v.setTag(holder);
		}
		else
			holder= (ViewHolder) v.getTag();

		String itemName = values[position];
		System.out.println(itemName);
		holder.tvItemName.setText(itemName);

		// Each entry is a drawable resource ID, not a URL.
		holder.ivItemImage.setImageResource(images[position]);

		return v;
	}

}
