/*
 * A GridView built in code, with no layout resource, gets the ten drawable IDs and the display
 * size through ImageAdapter, and this activity handles its item clicks. The value saved on a tap
 * is the grid position, so the order of the array fixes the mapping: position 0 is th1 and
 * position 9 is th10.
 */
package com.solnomex.full.screen.id;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

/**
 * Theme chooser: a grid of the ten theme backgrounds. Picking one stores its index as "theme" and
 * previews it on the outgoing-call screen.
 */
public class Themes extends Activity implements OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: ThemesSettingsTest taps position 8 and expects the preview to show th9.
		int[] themes = { R.drawable.th1, R.drawable.th2, R.drawable.th3, R.drawable.th4, R.drawable.th5,
				R.drawable.th6, R.drawable.th7, R.drawable.th8, R.drawable.th9, R.drawable.th10 };
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		GridView grid = new GridView(this);
		grid.setNumColumns(2);
		grid.setAdapter(new ImageAdapter(this, themes, width, height));
		grid.setOnItemClickListener(this);
		setContentView(grid);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// commit() writes synchronously and returns only after the value is stored, so the
		// preference is already set when Outgoing starts.
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
				.putInt("theme", position).commit();
		Intent i = new Intent(this, Outgoing.class);
		i.putExtra("preview", true);
		i.putExtra("theme", position);
		startActivity(i);
	}
}
