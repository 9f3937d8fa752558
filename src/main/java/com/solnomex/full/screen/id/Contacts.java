package com.solnomex.full.screen.id;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.appflood.AppFlood;
import com.startapp.android.publish.StartAppAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Contacts extends Activity implements OnItemClickListener {

	@Override
	@SuppressLint("SdCardPath")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SQLiteDatabase database = openOrCreateDatabase("Contact", MODE_PRIVATE, null);
		database.execSQL("create table if not exists contactinfo(contact_name text, image_path text)");
		database.close();
		startService(new Intent(this, CallService.class));
		// Ad SDKs are initialised before the layout and shown right after it.
		StartAppAd.init(Contacts.this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID");
		setContentView(R.layout.contacts_list);
		StartAppAd.showSlider(this);
		AppFlood.initialize(this , "YOUR_APPFLOOD_APP_KEY",  "YOUR_APPFLOOD_SECRET_KEY",  671) ;
		AppFlood.showFullScreen(this) ;

		listView = findViewById(R.id.ListView);

		searchQuery = "";

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int height = displayMetrics.heightPixels;
		int width = displayMetrics.widthPixels;

		RelativeLayout header = findViewById(R.id.header);
		// The header is 10% of the screen height, for example 192 px of 1920.
		header.getLayoutParams().height = (int) (height * 0.1);
		header.getLayoutParams().width = width;

		int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Mail and share are each 19% of the display width, for example 205 px of 1080.
		int buttonWidth = (displayWidth * 19) / 100;

		ImageButton mail = findViewById(R.id.mail);
		mail.getLayoutParams().width = buttonWidth;

		ImageButton share = findViewById(R.id.share);
		share.getLayoutParams().width = buttonWidth;

		ContentResolver cr = getContentResolver();
		Cursor cur = cr.query(Phone.CONTENT_URI, null, null, null, null);
		// This keeps one entry per display name, however many numbers it has. The contains check
		// is linear, so building the list is quadratic in contacts.
		while (cur.moveToNext()) {

			String name = cur
					.getString(cur.getColumnIndex(Phone.DISPLAY_NAME));
			if (!names.contains(name)) {
				names.add(name);
			}
		}
		cur.close();
		contacts = new ArrayList<ContactInfo>();
		for (String name : names) {
			ContactInfo con = new ContactInfo(name, "");
			contacts.add(con);
		}
		// Sorting ignores case, so "alice" and "Bob" sort as a, b.
		Collections.sort(contacts, new Comparator<ContactInfo>() {

			@Override
			public int compare(ContactInfo c1, ContactInfo c2) {
				return c1.name.compareToIgnoreCase(c2.name);
			}

		});
		adapter = new ContactAdapter(contacts, getApplicationContext());

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		File file = new File("/sdcard/Android/data/HDCallerId/.images/");
		// mkdir creates only the final directory. It returns false if that directory already
		// exists or a parent is missing.
		file.mkdir();

		final EditText search = findViewById(R.id.search);
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The adapter is filtered again on every keystroke.
				adapter.getFilter().filter(s.toString());
				adapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, final int pos,
			long arg2) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		CharSequence[] items = { "Select Image", "Capture Image" };
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(Contacts.this, MainActivity.class);
				i.putExtra("name", contacts.get(pos).name);
				// which is 0 for "Select Image" and 1 for "Capture Image", matching the order of
				// items.
				i.putExtra("task", which);
				startActivityForResult(i, requestCode);

			}
		});
		builder.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.contacts, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.themes)
			startActivity(new Intent(this, Themes.class));
		else if (item.getItemId() == R.id.settings)
			startActivity(new Intent(this, Settings.class));
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is refreshed after any return, whatever the request or result code.
		adapter.notifyDataSetChanged();
	}

	ArrayList<String> names = new ArrayList<String>();

	ArrayList<ContactInfo> contacts;

	ContactAdapter adapter;

	ListView listView;

	String searchQuery;

	public final int requestCode = 1111;

	final int secondaryCode = 2222;

}
