/*
 * Shows a full-screen in-call display for a dialled number. onCreate takes the theme index from
 * the intent when previewing, or from shared preferences otherwise, and reshapes the name/number
 * group for certain theme values. The background is an image stored in the Contact database's
 * contactinfo table for the looked-up contact name; if there is none, it is the theme drawable. A
 * background thread posts a once-per-second tick to the UI thread that shows and advances the
 * hours, minutes and seconds fields, and onDestroy interrupts that thread. Clicks end the call
 * through a reflected telephony method, toggle the speakerphone, or close the screen.
 */
package com.solnomex.full.screen.id;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Contacts.People;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.phone.internal.telephony.ITelephonyStub;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;

/**
 * The activity is the click listener for all three buttons, and onClick tells them apart by
 * comparing view ids.
 */
public class Outgoing extends Activity implements OnClickListener{
	
	ImageButton endButton, speakerButton, dialpadButton;
	TextView timerView,infoView;
	/**
	 * The flag starts false and is never read from AudioManager, so the first speaker press always
	 * turns the speakerphone on.
	 */
	boolean speakerOn;
	SQLiteDatabase database;
	
	// index of the selected theme
	int theme;
	
	// variables are used for recording how long has talked with that contact
	int hours=0;
	/**
	 * minutes and seconds are changed only inside the Runnable posted to the UI thread, so the
	 * timer thread never writes them itself.
	 */
	int minutes=0;
	/**
	 * seconds is the value shown on the next tick and is incremented afterwards; at 59 the tick
	 * shows :59, then seconds becomes 0 and minutes increments.
	 */
	int seconds=0;
	// ticks the timer until onDestroy interrupts it
	Thread t;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call);
		
		Log.e("LOG","outgoing oncreate");
		int[] themes={R.drawable.th1,R.drawable.th2,R.drawable.th3,R.drawable.th4,R.drawable.th5,
				R.drawable.th6,R.drawable.th7,R.drawable.th8,R.drawable.th9,R.drawable.th10};
		// Preview mode takes the theme from the intent and shows placeholder caller text instead
		// of a looked-up contact.
		boolean preview=getIntent().getBooleanExtra("preview", false);
		if(preview)
		{
			// The index is not range-checked, and themes[theme] below needs a value from 0 to 9.
			theme=getIntent().getIntExtra("theme",0);
			
		}
		else
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			theme=prefs.getInt("theme", 0);
		}
		
		// These themes pin the group to the top centre. Theme 2 adds a 15px top margin, and theme
		// 7 insets each side by 15% of the display width; themes 5 and 6 are changed again further
		// down.
		if(theme==2||theme==4||theme==5||theme==6||theme==7){
			LinearLayout ll=findViewById(R.id.group);
			// The new params replace the group's existing ones, so rules set in the layout XML no
			// longer apply.
			RelativeLayout.LayoutParams rp=new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			if(theme==2)
				rp.topMargin=15;
			if(theme==7){
				
				int width=this.getWindowManager().getDefaultDisplay().getWidth();
				// Multiplying before dividing keeps the integer result accurate: a width of 720
				// gives 15*720/100 = 108 on each side.
				rp.leftMargin=15*width/100;
				rp.rightMargin=15*width/100;
				ll.setBackgroundResource(R.drawable.th8stri);
			}
			rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			ll.setLayoutParams(rp);	
			
		}
		// set buttons
		endButton=findViewById(R.id.end);
		speakerButton=findViewById(R.id.speaker);
		dialpadButton=findViewById(R.id.dialpad);

		endButton.setOnClickListener(this);
		speakerButton.setOnClickListener(this);
		dialpadButton.setOnClickListener(this);

        // get the database
		database=openOrCreateDatabase("Contact",Context.MODE_PRIVATE,null);
		
		// get the number and name of the outgoing call
		String number = getIntent().getStringExtra("number");
	    // When no contact matches, this returns "Unknown Number", so the query below then looks
	    // for a contactinfo row with that literal name.
	    String name = lookupContactName(number);
	    
	    Log.e("LOG","outgoing name="+name+"  number="+number);
	    
	    // get the info inorder to set correct image
		Cursor cursor=database.rawQuery("select image_path from contactinfo where contact_name=?",new String[]{String.valueOf(name)});
		cursor.moveToFirst();
		
		RelativeLayout rl=findViewById(R.id.relMain);
	    // The count is checked after moveToFirst; with zero rows the theme drawable is used and
	    // the cursor is never read.
	    if(cursor.getCount()>0)
	    {		    	    	
		    Bitmap bitmap=BitmapFactory.decodeFile(cursor.getString(0));
		    rl.setBackgroundDrawable(new BitmapDrawable(getResources(),bitmap));
		    Log.e("LOG","outgoing set image");
	    }
	    else{
	    	Log.e("LOG","set theme");
	    	rl.setBackgroundResource(themes[theme]);
	    }
	    cursor.close();
	    // The database is opened only in onCreate and closed here, so the field cannot be used
	    // after this point.
	    database.close();
	    if(theme==5)
	    {
	    	LinearLayout ll=findViewById(R.id.group); 
	    	ll.setBackgroundResource(R.drawable.upnameholi);
	    }
	    // Theme 8 moves the group to the bottom, 10% of the display height above the edge; a
	    // height of 1920 gives a margin of 192.
	    if(theme==8){
	    	LinearLayout ll=findViewById(R.id.group); 
	    	ll.setBackgroundResource(R.drawable.th8stri);
	    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ll.getLayoutParams());
	    	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	int height=this.getWindowManager().getDefaultDisplay().getHeight();
	    	params.bottomMargin=height*10/100;
	    	ll.setLayoutParams(params);
	    }
	    if(theme==6)
	    {
	    	LinearLayout ll=findViewById(R.id.group); 
	    	ll.setBackgroundResource(R.drawable.th8stri);
	    	// This changes the width on the existing params object instead of replacing it, so the
	    	// top and centre rules set above are kept.
	    	ll.getLayoutParams().width=LayoutParams.MATCH_PARENT;
	    	
	    }
	    // Theme 9 places the group at the top and positions the number and timer relative to the
	    // screen centre; a width of 1080 puts the number at 600 and the timer at 510.
	    if(theme==9){
	    	LinearLayout ll=findViewById(R.id.group); 
	    	ll.setBackgroundResource(R.drawable.upnameholi);
	    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ll.getLayoutParams());
	    	params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    	ll.setLayoutParams(params);
	    	ll.setGravity(Gravity.NO_GRAVITY);
	    	
	    	TextView name1 = findViewById(R.id.Name);
	    	LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(name1.getLayoutParams());
	    	params1.leftMargin = 10;
	    	params1.topMargin = 10;
	    	name1.setLayoutParams(params1);
	    	
	    	TextView number1 = findViewById(R.id.number);
	    	LinearLayout.LayoutParams params2 =  new LinearLayout.LayoutParams(number1.getLayoutParams());
	    	int width=this.getWindowManager().getDefaultDisplay().getWidth();
	    	params2.leftMargin=width/2+60;
	    	number1.setLayoutParams(params2);
	    	number1.setTextSize(20);
	    	
	    	TextView time = findViewById(R.id.timer);
	    	LinearLayout.LayoutParams params3 =  new LinearLayout.LayoutParams(time.getLayoutParams());
	    	params3.leftMargin=width/2-30;
	    	time.setLayoutParams(params3);
	    	time.setTextSize(20);
	    	
	    }
	    // set name of the caller to the view
	    infoView = findViewById(R.id.Name);
	    timerView = findViewById(R.id.timer);
	    if(preview){
	    	infoView.setText("John Cena");
	    	infoView = findViewById(R.id.number);
	    	infoView.setText("+55555555");
	    }
	    else{
	    	Log.e("Hello","Hello");
		    // isEmpty also catches a null name from a row whose display name is null.
		    if(TextUtils.isEmpty(name)||name.equals(""))
		    {
		    	infoView.setText("Unknown Number");
		    }
		    else
		    	infoView.setText(name);
		 
		    infoView = findViewById(R.id.number);
		    infoView.setText(number);
	    }
	    // Each loop posts one Runnable and then sleeps for one second. An interrupt during the
	    // sleep throws InterruptedException and ends the loop; an interrupt between ticks fails
	    // the isInterrupted check.
	    t = new Thread() {
		    
		      public void run() {
		        try {
		          while (!isInterrupted()) {
		            runOnUiThread(new Runnable() {
		              public void run() {
		            	DecimalFormat formatter = new DecimalFormat("00");
		            	String strHours = formatter.format(hours);
		            	String strMinutes = formatter.format(minutes);
		            	String strSeconds = formatter.format(seconds);	
		            	timerView.setText(strHours+":"+strMinutes+":"+strSeconds);
		            	// The value is shown before it is incremented, so the first tick reads
		            	// 00:00:00.
		            	seconds++;
		            	if(seconds==60)
		            	{
		            		seconds=0;
		            		minutes++;		            		
		            		// hours has no upper limit; the "00" pattern pads to at least two
		            		// digits, so 100 hours shows as "100".
		            		if(minutes==60)
			            	{
		            			minutes=0;
		            			hours++;
			            	}		            		
		            	}
		            	
		              }
		            });
		            Thread.sleep(1000);
		          }
		        } catch (InterruptedException e) {
		        }
		      }
		    };

		    t.start(); 
	}

	@Override
	protected void onDestroy() {
		t.interrupt();
		super.onDestroy();
	}
	
	// get the name of the contacts when there are phone numbers given.
	private String lookupContactName(String number)
	{
		// The older Contacts filter URI and People.NAME column are the defaults. They are replaced
		// by the ContactsContract PhoneLookup URI and "display_name" only when reflection finds
		// that class and field; any failure keeps the defaults.
		Uri uri = android.provider.Contacts.Phones.CONTENT_FILTER_URL;
		String[] contactName = { People.NAME };
		// use the ContactsContract lookup uri and display name column where available
		try
		{
			Class<?> contactsContract_PhoneLookup_class = Class.forName("android.provider.ContactsContract$PhoneLookup");
			Field contentFilterUriField = contactsContract_PhoneLookup_class.getField("CONTENT_FILTER_URI");
			uri = (Uri) contentFilterUriField.get(uri);
			contactName =  new String[] { "display_name" };
		}catch (Exception e) {};
		Uri lookupUri = Uri.withAppendedPath(uri, Uri.encode(number));
		// The default is returned when the cursor has no rows; otherwise the first column of the
		// first row is returned.
		String name = "Unknown Number";
		Cursor c = getContentResolver().query(lookupUri, contactName, null, null, null);
		if (c.moveToFirst()) 
			name = c.getString(0);
		c.close();
		return name;		
	}

	@Override
	public void onClick(View view) {
		if(view.getId()==endButton.getId())
		{			
			TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Service.TELEPHONY_SERVICE);
			Method getITelephonyMethod;
			
			try {
				// This reflectively calls the hidden getITelephony method on the
				// TelephonyManager's class and casts the result to ITelephonyStub; any exception
				// is printed.
				getITelephonyMethod = Class.forName(telephonyManager.getClass().getName()).getDeclaredMethod("getITelephony");
				getITelephonyMethod.setAccessible(true);
				ITelephonyStub iTelephony = (ITelephonyStub) getITelephonyMethod.invoke(telephonyManager); 
				iTelephony.endCall();
				
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Because finish() is in finally, the screen closes whether or not ending the call
				// worked.
				finish();
			}
		}
		else if(view.getId()==speakerButton.getId())
		{
			// The icon and the speakerphone state are switched together with the flag.
			if(speakerOn)
			{
				speakerButton.setImageResource(R.drawable.speakermute);
				AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
				am.setSpeakerphoneOn(false);
				speakerOn=false;
			}
			else{
				speakerButton.setImageResource(R.drawable.speaker);
				AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
				am.setSpeakerphoneOn(true);
				speakerOn=true;
			}
		}
		else if(view.getId()==dialpadButton.getId())
		{
			// The dialpad button only shows a toast and then closes this screen.
			Toast.makeText(getApplicationContext(), "Use original dialpad instead", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
}
