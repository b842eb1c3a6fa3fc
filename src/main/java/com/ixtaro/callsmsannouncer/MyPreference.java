/*
 * Reads and writes the app's settings in one private SharedPreferences file. Each getter returns a
 * stored value or a fixed default: call and SMS speakers on, policy unread, not on a call, rate
 * and pitch 1, language 0, an empty prefix message and " calling" after the name. Each setter
 * takes a fresh editor, puts a single key and commits it, so every change is saved on its own.
 */
package com.ixtaro.callsmsannouncer;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreference {
	
	private Context context;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor spEditor;
	private final String DBNAME="callerNameSpeaker",POLICY_READ="policyRead";
	private static final String MESSAGE_AFTR_NAME="msgAftrName",
			MESSAGE_B4_NAME="msgB4Name",ACTIVATOR_CALL="activeCallSpeaker",
			ACTIVATOR_SMS="activeSmsSpeaker",RATE="rate",PITCH="pitch",LANGUAGE="language",IS_ON_CAll="onCall";
	String msgAftrName,msgB4Name;
	boolean activeCallSpeaker,activeSmsSpeaker,policyRead,onCall;
	int rate,pitch,language;
	public MyPreference(Context context){	
		this.context = context;
		// MODE_PRIVATE keeps the file readable only by this app.
		sharedPreferences = this.context.getSharedPreferences(DBNAME,Context.MODE_PRIVATE);
	}
	public String getMsgAftrName() {
		// The default text begins with a space.
		return sharedPreferences.getString(MESSAGE_AFTR_NAME," calling");
	}
	public void setMsgAftrName(String msgAftrName) {
		 // commit writes synchronously before returning, so a get right after this sees the new
		 // value.
		 spEditor = sharedPreferences.edit();
		 spEditor.putString(MESSAGE_AFTR_NAME, msgAftrName);
		 spEditor.commit();
	}
	public String getMsgB4Name() {
		return sharedPreferences.getString(MESSAGE_B4_NAME,"");
	}
	public void setMsgB4Name(String msgB4Name) {
		spEditor = sharedPreferences.edit();
		 spEditor.putString(MESSAGE_B4_NAME, msgB4Name);
		 spEditor.commit();
	}
	public boolean isActiveCallSpeaker() {
		// Defaults to true, so on first run the call toggle starts checked even though the
		// receiver's own enabled state is not touched here.
		return sharedPreferences.getBoolean(ACTIVATOR_CALL, true);
	}
	public void setActiveCallSpeaker(boolean activeCallSpeaker) {
		spEditor = sharedPreferences.edit();
		 spEditor.putBoolean(ACTIVATOR_CALL, activeCallSpeaker);
		 spEditor.commit();
	}
	public boolean isActiveSmsSpeaker() {
		return sharedPreferences.getBoolean(ACTIVATOR_SMS, true);
	}
	public void setActiveSmsSpeaker(boolean activeSmsSpeaker) {
		spEditor = sharedPreferences.edit();
		 spEditor.putBoolean(ACTIVATOR_SMS, activeSmsSpeaker);
		 spEditor.commit();
	}
	public boolean isOnCall() {
		return sharedPreferences.getBoolean(IS_ON_CAll, false);
	}
	public void setOnCall(boolean onCall) {
		spEditor = sharedPreferences.edit();
		spEditor.putBoolean(IS_ON_CAll, onCall);
		spEditor.commit();
	}
	public int getRate() {
		return sharedPreferences.getInt(RATE, 1);
	}
	public void setRate(int rate) {
		spEditor = sharedPreferences.edit();
		 spEditor.putInt(RATE, rate);
		 spEditor.commit();
	}
	public int getPitch() {
		return sharedPreferences.getInt(PITCH, 1);
	}
	public void setPitch(int pitch) {
		spEditor = sharedPreferences.edit();
		 spEditor.putInt(PITCH, pitch);
		 spEditor.commit();
	}
	public int getLanguage() {
		return sharedPreferences.getInt(LANGUAGE, 0);
	}
	public void setLanguage(int language) {
		spEditor = sharedPreferences.edit();
		 spEditor.putInt(LANGUAGE, language);
		 spEditor.commit();
	}
	public boolean isPolicyRead() {
		// False until the user accepts the policy with "don't show again" ticked, so a fresh
		// install always shows the dialog.
		return sharedPreferences.getBoolean(POLICY_READ, false);
	}
	public void setPolicyRead(boolean policyRead) {
		spEditor = sharedPreferences.edit();
		 spEditor.putBoolean(POLICY_READ, policyRead);
		 spEditor.commit();
	}

}
