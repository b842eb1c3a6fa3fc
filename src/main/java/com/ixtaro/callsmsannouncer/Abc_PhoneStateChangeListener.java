/*
 * Listens for call-state changes for the caller-announcing service. When the phone goes idle or
 * off-hook, it stops that service and stores in preferences whether a call is in progress. The
 * ringing state is ignored here, because the broadcast receiver starts the service on ringing.
 */
package com.ixtaro.callsmsannouncer;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class Abc_PhoneStateChangeListener  extends PhoneStateListener {

	Context context;
	MyPreference myPrefs;
	public Abc_PhoneStateChangeListener(Context context) {
		super();
		this.context = context;
		myPrefs=new MyPreference(context);
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {

		switch(state){
        case TelephonyManager.CALL_STATE_IDLE:
            System.out.println("dbg idle");
            context.stopService(new Intent(context, Abc_CallerSpeakerService.class));
            myPrefs.setOnCall(false);
            
            break;
        case TelephonyManager.CALL_STATE_OFFHOOK:
        	myPrefs.setOnCall(true);
        	System.out.println("dbg offhook");
        	context.stopService(new Intent(context, Abc_CallerSpeakerService.class));
        	break;
    }

}
	
	
	}
