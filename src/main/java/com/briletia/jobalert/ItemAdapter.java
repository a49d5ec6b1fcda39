/*
 * Binds each RssItem in a list to one row that shows the item's title as plain text and its
 * description rendered from HTML.
 */
package com.briletia.jobalert;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ItemAdapter extends ArrayAdapter<RssItem> {
	private Context context;
	private ArrayList<RssItem> items = new ArrayList<RssItem>();

	public ItemAdapter(Context context, int textViewResourceId,
			ArrayList<RssItem> objects) {
		super(context, textViewResourceId, objects);

		this.context = context;
		// This is the same list object handed to super, so getView reads the rows the base adapter
		// counts.
		this.items = objects;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new row is inflated on every call and convertView is not reused; passing parent with
		// false lets the row take its layout parameters without attaching it here.
		View rowView = inflater.inflate(R.layout.update_item, parent, false);

		TextView title = (TextView) rowView.findViewById(R.id.itemTitle);
		TextView description = (TextView) rowView
				.findViewById(R.id.itemDescription);
		title.setText(items.get(position).getTitle());
		description.setText(Html
				.fromHtml(items.get(position).getDescription()));

		return rowView;
	}

}
