package com.solnomex.full.screen.id;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Contacts.People;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * Full-screen missed-call screen showing the caller's name, number, and either the contact's saved
 * image or the selected theme.
 */
public class MissedCall extends Activity {
	
	// look up the contact name of the given number, or "" if there is none
	private String lookupContactName(String number)
	{
		// Begin with the old Contacts API. When ContactsContract.PhoneLookup exists, its URI and
		// the display_name column replace these.
		Uri uri = android.provider.Contacts.Phones.CONTENT_FILTER_URL;
		String[] contactName = { People.NAME };
		try
		{
			Class<?> contactsContract_PhoneLookup_class = Class.forName("android.provider.ContactsContract$PhoneLookup");
			Field contentFilterUriField = contactsContract_PhoneLookup_class.getField("CONTENT_FILTER_URI");
			uri = (Uri) contentFilterUriField.get(uri);
			contactName =  new String[] { "display_name" };
		}catch (Exception e) {};
		// The number is URI-encoded so characters such as '+' or '#' stay inside one path segment.
		Uri lookupUri = Uri.withAppendedPath(uri, Uri.encode(number));
		String name = "";
		try
		{
			Cursor c = getContentResolver().query(lookupUri, contactName, null, null, null);
			if (c.moveToFirst()) 
				name = c.getString(0);
			c.close();
		} 
		catch (Exception e) {}
		// Stays "" on no match or on any query failure.
		return name;		
	}

	// Back button is disabled.
    @Override
	public void onBackPressed() {
		
	}
    
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.missed);

		String number = getIntent().getStringExtra("number");
		String name = lookupContactName(number);
		TextView nametext = findViewById(R.id.Name);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Theme index into themes below; it must be 0–9.
		int theme=prefs.getInt("theme", 0);
		boolean missed=prefs.getBoolean("missed", true);
		if(!missed)
			finish();
	
		int[] themes={R.drawable.th1,R.drawable.th2,R.drawable.th3,R.drawable.th4,R.drawable.th5,
				R.drawable.th6,R.drawable.th7,R.drawable.th8,R.drawable.th9,R.drawable.th10};
		//if the name is empty
	    if(name.equals(""))
	    {
	    	//if name is still unknown, use UNKNOWN NUMBER.
	    	if(TextUtils.isEmpty(name))
	    		nametext.setText("Unknown Number");
	    	else
	    		nametext.setText(name);
	    }
	    else	//if name is not empty, then show the name
	    	nametext.setText(name);
	    
	    TextView numbertext = findViewById(R.id.Number);
	    numbertext.setText(number);

    	// Same database and table that MainActivity writes. Rows match on the exact looked-up
    	// name; with no match, the theme is used.
    	SQLiteDatabase database=openOrCreateDatabase("Contact",Context.MODE_PRIVATE,null);
    	//get the img_path of contact name from contactinfo
    	Cursor cursor=database.rawQuery("select image_path from contactinfo where contact_name=?",new String[]{String.valueOf(name)});
    	cursor.moveToFirst();

	    RelativeLayout rl=findViewById(R.id.relMain);
	    //if user use his own contact.
	    if(cursor.getCount()>0)
	    {		
	    	//get the bitmap from image_path
		    Bitmap bitmap=BitmapFactory.decodeFile(cursor.getString(0));   
		    //set the background to full screen display 	    	    
		    rl.setBackgroundDrawable(new BitmapDrawable(getResources(),bitmap));
	    }
	    else{	//if user choose to use default.	    	
	    	rl.setBackgroundResource(themes[theme]);
	    }
	    cursor.close();
	    database.close();
	    
	    //set the onClickListener to click the close button. 
	    findViewById(R.id.close).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	  
	}

}
