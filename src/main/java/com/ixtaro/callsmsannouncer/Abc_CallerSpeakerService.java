/*
 * Announces an incoming caller aloud. Each start command replaces the shared text-to-speech engine
 * held in Abc_MyTTS. When the new engine finishes initialising, onInit applies the stored
 * language, pitch and rate, and resolves the number from the start extras to a contact name or a
 * spaced-out digit string. If the ringer is in normal mode and the call is not answered, it queues
 * the announcement several times. A call-state listener registered in onCreate stops the service
 * once the call is answered or ends, and onDestroy unregisters it and shuts the engine down.
 */
package com.ixtaro.callsmsannouncer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.util.Locale;

public class Abc_CallerSpeakerService extends Service  implements TextToSpeech.OnInitListener{
	/**
	 * Indexed by the stored language preference, in the same order as the language choices on the
	 * settings screen.
	 */
	Locale[] lanuageLocal = {Locale.US, Locale.UK, Locale.FRENCH, Locale.ITALIAN, Locale.JAPANESE, Locale.CHINESE, Locale.GERMAN};
	Context context;
	Bundle abc_extras;
	String abc_callerName;
	MyPreference myPrefs;
	Abc_PhoneStateChangeListener abc_callListener;
	
	public Abc_CallerSpeakerService() {
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		System.out.println("dbg bind ");
		return null;
	}
	
	@Override
	public void onCreate() {
		
		myPrefs=new MyPreference(this);
		// Stops this service and keeps the on-call flag when a call is answered or ends.
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		abc_callListener = new Abc_PhoneStateChangeListener(this);
		telephony.listen(abc_callListener, PhoneStateListener.LISTEN_CALL_STATE);
		super.onCreate();
	}
	
	@Override
	public void onInit(int status) {
		// The stored locale is used if the engine supports it, then US English; if neither is
		// available, the engine's default language stays.
		if (status == TextToSpeech.SUCCESS) {
			System.out.println("dbg here1"+lanuageLocal[myPrefs.getLanguage()]);
			if(Abc_MyTTS.myTts.isLanguageAvailable(lanuageLocal[myPrefs.getLanguage()])>=TextToSpeech.LANG_AVAILABLE)
			{
				Abc_MyTTS.myTts.setLanguage(lanuageLocal[myPrefs.getLanguage()]);
				System.out.println("dbg here2");
			}
			else if(Abc_MyTTS.myTts.isLanguageAvailable(Locale.US)>=TextToSpeech.LANG_AVAILABLE)
			{
				Abc_MyTTS.myTts.setLanguage(Locale.US);
				System.out.println("dbg here3");
			}
			// Maps the stored level 0, 1 or 2 to 0.5, 1.0 or 1.5, where 1.0 is the engine's normal
			// value; a stored 2 gives 2*0.5+0.5 = 1.5, and the rate uses the same mapping.
			float pitch=myPrefs.getPitch()*0.5F+0.5F;
			System.out.println("dbg here"+pitch);
			float rate=myPrefs.getRate()*0.5F+0.5F;
			Abc_MyTTS.myTts.setPitch(pitch);
			Abc_MyTTS.myTts.setSpeechRate(rate);
			
			
		} else if (status == TextToSpeech.ERROR) {
			Toast.makeText(this, "Sorry! Text To Speech failed...",
					Toast.LENGTH_LONG).show();
		} 
		// Runs after both success and error; context was assigned in onStartCommand just before
		// the engine that calls back here was created.
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
	       int state = telephony.getCallState();
	       AudioManager audioProfileCheck = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	       if(audioProfileCheck.getRingerMode()==AudioManager.RINGER_MODE_NORMAL)
	       {
	    	   String nameCaller= myPrefs.getMsgB4Name()+" "+getCallerName()+" "+myPrefs.getMsgAftrName();
	    	   
		       		// Speech plays on the music stream by default, so that stream is raised to its
		       		// maximum first.
		       		int amStreamMusicMaxVol = audioProfileCheck.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		       		audioProfileCheck.setStreamVolume(AudioManager.STREAM_MUSIC, amStreamMusicMaxVol, 0);
	    	   // An answered call (off-hook) suppresses the announcement, though the volume change
	    	   // above has already been made.
	    	   if(state!=TelephonyManager.CALL_STATE_OFFHOOK)
	    	   speakName(nameCaller);
	       }
	      


	}
	/**
	 * Looks the number up through the contacts phone-lookup URI and returns the display name.
	 * Without a name, it removes spaces and puts a space before each digit so the engine reads
	 * digits one by one. For example, "12 34" becomes "1234" and then " 1 2 3 4".
	 */
	private String getCallerName() {
	    String number=abc_extras.getString("callerName");
	  
	    // encode the phone number and build the filter URI
	    Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
	  
	    // query time
	    Cursor c = context.getContentResolver().query(contactUri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);	                                   		
		try {
		    // When no contact matches, moveToFirst returns false and getString throws; the empty
		    // catch absorbs this and leaves abc_callerName as it was.
		    c.moveToFirst();
		    abc_callerName = c.getString(0);
		} catch (Exception e) {
		} finally {
		    c.close();
		}
		if(abc_callerName!=null)
			number=abc_callerName;
		else if(number!=null)
		{			
			 	number = number.replaceAll(" ", "");
			    number=number.replaceAll("(?=[0-9]+)", "$0 ");
		}
		return number;
	}
	/**
	 * Sets the ring stream to two thirds of its maximum, dividing first, so a maximum of 7 gives
	 * 7/3*2 = 4. It then queues seven repetitions of the text, each after a silence that grows
	 * from 1 to 2.5 seconds; QUEUE_ADD makes them play in order.
	 */
	private void speakName(String nameCaller) {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int amStreamRingVol = am.getStreamMaxVolume(AudioManager.STREAM_RING)/3*2;
		am.setStreamVolume(AudioManager.STREAM_RING, amStreamRingVol, 0);
		Abc_MyTTS.myTts.playSilence( 1000L, TextToSpeech.QUEUE_ADD, null );
		Abc_MyTTS.myTts.speak(nameCaller, TextToSpeech.QUEUE_ADD, null);
		Abc_MyTTS.myTts.playSilence( 1500L, TextToSpeech.QUEUE_ADD, null );
		Abc_MyTTS.myTts.speak(nameCaller, TextToSpeech.QUEUE_ADD, null);
		Abc_MyTTS.myTts.playSilence( 2000L, TextToSpeech.QUEUE_ADD, null );
		Abc_MyTTS.myTts.speak(nameCaller, TextToSpeech.QUEUE_ADD, null);
		Abc_MyTTS.myTts.playSilence( 2500L, TextToSpeech.QUEUE_ADD, null );
		Abc_MyTTS.myTts.speak(nameCaller, TextToSpeech.QUEUE_ADD, null);
		Abc_MyTTS.myTts.playSilence( 2500L, TextToSpeech.QUEUE_ADD, null );
		Abc_MyTTS.myTts.speak(nameCaller, TextToSpeech.QUEUE_ADD, null);
		Abc_MyTTS.myTts.playSilence( 2500L, TextToSpeech.QUEUE_ADD, null );
		Abc_MyTTS.myTts.speak(nameCaller, TextToSpeech.QUEUE_ADD, null);
		Abc_MyTTS.myTts.playSilence( 2500L, TextToSpeech.QUEUE_ADD, null );
		Abc_MyTTS.myTts.speak(nameCaller, TextToSpeech.QUEUE_ADD, null);
 }

	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Application context used by onInit and getCallerName for telephony and contacts lookups.
		context=getApplicationContext();
		// A sticky restart after the process was killed brings no intent, so no caller to announce.
		if(intent==null)
			return START_STICKY;
		// Extras are replaced only when present, so a start without extras reuses the previous
		// caller's number.
		if(intent.getExtras()!=null)
		abc_extras=intent.getExtras();		
		// An earlier engine is stopped and shut down before its replacement is created, keeping
		// one shared engine; onInit runs later, once the new engine is ready.
		if(Abc_MyTTS.myTts!=null){
			Abc_MyTTS.myTts.stop();
			Abc_MyTTS.myTts.shutdown();
			Abc_MyTTS.myTts=null;
		
		}
		Abc_MyTTS.myTts= new TextToSpeech(getApplicationContext(), this);
		
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(abc_callListener, PhoneStateListener.LISTEN_NONE);
		if(Abc_MyTTS.myTts!=null){
			System.out.println("dbg ondestroy called ");
			Abc_MyTTS.myTts.stop();
			Abc_MyTTS.myTts.shutdown();
		}
		super.onDestroy();
	}

}
