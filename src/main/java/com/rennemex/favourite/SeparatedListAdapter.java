/*
 * Flattens titled sections into one list: each section holds a header row followed by its
 * adapter's rows. Every position-based call goes through locate, which walks the sections in order
 * to find the section and the row within it. Titles and sections are parallel lists that
 * addSection appends to together.
 */
package com.rennemex.favourite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennemex.R;

import java.util.ArrayList;

/**
 * One list made of sections: a header row with the section's title, then the
 * rows of the section's own adapter. Header rows can't be clicked.
 */
public class SeparatedListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final ArrayList<String> titles = new ArrayList<String>();
	private final ArrayList<Adapter> sections = new ArrayList<Adapter>();

	public SeparatedListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void addSection(String title, Adapter adapter) {
		titles.add(title);
		sections.add(adapter);
	}

	/** Section of a list position in [0], row inside it in [1] (-1 for its header). */
	private int[] locate(int position) {
		for (int s = 0; s < sections.size(); s++) {
			// The +1 is the header. For sections of 2 and 3 rows, position 4 is not below 3, so it
			// drops to 1 in section 1, which gives row 0 there, while position 3 gives that
			// section's header (-1).
			int size = sections.get(s).getCount() + 1;
			if (position < size) {
				return new int[] { s, position - 1 };
			}
			position -= size;
		}
		// Reached for positions at or past getCount().
		throw new IndexOutOfBoundsException("No row at " + position);
	}

	public int getCount() {
		int count = 0;
		for (Adapter adapter : sections) {
			count += adapter.getCount() + 1;
		}
		return count;
	}

	public Object getItem(int position) {
		int[] at = locate(position);
		return at[1] < 0 ? titles.get(at[0]) : sections.get(at[0]).getItem(at[1]);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Every header shares type 0, and section s gets type s+1, so a recycled view from one
		// section's adapter is never passed to another's.
		return sections.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		int[] at = locate(position);
		return at[1] < 0 ? 0 : at[0] + 1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return locate(position)[1] >= 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		if (at[1] >= 0) {
			return sections.get(at[0]).getView(at[1], convertView, parent);
		}
		// A recycled view here can only be a header view, since only headers have type 0.
		View v = convertView != null ? convertView : inflater.inflate(R.layout.list_header, parent, false);
		((TextView) v.findViewById(R.id.list_header_title)).setText(titles.get(at[0]));
		return v;
	}
}
