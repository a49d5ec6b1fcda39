/*
 * Category menu: it lists the names from LocalFunction.category and opens UpdateList with the
 * tapped row's position as the "category" extra. The Recent handler sends 777 instead, and Help
 * opens the help screen.
 */
package com.briletia.jobalert;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

public class Menu extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_menu);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ListView list = (ListView) findViewById(R.id.menu_list);
		// Used only for the category names here, so closed once they are read; an item click
		// closes it again, which is harmless.
		final LocalFunction func = new LocalFunction();
		String[] menus = func.category();
		func.dbClose();

		MenuAdapter adap = new MenuAdapter(this, R.layout.menu_single_layout,
				menus);

		list.setAdapter(adap);
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(Menu.this, UpdateList.class);
				// The list is built from category(), so position is the same index getDbData
				// expects, 0 to 10.
				intent.putExtra("category", position);
				func.dbClose();
				startActivity(intent);

			}
		});

	}

	public void Recent(View v) {
		Intent intent = new Intent(this, UpdateList.class);
		// 777 lies outside the 0 to 10 range of category positions.
		intent.putExtra("category", 777);
		startActivity(intent);
	}

	public void Help(View V) {
		startActivity(new Intent(this, Help.class));

	}

}
