/*
 * Reacts to phone-state broadcasts by reading the current call state from the telephony service
 * rather than from the intent: ringing starts the caller-announcing service with the incoming
 * number, while idle and off-hook stop it and store in preferences whether a call is active.
 */
package com.ixtaro.callsmsannouncer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class Abc_CallBroadCastReciever extends BroadcastReceiver {
	Context context;
	Intent intent;
	MyPreference myPrefs;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context=context;
		this.intent=intent;
		myPrefs=new MyPreference(context);
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
	    int state = telephony.getCallState();
	    Intent in = new Intent(context, Abc_CallerSpeakerService.class);
	    switch (state) {
	      case TelephonyManager.CALL_STATE_IDLE:
	    	  myPrefs.setOnCall(false);
	    	  System.out.println("dbg idle");
	    	  context.stopService(in);
	        break;
	      case TelephonyManager.CALL_STATE_OFFHOOK:
	    	  myPrefs.setOnCall(true);
	    	  System.out.println("dbg offHook");
	    	  context.stopService(in);
	        break;
	      case TelephonyManager.CALL_STATE_RINGING:
	    	  System.out.println("dbg ringing");
	    	  // The on-call flag set on off-hook keeps a second call that rings during an active
	    	  // call from being announced.
	    	  if(!myPrefs.isOnCall())
	    	  {
		    		in.putExtra("callerName", intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
		    		context.startService(in);
		    }
	    	 
	        break;
	    
		}	
		
	}

}
