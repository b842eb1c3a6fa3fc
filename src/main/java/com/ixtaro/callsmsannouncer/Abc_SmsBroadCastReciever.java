/*
 * Handles incoming SMS broadcasts. It joins the bodies of the PDUs in the intent into one text and
 * resolves the sender's number to a contact name when the lookup finds one. Only when the phone is
 * idle does it open the SMS speaker activity with the sender and text as extras. Any exception
 * while parsing or looking up is logged, and the message is not shown.
 */
package com.ixtaro.callsmsannouncer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

public class Abc_SmsBroadCastReciever extends BroadcastReceiver {
	/**
	 * Static, so all receiver instances in the process share the last sender and body.
	 */
	static String abc_msgFrom;
	static String abc_msgBody;
	Context context;
	String abc_displayName = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		Bundle extras = intent.getExtras();
		if (extras != null) {
			try {
				// The PDUs in the "pdus" extra are the parts of one message: their bodies are
				// joined, and the activity starts once, with the last part.
				Object[] pdusObj = (Object[]) extras.get("pdus");

				for (int i = 0; i < pdusObj.length; i++) {
					SmsMessage currentMessage = SmsMessage
							.createFromPdu((byte[]) pdusObj[i]);
					String phoneNumber = currentMessage
							.getDisplayOriginatingAddress();

					// The first part resets the body so that text from an earlier message is not
					// carried over; later parts are appended.
					abc_msgBody = (i == 0 ? "" : abc_msgBody) + currentMessage.getDisplayMessageBody();
					if (i < pdusObj.length - 1)
						continue;

					Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

					Cursor c = context.getContentResolver().query(contactUri,new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

					// A number with no matching contact makes getString throw; the catch swallows
					// this so that the raw number is used below.
					try {
						c.moveToFirst();
						abc_displayName = c.getString(0);
					} catch (Exception e) {
					} finally {
						c.close();
					}
					Log.i("SmsReceiver", "senderNum: " + phoneNumber);
					if (abc_displayName != null)
						abc_msgFrom = abc_displayName;
					else
						abc_msgFrom = phoneNumber;
					
					TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			        int state = tm.getCallState();
			        // A ringing or off-hook state suppresses the reader entirely.
			        if(state==TelephonyManager.CALL_STATE_IDLE){
			        	Intent in = new Intent(context, Abc_SmsSpeakerActivity.class);
						in.putExtra("number", abc_msgFrom);
						in.putExtra("message", abc_msgBody);
						// NEW_TASK is required because a receiver's context is not an activity,
						// and EXCLUDE_FROM_RECENTS keeps the reader out of the recent-apps list.
						in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						context.startActivity(in);
			        }
			        else {
			        	  System.out.println("Device is on call");
			        	
			        	
					}
					
					
				}

			} catch (Exception e) {
				Log.e("SmsReceiver", "Exception smsReceiver" + e.getMessage());
				e.printStackTrace();
			}

		}
	}

}
