/*
 * Handles an outgoing-call broadcast by reading the dialled number, then starts the Outgoing
 * screen from a background thread one second later, unless the "outgoing" preference is false; it
 * defaults to true.
 */
package com.solnomex.full.screen.id;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class OutgoingReceiver extends BroadcastReceiver 
{
	/**
	 * These values are kept in fields so the thread's anonymous class can use them after onReceive
	 * returns.
	 */
	Context context;
	String phoneNumber;
	SharedPreferences prefs;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{      
		// receives the number of the outgoing call
        
		Log.e("Outgoing", "OnReceive");
    	prefs = PreferenceManager.getDefaultSharedPreferences(context);
  	    phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		this.context = context; 
		
		// delay showing the screen by 1 second
		final Thread t=new Thread()
		{
			@Override
			public void run()
			{
				try 
				{
				    sleep(1000);
				    
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				finally{
					// show the outgoing call activity.
					Log.e("starting","starting activity Outgoing");
					// This runs in finally, so the activity is still started if the sleep is
					// interrupted; FLAG_ACTIVITY_NEW_TASK is required because the context is not
					// an activity.
					Intent i = new Intent(OutgoingReceiver.this.context, Outgoing.class);
			        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        i.putExtra("number" , phoneNumber);
			        if(prefs.getBoolean("outgoing", true))
			    		OutgoingReceiver.this.context.startActivity(i);
				}
			}
		};
				t.start();
	}
}
