/*
 * Groups one item's image view and name text view in one holder object.
 */
package com.rennemex.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	public ImageView ivItemImage;
	public TextView tvItemName;
}
