package com.solnomex.full.screen.id;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Contacts.Phones;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.phone.internal.telephony.ITelephonyStub;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CallScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.callscreen);

		Log.e("LOG", "call screen oncreate");
		// Both window flags let this screen appear over the lock screen; the keyguard lock below
		// also disables the keyguard until onDestroy re-enables it.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		// Every disableKeyguard here must be paired with reenableKeyguard on the same lock object,
		// which onDestroy does.
		keyguardLock = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE))
				.newKeyguardLock("keyguard");
		keyguardLock.disableKeyguard();

		callAnswered = false;
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// These shared static flags on CallReceiver are reset each time a new incoming screen is
		// created.
		CallReceiver.inCall = true;
		CallReceiver.skipMissedCall = false;

		number = getIntent().getStringExtra("number");
		// lookupContactName returns "Unknown" rather than null or empty when no contact matches
		// the number.
		String name = lookupContactName(number);

		TextView nameTextView = findViewById(R.id.Name);
		boolean close = getIntent().getExtras().getBoolean("close");

		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		// finish() only schedules the close, so the rest of onCreate still runs when "close" is
		// true.
		if (close) {
			Log.e("close", "close called");
			finish();
		}

		theme = preferences.getInt("theme", 0);

		// theme 5 builds its own name and number views further down
		if (theme != 5) {

			if (TextUtils.isEmpty(name) || name.equals("")) {
				nameTextView.setText("Unknown Number");
			} else {
				nameTextView.setText(name);
			}

			TextView numberView = findViewById(R.id.number);
			numberView.setText(number);
		}
		int[] themes = { R.drawable.th1, R.drawable.th2, R.drawable.th3,
				R.drawable.th4, R.drawable.th5, R.drawable.th6, R.drawable.th7,
				R.drawable.th8, R.drawable.th9, R.drawable.th10 };
		// A custom image stored for this contact name replaces the theme background. Otherwise the
		// background is the theme's drawable, for example theme 0 gives th1.
		database = openOrCreateDatabase("Contact", MODE_PRIVATE, null);
		Cursor cursor = database
				.rawQuery(
						"select image_path from contactinfo where contact_name=?",
						new String[] { String.valueOf(name) });
		cursor.moveToFirst();
		RelativeLayout layout = findViewById(R.id.main);
		LinearLayout group = findViewById(R.id.group);
		if (cursor.getCount() > 0) {

			Bitmap bitmap = BitmapFactory.decodeFile(cursor.getString(0));
			layout.setBackgroundDrawable(new BitmapDrawable(getResources(),
					bitmap));
		} else {

			layout.setBackgroundResource(themes[theme]);
		}
		cursor.close();
		database.close();
		final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		answerButton = findViewById(R.id.btn1);

		// Answering clears inCall and hands the number to the Outgoing screen before this one
		// closes.
		answerButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("OncLick", "OnClick");
				answerCall();
				CallReceiver.inCall = false;
				Intent intent = new Intent(getApplicationContext(),
						Outgoing.class);
				intent.putExtra("number", number);
				startActivity(intent);
				finish();

			}
		});
		rejectButton = findViewById(R.id.btn2);
		rejectButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				try {

					// Calls the hidden getITelephony method on the concrete TelephonyManager
					// class, so any failure is caught here and only printed.
					Class c = Class.forName(tm.getClass().getName());
					Method m = c.getDeclaredMethod("getITelephony");
					m.setAccessible(true);
					telephony = (ITelephonyStub) m
							.invoke(tm);

					telephony.endCall();

				} catch (Exception e) {

					e.printStackTrace();

				} finally {
					CallReceiver.skipMissedCall = true;
					Log.e("finishing", CallReceiver.skipMissedCall + "");
					// The Handler is created on the UI thread, so the screen closes 500 ms after
					// the reject tap.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							finish();
						}
					}, 500);

				}

			}
		});

		if (theme == 0) {

			answerButton.setBackgroundResource(R.drawable.upcall);
			rejectButton.setBackgroundResource(R.drawable.downcall);

			// The buttons are 10% of the screen height, for example 128 px on a 1280 px screen.
			answerButton.getLayoutParams().height = screenHeight * 10 / 100;
			rejectButton.getLayoutParams().height = screenHeight * 10 / 100;
			answerButton.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
			rejectButton.getLayoutParams().width = LayoutParams.WRAP_CONTENT;

		} else if (theme == 1) {

			answerButton.setBackgroundResource(R.drawable.grbtn);
			rejectButton.setBackgroundResource(R.drawable.redbtn);
			group.setBackgroundResource(R.drawable.yellowstrip);

		} else if (theme == 2) {

			answerButton.setBackgroundResource(R.drawable.gr2);
			rejectButton.setBackgroundResource(R.drawable.red1);
			group.setBackgroundResource(R.drawable.yellowstrip);
			RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
					group.getLayoutParams());
			lay.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lay.topMargin = 15;
			group.setLayoutParams(lay);

		} else if (theme == 3) {

			answerButton.setBackgroundResource(R.drawable.hello2);
			rejectButton.setBackgroundResource(R.drawable.hel1);

		} else if (theme == 4) {

			answerButton.setBackgroundResource(R.drawable.theme5btn);
			rejectButton.setBackgroundResource(R.drawable.theme5btncancel);
			group.setBackgroundResource(R.drawable.theme5strip);
			RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
					group.getLayoutParams());
			lay.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lay.topMargin = 15;
			group.setLayoutParams(lay);

		} else if (theme == 5) {	
			RelativeLayout rel = new RelativeLayout(this);
			rel.setBackgroundResource(R.drawable.upnameholi);
			// A view can have only one parent, so the buttons must leave the main layout before
			// rel.addView, or addView throws IllegalStateException.
			layout.removeView(answerButton);
			layout.removeView(rejectButton);
			RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
					answerButton.getLayoutParams());
			// Each button gets 30% of the width, for example 216 px of 720.
			lay.width = screenWidth * 30 / 100;
			lay.height = screenHeight * 10 / 100;
			lay.topMargin = 30;
			lay.leftMargin = 20;
			answerButton.setLayoutParams(lay);
			RelativeLayout.LayoutParams lay2 = new RelativeLayout.LayoutParams(
					rejectButton.getLayoutParams());
			lay2.width = screenWidth * 30 / 100;
			lay2.height = screenHeight * 10 / 100;
			lay2.topMargin = 30;

			lay2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lay2.rightMargin = 20;
			lay2.leftMargin=10;
			rejectButton.setLayoutParams(lay2);
			rel.addView(answerButton);
			rel.addView(rejectButton);
			layout.addView(rel);
			
			answerButton.setBackgroundResource(R.drawable.acceptholi);
			rejectButton.setBackgroundResource(R.drawable.rejectholi);
			layout.removeView(group);
			RelativeLayout rel1 = new RelativeLayout(this);
			
			// This id lets rel2 be placed ABOVE rel1.
			rel1.setId(1242);
			rel1.setBackgroundResource(R.drawable.nohili);
			RelativeLayout.LayoutParams lay1 = new RelativeLayout.LayoutParams(
					(int) (screenWidth * .50), (int) (screenHeight * .10));
			lay1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			lay1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lay1.bottomMargin=10;
			rel1.setLayoutParams(lay1);

			RelativeLayout rel2 = new RelativeLayout(this);			
			rel2.setBackgroundResource(R.drawable.holiname);
			RelativeLayout.LayoutParams lay3 = new RelativeLayout.LayoutParams(
					(int) (screenWidth * .60), (int) (screenHeight * .10));
			lay3.addRule(RelativeLayout.ABOVE, rel1.getId());
			lay3.bottomMargin=10;
			lay3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rel2.setLayoutParams(lay3);

			TextView text = new TextView(this);
			// Each text view is added before its layout params are read. A new TextView has none
			// until a parent gives it defaults, and the copy constructor needs a non-null source.
			rel1.addView(text);

			TextView text2 = new TextView(this);
			rel2.addView(text2);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					text2.getLayoutParams());
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);

			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					text.getLayoutParams());
			lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp1.addRule(RelativeLayout.CENTER_VERTICAL);

			text2.setLayoutParams(lp);
			text.setLayoutParams(lp1);

			if (name.equals("") && TextUtils.isEmpty(name)) {
				text2.setText("Unknown Number");

			} else {
				text2.setText(name);
			}

			text2.setTextSize(25);
			text.setText(number);
			text.setTextSize(20);
			layout.addView(rel1);
			layout.addView(rel2);
		} else if (theme == 6) {
			answerButton.setBackgroundResource(R.drawable.theme7accept);
			rejectButton.setBackgroundResource(R.drawable.theme7reject);
			group.setBackgroundResource(R.drawable.th7strip);

			RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
					group.getLayoutParams());
			lay.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			group.setLayoutParams(lay);
		} else if (theme == 7) {

			answerButton.setBackgroundResource(R.drawable.th8receive);
			rejectButton.setBackgroundResource(R.drawable.th8reject);
			group.setBackgroundResource(R.drawable.th8stri);
			RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
					group.getLayoutParams());
			lay.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			// The strip is inset 15% on each side, for example 108 px each on a 720 px screen.
			lay.leftMargin = (screenWidth * 15) / 100;
			lay.rightMargin = (screenWidth * 15) / 100;
			group.setLayoutParams(lay);

			RelativeLayout.LayoutParams lay1 = new RelativeLayout.LayoutParams(
					answerButton.getLayoutParams());
			// The two buttons split the width at screenWidth / 2. With odd widths integer division
			// leaves 1 px spare: on 721 px each is 360 px wide.
			lay1.width = screenWidth * 50 / 100;
			lay1.height = screenHeight * 12 / 100;

			lay1.leftMargin = 0;
			lay1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			answerButton.setLayoutParams(lay1);
			RelativeLayout.LayoutParams lay2 = new RelativeLayout.LayoutParams(
					rejectButton.getLayoutParams());
			lay2.width = screenWidth / 2;
			lay2.height = screenHeight * 12 / 100;

			lay2.leftMargin = screenWidth / 2;
			lay2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rejectButton.setLayoutParams(lay2);

		} else if (theme == 8) {

			answerButton.setBackgroundResource(R.drawable.blkgreen);
			rejectButton.setBackgroundResource(R.drawable.blkred);
			group.setBackgroundResource(R.drawable.th9strip);
			RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
					group.getLayoutParams());
			lay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			lay.bottomMargin = 30;
			group.setLayoutParams(lay);

			RelativeLayout.LayoutParams lay1 = new RelativeLayout.LayoutParams(
					answerButton.getLayoutParams());

			lay1.width = screenWidth * 50 / 100;

			lay1.height = screenHeight * 10 / 100;

			lay1.leftMargin = 0;

			lay1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			answerButton.setLayoutParams(lay1);

			RelativeLayout.LayoutParams lay2 = new RelativeLayout.LayoutParams(
					rejectButton.getLayoutParams());
			lay2.width = screenWidth / 2;
			lay2.height = screenHeight * 10 / 100;

			lay2.leftMargin = screenWidth / 2;
			lay2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rejectButton.setLayoutParams(lay2);

		}

		// Theme 9 has its own check outside the chain above. It keeps the default buttons and only
		// moves the strip, name and number.
		if (theme == 9) {
			group.setBackgroundResource(R.drawable.theme1strip);

			RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
					group.getLayoutParams());
			lay.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			group.setLayoutParams(lay);
			group.setGravity(Gravity.NO_GRAVITY);
			TextView text = findViewById(R.id.Name);

			LinearLayout.LayoutParams lin = new LinearLayout.LayoutParams(
					text.getLayoutParams());
			lin.leftMargin = 10;
			lin.topMargin = 10;
			text.setLayoutParams(lin);
			TextView text2 = findViewById(R.id.number);
			LinearLayout.LayoutParams lin2 = new LinearLayout.LayoutParams(
					text2.getLayoutParams());
			// This puts the number just right of the middle, for example at 370 px on a 720 px
			// screen.
			lin2.leftMargin = (screenWidth / 2) + 10;
			text2.setLayoutParams(lin2);

		}
	}

	/**
	 * This prefers ContactsContract.PhoneLookup, loaded by reflection. Where that class is absent
	 * it keeps the legacy Phones filter URI and NAME column. The field is static, so the argument
	 * to field.get is ignored.
	 */
	private String lookupContactName(String number) {
		Uri uri = Phones.CONTENT_FILTER_URL;
		String[] proj = { Phones.NAME };
		try {
			Class<?> cls = Class
					.forName("android.provider.ContactsContract$PhoneLookup");
			Field field = cls.getField("CONTENT_FILTER_URI");
			uri = (Uri) field.get(uri);
			proj = new String[] { "display_name" };
		} catch (Exception e2) {
		}
		// The number is URI-encoded so characters such as '+' or '#' survive as one path segment.
		uri = Uri.withAppendedPath(uri, Uri.encode(number));
		Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
		String name = "Unknown";
		if (cursor.moveToFirst())
			name = cursor.getString(0);
		cursor.close();
		return name;
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Back is swallowed, so this screen only closes by answering, rejecting or a "close" intent.
	 */
	@Override
	public void onBackPressed() {

	}

	ITelephonyStub telephony;
	ImageView answerButton, rejectButton;
	SharedPreferences preferences;
	static boolean callAnswered;
	int theme;
	String number;
	SQLiteDatabase database;
	KeyguardManager.KeyguardLock keyguardLock;

	/**
	 * This first tries the hidden telephony calls, silencing the ringer before answering. On any
	 * exception it falls back to faking a wired headset: plug in, hook button down and up, then
	 * unplug.
	 */
	public final void answerCall() {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			Class cls = Class.forName(telephonyManager.getClass().getName());
			Method m = cls.getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			ITelephonyStub telephony = (ITelephonyStub) m.invoke(
					telephonyManager);
			telephony.silenceRinger();
			telephony.answerRingingCall();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("AutoAnswer",
					"Error trying to answer using telephony service.  Falling back to headset.");

			try {
				Intent headSetPluggedIntent = new Intent(
						Intent.ACTION_HEADSET_PLUG);
				// FLAG_RECEIVER_REGISTERED_ONLY limits delivery to receivers registered at
				// runtime.
				headSetPluggedIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				headSetPluggedIntent.putExtra("state", 1);
				headSetPluggedIntent.putExtra("name", "Headset");
				sendOrderedBroadcast(headSetPluggedIntent, null);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			try {
				Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
				buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
						KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
				sendOrderedBroadcast(buttonDown,
						"android.permission.CALL_PRIVILEGED");
			} catch (Exception e3) {
				e3.printStackTrace();
			}

			// Down and up are sent as a pair so receivers see one complete hook press.
			Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
			buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
					KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
			sendOrderedBroadcast(buttonUp,
					"android.permission.CALL_PRIVILEGED");

			// This unplug undoes the fake plug above, so audio routing is not left on a headset
			// that is not there.
			try {
				Intent headSetUnPluggedIntent = new Intent(
						Intent.ACTION_HEADSET_PLUG);
				headSetUnPluggedIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				headSetUnPluggedIntent.putExtra("state", 0);
				headSetUnPluggedIntent.putExtra("name", "Headset");
				sendOrderedBroadcast(headSetUnPluggedIntent, null);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		boolean close = intent.getExtras().getBoolean("close");
		if (close) {
			Log.e("close", "close called");
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		CallReceiver.inCall = false;
		keyguardLock.reenableKeyguard();
		keyguardLock = null;
		super.onDestroy();
	}

}
