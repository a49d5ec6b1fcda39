/*
 * Supplies a ListView with rows inflated from the resource id passed in as textViewResourceId,
 * each row showing one string of the given array in its single_textView child.
 */
package com.briletia.jobalert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Builds one row of the given layout per category name.
 */
public class MenuAdapter extends ArrayAdapter<String> {
	private Context context;
	private int layout;
	private String[] names;

	public MenuAdapter(Context context, int textViewResourceId, String[] objects) {
		super(context, textViewResourceId, objects);

		this.context = context;
		this.layout = textViewResourceId;
		this.names = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new row is inflated on every call and convertView is never reused; attachToRoot false
		// leaves adding the row to parent to the list itself.
		View rowView = inflater.inflate(layout, parent, false);

		TextView name = (TextView) rowView.findViewById(R.id.single_textView);
		// position indexes the array directly; ArrayAdapter reports the same array's length as its
		// count, so positions stay in range.
		name.setText(names[position]);

		return rowView;
	}

}
